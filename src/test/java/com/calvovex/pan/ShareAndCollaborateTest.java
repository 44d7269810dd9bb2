/*
 * Checks file-screen jobs that involve other accounts: share links, collaborator invitations, the
 * member list, sending a folder, and refusals. Each row's link button is reached through openRow.
 * The test server exposes Ann's links as a path-to-URL map and serves them over plain HTTP, which
 * status() probes for their reply codes. switchTo logs out through settings and logs in as Bob, so
 * Bob's message centre can show what Ann sent. Stopping the server mid-flow checks that the link
 * options wait for details that never arrive.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.torriza.tongbupan.ui.common.activity.EditLinkSettingActivity;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;
import com.torriza.tongbupan.ui.filelist.activity.InviteShareActivity;
import com.torriza.tongbupan.ui.filelist.activity.SendFileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * File screen jobs with other people: share link, invite collaborators, see them,
 * send a folder, and their refusals.
 */
// a 1080 px wide phone: the rows' back views show when opened (offset = width px / density)
public class ShareAndCollaborateTest extends AppTestBase {

	@Test
	public void shareLinkIsCreatedCopiedEditedAndStopped() throws Exception {
		write(ANN, "a.txt", "hello");
		login(ANN);
		openRow("a.txt");
		host.click("link");
		// The server keeps Ann's links as a map from path to URL; exactly one must exist, for
		// /a.txt.
		Map<String, String> links = server.getLinks(ANN);
		String url = links.get("/a.txt");
		assertEquals(links.toString(), 1, links.size());
		assertShows(url);
		host.rotate(); // the dialog is made again from its arguments
		assertShows(url);
		host.click("复制链接");
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the exact URL into the system clipboard.
		assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());

		openRow("a.txt");
		host.click("link");
		host.click("编辑链接");
		host.current(EditLinkSettingActivity.class);
		assertShows(url);
		host.click("link_password");
		// A password with '&', a space and '+' checks the encoding; in the query these become
		// "p%26w+1%2B".
		host.type("*", "p&w 1+");
		host.click("确定");
		host.click("link_look_authority");
		host.click("可预览、下载");
		assertShows("访问权限：可预览、下载");
		// The link now refuses access without a password, and allows a download with the right
		// password and dl=1.
		assertEquals(403, status(url));
		assertEquals(200, status(url + "?password=p%26w+1%2B&dl=1")); // the download needs auth 1

		host.click("link_stop_operate");
		assertEquals("已停止分享", host.lastToast());
		host.current(FileListActivtiy.class);
		assertTrue(server.getLinks(ANN).isEmpty());
		// After sharing stops, the server keeps no link and answers 404 for the old URL.
		assertEquals(404, status(url));

		// the link's details fail to load: its options wait for them
		openRow("a.txt");
		host.click("link");
		// The server is stopped after the link dialog opens but before the edit screen loads its
		// details.
		server.stop();
		host.click("编辑链接");
		assertEquals("网络异常", host.lastToast());
		host.click("link_password");
		// With no details loaded, the password option opens no dialog and the edit screen stays.
		assertNull(host.dialog());
		host.current(EditLinkSettingActivity.class);
	}

	@Test
	public void invitedBobIsListedAsCollaboratorAndFindsTheInvitation() throws Exception {
		write(ANN, "docs/a.txt", "hello");
		login(ANN);
		host.clickRow("docs");
		host.menu("协作");
		host.click("邀请协作");
		host.current(InviteShareActivity.class);
		host.type("et_invite_share_email", BOB);
		host.click("sp_invite_share_spiner");
		// The spinner choice sets the permission that Bob gets, checked in the member list.
		host.click("只可预览");
		host.click("btn_invite_sure");
		assertEquals("邀请已发送", host.lastToast());
		host.current(FileListActivtiy.class);
		host.menu("协作");
		host.click("查看协作成员");
		// Ann is listed first as owner, then Bob with the chosen permission.
		assertShows("0: 昵称:Ann | 权限:拥有者");
		assertShows("1: 昵称:Bob | 权限:只可预览");
		host.back();

		switchTo(BOB);
		host.menu("home");
		host.click("消息中心");
		assertShows("Ann邀请您加入共享文件夹 | docs");
	}

	@Test
	public void sentFolderReachesBobsMessageCentre() throws Exception {
		write(ANN, "docs/a.txt", "hello");
		login(ANN);
		host.clickRow("docs");
		host.menu("更多");
		host.click("发送文件夹");
		host.current(SendFileActivity.class);
		host.type("et_invite_share_email", BOB);
		// On the send-folder screen, the view with this id takes the note that Bob sees after
		// "附言:".
		host.type("sp_invite_share_spiner", "周报在里面");
		host.click("btn_invite_sure");
		assertEquals("发送成功", host.lastToast());
		host.current(FileListActivtiy.class);

		switchTo(BOB);
		host.menu("home");
		host.click("消息中心");
		assertShows("Ann给您发送了文件夹 | docs | 附言:周报在里面");
	}

	@Test
	public void refusedSharingShowsWhyOrIsNotOffered() throws Exception {
		write(ANN, "docs/a.txt", "hello");
		login(ANN);
		// the root and the company folder can be neither shared nor linked
		assertShows("协作 (disabled) | 分享 (disabled)");
		openRow("公司文件");
		assertFalse(host.view("link").isEnabled());
		host.clickRow("公司文件");
		assertShows("协作 (disabled) | 分享 (disabled)");
		host.back();

		host.clickRow("docs");
		host.menu("协作");
		host.click("邀请协作");
		host.type("et_invite_share_email", "nobody@example.com");
		host.click("btn_invite_sure");
		// An unknown email is named in the toast, and the invite screen stays open for a
		// correction.
		assertEquals("用户不存在：nobody@example.com", host.lastToast());
		host.current(InviteShareActivity.class);
		host.back();
		host.menu("更多");
		host.click("发送文件夹");
		host.type("et_invite_share_email", "nobody@example.com");
		host.click("btn_invite_sure");
		assertEquals("用户不存在：nobody@example.com", host.lastToast());
		host.current(SendFileActivity.class);
	}

	/** Logs out (settings) and logs in as another account. */
	private void switchTo(String email) {
		// Relies on every account sharing PASSWORD, and ends on whatever screen login opens.
		host.menu("home");
		host.click("设置");
		host.clickRow("注销账户");
		host.click("确定");
		host.type("et_activity_login_email", email);
		host.type("et_activity_login_password", PASSWORD);
		host.click("btn_activity_login_login");
	}

	private static int status(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		int code = c.getResponseCode();
		(code < 400 ? c.getInputStream() : c.getErrorStream()).close();
		return code;
	}
}
