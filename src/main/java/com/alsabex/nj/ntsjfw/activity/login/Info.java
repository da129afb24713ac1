/*
 * Runs an info screen with two actions: checking for an app update, and refreshing locally stored
 * base data. `initializData` creates the `SjfwDatabase` and `UpdateManager` that both click
 * handlers use, so it has to run before any click. The update check replies through a callback
 * that posts `MSG_UPDATE`, and that branch parses the reply and shows the update dialog. The
 * refresh is a fixed sequence of four GET requests: `MSG_INIT_CZJB`, `MSG_INIT_CCKJB`,
 * `MSG_INIT_QQD`, then `MSG_INIT_HWZL`. Each callback writes its data to the database and then
 * posts the next code, ending with `MSG_SUCCESS`, which closes the shared `progressDialog` and
 * opens a confirmation screen.
 */
package com.alsabex.nj.ntsjfw.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.activity.UpdateManager;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.entity.TXtzd;
import com.alsabex.nj.ntsjfw.widget.SimpleDialog;

import java.util.ArrayList;
import java.util.List;

public class Info extends AppBaseActivity {

	private static final int MSG_UPDATE = 2;
	/**
	 * Posted when the update check fails; no branch here handles it, so only
	 * `super.handleMyMessage` sees it.
	 */
	private static final int MSG_UPDATE_FAIL = -1;
	public static final int MSG_INIT_CZJB = 10;
	public static final int MSG_INIT_CCKJB = 11;
	public static final int MSG_INIT_QQD = 12;
	public static final int MSG_INIT_HWZL = 13;
	public static final int MSG_SUCCESS = 1;
	
	private SjfwDatabase database;
	private UpdateManager updateManager;
	/**
	 * Null until the first refresh click; closed by `MSG_SUCCESS` or by a step's error code.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.info;
	}

	@Override
	protected void setupView() {
		ImageButton btn_zcx = (ImageButton) findViewById(R.id.btn_zcx);
		btn_zcx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current version string, the "getPhoneAutoUpdateXxByBbh" method name
				// and "2"; the reply comes back through the callback set in `initializData`.
				updateManager.checkUpdate(
						getString(R.string.login_logo_version),
						"getPhoneAutoUpdateXxByBbh", "2");
			}
		});
		
		ImageButton btn_hcsj = (ImageButton) findViewById(R.id.btn_hcsj);
		btn_hcsj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(Info.this, "提示", "正在检查缓存数据更新...", true, false);
				progressDialog.show();
				// 依次重新获取各项基础数据; each step drops its old data only once the new data has
				// arrived, so a failed step leaves what was cached.
				sendMessage(MSG_INIT_CZJB, null);
			}
		});
	}

	@Override
	protected void initializData() {
		// Both fields are created here and dereferenced by the click handlers and the request
		// callbacks.
		this.database = SjfwDatabase.getDatabase(this);
		this.updateManager = new UpdateManager(this, SjfwConstant.SJFW_URL);
		updateManager.setResultCallback(new ResultCallback() {
			@Override
			public void onSuccess(Object object) throws JSONException {
				String result = (String) object;
				Bundle bundle = new Bundle();
				bundle.putString("update", result);
				// The raw reply travels in a bundle under "update" to the `MSG_UPDATE` branch.
				sendMessage(MSG_UPDATE, bundle);
			}

			@Override
			public void onFail(int errorCode) {
				Log.e("error getPhoneAutoUpdateXxByBbh",
						String.valueOf(errorCode));
				sendMessage(MSG_UPDATE_FAIL, null);
			}
		});
	}

	@Override
	protected void handleMyMessage(Message msg) {
		if (msg.what == MSG_UPDATE) {
			String result = msg.getData().getString("update");
			// A reply of "-1" calls `showUpdateDialog(true)`. Otherwise the reply is a JSON
			// object: the first "updateXx" entry's "address" becomes the download URI, and
			// "newVersion" names the file, so "2.1" gives "SJFW2.1.apk". An empty array shows no
			// dialog.
			if ("-1".equals(result)) {
				updateManager.showUpdateDialog(true);
			} else {
				JSONObject updateinfo = JSON.parseObject(result);
				JSONArray updateArray = updateinfo.getJSONArray("updateXx");
				if (updateArray.size() > 0) {
					JSONObject update = updateArray.getJSONObject(0);
					updateManager.setUpdateUri(update.getString("address"));
					updateManager.setFileName("SJFW"
							+ updateinfo.getString("newVersion") + ".apk");
					updateManager.showUpdateDialog(false);
				}
			}
		}
		
		if (msg.what == MSG_INIT_CZJB) {
			String path = "/jj!h.a";
			String url = SjfwConstant.SJFW_URL + path;
			GetServerDataByHttpService requestCzjb = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object object)
								throws com.alibaba.fastjson.JSONException {
							// The array is stored re-serialized as the content of a single
							// `TCache` row of type "CZJB"; deleting the old row first keeps one
							// row for that type.
							JSONArray czjbArray = JSON
									.parseArray((String) object);
							// 删除旧的缓存数据
							TCache oldCzjbCache = database.getCacheByType("CZJB");
							if(null != oldCzjbCache){
								database.delCache(oldCzjbCache);
							}
							TCache czjbCache = new TCache();
							czjbCache.setType("CZJB");
							czjbCache.setContent(czjbArray.toString());
							database.saveCache(czjbCache);

							// The next step starts only after this save, so the steps run one at a
							// time in a fixed order.
							sendMessage(MSG_INIT_CCKJB, null);
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error getCzjbList",
									String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(requestCzjb);
		}
		
		if (msg.what == MSG_INIT_CCKJB) {
			String path = "/jj!i.a";
			String url = SjfwConstant.SJFW_URL + path;
			GetServerDataByHttpService requestCck = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object object)
								throws com.alibaba.fastjson.JSONException {
							JSONArray cckArray = JSON
									.parseArray((String) object);
							// The same replace-one-row pattern as the "CZJB" step, for type "CCK".
							TCache oldCckCache = database.getCacheByType("CCK");
							if(null != oldCckCache){
								database.delCache(oldCckCache);
							}
							TCache cckCache = new TCache();
							cckCache.setType("CCK");
							cckCache.setContent(cckArray.toString());
							database.saveCache(cckCache);

							sendMessage(MSG_INIT_QQD, null);
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error getCkjbList", String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(requestCck);
		}
		
		if (msg.what == MSG_INIT_QQD) {
			String path = "/jj!g.a";
			String url = SjfwConstant.SJFW_URL + path;
			GetServerDataByHttpService requestQqd = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object object)
								throws com.alibaba.fastjson.JSONException {

							String result = (String) object;
							// The reply is an object whose "yjQqd" field holds the array. Each
							// element becomes a `TXtzd` entry keyed "YJQQD", taking its id from
							// "qqdId" and its name from "qqdmc".
							JSONObject jsnobject = JSON.parseObject(result);
							JSONArray qqdArray = JSON
									.parseArray(jsnobject.getString("yjQqd")
											.toString());
							List<TXtzd> xtzdS = new ArrayList<TXtzd>();
							for (int i = 0; i < qqdArray.size(); i++) {
								JSONObject qqd = qqdArray.getJSONObject(i);
								TXtzd xtzd = new TXtzd();
								xtzd.setXtzdId(qqd.getString("qqdId"));
								xtzd.setXtzdMc(qqd.getString("qqdmc"));
								xtzd.setXtzdKey("YJQQD");
								xtzdS.add(xtzd);
							}
							//更新系统字典
							database.delXtzdByKey("YJQQD");
							database.saveXtzdS(xtzdS);
							sendMessage(MSG_INIT_HWZL, null);
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error getQqdList", String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(requestQqd);
		}
		
		if (msg.what == MSG_INIT_HWZL) {

			String path = "/jj!f.a";
			String url = SjfwConstant.SJFW_URL + path;
			GetServerDataByHttpService requestHwzl = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object object)
								throws com.alibaba.fastjson.JSONException {
							String result = (String) object;
							JSONArray array = JSON.parseArray(result);
							List<TXtzd> xtzdS = new ArrayList<TXtzd>();
							// Flattens a two-level tree. Each top-level item becomes a "YJHZ"
							// entry, and each item in its "ejhz" array becomes an "EJHZ" entry
							// whose parent id is the top item's "xtzdId". One top item with two
							// children therefore yields three rows.
							for (int i = 0; i < array.size(); i++) {
								JSONObject hw = array.getJSONObject(i);
								TXtzd xtzd = new TXtzd();
								xtzd.setXtzdId(hw.getString("xtzdId"));
								xtzd.setXtzdMc(hw.getString("zdnr"));
								xtzd.setXtzdKey("YJHZ");
								xtzdS.add(xtzd);
								JSONArray subArray = hw.getJSONArray("ejhz");
								for (int j = 0; j < subArray.size(); j++) {
									JSONObject ejhw = subArray.getJSONObject(j);
									TXtzd ejhzXtzd = new TXtzd();
									ejhzXtzd.setXtzdId(ejhw.getString("xtzdId"));
									ejhzXtzd.setXtzdMc(ejhw.getString("zdnr"));
									ejhzXtzd.setXtzdKey("EJHZ");
									ejhzXtzd.setParentId(hw.getString("xtzdId"));
									xtzdS.add(ejhzXtzd);
								}
							}
							// Both keys are cleared before saving, so the parent and child entries
							// always come from the same reply.
							database.delXtzdByKey("YJHZ");
							database.delXtzdByKey("EJHZ");
							database.saveXtzdS(xtzdS);

							// Last step of the sequence; nothing is posted after this code.
							sendMessage(MSG_SUCCESS, null);
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error getHwzlList",
									String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(requestHwzl);
		}

		if (msg.what == MSG_SUCCESS) {
			dismissProgressDialog();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// `SimpleDialog` receives flag "2" along with the title and content strings to
			// display.
			Intent intent = new Intent(this, SimpleDialog.class);
			intent.putExtra("flag", "2");
			intent.putExtra("title", "缓存更新");
			intent.putExtra("content", "缓存更新成功");
			startActivity(intent);
		}
		// A failed step posts its error code (1002 to 1006) and ends the refresh, so its dialog
		// closes too.
		if (msg.what >= 1002 && progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// Every message, including `MSG_UPDATE_FAIL` and the error codes, is passed to the base
		// class after these branches.
		super.handleMyMessage(msg);
	}

}
