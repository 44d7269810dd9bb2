/*
 * Builds AlertDialog and ProgressDialog instances for confirmation, progress and text input. All
 * of them report button presses through one DialogListener callback with a status code, an
 * optional result and the dialog. The edit dialogs share createEditText and createEditDialog. The
 * validating variant swaps in its own positive-button handler once the dialog is shown, so it can
 * keep the dialog open when the input is empty.
 */
package com.torriza.tongbupan.ui.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calvovex.pan.R;

/**
 * Ready-made dialogs. Every dialog is returned un-shown; the caller calls show().
 */
public class ToastDialogUtil {

	/**
	 * status 1 = 确定, 2 = 取消. result is the entered text for the edit dialogs, otherwise null.
	 */
	public interface DialogListener {
		/**
		 * The dialog is passed in so the listener can dismiss it, which the validating edit dialog
		 * relies on.
		 */
		void callback(int status, Object result, DialogInterface dialog);
	}

	/**
	 * A spinner with a message; it is not closed by touching outside it.
	 */
	public static ProgressDialog getProgressDailog(Context ctx, String message) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage(message);
		// Back still cancels the dialog, since only touches outside it are disabled.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Message with 确定 / 取消. Either button closes the dialog after the callback.
	 */
	public static Dialog getCommonDialog(Context ctx, String message,
			final DialogListener listener) {
		return new AlertDialog.Builder(ctx)
				.setMessage(message)
				.setPositiveButton(R.string.label_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.callback(1, null, dialog);
							}
						})
				.setNegativeButton(R.string.label_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.callback(2, null, dialog);
							}
						}).create();
	}

	/**
	 * Text input that refuses empty text: 确定 with empty (blank) text toasts and keeps the dialog
	 * open; otherwise the callback gets status 1 and the trimmed text, and the dialog stays open
	 * until the caller closes it (setDialogDismiss or dismiss). 取消 gives status 2 and closes it.
	 */
	public static Dialog getEditDialog(final Context ctx, String title, String text,
			String hint, final DialogListener listener) {
		final EditText edit = createEditText(ctx, text, hint);
		// onConfirm is null here; AlertDialog still shows the button, and the real handler is
		// attached in onShow.
		final AlertDialog dialog = createEditDialog(ctx, title, edit, null, listener);
		// getButton returns the button only after the dialog has been shown, so the handler is
		// swapped in here rather than at build time.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// Replaces the button's own handler, which would close the dialog.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Because of trimming, "  " counts as empty and " name " reaches
								// the callback as "name".
								String value = edit.getText().toString().trim();
								if (value.length() == 0) {
									Toast.makeText(ctx, R.string.dialog_input_not_empty,
											Toast.LENGTH_SHORT).show();
									// Returning without dismissing keeps the dialog open so the
									// user can correct the input.
									return;
								}
								listener.callback(1, value, dialog);
							}
						});
			}
		});
		return dialog;
	}

	/**
	 * Text input that accepts any text, "" included: 确定 gives status 1 and the text as typed,
	 * 取消 status 2. Either button closes the dialog.
	 */
	public static Dialog getNoValidateEditDialog(Context ctx, String title, String text,
			String hint, final DialogListener listener) {
		final EditText edit = createEditText(ctx, text, hint);
		// AlertDialog dismisses itself after this listener runs, so an empty-text check cannot
		// keep this dialog open.
		return createEditDialog(ctx, title, edit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Not trimmed, so " a " is passed on as it is.
						listener.callback(1, edit.getText().toString(), dialog);
					}
				}, listener);
	}

	/**
	 * Closes a dialog, e.g. an edit dialog after its input was accepted.
	 */
	public static void setDialogDismiss(DialogInterface dialog) {
		dialog.dismiss();
	}

	private static EditText createEditText(Context ctx, String text, String hint) {
		EditText edit = new EditText(ctx);
		// Single-line mode keeps Enter from inserting a newline into the text.
		edit.setSingleLine(true);
		edit.setHint(hint);
		if (text != null) {
			edit.setText(text);
			// The caret goes to the end of the prefilled text; after "report.doc" it sits at index
			// 10.
			edit.setSelection(text.length());
		}
		return edit;
	}

	/**
	 * Titled dialog around the input, with 确定 running onConfirm (may be null) and 取消 reporting
	 * status 2.
	 */
	private static AlertDialog createEditDialog(Context ctx, String title, EditText edit,
			DialogInterface.OnClickListener onConfirm, final DialogListener listener) {
		FrameLayout frame = new FrameLayout(ctx);
		// 16 dp converted to pixels, for example 48 px at density 3.0, for the sides; the top gets
		// half of that, 24 px.
		int padding = (int) (16 * ctx.getResources().getDisplayMetrics().density);
		frame.setPadding(padding, padding / 2, padding, 0);
		frame.addView(edit);
		return new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setView(frame)
				.setPositiveButton(R.string.label_ok, onConfirm)
				.setNegativeButton(R.string.label_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both edit variants share this negative button, so 取消 behaves the
								// same in each.
								listener.callback(2, null, dialog);
							}
						}).create();
	}
}
