/*
 * Computes a file's MD5 digest by streaming it through MessageDigest and formats the result as
 * hexadecimal text.
 */
package com.torriza.base.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * MD5 of the file's bytes as 32 lower-case hex digits (the form the server uses). The file is
	 * read in blocks, so large files are fine; call it off the UI thread. Returns null when the
	 * file cannot be read.
	 */
	public static String md5sum(String filePath) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(filePath);
			byte[] buffer = new byte[64 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder(32);
			// Each of the 16 digest bytes becomes two hex digits; masking with 0xff turns a byte
			// of -1 into ff rather than a sign-extended ffffffff.
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected in practice and
			// is rethrown as an unchecked exception.
			throw new IllegalStateException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
