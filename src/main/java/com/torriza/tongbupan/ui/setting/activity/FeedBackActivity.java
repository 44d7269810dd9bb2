/*
 * Collects free-text feedback from an EditText and sends it through SettingBussiness, with a
 * progress dialog shown while the request runs. A tap on the send button calls feedBack. feedBack
 * checks the input, then waits for the RequestListener callback, which reports the result in a
 * toast and closes the screen only on success.
 */
package com.torriza.tongbupan.ui.setting.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torriza.base.activity.BaseActivity;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.bussiness.impl.SettingBussiness;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvovex.pan.R;

/**
 * 意见反馈Activity
 *
 */
public class FeedBackActivity extends BaseActivity{

	@ViewInject(R.id.feedback_content)
	private EditText mContent;
	
	private ProgressDialog mProgressDialog;
	private SettingBussiness mSettingBussiness;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Must run after setContentView so the annotated mContent field and the @OnClick handler
		// are bound to views in the inflated layout.
		ViewUtils.inject(this);
		setTitleStype();
		setTitle(getResources().getString(R.string.feedback));
		mSettingBussiness = new SettingBussiness(this);
	}
	
	@OnClick(R.id.send)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			feedBack();
			break;
		}
	}
	
	/**
	 * 意见反馈
	 */
	public void feedBack(){
		// A new dialog is built on each tap and replaces the field, and the callback dismisses
		// that same instance.
		mProgressDialog = ToastDialogUtil.getProgressDailog(this, getResources().getString(R.string.sending));
		String content = mContent.getText().toString();
		// Empty input only shows a toast, so no request is sent and the dialog is never shown.
		if(StringUtils.isEmpty(content)){
			Toast.makeText(this, "请输入反馈意见", Toast.LENGTH_LONG).show();
		}else{
			mProgressDialog.show();
			mSettingBussiness.feedBack(content, new RequestListener() {
				@Override
				public void callBack(int requestState, Object data) {
					// The dialog is dismissed before the state is checked, so it closes for any
					// result, including states not handled below.
					mProgressDialog.dismiss();
					switch (requestState) {
					case REQUEST_FAIL:
						Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getResources().getString(R.string.send_failure), Toast.LENGTH_LONG).show();
						break;
					case REQUEST_SUCCESS:
						Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getResources().getString(R.string.send_succuss), Toast.LENGTH_LONG).show();
						// The activity finishes only on success, so after a failure the typed text
						// stays in place for another try.
						finish();
						break;
					}
				}
			});
		}
	}
}
