/*
 * Carries one cooperation record as private fields with matching getters and setters, extending
 * BaseModel, with no logic between them. Flags such as accept, is_group, inheritAdmin and
 * isDeleted are held as Strings rather than booleans. The two times are longs, and vcard is a
 * nested VcardInfo. Nothing validates or derives a value, so each getter returns exactly what its
 * setter last stored, or null or 0 when it was never set.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

public class CooperationInfo extends BaseModel {

	/**
	 * Fixed serialization version id; changing it makes instances serialized under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * userid, shareid, inode, parentid and partition are all held as Strings with no parsing here,
	 * so any numeric meaning is left to callers.
	 */
	private String userid;

	private String avatar;

	private String msg;

	private String shareid;

	private String inode;

	private String type;

	private String parentid;

	private String partition;

	private String nickName;

	/**
	 * A long, so it reads 0 until setShareTime is called; acceptTime behaves the same way.
	 */
	private long shareTime;

	/**
	 * The getter returns the same VcardInfo instance that was set, so edits made to it show
	 * through this model.
	 */
	private VcardInfo vcard;

	// 角色
	private String role_id;
	// 共享文件夹的根目录
	private String rootPath;
	// 子群id
	private String sub_group_id;
	// 之群类型
	private String sub_group_type;
	// 群id关系
	private String group_id;
	// 群类型
	private String group_type;
	// 是否有群关系
	private String is_group;
	// 公司文件夹的root
	private String companyFolder;
	// 公司id
	private String company_id;
	// 接收的是文件夹，或文件（1,0）
	private String accept;
	/**
	 * Like the other flags, a String with no default; getDisplay returns null until it is set.
	 */
	private String display;
	// c admin权限（1,0）
	private String inheritAdmin;

	// 标识文件夹是否被删除
	private String isDeleted;

	/**
	 * Separate from nickName and userid; each has its own setter and none is derived from another.
	 */
	private String username;
	
	// 接受时间
	private long acceptTime;
	
	
	/**
	 * Returns the deletion flag as a String, which is null until setIsDeleted is called.
	 */
	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getIs_group() {
		return is_group;
	}

	public void setIs_group(String is_group) {
		this.is_group = is_group;
	}

	public String getSub_group_type() {
		return sub_group_type;
	}

	public void setSub_group_type(String sub_group_type) {
		this.sub_group_type = sub_group_type;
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

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public long getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(long acceptTime) {
		this.acceptTime = acceptTime;
	}

	public long getShareTime() {
		return shareTime;
	}

	public void setShareTime(long shareTime) {
		this.shareTime = shareTime;
	}

	public String getSub_group_id() {
		return sub_group_id;
	}

	public void setSub_group_id(String sub_group_id) {
		this.sub_group_id = sub_group_id;
	}

	/**
	 * oprUser and tag_id sit between the accessors but are ordinary instance fields; their getters
	 * and setters come further down.
	 */
	private String oprUser;

	private String tag_id;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShareid() {
		return shareid;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getOprUser() {
		return oprUser;
	}

	public void setOprUser(String oprUser) {
		this.oprUser = oprUser;
	}

	public VcardInfo getVcard() {
		return vcard;
	}

	public void setVcard(VcardInfo vcard) {
		this.vcard = vcard;
	}

	public String getInode() {
		return inode;
	}

	public void setInode(String inode) {
		this.inode = inode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getPartition() {
		return partition;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getCompanyFolder() {
		return companyFolder;
	}

	public void setCompanyFolder(String companyFolder) {
		this.companyFolder = companyFolder;
	}

	public String getAccept() {
		return accept;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getInheritAdmin() {
		return inheritAdmin;
	}

	public void setInheritAdmin(String inheritAdmin) {
		this.inheritAdmin = inheritAdmin;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
