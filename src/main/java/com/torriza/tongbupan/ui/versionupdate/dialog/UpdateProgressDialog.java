/*
 * Shows download progress as a bar from 0 to 100 and a "done/total" label. Callers set the total
 * with setDMax and then report bytes with setDProgress. Each progress report sends a message to a
 * Handler created in onCreate, so onCreate must run before setDProgress. The handler works out the
 * whole percentage and redraws only when it changes, scaling both numbers to K or M units.
 */
package com.torriza.tongbupan.ui.versionupdate.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvovex.pan.R;

import java.text.DecimalFormat;

public class UpdateProgressDialog extends AlertDialog {

	private ProgressBar mProgress;
	private TextView mProgressNumber;

	private int maxUnit = K;
	private int progressUnit = K;
	public static final int K = 1024;
	public static final int M = 1024 * 1024;

	private double dProgress;
	private double dMax;

	private Handler mViewUpdateHandler;

	/**
	 * Holds the last whole percentage drawn. For example, 512000 of 1024000 gives 50, and a later
	 * 513000 still gives 50, so the view is not redrawn.
	 */
	private int prev = 0;

	private static final DecimalFormat df = new DecimalFormat("###.##");

	public UpdateProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		mViewUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Before any total is set, 0/0 is NaN, and the int cast turns it into 0, which
				// equals prev, so nothing is drawn.
				double precent = dProgress / dMax;

				if (prev != (int) (precent * 100)) {

					mProgress.setProgress((int) (precent * 100));

					// For example, 3145728 done of 10485760 total are both above M, so the label
					// reads "3/10".
					mProgressNumber.setText(df.format(dProgress / progressUnit)
							+ (progressUnit == K ? "" : "")
							+ "/"
							+ df.format(dMax / maxUnit)
							+ (maxUnit == K ? "" : ""));
					prev = (int) (precent * 100);
				}

			}
		};

		View view = inflater.inflate(R.layout.update_progress_dialog, null);

		mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
		mProgress.setMax(100);
		mProgressNumber = (TextView) view.findViewById(R.id.tvProgress);

		setView(view);

		// Sends the first redraw now that both views are found.
		onProgressChanged();

		super.onCreate(savedInstanceState);

	}

	private void onProgressChanged() {
		mViewUpdateHandler.sendEmptyMessage(0);
	}

	public double getDMax() {
		return dMax;
	}

	public void setDMax(double max) {

		// For example, 2000000 is above 1048576 and uses M, while exactly 1048576 stays in K.
		if (max > M) {
			maxUnit = M;
		} else {
			maxUnit = K;
		}
		dMax = max;
	}

	public double getDProgress() {
		return dProgress;
	}

	public void setDProgress(double progress) {

		if (progress > M) {
			progressUnit = M;
		} else {
			progressUnit = K;
		}

		dProgress = progress;
		// The redraw runs on the thread that created the handler in onCreate, whichever thread
		// calls this method.
		onProgressChanged();
	}
}
