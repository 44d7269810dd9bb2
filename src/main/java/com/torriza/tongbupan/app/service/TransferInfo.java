/*
 * Abstract transfer entry shared by downloads and uploads. It holds the identity, file name, total
 * size and HttpHandler state, and subclasses supply the bytes transferred and the direction. Two
 * constructors decide where the id comes from: a shared atomic counter for local entries, or a
 * given database value.
 */
package com.torriza.tongbupan.app.service;

import com.lidroid.xutils.http.HttpHandler;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One entry of the transfer list: a download (DownloadInfo, stored in the database) or an upload
 * (UploadInfo, kept in memory only). The fields here are columns of DownloadInfo's table.
 */
public abstract class TransferInfo {

	/**
	 * Ids handed to entries that never get a database id, counting down from -1 so they cannot
	 * meet the positive auto-increment ids.
	 */
	private static final AtomicLong sLastLocalId = new AtomicLong();

	/**
	 * For a DownloadInfo the auto-increment id of its row (written back by saveBindingId or read
	 * from the database). Every other entry gets its own negative id here, so that UploadInfo's
	 * equals/hashCode, which use only the id, tell uploads apart.
	 */
	protected long id;

	/**
	 * Only the name, with no path.
	 */
	private String fileName;

	/**
	 * 文件总大小，字节
	 */
	private long fileSize;

	/**
	 * Null until a state has been set.
	 */
	private HttpHandler.State state;

	/**
	 * Gives the entry a distinct local id (used by uploads).
	 */
	protected TransferInfo() {
		// The atomic counter gives distinct ids even when entries are created on different threads
		// at once: the first is -1, then -2, and so on. DownloadInfo uses the other constructor,
		// so it never takes a number from this counter.
		this.id = sLastLocalId.decrementAndGet();
	}

	/**
	 * Starts with the given id; 0 for a row the database has not numbered yet.
	 */
	protected TransferInfo(long id) {
		// The value is stored unchanged; no check keeps positive database ids apart from the
		// negative local ones.
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	/**
	 * 已传输的字节数
	 */
	public abstract long getFileSizeTransfered();

	/**
	 * Always true for DownloadInfo.
	 */
	public abstract boolean isDownload();
}
