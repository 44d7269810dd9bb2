/*
 * Dialog that on creation becomes cancelable by an outside touch and sizes its window to nearly
 * the full screen width and the full height, centered.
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

public class BaseMatchDialog extends Dialog{

	public BaseMatchDialog(Context context) {
		super(context);
	}

	public BaseMatchDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCanceledOnTouchOutside(true);
		windowDeploy(0, 0);
	}
	
	/**
	 * Reads the display width, e.g. 1080 px, sets the window to that minus 40, here 1040 px, at
	 * full height, and then shifts it by x and y from the centered position.
	 */
	public void windowDeploy(int x,int y) {
		DisplayMetrics dm = new DisplayMetrics();
		
		Window window = this.getWindow();
		
		WindowManager wm = window.getWindowManager();
		
		wm.getDefaultDisplay().getMetrics(dm);
		
		int width = dm.widthPixels;
		
		window.setLayout(width-40, LayoutParams.FILL_PARENT);
		
		WindowManager.LayoutParams wl = window.getAttributes();
		
		wl.x = x;
		wl.y = y;
		
		wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		window.setAttributes(wl);
	}
}
