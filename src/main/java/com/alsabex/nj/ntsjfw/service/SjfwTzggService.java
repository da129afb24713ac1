/*
 * Polls a server on a timer and posts one status-bar notification for each item it returns.
 * onStartCommand sends code 1000 to mHandler, which replaces any running Timer with a new one. The
 * Timer's BackgroundTask sends code 1001 on each tick. Code 1001 runs an HTTP request on the
 * shared thread pool, and each parsed item comes back as a PUSH_MSG that builds and shows a
 * notification. Timer changes and notification changes all go through mHandler, which is bound to
 * the thread that created the service.
 */
package com.alsabex.nj.ntsjfw.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.net.DefaultThreadPool;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.activity.info.InfoThMessage;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 推送通知公告service
 *
 */
@SuppressLint("HandlerLeak")
public class SjfwTzggService extends Service {
	
	/**
	 * Rebuilt for each pushed message, with request code 0 and FLAG_UPDATE_CURRENT, so every
	 * notification points at the same PendingIntent.
	 */
	private PendingIntent      messagePendingIntent;
	
	/** 推送更新消息的定时器 */
	private Timer              timer;
	
	/**
	 * Message code for one item to display (10), kept distinct from 1000 (start the timer) and
	 * 1001 (one poll tick).
	 */
	private int PUSH_MSG = 0x000a;
	
	/** 消息的时间间隔 ，毫秒 */
	private int PUSH_TIME     = 60 * 1000;
	
	private NotificationManager messageNotificatioManager;
	
	/**
	 * A single Notification object is reused for every message; only its event info changes before
	 * each notify.
	 */
	private Notification        messageNotification;
	
	/**
	 * Next notification id; it is bumped after every notify, so each message gets its own
	 * status-bar entry instead of replacing the previous one.
	 */
	private int                 messageNotificationID = 1000;
	
	private DefaultThreadPool mDefaultThreadPool;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: binding is not supported.
		return null;
	}
	
	@Override
	public void onCreate() {
		mDefaultThreadPool=DefaultThreadPool.getInstance();
		
		// 通知，锁屏时状态栏，收到消息，消息状态栏及自定义内容
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.app_ico;
		messageNotification.tickerText = "通航公告";
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
		
		messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendMsg(1000, null);
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
		// polling stops until it is started again.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// timer is still null if the service is destroyed before the start message is handled.
		if (timer != null) {
			timer.cancel(); // 不再执行定时器
		}
	}
	
	/*** 定时器 */
	class BackgroundTask extends TimerTask {
		@Override
		public void run() {
			// run() executes on the Timer's own thread; posting 1001 moves the work back onto
			// mHandler's thread.
			sendMsg(1001, null);
		}
	}
	
	/*** 新消息设置 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				String url = SjfwConstant.SJFW_URL + "/jj!ap.a?";
				// The interval is sent in seconds, e.g. 60 * 1000 / 1000 gives "60".
				String t = String.valueOf(PUSH_TIME / 1000);
				url = url + "t=" + t;
				GetServerDataByHttpService request = new GetServerDataByHttpService(url, null,new ResultCallback() {
					
					@Override
					public void onSuccess(Object data) throws JSONException {
						String result=(String)data;
						// "-1" means nothing new; any other body is parsed as an array whose
						// objects carry "bt" and "nr", copied here to "title" and "content".
						if (!"-1".equals(result)) {
							JSONArray contArray = JSON.parseArray(result);
							for (int i = 0; i < contArray.size(); i++) {
								JSONObject object = new JSONObject();
								object.put("title", contArray.getJSONObject(i).getString("bt"));
								object.put("content", contArray.getJSONObject(i).getString("nr"));
								Bundle bundle=new Bundle();
								bundle.putString("result", object.toString());
								sendMsg(PUSH_MSG, bundle);
							}
						}
					}
					
					@Override
					public void onFail(int statusCode) {
						Log.e("error getDzsbZtByCbId", String.valueOf(statusCode));
					}
				});
				// The network call runs on the shared pool, not on the handler thread.
				mDefaultThreadPool.execute(request);
			}
			if (msg.what == 1000) {
				// A repeated start replaces the running timer instead of adding another.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// First tick after 5 ms, then one every PUSH_TIME ms (60 s).
				timer.schedule(new BackgroundTask(), 5, PUSH_TIME);
			}
			if (msg.what == PUSH_MSG) {
				JSONObject message = JSON.parseObject(msg.getData().getString("result"));
				Intent messageIntent = new Intent(SjfwTzggService.this, InfoThMessage.class);
			    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    messagePendingIntent = PendingIntent.getActivity(SjfwTzggService.this, 0, messageIntent,
			    			PendingIntent.FLAG_UPDATE_CURRENT);
			    messageNotification.setLatestEventInfo(SjfwTzggService.this, "通航公告", message.getString("title"),messagePendingIntent);
			    messageNotificatioManager.notify(messageNotificationID, messageNotification);
			    messageNotificationID++;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Wraps a code and an optional bundle into a Message; returns whether the handler queue
	 * accepted it.
	 */
	protected boolean sendMsg(int mark, Bundle bundle) {
		Message msg = mHandler.obtainMessage();
		msg.what = mark;
		msg.setData(bundle);
		return mHandler.sendMessage(msg);
	}
}
