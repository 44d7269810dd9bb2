/*
 * Carries one message or notification entry as private fields with getters and setters, extending
 * BaseModel, with no logic between them. Two pairs of names differ only in letter case,
 * filename/fileName and isdir/isDir. Each name is its own field, so a reader must use the same
 * accessor the writer filled. size and the two times are longs and is_deleted and both dir flags
 * are ints, which read 0 when never set, while the String fields read null.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

public class MessageModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String auditor;

    private String avatar;

    /**
     * id and notify_id are separate String fields with their own accessors, and neither is derived
     * from the other.
     */
    private String id;

    private String dst_path;

    private String src_path;

    private String nickname;

    /**
     * Returned by reference, so changes to the VcardInfo show through this model.
     */
    private VcardInfo vcard;

    private long size;

    /**
     * An int flag, unlike the String isDeleted in CooperationInfo; it reads 0 until set.
     */
    private int is_deleted;

    private String sender;

    private String msgtype;

    private long send_time;

    /**
     * Differs from fileName only in case. The two are separate fields with separate accessors, so
     * a value set through one is not seen by the other.
     */
    private String filename;

    private String msg;

    private String notify_id;

    private String instanceId;

    /**
     * A single String, not a list; any structure inside it is left to callers to parse.
     */
    private String subItems;

    private String startUser;

    private String opType;

    /**
     * Kept as a String, so whatever text was set comes back unchanged, and there is no boolean
     * view of it.
     */
    private String isPass;

    // notification
    private String suffix;

    /**
     * isdir and isDir are two distinct int fields in the same way, and getIsdir and getIsDir each
     * read only their own.
     */
    private int isdir;

    private int isDir;

    /**
     * time and send_time are independent longs, both 0 until set, and nothing here relates one to
     * the other.
     */
    private long time;

    /**
     * An int with no range enforced here.
     */
    private int level;

    private String notifyType;

    private String fileName;

    private String templateName;

    public String getSrc_path() {
        return src_path;
    }

    public void setSrc_path(String src_path) {
        this.src_path = src_path;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDst_path() {
        return dst_path;
    }

    public void setDst_path(String dst_path) {
        this.dst_path = dst_path;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public VcardInfo getVcard() {
        return vcard;
    }

    public void setVcard(VcardInfo vcard) {
        this.vcard = vcard;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getNotify_id() {
        return notify_id;
    }

    public void setNotify_id(String notify_id) {
        this.notify_id = notify_id;
    }

    public String getAuditor() {
        return auditor;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    public String getSubItems() {
        return subItems;
    }

    public void setSubItems(String subItems) {
        this.subItems = subItems;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getStartUser() {
        return startUser;
    }

    public void setStartUser(String startUser) {
        this.startUser = startUser;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public int getIsdir() {
        return isdir;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }

    public int getIsDir() {
        return isDir;
    }

    public void setIsDir(int isDir) {
        this.isDir = isDir;
    }

    public String getIsPass() {
        return isPass;
    }

    public void setIsPass(String isPass) {
        this.isPass = isPass;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

}
