/*
 * Stateless static helpers that check for blank strings and network connectivity, make MD5 hex
 * digests, and validate an IPv4 address or a port given as text.
 */
package com.alsabex.nj.androidFramework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 通用工具方法
 */
public class CommonUtil {
	private static final Pattern IP = Pattern
			.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	/**
	 * 字符串为null或去除空格后为空
	 */
	public static boolean isNull(String str) {
		return str == null || "".equals(str.trim());
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated like having no active network, so the method returns false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 密码摘要（MD5，32位小写十六进制）
	 */
	public static String hash(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// Signum 1 keeps the number positive, and %032x pads with leading zeros, so a digest
			// that starts with zero bytes still gives 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Any failure, including a null str, comes out as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	public static boolean checkIp(String ip) {
		return ip != null && IP.matcher(ip).matches();
	}

	public static boolean checkPort(String port) {
		// At most five digits are allowed before parsing, so parseInt cannot overflow; "65535"
		// passes, while "65536" and "0" fail the range test below.
		if (port == null || !port.matches("\\d{1,5}")) {
			return false;
		}
		int value = Integer.parseInt(port);
		return value > 0 && value <= 65535;
	}
}
