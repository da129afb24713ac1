/*
 * Shows the detail of one paid harbour fee record. The record id comes from the launching intent
 * and is sent to the server on a worker thread. A reply of "-1" ends in an invalid-terminal toast;
 * any other reply is parsed into the total, the payment time and one row for each fee component
 * present.
 */
package com.alsabex.nj.ntsjfw.activity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

public class HsJiaoFeiChaXunXx extends AppBaseActivity {
	private Intent mIntent;

	/**
	 * This is the only request code this screen sends itself; 1000 carries the reply text back to
	 * the handler.
	 */
	private static final int NETWORK_HSREQUEST_QUERY = 11;

	@Override
	protected int getLayoutId() {
		return R.layout.hs_payment_jfcx_xx;
	}
	
	@Override
	protected void setupView() {

	}

	@Override
	protected void initializData() {
		mIntent = getIntent();
		// The fetch itself runs in the handler, which reads the record id from the launching
		// intent.
		sendMessage(NETWORK_HSREQUEST_QUERY, null);
	}

	@Override
	protected void handleMyMessage(Message msg) {
		// The "-1" reply ends here: the dialog is closed and a long invalid-terminal toast is
		// shown.
		if(msg.what == SjfwConstant.MSG_INVALID){
			dismissProgressDialog();
			show(R.string.INVALID_TERMINAL, Toast.LENGTH_LONG);
		}
		if (msg.what == NETWORK_HSREQUEST_QUERY) {
			mIntent = getIntent();
			String hsdzsbId = mIntent.getStringExtra("hsdzsbId");
			// The si parameter carries the hsdzsbId passed by the list screen.
			String url = SjfwConstant.SJFW_URL + "/jj!ab.a?si=" + hsdzsbId;
				GetServerDataByHttpService request = new GetServerDataByHttpService(url,null, new ResultCallback() {
							@Override
							public void onSuccess(Object obj) throws JSONException {
								// A reply of "-1" is the server's invalid-terminal marker. Any
								// other reply is passed on as JSON text under PAYJFXX.
								if ("-1".equals(obj)) {
									sendMessage(SjfwConstant.MSG_INVALID, null);
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("PAYJFXX", (String) obj);
									sendMessage(1000, bundle);
								}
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
			Bundle bundle = msg.getData();
			JSONObject object = JSON.parseObject(bundle.getString("PAYJFXX"));
			TextView jfjeTextView = (TextView) findViewById(R.id.payment_jfcxxx_jfje);
			jfjeTextView.setText(object.getString("fyzj") + "元");
			
			TextView jfsjTextView = (TextView) findViewById(R.id.payment_jfcxxx_jfsj);
			jfsjTextView.setText(object.getString("sfsj"));
			
			String qtfy = object.getString("qtfy");
			String hcgwf = object.getString("hcgwf");
			String bzgwf = object.getString("bzgwf");
			// Fee components that are absent from the reply are skipped, in the fixed order
			// voyage, supplementary, other. Example: hcgwf and qtfy present with bzgwf null gives
			// two rows.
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
				ViewGroup viewGroup = (ViewGroup) inflater.inflate(
						R.layout.payment_detail_item, null);
				// Only the last row gets item_last, so with two rows the first gets item and the
				// second item_last. If no component is present, no rows are added.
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
		super.handleMyMessage(msg);
	}
}
