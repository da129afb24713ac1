/*
 * Holds a web service call's address, method name and argument strings, set once in the
 * constructor and read through getters. The args array is kept as passed, not copied.
 */
package com.alsabex.nj.androidFramework.net;

/**
 * WebService请求参数：地址、方法名、参数
 */
public class WebServiceParameter {
	private String url;
	private String methodName;
	private String[] args;

	public WebServiceParameter(String url, String methodName, String[] args) {
		this.url = url;
		this.methodName = methodName;
		this.args = args;
	}

	public String getUrl() {
		return url;
	}

	public String getMethodName() {
		return methodName;
	}

	public String[] getArgs() {
		return args;
	}
}
