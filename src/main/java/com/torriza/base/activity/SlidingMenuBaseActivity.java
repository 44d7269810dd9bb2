/*
 * Activity that hosts a sliding side menu. onCreate puts a SlidingLeftFragment into the menu
 * frame, sets how the menu slides and styles the action bar. The home item opens or closes the
 * menu instead of leaving the screen, and the main_file_list options menu is inflated for every
 * subclass.
 */
package com.torriza.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torriza.tongbupan.ui.common.fragment.SlidingLeftFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.calvovex.pan.R;

/**
 * Activity主要用来对fragment进行管理
 * 
 */
public class SlidingMenuBaseActivity extends SlidingFragmentActivity {

	/**
	 * Menu fragment in the behind view, either newly added or looked up again after a restore.
	 */
	protected SlidingLeftFragment mFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBehindContentView(R.layout.frame_menu);
		// On a restored state the fragment manager has already brought the fragment back, so
		// adding another would stack two menus; only a first start creates one.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new SlidingLeftFragment();
			t.add(R.id.frame_menu, mFrag);
			t.commit();
		} else {
			mFrag = (SlidingLeftFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.frame_menu);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset); // SlidingMenu划出时主页面显示的剩余宽度
		// Margin touch mode lets a drag open the menu only from the screen edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		// 设置actionbar
		ActionBar action = getSupportActionBar();
		// getSupportActionBar can return null, for example under a theme without an action bar,
		// and then the styling is skipped.
		if (action != null) {
			action.setDisplayHomeAsUpEnabled(true);
			action.setDisplayHomeAsUpEnabled(false);
			// 设置返回按钮图标

			action.setIcon(R.drawable.icon_white_root_path);
			action.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_cta_blue));
			action.setSplitBackgroundDrawable(getResources().getDrawable(
					R.color.background_transparent_dark));

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main_file_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Result starts true so that the home branch, which only toggles the menu, reports the
		// item as handled.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
