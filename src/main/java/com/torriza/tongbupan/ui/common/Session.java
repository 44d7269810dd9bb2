/*
 * Keeps process-wide static state. It holds a private-cloud flag that init resets to false, the
 * signed-in user, and a list of file-list activities. That list is maintained through addActivity
 * and removeActivity, and getActivityCount reports its size. init ignores its Context.
 */
package com.torriza.tongbupan.ui.common;

import android.content.Context;

import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public static boolean is_private_cloud = false;
	private static User current_user;//当前用户

	//当前存在的filelistactivity集合
	private static List<FileListActivtiy> all_activitys_ = new ArrayList<FileListActivtiy>();
	public static void init(Context context){
		is_private_cloud = false;
	}

	public static int getActivityCount() {
		return all_activitys_.size();
	}

	public static void addActivity(FileListActivtiy activity) {
		all_activitys_.add(activity);
	}

	public static void removeActivity(FileListActivtiy activity) {
		// Removes one matching entry, so an activity added twice needs two removals before the
		// count drops.
		all_activitys_.remove(activity);
	}

	public static User getUser() {
		return current_user;
	}

	public static void setUser(User user) {
		current_user = user;
	}
}
