/*
 * Drives the file list's arranging jobs and checks each one on the server or in the list. The
 * copy/move test checks rows in multi-select, picks a target folder and compares the server
 * folders. The sort test changes the order through SortSettingActivity. The favourite test reads
 * the server's stored favourites. names gathers every FileModel row in order.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;

import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.ui.common.activity.SortSettingActivity;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** File screen jobs that arrange files: copy and move, sort, favourite a folder. */
public class CopyMoveTest extends AppTestBase {

	@Test
	public void checkedFilesAreCopiedAndMovedToThePickedFolder() throws Exception {
		write(ANN, "docs/a.txt", "A");
		write(ANN, "docs/b.txt", "B");
		write(ANN, "docs/c.txt", "C");
		new File(server.getUserRoot(ANN), "dest").mkdir();
		login(ANN);
		host.clickRow("docs");
		// The long press starts multi-select with a.txt checked. The plain click then checks b.txt
		// as well instead of opening it.
		host.longClickRow("a.txt");
		host.clickRow("b.txt");
		host.menu("复制");
		// In the folder picker, dest is chosen and 确定 confirms it as the target.
		host.clickRow("dest");
		host.click("确定");
		assertEquals("复制成功", host.lastToast());
		File root = server.getUserRoot(ANN);
		assertTrue(new File(root, "dest/a.txt").isFile() && new File(root, "dest/b.txt").isFile());
		// A copy leaves both originals in docs.
		assertTrue(new File(root, "docs/a.txt").isFile() && new File(root, "docs/b.txt").isFile());

		host.longClickRow("c.txt");
		host.menu("移动");
		host.clickRow("dest");
		host.click("确定");
		assertEquals("移动成功", host.lastToast());
		assertFalse(new File(root, "docs/c.txt").exists());
		assertEquals("C", new String(Files.readAllBytes(new File(root, "dest/c.txt").toPath()), StandardCharsets.UTF_8));
		// After c.txt moves out, docs keeps two items, and dest then holds the two copies plus
		// c.txt.
		assertShows("docs · 共2项");
		host.back();
		host.clickRow("dest");
		assertShows("dest · 共3项");
	}

	@Test
	public void sortSettingReordersTheListWithFoldersFirstAndShowsTheOrderChecked() throws Exception {
		write(ANN, "docs/a.txt", "A");
		write(ANN, "docs/b.txt", "B");
		new File(server.getUserRoot(ANN), "docs/f1").mkdir();
		new File(server.getUserRoot(ANN), "docs/f2").mkdir();
		login(ANN);
		host.clickRow("docs");
		// Before any sort is chosen, folders f1 and f2 come ahead of the files, and each group
		// runs by name ascending.
		assertEquals(Arrays.asList("f1", "f2", "a.txt", "b.txt"), names());
		host.menu("更多");
		host.click("排序方式");
		host.current(SortSettingActivity.class);
		// Picking the radio button returns straight to the list, with no confirm step.
		host.click("rb_name_desc");
		host.current(FileListActivtiy.class);
		// Name descending reverses each group, but folders still lead.
		assertEquals(Arrays.asList("f2", "f1", "b.txt", "a.txt"), names());
		host.menu("更多");
		host.click("排序方式");
		// Reopening the sort screen shows the stored choice checked.
		assertTrue(((RadioButton) host.view("rb_name_desc")).isChecked());
	}

	@Test
	public void folderIsFavouredAndUnfavoured() throws Exception {
		write(ANN, "docs/a.txt", "A");
		login(ANN);
		host.clickRow("docs");
		host.menu("更多");
		host.click("收藏");
		// The server keeps favourites as paths from the user's root, starting with a slash.
		assertEquals(Arrays.asList("/docs"), server.getFavorites(ANN));
		host.menu("更多");
		host.click("取消收藏");
		assertEquals(Collections.emptyList(), server.getFavorites(ANN));
	}

	/** The names of the file list's rows, in order. */
	private List<String> names() {
		ListView list = (ListView) host.view("list");
		List<String> names = new ArrayList<String>();
		for (int position = 0; position < list.getCount(); position++) {
			// Non-FileModel items, such as header entries, are skipped by type rather than by
			// position.
			Object item = list.getItemAtPosition(position);
			if (item instanceof FileModel) {
				names.add(((FileModel) item).getFilename());
			}
		}
		return names;
	}
}
