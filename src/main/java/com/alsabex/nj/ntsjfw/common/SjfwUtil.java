/*
 * One check that is true only for a non-null run of one or more digits; "007" passes, while "" and
 * "-1" do not.
 */
package com.alsabex.nj.ntsjfw.common;

/**
 * 业务工具方法
 */
public class SjfwUtil {
	/**
	 * 非空且全为数字
	 */
	public static boolean isDigi(String str) {
		return str != null && str.matches("\\d+");
	}
}
