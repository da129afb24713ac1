/*
 * Posts a string map as a UTF-8 form to a URL and reports the reply through ResultCallback, on
 * whichever thread calls run. run calls getPDAServerData, which returns the body of a 200 reply.
 * run then passes that text through the optional ParseCallback to onSuccess, or maps the failure
 * to a code: 1003 for an empty reply, 1002 for URL or network errors, 1005 and 1006 for connect
 * and read timeouts, and 1004 for a JSONException.
 */
package com.alsabex.nj.androidFramework.net;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONException;

import junit.framework.Assert;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求类  post
 */
public class GetServerPostByHttpService implements Runnable{
	private String url;
	private ParseCallback parseHandler;
	private ResultCallback requestCallback;
	/**
	 * Holds the body of the last 200 reply. Any other status leaves it unchanged, so on a fresh
	 * instance getPDAServerData returns null and run reports 1003.
	 */
	public String getServerResult;
	/**
	 * The form fields to post. A null map throws at keySet, and that exception lands in run's
	 * final Exception catch, which calls neither callback.
	 */
	private Map<String, String> map;
	
	/**
	 * 构造函数
	 * @param url 地址
	 * @param map 参数
	 * @param parseHandler
	 * 		可为null，若为null请求的结果原文返回
	 * @param requestCallback
	 */
	public GetServerPostByHttpService(String url, Map<String, String> map,
	        ParseCallback parseHandler, ResultCallback requestCallback) {
		this.url = url;
		this.map = map;
		this.requestCallback = requestCallback;
		this.parseHandler = parseHandler;
	}
    

	/*
	 * post请求获取服务器数据
	 */
	private String getPDAServerData(String url, Map<String, String> param)
	        throws URISyntaxException, ClientProtocolException, IOException {
		// A null url throws an assertion Error, which none of run's catches take, so the Error
		// leaves run.
		Assert.assertNotNull(url);
		// Each call builds its own client with an 8000 ms connect timeout and an 8000 ms read
		// timeout.
		HttpClient client = new DefaultHttpClient();
		//设置超时时间
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 8000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 8000);
		HttpPost request = new HttpPost(new URI(url));
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		Iterator<String> keys = param.keySet().iterator();//设置参数
		while (keys.hasNext()) {
			String key = keys.next();
			formParams.add(new BasicNameValuePair(key, param.get(key)));//使用键值对
		}
		// Entries are sent in the map's iteration order and URL-encoded as UTF-8, so {"name": "a
		// b"} becomes the body name=a+b. An empty map posts an empty body.
		request.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));

		HttpResponse response = client.execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				getServerResult = EntityUtils.toString(entity);
			}
		}
		// 非200响应时可能为null，由调用方按无数据处理
		return getServerResult;

	}

	@Override
	public void run() {
		
		try {
			String responseResult = getPDAServerData(url, map);
			if (responseResult == null || responseResult.length() <= 0) {
				requestCallback.onFail(1003);
			} else {
				Object resultObject = null;
				if (parseHandler != null) {
					resultObject = parseHandler.parse(responseResult);
				}
				// A parser that returns null still counts as success: onSuccess then receives the
				// unparsed reply text instead.
				requestCallback.onSuccess(resultObject!=null?resultObject:responseResult);
			}
		} catch (ClientProtocolException e) {
			// A protocol error, a bad URL or a failed connection reports 1002, as a network IO error.
			e.printStackTrace();
			requestCallback.onFail(1002);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			requestCallback.onFail(1002);
		} catch (ConnectTimeoutException cte) {
			// The timeout catches must come before the IOException and Exception catches, since
			// they are subclasses of both.
			requestCallback.onFail(1005);
		} catch (SocketTimeoutException ste) {
			requestCallback.onFail(1006);
		} catch (IOException e) {
			e.printStackTrace();
			requestCallback.onFail(1002);
		} catch (JSONException e) {
			// A reply that the parser or onSuccess can't read reports 1004, as WebServiceRequest does.
			e.printStackTrace();
			requestCallback.onFail(1004);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

}
