/*
 * Loosely typed Gson wrapper. data gets whatever Gson's default mapping produces for the value,
 * such as a String, a Map, a List or a Double.
 */
package com.torriza.tongbupan.app.interfaces;

/**
 * Response {code, data} where data may be any JSON value (string, object, array); it is passed on
 * untyped.
 */
public class CommonDataInterface {

	private int code;
	private Object data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
