/*
 * Tests the favourites, recently opened and offline screens, each reached through openScreen from
 * the sliding menu. Each test fills the list through the file screens first, then opens, removes
 * or updates rows there. It checks the result in three places: the server's favourites, the screen
 * dump's count line and rows, and the download manager's transfer list. Removal always goes
 * through a long press to check rows, a menu item and the 确定 confirmation.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torriza.tongbupan.app.service.DownloadInfo;
import com.torriza.tongbupan.app.service.TransferInfo;
import com.torriza.tongbupan.app.service.TransferService;
import com.torriza.tongbupan.ui.common.activity.FileOpenActivity;
import com.torriza.tongbupan.ui.filelist.activity.FavoriteActivity;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;
import com.torriza.tongbupan.ui.filelist.activity.LatelyOpenActivity;
import com.torriza.tongbupan.ui.offline.activity.OfflineActivity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The sliding menu's list screens: favourites, recently opened, offline files and their updates. */
public class FavoritesAndRecentTest extends AppTestBase {

	/** Favourites the folder docs (its 更多 menu) and the file notes.txt (the open file's 管理 menu). */
	private void favouriteDocsAndNotes() throws Exception {
		write(ANN, "docs/a.txt", "in docs");
		write(ANN, "notes.txt", "my notes");
		login(ANN);
		host.clickRow("docs");
		host.menu("更多");
		host.click("收藏");
		// Back returns to the root list so that notes.txt can be clicked there.
		host.back();
		host.clickRow("notes.txt");
		host.menu("管理");
		host.click("收藏");
		host.back();
		// Favourites are stored in the order they were added.
		assertEquals(Arrays.asList("/docs", "/notes.txt"), server.getFavorites(ANN));
	}

	private void openScreen(String entry) {
		host.menu("home");
		host.click(entry);
	}

	@Test
	public void favouritesAreListedOpenedAndUnfavourited() throws Exception {
		favouriteDocsAndNotes();
		openScreen("我的收藏");
		host.current(FavoriteActivity.class);
		// The count includes the folder as well as the file.
		assertShows("共2个文件");
		host.clickRow("docs");
		host.current(FileListActivtiy.class);
		assertShows("a.txt");
		host.back();
		host.clickRow("notes.txt");
		host.current(FileOpenActivity.class);
		assertEquals("my notes", text("open_file_text"));
		host.back();

		// The long press checks docs, so 移除所选 removes only that favourite.
		host.longClickRow("docs");
		host.menu("移除所选");
		host.click("确定");
		assertEquals(Arrays.asList("/notes.txt"), server.getFavorites(ANN));
		assertShows("共1个文件");

		host.longClickRow("notes.txt");
		host.menu("全部移除");
		host.click("确定");
		assertEquals(Collections.emptyList(), server.getFavorites(ANN));
		// With nothing left, the list has no rows and the empty-state text shows.
		assertShows("list #list: 0 rows");
		assertEquals("暂无收藏文件", text("lv_fragment_null"));
	}

	@Test
	public void recentlyOpenedFilesComeNewestFirstOpenAndAreRemoved() throws Exception {
		write(ANN, "a.txt", "text a");
		write(ANN, "b.txt", "text b");
		login(ANN);
		host.clickRow("a.txt");
		host.back();
		host.clickRow("b.txt");
		host.back();
		openScreen("最近打开");
		host.current(LatelyOpenActivity.class);
		// Recent entries run newest first: b.txt was opened last, so it is row 0.
		assertShows("0: b.txt");
		assertShows("1: a.txt");
		host.clickRow("a.txt");
		assertEquals("text a", text("open_file_text"));
		host.back();

		host.longClickRow("b.txt");
		host.menu("移除所选");
		host.click("确定");
		assertShows("共1个文件");
		assertShows("0: a.txt");

		host.longClickRow("a.txt");
		host.menu("全部移除");
		host.click("确定");
		assertShows("共0个文件");
		assertTrue(host.view("lv_fragment_null").isShown());
	}

	@Test
	public void filesDownloadedForOfflineAreListedAndOpen() throws Exception {
		write(ANN, "a.txt", "text a");
		write(ANN, "b&c.txt", "offline b");
		login(ANN);
		// The name holds an ampersand, which checks that the download and the offline open handle
		// it.
		openRow("b&c.txt");
		host.click("download");
		openScreen("离线文件");
		host.current(OfflineActivity.class);
		assertEquals("暂无更新", host.lastToast()); // its first load asks the server for newer copies
		assertShows("共1个文件");
		host.clickRow("b&c.txt");
		assertEquals("offline b", text("open_file_text"));
	}

	@Test
	public void updateAllDownloadsOnlyTheChangedOfflineFileAndRemoveSelectedDropsOne() throws Exception {
		write(ANN, "a.txt", "text a");
		write(ANN, "b.txt", "offline b");
		login(ANN);
		openRow("a.txt");
		host.click("download");
		openRow("b.txt");
		host.click("download");
		File changed = write(ANN, "b.txt", "changed b");
		// The server copy's time is moved 5000 ms later so it counts as newer than the offline
		// copy, while a.txt stays as it was downloaded.
		changed.setLastModified(changed.lastModified() + 5000);
		openScreen("离线文件");
		assertShows("共2个文件");

		host.longClickRow("a.txt");
		// 全部更新 covers every offline file whether checked or not. Only b.txt changed, so one
		// download is queued.
		host.menu("全部更新");
		assertEquals("更新文件已添加到下载列表", host.lastToast());
		// The queued download has to finish before the transfer list and the local file are read.
		host.waitNetwork();
		List<TransferInfo> transfers = TransferService.getDownloadManager(host.current()).getTransferInfoList();
		assertEquals(3, transfers.size()); // the two marked offline, then b.txt again
		assertEquals("b.txt", transfers.get(2).getFileName());
		String offlineCopy = ((DownloadInfo) transfers.get(1)).getLocalPath();
		// The update writes to the same local path as the first offline copy of b.txt.
		assertEquals(offlineCopy, ((DownloadInfo) transfers.get(2)).getLocalPath());
		assertEquals("changed b", new String(Files.readAllBytes(new File(offlineCopy).toPath()), StandardCharsets.UTF_8));

		host.menu("移除所选"); // a.txt, checked by the long press
		host.click("确定");
		assertShows("共1个文件");
		assertShows("list #list: 1 row");
		assertShows("0: b.txt");
	}

	@Test
	public void removingNothingSelectedOrAGoneFavouriteChangesNothing() throws Exception {
		favouriteDocsAndNotes();
		openScreen("我的收藏");
		host.longClickRow("docs");
		host.clickRow("docs"); // unchecks it again
		host.menu("移除所选");
		host.click("确定");
		assertEquals("请确认选中至少一项", host.lastToast());
		// Nothing reached the server, so both favourites remain.
		assertEquals(2, server.getFavorites(ANN).size());

		// the server no longer has notes.txt: it answers 462 and the list stays
		assertTrue(new java.io.File(server.getUserRoot(ANN), "notes.txt").delete());
		host.clickRow("notes.txt");
		host.menu("移除所选");
		host.click("确定");
		// The failure toast is all the user gets. The row stays and the count doesn't change.
		assertEquals("取消收藏失败", host.lastToast());
		assertShows("共2个文件");

		openScreen("最近打开");
		host.longClickRow("notes.txt");
		host.clickRow("notes.txt");
		host.menu("移除所选");
		host.click("确定");
		// The click unchecked notes.txt again, so nothing is removed from the recent list either.
		assertShows("0: notes.txt");
	}

	private String text(String idName) {
		return String.valueOf(((android.widget.TextView) host.view(idName)).getText());
	}
}
