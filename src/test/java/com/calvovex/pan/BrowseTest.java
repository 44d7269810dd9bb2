/*
 * End-to-end checks of the file list and the sliding menu, driven through the shared host after
 * login. One test checks the root list and a subfolder list against a stored sort, then
 * pull-to-refresh and back. The other opens each menu entry in turn and checks which activity
 * comes up. rows reads the filenames between the list's header and footer views.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.ui.filelist.activity.FavoriteActivity;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;
import com.torriza.tongbupan.ui.filelist.activity.LatelyOpenActivity;
import com.torriza.tongbupan.ui.inform.activity.MessageCenterActivity;
import com.torriza.tongbupan.ui.offline.activity.OfflineActivity;
import com.torriza.tongbupan.ui.search.activity.SearchActivity;
import com.torriza.tongbupan.ui.setting.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing the file list and the sliding menu. */
public class BrowseTest extends AppTestBase {

	@Test
	public void browseListsFoldersFirstInTheStoredOrderAndRefreshesOnAPull() throws Exception {
		write(ANN, "a.txt", "12345");
		write(ANN, "docs/alpha.txt", "1");
		write(ANN, "docs/zeta.txt", "1234567890");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("sort", 5).commit(); // size, largest first
		login(ANN);
		// The two fixed entries lead, and the folder docs comes before a.txt even though size
		// order alone would not decide that.
		assertEquals(Arrays.asList("公司文件", "收到的共享", "docs", "a.txt"), rows());
		host.clickRow("docs");
		assertEquals("docs", host.current(FileListActivtiy.class).getTitle());
		assertEquals(3, host.stack().size()); // a new list on top of the root one
		// Largest first puts zeta.txt (10 bytes) ahead of alpha.txt (1 byte).
		assertEquals(Arrays.asList("zeta.txt", "alpha.txt"), rows());
		write(ANN, "docs/mid.txt", "12345");
		host.pull();
		// mid.txt at 5 bytes lands between the two, which shows the pull reloaded the list from
		// the server.
		assertEquals(Arrays.asList("zeta.txt", "mid.txt", "alpha.txt"), rows());
		host.back();
		assertEquals("全部文件", host.current(FileListActivtiy.class).getTitle());
		assertEquals(2, host.stack().size());
		// The root list is still intact, because the subfolder was its own activity on top.
		assertEquals(Arrays.asList("公司文件", "收到的共享", "docs", "a.txt"), rows());
	}

	@Test
	public void slidingMenuShowsTheUserAndOpensEachScreen() {
		login(ANN);
		host.menu("home");
		assertEquals("Ann", text("tv_menu_left_nickname"));
		assertEquals(ANN, text("tv_menu_left_username"));
		List<String> entries = Arrays.asList("我的收藏", "最近打开", "搜索", "离线文件", "消息中心", "设置", "全部文件");
		List<Class<?>> screens = Arrays.<Class<?>>asList(FavoriteActivity.class, LatelyOpenActivity.class,
				SearchActivity.class, OfflineActivity.class, MessageCenterActivity.class, SettingActivity.class,
				FileListActivtiy.class);
		for (int i = 0; i < entries.size(); i++) {
			// Picking an entry closes the menu, so every entry after the first needs it opened
			// again.
			if (i > 0) {
				host.menu("home");
			}
			host.click(entries.get(i));
			host.current(screens.get(i));
		}
		assertEquals(2, host.stack().size()); // 全部文件 goes back to the root list
	}

	private String text(String idName) {
		return ((TextView) host.view(idName)).getText().toString();
	}

	private List<String> rows() {
		ListView list = (ListView) host.view("list");
		List<String> names = new ArrayList<String>();
		// Only positions between headers and footers are read, so every item cast here has to be a
		// FileModel.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((FileModel) list.getItemAtPosition(i)).getFilename());
		}
		return names;
	}
}
