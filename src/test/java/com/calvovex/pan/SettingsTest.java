/*
 * Drives the settings screen from the home menu for one job per test, checking results in
 * preferences, the server's records, the cookie store, local storage and the database. The space
 * line is loaded from the server; a stopped server gives a failure toast, and leaving before the
 * reply arrives must show nothing later. Logout, clear cache, reset intro and the passcode switch
 * each change stored state that the next screens depend on. prefs() and openSettings() are shared
 * shortcuts.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lidroid.xutils.db.sqlite.Selector;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.network.BaseHttpTransfer;
import com.torriza.tongbupan.ui.common.activity.LoginActivity;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;
import com.torriza.tongbupan.ui.setting.activity.AboutActivity;
import com.torriza.tongbupan.ui.setting.activity.FeedBackActivity;
import com.torriza.tongbupan.ui.setting.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** Settings screen jobs (space, logout, clear cache, reset intro, passcode switch, about, feedback). */
public class SettingsTest extends AppTestBase {

	@Test
	public void feedbackSendsTheTypedTextAndReportsSuccess() {
		login(ANN);
		host.menu("home");
		host.click("设置");
		host.clickRow("意见反馈");
		host.current(FeedBackActivity.class);
		host.type("feedback_content", "上传很快");
		host.click("send");
		// The server received exactly one feedback, with the typed text, and the screen went back
		// to settings.
		assertEquals(Arrays.asList("上传很快"), server.getFeedbacks());
		assertEquals("发送成功", host.lastToast());
		host.current(SettingActivity.class);
	}

	@Test
	public void emptyFeedbackIsRefused() {
		login(ANN);
		host.menu("home");
		host.click("设置");
		host.clickRow("意见反馈");
		host.click("send");
		// An empty text is refused on the spot, so the server gets nothing and the feedback screen
		// stays.
		assertEquals("请输入反馈意见", host.lastToast());
		assertTrue(server.getFeedbacks().isEmpty());
		host.current(FeedBackActivity.class);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void openSettings() {
		host.menu("home");
		host.click("设置");
		host.current(SettingActivity.class);
	}

	@Test
	public void settingsShowTheAccountSpaceOrWhyItIsMissing() throws Exception {
		write(ANN, "a.txt", "12345");
		login(ANN);
		openSettings();
		// The five bytes written to a.txt show as 5B used.
		assertShows(ANN + " | 已用：5B，总共：10G");
		host.back();
		// With the server stopped, reopening settings must report the failed space request in a
		// toast.
		server.stop();
		openSettings();
		assertEquals("获取空间信息失败：网络异常", host.lastToast());
	}

	@Test
	public void settingsLeftBeforeTheSpaceArrivesShowNothingOfIt() {
		login(ANN);
		synchronized (server) { // the server answers nothing while the test holds it
			host.hurry(() -> {
				openSettings();
				host.back();
			});
		}
		// After the monitor is released, the late space reply arrives; it must leave the file list
		// in place and raise no toast.
		host.waitNetwork();
		host.current(FileListActivtiy.class);
		assertTrue(host.toasts().isEmpty());
	}

	@Test
	public void logoutClearsCookiesAndTheStoredUserAndShowsLogin() {
		login(ANN);
		assertTrue(prefs().getString("user", "").contains(ANN));
		openSettings();
		host.clickRow("注销账户");
		host.click("确定");
		host.current(LoginActivity.class);
		// The user preference is blanked to "" rather than removed, so the default null is not
		// returned.
		assertEquals("", prefs().getString("user", null));
		// Logout also leaves the app's cookie store empty.
		assertTrue(BaseHttpTransfer.getCookie(RuntimeEnvironment.getApplication()).getCookies().isEmpty());
	}

	@Test
	public void clearCacheDeletesTheSyncedCopiesAndCacheRows() throws Exception {
		write(ANN, "笔记.txt", "note");
		login(ANN);
		host.clickRow("笔记.txt");
		// Opening the file and going back leaves a synced copy and a FileModel row; both are
		// checked before clearing, so their absence afterwards is caused by the clear.
		host.back();
		// The synced folder lies under SDCARD_PATH, in the app folder, per account email.
		File synced = new File(Constants.SDCARD_PATH + "/tongbupan/" + ANN + "/local_sync_files/");
		assertTrue(synced.list().length > 0);
		assertTrue(BaseDao.getInstance().findAll(Selector.from(FileModel.class)).size() > 0);
		openSettings();
		host.clickRow("清除缓存");
		host.click("确定");
		assertEquals("缓存已清除", host.lastToast());
		assertFalse(synced.exists());
		assertTrue(BaseDao.getInstance().findAll(Selector.from(FileModel.class)).isEmpty());
	}

	@Test
	public void resetIntroShowsTheIntroAgainOnTheFileList() {
		login(ANN);
		// The flag starts false after login, so a true value later is caused by the reset row.
		assertFalse(prefs().getBoolean("setting_reset", true));
		openSettings();
		host.clickRow("重置引导提示");
		assertEquals("引导提示已重置", host.lastToast());
		assertTrue(prefs().getBoolean("setting_reset", false));
		host.back();
		host.clickRow("公司文件");
		host.current(FileListActivtiy.class);
		// After the reset, the tip shows again in the next file list.
		assertTrue(screen(), host.view("reset_tips") != null);
	}

	@Test
	public void passcodeSwitchTogglesAndAboutShowsNameAndVersion() {
		login(ANN);
		openSettings();
		// Each tap flips "safe_use_card". Each default is the opposite of the expected value, so a
		// key that was never written fails.
		host.clickRow("通行码锁");
		assertTrue(prefs().getBoolean("safe_use_card", false));
		host.clickRow("通行码锁");
		assertFalse(prefs().getBoolean("safe_use_card", true));
		host.clickRow("关于");
		host.current(AboutActivity.class);
		assertShows("同步盘");
		assertShows("版本 2.0.8");
	}
}
