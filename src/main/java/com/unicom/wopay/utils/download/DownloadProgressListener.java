/*
 * Callback for download progress; implementers receive each new size as an int.
 */
package com.unicom.wopay.utils.download;

public interface DownloadProgressListener {
	/**
	 * 下载进度监听器，当下载文件大小发生变化的时候，通过该接口内onDownloadSize的size明确大小
	 * */
	public void onDownloadSize(int size);
}
