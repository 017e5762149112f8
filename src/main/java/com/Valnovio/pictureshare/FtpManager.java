/*
 * Wraps one Apache Commons Net FTPClient session for uploading and downloading files.
 * connectToServer opens the connection, logs in and records the outcome in success. ftpUpload,
 * ftpDownload and closeConnection act only while success is true, so connectToServer must succeed
 * first. ftpDownload streams the remote file to a local file in 4096-byte chunks and reports
 * percentages to the DownloadAPKInterface given to the constructor.
 */
package com.Valnovio.pictureshare;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpManager {
	FTPClient ftpClient = null;
	/**
	 * Connection state shared by every method; set only by connectToServer.
	 */
	boolean success = false;
	DownloadAPKInterface itf = null;
	public FtpManager(DownloadAPKInterface inter) {
		itf = inter;
	}

	public boolean connectToServer(String hostname, int port,
			String username, String password) {
		ftpClient = new FTPClient();
		try {
			ftpClient.connect(hostname, port);
			boolean re = ftpClient.login(username, password);
			int reply = ftpClient.getReplyCode();
			// Both the login result and the last reply must be positive before passive mode and
			// binary transfer are set.
			if (re && FTPReply.isPositiveCompletion(reply)) {
				ftpClient.setControlEncoding("UTF-8");
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				Mylog.Log_v("connet to ftp server success");
				success = true;
			}
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				success = false;
				Mylog.Log_v("connet to ftp server failure");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failed connect or login leaves no usable connection, whatever an earlier call
			// made, and the socket is closed.
			success = false;
			try {
				ftpClient.disconnect();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return success;
	}
	
	/**
	 * Returns storeFile's result, or false when not connected or when opening or sending the file
	 * throws.
	 */
	public boolean ftpUpload(String remotePath, String localPath) {
		boolean uploadFlag = false;
		if (success) {
			FileInputStream is = null;
			try {
				is = new FileInputStream(localPath);
				uploadFlag = ftpClient.storeFile(remotePath, is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return uploadFlag;
	}

	public boolean ftpDownload(String remoteFileName, String localFileName) {
		if (!success)
			return false;
		// Result of this download only, separate from the connection flag field that it shadows.
		boolean success = false;
		BufferedOutputStream buffOut = null;
		InputStream in = null;
		try {
			buffOut = new BufferedOutputStream(new FileOutputStream(localFileName), 4096);
			
			// The listing is used only to read the file size. The name is re-encoded from GBK
			// bytes into an ISO-8859-1 string for the LIST command.
			FTPFile[] files = ftpClient.listFiles(new String(remoteFileName.getBytes("GBK"), "iso-8859-1"));
			// Starts at 1 so the percentage never divides by zero when the listing is empty.
			long totalLength=1;
			if(files.length!=0)
				totalLength=files[0].getSize();
			in = ftpClient.retrieveFileStream(remoteFileName);
			Mylog.Log_v("download file total size ="+totalLength);
			byte[] bytes = new byte[4096];
			int c;
			int localLength=0;
			while ((c = in.read(bytes)) != -1) {
				buffOut.write(bytes, 0, c);
				localLength+=c;
				if(itf!=null){
					// 100L makes the product a long, so it cannot overflow int. For example, with
					// a size of 8192, after the first 4096-byte chunk it reports 100*4096/8192 =
					// 50.
					itf.haveDownSize((int)(100L*localLength/totalLength));
					Mylog.Log_v("download size = "+(int)(100L*localLength/totalLength));
				}
			}
			if(itf!=null)
				itf.haveDownSize(100);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (in != null)
				try {
					in.close();
					// Reads the transfer's final reply, so the next command gets its own.
					ftpClient.completePendingCommand();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (buffOut != null)
				try {
					buffOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return success;
	}

	/**
	 * Disconnects only when the last connect succeeded; success is not reset here.
	 */
	public void closeConnection() {
		if (success) {
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
