/*
 * Response holder pairing an int code with an OpenLinkResult that carries two strings, link and
 * shorturl.
 */
package com.torriza.tongbupan.app.interfaces;

public class OpenLinkInterface {
	
	private int code;
	private OpenLinkResult data;
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public OpenLinkResult getData() {
		return data;
	}

	public void setData(OpenLinkResult data) {
		this.data = data;
	}

	/**
	 * The two strings are set and read independently; nothing here derives shorturl from link or
	 * checks either one for null.
	 */
	public class OpenLinkResult {
		private String link;
		private String shorturl;
		
		public String getShorturl() {
			return shorturl;
		}

		public void setShorturl(String shorturl) {
			this.shorturl = shorturl;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}
	
	} 

}
