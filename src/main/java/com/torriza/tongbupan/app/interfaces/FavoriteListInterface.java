/*
 * Response holder pairing an int code with a FavoritesFolder whose subfiles list of FileInfoModel
 * is stored and returned by reference, and stays null until set.
 */
package com.torriza.tongbupan.app.interfaces;

import com.torriza.tongbupan.app.db.model.FileInfoModel;

import java.util.List;

public class FavoriteListInterface {

	private int code;
	private FavoritesFolder data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public FavoritesFolder getData() {
		return data;
	}

	public void setData(FavoritesFolder data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so an instance is created through a FavoriteListInterface instance.
	 */
	public class FavoritesFolder {
		List<FileInfoModel> subfiles;

		public List<FileInfoModel> getSubfiles() {
			return subfiles;
		}

		public void setSubfiles(List<FileInfoModel> subfiles) {
			this.subfiles = subfiles;
		}

	}

}
