/*
 * Holds one share link record as plain fields with getters and setters, extending BaseModel, and
 * computes nothing. Times, counts and flags are long or int, so any left unset read 0. shorturl,
 * linkid, password and userid are Strings that read null until set.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

public class LinkInfo extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * 是否自动创建
     */
    private int all;

    /**
     * addtime and deadline are longs with no unit stated in this class, so compare them only with
     * values from the same source.
     */
    private long addtime;

    /**
     * A long here, while CooperationInfo and FileInfoModel keep inode as a String, so moving a
     * value between them needs an explicit conversion.
     */
    private long inode;

    private String userid;

    /**
     * canceled, isFile and all are int flags rather than booleans, and nothing here limits them to
     * particular values.
     */
    private int canceled;

    private int isFile;

    private String shorturl;

    /**
     * 到期时间
     */
    private long deadline;

    /**
     * 权限：只有设置的的权限和打开受打开率限制才有意义
     */
    private int auth;

    private int downloadcount;

    private String password;

    private String linkid;

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getCanceled() {
        return canceled;
    }

    public void setCanceled(int canceled) {
        this.canceled = canceled;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public int getDownloadcount() {
        return downloadcount;
    }

    public void setDownloadcount(int downloadcount) {
        this.downloadcount = downloadcount;
    }

    public long getInode() {
        return inode;
    }

    public void setInode(long inode) {
        this.inode = inode;
    }

    public int getIsFile() {
        return isFile;
    }

    public void setIsFile(int isFile) {
        this.isFile = isFile;
    }

    public String getLinkid() {
        return linkid;
    }

    public void setLinkid(String linkid) {
        this.linkid = linkid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getShorturl() {
        return shorturl;
    }

    public void setShorturl(String shorturl) {
        this.shorturl = shorturl;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
