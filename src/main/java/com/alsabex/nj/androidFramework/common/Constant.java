/*
 * Two mutable static flags, null until assigned; the trailing comments give the values that are
 * looked for.
 */
package com.alsabex.nj.androidFramework.common;

/**
 * 框架公共常量
 */
public class Constant {
	public static String UPDATE_FLAG;//检查更新的方式，用户手动检查时为"2"
	public static String sfgxFlag;//是否有新版本，有为"1"
}
