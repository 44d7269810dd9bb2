/*
 * Small text helpers: an emptiness test for strings, and a formatter that scales a byte count to
 * B, K, M or G with at most two decimals.
 */
package com.torriza.base.utils;

import java.text.DecimalFormat;

public class StringUtils {

	/**
	 * ###.## drops trailing zeros, so 1.50 shows as 1.5 and 2.00 shows as 2.
	 */
	private static final DecimalFormat df = new DecimalFormat("###.##");

	private static final double K = 1024;
	private static final double M = 1024 * 1024;
	private static final double G = 1024 * 1024 * 1024;

	/**
	 * null or "" is empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Human-readable size with 1024-based units: 512 gives "512B", 1536 gives "1.5K",
	 * 1048576 gives "1M", 3221225472 gives "3G".
	 */
	public static String doubleToFilesize(double size) {
		if (size < K) {
			return df.format(size) + "B";
		} else if (size < M) {
			return df.format(size / K) + "K";
		} else if (size < G) {
			return df.format(size / M) + "M";
		} else {
			return df.format(size / G) + "G";
		}
	}
}
