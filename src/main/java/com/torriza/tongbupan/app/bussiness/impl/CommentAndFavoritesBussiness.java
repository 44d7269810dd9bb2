/*
 * Sends comment and favorite requests to the server and hands the parsed results to a
 * RequestListener. Each method builds its URL with getUrl, fills a form body from getRequestParams
 * and posts it asynchronously on the shared mHttpUtils. On a reply, Gson parses the text into a
 * response type. A code equal to REQUEST_SUCCESS_CODE_INT_FIRST is reported as REQUEST_SUCCESS
 * with a payload, and anything else as REQUEST_FAIL with a message. Network failures pass msg
 * through ErrorUtil to get readable text.
 */
package com.torriza.tongbupan.app.bussiness.impl;

import static com.torriza.tongbupan.app.common.Constants.REQUEST_FAIL;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_CODE_INT_FIRST;

import android.content.Context;

import com.torriza.tongbupan.app.bussiness.BaseBussiness;
import com.torriza.tongbupan.app.interfaces.ApiConstants;
import com.torriza.tongbupan.app.interfaces.CommentInterface;
import com.torriza.tongbupan.app.interfaces.CommonDataInterface;
import com.torriza.tongbupan.app.interfaces.CommonMessageInterface;
import com.torriza.tongbupan.app.interfaces.FavoriteListInterface;
import com.torriza.tongbupan.app.network.ErrorUtil;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 收藏和评论功能
 * 
 */
public class CommentAndFavoritesBussiness extends BaseBussiness {

	public CommentAndFavoritesBussiness(Context context) {
		super(context);
	}

	/**
	 * 从服务器获取评论列表
	 * 
	 * @param filePath
	 * @param requestListener
	 */
	public void getCommentList(String filePath,
			final RequestListener requestListener) {
		// Always asks for 100 comments from offset 0 with reverse set true, so a file with more
		// comments gets only that first page.
		String url = getUrl(ApiConstants.API_GET_COMMENT);
		RequestParams params = getRequestParams();
		params.addBodyParameter("path", filePath);
		params.addBodyParameter("offset", "0");
		params.addBodyParameter("s", "100");
		params.addBodyParameter("reverse", "true");

		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// The inner try parses the reply as a comment list first. Any
							// exception, including one thrown by requestListener.callBack itself,
							// drops to the generic parse, and only if that also fails does the
							// outer catch report 数据解析失败.
							try {
								// An empty or null body makes Gson return null, so getCode throws
								// and control passes to the fallback parse.
								CommentInterface objResult = mGson
										.fromJson(result, CommentInterface.class);
								if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
									requestListener.callBack(REQUEST_SUCCESS, objResult.getData());
								} else {
									requestListener.callBack(REQUEST_FAIL,
											"错误编号：" + objResult.getCode());
								}
							} catch (Exception e) {
								// 无评论时返回的数据结构不同，按通用结构再解析一次
								CommonDataInterface objResult = mGson.fromJson(
										result, CommonDataInterface.class);
								// A success code in the generic shape means there are no comments.
								// The listener then receives the string 暂无评论 rather than comment
								// data, so callers must check the payload type.
								if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
									requestListener.callBack(REQUEST_SUCCESS, "暂无评论");
								} else {
									requestListener.callBack(REQUEST_FAIL,
											"错误编号：" + objResult.getCode());
								}
							}
						} catch (Exception e) {
							requestListener.callBack(REQUEST_FAIL, "数据解析失败");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// msg is passed to ErrorUtil to get display text; the HttpException itself
						// is not used.
						requestListener.callBack(REQUEST_FAIL,
								ErrorUtil.getErrorStringByCode(msg));

					}
				});
	}

	/**
	 * 添加评论
	 * 
	 * @param path
	 * @param comment
	 * @param requestListener
	 */
	public void addComment(String path, String comment,
			final RequestListener requestListener) {
		String url = getUrl(ApiConstants.API_ADD_COMMENT);
		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);
		params.addBodyParameter("comment", comment);
		// type is sent as the fixed value 2 for every comment.
		params.addBodyParameter("type", "2");

		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							CommonMessageInterface objResult = mGson.fromJson(
									result, CommonMessageInterface.class);
							// Both the success branch and the failure branch pass the server's own
							// message text to the listener.
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								requestListener.callBack(REQUEST_SUCCESS,
										objResult.getMessage());
							} else {
								requestListener.callBack(REQUEST_FAIL,
										objResult.getMessage());
							}
						} catch (Exception e) {
							// Reached when the body does not fit CommonMessageInterface or is
							// empty, since a null parse result throws on getCode.
							requestListener.callBack(REQUEST_FAIL, "数据解析出错");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						requestListener.callBack(REQUEST_FAIL,
								ErrorUtil.getErrorStringByCode(msg));

					}
				});
	}

	/**
	 * 添加收藏
	 * 
	 * @param path
	 * @param requestListener
	 */
	public void addFavorites(String path, final RequestListener requestListener) {
		String url = getUrl(ApiConstants.API_ADD_FAVORITES);
		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							CommonMessageInterface objResult = mGson.fromJson(
									result, CommonMessageInterface.class);
							// Same reply handling as addComment: the server message is passed on
							// both outcomes, and 数据解析出错 is reported when the body cannot be read.
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								requestListener.callBack(REQUEST_SUCCESS,
										objResult.getMessage());
							} else {
								requestListener.callBack(REQUEST_FAIL,
										objResult.getMessage());
							}
						} catch (Exception e) {
							requestListener.callBack(REQUEST_FAIL, "数据解析出错");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						requestListener.callBack(REQUEST_FAIL,
								ErrorUtil.getErrorStringByCode(msg));

					}
				});
	}

	/**
	 * 取消收藏
	 * 
	 * @param path
	 * @param requestListener
	 */
	public void removeFavorites(String path,
			final RequestListener requestListener) {
		String url = getUrl(ApiConstants.API_REMOVE_FAVORITES);
		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);

		// Mirrors addFavorites against the remove endpoint; only the path is sent.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							CommonMessageInterface objResult = mGson.fromJson(
									result, CommonMessageInterface.class);
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								requestListener.callBack(REQUEST_SUCCESS,
										objResult.getMessage());
							} else {
								requestListener.callBack(REQUEST_FAIL,
										objResult.getMessage());
							}
						} catch (Exception e) {
							requestListener.callBack(REQUEST_FAIL, "数据解析出错");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						requestListener.callBack(REQUEST_FAIL,
								ErrorUtil.getErrorStringByCode(msg));

					}
				});
	}

	/**
	 * 获取收藏列表
	 * 
	 * @param requestListener
	 */
	public void getFavoritesList(final RequestListener requestListener) {
		String url = getUrl(ApiConstants.API_FAVORITES_LIST);
		// No body fields are added, so the request carries only the form content-type header from
		// getRequestParams.
		RequestParams params = getRequestParams();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							FavoriteListInterface objResult = mGson.fromJson(
									result, FavoriteListInterface.class);
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								// The listener gets the subfiles of the data block. A reply with a
								// success code but no data throws here and is reported as 数据解析出错.
								requestListener.callBack(REQUEST_SUCCESS, objResult.getData()
										.getSubfiles());
							} else {
								// Failures report only the numeric code, e.g. 错误编码：5 for code 5.
								requestListener.callBack(REQUEST_FAIL,
										"错误编码：" + objResult.getCode());
							}
						} catch (Exception e) {
							requestListener.callBack(REQUEST_FAIL, "数据解析出错");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						requestListener.callBack(REQUEST_FAIL,
								ErrorUtil.getErrorStringByCode(msg));

					}
				});
	}
}
