/*
 * Gson wrapper for a comment-list response: the top-level code plus a data object whose result
 * holds the comments.
 */
package com.torriza.tongbupan.app.interfaces;

import com.torriza.tongbupan.app.db.model.CommentInfo;

import java.util.List;

/**
 * listComment response {code, data:{result:[CommentInfo]}}. data is typed strictly: a body whose
 * data is not an object (the server's answer when there are no comments) fails to parse, and the
 * caller then re-parses it as CommonDataInterface.
 */
public class CommentInterface {

	private int code;
	/**
	 * Missing or JSON-null data leaves this field null instead of failing, so check it before
	 * calling getResult.
	 */
	private CommentBaseData data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public CommentBaseData getData() {
		return data;
	}

	public void setData(CommentBaseData data) {
		this.data = data;
	}

	/**
	 * Inner class, like the other response wrappers. result is null when absent.
	 */
	public class CommentBaseData {
		private List<CommentInfo> result;

		public List<CommentInfo> getResult() {
			return result;
		}

		public void setResult(List<CommentInfo> result) {
			this.result = result;
		}
	}
}
