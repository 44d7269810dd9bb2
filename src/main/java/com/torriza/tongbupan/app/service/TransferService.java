/*
 * Static holder that creates and caches one TransferManager per application context and session
 * user, and rebuilds it when either of them changes.
 */
package com.torriza.tongbupan.app.service;

import android.content.Context;

import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.ui.common.Session;

/**
 * Holds the one TransferManager that every screen shares, so the transfer list shows the
 * downloads and uploads queued anywhere.
 */
public class TransferService {

	private static TransferManager sTransferManager;
	private static Context sAppContext;
	private static String sUserId;

	/**
	 * Returns the shared TransferManager, built with the application context. A new one is built
	 * only when there is none yet, or the application context or the session user has changed
	 * since (the manager reads the user's transfers when it is built). Needs a logged-in session
	 * user.
	 */
	public static synchronized TransferManager getDownloadManager(Context context) {
		// The application context is kept rather than an Activity, so a closed screen is not held,
		// and calls from different screens compare as equal.
		Context appContext = context.getApplicationContext();
		User user = Session.getUser();
		String userId = user == null ? null : user.getUser_id();
		// The user check handles nulls: null to null keeps the manager, while null to "u1" or "u1"
		// to "u2" rebuilds it.
		if (sTransferManager == null || sAppContext != appContext
				|| (sUserId == null ? userId != null : !sUserId.equals(userId))) {
			sTransferManager = new TransferManager(appContext);
			sAppContext = appContext;
			sUserId = userId;
		}
		return sTransferManager;
	}
}
