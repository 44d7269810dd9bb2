/*
 * Screen for editing a shared link. It reads the link id from the intent, loads the link's
 * details, and lets the user change access rights, expiry or password, or stop sharing. Each edit
 * changes the loaded LinkInfo in place and sends it with updateLinkInfo. On success it reloads
 * through getLinkInfo, whose callback redraws the labels with refreshData. Stopping clears the
 * link id on the FileModel handed in through setFileModelRef and then closes the screen. Each
 * request shows a progress dialog that its callback dismisses.
 */
package com.torriza.tongbupan.ui.common.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.base.activity.BaseActivity;
import com.torriza.base.utils.DateUtils;
import com.torriza.tongbupan.app.bussiness.impl.LinkBussiness;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.db.model.LinkInfo;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvovex.pan.R;

/**
 * Description: 编辑分享的链接
 */
public class EditLinkSettingActivity extends BaseActivity {
	/**
	 * Set through the static setter rather than the intent and read by stopLinkInfo after a
	 * successful stop. onDestroy resets it to null.
	 */
	private static FileModel fileModelRef = null;
	@ViewInject(R.id.link_look_authority)
	private TextView mLookTextView;
	@ViewInject(R.id.link_deaddate_content)
	private TextView mDeadDateTitle;
	@ViewInject(R.id.link_password)
	private TextView mPassword;
	@ViewInject(R.id.link_look_content)
	private TextView mContent;
	private LinkInfo mLinkInfo;
	private String mLinkId;
	private LinkBussiness mLinkBussiness;
	@ViewInject(R.id.link_stop_operate)
	private TextView mStopTextView;
	private ProgressDialog mProgressDialog;

	/**
	 * 设置filemodel引用
	 * @Title: setFileModelRef
	 * @param fileModel
	 * @return void 
	 */
	public static void setFileModelRef(FileModel fileModel) {
		fileModelRef = fileModel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_link);
		ViewUtils.inject(this);
		// A missing "linkid" extra leaves mLinkId null, and it is then passed as is to every
		// request.
		mLinkId = this.getIntent().getStringExtra("linkid");
		setTitle(getResources().getString(R.string.edit_link));
		mLinkBussiness = new LinkBussiness(this);
		setTitleStype();
		// The auth, deadline and password handlers read mLinkInfo, so they do nothing until this
		// request has succeeded.
		getLinkInfo();// 获取链接的信息
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fileModelRef = null;
	}

	/**
	 * 刷新UI
	 */
	public void refreshData() {
		// Without loaded info only the authority label changes, to the bare preview-only text; the
		// other labels keep their layout text.
		if (mLinkInfo != null) {
			mContent.setText(mLinkInfo.getShorturl());
			// Auth values other than 0 and 1 leave the authority label as it was.
			int auth = mLinkInfo.getAuth();
			if (auth == 0) {// 只可以预览
				mLookTextView.setText(getResources().getString(
						R.string.link_auth)
						+ getResources().getString(R.string.only_privew));
			} else if (auth == 1) {// 可以下载和预览
				mLookTextView.setText(getResources().getString(
						R.string.link_auth)
						+ getResources()
								.getString(R.string.privew_and_download));
			}

			// A deadline of 0 means permanent, matching the third choice in the deadline dialog.
			if (mLinkInfo.getDeadline() == 0) {
				mDeadDateTitle
						.setText(getResources().getString(
								R.string.link_deadlinedate)
								+ getResources().getString(
										R.string.deadlinedate_permanent));
			} else {
				mDeadDateTitle
						.setText(getResources().getString(
								R.string.link_deadlinedate)
								+ DateUtils.unixTimeStampToDateAndTime(mLinkInfo
										.getDeadline()));
			}
		} else {
			mLookTextView.setText(getResources().getString(
					R.string.only_privew));
		}
	}

	// 单击事件
	@OnClick({ R.id.link_look_authority, R.id.link_password,
			R.id.link_deaddate_content, R.id.link_stop_operate })
	public void onClick(View v) {
		// Without the link info (its request failed) only stopping the share is possible.
		if (mLinkInfo == null && v.getId() != R.id.link_stop_operate) {
			return;
		}
		switch (v.getId()) {
		case R.id.link_stop_operate:// 停止分享
			stopLinkInfo();
			break;
		case R.id.link_look_authority:// 选择访问权限
			// The chosen item index is stored directly as auth, so this order must stay
			// preview-only (0) then preview-and-download (1), matching refreshData.
			String[] authArray = { getResources().getString(R.string.only_privew),
					getResources().getString(R.string.privew_and_download) };
			AlertDialog.Builder authDlgBuilder = new AlertDialog.Builder(this);
			authDlgBuilder.setTitle(getResources()
					.getString(R.string.edit_link));
			authDlgBuilder.setItems(authArray,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mLinkInfo.setAuth(which);
							updateLinkInfo();
							dialog.dismiss();
						}
					});
			authDlgBuilder.create().show();

			break;
		case R.id.link_deaddate_content:// 截止日期
			String[] deadDateArray = {
					getResources().getString(
							R.string.deadlinedate_seven_days),
					getResources().getString(
							R.string.deadlinedate_sixty_days),
					getResources()
							.getString(R.string.deadlinedate_permanent) };
			AlertDialog.Builder deadDateDlgBuilder = new AlertDialog.Builder(
					this);
			deadDateDlgBuilder.setTitle(getResources().getString(
					R.string.edit_link));
			deadDateDlgBuilder.setItems(deadDateArray,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deadlines are absolute milliseconds from now: 604800000 is 7 ×
							// 86,400,000 ms (7 days) and 5184000000 is 60 days, which needs the
							// long literal because it exceeds the int range.
							if (which == 0) {
								mLinkInfo.setDeadline(System
										.currentTimeMillis()
										+ 604800000L);
							} else if (1 == which) {
								mLinkInfo.setDeadline(System
										.currentTimeMillis()
										+ 5184000000L);

							} else if (2 == which) {
								mLinkInfo.setDeadline(0);
							}
							// Sent even when the same option is picked again, unlike the password
							// path, which skips unchanged values.
							updateLinkInfo();
							dialog.dismiss();
						}
					});
			deadDateDlgBuilder.create().show();

			break;
		case R.id.link_password:// 设置密码
			// The dialog is prefilled with the current password, and its callback reports 1 with
			// the entered text to confirm or 2 to cancel.
			Dialog setPasswordDialog= ToastDialogUtil.getNoValidateEditDialog(this, getResources().getString(
					R.string.link_set_password), mLinkInfo.getPassword(),
					getResources()
					.getString(R.string.link_set_password_hint), new ToastDialogUtil.DialogListener() {
						
						@Override
						public void callback(int status, Object result, DialogInterface dialog) {
							switch (status) {
							case 1:// 确定
								String newPassWord = (String) result;
								// Only a changed password sends a request, and an equal one just
								// closes the dialog; the cast requires the dialog to return a
								// String.
								if(!newPassWord.equals(mLinkInfo.getPassword())){
									mLinkInfo.setPassword(newPassWord);
									updateLinkInfo();
								}
								dialog.dismiss();
								break;
							case 2:// 取消
								dialog.dismiss();
								break;
							default:
								break;
							}
							
						}
					});
			setPasswordDialog.show();
		
			break;
		default:
			break;
		}
	}

	/**
	 * 获取打开的链接状态
	 * @Title: getLinkInfo
	 * @return void 
	 */
	public void getLinkInfo() {
		// Every request stores its dialog in this same field, and each callback dismisses whatever
		// dialog the field holds when the response arrives.
		mProgressDialog=ToastDialogUtil.getProgressDailog(this, getResources().getString(
				R.string.loading_linkinfo));
		mProgressDialog.show();
		mLinkBussiness.getLinkInfo(mLinkId, new RequestListener() {
			
			@Override
			public void callBack(int status, Object result) {
				mProgressDialog.dismiss();
				switch (status) {
				case REQUEST_FAIL:// 失败
					// On failure the result is shown as the message, and mLinkInfo keeps its
					// previous value, which is null on the first load.
					Toast.makeText(EditLinkSettingActivity.this, (String)result, Toast.LENGTH_LONG).show();
					break;
				case REQUEST_SUCCESS:// 成功
					// The loaded object becomes the one the edit dialogs change in place.
					mLinkInfo=(LinkInfo)result;							
					refreshData();
					break;

				default:
					break;
				}				
			}
		});
	}
	/**
	 * 停止链接
	 * @Title: stopLinkInfo
	 * @return void 
	 */
	public void stopLinkInfo() {
		mProgressDialog=ToastDialogUtil.getProgressDailog(this, getResources().getString(
				R.string.committing_stop_link));
		mProgressDialog.show();
		mLinkBussiness.stopLinkOperate(mLinkId, new RequestListener() {
			
			@Override
			public void callBack(int status, Object result) {
				mProgressDialog.dismiss();
				switch (status) {
				case REQUEST_FAIL:// 失败
					Toast.makeText(EditLinkSettingActivity.this, (String)result, Toast.LENGTH_LONG).show();
					break;
				case REQUEST_SUCCESS:// 成功
					Toast.makeText(EditLinkSettingActivity.this, getResources().getString(
							R.string.stop_link_success), Toast.LENGTH_LONG).show();
					// The FileModel given to setFileModelRef is changed in place. It is null when
					// no caller set it or after an earlier onDestroy.
					if(fileModelRef!=null){
						fileModelRef.setLinkid("");
					}
					finish();
					break;

				default:
					break;
				}				
			}
		});
	}
	
	/**
	 * 更新分享状态
	 * @Title: updateLinkInfo
	 * @return void 
	 */
	public void updateLinkInfo() {
		mProgressDialog=ToastDialogUtil.getProgressDailog(this, getResources().getString(
				R.string.updating_linkinfo));
		mProgressDialog.show();
		// On failure the local change stays in mLinkInfo but the labels are not redrawn. On
		// success getLinkInfo reloads from the server, so the labels show the saved values.
		mLinkBussiness.updateLinkInfo(mLinkInfo, new RequestListener() {
			
			@Override
			public void callBack(int status, Object result) {
				mProgressDialog.dismiss();
				switch (status) {
				case REQUEST_FAIL:// 失败
					Toast.makeText(EditLinkSettingActivity.this, (String)result, Toast.LENGTH_LONG).show();
					break;
				case REQUEST_SUCCESS:// 成功
					Toast.makeText(EditLinkSettingActivity.this, getResources().getString(
							R.string.operation_succuss), Toast.LENGTH_LONG).show();
					getLinkInfo();
					break;

				default:
					break;
				}				
			}
		});
	}	
}
