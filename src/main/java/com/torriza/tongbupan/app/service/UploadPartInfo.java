/*
 * Plain holder for one chunk of a multi-part upload: where to read it locally, how many bytes it
 * has, and the URL and part number it is sent under.
 */
package com.torriza.tongbupan.app.service;

/**
 * One part of an upload: the bytes [blockPartIndex * blockSize, + partSize) of the local file,
 * sent to uploadUrl as part number blockPartNo.
 */
public class UploadPartInfo {

	/**
	 * Example: blockPartIndex 2 with 1048576-byte blocks and partSize 1000 reads bytes 2097152 to
	 * 2098151 of the local file.
	 */
	private long partSize;

	/**
	 * 分块编号（服务器给出，从1开始）
	 */
	private int blockPartNo;

	private String uploadUrl;

	private String localPath;

	/**
	 * 分块序号（从0开始），乘以块大小即文件偏移
	 */
	private int blockPartIndex;

	public long getPartSize() {
		return partSize;
	}

	public void setPartSize(long partSize) {
		this.partSize = partSize;
	}

	public int getBlockPartNo() {
		return blockPartNo;
	}

	public void setBlockPartNo(int blockPartNo) {
		this.blockPartNo = blockPartNo;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getBlockPartIndex() {
		return blockPartIndex;
	}

	public void setBlockPartIndex(int blockPartIndex) {
		this.blockPartIndex = blockPartIndex;
	}
}
