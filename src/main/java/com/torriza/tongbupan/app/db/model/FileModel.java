/*
 * Represents one file or folder row stored in the xUtils table "filemodel", keyed by its remote
 * path, and derives the local path the same way FileInfoModel does. equals matches two entries on
 * path, md5, filename, folder flag, version, modification time and partition. isRecentlyOpened and
 * isOffLine depend on that match: each call loads a list through BaseDao, tests membership with
 * contains, and caches the answer in a field. isUpdate is marked @Transient, so xUtils keeps it
 * out of the table.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.BaseModel;
import com.torriza.tongbupan.ui.common.Session;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.Date;
import java.util.List;

@Table(name = "filemodel")
public class FileModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 文件的md5值
	 */
	private String md5;

	/**
	 * 文件的名字
	 */
	private String filename;

	/**
	 * id access full path
	 */
	@Id
	private String path;

	/**
	 * 文件的版本
	 */
	private long version;

	/**
	 * 文件的最后修改时间
	 */
	private String lastModifiedTime;

	/**
	 * 文件大小
	 */
	private double size;

	/**
	 * 是否是文件夹
	 */
	private int isdir;

	/**
	 * 文件的分区
	 */
	private String partition;

	/**
	 * 是否是分享目录
	 */
	private String isshare;

	/**
	 * Saved with the other fields, but it takes no part in equals.
	 */
	private boolean mark;

	/**
	 * 分享ID
	 */
	private String linkid;

	/**
	 * 多人分享,people分享给我的人，.我分享出去的people,文件夹旁边的小人图标
	 */
	private String shareFolderFlag;

	/**
	 * 上次操作的时间
	 */
	private Date lastTime;

	/**
	 * 文件是否下载完毕
	 */
	private boolean downloadFinished = false;

	/**
	 * 文件是否是最近打开过的文件
	 */
	private boolean lateOpen = false;

	public String toString() {
		return filename;
	}

	/**
	 * Two entries are equal only when all seven listed fields match, and size, mark, linkid and
	 * the flags are ignored. This instance's path, md5, filename, lastModifiedTime and partition
	 * must be non-null, because equals is called on each of them.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Because exact classes are compared, a subclass instance never equals a FileModel, even
		// when the fields match.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		FileModel another = (FileModel) obj;
		return (this.path.equals(another.path)
				&& this.md5.equals(another.md5)
				&& this.filename.equals(another.filename)
				&& this.isdir == another.isdir && this.version == another.version
				&& this.lastModifiedTime.equals(another.lastModifiedTime)
				&& this.partition.equals(another.partition));
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getRemotePath() {
		return path;
	}

	public void setRemotePath(String path) {
		this.path = path;
	}

	/**
	 * Same layout as FileInfoModel.getLocalPath: the per-user root, then the remote parent folder,
	 * then md5 + "_" + filename.
	 */
	public String getLocalPath() {
		String localPath = Constants.SDCARD_PATH + "/tongbupan/"
				+ Session.getUser().getEmail() + "/local_sync_files";

		localPath += this.getRemoteParentFolder();
		localPath += this.md5 + "_" + this.filename;

		return localPath;
	}

	/**
	 * Returns path up to and including the last '/' before its final character, so "/a/b/" gives
	 * "/a/" and "/" stays "/"; the assertions take effect only when enabled.
	 */
	public String getRemoteParentFolder() {
		assert (path.charAt(path.length() - 1) == '/');
		String parentFolder = null;
		if (path.equals("/")) {
			parentFolder = "/";
		} else {
			assert (path.length() >= 2);
			int temp_idx = path.lastIndexOf("/", path.length() - 2);
			parentFolder = path.substring(0, temp_idx + 1);
		}

		return parentFolder;
	}

	/**
	 * Any stored code other than Constants.IS_DIR reads as a file.
	 */
	public boolean isDir() {
		return isdir == Constants.IS_DIR;
	}

	public void setIsDir(boolean isDir) {
		isdir = isDir ? Constants.IS_DIR : Constants.IS_FILE;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public String getPartition() {
		return partition;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}

	public String getIsshare() {
		return isshare;
	}

	public void setIsshare(String isshare) {
		this.isshare = isshare;
	}

	public boolean isMark() {
		return mark;
	}

	public void setMark(boolean mark) {
		this.mark = mark;
	}

	public String getLinkid() {
		return linkid;
	}

	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}

	public String getShareFolderFlag() {
		return shareFolderFlag;
	}

	public void setShareFolderFlag(String shareFolderFlag) {
		this.shareFolderFlag = shareFolderFlag;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public boolean isDownloadFinished() {
		return downloadFinished;
	}

	public void setDownloadFinished(boolean isDownloadFinished) {
		this.downloadFinished = isDownloadFinished;
	}

	/**
	 * Loads the whole recently-opened list from BaseDao on every call and matches with equals, so
	 * a model whose version or md5 has changed no longer counts. The result also overwrites
	 * lateOpen.
	 */
	public boolean isRecentlyOpened() {
		List<FileModel> recentlyopenedFileModels = BaseDao
				.getAllLatelyFileModel();
		
		boolean is_in_list = recentlyopenedFileModels.contains(this);

		this.lateOpen = is_in_list;
		return is_in_list;
	}

	public void setRecentlyOpened(boolean isRecentlyOpened) {
		this.lateOpen = isRecentlyOpened;
	}

	// 文件是否离线文件
	public boolean isOffLine() {
		// Queries BaseDao for every offline entry on each call, matches with equals and stores the
		// answer in offline, so this getter also changes the object.
		List<FileModel> allOffLienFileModels = BaseDao.getAllOfflineFileModel();
		boolean is_in_list = allOffLienFileModels.contains(this);

		this.offline = is_in_list;

		return is_in_list;
	}

	public void setOffLine(boolean isOffLine) {
		this.offline = isOffLine;
	}

	private boolean offline = false;
	@Transient
	private boolean isUpdate = false;

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

}
