/*
 * Removes a file or a whole directory tree depth-first and reports whether anything still exists
 * at the path afterwards.
 */
package com.torriza.base.utils;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes the folder (or file) at path with everything below it. A missing path or a trailing
	 * '/' is fine. Returns true when nothing is left at path.
	 */
	public static boolean deleteDirectory(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		delete(file);
		return !file.exists();
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or an unreadable folder, so the recursion stops
		// there and only that entry is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Whatever cannot be deleted is left in place; the rest goes on.
		file.delete();
	}
}
