/*
 * Checks where each launch leads and how the login screen behaves. Saved state is judged only
 * through the default shared preferences, which the tests both seed and read. The launch path is
 * steered through MainActivity's static launch branch. A process restart is imitated by clearing
 * statics and building a new AppHost, so only what sits in preferences survives. classes() turns
 * the host's activity stack into a class list for exact comparison.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.calvovex.pan.start.AppHost;
import com.google.gson.Gson;
import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.activity.LauncherActivity;
import com.torriza.tongbupan.ui.common.activity.LoginActivity;
import com.torriza.tongbupan.ui.common.activity.MainActivity;
import com.torriza.tongbupan.ui.common.activity.MainActivity.LaunchBranchType;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start and account: launch routing, login, leaving from the login screen. */
public class LaunchTest extends AppTestBase {

	/**
	 * The same preference store the app reads, so a value written here changes the next launch and
	 * the app's saved user can be read back.
	 */
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void aLoggedInUserRelaunchedGoesStraightToTheFileListUnlessTheLoginIsNotKept() throws Exception {
		write(ANN, "notes.txt", "hi");
		login(ANN); // fails unless the launch of a new user shows the login screen
		// a new process: only the preferences (the user, the session cookie) are kept
		resetStatics();
		host = new AppHost();
		host.launch();
		host.advance(1000);
		host.current(FileListActivtiy.class);
		// Only MainActivity and the file list are on the stack, which proves the login screen was
		// never passed through.
		assertEquals(Arrays.asList(MainActivity.class, FileListActivtiy.class), classes());
		assertEquals("Ann", Session.getUser().getNickname());
		assertShows("notes.txt"); // listed by the server: the cookie still holds the session
		// With "safe_save_login_state" false, the same stored user no longer skips login, and the
		// relaunch lands on LoginActivity.
		prefs.edit().putBoolean("safe_save_login_state", false).commit();
		host.launch();
		host.advance(1000);
		host.current(LoginActivity.class);
	}

	@Test
	public void launchFollowsThePendingBranchUnlessOpenedByALink() {
		// TOEXIT makes a plain launch end with no activity, and TODIRECTLOGINUI goes to login. A
		// browsable VIEW link ignores the pending TOEXIT and stays on LauncherActivity.
		MainActivity.setLaunchBranchType(LaunchBranchType.TOEXIT);
		host.launch();
		assertNull(host.current());
		MainActivity.setLaunchBranchType(LaunchBranchType.TODIRECTLOGINUI);
		host.launch();
		host.current(LoginActivity.class);
		MainActivity.setLaunchBranchType(LaunchBranchType.TOEXIT);
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("drive263://open"))
				.addCategory(Intent.CATEGORY_BROWSABLE));
		host.current(LauncherActivity.class);
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		host.launch();
		host.advance(1000);
		// Each click adds one more field. The empty account is refused first, then the empty
		// password, then the server's refusal of a wrong password.
		host.click("btn_activity_login_login");
		assertEquals("账户名不应为空", host.lastToast());
		host.type("et_activity_login_email", ANN);
		host.click("btn_activity_login_login");
		assertEquals("密码不应为空", host.lastToast());
		host.type("et_activity_login_password", "wrong");
		host.click("btn_activity_login_login");
		assertEquals("用户名或密码错误", host.lastToast());
		host.current(LoginActivity.class);
		// A failed login must store no "user" preference.
		assertNull(prefs.getString("user", null));
	}

	@Test
	public void loginSavesTheUserAndTheTypedAddressAndOpensTheFileList() {
		// With no saved address the field shows its default text, so the final check proves that
		// the typed server address replaced it and was saved.
		prefs.edit().remove("address_preference").commit();
		host.launch();
		host.advance(1000);
		assertEquals("files.example", ((TextView) host.view("et_activity_login_address")).getText().toString());
		host.type("et_activity_login_address", server.getAddress());
		host.type("et_activity_login_email", ANN);
		host.type("et_activity_login_password", PASSWORD);
		host.click("btn_activity_login_login");
		host.current(FileListActivtiy.class);
		assertShows("公司文件");
		assertEquals(server.getAddress(), prefs.getString("address_preference", null));
		// The user is stored as Gson JSON; decoding it as User checks that the email and nickname
		// were both kept.
		User user = new Gson().fromJson(prefs.getString("user", null), User.class);
		assertEquals(ANN, user.getEmail());
		assertEquals("Ann", user.getNickname());
	}

	@Test
	public void backOnTheLoginScreenAsksAndConfirmingExits() {
		host.launch();
		host.advance(1000);
		host.back();
		assertShows("确定要退出同步盘吗？");
		// Cancel closes the exit prompt and keeps the login screen; the second back and the
		// confirm then empty the whole stack.
		host.click("取消");
		host.current(LoginActivity.class);
		assertNull(host.dialog());
		host.back();
		host.click("确定");
		assertTrue(host.stack().isEmpty());
		host.launch(); // the exit is not remembered
		host.current(LauncherActivity.class);
	}

	/**
	 * Activity classes on the host's stack, in stack order.
	 */
	private List<Class<?>> classes() {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Activity a : host.stack()) {
			list.add(a.getClass());
		}
		return list;
	}
}
