/*
 * Response holder for a search: an int code, a nested SearchObj that describes the searched path,
 * its parameters, the matching SearchInfo entries and several counts, and a top-level searchresult
 * string that sits beside data rather than inside it.
 */
package com.torriza.tongbupan.app.interfaces;

import com.torriza.tongbupan.app.db.model.SearchInfo;
import com.torriza.tongbupan.app.db.model.SearchParameter;

import java.util.List;

public class SearchDataInterface {

	private int code;
	private SearchObj data;
	private String searchresult;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public SearchObj getData() {
		return data;
	}

	public void setData(SearchObj data) {
		this.data = data;
	}

	public String getSearchresult() {
		return searchresult;
	}

	public void setSearchresult(String searchresult) {
		this.searchresult = searchresult;
	}

	/**
	 * Non-static inner class, so creating one needs a SearchDataInterface instance.
	 */
	public class SearchObj {
		private String searchpath;
		private SearchParameter parameter;
		/**
		 * The counts here (filecount, subFileNum, numFound, dircount) are Strings, so numeric use
		 * needs parsing; Integer.parseInt throws NumberFormatException on null or non-digit text,
		 * such as an unset numFound.
		 */
		private String filecount;
		private List<SearchInfo> subfiles;
		/**
		 * sync is also a String, and this class fixes no set of values for it.
		 */
		private String sync;
		private String subFileNum;
		private String numFound;
		private String dircount;

		public String getSearchpath() {
			return searchpath;
		}

		public void setSearchpath(String searchpath) {
			this.searchpath = searchpath;
		}

		public SearchParameter getParameter() {
			return parameter;
		}

		public void setParameter(SearchParameter parameter) {
			this.parameter = parameter;
		}

		public String getFilecount() {
			return filecount;
		}

		public void setFilecount(String filecount) {
			this.filecount = filecount;
		}

		public List<SearchInfo> getSubfiles() {
			return subfiles;
		}

		public void setSubfiles(List<SearchInfo> subfiles) {
			this.subfiles = subfiles;
		}

		public String getSync() {
			return sync;
		}

		public void setSync(String sync) {
			this.sync = sync;
		}

		public String getSubFileNum() {
			return subFileNum;
		}

		public void setSubFileNum(String subFileNum) {
			this.subFileNum = subFileNum;
		}

		public String getNumFound() {
			return numFound;
		}

		public void setNumFound(String numFound) {
			this.numFound = numFound;
		}

		public String getDircount() {
			return dircount;
		}

		public void setDircount(String dircount) {
			this.dircount = dircount;
		}

	}

}
