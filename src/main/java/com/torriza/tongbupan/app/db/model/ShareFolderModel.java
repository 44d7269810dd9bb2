/*
 * Mutable record describing one shared-folder entry: its owner, folder name and paths, group
 * fields, acceptance and deletion flags, times, counts and size. Each field is reached only
 * through its own getter and setter pair. No setter checks or converts its argument, so the record
 * holds exactly what callers last stored. Fields never set keep Java defaults: false, 0, 0L or
 * null.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

/**
 * Adds only plain properties to BaseModel; nothing in this class overrides a superclass method.
 */
public class ShareFolderModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	private boolean accept;
	/**
	 * acceptTime and shareTime are plain longs; this class fixes no unit or epoch for them, and an
	 * unset time reads as 0L.
	 */
	private long acceptTime;
	/**
	 * authority is a long here, while CollaborationInterface carries authority as a String, so
	 * moving a value between the two needs an explicit conversion.
	 */
	private long authority;
	private boolean deleted;
	private String folderName;
	private String group_id;
	private String group_type;
	private int inode;
	/**
	 * isCompany is an int rather than a boolean, so callers decide which values count as true.
	 */
	private int isCompany;
	private String msg;
	private String ownerNickName;
	private int participantsCount;
	private String path;
	private String roleId;
	private String rootPath;
	private String shareID;
	private String shareOwner;
	private long shareTime;
	/**
	 * size is an int, so it cannot hold values above Integer.MAX_VALUE (2147483647); a larger
	 * value has to be narrowed before it reaches the setter.
	 */
	private int size;

	public boolean isAccept() {
		return accept;
	}

	public void setAccept(boolean accept) {
		this.accept = accept;
	}

	public long getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(long acceptTime) {
		this.acceptTime = acceptTime;
	}

	public long getAuthority() {
		return authority;
	}

	public void setAuthority(long authority) {
		this.authority = authority;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_type() {
		return group_type;
	}

	public void setGroup_type(String group_type) {
		this.group_type = group_type;
	}

	public int getInode() {
		return inode;
	}

	public void setInode(int inode) {
		this.inode = inode;
	}

	public int getIsCompany() {
		return isCompany;
	}

	public void setIsCompany(int isCompany) {
		this.isCompany = isCompany;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOwnerNickName() {
		return ownerNickName;
	}

	public void setOwnerNickName(String ownerNickName) {
		this.ownerNickName = ownerNickName;
	}

	public int getParticipantsCount() {
		return participantsCount;
	}

	public void setParticipantsCount(int participantsCount) {
		this.participantsCount = participantsCount;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getShareID() {
		return shareID;
	}

	public void setShareID(String shareID) {
		this.shareID = shareID;
	}

	public String getShareOwner() {
		return shareOwner;
	}

	public void setShareOwner(String shareOwner) {
		this.shareOwner = shareOwner;
	}

	public long getShareTime() {
		return shareTime;
	}

	public void setShareTime(long shareTime) {
		this.shareTime = shareTime;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
