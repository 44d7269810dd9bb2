/*
 * Response holder pairing an int code with an UpadteData whose single result field is a list of
 * FileModel entries.
 */
package com.torriza.tongbupan.app.interfaces;

import com.torriza.tongbupan.app.db.model.FileModel;

import java.util.List;

public class UpdateDataInterface {

	private int code;
	private UpadteData data;

	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public UpadteData getData() {
		return data;
	}

	public void setData(UpadteData data) {
		this.data = data;
	}

	public class UpadteData{
		/**
		 * Package-private and null until setResult runs; getResult returns that same list
		 * reference.
		 */
		List<FileModel> result;

		public List<FileModel> getResult() {
			return result;
		}

		public void setResult(List<FileModel> result) {
			this.result = result;
		}
	
	}

}
