/*
 * Keeps a process-wide list of weak references to opened activities, so that screens can be closed
 * by class name, unwound back to the newest live home menu, or all closed at exit. Every method is
 * synchronized on the class. The list is walked from the newest entry back to the oldest, so
 * removing by index never skips an entry that has not been visited yet. Entries whose activity has
 * already been collected are dropped as they are met.
 */
package com.alsabex.nj.androidFramework.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用内Activity管理：记录打开的Activity，按类名关闭、回到主菜单、退出应用
 */
public class ActivityManager {
	private static final String MENU_NAME = "com.alsabex.nj.ntsjfw.activity.login.HomeMenu";
	/**
	 * Weak references let a finished activity be garbage-collected even while its entry is still
	 * here; the order is the order of addActivity calls.
	 */
	private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static synchronized void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有该类名的Activity，没有时不做任何事
	 */
	public static synchronized void finishActivityByName(String className) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			// A cleared reference is removed too, whatever className is.
			if (activity == null || activity.getClass().getName().equals(className)) {
				activities.remove(i);
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}

	/**
	 * 关闭最后一个主菜单之上的所有Activity
	 */
	public static synchronized void goMenu() {
		// Example: the list [HomeMenu, A, B] loses B and then A, each finished, and the loop stops
		// at HomeMenu; with no live menu every entry is removed.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (activity != null && activity.getClass().getName().equals(MENU_NAME)
					&& !activity.isFinishing()) {
				return;
			}
			activities.remove(i);
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用：关闭所有Activity
	 */
	public static synchronized void terminateApp() {
		for (WeakReference<Activity> reference : activities) {
			Activity activity = reference.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
