/*
 * Signs a user in by POSTing email and password as form fields to the login path of the given
 * server. When the reply's success flag is true, it builds a User from the "return" object, stores
 * it in Session, persists it through BaseDao and only then reports to the listener. Transport,
 * refusal, parse and storage failures each end in exactly one REQUEST_FAIL callback.
 */
package com.torriza.tongbupan.app.bussiness.impl;

import static com.torriza.tongbupan.app.common.Constants.REQUEST_FAIL;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS;

import android.content.Context;

import com.torriza.tongbupan.app.bussiness.BaseBussiness;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.app.interfaces.ApiConstants;
import com.torriza.tongbupan.app.network.BaseHttpTransfer;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.calvovex.pan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBussiness extends BaseBussiness{

	/**
	 * Replaced with a fresh RequestParams on every login call, so it only ever holds the fields of
	 * the latest request.
	 */
	private RequestParams mParams;

	public LoginBussiness(Context context) {
		super(context);
	}
	
	public void login(String srvAddr, String email, String password, final RequestListener listener){
		HttpUtils http = BaseHttpTransfer.getInstance(mContext);
		mParams = new RequestParams();
		mParams.addBodyParameter("email", email);
		mParams.addBodyParameter("password", password);
		mParams.addBodyParameter("isCipher", "false");
		
		// The URL joins BASE_PATH, the caller's srvAddr and API_LOGIN with no separators added
		// here, so srvAddr must fit between them as is.
		http.send(HttpRequest.HttpMethod.POST, ApiConstants.BASE_PATH + srvAddr + ApiConstants.API_LOGIN, mParams, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("fail = " + msg + "arg0=" + error.getMessage());
				// Every transport failure reports the same fixed network-error text; the library's
				// msg and the exception message are only printed.
				listener.callBack(REQUEST_FAIL,  "网络异常，请检查网络设置");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (success) {
						// 获取json中return中的数据
						JSONObject ret = json.getJSONObject("return");
						String user_id = ret.getString("user_id");
						String nickname = ret.getString("nickname");
						String email = ret.getString("email");
						boolean is_admin = ret.getBoolean("is_admin");
						
						// 用户信息存储到本地数据库
						User user = new User();
						user.setEmail(email);
						user.setIs_admin(is_admin);
						user.setNickname(nickname);
						user.setUser_id(user_id);
						
						// Session receives the user before the database write, so it holds the new
						// user even when saving fails and the listener gets REQUEST_FAIL.
						Session.setUser(user);
						
						if (BaseDao.saveOrUpdateDBRecord(user)) {
							
							listener.callBack(REQUEST_SUCCESS, BaseDao.getAppContext().getResources().getString(R.string.login_success));
						} else {
							LogUtils.e("入库失败");
							listener.callBack(REQUEST_FAIL, "入库失败");
						}
					} else {
						// On a false success flag the listener gets the raw details value from the
						// error object, not a localized string.
						JSONObject error = json.getJSONObject("error");
						listener.callBack(REQUEST_FAIL,  error.get("details"));
					}
				} catch (JSONException e) {
					LogUtils.e("数据解析失败");
					listener.callBack(REQUEST_FAIL,  "数据解析失败");
				}
			}
			
		});
	}
	
}
