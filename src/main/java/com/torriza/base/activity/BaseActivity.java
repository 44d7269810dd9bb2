/*
 * Base activity on the ActionBarSherlock fragment activity that gives subclasses a shared action
 * bar look and makes the home item close the screen. onCreate does not call setTitleStype, so each
 * subclass must call it itself once its action bar exists.
 */
package com.torriza.base.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calvovex.pan.R;

public class BaseActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置标题栏的样式 所有Am都可以使用功能
	 */
	public void setTitleStype() {
		// 设置返回按钮图标
		getSupportActionBar().setIcon(R.drawable.icon_white_goback);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// 设置actionbar的背景
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.btn_cta_blue));
		// 设置底部的背景资源
		getSupportActionBar().setSplitBackgroundDrawable(
				getResources().getDrawable(
						R.color.background_transparent_dark));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
