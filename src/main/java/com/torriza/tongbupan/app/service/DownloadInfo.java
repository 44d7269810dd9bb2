/*
 * Persistent download record. The xUtils table keeps the URL, paths, checksum, options and bytes
 * received for each user's downloads, while the live HttpHandler stays in memory only. It reports
 * TransferInfo's progress from sizeDownloaded and always identifies itself as a download.
 */
package com.torriza.tongbupan.app.service;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * A download in the transfer list, one database row per download (id from TransferInfo,
 * auto-increment). Rows are selected by user_id.
 */
@Table(name = "downloadinfo")
public class DownloadInfo extends TransferInfo {

	/**
	 * Must be set before saving, or the row will match no user's query.
	 */
	private String user_id;

	private String downloadUrl;

	private boolean autoRename;

	private boolean autoResume;

	private String md5;

	/**
	 * 服务器上的文件路径
	 */
	private String fileServerpath;

	/**
	 * 本地保存路径
	 */
	private String localPath;

	/**
	 * Reported by getFileSizeTransfered, so progress is sizeDownloaded over fileSize; for example,
	 * 512 of 2048 bytes is 25%.
	 */
	private long sizeDownloaded;

	/**
	 * The running request; not stored.
	 */
	@Transient
	private HttpHandler<File> handler;

	/**
	 * xUtils builds the rows it reads through this no-argument constructor.
	 */
	public DownloadInfo() {
		// The id comes from the database (saveBindingId, or the row it was read from).
		super(0);
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFileServerpath() {
		return fileServerpath;
	}

	public void setFileServerpath(String fileServerpath) {
		this.fileServerpath = fileServerpath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public long getSizeDownloaded() {
		return sizeDownloaded;
	}

	public void setSizeDownloaded(long sizeDownloaded) {
		this.sizeDownloaded = sizeDownloaded;
	}

	/**
	 * Null after the row is reloaded from the database, until setHandler stores a new request.
	 */
	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	@Override
	public long getFileSizeTransfered() {
		return sizeDownloaded;
	}

	@Override
	public boolean isDownload() {
		return true;
	}
}
