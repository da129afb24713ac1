/*
 * Forced-update dialog whose only action downloads the new APK and closes. On OK it parses the
 * "qzgx" extra, which holds "updateXx" and "newVersion". The first "updateXx" entry's "address"
 * becomes the download URI, and "newVersion" goes into the file name.
 */
package com.alsabex.nj.ntsjfw.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.activity.UpdateManager;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

public class QzUpdateDialog extends AppBaseActivity {
	/**
	 * Created in initializData and used by the OK click handler.
	 */
	private UpdateManager updateManager;
	
	@Override
	protected int getLayoutId() {
		return R.layout.qzgxts_dialog;
	}

	@Override
	protected void setupView() {
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		
		ImageButton qzgx_ok = (ImageButton)findViewById(R.id.qzgx_ok);
		
		
		// 强制升级
		qzgx_ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String result = getIntent().getStringExtra("qzgx");
				
				
				JSONObject updateInfo = JSON.parseObject(result);
				
				JSONArray updateArray = updateInfo.getJSONArray("updateXx");
				// With an empty list no download starts, but the dialog still closes.
				if(updateArray.size()>0 ) {
					JSONObject update = updateArray.getJSONObject(0);
					
					updateManager.setUpdateUri(update.getString("address"));
					// For example, newVersion "2.1" gives "SJFW2.1.apk".
					updateManager.setFileName("SJFW"+updateInfo.getString("newVersion")+".apk");
					updateManager.startDownloading();
				}
				
				ActivityManager.finishActivityByName(QzUpdateDialog.class.getName());
				
				updateManager.unregisterReceiver();
			}
		});
	
	}

	@Override
	protected void initializData() {
		updateManager = new UpdateManager(this,SjfwConstant.SJFW_URL);
	}

}
