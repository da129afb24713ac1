/*
 * Base for request tasks run as Runnables; a caller can raise interrupted and read requestConn,
 * both of which subclasses fill in and check.
 */
package com.alsabex.nj.androidFramework.net;

import java.net.HttpURLConnection;

/**
 * 可中断的异步请求
 */
public abstract class AsyncBaseRequest implements Runnable {
	protected boolean interrupted;
	protected HttpURLConnection requestConn;

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	public HttpURLConnection getRequestConn() {
		return requestConn;
	}
}
