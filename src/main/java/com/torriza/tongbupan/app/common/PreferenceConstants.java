/*
 * Wraps the app's default SharedPreferences with static setters and getters keyed by string. Each
 * setter opens an editor, writes one value and commits it before returning. Each getter reads from
 * the same default file, so a value stored by one overload is read back by the getter of the
 * matching type.
 */
package com.torriza.tongbupan.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** 属性中的一些常量定义 接口
 * 
 */
public class PreferenceConstants {
	public static final String ADDRESS_SET = "address_preference";
	
	/**
	 * 设置xml值SharedPreference
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setSharepreferenceValue(Context context, String key,
			String value) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preference.edit();
		edit.putString(key, value);
		// commit writes synchronously and returns a success flag, which is ignored here.
		edit.commit();
	}

	public static void setSharepreferenceValue(Context context, String key,
			int value) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preference.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static void setSharepreferenceValue(Context context, String key,
			boolean value) {
		SharedPreferences pf = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pf.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * 取SharePreference值
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getSharepreferenceValue(Context context, String key) {
		SharedPreferences perference = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key yields the empty string, not null.
		return perference.getString(key, "");
	}

	public static boolean getSharepreferenceValue(Context context, String key,boolean defValue) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preference.getBoolean(key, defValue);
	}
	
	/**
	 * This is the same read as above but with a default the caller chooses, for instance null to
	 * tell a missing key from an empty value.
	 */
	public static String getSharepreferenceValue(Context context, String key,String defalut) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preference.getString(key, defalut);
	}

	public static int getSharepreferenceIntValue(Context context, String key) {
		SharedPreferences perference = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key returns 0, so a stored 0 and an absent key look the same.
		return perference.getInt(key, 0);
	}
	
}
