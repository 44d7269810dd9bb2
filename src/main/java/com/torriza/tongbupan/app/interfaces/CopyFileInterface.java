/*
 * Gson wrapper for a move or copy response. It holds an overall numeric code and message, plus one
 * ReturnData per requested origin|target pair.
 */
package com.torriza.tongbupan.app.interfaces;

import java.util.List;

/**
 * moves/copys response {code, message, data:[{code:"SUCCESS"|..., message}]}.
 */
public class CopyFileInterface {

	private int code;
	private String message;
	/**
	 * Null when the key is missing, so check it before iterating.
	 */
	private List<ReturnData> data;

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

	public List<ReturnData> getData() {
		return data;
	}

	public void setData(List<ReturnData> data) {
		this.data = data;
	}

	/**
	 * Result of one origin|target pair. code is text ("SUCCESS" on success).
	 */
	public class ReturnData {
		/**
		 * A string, unlike the int code of the outer object, so compare it as text.
		 */
		private String code;
		private String message;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
