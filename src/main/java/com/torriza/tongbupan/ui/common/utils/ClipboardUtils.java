/*
 * Copies a string to the system clipboard as an unlabelled plain-text clip, replacing whatever the
 * clipboard held before.
 */
package com.torriza.tongbupan.ui.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

	/**
	 * Puts text on the system clipboard as plain text.
	 */
	public static void copy(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
