/*
 * Minimal Gson wrapper for responses that carry only a numeric status and a message text for the
 * user.
 */
package com.torriza.tongbupan.app.interfaces;

/**
 * Response {code, message}; code 0 is success, message is shown either way.
 */
public class CommonMessageInterface {

	private int code;
	private String message;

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
}
