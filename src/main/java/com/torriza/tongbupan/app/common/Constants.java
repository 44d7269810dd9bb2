/*
 * Holds the app-wide constants: listener status values, server success codes, file and directory
 * flags, sort orders, settings keys and permission levels. They are plain static finals read by
 * other classes.
 */
package com.torriza.tongbupan.app.common;

import android.os.Environment;

/**
 * 常量 接口
 * 
 */
public class Constants {
	
	public static final int IS_FILE=0;
	public static final int IS_DIR=1;
	
	/**
	 * This is read once, when the class is first loaded, so a later change of the storage path is
	 * not seen.
	 */
	public static final String SDCARD_PATH=Environment.getExternalStorageDirectory().getAbsolutePath();//获取SD卡的路径
	
	//接口返回成功
	public static final int REQUEST_SUCCESS=1;
	/**
	 * These are the statuses handed to a RequestListener, not server codes. REQUEST_FAIL is 0, and
	 * the server's success code REQUEST_SUCCESS_CODE_INT_FIRST is also 0, so the two sets must not
	 * be compared with each other.
	 */
	public static final int REQUEST_FAIL=0;
	public static final int REQUEST_SUCCESS_NO_DATA=2;
	public static final String REQUEST_SUCCESS_CODE_FIRST="0";
	public static final String REQUEST_SUCCESS_CODE_TWO="200";
	public static final String REQUEST_SUCCESS_RESULT="SUCCESS";
	/**
	 * This is the int form of the server success code, and the business classes compare parsed
	 * response codes against it.
	 */
	public static final int REQUEST_SUCCESS_CODE_INT_FIRST=0;

	//plus
	public static final String FLAG_PART_PERSONAL="PERSONAL";
	public static final String FLAG_PART_CONPANY="COMPANY";
	
	public static final String USER_AGENT="TongbupanAndroid";
	
	//multi photo
	public static final int REQUEST_CODE_PIC=0;
	public static final int REQUEST_CODE_VIDO=1;
	
	
	//share type
	public static final String FLAG_SHARE="1";
	public static final String FLAG_CONPANY="2";
	
	
	//setting item
	public static final String SETTING_SAFE_USE_CARD="safe_use_card";
	public static final String SETTING_RESET="setting_reset";
	public static final String SETTING_CLEAR_CACHE="clear_cache";
	public static final String SETTING_ABOUT_PAGE="about_page";
	public static final String SETTING_QUESTION_FEEDBACK="question_feedback";
	
	
	//sort local
	public static final int SORT_NAME_ASC=0;
	/**
	 * Each sort key pairs an even ascending value with the next odd descending one. So value & 1
	 * gives the direction and value >> 1 gives the field (0 name, 1 date, 2 size); for example 5
	 * is size, descending.
	 */
	public static final int SORT_NAME_DESC=1;
	public static final int SORT_DATE_ASC=2;
	public static final int SORT_DATE_DESC=3;
	public static final int SORT_SIZE_ASC=4;
	public static final int SORT_SIZE_DESC=5;
	
	public static final String UTF_CODE="utf-8";
	
	
	//right to base on 0
	public static final int ROLE_AUTH_FORBID=0;
	public static final int ROLE_AUTH_ONLY_READ=1;
	public static final int ROLE_AUTH_ONLY_UPLOAD=2;
	public static final int ROLE_AUTH_READ_UPLOAD=3;
	public static final int ROLE_AUTH_READ_DOWNLOAD=4;
	public static final int ROLE_AUTH_SHARE=5;
	/**
	 * The role scale skips 6 and goes from 5 straight to 7.
	 */
	public static final int ROLE_AUTH_SUPER_SHARE=7;
	public static final int ROLE_AUTH_ADMIN=8;
	public static final int ROLE_AUTH_OWNER=9;
	public static final int ROLE_AUTH_SUPER_ADMIN=10;
	
	//action left to base 6
	public static final int AUTH_LOOK=7;
	public static final int AUTH_UPLOAD=8;
	public static final int AUTH_DOWNLOAD=9;
	public static final int AUTH_EDIT=10;
	public static final int AUTH_DELETE=11;
	public static final int AUTH_COOPERATION=12;
	
	
	
}
