/*
 * Static permission helpers: one maps role id strings to fixed display labels, the other reads one
 * character of a permission string as an on/off flag.
 */
package com.torriza.tongbupan.ui.common.utils;

import com.torriza.base.utils.StringUtils;

public class OperateControllerUtils {
	public static String getAuthorString(String role_id){
		// Null or any id outside "0" to "10" keeps this default label; "6" and "7" share one
		// label.
		String title="未知权限";
		if("0".equals(role_id)){
			title="禁止访问";
		}else if("1".equals(role_id)){
			title="只可预览";
		}else if("2".equals(role_id)){
			title="只可上传";
		}else if("3".equals(role_id)){
			title="可预览、上传";	
		}else if("4".equals(role_id)){
			title="可预览、下载";
		}else if("5".equals(role_id)){
			title="协作";			
		}else if("6".equals(role_id) || "7".equals(role_id)){
			title="高级协作";			
		}else if("8".equals(role_id)){
			title="管理员";	
		}else if("9".equals(role_id)){
			title="拥有者";			
		}else if("10".equals(role_id)){
			title="超级管理员";			
		}
		return title;		
	}
	/**
	 * 某个位置是否有某项操作权限
	 * @param isshare 权限串 
	 * @param position 权限位置(0-12)
	 */
	public static boolean isHasController(String isshare,int position){
		boolean validate=false;
		// Needs at least 13 characters and a position of at most 12, else false; e.g.
		// "0100000000000" at position 1 gives true.
		if(!StringUtils.isEmpty(isshare) && isshare.length()>12 && position<=12){
			String flag=String.valueOf(isshare.charAt(position));
			if("1".equals(flag)){
				validate=true;
			}			
		}
		return validate;
	}
}
