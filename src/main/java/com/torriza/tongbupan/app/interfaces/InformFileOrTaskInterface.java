/*
 * Response holder pairing an int code with a FileOrTaskInfo that carries an unread count and a
 * list of MessageModel entries.
 */
package com.torriza.tongbupan.app.interfaces;

import com.torriza.tongbupan.app.db.model.MessageModel;

import java.util.List;

public class InformFileOrTaskInterface {

	private int code;
	private FileOrTaskInfo data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public FileOrTaskInfo getData() {
		return data;
	}

	public void setData(FileOrTaskInfo data) {
		this.data = data;
	}

	public class FileOrTaskInfo {
		/**
		 * unreadcount is stored on its own and is not derived from messagelist, so it can differ
		 * from the list's size.
		 */
		int unreadcount;
		List<MessageModel> messagelist;

		public int getUnreadcount() {
			return unreadcount;
		}

		public void setUnreadcount(int unreadcount) {
			this.unreadcount = unreadcount;
		}

		public List<MessageModel> getMessagelist() {
			return messagelist;
		}

		public void setMessagelist(List<MessageModel> messagelist) {
			this.messagelist = messagelist;
		}

	}

}
