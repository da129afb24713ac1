package com.alsabex.nj.androidFramework.net;

/** A callback that keeps what a request last handed it: the reply, or the error code. */
class ResultRecorder implements ResultCallback {
	Object result;

	@Override
	public void onSuccess(Object obj) {
		result = obj;
	}

	@Override
	public void onFail(int errorCode) {
		result = errorCode;
	}
}
