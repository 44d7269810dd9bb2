package com.torriza.tongbupan.ui.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.torriza.base.utils.StringUtils;
import com.calvovex.pan.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File types by extension: the row icon, and handing a file to another app.
 */
public class FileOpenUtils {

	/**
	 * The lists hold extensions in the form getEndType returns, with the dot and in lower case, so
	 * "TXT" or "txt" never match.
	 */
	private static final List<String> TEXT = Arrays.asList(".txt", ".log", ".xml", ".html",
			".htm", ".csv", ".json", ".md");
	private static final List<String> IMAGE = Arrays.asList(".jpg", ".jpeg", ".png", ".gif",
			".bmp", ".webp");
	private static final List<String> DOCUMENT = Arrays.asList(".doc", ".docx", ".xls",
			".xlsx", ".ppt", ".pptx", ".pdf", ".wps");
	private static final List<String> MEDIA = Arrays.asList(".mp3", ".wav", ".amr", ".mp4",
			".3gp", ".avi", ".mkv", ".mov");
	/**
	 * apk counts as an archive for its icon, while opening it uses the package-archive MIME type
	 * from the table below.
	 */
	private static final List<String> ARCHIVE = Arrays.asList(".zip", ".rar", ".7z", ".tar",
			".gz", ".apk");

	/**
	 * Filled only in the static block below and never changed afterwards.
	 */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		MIME_TYPES.put(".txt", "text/plain");
		MIME_TYPES.put(".log", "text/plain");
		MIME_TYPES.put(".csv", "text/plain");
		MIME_TYPES.put(".md", "text/plain");
		MIME_TYPES.put(".xml", "text/xml");
		MIME_TYPES.put(".json", "application/json");
		MIME_TYPES.put(".html", "text/html");
		MIME_TYPES.put(".htm", "text/html");
		MIME_TYPES.put(".jpg", "image/jpeg");
		MIME_TYPES.put(".jpeg", "image/jpeg");
		MIME_TYPES.put(".png", "image/png");
		MIME_TYPES.put(".gif", "image/gif");
		MIME_TYPES.put(".bmp", "image/bmp");
		MIME_TYPES.put(".webp", "image/webp");
		MIME_TYPES.put(".doc", "application/msword");
		MIME_TYPES.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put(".xls", "application/vnd.ms-excel");
		MIME_TYPES.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put(".ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put(".pdf", "application/pdf");
		MIME_TYPES.put(".mp3", "audio/mpeg");
		MIME_TYPES.put(".wav", "audio/x-wav");
		MIME_TYPES.put(".amr", "audio/amr");
		MIME_TYPES.put(".mp4", "video/mp4");
		MIME_TYPES.put(".3gp", "video/3gpp");
		MIME_TYPES.put(".avi", "video/x-msvideo");
		MIME_TYPES.put(".zip", "application/zip");
		MIME_TYPES.put(".apk", "application/vnd.android.package-archive");
	}

	/**
	 * The lower-case extension with its dot: "Report.DOC" gives ".doc". "" when the name has no
	 * extension (no dot, or a dot at the end) or is null.
	 */
	public static String getEndType(String fileName) {
		if (fileName == null) {
			return "";
		}
		// The last dot counts, so "a.tar.gz" gives ".gz", and a name with a leading dot such as
		// ".nomedia" gives the whole name.
		int dot = fileName.lastIndexOf('.');
		if (dot < 0 || dot == fileName.length() - 1) {
			return "";
		}
		// Locale.US keeps lower-casing independent of the device language; under Turkish rules,
		// for example, "I" would not become "i".
		return fileName.substring(dot).toLowerCase(Locale.US);
	}

	/**
	 * Uses only the last path element, so dots in folder names are ignored.
	 */
	public static String getEndType(File file) {
		return getEndType(file.getName());
	}

	/**
	 * Shows the icon for a type as returned by getEndType; "" or null shows the blank icon.
	 */
	public static void setImageResource(ImageView view, String endType) {
		int drawable;
		// Checked first, so an empty type never falls through to the generic icon.
		if (StringUtils.isEmpty(endType)) {
			drawable = R.drawable.default_icon_blank;
		} else if (TEXT.contains(endType)) {
			drawable = R.drawable.icon_file_text;
		} else if (IMAGE.contains(endType)) {
			drawable = R.drawable.icon_file_image;
		} else if (DOCUMENT.contains(endType)) {
			drawable = R.drawable.icon_file_document;
		} else if (MEDIA.contains(endType)) {
			drawable = R.drawable.icon_file_media;
		} else if (ARCHIVE.contains(endType)) {
			drawable = R.drawable.icon_file_archive;
		} else {
			// Any unlisted extension, such as ".exe", gets the generic file icon.
			drawable = R.drawable.icon_file_other;
		}
		view.setImageResource(drawable);
	}

	/**
	 * Opens the file in another app (ACTION_VIEW with the MIME type of its extension). Toasts when
	 * no app can open it.
	 */
	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This flag is required when starting an activity from a context that is not an Activity,
		// such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Example: "photo.JPG" gives ".jpg" and then image/jpeg from the table, while "clip.mkv"
		// is not in the table and goes to MimeTypeMap.
		intent.setDataAndType(Uri.fromFile(file), getMimeType(getEndType(file)));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.file_open_no_app, Toast.LENGTH_LONG).show();
		}
	}

	private static String getMimeType(String endType) {
		String type = MIME_TYPES.get(endType);
		// The length check skips "", whose substring(1) would throw; MimeTypeMap expects the
		// extension without its dot.
		if (type == null && endType.length() > 1) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(endType.substring(1));
		}
		return type == null ? "*/*" : type;
	}
}
