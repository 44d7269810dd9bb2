/*
 * Plain account bean. Renaming a field changes both its JSON key and its database column, so login
 * parsing and stored rows both depend on these exact names.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The logged-in account. Stored in the database (user_id is the id column) and, as Gson JSON, in
 * the "user" preference. Field names are the login response's keys.
 */
@Table(name = "user")
public class User extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key is a String, so xUtils does not auto-number it and every saved user needs
	 * its own user_id.
	 */
	@Id
	private String user_id;

	private String nickname;

	private String email;

	private boolean is_admin;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isIs_admin() {
		return is_admin;
	}

	public void setIs_admin(boolean is_admin) {
		this.is_admin = is_admin;
	}
}
