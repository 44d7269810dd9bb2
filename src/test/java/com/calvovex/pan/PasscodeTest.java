/*
 * With the lock preference on, relaunching a logged-in user stops on the launcher's PIN entry
 * instead of opening the files. The first entry creates the passcode and stores it as the plain
 * "pin" preference, and the screen then asks for it. A wrong code shows a toast and a re-entry
 * hint on the same screen. The right code opens the file list.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torriza.tongbupan.ui.common.activity.LauncherActivity;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Passcode lock: with the lock on, a logged-in user's next start asks for the passcode. */
public class PasscodeTest extends AppTestBase {

	@Test
	public void startCreatesThePasscodeThenOpensTheFilesOnlyForTheRightOne() {
		login(ANN);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit() writes at once, so the next launch already sees the lock turned on.
		prefs.edit().putBoolean("safe_use_card", true).commit();

		host.launch();
		host.advance(1000);
		host.current(LauncherActivity.class);
		assertShows("(hint \"创建通行码\")");
		host.type("et_pin_entry", "2468");
		host.click("btn_pin_entry_ok");
		// The created code is kept as typed, before any check against it.
		assertEquals("2468", prefs.getString("pin", null));
		assertShows("(hint \"请输入通行码\")");

		host.type("et_pin_entry", "1111");
		host.click("btn_pin_entry_ok");
		assertEquals("通行码错误", host.lastToast());
		host.current(LauncherActivity.class);
		// A wrong code keeps the launcher and changes only the hint.
		assertShows("(hint \"请再次输入通行码\")");

		host.type("et_pin_entry", "2468");
		host.click("btn_pin_entry_ok");
		host.current(FileListActivtiy.class);
		assertShows("公司文件");
	}
}
