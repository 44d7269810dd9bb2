/*
 * Gson bean for one search hit. It carries the file's identity and display fields, plus an
 * optional nested Highlighting with marked-up snippets. Every value is kept exactly as the server
 * sends it, with no conversion or checks.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

import java.io.Serializable;

/**
 * One search hit ("subfiles" of a search result).
 */
public class SearchInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The plain name; any marked-up form of it is in highlighting.filename.
	 */
	private String filename;

	/**
	 * 1 = folder
	 */
	private int isdir;

	private String shareFolderFlag;

	private String filePath;

	/**
	 * Permission string, read like FileModel.isshare.
	 */
	private String authority;

	/**
	 * 是否已收藏
	 */
	private boolean mark;

	/**
	 * Shown as the server sends it.
	 */
	private String updatetime;

	/**
	 * Shown as the server sends it.
	 */
	private String size;

	/**
	 * null when the hit has no highlighted text.
	 */
	private Highlighting highlighting;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Returns 0 when the key was missing from the JSON, and 0 is not the folder value.
	 */
	public int getIsdir() {
		return isdir;
	}

	public void setIsdir(int isdir) {
		this.isdir = isdir;
	}

	public String getShareFolderFlag() {
		return shareFolderFlag;
	}

	public void setShareFolderFlag(String shareFolderFlag) {
		this.shareFolderFlag = shareFolderFlag;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	/**
	 * Returns false when the key was missing, meaning the hit is not marked.
	 */
	public boolean isMark() {
		return mark;
	}

	public void setMark(boolean mark) {
		this.mark = mark;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * Text, so it has to be parsed before StringUtils.doubleToFilesize can format it.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public Highlighting getHighlighting() {
		return highlighting;
	}

	public void setHighlighting(Highlighting highlighting) {
		this.highlighting = highlighting;
	}

	/**
	 * Highlighted fragments (HTML) of the hit; any of them may be null.
	 */
	public static class Highlighting implements Serializable {

		/**
		 * Highlighting is static and Serializable in its own right, so a SearchInfo that holds one
		 * can still be put into a Bundle.
		 */
		private static final long serialVersionUID = 1L;

		private String content;

		private String fileText;

		private String filename;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getFileText() {
			return fileText;
		}

		public void setFileText(String fileText) {
			this.fileText = fileText;
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}
	}
}
