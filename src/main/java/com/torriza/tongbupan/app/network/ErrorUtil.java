/*
 * Maps a server status code string to a Chinese message for display. Any code not listed falls
 * back to the generic network-error text set first.
 */
package com.torriza.tongbupan.app.network;

public class ErrorUtil {
	/**
	 * 根据错误码获取错误信息
	 * 
	 * @Title: getErrorStringByCode
	 * @param code
	 * @return String
	 */
	public static String getErrorStringByCode(String code) {
		// Comparisons call equals on the literal, so a null code never throws and also gets this
		// default.
		String errorString = "网络异常";
		if ("463".equals(code)) {
			errorString = "路径已存在";
		} else if ("451".equals(code)) {
			errorString = "参数错误";
		} else if ("453".equals(code)) {
			errorString = "权限不足，无法进行该操作";
		} else if ("462".equals(code)) {
			errorString = "路径不存在";
		} else if ("460".equals(code)) {
			errorString = "用户认证失败";
		} else if ("469".equals(code)) {
			errorString = "用户空间不足";
		} else if ("471".equals(code)) {
			errorString = "路径过长";
		} else if ("500".equals(code)) {
			errorString = "服务器内部错误";
		}
		return errorString;
	}
}
