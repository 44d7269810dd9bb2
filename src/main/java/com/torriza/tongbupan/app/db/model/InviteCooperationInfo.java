/*
 * Holds one invitation: an email plus the int codes inviteType and authority. The accessors do no
 * checking, so a setter accepts values outside the ranges listed in the field comments.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

/**
 * 邀请协作的model
 */
public class InviteCooperationInfo extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String email;
    // 0邀请同步盘的用户，1邀请云协作用户
    private int inviteType;
    // 权限，1查看，2编辑，3管理，4创建权限
    private int authority;


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

}
