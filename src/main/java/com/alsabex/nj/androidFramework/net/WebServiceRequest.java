/*
 * Makes a SOAP 1.1 call on whichever thread calls run and reports the reply through
 * ResultCallback. getResultByMethodAndParameters builds the endpoint from NetConfiguration's
 * server and port plus the request's path, sends the method with positional arguments, and returns
 * the reply as text. run treats an empty reply as 1003, passes any other reply through the
 * optional parser to onSuccess, and maps IOException to 1002 and XML or JSON errors to 1004.
 */
package com.alsabex.nj.androidFramework.net;

import com.alibaba.fastjson.JSONException;

import java.io.IOException;

import junit.framework.Assert;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/** 
 * WebService请求 
 *  
 * 该接口提供用于WebSerivce请求的方法<br> 
 *  
 */  
public class WebServiceRequest implements Runnable{
	
	private String url;
	private String methodName;
	private String[] args;  
	private ParseCallback parseHandler;  
	private ResultCallback requestCallback; 
	
	/**
	 * 构造器
	 * @param paramter WebService的参数
	 * @param parseHandler 解析接口  可为null，若为null请求的结果原文返回
	 * @param requestCallback 请求回调接口
	 */
	public WebServiceRequest(WebServiceParameter paramter,ParseCallback parseHandler,
			ResultCallback requestCallback){
		url = paramter.getUrl();
		this.methodName = paramter. getMethodName();
		this.args=paramter.getArgs();
		this.parseHandler = parseHandler;
		this.requestCallback = requestCallback;
	    
	}

	@Override
	public void run() {
		String responseResult = "";
		try {
			responseResult = getResultByMethodAndParameters(url, methodName, args);
			// A reply of "anyType{}" is treated as empty, so it ends in 1003 instead of reaching
			// onSuccess.
			if("anyType{}".equals(responseResult)){
				responseResult = "";
			}
			if (responseResult == null || responseResult.length() <= 0) {
				requestCallback.onFail(1003);
			} else {
				Object resultObject = null;
				if (parseHandler != null) {
					resultObject = parseHandler.parse(responseResult);
				}
				requestCallback.onSuccess(resultObject != null ? resultObject : responseResult);
			}
		} catch (IOException e) {
			requestCallback.onFail(1002);
		} catch (XmlPullParserException e) {
			requestCallback.onFail(1004);
		} catch (JSONException e) {
			requestCallback.onFail(1004);
		}
		
	}
	
	/***				
	 * @param serviceURL
	 *            路径 
	 * @param methodname
	 *            调用WebService的方法名称
	 * @param args
	 *            参数数组
	 * @return WebService返回的原文数据
	 */
	private static String getResultByMethodAndParameters(String serviceURL,String methodname, String[] args)
			throws IOException,XmlPullParserException {
		
		Assert.assertNotNull(serviceURL);
        Assert.assertNotNull(methodname);	
        StringBuilder wholeuri= new StringBuilder("http://");
        wholeuri.append(NetConfiguration.ServerIP).append(":")
        .append(NetConfiguration.PortNumber).append("/");
        wholeuri.append(serviceURL);
        
		SoapObject object = new SoapObject(NetConfiguration.WebServiceNamespace,methodname);
		if (args != null) {
			// 如果传递的参数不为空时，先对参数信息进行设置
			String arg = "arg";
			// Arguments are named by position, so {"x", "y"} becomes arg0=x and arg1=y. A null
			// array sends the method with no arguments.
			for (int i = 0; i < args.length; i++) {
				object.addProperty(arg + i, args[i]);
			}
		}
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		soapEnvelope.bodyOut = object;
		// The call then goes out with a null SOAP action and NetConfiguration.Timeout, which is
		// 10000 ms unless it is reassigned.
		soapEnvelope.dotNet = false;
		// 设置类的输出
		HttpTransportSE httpSoap = new HttpTransportSE(wholeuri.toString(),
				NetConfiguration.Timeout);
		// 调用WebService
		httpSoap.call(null, soapEnvelope);
		// 返回WebService函数的返回值
		return soapEnvelope.getResponse().toString();
	}

}
