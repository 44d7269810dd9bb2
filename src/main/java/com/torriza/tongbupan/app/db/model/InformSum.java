/*
 * Holds five int counters with plain getters and setters and no logic, extending BaseModel.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

public class InformSum extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Every counter is an int, so one that was never set reads 0, the same as a real count of
	 * zero.
	 */
	private int sendfile;

	private int docm;

	private int shareFoldes;

	private int unReadCountcomment;

	private int unsendfiles;

	public int getSendfile() {
		return sendfile;
	}

	public void setSendfile(int sendfile) {
		this.sendfile = sendfile;
	}

	public int getDocm() {
		return docm;
	}

	public void setDocm(int docm) {
		this.docm = docm;
	}

	public int getShareFoldes() {
		return shareFoldes;
	}

	public void setShareFoldes(int shareFoldes) {
		this.shareFoldes = shareFoldes;
	}

	public int getUnReadCountcomment() {
		return unReadCountcomment;
	}

	public void setUnReadCountcomment(int unReadCountcomment) {
		this.unReadCountcomment = unReadCountcomment;
	}

	public int getUnsendfiles() {
		return unsendfiles;
	}

	public void setUnsendfiles(int unsendfiles) {
		this.unsendfiles = unsendfiles;
	}

}
