/*
 * Shows the fee owed for the order in the ddlsh extra and starts paying it in a web view.
 * initializData posts NETWORK_REQUEST_QUERY. Its response, message 1000, opens ZhaFeiJiaoNa when
 * the JSON is empty; otherwise it fills the fee texts and the jfArr rows and replaces ddlsh with
 * the response's first comma-separated value. The payment_main_menu_ljfk button runs three steps
 * in order: MSG_GET_ZFURL stores the payment base URL in SjfwConstant.KJZF_URL, MSG_CMCH_DLID
 * resolves dlId from the cached login, and MSG_WEBVIEW opens ZfView with the composed URL. The
 * other button finishes this activity by class name.
 */
package com.alsabex.nj.ntsjfw.activity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.common.SjfwUtil;
import com.alsabex.nj.ntsjfw.entity.TCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付界面
 */
public class JiaoFu extends AppBaseActivity {
	/**
	 * Message codes used only by this activity; the query response uses the literal 1000 instead.
	 */
	private static final int NETWORK_REQUEST_QUERY = 100;
	private static final int MSG_WEBVIEW = 101;
	private static final int MSG_CMCH_DLID = 102;
	private static final int MSG_GET_ZFURL = 103;

	private Intent mIntent;

	/**
	 * Opened in initializData and read in the MSG_CMCH_DLID branch to find the cached login.
	 */
	private SjfwDatabase database;

	/**
	 * Starts as the intent's ddlsh. After a non-empty response it holds the first comma-separated
	 * value of the response's ddlsh, and that value is sent in the payment URL.
	 */
	private String ddlsh;

	/**
	 * 获取布局id
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.payment_main_menu;
	}

	/**
	 * 加载布局
	 */
	@Override
	protected void setupView() {

		mIntent = getIntent();

		ImageButton payment_main_menu_ljfk = (ImageButton) findViewById(R.id.payment_main_menu_ljfk);
		payment_main_menu_ljfk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// czsId is read from the intent at click time and carried in the bundle through
				// each later step.
				String czsId = mIntent.getStringExtra("czsId");
				Bundle bundle = new Bundle();
				bundle.putString("czsId", czsId);
				sendMessage(MSG_GET_ZFURL, bundle);

			}
		});

		ImageButton payment_main_menu_zbfk = (ImageButton) findViewById(R.id.payment_main_menu_zbfk);
		payment_main_menu_zbfk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityManager.finishActivityByName(JiaoFu.class.getName());
			}
		});

	}

	/**
	 * 给控件赋值
	 */
	@Override
	protected void initializData() {
		// The database is opened before any message is posted, so it is ready when MSG_CMCH_DLID
		// reads from it.
		database = SjfwDatabase.getDatabase(this);
		sendMessage(NETWORK_REQUEST_QUERY, null);
	}

	@Override
	protected void handleMyMessage(Message msg) {
		if (msg.what == MSG_GET_ZFURL) {
			final String czsId = msg.getData().getString("czsId");

			String url = SjfwConstant.SJFW_URL + "/kk!y.a?&ci=" + czsId;

			GetServerDataByHttpService request = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object jsonStr)
								throws JSONException {
							String result = (String) jsonStr;
							// The payment base URL is kept in a static field so MSG_WEBVIEW can
							// append its parameters. It is set before MSG_CMCH_DLID is sent. If
							// the request fails, its error code goes to the base handler, which
							// shows its toast, and the flow stops here.
							SjfwConstant.KJZF_URL = result;

							Bundle bundle = new Bundle();
							bundle.putString("czsId", czsId);
							sendMessage(MSG_CMCH_DLID, bundle);
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error", String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(request);
		}
		if (msg.what == NETWORK_REQUEST_QUERY) {
			// The intent's ddlsh is only used for this query; the 1000 branch may replace it.
			ddlsh = mIntent.getStringExtra("ddlsh");

			String url = SjfwConstant.SJFW_URL + "/kk!u.a?&ls=" + ddlsh;
			GetServerDataByHttpService request = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object jsonStr)
								throws JSONException {
							String result = (String) jsonStr;
							Bundle bundle = new Bundle();
							bundle.putString("PAYINFO", result);
							sendMessage(1000, bundle);

						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error", String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(request);

		}
		if (msg.what == 1000) {
			// 填充界面数据
			Bundle bundle = msg.getData();
			// PAYINFO is the raw response string that the query callback stored.
			JSONObject obj = JSON.parseObject(bundle.getString("PAYINFO"));

			// An empty object, which toString renders as {}, skips filling the screen and opens
			// ZhaFeiJiaoNa with sfcbcx set to "1"; this activity stays open.
			if (obj.toString().equals("{}")) {
				Intent intent = new Intent(this, ZhaFeiJiaoNa.class);
				intent.putExtra("sfcbcx", "1");
				startActivity(intent);
			} else {

				ddlsh = obj.getString("ddlsh");
				// Only the first value is kept, so a ddlsh of "A1,A2" becomes "A1", which
				// MSG_WEBVIEW later sends.
				ddlsh = ddlsh.split(",")[0];

				TextView payment_zfjn_detail_djh = (TextView) findViewById(R.id.payment_zfjn_detail_djh);
				payment_zfjn_detail_djh.setText(obj.getString("djh"));

				TextView payment_zfjn_gzf = (TextView) findViewById(R.id.payment_zfjn_gzf);
				payment_zfjn_gzf.setText(obj.getString("jfczs") + "过闸费：");

				TextView payment_zfjn_detail_gzf = (TextView) findViewById(R.id.payment_zfjn_detail_gzf);
				// Draws the total in fake bold without changing the typeface.
				payment_zfjn_detail_gzf.getPaint().setFakeBoldText(true);
				payment_zfjn_detail_gzf.setText(obj.getString("fyzj") + "元");

				TextView payment_zfjn_detail_sj = (TextView) findViewById(R.id.payment_zfjn_detail_sj);
				payment_zfjn_detail_sj.setText(obj.getString("djczsj"));

				// 处理缴费类型数组
				JSONArray array = obj.getJSONArray("jfArr");
				LinearLayout jfcx_detail_lo = (LinearLayout) findViewById(R.id.payment_jfcx_layout_detail);
				// LayoutInflater,它的作用类似于findViewById(),不同点是LayoutInflater是用来找res/layout/下的xml
				// 布局文件,并且实例化,而findViewById()是找具体某个widget控件(如:TextView,Button等)
				LayoutInflater inflater = getLayoutInflater();
				for (int i = 0; i < array.size(); i++) {
					JSONObject jon = array.getJSONObject(i);
					ViewGroup view = (ViewGroup) inflater.inflate(
							R.layout.payment_detail_item, null);

					// The last row gets item_last and every other row gets item.
					if (i != array.size() - 1) {
						view.setBackgroundResource(R.drawable.item);
					} else {
						view.setBackgroundResource(R.drawable.item_last);
					}

					TextView payment_detail_fylx = (TextView) view
							.findViewById(R.id.payment_detail_fylx);
					payment_detail_fylx.setText(jon.getString("jflx"));

					TextView payment_detail_fyje = (TextView) view
							.findViewById(R.id.payment_detail_fyje);
					payment_detail_fyje.setText(jon.getString("sfje") + "元");
					jfcx_detail_lo.addView(view);
				}
			}
		}
		if (msg.what == MSG_CMCH_DLID) {

			final String czsId = msg.getData().getString("czsId").toString();

			// The cached login is stored under the key DLZH followed by SjfwConstant.CBID.
			String dicCode = "DLZH" + SjfwConstant.CBID;

			// dlId stays "" when there is no cache entry or CommonUtil.isNull rejects its content;
			// otherwise it is the userName field of the cached JSON.
			String dlId = "";
			TCache cache = database.getCacheByType(dicCode);
			if (cache != null) {
				String dlzh = cache.getContent();
				if (!CommonUtil.isNull(dlzh)) {
					JSONObject dlzho = JSON.parseObject(dlzh);
					dlId = dlzho.getString("userName");
				}
			}

			// If SjfwUtil.isDigi accepts dlId, it is used directly. Otherwise it is posted as cm,
			// and the server's reply becomes the dlId.
			final boolean isDigi = SjfwUtil.isDigi(dlId);

			if (isDigi) {

				Bundle bundle = new Bundle();
				bundle.putString("dlId", dlId);
				bundle.putString("czsId", czsId);
				sendMessage(MSG_WEBVIEW, bundle);
			} else {
				String url = SjfwConstant.SJFW_URL + "/jj!aj.a";

				Map<String, String> params = new HashMap<String, String>();
				params.put("cm", dlId);

				GetServerPostByHttpService request = new GetServerPostByHttpService(
						url, params, null, new ResultCallback() {
							@Override
							public void onSuccess(Object jsonStr)
									throws JSONException {
								String result = (String) jsonStr;

								Bundle bundle = new Bundle();
								bundle.putString("dlId", result);
								bundle.putString("czsId", czsId);
								sendMessage(MSG_WEBVIEW, bundle);
							}

							@Override
							public void onFail(int errorCode) {
								// On failure only a log line is written, so no MSG_WEBVIEW follows
								// and the payment flow stops.
								Log.e("error getDlIdByCmch",
										String.valueOf(errorCode));
							}
						});
				mDefaultThreadPool.execute(request);
			}
		}

		if (msg.what == MSG_WEBVIEW) {
			String dlId = msg.getData().getString("dlId").toString();
			String czsId = msg.getData().getString("czsId").toString();

			Intent intent = new Intent(this, ZfView.class);
			// hsOrHd "0" makes ZfView open ZhaFeiJiaoNa when the payment pages end or back is
			// pressed.
			intent.putExtra("hsOrHd", "0");
			// Example: with KJZF_URL P, czsId "7", ddlsh "A1" and dlId "9", the URL is
			// P?czsId=7&ddlsh=A1&hsOrHd=0&dlId=9. ddlsh is read from the field, so it reflects the
			// last 1000 response if one arrived.
			String kjzfUrl = SjfwConstant.KJZF_URL + "?czsId=" + czsId
					+ "&ddlsh=" + ddlsh + "&hsOrHd=0" + "&dlId=" + dlId;
			intent.putExtra("zfUrl", kjzfUrl);
			startActivity(intent);
		}
		// Messages, including error codes posted by the callbacks, also reach the base class
		// handler.
		super.handleMyMessage(msg);
	}
}
