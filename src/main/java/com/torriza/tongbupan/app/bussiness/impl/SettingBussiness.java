/*
 * Posts the settings-screen requests, a storage space query and a feedback message, and reports
 * each result to a RequestListener as REQUEST_SUCCESS or REQUEST_FAIL. Both methods build their
 * parameters through the base class, send them with its HTTP client and parse the body with its
 * Gson instance. They differ in what text a failure carries.
 */
package com.torriza.tongbupan.app.bussiness.impl;

import static com.torriza.tongbupan.app.common.Constants.REQUEST_FAIL;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_CODE_INT_FIRST;

import android.content.Context;

import com.torriza.tongbupan.app.bussiness.BaseBussiness;
import com.torriza.tongbupan.app.interfaces.ApiConstants;
import com.torriza.tongbupan.app.interfaces.CommonDataInterface;
import com.torriza.tongbupan.app.interfaces.SettingDataInterface;
import com.torriza.tongbupan.app.network.ErrorUtil;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class SettingBussiness extends BaseBussiness{

	public SettingBussiness(Context context) {
		super(context);
	}
	
	/**
	 * 获取空间信息
	 * @param email
	 * @param listener
	 */
	public void getUserSpace(String email,final RequestListener listener){
		String requestUrl=getUrl(ApiConstants.API_SETTING_SPACE);
		RequestParams params=getRequestParams();
		// type is always the literal mobileType, and only the email changes from call to call.
		params.addBodyParameter("type", "mobileType");
		params.addBodyParameter("email", email);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				try{
					SettingDataInterface objResult=mGson.fromJson(result, SettingDataInterface.class);
					if(objResult.getCode()==REQUEST_SUCCESS_CODE_INT_FIRST){
						listener.callBack(REQUEST_SUCCESS, objResult.getData());
					}else{
						// Unlike the search calls, the server code is dropped here and a fixed
						// message is sent instead.
						listener.callBack(REQUEST_FAIL, "数据获取失败");
					}
				}catch(Exception e){
					// The raw response body is appended to the failure message, so the listener
					// sees what could not be parsed.
					listener.callBack(REQUEST_FAIL, "解析失败："+result);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				listener.callBack(REQUEST_FAIL,ErrorUtil.getErrorStringByCode(msg));
			}
		});
	}
	
	
	/**
	 * 反馈
	 * @param message
	 * @param listener
	 */
	public void feedBack(String message,final RequestListener listener){
		String requestUrl=getUrl(ApiConstants.API_SETTING_FEEDBACK);
		RequestParams params = getRequestParams();
		params.addBodyParameter("message", message);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				try{
					CommonDataInterface data=mGson.fromJson(result, CommonDataInterface.class);
					if(data.getCode()==REQUEST_SUCCESS_CODE_INT_FIRST){
						listener.callBack(REQUEST_SUCCESS, data.getData());
					}else{
						// Both branches pass on the server's data field, so on a non-zero code the
						// listener receives whatever the server put there.
						listener.callBack(REQUEST_FAIL, data.getData());
					}
				}catch(Exception e){
					// An empty or malformed body is reported as a failure.
					listener.callBack(REQUEST_FAIL, "数据解析异常");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// msg goes to the listener as is, without the ErrorUtil mapping that the other
				// requests use.
				listener.callBack(REQUEST_FAIL,msg);
			}
		});
	}

}
