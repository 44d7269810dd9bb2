/*
 * Puts SettingFragment into the sliding-menu base screen. The fragment is added to
 * setting_container only on a fresh start. onPrepareOptionsMenu hides the search and file-list
 * groups of the inherited options menu each time the menu is prepared.
 */
package com.torriza.tongbupan.ui.setting.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.torriza.base.activity.SlidingMenuBaseActivity;
import com.torriza.tongbupan.ui.setting.SettingFragment;
import com.calvovex.pan.R;

/**
 * 设置界面：侧边菜单页面，内容是 SettingFragment
 */
public class SettingActivity extends SlidingMenuBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_setting);
		setContentView(R.layout.activity_setting);
		// 重建时 FragmentManager 会自己恢复 SettingFragment
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.setting_container, new SettingFragment()).commit();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {//隐藏搜索和文件列表菜单
		menu.setGroupVisible(R.id.group_search, false);
		menu.setGroupVisible(R.id.group_file_list, false);
		// Returning true keeps the menu shown with the items that remain visible.
		return true;
	}
}
