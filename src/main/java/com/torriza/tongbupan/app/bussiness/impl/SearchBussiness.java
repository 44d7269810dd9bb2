/*
 * Sends the two search requests to the server over POST and reports each outcome to a
 * RequestListener as a status plus a payload. getSearchId posts the query text and hands back the
 * id found in the response data. getSearchData posts that kind of id and hands back the whole data
 * object, so a caller runs them in that order. Both use the base class's HTTP client, Gson
 * instance and common request parameters, and both turn transport errors into text through
 * ErrorUtil.
 */
package com.torriza.tongbupan.app.bussiness.impl;

import static com.torriza.tongbupan.app.common.Constants.REQUEST_FAIL;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_CODE_INT_FIRST;

import android.content.Context;

import com.torriza.tongbupan.app.bussiness.BaseBussiness;
import com.torriza.tongbupan.app.interfaces.ApiConstants;
import com.torriza.tongbupan.app.interfaces.SearchDataInterface;
import com.torriza.tongbupan.app.interfaces.SearchInterface;
import com.torriza.tongbupan.app.network.ErrorUtil;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class SearchBussiness extends BaseBussiness{

	public SearchBussiness(Context context) {
		super(context);
	}
	
	
	public void getSearchId(String key, final RequestListener listener){
		String requestUrl=getUrl(ApiConstants.API_SEARCH_ID);
		RequestParams params=getRequestParams();
		// The query is sent with fixed values beside it: filepage 0 and filesize 1000.
		params.addBodyParameter("query", key);
		params.addBodyParameter("filepage", "0");
		params.addBodyParameter("filesize", "1000");
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				try{
					SearchInterface objResult=mGson.fromJson(result, SearchInterface.class);
					// Only code 0 counts as success. Any other code is passed to the listener as
					// text, not as a message.
					if(objResult.getCode()==REQUEST_SUCCESS_CODE_INT_FIRST){
						// A response with code 0 but no data object throws here and ends in the
						// catch below, so the caller gets the parse-error text instead of a null
						// id.
						listener.callBack(REQUEST_SUCCESS, objResult.getData().getId());
					}else{
						listener.callBack(REQUEST_FAIL, String.valueOf(objResult.getCode()));
					}
				}catch(Exception e){
					// Malformed JSON and any exception thrown while reading the parsed object both
					// land here with one fixed message.
					listener.callBack(REQUEST_FAIL, "数据解析异常");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// msg is turned into display text by ErrorUtil, and the HttpException itself is
				// not passed on.
				listener.callBack(REQUEST_FAIL,ErrorUtil.getErrorStringByCode(msg));
			}
		});
	}
	
	
	
	/**
	 * Only code 0 counts as success, with its data, which may be null. Any other code is passed to
	 * the listener as text, as getSearchId does.
	 */
	public void getSearchData(String linkId,final RequestListener listener) {
		String requestUrl=getUrl(ApiConstants.API_SEARCH_CONTENT);
		RequestParams params=getRequestParams();
		params.addBodyParameter("p", "0");
		params.addBodyParameter("s", "1000");
		params.addBodyParameter("orderby", "updatetime");
		params.addBodyParameter("ordertype", "desc");
		
		// The id from getSearchId is sent with fixed paging, p 0 and s 1000, ordered by updatetime
		// descending.
		params.addBodyParameter("id", linkId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				// The raw body is logged before parsing, so a parse failure can be traced from the
				// log.
				LogUtils.i("search result = "+result);
				try{
					SearchDataInterface objResult=mGson.fromJson(result, SearchDataInterface.class);
					if(objResult.getCode()==REQUEST_SUCCESS_CODE_INT_FIRST){
						listener.callBack(REQUEST_SUCCESS, objResult.getData());
					}else{
						listener.callBack(REQUEST_FAIL, String.valueOf(objResult.getCode()));
					}
				}catch(Exception e){
					listener.callBack(REQUEST_FAIL, "数据解析异常");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				listener.callBack(REQUEST_FAIL,ErrorUtil.getErrorStringByCode(msg));
			}
		});
		
	}
	
	
}
