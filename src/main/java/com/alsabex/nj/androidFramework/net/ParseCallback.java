/*
 * A hook that turns a raw response string into an object, with parsing allowed to fail with a
 * fastjson JSONException.
 */
package com.alsabex.nj.androidFramework.net;

import com.alibaba.fastjson.JSONException;

/**
 * 请求结果解析接口，返回null时使用原文
 */
public interface ParseCallback {
	Object parse(String response) throws JSONException;
}
