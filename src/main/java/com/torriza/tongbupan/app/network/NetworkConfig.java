/*
 * Builds the User-Agent header value from a fixed app token, the device model and the OS release.
 */
package com.torriza.tongbupan.app.network;

import android.os.Build;

/**
 * 网络配置
 * 
 */
public class NetworkConfig {

	/**
	 * 获取USER_AGENT
	 * 
	 * @return
	 */
	public static String getUserAgentString() {
		StringBuilder stbbuider = new StringBuilder();
		stbbuider.append("TongbupanAndroid/2.0.8 (");
		// No separator follows "android", so model X1 with release 9 gives "TongbupanAndroid/2.0.8
		// (androidX1/9)".
		stbbuider.append("android");
		stbbuider.append(Build.MODEL);
		stbbuider.append("/");
		stbbuider.append(Build.VERSION.RELEASE);
		stbbuider.append(")");
		return stbbuider.toString();
	}
}
