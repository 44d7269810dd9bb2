/*
 * Gson wrapper for a folder-listing response: the status code, the message, and the child entries
 * as FileInfoModel objects.
 */
package com.torriza.tongbupan.app.interfaces;

import com.torriza.tongbupan.app.db.model.FileInfoModel;

import java.util.List;

/**
 * listsubdir response {code, message, data:[FileInfoModel]}.
 */
public class FileListInterface {

	private int code;
	private String message;
	/**
	 * Null when data is absent or JSON null; an empty array gives an empty list.
	 */
	private List<FileInfoModel> data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<FileInfoModel> getData() {
		return data;
	}

	public void setData(List<FileInfoModel> data) {
		this.data = data;
	}
}
