/*
 * Shows the app's name and its installed version name. The version is read from the package
 * manager for the app's own package on each create.
 */
package com.torriza.tongbupan.ui.setting.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.torriza.base.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {
	@ViewInject(R.id.tv_about_name)
	private TextView mNameText;
	@ViewInject(R.id.tv_about_version)
	private TextView mVersionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Injection has to follow setContentView, because it looks the annotated views up in the
		// inflated layout.
		ViewUtils.inject(this);
		setTitleStype();
		setTitle(R.string.pref_about_page);

		mNameText.setText(R.string.app_name);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// The label string and the version name are joined with one space.
			mVersionText.setText(getString(R.string.label_version) + " " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			mVersionText.setText("");
		}
	}
}
