/*
 * Wraps four share-link server calls (create, fetch, edit and stop). Each builds a GET URL with a
 * hand-assembled query string and sends it with the inherited HTTP client and request parameters.
 * The answer comes back asynchronously through a RequestListener, which every callback calls
 * exactly once: with REQUEST_SUCCESS and the reply's data, or with REQUEST_FAIL and a message.
 * openLink and getLinkInfo parse replies into typed objects with Gson and compare an int code.
 * updateLinkInfo and stopLinkOperate read raw JSON and compare a string code.
 */
package com.torriza.tongbupan.app.bussiness.impl;

import static com.torriza.tongbupan.app.common.Constants.REQUEST_FAIL;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_CODE_FIRST;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_CODE_INT_FIRST;
import static com.torriza.tongbupan.app.common.Constants.UTF_CODE;

import android.content.Context;
import android.net.Uri;

import com.torriza.tongbupan.app.bussiness.BaseBussiness;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.LinkInfo;
import com.torriza.tongbupan.app.interfaces.ApiConstants;
import com.torriza.tongbupan.app.interfaces.GetLinkInfoInterface;
import com.torriza.tongbupan.app.interfaces.OpenLinkInterface;
import com.torriza.tongbupan.app.network.ErrorUtil;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calvovex.pan.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LinkBussiness extends BaseBussiness {

	public LinkBussiness(Context context) {
		super(context);
	}

	/**
	 * Creates a link for one file or folder. Name and path are URL-encoded before going into the
	 * query, and the request always fixes all=1, auth=0 and an empty password.
	 */
	public void openLink(String fileName, String filePath,
			final RequestListener listener) {
		String url = getUrl(ApiConstants.API_OPEN_LINK);
		try {
			// Encoding keeps spaces, '&' or '=' in names from splitting or corrupting the query
			// string; on UnsupportedEncodingException the message is only printed and the
			// unencoded values continue into the URL.
			fileName = URLEncoder.encode(fileName, UTF_CODE);
			filePath = URLEncoder.encode(filePath, UTF_CODE);
		} catch (UnsupportedEncodingException e) {
			System.out.println("UnsupportedEncodingException : "
					+ e.getMessage());
		}
		url += "?path=" + filePath;
		url += "&name=" + fileName;
		url += "&all=1";
		String lickAuth = "0";
		url += "&auth=" + lickAuth;
		url += "&password=";
		// 1000L makes the product long. Sixty days come to 5,184,000,000 ms, past the int limit,
		// and that span added to the current millisecond clock is what goes out as deadline.
		long expireUnixTimeStamp = System.currentTimeMillis() + 1000L * 60
				* 60 * 24 * 60;// 默认两个月
		url += "&deadline=" + Long.toString(expireUnixTimeStamp);
		// The language value comes from a string resource, so it follows whichever resource
		// variant the device configuration selects.
		url += "&language="
				+ BaseDao.getAppContext().getResources()
						.getString(R.string.language_option);
		RequestParams params = getRequestParams();
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							OpenLinkInterface objResult = mGson.fromJson(
									result, OpenLinkInterface.class);
							// A non-success code and any exception from parsing (including a null
							// Gson result) both give the same open_link_failed text, so the caller
							// cannot tell a server refusal from a malformed reply.
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								listener.callBack(REQUEST_SUCCESS, objResult.getData());
							} else {
								listener.callBack(REQUEST_FAIL, BaseDao
										.getAppContext().getResources()
										.getString(R.string.open_link_failed));
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, BaseDao.getAppContext()
									.getResources()
									.getString(R.string.open_link_failed));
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
	 * Fetches one link by id. linkId is appended without encoding, so it must already be URL-safe.
	 */
	public void getLinkInfo(String linkId, final RequestListener listener) {
		String url = getUrl(ApiConstants.API_GET_LINK);
		url += "?linkid=" + linkId;
		RequestParams params = getRequestParams();
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("link info = " + result);
						try {
							GetLinkInfoInterface objResult = mGson.fromJson(
									result, GetLinkInfoInterface.class);
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								listener.callBack(REQUEST_SUCCESS, objResult.getData());
							} else {
								listener.callBack(REQUEST_FAIL, BaseDao.getAppContext()
										.getResources()
										.getString(R.string.get_link_info_failed));
							}
						} catch (Exception e) {
							// Unlike the server-refusal branch above, a parse error here reports
							// data_parse_failed.
							listener.callBack(REQUEST_FAIL, BaseDao.getAppContext()
									.getResources()
									.getString(R.string.data_parse_failed));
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
	 * Sends every LinkInfo field back as query parameters. Only the password passes through
	 * Uri.encode; every other value is appended as its plain string form.
	 */
	public void updateLinkInfo(LinkInfo info, final RequestListener listener) {
		String url = getUrl(ApiConstants.API_EDIT_LINK);
		url += "?all=" + info.getAll();
		url += "&addtime=" + info.getAddtime();
		url += "&auth=" + info.getAuth();
		url += "&canceled=" + info.getCanceled();
		// A deadline of 0 goes out as an empty value: getDeadline() == 0 gives "&deadline=", while
		// 5000 gives "&deadline=5000".
		url += "&deadline=" + (0 == info.getDeadline() ? "" : info.getDeadline());
		url += "&downloadcount=" + info.getDownloadcount();
		url += "&password=" + Uri.encode(info.getPassword());
		url += "&inode=" + info.getInode();
		url += "&shorturl=" + info.getShorturl();
		url += "&linkid=" + info.getLinkid();
		url += "&userid=" + info.getUserid();
		url += "&isFile=" + info.getIsFile();
		RequestParams params = getRequestParams();
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// The reply is read as raw JSON. getString returns the code as text
							// even when the server sends a number, hence the comparison with the
							// string constant; data is also handed back as a string.
							JSONObject objJson = new JSONObject(result);
							if (objJson.has("code")){
								String code = objJson.getString("code");
								if (REQUEST_SUCCESS_CODE_FIRST.equals(code)){
									listener.callBack(REQUEST_SUCCESS, objJson.getString("data"));
								} else {
									listener.callBack(REQUEST_FAIL, BaseDao.getAppContext()
											.getResources()
											.getString(R.string.upload_link_failed));
								}
							} else {
								// A reply without a code field counts as failure, exactly like a
								// non-success code.
								listener.callBack(REQUEST_FAIL, BaseDao.getAppContext()
										.getResources()
										.getString(R.string.upload_link_failed));
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.callBack(REQUEST_FAIL, BaseDao.getAppContext()
									.getResources()
									.getString(R.string.data_parse_failed));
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
	 * Stops a link by id, with the same reply handling as updateLinkInfo apart from the failure
	 * message.
	 */
	public void stopLinkOperate(String linkId, final RequestListener listener) {
		String url = getUrl(ApiConstants.API_STOP_LINK);
		url += "?linkid=" + linkId;
		RequestParams params = getRequestParams();
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
			
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject objJson = new JSONObject(result);
							if (objJson.has("code")){
								String code = objJson.getString("code");
								if (REQUEST_SUCCESS_CODE_FIRST.equals(code)){
									listener.callBack(REQUEST_SUCCESS, objJson.getString("data"));
								} else {
									listener.callBack(REQUEST_FAIL, BaseDao.getAppContext()
											.getResources()
											.getString(R.string.stop_link_failed));
								}
							} else {
								listener.callBack(REQUEST_FAIL, BaseDao.getAppContext()
										.getResources()
										.getString(R.string.stop_link_failed));
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.callBack(REQUEST_FAIL, BaseDao.getAppContext()
									.getResources()
									.getString(R.string.data_parse_failed));
						}
					}
			
					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL,
								ErrorUtil.getErrorStringByCode(msg));
					}
				});
	}

}
