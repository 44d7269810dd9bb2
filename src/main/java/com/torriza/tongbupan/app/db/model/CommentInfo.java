/*
 * Gson bean for one comment on a file. It holds a text type code, the content, the creation text
 * and a nested Extra with the author's details.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

import java.io.Serializable;

/**
 * One comment of a file. type "2" is a plain comment, "3" a version update (extra.vernum). Every
 * comment carries an extra with the author's nickname.
 */
public class CommentInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text, so checks compare strings such as "3" rather than numbers.
	 */
	private String type;

	private String content;

	/**
	 * 创建时间，按服务器给出的文字显示
	 */
	private String created;

	private Extra extra;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	/**
	 * Static, so it can be created and serialized without an enclosing CommentInfo. It implements
	 * Serializable itself because it does not extend BaseModel and is held by a serialized
	 * CommentInfo.
	 */
	public static class Extra implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * 版本号 (type "3")
		 */
		private String vernum;

		private String nickname;

		public String getVernum() {
			return vernum;
		}

		public void setVernum(String vernum) {
			this.vernum = vernum;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
}
