/*
 * Holds relative path fragments for the server's HTTP endpoints plus a scheme prefix, grouped by
 * feature: login, file listing and manipulation, messages and notifications, share links,
 * comments, favorites, search, upload, update checks, usage space and feedback. Each fragment
 * starts and ends with a slash, so an id or path is appended directly after it, as the
 * placeholders in the comments show, e.g. API_SEARCH_CONTENT followed by an id. Most fragments sit
 * under /review/file/, while deletion, share-folder acceptance and the favorites list use
 * /webfs/file/.
 */
package com.torriza.tongbupan.app.interfaces;

/**
 * Every member is a static final String literal, which makes it a compile-time constant that the
 * Java compiler copies into each class that reads it, so changing a value means recompiling those
 * classes too.
 */
public class ApiConstants {
	
	/**
	 * Holds only the scheme, so a host and any further prefix must go between this and a fragment;
	 * whatever comes just before a fragment must not end with a slash, since every fragment
	 * already begins with one.
	 */
	public final static String BASE_PATH = "http://";

	// 登陆
	public final static String API_LOGIN = "/client/login/";

	// 获取列表
	public final static String API_GET_FILE_LIST = "/review/file/mobilelist/json/";

	// 获取文件夹下所有文件夹列表
	public final static String API_GET_DIR_LIST = "/review/file/mobile/listsubdir/";

	// 创建文件夹
	public final static String API_NEW_FOLDER = "/review/file/mkdir/";

	// 重命名
	public final static String API_RENAME_FILE = "/review/file/rename/";

	// 批量删除
	public final static String API_DELETE_FILE_OR_FOLDER = "/webfs/file/removes/";

	// 批量移动
	public final static String API_MOVE_FILE = "/review/file/moves/";

	// 批量复制
	public final static String API_COPY_FILE = "/review/file/copys/";

	// 下载
	public final static String API_DOWNLOAD_FILE = "/review/file/downloadweb/";

	// 消息中心
	public final static String API_MESSAGE_CENTER = "/review/file/mobile/listMessage/";
	
	//get group list message /api/review/file/listparticipant/{gid}/json/
	public final static String API_COOPERATION_LIST = "/review/file/listparticipant/";

	// 消息共享文件夹
	public final static String API_MESSAGE_SHARE = "/webfs/file/sharefolderaccept/";

	// 发送文件 api/review/file/sendfile/{from}/{type}{to}/{path}
	public final static String API_SEND_FILE = "/review/file/sendfile/";

	// 消息发送文件
	public final static String API_MESSAGE_SENDFILE = "/review/file/acceptfile/";

	// 共享链接
	// 创建访问链接
	public final static String API_OPEN_LINK = "/link/add/";

	// 获取链接信息
	public final static String API_GET_LINK = "/link/info/";

	// 删除链接
	public final static String API_STOP_LINK = "/link/cancel/";

	// 修改访问链接
	public final static String API_EDIT_LINK = "/link/update/";

	// 添加评论
	public final static String API_ADD_COMMENT = "/review/file/comment/addComment/";

	// 获取评论
	public final static String API_GET_COMMENT = "/review/file/comment/listComment/";

	// 创建共享文件夹
	public final static String API_ADD_COOPERATION = "/review/file/sharefolder/";

	// 添加收藏
	public final static String API_ADD_FAVORITES = "/review/file/favorite/addFavorites/";

	// 收藏列表
	public final static String API_FAVORITES_LIST = "/webfs/file/favorite/listFavorites/";

	// 删除收藏
	public final static String API_REMOVE_FAVORITES = "/review/file/favorite/removeFavorites/";

	// 通知文件 "/api/review/file/ListNotifyMobileSendfile/{id}/json"
	public final static String API_NOTITY_FILE_OR_TASK = "/review/file/ListNotifyMobileSendfile/";

	// 通知共享 /api/review/file/listheadsharefolder/{id}
	public final static String API_NOTITY_SHAREFOLDER = "/review/file/listheadsharefolder/";

	// 获取消息列表
	public final static String API_NOTITY_LIST = "/review/file/mobile/listnotify/";

	// GET /api/review/file/space/filetext/{gid}/{path}
	public final static String API_SEARCH_ID = "/review/file/space/filetext/";

	// POST /api/review/file/search/filetext/{id}
	public final static String API_SEARCH_CONTENT = "/review/file/search/filetext/";

	// POST /api/review/file/upload/{gid}/{path}
	public final static String API_UPLOAD_FILE = "/review/file/upload/";
	
	//GET /api/review/file/mobile/fileupdate/{gid}/{path}
	public final static String API_UPDATE = "/review/file/mobile/fileupdate/";

	// 获取设置 GET /api/fs/internal/share/getusagespace/{userId}
	public final static String API_SETTING_SPACE = "/fs/internal/share/getusagespace/";
	
	//Post /api/feedback/{gid} or login user
	public final static String API_SETTING_FEEDBACK = "/feedback/";

}
