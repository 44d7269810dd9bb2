/*
 * Splash screen that waits one second and then routes the user. It goes to login when expired
 * cookies were cleared, no user is saved, or keeping the login state is turned off. It shows a
 * passcode dialog when the passcode-lock setting is on, and otherwise restores the saved user into
 * Session and opens the file list. The inner delegate links PinEntryDialogController to the stored
 * "pin" preference. Creating a pin saves it and reopens the dialog in enter mode, and a correct
 * entry restores the session the same way the direct path does.
 */
package com.torriza.tongbupan.ui.common.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.torriza.base.activity.BaseActivity;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.common.PreferenceConstants;
import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.app.network.BaseHttpTransfer;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.widget.PinEntryDialogController;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.calvovex.pan.R;

import java.util.Date;

/**
 * The layout named here is applied by ViewUtils.inject in onCreate.
 */
@ContentView(R.layout.activity_launcher)
public class LauncherActivity extends BaseActivity {

	/**
	 * Replaced on each showPinDialog call; the delegate callbacks dismiss whichever dialog it
	 * currently holds.
	 */
	AlertDialog mPinDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// The routing decision runs on the main thread 1000 ms after creation.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// A splash left within the delay routes nowhere.
				if (isFinishing()) {
					return;
				}
				// 清除过期cookie，返回是否有cookie被清除
				Boolean cookieCleared = BaseHttpTransfer
						.getCookie(LauncherActivity.this).clearExpired(new Date());

				// Any of the three conditions forces a new login: for example, a saved user with
				// safe_save_login_state set to false still goes to LoginActivity.
				if (cookieCleared || StringUtils.isEmpty(PreferenceConstants
						.getSharepreferenceValue(LauncherActivity.this, "user"))
						|| !PreferenceConstants.getSharepreferenceValue(
								LauncherActivity.this,
								"safe_save_login_state", true)) {
					startActivity(new Intent(LauncherActivity.this,
							LoginActivity.class));
					finish();
				} else if (PreferenceConstants.getSharepreferenceValue(LauncherActivity.this,
						Constants.SETTING_SAFE_USE_CARD, false)) {
					// 通行码锁：还没有通行码时先创建
					showPinDialog(StringUtils.isEmpty(PreferenceConstants.getSharepreferenceValue(
							LauncherActivity.this, "pin")) ? PinEntryDialogController.MODE_CREATE : PinEntryDialogController.MODE_ENTER);
				} else {
					System.out.println("cookie");
					Gson gson = new Gson();
					// The saved user is stored as JSON under "user" and parsed back into the
					// Session before the file list opens.
					User user = gson
							.fromJson(
									PreferenceConstants
											.getSharepreferenceValue(
													LauncherActivity.this,
													"user"), User.class);
					Session.setUser(user);
					startActivity(new Intent(LauncherActivity.this,
							FileListActivtiy.class));
					finish();
				}
			}
		}, 1000);
	}

	/** Shows the passcode dialog of the controller in this mode (1 create, 2 enter). */
	private void showPinDialog(int mode) {
		// The mode is set on the delegate before the controller is built from it.
		MyPinEntryDelegate delegate = new MyPinEntryDelegate();
		delegate.setPinDialogMode(mode);
		// Each call builds and shows a new dialog and overwrites the previous reference.
		mPinDialog = new AlertDialog.Builder(this)
				.setView(new PinEntryDialogController(this, delegate).getView()).show();
	}

	private class MyPinEntryDelegate implements PinEntryDialogController.PinEntryDelegate {

		private PinEntryDialogController mDialogContainer;
		/**
		 * Returned by getMode.
		 */
		private int pinDialogMode;

		public void setPinDialogMode(int pinDialogMode) {
			this.pinDialogMode = pinDialogMode;

		}

		@Override
		public void didCreatePin(String createdPin) {
			// Save created PIN code to SharedPreferences
			PreferenceConstants.setSharepreferenceValue(LauncherActivity.this,
					"pin", createdPin);
			Toast.makeText(LauncherActivity.this, "通行码创建成功",
					Toast.LENGTH_LONG).show();
			mPinDialog.dismiss();
			// A fresh dialog in enter mode makes the user type the new pin before going any
			// further.
			showPinDialog(PinEntryDialogController.MODE_ENTER);
		}

		@Override
		public void didEnterCorrectPin() {
			Toast.makeText(LauncherActivity.this, "通行码验证通过",
					Toast.LENGTH_LONG).show();

			Gson gson = new Gson();
			// Restores the session exactly as the direct route in onCreate does.
			User user = gson.fromJson(
					PreferenceConstants.getSharepreferenceValue(
							LauncherActivity.this, "user"), User.class);
			Session.setUser(user);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden using the window token of the view that has focus in the
			// dialog.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(mPinDialog.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}

			startActivity(new Intent(LauncherActivity.this,
					FileListActivtiy.class));
			mPinDialog.dismiss();
			finish();
		}

		@Override
		public void didFailEnteringCorrectPin() {
			// A wrong pin only shows a toast; the dialog stays open for another try.
			Toast.makeText(
					LauncherActivity.this,
					getResources().getString(R.string.setting_pin_error),
					Toast.LENGTH_LONG).show();

		}

		@Override
		public String getTitleForMode(int mode) {
			String title = null;
			switch (mode) {
			// 创建通行码
			case PinEntryDialogController.MODE_CREATE:
				title = getResources().getString(
						R.string.setting_pin_create_window_title);
				break;
			// 输入通行码
			case PinEntryDialogController.MODE_ENTER:
				title = getResources().getString(
						R.string.setting_pin_input_window_title);
				break;
			// 重新输入通行码
			case PinEntryDialogController.MODE_RETRY:
				title = getResources().getString(
						R.string.setting_pin_retry_window_title);
				break;
			}
			return title;
		}

		@Override
		public int getMode() {
			return pinDialogMode;
		}

		@Override
		public String getVerificationPin() {
			// Entered pins are checked against the value stored under "pin" by didCreatePin.
			return PreferenceConstants.getSharepreferenceValue(
					LauncherActivity.this, "pin");
		}

		@Override
		public void didFailToCreatePin() {
			Toast.makeText(LauncherActivity.this, "通行码创建失败",
					Toast.LENGTH_LONG).show();
			// After a failed creation the dialog closes and no further navigation is started from
			// here.
			mPinDialog.dismiss();
		}

		@Override
		public void setPinEntryDialogController(
				PinEntryDialogController pinEntryDialog) {
			this.mDialogContainer = pinEntryDialog;

		}
	}
}
