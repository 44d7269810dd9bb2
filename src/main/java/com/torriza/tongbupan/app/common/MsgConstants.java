/*
 * Two integer message codes, 20 and 21, shared through an interface.
 */
package com.torriza.tongbupan.app.common;

/**
 * 系统消息处理的一些常量 接口
 * 
 */
public interface MsgConstants {
	
	int M_UPDATE_CLIENT = 20;
	int M_UPDATE_FAILED = 21;
	
}
