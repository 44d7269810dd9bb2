/*
 * Gson bean for one incoming file offer. It holds what the list shows about the offer and the
 * notify_id that identifies it in the reply.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

/**
 * A file or folder another user sent to this account (message centre "sendfile" list).
 */
public class SendFileModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String filename;

	/**
	 * 发送时间，毫秒
	 */
	private long send_time;

	/**
	 * 附言
	 */
	private String msg;

	/**
	 * 1 = folder
	 */
	private int isdir;

	/**
	 * 发送人昵称
	 */
	private String nickname;

	/**
	 * Sent back when accepting or rejecting.
	 */
	private String notify_id;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * A long, because millisecond timestamps exceed the int range.
	 */
	public long getSend_time() {
		return send_time;
	}

	public void setSend_time(long send_time) {
		this.send_time = send_time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns 0 when the key was missing, which reads as a file rather than a folder.
	 */
	public int getIsdir() {
		return isdir;
	}

	public void setIsdir(int isdir) {
		this.isdir = isdir;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Kept as text exactly as received, so the reply echoes the same value back.
	 */
	public String getNotify_id() {
		return notify_id;
	}

	public void setNotify_id(String notify_id) {
		this.notify_id = notify_id;
	}
}
