/*
 * Settings menu with three rows. The change-password row opens XiuGaiMiMa and the about row opens
 * Info. The log-out row builds a confirmation dialog, and only its positive button runs
 * delCacheZh, which clears the login data, stops both services and opens Login. delCacheZh uses
 * the database field, which is assigned in initializData, so that must run before a confirmed
 * logout.
 */
package com.alsabex.nj.ntsjfw.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.service.SjfwService;
import com.alsabex.nj.ntsjfw.service.SjfwTzggService;

public class SystemSetting extends AppBaseActivity {
	
	private AlertDialog logoutDialog;
	
	private SjfwDatabase database;
	

	@Override
	protected int getLayoutId() {
		return R.layout.system_setting;
	}

	@Override
	protected void setupView() {
		//修改密码
		RelativeLayout xiugaimima_layout = (RelativeLayout)findViewById(R.id.xiugaimima_layout);
		xiugaimima_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSetting.this,XiuGaiMiMa.class);
				startActivity(intent);
			}
		});
		//关于
		RelativeLayout gy_layout = (RelativeLayout)findViewById(R.id.gy_layout);
		gy_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSetting.this,Info.class);
				startActivity(intent);
			}
		});
		//注销登录
		RelativeLayout zxdl_layout = (RelativeLayout)findViewById(R.id.zxdl_layout);
		zxdl_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(SystemSetting.this);
				builder.setTitle("是否注销账号？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed first, and only then is the data cleared and
						// Login started.
						dialog.dismiss();
						delCacheZh();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// A new dialog is built on every tap, and logoutDialog holds only the latest one.
				logoutDialog = builder.create();
				logoutDialog.show();
			}
		});
		
	}

	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);
	}

	/**
	 * 注销登录
	 */
	public void delCacheZh(){
		// The login-account cache key is "DLZH" joined with the CBID constant, the same key
		// XiuGaiMiMa reads the user name from. Each cache delete is skipped when getCacheByType
		// returns null, so logging out twice does not try to delete a missing row.
		TCache dlxxCache = database.getCacheByType("DLZH" + SjfwConstant.CBID);
		if (dlxxCache != null) {
			database.delCache(dlxxCache);
		}
		TCache czjbCache = database.getCacheByType("CZJB");
		if (czjbCache != null) {
			database.delCache(czjbCache);
		}
		TCache cckCache = database.getCacheByType("CCK");
		if (cckCache != null) {
			database.delCache(cckCache);
		}
		// Three xtzd entries are also removed by fixed key, whether or not they exist.
		database.delXtzdByKey("YJQQD");
		database.delXtzdByKey("YJHZ");
		database.delXtzdByKey("EJHZ");
		// Both background services are stopped before the Login screen is started.
		stopService(new Intent(SystemSetting.this, SjfwService.class));
		stopService(new Intent(SystemSetting.this, SjfwTzggService.class));
		Intent intent = new Intent(SystemSetting.this, Login.class);
		// No intent flags are set and this activity is not finished here.
		startActivity(intent);
	}

}
