/*
 * Uploads through the file screen and checks each result byte for byte in the server's copy. Local
 * files are written to the app's external storage path with bytes seeded from their names. They
 * are then picked in the local-file dialog and uploaded under the server's default protocol or its
 * "aliyun" type. One case deletes the local file after the upload is queued but before its parts
 * are read, and expects a failed entry in the transfer list. The picture case answers the gallery
 * pick intent with a MediaStore URI that a registered provider resolves to the local file's path.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.service.TransferInfo;
import com.torriza.tongbupan.app.service.TransferService;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** Upload jobs of the file screen: local files through SdcardFileListDialog, a picture. */
public class UploadTest extends AppTestBase {

	@Test
	public void localFileUploadsWholeWithTheEmacleProtocol() throws Exception {
		// Uses the test server's default upload type; the next test switches it to "aliyun".
		uploadThroughTheDialog("emacle.bin");
	}

	@Test
	public void localFileUploadsWholeInSeveralAliyunParts() throws Exception {
		server.setUploadType("aliyun");
		uploadThroughTheDialog("aliyun.bin");
	}

	/** 新建 -> 上传文件 in the folder "docs": a 1.2 MB file (several parts) arrives whole and is listed. */
	private void uploadThroughTheDialog(String name) throws Exception {
		// A 1200 KB file, seeded by its name, so its bytes are the same on every run.
		byte[] data = localFile(name, 1200 * 1024);
		new File(server.getUserRoot(ANN), "docs").mkdirs();
		login(ANN);
		host.clickRow("docs");
		host.menu("新建");
		host.click("上传文件");
		host.clickRow(name);
		host.click("上传");
		// The server's copy under docs must equal the local bytes exactly, so a lost or reordered
		// part fails.
		assertArrayEquals(data, Files.readAllBytes(new File(server.getUserRoot(ANN), "docs/" + name).toPath()));
		assertShows(name + " | ");
	}

	@Test
	public void aLocalFileGoneBeforeItIsReadFailsInTheTransferList() throws Exception {
		localFile("gone.bin", 1200 * 1024);
		login(ANN);
		host.menu("新建");
		host.click("上传文件");
		host.clickRow("gone.bin");
		// The transfer list is fetched before the upload, so the loop below can watch the entry
		// appear.
		List<TransferInfo> transfers = TransferService.getDownloadManager(host.current()).getTransferInfoList();
		synchronized (server) { // the server answers nothing while the test holds it
			host.hurry(() -> host.click("上传"));
			// Polls until the upload is queued, then deletes the file while the blocked server
			// keeps its parts from being read.
			while (transfers.isEmpty()) {
				Thread.sleep(5); // queued: hashed and measured, its parts not yet read
			}
			// assertTrue confirms the file was really there to delete.
			assertTrue(new File(Constants.SDCARD_PATH, "gone.bin").delete());
		}
		host.waitNetwork();
		host.menu("传输管理");
		assertShows("0: gone.bin | 上传失败");
	}

	@Test
	public void pickedPictureIsUploaded() throws Exception {
		byte[] data = localFile("photo.jpg", 5000);
		final String path = new File(Constants.SDCARD_PATH, "photo.jpg").getAbsolutePath();
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		// the gallery's MediaStore: the picked picture's row gives its file path in the DATA column
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri u, String[] columns, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				c.addRow(new Object[] { path });
				return c;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri u) {
				return "image/jpeg";
			}

			@Override
			public Uri insert(Uri u, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri u, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri u, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		login(ANN);
		host.menu("新建");
		host.click("图片或视频");
		host.click("图片");
		// The last intent sent outside is the gallery pick; answering it with the picture URI
		// makes the app resolve the path through the provider and upload it.
		Intent pick = host.outsideIntents().get(host.outsideIntents().size() - 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		host.answer(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The picture lands in Ann's root with the same bytes.
		assertArrayEquals(data, Files.readAllBytes(new File(server.getUserRoot(ANN), "photo.jpg").toPath()));
		assertShows("photo.jpg | ");
	}

	/**
	 * A file of random bytes on the device's external storage, as the app sees it
	 * (Constants.SDCARD_PATH keeps the first test's Environment.getExternalStorageDirectory()).
	 */
	private static byte[] localFile(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding by name.hashCode() gives each name its own repeatable bytes, which the callers
		// compare with the server's copy.
		new Random(name.hashCode()).nextBytes(data);
		File local = new File(Constants.SDCARD_PATH, name);
		// Creates the storage folder first, since Files.write does not create parent folders.
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), data);
		return data;
	}
}
