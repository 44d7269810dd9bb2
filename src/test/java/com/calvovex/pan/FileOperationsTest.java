/*
 * Each test logs in as ANN, runs a file job through menus, row back views and dialogs, then checks
 * the server folder, the app's database or its toasts. The transfer test holds the server's
 * monitor so b.txt's download can't finish. While holding it, the test opens the transfer dialog
 * by calling onMenuItemSelected directly and swipes rows with hand-built touch events in
 * swipeAway. It then releases the server and waits for the network.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.android.internal.view.menu.ActionMenuItem;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File screen jobs on folders and rows: new folder, rename, delete, offline,
 * the transfer list and the failures they report. On a 1080 px wide phone, as the rows'
 * back views only show when the screen's px width / density leaves them room.
 */
public class FileOperationsTest extends AppTestBase {

	@Test
	public void newFolderIsCreatedOnTheServerAndListed() {
		login(ANN);
		host.menu("新建");
		host.click("新建文件夹");
		host.type("*", "报告");
		host.click("确定");
		assertTrue(new File(server.getUserRoot(ANN), "报告").isDirectory());
		assertEquals("新建文件夹成功", host.lastToast());
		// The dump puts " | " after each row's name, so this matches the new folder as a row.
		assertShows("报告 | ");
	}

	@Test
	public void renameFromTheRowRenamesOnTheServer() throws Exception {
		write(ANN, "a.txt", "abc");
		login(ANN);
		openRow("a.txt");
		host.click("rename");
		host.type("*", "b.txt");
		host.click("确定");
		assertFalse(new File(server.getUserRoot(ANN), "a.txt").exists());
		assertTrue(new File(server.getUserRoot(ANN), "b.txt").isFile());
		assertShows("b.txt");
	}

	@Test
	public void deleteOneRowAndSeveralCheckedRows() throws Exception {
		write(ANN, "a.txt", "a");
		write(ANN, "b.txt", "b");
		write(ANN, "c.txt", "c");
		write(ANN, "d/x.txt", "x");
		login(ANN);
		openRow("a.txt");
		host.click("delete");
		host.click("确定");
		assertFalse(new File(server.getUserRoot(ANN), "a.txt").exists());

		host.longClickRow("b.txt");
		// Multi-select is on after the long press, so the click checks the folder d, and deleting
		// it also removes x.txt on the server.
		host.clickRow("d");
		host.menu("删除");
		host.click("确定");
		assertFalse(new File(server.getUserRoot(ANN), "b.txt").exists());
		assertFalse(new File(server.getUserRoot(ANN), "d").exists());
		assertTrue(new File(server.getUserRoot(ANN), "c.txt").exists());
		assertShows("c.txt");
	}

	@Test
	public void offlineToggleDownloadsThenUnmarks() throws Exception {
		write(ANN, "a.txt", "offline text");
		login(ANN);
		FileModel model = openRow("a.txt");
		host.click("download");
		// The app's database keys a file record by its server path.
		FileModel record = BaseDao.getInstance().findById(FileModel.class, "/a.txt");
		assertTrue(record.isOffLine() && record.isDownloadFinished());
		assertEquals("offline text", new String(Files.readAllBytes(new File(model.getLocalPath()).toPath()),
				StandardCharsets.UTF_8));

		// Pressing download again on a file already marked offline clears the mark.
		openRow("a.txt");
		host.click("download");
		assertFalse(BaseDao.getInstance().findById(FileModel.class, "/a.txt").isOffLine());
	}

	@Test
	public void failuresAreToldWithTheirReason() throws Exception {
		new File(server.getUserRoot(ANN), "docs").mkdirs();
		File gone = write(ANN, "gone.txt", "x");
		login(ANN);
		host.menu("新建");
		host.click("新建文件夹");
		host.type("*", "docs");
		host.click("确定");
		// A folder name that already exists is refused, and the server's reason is shown.
		assertEquals("路径已存在", host.lastToast());

		host.menu("更多");
		// Multi-select starts with nothing checked, so 删除 is refused before any request is sent.
		host.click("多选");
		host.menu("删除");
		assertEquals("请确认选中至少一项", host.lastToast());
		// Back leaves multi-select before the next step.
		host.back();

		assertTrue(gone.delete()); // removed by another client after the list was loaded
		openRow("gone.txt");
		host.click("rename");
		host.type("*", "kept.txt");
		host.click("确定");
		assertEquals("路径不存在", host.lastToast());
		assertTrue(new File(server.getUserRoot(ANN), "docs").isDirectory());
		// The failed rename changes nothing on the server.
		assertFalse(new File(server.getUserRoot(ANN), "kept.txt").exists());
	}

	@Test
	public void transferListShowsTransfersAndOnlyFinishedOnesSwipeAway() throws Exception {
		write(ANN, "a.txt", "finished");
		write(ANN, "b.txt", "running");
		login(ANN);
		openRow("a.txt");
		host.click("download");
		FileListActivtiy files = host.current(FileListActivtiy.class);
		String running;
		String swiped;
		synchronized (server) { // the server answers nothing while the test holds it: b.txt stays running
			openRow("b.txt");
			host.view("download").performClick();
			// 传输管理 picked without waiting for the network (the host's steps would wait for b.txt)
			files.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
					new ActionMenuItem(files, 0, R.id.action_transfer, 0, 0, "传输管理"));
			// Idling the main looper runs the pending UI work, so the dialog is showing before the
			// dump is taken.
			shadowOf(Looper.getMainLooper()).idle();
			running = screen();
			ListView list = (ListView) host.view("dialog_transfer_list_listview");
			// b.txt (row 1, still running) is swiped first, then a.txt (row 0, finished). The
			// later dump shows only b.txt left.
			swipeAway(list, 1);
			swipeAway(list, 0);
			swiped = screen();
		}
		// Leaving the synchronized block lets the server answer, and waitNetwork then lets b.txt
		// finish.
		host.waitNetwork();
		assertTrue(running, running.contains("0: a.txt | 下载完成\n") && running.contains("1: b.txt | 开始下载\n"));
		assertTrue(swiped, swiped.contains("共1个传输任务") && swiped.contains("0: b.txt | 开始下载\n"));
		// The row left in the dialog updates to finished once the download ends.
		assertShows("0: b.txt | 下载完成");
	}

	private void swipeAway(ListView list, int index) {
		// getChildAt counts only visible children, so the list position is offset by the first
		// visible one.
		View row = list.getChildAt(index - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The drag runs from 10 px through 60 px to 10 px short of the right edge, nearly the
		// list's full width.
		float[] xs = { 10, 60, list.getWidth() - 10 };
		// All events share down time t and are spaced 20 ms apart, so the list treats them as one
		// gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, xs[1], y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, xs[2], y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, xs[2], y, 0));
		// Idling lets the swipe's removal run before the next swipe or dump.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
