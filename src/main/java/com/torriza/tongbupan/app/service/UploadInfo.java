/*
 * Holds the state of one upload task as it moves through the four stages named in UploadStage.
 * Callers set the stage and fill in the upload id, type, completion URL and block size as the
 * stages proceed. They record each uploaded part's ETag by part number and keep the running byte
 * count, which the TransferInfo progress getter reports. Two request callbacks let a transfer
 * screen and a file list screen each follow the same task. Identity comes only from the inherited
 * id.
 */
package com.torriza.tongbupan.app.service;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadInfo extends TransferInfo {
	/**
	 * The constructor takes the starting stage and setUploadStage replaces it. Nothing here checks
	 * that stages advance in order.
	 */
	public enum UploadStage{
		UPLOADSTAGE_1_GETCONTINFO, UPLOADSTAGE_2_UPLOADFILEPARTS, UPLOADSTAGE_3_CALLCOMPLETEURL, UPLOADSTAGE_4_ALLFINISHED
	}
	private String localPath;
	private String remotePath;
	private String md5;

	private String user_id;
	private String uploadType;
	private String uploadId;

	
	private String aliyunCompleteUrl;

	private HttpHandler<String> handler = null;
	/**
	 * Zero until setBlockSize is called; the part list is split by this size.
	 */
	private long blockSize = 0;
	//按照指定的这个块的大小切分的每个分块
	private List<UploadPartInfo> allUploadPartInfos = new ArrayList<UploadPartInfo>();
	/**
	 * Filled by newPartNumToEtagItem; a repeated part number overwrites the ETag stored earlier.
	 */
	private Map<Integer, String> partnumToEtagMap = new HashMap<Integer, String>();
	
	/**
	 * Bytes sent so far. getFileSizeTransfered returns this, so displayed progress moves only when
	 * callers update it.
	 */
	private long sizeUploaded = 0;

	private RequestCallBack<String> transferDisplayCallBack = null;
	private RequestCallBack<String> fileListActivityCallBack = null;

	private UploadStage stage;

	/**
	 * 构造
	 */
	public UploadInfo(UploadStage stage) {
		this.stage = stage;
	}

	public RequestCallBack<String> getTransferDisplayCallBack() {
		return transferDisplayCallBack;
	}

	public void setTransferDisplayCallBack(
			RequestCallBack<String> transferDisplayCallBack) {
		this.transferDisplayCallBack = transferDisplayCallBack;
	}

	public RequestCallBack<String> getFileListActivityCallBack() {
		return fileListActivityCallBack;
	}

	public void setFileListActivityCallBack(
			RequestCallBack<String> fileListActivityCallBack) {
		this.fileListActivityCallBack = fileListActivityCallBack;
	}

	public long getSizeUploaded() {
		return sizeUploaded;
	}

	public void setSizeUploaded(long sizeUploaded) {
		this.sizeUploaded = sizeUploaded;
	}

	public long getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}

	public void setUploadStage(UploadStage stage) {
		this.stage = stage;
	}

	public UploadStage getUploadStage() {
		return stage;
	}

	/**
	 * Returns the live list rather than a copy, so callers add or remove parts directly on it.
	 */
	public List<UploadPartInfo> getAllUploadPartInfos() {
		return allUploadPartInfos;
	}

	public void newPartNumToEtagItem(int partNum, String etag) {
		partnumToEtagMap.put(new Integer(partNum), etag);
	}

	/**
	 * Also the live map, so changes made through it are visible to every holder of this object.
	 */
	public Map<Integer, String> getPartNumToEtagMap() {
		return partnumToEtagMap;
	}

	public void setAliyunCompleteUrl(String aliyunCompleteUrl) {
		this.aliyunCompleteUrl = aliyunCompleteUrl;
	}

	public String getAliyunCompleteUrl() {
		return aliyunCompleteUrl;
	}

	public void setUploadId(String Uploadid) {
		this.uploadId = Uploadid;
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadType(String uploadtype) {
		this.uploadType = uploadtype;
	}

	public String getUploadType() {
		return uploadType;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public HttpHandler<String> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<String> handler) {
		this.handler = handler;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	// 上传文件的md5
	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	@Override
	public long getFileSizeTransfered() {
		return getSizeUploaded();
	}

	@Override
	public boolean isDownload() {
		// Lets code that handles both directions through TransferInfo tell this task is an upload.
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this != o) {
			if (o instanceof UploadInfo) {
				UploadInfo that = (UploadInfo) o;
				// Compares only the inherited id, so another UploadInfo with the same id but
				// different paths still counts as equal.
				if (this.id == that.id) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Depends only on id, as equals does, so equal tasks produce the same hash in sets and
		// maps.
		return (int) (this.id ^ this.id >>> 32);
	}
}
