/*
 * Response holder pairing an int code with a ShareInfo that carries a list of ShareFolderModel
 * entries and a list of MessageModel entries for sent files.
 */
package com.torriza.tongbupan.app.interfaces;

import com.torriza.tongbupan.app.db.model.MessageModel;
import com.torriza.tongbupan.app.db.model.ShareFolderModel;

import java.util.List;

public class InformShareInfoInterface {

	private int code;
	private ShareInfo data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public ShareInfo getData() {
		return data;
	}

	public void setData(ShareInfo data) {
		this.data = data;
	}

	public class ShareInfo {
		List<ShareFolderModel> sharefolder;
		/**
		 * Sent files are typed as MessageModel here, whereas MessageCenterInterface uses
		 * SendFileModel for a field of the same name.
		 */
		List<MessageModel> sendfile;

		public List<ShareFolderModel> getSharefolder() {
			return sharefolder;
		}

		public void setSharefolder(List<ShareFolderModel> sharefolder) {
			this.sharefolder = sharefolder;
		}

		public List<MessageModel> getSendfile() {
			return sendfile;
		}

		public void setSendfile(List<MessageModel> sendfile) {
			this.sendfile = sendfile;
		}
	}
}
