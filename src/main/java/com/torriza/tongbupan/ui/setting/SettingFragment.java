/*
 * Settings screen built from R.xml.preferences. On creation it takes the session user and asks the
 * business layer for that user's storage space, then fills the account preference when the reply
 * arrives. Taps are routed by preference key. Logout and clear cache each ask for confirmation in
 * a dialog. Logout then clears cookies, the stored user value and the local sync cache before
 * returning to MainActivity. Clear cache deletes the same cache and shows a toast, and reset
 * stores a flag. Feedback and about open their own activities.
 */
package com.torriza.tongbupan.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.torriza.base.utils.FileUtils;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.bussiness.impl.SettingBussiness;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.common.PreferenceConstants;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.app.interfaces.SettingDataInterface;
import com.torriza.tongbupan.app.network.BaseHttpTransfer;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.activity.MainActivity;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.setting.activity.AboutActivity;
import com.torriza.tongbupan.ui.setting.activity.FeedBackActivity;
import com.calvovex.pan.R;

@SuppressWarnings("deprecation")
public class SettingFragment extends PreferenceFragment {
	/**
	 * Account preference whose title and summary getUserSpace fills in asynchronously.
	 */
	private Preference mSpacePreference;
	/**
	 * Read from Session once in onCreate. clearCache and getUserSpace both use its email, so it
	 * must be non-null by then.
	 */
	private User mUser;
	private SettingBussiness mSettingBussiness;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(R.string.menu_setting);
		addPreferencesFromResource(R.xml.preferences);
		setHasOptionsMenu(true);
		mUser = Session.getUser();

		mSettingBussiness = new SettingBussiness(getActivity());

		initView();
	}

	/**
	 * Must run after addPreferencesFromResource and the creation of mSettingBussiness, because it
	 * looks up a preference and starts the space request.
	 */
	public void initView() {
		mSpacePreference = getPreferenceScreen().findPreference(
				"account_message_preference");

		getUserSpace();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Account switch is consumed here: it returns true without calling super and does nothing
		// else.
		if ("account_switch_preference".equals(preference.getKey())) {
			return true;
		} else if ("exit_preference".equals(preference.getKey())) {
			ToastDialogUtil.getCommonDialog(getActivity(),
					getResources().getString(R.string.dialog_logout_or_not),
					new ToastDialogUtil.DialogListener() {
						@Override
						public void callback(int type, Object result,
								DialogInterface dialog) {
							// Type 1 is the confirm button and type 2 dismisses the dialog. On
							// confirm, logout clears cookies, blanks the "user" preference and
							// clears the cache without a toast. The launch branch is set before
							// the intent starts, so MainActivity finds TODIRECTLOGINUI.
							// FLAG_ACTIVITY_CLEAR_TOP drops the activities above an existing
							// MainActivity.
							switch (type) {
							// 确定
							case 1:
								// 清空cookies
								BaseHttpTransfer.getCookie(getActivity())
										.clear();
								// 清空账户信息
								PreferenceConstants.setSharepreferenceValue(
										getActivity(), "user",
										"");
								clearCache(false);
								MainActivity
										.setLaunchBranchType(MainActivity.LaunchBranchType.TODIRECTLOGINUI);
								Intent intent = new Intent(getActivity(),
										MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								break;
							case 2:
								dialog.dismiss();
								break;
							default:
								break;
							}
						}
					}).show();
		} else if (Constants.SETTING_QUESTION_FEEDBACK.equals(preference.getKey())) {
			Intent intent = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent);
		} else if (Constants.SETTING_ABOUT_PAGE.equals(preference.getKey())) {
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
		} else if (Constants.SETTING_CLEAR_CACHE.equals(preference.getKey())) {

			ToastDialogUtil.getCommonDialog(getActivity(),
					getResources().getString(R.string.dialog_clear_cache_or_not),
					new ToastDialogUtil.DialogListener() {

						@Override
						public void callback(int type, Object result,
								DialogInterface dialog) {

							switch (type) {
							// 确定
							case 1:
								clearCache(true);
								break;
							case 2:
								dialog.dismiss();
								break;
							default:
								break;
							}

						}
					}).show();
		} else if (Constants.SETTING_RESET.equals(preference.getKey())) {
			// Stores true under the SETTING_RESET key and confirms with a toast.
			PreferenceConstants.setSharepreferenceValue(getActivity(),
					Constants.SETTING_RESET, true);
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.setting_reset),
					Toast.LENGTH_SHORT).show();
		}
		// Every branch except account switch ends here, including those that have only shown a
		// dialog.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void clearCache(boolean isShowToast) {
		String filePath = Constants.SDCARD_PATH + "/tongbupan/"
				+ mUser.getEmail() + "/local_sync_files/";
		FileUtils.deleteDirectory(filePath);
		BaseDao.clearCache();

		if (isShowToast) {
			Toast.makeText(
					getActivity(),
					getResources()
							.getString(R.string.setting_clear_cache_succ),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the search and file-list menu groups while this screen shows.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.setGroupVisible(R.id.group_search, false);
		menu.setGroupVisible(R.id.group_file_list, false);
	}

	/**
	 * The reply comes back through the listener after this returns. The isAdded guard stops
	 * getActivity and getResources from being used on a detached fragment.
	 */
	public void getUserSpace() {
		mSettingBussiness.getUserSpace(mUser.getEmail(), new RequestListener() {

			@Override
			public void callBack(int status, Object result) {
				// Status 0 appends the failure result to the message. Status 1 carries a
				// UserSpace, shown as the account email with used and total sizes. A screen
				// left meanwhile shows neither.
				if (!isAdded()) {
					return;
				}
				switch (status) {
				case REQUEST_FAIL:
					// 错误
					Toast.makeText(
							getActivity(),
							getResources()
									.getString(
											R.string.fail_to_get_useraccount_space)
									+ result, Toast.LENGTH_LONG).show();
					break;
				case REQUEST_SUCCESS:
					// The cast relies on a success result always being a UserSpace. The summary
					// reads: used label, formatted used size, total label, formatted total size.
					SettingDataInterface.UserSpace userSpace = (SettingDataInterface.UserSpace) result;
					mSpacePreference.setTitle(mUser.getEmail());
					mSpacePreference.setSummary(getResources().getString(
							R.string.settings_used_space)
							+ StringUtils.doubleToFilesize(userSpace
									.getUserdSpace())
							+ getResources().getString(
									R.string.settings_total_space)
							+ StringUtils.doubleToFilesize(userSpace
									.getTotalSpace()));
					break;
				default:
					break;
				}
			}
		});
	}
}
