/*
 * Bottom-anchored dialog that on creation becomes cancelable by an outside touch. It lays its
 * window across the full width at the bottom of the screen, with a transparent background and the
 * dialog_animation style.
 */
package com.torriza.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.calvovex.pan.R;

public class BaseMenuDialog extends Dialog{

	/**
	 * Vertical offset passed to windowDeploy; constructors without a height leave it 0, so the
	 * dialog sits flush with the bottom edge.
	 */
	private int mHeight;
	
	public BaseMenuDialog(Context context) {
		super(context);
	}

	public BaseMenuDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public BaseMenuDialog(Context context,int height) {
		super(context);
		mHeight = height;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCanceledOnTouchOutside(true);
		windowDeploy(0,mHeight);
	}
	
	public void windowDeploy(int x,int y) {
		DisplayMetrics dm = new DisplayMetrics();
		
		Window dialogWindow = this.getWindow();
		
		WindowManager wm = dialogWindow.getWindowManager();
		
		wm.getDefaultDisplay().getMetrics(dm);
	    dialogWindow.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    dialogWindow.setWindowAnimations(R.style.dialog_animation);
	    dialogWindow.setBackgroundDrawableResource(R.color.transparent);
	    WindowManager.LayoutParams wl = dialogWindow.getAttributes();
	    wl.x = x;
		wl.y = y;
	    // With bottom gravity, wl.y counts up from the bottom edge, so a height of 100 lifts the
	    // dialog 100 px.
	    wl.gravity = Gravity.BOTTOM;
		
		dialogWindow.setAttributes(wl);
	}
}
