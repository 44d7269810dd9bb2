/*
 * Drives the app through the test host against the test server to check two prompts on the file
 * screen. The first-run intro tip shows after login, goes away when tapped, and stays away in
 * other folders because tapping stores a false "setting_reset" preference. For the forced update,
 * the server offers a newer APK. Confirming the prompt downloads it under an UpdateProgressDialog
 * and hands the saved file to the system installer through an intent sent outside the app.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.torriza.tongbupan.ui.versionupdate.dialog.UpdateProgressDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** The file screen's first-run intro popup and client update prompt. */
public class IntroAndUpdateTest extends AppTestBase {

	@Test
	public void introShowsUntilTappedAndNotAgain() throws Exception {
		// The folder gives a row to open once the tip is gone, so the last check covers a second
		// file list.
		new File(server.getUserRoot(ANN), "docs").mkdirs();
		host.launch();
		host.advance(1000);
		host.type("et_activity_login_email", ANN);
		host.type("et_activity_login_password", PASSWORD);
		host.click("btn_activity_login_login");
		assertNotNull(screen(), host.view("reset_tips"));
		host.click("reset_tips");
		assertNull(host.view("reset_tips"));
		// The default of true makes this fail if the key was never written, so the tap must
		// actually store false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("setting_reset", true));
		host.clickRow("docs");
		assertNull(screen(), host.view("reset_tips"));
	}

	@Test
	public void unsupportedClientDownloadsTheNewApkAndHandsItToTheInstaller() throws Exception {
		byte[] apk = new byte[300 * 1024];
		// The fixed seed 3 makes the served bytes the same on every run.
		new Random(3).nextBytes(apk);
		File apkFile = tmp.newFile("pan-9.9.9.apk");
		Files.write(apkFile.toPath(), apk);
		server.setClientUpdate("9.9.9", apkFile);
		login(ANN);
		assertShows("当前版本已不再受支持，是否下载新版本 9.9.9？");
		host.click("确定");
		List<Intent> outside = host.outsideIntents();
		// The installer intent is taken to be the last intent sent outside the app; earlier ones
		// are ignored.
		Intent install = outside.get(outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Compares the file the intent points at with the served bytes, so a short or altered
		// download fails.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		UpdateProgressDialog progress = null;
		// Keeps the last UpdateProgressDialog shown; if none was shown, progress stays null and
		// the next assertion throws.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof UpdateProgressDialog) {
				progress = (UpdateProgressDialog) d;
			}
		}
		// Progress and maximum both equal the byte count with zero tolerance, so the bar ended at
		// exactly 100% before the dialog closed.
		assertEquals(apk.length, progress.getDProgress(), 0);
		assertEquals(apk.length, progress.getDMax(), 0);
		assertFalse(progress.isShowing());
	}
}
