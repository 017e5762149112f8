/*
 * Static helpers for photo storage and display text. getPhotoDir chooses the folder, getFileName
 * takes an address's last path segment, and checkPhotoExist and fileExist join the two, returning
 * the local path only when that file exists and null otherwise. The other methods format text:
 * blank checks, seconds as minutes and seconds, and class type labels.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BaseUtil {

	/**
	 * Returns the text after the last "/", so "a/b/c.jpg" gives "c.jpg"; null, empty, no slash or
	 * a trailing slash all give "".
	 */
	public static String getFileName(String address) {
		String fileName = "";
		if (address == null || "".equals(address)) {
			return fileName;
		}

		final int index = address.lastIndexOf("/");
		if (index != -1) {
			fileName = address.substring(index + 1);
		}
		return fileName;
	}
	
	public static String checkPhotoExist(Context content, String address) {
		String photoPath = getPhotoDir(content);
		String photoFileName = getFileName(address);
		// An address with no file name cannot map to a local file, so null is returned before any
		// disk check.
		if ("".equals(photoFileName)) {
			return null;
		}

		final File file = new File(photoPath + photoFileName);
		if (file != null && file.exists()) {
			return photoPath + photoFileName;
		}
		return null;
	}
	
	public static String fileExist(Context content, String fileName) {
		String filePath = getPhotoDir(content);
		if (fileName == null || "".equals(fileName)) {
			return null;
		}

		final File file = new File(filePath + fileName);
		if (file != null && file.exists()) {
			return filePath + fileName;
		}
		return null;
	}
	
	/** store photo dir on sdcard if sd card is exist */
	public static String getPhotoDir(Context ctx) {

		String photoDir;
		// 1.check sdcard exist
		String status = Environment.getExternalStorageState();
		// Both branches end with "/" so callers can append a file name directly.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			photoDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/pictureShare/";
		} else { // if not exist get the files dir
			photoDir = ctx.getFilesDir().getPath() + "/";
		}
		return photoDir;
	}
	
	//检查输入是否为空
	public static boolean checkNULL(String inputString) {
		// The literal text "null" counts as blank too.
		return inputString == null || "".equals(inputString)
				|| "null".equals(inputString);
	}

	//将秒转换成00:00格式
	public static String translateSecondFormat(int second) {
		// Minutes are not capped at 59: 125 gives "02:05" and 3600 gives "60:00".
		int fen = second / 60;
		int miao = second % 60;
		String ret;
		String fenString;
		String miaoString;
		if (fen < 10) {
			fenString = "0" + fen + ":";
		} else {
			fenString = fen + ":";
		}

		if (miao < 10) {
			miaoString = "0" + miao;
		} else {
			miaoString = miao + "";
		}
		ret = fenString + miaoString;
		return ret;
	}
	
	//将班级类型数字转换成汉字
		public static String transeClassTypeToString(int classType) {
			String clsName = "";
			// Types outside 1 to 11 give an empty string.
			switch (classType) {
			case 1: {
				clsName = "(大班)";
			}
				break;
			case 2: {
				clsName = "(中班)";
			}
				break;
			case 3: {
				clsName = "(小班)";
			}
				break;
			case 4: {
				clsName = "(托班)";
			}
				break;
			case 5: {
				clsName = "(学前班)";
			}
				break;
			case 6: {
				clsName = "(一年级)";
			}
				break;
			case 7: {
				clsName = "二年级";
			}
				break;
			case 8: {
				clsName = "三年级";
			}
				break;
			case 9: {
				clsName = "(四年级)";
			}
				break;
			case 10: {
				clsName = "(五年级)";
			}
				break;
			case 11: {
				clsName = "(六年级)";
			}
				break;
			}
			return clsName;
		}
}
