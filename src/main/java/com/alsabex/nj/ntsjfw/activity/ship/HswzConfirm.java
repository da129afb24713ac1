/*
 * Shows one violation record, passed as JSON text in the "message" extra, by its "cmch", "wzyy"
 * and "wzsj" fields. The confirm button sends a request with the record's "hsdzsbId" on
 * mDefaultThreadPool. A successful callback posts MSG_SUCCESS, whose handler shows a toast and
 * opens HswzMessage. Any key press closes this screen and opens HswzMessage.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

/**
 * 海事违章处理确认
 *
 */

public class HswzConfirm extends AppBaseActivity {
	/**
	 * Posted by the confirm request's success callback. Failures post their error code instead.
	 */
	private static final int MSG_SUCCESS = 10;
	
	@Override
	protected int getLayoutId() {
		return R.layout.hswz;
	}

	@Override
	protected void setupView() {
		// The caller must supply the "message" extra, since toString is called on it directly.
		String msg = getIntent().getStringExtra("message").toString();
		final JSONObject msgObj = JSON.parseObject(msg);
		
		TextView wzcb_content = (TextView) findViewById(R.id.wzcb_content);
		wzcb_content.setText(msgObj.getString("cmch"));
		TextView wzyy_content = (TextView) findViewById(R.id.wzyy_content);
		wzyy_content.setText(msgObj.getString("wzyy"));
		TextView wzsj_content = (TextView) findViewById(R.id.wzsj_content);
		wzsj_content.setText(msgObj.getString("wzsj"));
		ImageButton wzclqr = (ImageButton) findViewById(R.id.wzclqr);
		wzclqr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The record's "hsdzsbId" field identifies it in the confirm request.
				String url = SjfwConstant.SJFW_URL + "/jj!ah.a?si=" + msgObj.getString("hsdzsbId");
				GetServerDataByHttpService request = new GetServerDataByHttpService(url, null, new ResultCallback(){

					@Override
					public void onSuccess(Object obj) throws JSONException {
						// The response body is not inspected, so any successful request counts as
						// confirmed.
						HswzConfirm.this.sendMessage(MSG_SUCCESS, null);
					}

					@Override
					public void onFail(int errorCode) {
						Log.e("error", String.valueOf(errorCode));
						HswzConfirm.this.sendMessage(errorCode, null);
					}
					
				});
				mDefaultThreadPool.execute(request);
						
			}
			
		});
		
	}

	@Override
	protected void initializData() {
		
	}

	@Override
	protected void handleMyMessage(android.os.Message msg) {
		if(msg.what == MSG_SUCCESS) {
			this.show("海事违章处理确认成功！", Toast.LENGTH_SHORT);
			
			Intent intent = new Intent(HswzConfirm.this, HswzMessage.class);
			// Opens the list again after the toast; this screen is not finished here.
			startActivity(intent);
		}
		super.handleMyMessage(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, finishes this screen by name and opens HswzMessage before the
		// default key handling runs.
		ActivityManager.finishActivityByName(HswzConfirm.class.getName());
		Intent intent = new Intent(HswzConfirm.this, HswzMessage.class);
		startActivity(intent);
		return super.onKeyDown(keyCode, event);
	}


}
