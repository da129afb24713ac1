/*
 * Shows an unpaid harbour fee record and leads its payment. On start the record detail is fetched,
 * and MSG_SUCCESS_HS fills the labels and fee rows and keeps the order number in ddlsh. Tapping
 * pay posts the two ids from the intent to fetch wyszId and a payment URL. GET_ZFURL then requests
 * that URL with wyszId and the order number, and MSG_WEBVIEW opens ZfjnView with the reply. The
 * pay-later button only closes the screen.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import java.util.HashMap;
import java.util.Map;

public class HsJiaoFu extends AppBaseActivity{
	private Intent mIntent;
	
	/**
	 * These message codes name the steps of the detail and payment flow; each one is passed to
	 * sendMessage and dispatched in handleMyMessage.
	 */
	private static final int NETWORK_HSREQUEST_QUERY = 100;
	private static final int MSG_YH_SUCCESS = 101;
	private static final int MSG_WEBVIEW = 103;
	private static final int MSG_FAIL = 102;
	private static final int MSG_SUCCESS_HS = 104;
	private static final int GET_ZFURL = 105;
	/**
	 * The record id comes from the intent. The detail query uses it, and it is handed on to
	 * ZfjnView.
	 */
	private String hsdzsbId;
	/**
	 * The order number set from the detail reply and appended to the payment URL; it stays null
	 * until the detail has been shown.
	 */
	private String ddlsh;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.hs_payment_main_menu;
	}

	@Override
	protected void setupView() {
		
		mIntent = getIntent();
		hsdzsbId = mIntent.getStringExtra("hsdzsbId");
		ImageButton ljfkButton = (ImageButton) findViewById(R.id.payment_main_menu_ljfk);
		ljfkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order number comes with the detail; until it has loaded there is nothing to pay.
				if (ddlsh == null) {
					return;
				}
				//请求门户，获取缴费地址
				String hssId = mIntent.getStringExtra("hssId");
				String czsId = mIntent.getStringExtra("czsId");
				String url = SjfwConstant.SJFW_URL + "/kk!z.a";
				Map<String,String> map = new HashMap<String,String>();
				map.put("ci", czsId);
				map.put("hssId", hssId);
				GetServerPostByHttpService request = new GetServerPostByHttpService(url,map,null,new ResultCallback() {
					@Override
					public void onSuccess(Object obj) throws JSONException {
						// The reply must carry wyszId and zfUrl; both go to the GET_ZFURL step in
						// a bundle.
						String result = (String) obj;
						JSONObject object = JSON.parseObject(result);
						Bundle bundle = new Bundle();
						bundle.putString("str", object.getString("wyszId").toString());
						bundle.putString("zfUrl", object.getString("zfUrl").toString());
						sendMessage(GET_ZFURL, bundle);
					}

					// A failure goes to the base handler, which shows its toast.
					@Override
					public void onFail(int errorCode) {
						sendMessage(errorCode, null);
					}
				});
				mDefaultThreadPool.execute(request);
			}
		});
		
		ImageButton zbfkButton = (ImageButton) findViewById(R.id.payment_main_menu_zbfk);
		zbfkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pay-later only closes this screen, and no request is made.
				ActivityManager.finishActivityByName(HsJiaoFu.class.getName());
			}
		});
	}

	@Override
	protected void initializData() {
		// Only the detail query starts here; the payment steps wait for the pay button.
		sendMessage(NETWORK_HSREQUEST_QUERY, null);

	}

	@Override
	protected void handleMyMessage(Message msg) {
		if(msg.what==GET_ZFURL){
			//获取缴费地址，进行页面跳转
			String zfUrl = msg.getData().getString("zfUrl").toString();
			String wyszId= msg.getData().getString("str").toString();
			GetServerDataByHttpService urlRequest = new GetServerDataByHttpService(zfUrl+"?wyszId="+wyszId+"&OrderNo="+ddlsh,null, new ResultCallback() {
						@Override
						public void onSuccess(Object obj) throws JSONException {
							String result = (String) obj;
							Bundle bundle = new Bundle();
							bundle.putString("result", result);
							sendMessage(MSG_WEBVIEW, bundle);
						}

						@Override
						public void onFail(int errorCode) {
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(urlRequest);
		}
		if (msg.what == NETWORK_HSREQUEST_QUERY) {
			// This calls the same endpoint as HsJiaoFeiChaXunXx, and a "-1" reply is the same
			// invalid-terminal marker, turned into -99.
			String url = SjfwConstant.SJFW_URL + "/jj!ab.a?&si=" + hsdzsbId;
			GetServerDataByHttpService hsRequest = new GetServerDataByHttpService(url,null,new ResultCallback() {
						@Override
						public void onSuccess(Object obj) throws JSONException {
							String result = (String) obj;
							if ("-1".equals(result)) {
								sendMessage(SjfwConstant.MSG_INVALID, null);
								return;
							}
							Bundle bundle = new Bundle();
							bundle.putString("PAYINFO", result);
							sendMessage(MSG_SUCCESS_HS, bundle);
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error", String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(hsRequest);
		}
		if (msg.what == MSG_SUCCESS_HS) {
			Bundle bundle = msg.getData();
			JSONObject object = JSON.parseObject(bundle.getString("PAYINFO"));
			
			// Only the first comma-separated part of ddh is kept: "A1,A2" becomes "A1".
			ddlsh=object.getString("ddh");
			ddlsh=ddlsh.split(",")[0];
			TextView cmchTextView = (TextView) findViewById(R.id.payment_zfjn_detail_cmch);
			cmchTextView.setText(object.getString("cmch"));
			
			TextView gzfLabelTextView = (TextView) findViewById(R.id.payment_zfjn_gzf);
			// The label is prefixed with the station name from jfczs.
			gzfLabelTextView.setText(object.getString("jfczs") + "海事所港务费：");
			
			
			TextView gzfTextView = (TextView) findViewById(R.id.payment_zfjn_detail_gzf);
			gzfTextView.getPaint().setFakeBoldText(true);
			gzfTextView.setText(object.getString("fyzj") + "元");
			
			TextView sjTextView = (TextView) findViewById(R.id.payment_zfjn_detail_sj);
			sjTextView.setText(object.getString("djczsj"));
			
			String qtfy = object.getString("qtfy");
			String hcgwf = object.getString("hcgwf");
			String bzgwf = object.getString("bzgwf");
			// Fee components that are absent from the reply are skipped, in the fixed order
			// voyage, supplementary, other. Only the last row built gets item_last.
			JSONArray gwfArray = new JSONArray();
			if (hcgwf != null) {
				JSONObject gwfObject = new JSONObject();
				gwfObject.put("jflx", "航次港务费");
				gwfObject.put("sfje", hcgwf);
				gwfArray.add(gwfObject);
			}
			
			if (bzgwf != null) {
				JSONObject gwfObject = new JSONObject();
				gwfObject.put("jflx", "补征港务费");
				gwfObject.put("sfje", bzgwf);
				gwfArray.add(gwfObject);
			}
			
			if (qtfy != null) {
				JSONObject gwfObject = new JSONObject();
				gwfObject.put("jflx", "其它");
				gwfObject.put("sfje", qtfy);
				gwfArray.add(gwfObject);
			}
			
			LinearLayout detail = (LinearLayout) findViewById(R.id.payment_jfcx_layout_detail);
			// 动态配置缴费详情
			LayoutInflater inflater = getLayoutInflater();
			for (int i = 0; i < gwfArray.size(); i++) {
				JSONObject obj = gwfArray.getJSONObject(i);
				ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.payment_detail_item, null);
				if (i != (gwfArray.size() - 1)) {
					viewGroup.setBackgroundResource(R.drawable.item);
				} else {
					viewGroup.setBackgroundResource(R.drawable.item_last);
				}
				// 赋值
				TextView jflxTextView = (TextView) viewGroup.findViewById(R.id.payment_detail_fylx);
				jflxTextView.setText(obj.getString("jflx"));
				TextView sfjeTextView = (TextView) viewGroup.findViewById(R.id.payment_detail_fyje);
				sfjeTextView.setText(obj.getString("sfje") + "元");
				detail.addView(viewGroup);
			}
			
		}
		if (msg.what == MSG_WEBVIEW) {
			// hsOrHd "1" is passed along with the record id and the payment page text for ZfjnView
			// to use.
			Intent intent = new Intent(this, ZfjnView.class);
			intent.putExtra("hsOrHd", "1");
			intent.putExtra("hsdzsbId", hsdzsbId);
			intent.putExtra("result", msg.getData().getString("result"));
			startActivity(intent);
		}
		
		// This code arrives when the detail query gets a "-1" reply, and it shows a long
		// invalid-terminal toast.
		if(msg.what == SjfwConstant.MSG_INVALID){
			show(R.string.INVALID_TERMINAL, Toast.LENGTH_LONG);
		}
		if(msg.what == MSG_FAIL){
			show(R.string.yh_msg_error , Toast.LENGTH_SHORT);
		}
		super.handleMyMessage(msg);
	}
}
