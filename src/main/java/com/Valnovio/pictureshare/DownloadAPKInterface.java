/*
 * Callback through which FtpManager.ftpDownload reports download progress as a percentage.
 */
package com.Valnovio.pictureshare;

public interface DownloadAPKInterface {
	public void haveDownSize(int percent);
}
