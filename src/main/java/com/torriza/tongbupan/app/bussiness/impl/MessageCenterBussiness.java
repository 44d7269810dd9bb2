/*
 * Talks to the server's message and notification endpoints. It fetches the message center, the
 * notification summary, received shared folders and received files or tasks, and it answers
 * share-folder and send-file invitations. Each method POSTs to a path from ApiConstants and
 * reports once to a RequestListener: REQUEST_SUCCESS with parsed data or a message, or
 * REQUEST_FAIL with a message. The first three methods use the inherited HTTP client and Gson. The
 * three list methods get their HttpUtils from BaseHttpTransfer, create their own Gson, and skip
 * the callback when the listener is null.
 */
package com.torriza.tongbupan.app.bussiness.impl;

import static com.torriza.tongbupan.app.common.Constants.REQUEST_FAIL;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_CODE_FIRST;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_CODE_INT_FIRST;

import android.content.Context;

import com.torriza.tongbupan.app.bussiness.BaseBussiness;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.InformSum;
import com.torriza.tongbupan.app.db.model.MessageModel;
import com.torriza.tongbupan.app.db.model.ShareFolderModel;
import com.torriza.tongbupan.app.interfaces.ApiConstants;
import com.torriza.tongbupan.app.interfaces.CommonMessageInterface;
import com.torriza.tongbupan.app.interfaces.InformFileOrTaskInterface;
import com.torriza.tongbupan.app.interfaces.InformShareInfoInterface;
import com.torriza.tongbupan.app.interfaces.MessageCenterInterface;
import com.torriza.tongbupan.app.network.BaseHttpTransfer;
import com.torriza.tongbupan.app.network.ErrorUtil;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.calvovex.pan.R;

import java.util.List;

import org.json.JSONObject;

public class MessageCenterBussiness extends BaseBussiness {

	public MessageCenterBussiness(Context context) {
		super(context);
	}

	/**
	 * Posts with no request parameters at all, not even those from getRequestParams.
	 */
	public void getMessageList(final RequestListener listener) {
		String url = getUrl(ApiConstants.API_MESSAGE_CENTER);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.i("messages = " + result);
				try {
					MessageCenterInterface objResult = mGson.fromJson(result,
							MessageCenterInterface.class);
					if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
						listener.callBack(REQUEST_SUCCESS, objResult.getData());
					} else {
						// A non-success code is reported as a fixed Chinese label followed by the
						// code: code 5 gives the label then "5".
						listener.callBack(REQUEST_FAIL,
								"错误编号：" + objResult.getCode());
					}
				} catch (Exception e) {
					// Catches a malformed body and a null Gson result alike, since either makes
					// parsing or the getCode call throw.
					listener.callBack(REQUEST_FAIL, "数据解析失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Here the library's failure message goes to the listener unchanged, while the
				// other methods map it through ErrorUtil.
				listener.callBack(REQUEST_FAIL, msg);
			}
		});
	}

	/**
	 * Answers a shared-folder invitation. accept is sent as decimal text (1 becomes "1"), and path
	 * and shareid are added as form fields to the parameters from getRequestParams.
	 */
	public void shareFolderOperate(String path, String shareId, int accept,
			final RequestListener listener) {
		String url = getUrl(ApiConstants.API_MESSAGE_SHARE);
		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);
		params.addBodyParameter("shareid", shareId);
		params.addBodyParameter("accept", accept + "");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							CommonMessageInterface objResult = mGson.fromJson(
									result, CommonMessageInterface.class);
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								// Success reports a localized operation-succeeded message rather
								// than any data from the reply.
								listener.callBack(
										REQUEST_SUCCESS,
										BaseDao.getAppContext()
												.getResources()
												.getString(
														R.string.operation_succuss));
							} else {
								listener.callBack(REQUEST_FAIL, "错误编号："
										+ objResult.getCode());
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析失败");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL,
								ErrorUtil.getErrorStringByCode(msg));
					}
				});
	}

	/**
	 * Answers a received-file notification by notify_id, with the same accept encoding and reply
	 * handling as shareFolderOperate.
	 */
	public void sendFileOperate(String notify_id, int accept,
			final RequestListener listener) {
		String url = getUrl(ApiConstants.API_MESSAGE_SENDFILE);
		RequestParams params = getRequestParams();
		params.addBodyParameter("notify_id", notify_id);
		params.addBodyParameter("accept", accept + "");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							CommonMessageInterface objResult = mGson.fromJson(
									result, CommonMessageInterface.class);
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								listener.callBack(
										REQUEST_SUCCESS,
										BaseDao.getAppContext()
												.getResources()
												.getString(
														R.string.operation_succuss));
							} else {
								listener.callBack(REQUEST_FAIL, "错误编号："
										+ objResult.getCode());
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL,
								ErrorUtil.getErrorStringByCode(msg));
					}
				});
	}

	// 接受通知列表
	public void getInformList(final RequestListener listener) {
		// Unlike the methods above, this one sends through the HttpUtils from BaseHttpTransfer
		// instead of the inherited client.
		HttpUtils http = BaseHttpTransfer.getInstance(mContext);
		String url = getUrl(ApiConstants.API_NOTITY_LIST);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.i(result);
				System.out.println(result);
				try {
					JSONObject json = new JSONObject(result);
					// The code is read as text and compared with the string constant; a missing
					// code key throws and ends in the parse-error branch.
					String code = json.getString("code");
					if (REQUEST_SUCCESS_CODE_FIRST.equals(code)) {
						// getString on a nested object yields its JSON text, which Gson then
						// parses a second time into InformSum.
						String value = json.getString("data");
						LogUtils.i(value);

						Gson gson = new Gson();
						InformSum inform = gson.fromJson(value,
								new TypeToken<InformSum>() {
								}.getType());
						// The null checks let a caller fire the request with no listener; every
						// outcome is then dropped silently.
						if (listener != null) {
							listener.callBack(REQUEST_SUCCESS, inform);
						}
					} else {
						if (listener != null) {
							listener.callBack(REQUEST_FAIL, "服务器内部错误");
						}
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
					if (listener != null) {
						listener.callBack(REQUEST_FAIL, "数据解析错误");
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (listener != null) {
					listener.callBack(REQUEST_FAIL,
							ErrorUtil.getErrorStringByCode(msg));
				}
			}
		});
	}

	// 共享接收列表
	public void getReceiveShareList(final RequestListener listener) {
		HttpUtils http = BaseHttpTransfer.getInstance(mContext);
		String url = getUrl(ApiConstants.API_NOTITY_SHAREFOLDER);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Gson gson = new Gson();
				try {
					InformShareInfoInterface objResult = gson.fromJson(result,
							new TypeToken<InformShareInfoInterface>() {
							}.getType());
					if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
						// If the reply lacks data, Gson leaves it null and the chained call
						// throws, so the caller sees the parse-error message rather than an empty
						// list.
						List<ShareFolderModel> shareFolders = objResult.getData().getSharefolder();
						if (listener != null) {
							listener.callBack(REQUEST_SUCCESS, shareFolders);
						}
					} else {
						if (listener != null) {
							listener.callBack(REQUEST_FAIL, "服务器内部错误");
						}
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
					if (listener != null) {
						listener.callBack(REQUEST_FAIL, "数据解析错误");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (listener != null) {
					listener.callBack(REQUEST_FAIL,
							ErrorUtil.getErrorStringByCode(msg));
				}
			}
		});
	}
	
	//接收列表:文件和任务
	public void getFileOrTaskList(int type, final RequestListener listener) {
		// type is sent in the body as decimal text; the request otherwise follows
		// getReceiveShareList, passing on the reply's messagelist.
		HttpUtils http = BaseHttpTransfer.getInstance(mContext);
		String url = getUrl(ApiConstants.API_NOTITY_FILE_OR_TASK);
		RequestParams params = getRequestParams();
		params.addBodyParameter("type", type + "");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Gson gson = new Gson();
				try {
					InformFileOrTaskInterface objResult = gson.fromJson(result,
							new TypeToken<InformFileOrTaskInterface>() {
							}.getType());
					if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
						List<MessageModel> messages = objResult.getData().getMessagelist();
						if (listener != null) {
							listener.callBack(REQUEST_SUCCESS, messages);
						}
					} else {
						if (listener != null) {
							listener.callBack(REQUEST_FAIL, "服务器内部错误");
						}
					}
				} catch (Exception e) {
					// The exception message is logged before the fixed parse-error text goes to
					// the listener, so the cause survives only in the log.
					LogUtils.e(e.getMessage());
					if (listener != null) {
						listener.callBack(REQUEST_FAIL, "数据解析错误");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (listener != null) {
					listener.callBack(REQUEST_FAIL,
							ErrorUtil.getErrorStringByCode(msg));
				}
			}
		});
	}
}
