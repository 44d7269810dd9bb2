// Stand-in for an outside UI library that no registry serves (see the class comment and README).
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, on ActionBarSherlock.
 * setBehindContentView inflates the menu layout into the SlidingMenu; each setContentView(int)
 * lays the SlidingMenu over the content (android.R.id.content) and toggle() shows/hides it.
 * findViewById also finds views of the menu layout before it is attached (the menu fragment's
 * container is looked up in onStart). Back hides a shown menu.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public void setBehindContentView(int layoutResId) {
		// Nothing here checks that this is called. The real SlidingFragmentActivity throws
		// IllegalStateException after onCreate when no behind view was set.
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// the window replaced the content, so lay the menu over it again
		ViewGroup content = (ViewGroup) getWindow().findViewById(android.R.id.content);
		if (mSlidingMenu != null && content != null) {
			if (mSlidingMenu.getParent() != null) {
				((ViewGroup) mSlidingMenu.getParent()).removeView(mSlidingMenu);
			}
			content.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && mSlidingMenu != null) {
			v = mSlidingMenu.findViewById(id);
		}
		return v;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
