/*
 * Builds a full-screen popup that plays a sliding animation on a ball image and closes when its
 * tips image is tapped, recording that tap in the preferences. The constructor does all the setup,
 * and showPopupWindow then shows or hides it.
 */
package com.torriza.tongbupan.ui.filelist.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.common.PreferenceConstants;
import com.calvovex.pan.R;

public class IntroducePopWindow extends PopupWindow {

	private View mContentView;

	public IntroducePopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(R.layout.pop_introduce_reset, null);
		this.setContentView(mContentView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();

		ImageView ball = (ImageView) mContentView
				.findViewById(R.id.reset_ball_blue);

		Animation anima = AnimationUtils.loadAnimation(context,
				R.anim.move_right_to_left);
		ball.startAnimation(anima);

		ImageView image = (ImageView) mContentView
				.findViewById(R.id.reset_tips);
		
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The tap is recorded by storing false under Constants.SETTING_RESET, before the
				// popup closes.
				PreferenceConstants.setSharepreferenceValue(context, Constants.SETTING_RESET, false);
				dismiss();
			}
		});
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// This acts as a toggle: a first call anchors the popup below parent, and a second call
		// while it is showing hides it.
		if (!this.isShowing()) {
			this.showAsDropDown(parent);
		} else {
			this.dismiss();
		}
	}

}
