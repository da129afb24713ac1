/*
 * Shows the details of one payment record. initializData posts message 1001, and its branch
 * requests the record from the server using the djId and ddlsh intent extras, running on the
 * default thread pool. The callback posts 1000 with the raw JSON string stored under PAYJFXX. It
 * posts MSG_INVALID when the reply is "-1", and posts the error code itself on failure. Message
 * 1000 fills the summary text views and adds one inflated row per jfArr entry, and every message
 * is then passed on to the base handler.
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

/**
 * 缴费查询信息类
 */
public class JiaoFeiChaXunXx extends AppBaseActivity {

	/**
	 * Holds the launching intent; the 1001 branch reads it again before building the request.
	 */
	private Intent mIntent;
	/**
	 * 获取布局id
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.payment_jfcx_xx;
	}

	/**
	 * 加载布局
	 */
	@Override
	protected void setupView() {
		
	}
	/**
	 * 给控件赋值
	 */
	@Override
	protected void initializData() {
		mIntent = getIntent();
		// The request is not started here: posting 1001 makes handleMyMessage build the URL and
		// queue the call.
		sendMessage(1001,null);
	}
	
   @Override
   protected void handleMyMessage(Message msg) {
		
	   if (msg.what == 1001) {
			mIntent = getIntent();
			String djId = mIntent.getStringExtra("djId");
			String ddlsh = mIntent.getStringExtra("ddlsh");
			// Both extras are appended as they are to the query string.
			String url = SjfwConstant.SJFW_URL + "/jj!w.a?cd="+djId+"&p="+ddlsh;
			GetServerDataByHttpService request = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object jsonStr)
								throws JSONException {
							// Results go back through sendMessage so that views are only touched
							// inside handleMyMessage; the exact reply "-1" is turned into
							// MSG_INVALID instead of being parsed.
							if ("-1".equals(jsonStr)) {
								sendMessage(SjfwConstant.MSG_INVALID, null);
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("PAYJFXX", (String) jsonStr);
								sendMessage(1000, bundle);
							}
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error", String.valueOf(errorCode));
							// The error code itself becomes the message's what value, so it is
							// left to super.handleMyMessage at the end of this method.
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(request);
		}
		if (msg.what == 1000) {
			// 填充缴费查询信息
			JSONObject jbo = JSON.parseObject(msg.getData().getString(
					"PAYJFXX"));
			
			
			TextView jfje = (TextView) findViewById(R.id.payment_jfcxxx_jfje);
			jfje.setText(jbo.getString("fyzj") + "元");
			
			TextView jffs = (TextView) findViewById(R.id.payment_jfcxxx_jffs);
			jffs.setText(jbo.getString("sklx"));
			
			TextView jfsj = (TextView) findViewById(R.id.payment_jfcxxx_jfsj);
			jfsj.setText(jbo.getString("sfsj"));
			
			TextView jfczs = (TextView) findViewById(R.id.payment_jfcxxx_jfczs);
			jfczs.setText(jbo.getString("jfczs"));
			
			TextView djh = (TextView) findViewById(R.id.payment_jfcxxx_djh);
			djh.setText(jbo.getString("djh"));
			
			
			
			TextView djr = (TextView) findViewById(R.id.payment_jfcxxx_djr);
			djr.setText(jbo.getString("djczr"));
			
			TextView djsj = (TextView) findViewById(R.id.payment_jfcxxx_djsj);
			djsj.setText(jbo.getString("djczsj"));
			
			// 处理缴费类型数组
			JSONArray array = jbo.getJSONArray("jfArr");
			LinearLayout jfcx_detail_lo = (LinearLayout) findViewById(R.id.payment_jfcx_layout_detail);
			// LayoutInflater,它的作用类似于findViewById(),不同点是LayoutInflater是用来找res/layout/下的xml
			// 布局文件,并且实例化,而findViewById()是找具体某个widget控件(如:TextView,Button等)
			LayoutInflater inflater = getLayoutInflater();
			// Each jfArr entry becomes one payment_detail_item row appended to
			// payment_jfcx_layout_detail, so handling 1000 again would add the rows a second time.
			for (int i = 0; i < array.size(); i++) {
				JSONObject jon = array.getJSONObject(i);
				ViewGroup view = (ViewGroup) inflater.inflate(
						R.layout.payment_detail_item, null);
				
				// With three entries, rows 0 and 1 get the item background and row 2 gets
				// item_last; a single entry gets only item_last.
				if(i != array.size()-1){
					view.setBackgroundResource(R.drawable.item);
				}else{
					view.setBackgroundResource(R.drawable.item_last);
				}
				
				TextView fylxText = (TextView) view
						.findViewById(R.id.payment_detail_fylx);
				fylxText.setText(jon.getString("jflx"));
				TextView fyjeText = (TextView) view
						.findViewById(R.id.payment_detail_fyje);
				fyjeText.setText(jon.getString("sfje") + "元");
				jfcx_detail_lo.addView(view);
			}
		}
		// This branch closes the progress dialog and shows the invalid-terminal toast; no views
		// are filled.
		if(msg.what == SjfwConstant.MSG_INVALID){
			dismissProgressDialog();
			show(R.string.INVALID_TERMINAL, Toast.LENGTH_LONG);
		}
		// Every message, including those handled above, also reaches the base class handler.
		super.handleMyMessage(msg);
  }
	
}
