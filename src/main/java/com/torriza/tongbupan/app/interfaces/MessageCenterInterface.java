/*
 * Response holder pairing an int code with a MessageCenter that groups three independent lists:
 * shared folders, sent files and general messages. Each list is null until its setter runs and is
 * returned as the same reference that was stored.
 */
package com.torriza.tongbupan.app.interfaces;

import com.torriza.tongbupan.app.db.model.MessageModel;
import com.torriza.tongbupan.app.db.model.SendFileModel;
import com.torriza.tongbupan.app.db.model.ShareFolderModel;

import java.util.List;

public class MessageCenterInterface {

	private int code;
	private MessageCenter data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public MessageCenter getData() {
		return data;
	}

	public void setData(MessageCenter data) {
		this.data = data;
	}

	public class MessageCenter {

		List<ShareFolderModel> sharefolder;
		/**
		 * Typed as SendFileModel, unlike the MessageModel list of the same name in
		 * InformShareInfoInterface, so the two lists cannot be assigned to each other.
		 */
		List<SendFileModel> sendfile;
		List<MessageModel> message;

		public List<ShareFolderModel> getSharefolder() {
			return sharefolder;
		}

		public void setSharefolder(List<ShareFolderModel> sharefolder) {
			this.sharefolder = sharefolder;
		}

		public List<SendFileModel> getSendfile() {
			return sendfile;
		}

		public void setSendfile(List<SendFileModel> sendfile) {
			this.sendfile = sendfile;
		}

		public List<MessageModel> getMessage() {
			return message;
		}

		public void setMessage(List<MessageModel> message) {
			this.message = message;
		}

	}

}
