/*
 * Describes one remote file or folder entry through its listing fields, such as name, path, md5,
 * size, sharing and timing, and derives two paths from them. getRemoteParentFolder cuts the remote
 * path back to its enclosing folder. getLocalPath builds the on-device location by appending that
 * folder and an md5-prefixed file name to a per-user root made from Constants.SDCARD_PATH and the
 * session user's email. The remaining members are plain accessors, and size and the timestamps are
 * kept as Strings.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.BaseModel;
import com.torriza.tongbupan.ui.common.Session;

public class FileInfoModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String authority;
    // 创建的时间
    private String createTime;
    private String deadline;
    /**
     * FileModel stores the folder flag as an int code, but here it is a plain boolean.
     */
    private boolean dir;
    private String disPath;

    private String fileName;
    private boolean hasChild;
    private String inode;
    private boolean iscompanyfolder;
    private int itemNum;
    private String lastModifiedTime;
    private String last_modified_user;
    private String md5;
    private String partition;

    // 完整的文件路径
    private String path;
    private String rms_status;
    private boolean share;
    // 多人分享,people分享给我的人，.我分享出去的people,文件夹旁边的小人图标
    // 多人
    private String shareFolderFlag;
    // 单个分享
    private String shareID;
    private String shareStatus;
    // 文件的尺寸大小
    private String size;
    private int subFileNum;
    private boolean success;
    // 数据库是否同步
    private boolean sync;
    private String updateTime;
    private String username;

    /**
     * Finds the last '/' before the final character and keeps everything up to and including it.
     * For "/a/b/" the search starts at index 3, finds index 2 and returns "/a/", while "/" itself
     * maps to "/".
     */
    public String getRemoteParentFolder() {
	// Expects path to end with '/', but the check runs only when the JVM enables assertions;
	// otherwise a path such as "/a/f.txt" is still cut to "/a/".
	assert (path.charAt(path.length() - 1) == '/');
	String parentFolder = null;
	if (path.equals("/")) {
	    parentFolder = "/";
	} else {
	    // With assertions off, an empty path or a one-character path other than "/" makes
	    // lastIndexOf return -1, which yields an empty string.
	    assert (path.length() >= 2);
	    int temp_idx = path.lastIndexOf("/", path.length() - 2);
	    parentFolder = path.substring(0, temp_idx + 1);
	}
	return parentFolder;
    }

    /**
     * Builds SDCARD_PATH/tongbupan/<user email>/local_sync_files, then adds the remote parent
     * folder, then md5 and fileName joined by '_'. For path "/a/b/", md5 "m" and fileName "b", the
     * tail is "/local_sync_files/a/m_b".
     */
    public String getLocalPath() {
	String localPath = Constants.SDCARD_PATH + "/tongbupan/"
		+ Session.getUser().getEmail() + "/local_sync_files";

	// For paths that start with '/', the parent folder starts and ends with '/', which supplies
	// the separators on both sides of it.
	localPath += getRemoteParentFolder();

	// String concatenation turns a null md5 or fileName into the text "null", so both need to be
	// set before this is called.
	localPath += this.md5 + "_" + this.fileName;

	return localPath;
    }

    public String getPartition() {
	return partition;
    }

    public void setPartition(String partition) {
	this.partition = partition;
    }

    public String getAuthority() {
	return authority;
    }

    public void setAuthority(String authority) {
	this.authority = authority;
    }

    public String getCreateTime() {
	return createTime;
    }

    public void setCreateTime(String createTime) {
	this.createTime = createTime;
    }

    public String getDeadline() {
	return deadline;
    }

    public void setDeadline(String deadline) {
	this.deadline = deadline;
    }

    public boolean isDir() {
	return dir;
    }

    public void setDir(boolean dir) {
	this.dir = dir;
    }

    public String getDisPath() {
	return disPath;
    }

    public void setDisPath(String disPath) {
	this.disPath = disPath;
    }

    public String getFileName() {
	return fileName;
    }

    public void setFileName(String fileName) {
	this.fileName = fileName;
    }

    public boolean isHasChild() {
	return hasChild;
    }

    public void setHasChild(boolean hasChild) {
	this.hasChild = hasChild;
    }

    public String getInode() {
	return inode;
    }

    public void setInode(String inode) {
	this.inode = inode;
    }

    public boolean isIscompanyfolder() {
	return iscompanyfolder;
    }

    public void setIscompanyfolder(boolean iscompanyfolder) {
	this.iscompanyfolder = iscompanyfolder;
    }

    public int getItemNum() {
	return itemNum;
    }

    public void setItemNum(int itemNum) {
	this.itemNum = itemNum;
    }

    public String getLastModifiedTime() {
	return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
	this.lastModifiedTime = lastModifiedTime;
    }

    public String getLast_modified_user() {
	return last_modified_user;
    }

    public void setLast_modified_user(String last_modified_user) {
	this.last_modified_user = last_modified_user;
    }

    public String getMd5() {
	return md5;
    }

    public void setMd5(String md5) {
	this.md5 = md5;
    }

    public String getPath() {
	return path;
    }

    public void setPath(String path) {
	this.path = path;
    }

    public String getRms_status() {
	return rms_status;
    }

    public void setRms_status(String rms_status) {
	this.rms_status = rms_status;
    }

    public boolean isShare() {
	return share;
    }

    public void setShare(boolean share) {
	this.share = share;
    }

    public String getShareFolderFlag() {
	return shareFolderFlag;
    }

    public void setShareFolderFlag(String shareFolderFlag) {
	this.shareFolderFlag = shareFolderFlag;
    }

    public String getShareID() {
	return shareID;
    }

    public void setShareID(String shareID) {
	this.shareID = shareID;
    }

    public String getShareStatus() {
	return shareStatus;
    }

    public void setShareStatus(String shareStatus) {
	this.shareStatus = shareStatus;
    }

    public String getSize() {
	return size;
    }

    public void setSize(String size) {
	this.size = size;
    }

    public int getSubFileNum() {
	return subFileNum;
    }

    public void setSubFileNum(int subFileNum) {
	this.subFileNum = subFileNum;
    }

    public boolean isSuccess() {
	return success;
    }

    public void setSuccess(boolean success) {
	this.success = success;
    }

    public boolean isSync() {
	return sync;
    }

    public void setSync(boolean sync) {
	this.sync = sync;
    }

    public String getUpdateTime() {
	return updateTime;
    }

    public void setUpdateTime(String updateTime) {
	this.updateTime = updateTime;
    }

    public String getUsername() {
	return username;
    }

    public void setUsername(String username) {
	this.username = username;
    }

}
