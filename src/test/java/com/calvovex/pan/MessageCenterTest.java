/*
 * Seeds Ann's files and, over raw HTTP as Ann, sends Bob two folder invitations and two files. It
 * then logs in as Bob through the UI and answers each message row. The checks cover Bob's message
 * list, his storage and his received shares. post and annSession talk to the test server directly
 * with a session cookie, without the app. answer opens a row by long press and taps one of its
 * revealed buttons.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.torriza.tongbupan.ui.inform.activity.MessageCenterActivity;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Message centre: share-folder invitations and sent files, accepted and rejected. */
public class MessageCenterTest extends AppTestBase {

	@Test
	public void acceptedInvitationsAndFilesReachTheInviteeAndRejectedOnesAreGone() throws Exception {
		write(ANN, "项目/计划.txt", "plan");
		write(ANN, "私人/日记.txt", "diary");
		write(ANN, "报告.txt", "report");
		write(ANN, "草稿.txt", "draft");
		String ann = annSession();
		// Two folder invitations and two sent files make four rows. One of each kind is accepted
		// with "receive" and the other removed.
		post(ann, "/review/file/sharefolder/", "path", "/项目/", "shareTO", BOB + ",0,5", "reinvite", "0");
		post(ann, "/review/file/sharefolder/", "path", "/私人/", "shareTO", BOB + ",0,5", "reinvite", "0");
		post(ann, "/review/file/sendfile/", "path", "/报告.txt", "email", BOB, "content", "请看");
		post(ann, "/review/file/sendfile/", "path", "/草稿.txt", "email", BOB, "content", "");

		login(BOB);
		host.menu("home");
		host.click("消息中心");
		host.current(MessageCenterActivity.class);
		assertShows("list #list: 4 rows");
		assertShows("Ann邀请您加入共享文件夹");
		assertShows("Ann给您发送了文件");

		answer("项目", "receive");
		assertEquals("操作成功", host.lastToast());
		answer("私人", "remove");
		answer("报告.txt", "receive");
		answer("草稿.txt", "remove");
		// Every answered row leaves the list, accepted or not.
		assertShows("list #list: 0 rows");
		host.back();
		host.menu("home");
		host.click("消息中心");
		// After reopening, only the accepted sent file is listed again, with its note.
		assertShows("list #list: 1 row");
		assertShows("Ann 给您发送了文件 | 报告.txt | 附言:请看");
		File root = server.getUserRoot(BOB);
		// The accepted file is copied into Bob's root with its content; the removed one never
		// arrives.
		assertEquals("report", new String(Files.readAllBytes(new File(root, "报告.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(root, "草稿.txt").exists());

		host.menu("home");
		host.click("全部文件");
		// The accepted folder shows under received shares and opens to Ann's file, while the
		// removed invitation leaves no folder.
		host.clickRow("收到的共享");
		assertShows("项目");
		assertFalse(screen(), screen().contains("私人"));
		host.clickRow("项目");
		assertShows("计划.txt");
	}

	@Test
	public void acceptingAFileDeletedMeanwhileReportsItAndKeepsTheRow() throws Exception {
		File sent = write(ANN, "报告.txt", "report");
		post(annSession(), "/review/file/sendfile/", "path", "/报告.txt", "email", BOB, "content", "");
		// The source is deleted after sending, so accepting it must fail on the server; the row
		// stays and Bob's root gets no file.
		sent.delete();
		login(BOB);
		host.menu("home");
		host.click("消息中心");
		answer("报告.txt", "receive");
		assertEquals("路径不存在", host.lastToast());
		assertShows("list #list: 1 row");
		assertFalse(new File(server.getUserRoot(BOB), "报告.txt").exists());
	}

	/** Opens the row showing this text (a long press on it reveals its buttons) and taps one. */
	private void answer(String text, String button) {
		View v = host.view(text);
		// Climbs from the matched text view to the row view with id front; the text must sit
		// inside such a view.
		while (v.getId() != R.id.front) {
			v = (View) v.getParent();
		}
		v.performLongClick();
		// opened by its two 60 dp buttons
		assertEquals(-120 * v.getResources().getDisplayMetrics().density, v.getTranslationX(), 1);
		host.click(button);
	}

	private String annSession() throws Exception {
		HttpURLConnection c = post(null, "/client/login/", "email", ANN, "password", PASSWORD);
		// Keeps only the first name=value pair of the Set-Cookie header and drops its attributes,
		// so it can be sent back as a Cookie header.
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	/**
	 * form holds name, value pairs; an odd count indexes past its end. A null cookie sends the
	 * request without a session, and any reply but 200 fails the test.
	 */
	private HttpURLConnection post(String cookie, String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			// Only values are URL-encoded, as UTF-8. For example, ("reinvite", "0", "content", "")
			// gives "reinvite=0&content=".
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.getAddress() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		return c;
	}
}
