/*
 * Holds one source path and one destination path for a copy or move; both fields are public and
 * start as null.
 */
package com.torriza.tongbupan.app.bussiness.impl;

/**
 * 从一个文件到另一个位置的
 * 
 */
public class CopyOrMoveItem {
	public String originPath = null;
	public String targetPath = null;

	public CopyOrMoveItem(String originPath, String targetPath) {
		super();
		this.originPath = originPath;
		this.targetPath = targetPath;
	}

}
