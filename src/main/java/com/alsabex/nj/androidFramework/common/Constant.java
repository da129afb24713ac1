package com.alsabex.nj.androidFramework.common;

/**
 * 框架公共常量
 */
public class Constant {
	public static String UPDATE_FLAG;//是否有新版本
	public static String sfgxFlag;//是否强制更新
}
