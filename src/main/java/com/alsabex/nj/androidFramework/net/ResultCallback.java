/*
 * Receives a request's outcome: the result object on success, or an integer error code on failure.
 */
package com.alsabex.nj.androidFramework.net;

import com.alibaba.fastjson.JSONException;

/**
 * 请求结果回调
 */
public interface ResultCallback {
	void onSuccess(Object obj) throws JSONException;

	void onFail(int errorCode);
}
