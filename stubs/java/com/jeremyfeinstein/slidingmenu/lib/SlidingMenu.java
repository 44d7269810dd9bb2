// Stand-in for an outside UI library that no registry serves (see the class comment and README).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu, only what the app and the stand-in
 * SlidingFragmentActivity use. It is a full-size overlay laid over the activity content: the menu
 * ("behind") view sits on its left, leaving behindOffset px of the content visible on the right.
 * Hidden = GONE, shown = VISIBLE; a tap on the uncovered strip hides it again.
 * The touch mode is stored only (no edge-drag gesture).
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;

	private View mMenu;
	private int mBehindOffset;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
	}

	/** Sets the menu (behind) view. */
	public void setMenu(View menu) {
		removeAllViews();
		mMenu = menu;
		if (menu.getBackground() == null) {
			// the menu covers the content, so give it the window background
			TypedArray a = getContext().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			menu.setBackground(a.getDrawable(0));
			a.recycle();
		}
		menu.setClickable(true); // taps on the menu itself do not close it
		addView(menu, menuParams());
	}

	/** Width of the content left visible while the menu is shown. */
	public void setBehindOffsetRes(int dimenRes) {
		mBehindOffset = getResources().getDimensionPixelSize(dimenRes);
		if (mMenu != null) {
			mMenu.setLayoutParams(menuParams());
		}
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void showMenu() {
		// The menu appears at once with no slide, while the real SlidingMenu scrolls the content
		// aside to uncover the menu.
		setVisibility(VISIBLE);
		bringToFront();
	}

	public void showContent() {
		setVisibility(GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private LayoutParams menuParams() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT);
		lp.rightMargin = mBehindOffset;
		return lp;
	}
}
