/*
 * Response holder pairing an int code with a SearchId that carries only an id string, which is
 * null until set.
 */
package com.torriza.tongbupan.app.interfaces;

public class SearchInterface {

	private int code;
	private SearchId data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public SearchId getData() {
		return data;
	}

	public void setData(SearchId data) {
		this.data = data;
	}

	/**
	 * Non-static inner class; each instance needs an enclosing SearchInterface.
	 */
	public class SearchId {
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
