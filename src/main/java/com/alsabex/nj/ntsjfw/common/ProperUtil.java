/*
 * Loads the asset sjfw.properties afresh on each call. If the asset is missing or unreadable, the
 * error is printed and an empty Properties is returned, so every key reads as null.
 */
package com.alsabex.nj.ntsjfw.common;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取应用配置文件 assets/sjfw.properties（如HSJR：是否接入海事）
 */
public class ProperUtil {
	public static Properties getProperties(Context context) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open("sjfw.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}
}
