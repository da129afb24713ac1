/*
 * Runs in the background on Android, polling a server for the current ship's registration status
 * and pushed messages, and turns changes into status-bar notifications. onStartCommand posts 1000
 * to mHandler, which starts a Timer that runs BackgroundTask every 30 s. The task adds to
 * SjfwConstant.elapsedTime and posts 1001 once that reaches refreshTime. Handling 1001 sends two
 * HTTP requests through the thread pool. Their callbacks cache results through SjfwDatabase and
 * post REG_STAT, PUSH_MSG and SAVE_MSG back to the handler, which builds notifications and
 * acknowledges the shown message. State is shared through SjfwConstant statics and the fields
 * cbId, regStat and xxId.
 */
package com.alsabex.nj.ntsjfw.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.net.DefaultThreadPool;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.NetConfiguration;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.androidFramework.utils.ResourceUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.widget.JfSimpleDialog;
import com.alsabex.nj.ntsjfw.widget.SimpleDialog;
import com.alsabex.nj.ntsjfw.widget.WeizhangDialog;
import com.alsabex.nj.ntsjfw.widget.XianhangDialog;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class SjfwService extends Service { 
	private Timer timer;
	private DefaultThreadPool mDefaultThreadPool;
	private SjfwDatabase database;
	private NotificationManager messageNotificatioManager;
	private Notification messageNotification;
	private PendingIntent messagePendingIntent;

	
	/**
	 * Id of the last message that was notified. A fetched message with the same id is cached but
	 * not shown again. onCreate does not restore it, so a new service instance shows the current
	 * message again.
	 */
	private String xxId="";
	/**
	 * Restored in onCreate from the "DJZT"+cbId cache and compared with each status response.
	 */
	private String regStat="";  //注册状态
	private String cbId="";

	/**
	 * Both counters go up after each notify, so each message or status change becomes its own
	 * notification and keeps its own PendingIntent.
	 */
	private int messageNotificationID = 1000;
	private int registerNotificationId=5000;
	
	/**
	 * Handler codes posted by the service itself; 1000 (start timer) and 1001 (poll) are used as
	 * literals.
	 */
	private static final int PUSH_MSG = 10;
	private static final int REG_STAT = 11;
	private static final int SAVE_MSG = 12;
	

	/**
	 * Built while the service is constructed, so it is bound to that thread's looper. Each what
	 * code is tested by a separate if, and exactly one branch matches.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == 1001) {
				
				// Uses the cbId captured in onCreate, while the message cache below keys on
				// SjfwConstant.CBID as it is at that moment.
				String url = SjfwConstant.SJFW_URL+"/jj!r.a?c="+ cbId;
				
				GetServerDataByHttpService request = new GetServerDataByHttpService(
						url, null, new ResultCallback() {
							
							@Override
							public void onSuccess(Object obj) throws JSONException {
								String result = (String) obj;
								Log.i("SjfwService getDzsbZtByCbId", result);
								// Only a changed status is handled. Statuses "2" and "3" are
								// cached and notified; other new values just update regStat.
								// Example: regStat "1" and a response of "2" saves the cache and
								// posts REG_STAT; a later "2" does nothing.
								if(!regStat.equals(result)){
									regStat=result;
									if("2".equals(regStat) || "3".equals(regStat)){
										TCache cache =database.getCacheByType("DJZT"+cbId);
										if(cache==null){
											TCache newCache =new TCache();
											newCache.setType("DJZT"+cbId);
											newCache.setContent(result);
											database.saveCache(newCache);
										}else{
											cache.setContent(result);
											database.updateCache(cache);
										}
									
										Bundle bundle =new Bundle();
										bundle.putString("sbzt", result);
										// Posting through sendMsg moves the notification work onto
										// mHandler's thread, whatever thread this callback runs
										// on.
										sendMsg(REG_STAT, bundle);
									}
									
								}
							}
							
							@Override
							public void onFail(int errorCode) {
								Log.e("error getDzsbZtByCbId", String.valueOf(errorCode));
							}
						});
				mDefaultThreadPool.execute(request);
				
				String msgUrl = SjfwConstant.SJFW_URL+ "/jj!t.a?c="+cbId;
				GetServerDataByHttpService msgRequest = new GetServerDataByHttpService(
						msgUrl, null, new ResultCallback() {
							
							@Override
							public void onSuccess(Object obj) throws JSONException {
								String result = (String) obj;
								Log.i("SjfwService getMsgById", result);
								Log.i("SjfwService ZDBS", cbId);
								// "-1" and "0" mean no message. Any other response is parsed as a
								// JSON object, and text that is not valid JSON makes fastjson
								// throw out of onSuccess.
								if(!"-1".equals(result) && !"0".equals(result)){
									
									JSONObject message = JSON.parseObject(result);
									// The content is cached on every poll that returns a message,
									// even when that message was already notified.
									TCache cacheZfxx = database.getCacheByType("ZFXX"+SjfwConstant.CBID);
									if(cacheZfxx==null){
										TCache newCacheZfxx =new TCache();
										newCacheZfxx.setType("ZFXX"+SjfwConstant.CBID);
										newCacheZfxx.setContent(message.getString("xxnr"));
										database.saveCache(newCacheZfxx);
									}else{
										cacheZfxx.setContent(message.getString("xxnr"));
										database.updateCache(cacheZfxx);
									}
								
									
									if (!xxId.equals(message.getString("xxId"))) {	
										xxId = message.getString("xxId");
										Bundle bundle = new Bundle();
										bundle.putString("msg", result);
										sendMsg(PUSH_MSG, bundle);
										// SAVE_MSG reads the xxId field when the handler runs,
										// after it was updated above, so the acknowledgement names
										// this message.
										sendMsg(SAVE_MSG,null);
									}
								}
							}
							
							@Override
							public void onFail(int errorCode) {
								Log.e("error getMsgById", String.valueOf(errorCode));
							}
						});
				
				mDefaultThreadPool.execute(msgRequest);
			}

			if (msg.what == 1000) {
				// A repeated start replaces the running timer instead of adding another.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// The 30000 period has to match the 30000 that BackgroundTask adds to elapsedTime,
				// because the poll decision assumes one tick equals that many milliseconds.
				timer.schedule(new BackgroundTask(), 5, 30000); // 5毫秒后启动task，每次间隔30秒
			}

			if (msg.what == PUSH_MSG) {
				// The message arrives as raw JSON text in the Bundle and is parsed again here.
				JSONObject message = JSON.parseObject(msg.getData().getString("msg"));
				Intent messageIntent;
			
				// xxlx picks the dialog activity and its side effects. getIntValue gives 0 when
				// the field is absent, which falls to the default branch.
				switch (message.getIntValue("xxlx")) {
				case 2:
					messageIntent = new Intent(SjfwService.this,JfSimpleDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					messageIntent.putExtra("flag", "1");
					
					// Type 2 switches polling to hourly only when SHZT is "3".
					if("3".equals(SjfwConstant.SHZT)){
						SjfwConstant.refreshTime="3600000";
						SjfwConstant.elapsedTime=0;
					}
					
					break;
				case 3:
					messageIntent = new Intent(SjfwService.this,SimpleDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					break;
				case 12:
					messageIntent = new Intent(SjfwService.this,SimpleDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					// Types 12, 13 and 14 set SHZT to "0" and switch to hourly polling from now.
					// After this, 120 ticks of 30000 must pass before the next poll. Type 12 also
					// drops the cached CZSNAME_ entry.
					SjfwConstant.SHZT="0";
					SjfwConstant.refreshTime="3600000";
					SjfwConstant.elapsedTime=0;
					TCache czsCache = database.getCacheByType("CZSNAME_"+SjfwConstant.CBID);
					if(czsCache!=null){
						database.delCache(czsCache);
					}
					break;
				
				case 13:
					messageIntent = new Intent(SjfwService.this,JfSimpleDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					messageIntent.putExtra("flag", "2");
					SjfwConstant.refreshTime="3600000";
					SjfwConstant.elapsedTime=0;
					SjfwConstant.SHZT="0";
					
					break;
				case 14:
					messageIntent = new Intent(SjfwService.this,JfSimpleDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					messageIntent.putExtra("flag", "2");
					SjfwConstant.refreshTime="3600000";
					SjfwConstant.elapsedTime=0;
					SjfwConstant.SHZT="0";
					break;	
					
				case 15:
					messageIntent = new Intent(SjfwService.this,WeizhangDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					break;	
					
				case 16:
					messageIntent = new Intent(SjfwService.this,XianhangDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					break;
				case 17:       //取消缴费消息提醒
					messageIntent = new Intent(SjfwService.this,JfSimpleDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					messageIntent.putExtra("flag", "3");
					break;
				case 18:   //HSJF消息提醒
					messageIntent = new Intent(SjfwService.this,SimpleDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					TCache Hsjfcache = database.getCacheByType("HSJF"+SjfwConstant.CBID);
					if(Hsjfcache!=null){
						database.delCache(Hsjfcache);
					}
					
					break;
					
				case 19:
					messageIntent = new Intent(SjfwService.this,SimpleDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					break;
				default:
					messageIntent = new Intent(SjfwService.this,SimpleDialog.class);
					messageIntent.putExtra("title", message.getString("xxbt"));
					messageIntent.putExtra("content", message.getString("xxnr"));
					break;
				}
				// The intent is launched from outside any activity, which requires starting it in
				// a new task.
				messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The notification id is the request code, so each notification keeps the
				// PendingIntent with its own message's extras.
				messagePendingIntent = PendingIntent.getActivity(
						SjfwService.this, messageNotificationID, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// 设置通知上显示的内容
				messageNotification.setLatestEventInfo(SjfwService.this,
						"新消息", message.getString("xxnr"), messagePendingIntent);
				// The single messageNotification object is reused for every notification;
				// notifying it under a new id posts a separate notification.
				messageNotificatioManager.notify(messageNotificationID,messageNotification);
				messageNotificationID++;
			}

			// Only statuses "2" and "3" reach here. The content string is looked up by a name
			// formed from register_msg_reg_stat_ and the status, for example
			// register_msg_reg_stat_2.
			if (msg.what == REG_STAT) {
				Bundle bundle = msg.getData();
				Intent messageIntent;
				messageIntent = new Intent(SjfwService.this, SimpleDialog.class);
				messageIntent.putExtra("title", getResources().getString(R.string.register_title));
				messageIntent.putExtra(
						"content",
						getResources().getString(
								ResourceUtil.getStringId(SjfwService.this,
										"register_msg_reg_stat_"
												+ bundle.getString("sbzt"))));

				messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				messagePendingIntent = PendingIntent.getActivity(
						SjfwService.this, registerNotificationId, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// 设置通知上显示的内容
				messageNotification.setLatestEventInfo(SjfwService.this,
						"新消息","申报审核消息",messagePendingIntent);
				messageNotificatioManager.notify(registerNotificationId,
						messageNotification);
				registerNotificationId += 1;
			}
			
			if (msg.what == SAVE_MSG ) {
				// Reports message xxId as read for cbId; the response is only logged.
				String url = SjfwConstant.SJFW_URL+"/jj!u.a?dx="+xxId+"&c="+cbId;
				GetServerDataByHttpService request = new GetServerDataByHttpService(url, null,
						   new ResultCallback() {
							@Override
							public void onSuccess(Object objData) throws JSONException {
								Log.d("saveReadedZdMessage", (String) objData);
							}
								@Override
							public void onFail(int errorCode) {
								Log.e("error saveReadedZdMessage", String.valueOf(errorCode));
							}
						    });		
				        mDefaultThreadPool.execute(request);					
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		// The pool, database and notification template are set up here because handler branches
		// use them, and onStartCommand only posts its first message after onCreate.
		mDefaultThreadPool = DefaultThreadPool.getInstance();
		// 实例化消息存储数据库
		database = SjfwDatabase.getDatabase(this);
		// 新建消息通知
		messageNotification = new Notification();
		// 设置的消息通知图标
		messageNotification.icon = R.drawable.app_ico;
		// 消息通知在状态栏上显示的内容
		messageNotification.tickerText = "新消息";
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		// 点击消息后自动取消
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// 获取消息通知的系统服务
		messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 获取网络地址
		SharedPreferences preferences = getSharedPreferences(
				SjfwConstant.SAVE_TAG_SERVER, Context.MODE_PRIVATE);
		// A non-empty stored IP or port overrides NetConfiguration; empty values keep what it
		// already holds.
		String ip = preferences.getString(SjfwConstant.SAVE_SERVER_IP, "");
		String port = preferences.getString(SjfwConstant.SAVE_SERVER_PORT, "");
		if (!CommonUtil.isNull(ip)) {
			NetConfiguration.ServerIP = ip;
		}
		if (!CommonUtil.isNull(port)) {
			NetConfiguration.PortNumber = port;
		}
		// Read only once, so a later change to SjfwConstant.CBID is not seen in the poll URLs
		// until the service is created again.
		cbId = SjfwConstant.CBID;
        
		// Restoring the cached status stops a status that was already notified from being reported
		// again after a restart.
		TCache cache = database.getCacheByType("DJZT"+cbId);
		if (cache != null) {
			regStat = cache.getContent();
		}
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("Intent ZDBS", cbId);
		sendMsg(1000, null);
		// When the system kills the service it is not recreated until another start command
		// arrives.
		return START_NOT_STICKY;
	}

	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops future ticks, but messages already queued on mHandler are still
		// handled.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Returns whether the message was queued. A null bundle is allowed for codes that carry no
	 * data.
	 */
	protected boolean sendMsg(int msgId, Bundle bundle) {
		Message msg = mHandler.obtainMessage();
		msg.what = msgId;
		msg.setData(bundle);
		return mHandler.sendMessage(msg);
	}


	/**
	 * Runs on the Timer's own thread and changes the SjfwConstant statics that the handler also
	 * writes.
	 */
	class BackgroundTask extends TimerTask {
		@Override
		public void run() {
			// elapsedTime counts the time since the last poll and is reset to 0 when refreshTime is reached.
			SjfwConstant.elapsedTime=SjfwConstant.elapsedTime+30000;
			// With no interval set, SHZT "0" gives hourly polling; any other SHZT polls on every
			// tick.
			if(SjfwConstant.refreshTime=="" || SjfwConstant.refreshTime==null){
				if("0".equals(SjfwConstant.SHZT)){
					SjfwConstant.refreshTime="3600000";
				}else{
					SjfwConstant.refreshTime="30000";
				}
				
			}
			
			// With refreshTime "30000", each tick gives 30000 - 30000 = 0 and a poll every 30 s.
			// With "3600000", the poll comes on the 120th tick. Non-numeric text throws
			// NumberFormatException, which ends the Timer's thread and with it all later polls.
			if(SjfwConstant.elapsedTime-Integer.parseInt(SjfwConstant.refreshTime) >=0){
					sendMsg(1001, null);
					SjfwConstant.elapsedTime=0;
			}	
		}
	}


}
