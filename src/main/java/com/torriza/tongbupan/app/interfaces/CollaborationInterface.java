/*
 * Response holder for collaboration data: an int code plus a nested CollabrationInfo carrying the
 * authority, encryption and extension flags, root path and two CooperationInfo member lists. The
 * outer getData and the inner getters return the stored references directly, so a caller that
 * modifies a returned list changes the held data.
 */
package com.torriza.tongbupan.app.interfaces;

import com.torriza.tongbupan.app.db.model.CooperationInfo;

import java.util.List;

public class CollaborationInterface {

	private int code;
	private CollabrationInfo data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public CollabrationInfo getData() {
		return data;
	}

	public void setData(CollabrationInfo data) {
		this.data = data;
	}

	/**
	 * Non-static inner class: each instance needs an enclosing CollaborationInterface, created as
	 * outer.new CollabrationInfo().
	 */
	public class CollabrationInfo {
		private boolean all_extends;

		private String authority;
		private int encrypt_flag;
		private int extend_flag;

		private String root_path;

		/**
		 * Package-private lists, null until set; self_members and extends_members are held
		 * separately and nothing here merges them.
		 */
		List<CooperationInfo> extends_members;
		List<CooperationInfo> self_members;

		public List<CooperationInfo> getSelf_members() {
			return self_members;
		}

		public void setSelf_members(List<CooperationInfo> self_members) {
			this.self_members = self_members;
		}

		public List<CooperationInfo> getExtends_members() {
			return extends_members;
		}

		public void setExtends_members(List<CooperationInfo> extends_members) {
			this.extends_members = extends_members;
		}

		public int getEncrypt_flag() {
			return encrypt_flag;
		}

		public void setEncrypt_flag(int encrypt_flag) {
			this.encrypt_flag = encrypt_flag;
		}

		public int getExtend_flag() {
			return extend_flag;
		}

		public void setExtend_flag(int extend_flag) {
			this.extend_flag = extend_flag;
		}

		public String getAuthority() {
			return authority;
		}

		public void setAuthority(String authority) {
			this.authority = authority;
		}

		public boolean isAll_extends() {
			return all_extends;
		}

		public void setAll_extends(boolean all_extends) {
			this.all_extends = all_extends;
		}

		public String getRoot_path() {
			return root_path;
		}

		public void setRoot_path(String root_path) {
			this.root_path = root_path;
		}

	}

}
