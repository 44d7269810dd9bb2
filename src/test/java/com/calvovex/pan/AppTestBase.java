/*
 * Each test's setup first resets the app's statics. It then builds a server over a fresh temporary
 * folder holding the ANN and BOB accounts, saves its address in the preference, and only after
 * that creates the AppHost. After the test the server is stopped. The helpers drive the app
 * through host: login signs in, openRow swipes a row open, write places a file straight into a
 * user's server folder, and assertShows searches the host's text dump of the screen.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.calvovex.pan.server.StorageServer;
import com.calvovex.pan.start.AppHost;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.model.AllSubFileModel;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.ui.common.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Base of the app's tests: a fresh in-process storage server with two accounts, the app's server
 * address preference pointed at it, and the app's process-wide state reset as a new process has it
 * (Robolectric keeps static fields between tests).
 */
@RunWith(PanTestRunner.class)
public abstract class AppTestBase {
	protected static final String ANN = "ann@example.com";
	protected static final String BOB = "bob@example.com";
	protected static final String PASSWORD = "secret";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected StorageServer server;
	protected AppHost host;

	@Before
	public void startServer() throws Exception {
		resetStatics();
		// The data folder comes from the TemporaryFolder rule, which deletes it after each test.
		server = new StorageServer(tmp.newFolder("data")).addUser(ANN, PASSWORD, "Ann")
				.addUser(BOB, PASSWORD, "Bob").start(0);
		// commit writes the preference synchronously, so the launch in login already reads this
		// server's address.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("address_preference", server.getAddress()).commit();
		host = new AppHost();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches the app as a new user would and logs in; the intro tip is closed. */
	protected AppHost login(String email) {
		host.launch();
		host.advance(1000);
		host.type("et_activity_login_email", email);
		host.type("et_activity_login_password", PASSWORD);
		host.click("btn_activity_login_login");
		// The tip doesn't show on every login, so it is closed only when its view exists.
		if (host.view("reset_tips") != null) {
			host.click("reset_tips");
		}
		return host;
	}

	protected String screen() {
		return host.describe();
	}

	protected void assertShows(String text) {
		String screen = host.describe();
		// On failure the message carries the whole screen dump, which shows what was there in
		// place of the expected text.
		assertTrue("expected \"" + text + "\" on\n" + screen, screen.contains(text));
	}

	/** Opens a row of the file list to its back-view buttons with a left swipe; returns its file. */
	protected FileModel openRow(String name) {
		host.swipeRow(name);
		ListView list = (ListView) host.view("list");
		// Adapter items that aren't FileModel, such as headers, are skipped. The first row whose
		// filename matches exactly is returned.
		for (int position = 0; position < list.getCount(); position++) {
			Object item = list.getItemAtPosition(position);
			if (item instanceof FileModel && name.equals(((FileModel) item).getFilename())) {
				return (FileModel) item;
			}
		}
		throw new IllegalStateException("no row " + name + "\n" + screen());
	}

	protected File write(String email, String path, String content) throws Exception {
		// path is relative to the user's server root. Parent folders are made first, so
		// "docs/a.txt" also creates docs.
		File f = new File(server.getUserRoot(email), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Every static a new process would start with is set back by reflection. If a field is
	 * renamed, getDeclaredField throws and every test's setup fails.
	 */
	protected static void resetStatics() throws Exception {
		set("com.torriza.tongbupan.app.db.BaseDao", "appContext", null);
		set("com.torriza.tongbupan.app.db.BaseDao", "mDbUtils", null);
		set("com.torriza.tongbupan.app.network.BaseHttpTransfer", "mCookie", null);
		set("com.torriza.tongbupan.app.network.BaseHttpTransfer", "mHttpUtil", null);
		set("com.torriza.tongbupan.app.network.BaseHttpTransfer", "mHttpUtilCache", null);
		set("com.torriza.tongbupan.app.service.TransferService", "sTransferManager", null);
		set("com.torriza.tongbupan.ui.common.activity.MainActivity", "lanchBranchType",
				com.torriza.tongbupan.ui.common.activity.MainActivity.LaunchBranchType.TODEFAULTWITHLAUNCHERUI);
		Session.setUser(null);
		((List<?>) get(Session.class, "all_activitys_")).clear();
		AllSubFileModel.getInstance().clearAll();
		// the local files live under SDCARD_PATH, fixed by the first test that loaded Constants
		File[] left = new File(Constants.SDCARD_PATH).listFiles();
		// listFiles returns null while the folder doesn't exist yet, and an empty array stands in
		// for it then.
		for (File f : left == null ? new File[0] : left) {
			delete(f);
		}
	}

	/**
	 * Children go before their folder, because File.delete fails on a folder that isn't empty. Its
	 * result is not checked.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (File c : children == null ? new File[0] : children) {
			delete(c);
		}
		f.delete();
	}

	private static Object get(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * getDeclaredField finds only fields declared on that exact class. setAccessible lets set
	 * write private statics.
	 */
	private static void set(String cls, String name, Object value) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
