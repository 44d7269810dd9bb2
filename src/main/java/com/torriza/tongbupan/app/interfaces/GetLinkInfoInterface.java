/*
 * Response holder pairing an int code, 0 until set, with a single LinkInfo payload that stays null
 * until setData is called.
 */
package com.torriza.tongbupan.app.interfaces;

import com.torriza.tongbupan.app.db.model.LinkInfo;

public class GetLinkInfoInterface {

	private int code;
	private LinkInfo data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public LinkInfo getData() {
		return data;
	}

	public void setData(LinkInfo data) {
		this.data = data;
	}

}
