/*
 * Finds a string resource id by name in the app's own package; getIdentifier returns 0 when there
 * is no such resource.
 */
package com.alsabex.nj.androidFramework.utils;

import android.content.Context;

/**
 * 按名称查找资源ID
 */
public class ResourceUtil {
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
