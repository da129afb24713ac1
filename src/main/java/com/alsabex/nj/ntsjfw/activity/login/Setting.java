/*
 * Lets the user edit the server IP and port. setupView fills both fields from the
 * "SAVE_TAG_SERVER" preferences, or from the current SjfwConstant values when nothing is stored.
 * The save button runs saveSetting, which validates both fields, stores them, copies them into the
 * static SjfwConstant fields and then closes the screen.
 */
package com.alsabex.nj.ntsjfw.activity.login;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.widget.NavigationBar;

/**
 * 配置Activity
 * 
 */
public class Setting extends AppBaseActivity {

	private EditText txtIp;
	private EditText txtPort;

	@Override
	protected int getLayoutId() {
		return R.layout.login_setting;
	}

	@Override
	protected void setupView() {
		NavigationBar navBar = (NavigationBar) findViewById(R.id.setting_navbar);
		navBar.hideHomeButton();
		// The file name and keys must match the ones saveSetting writes, or saved values will not
		// be read back here.
		SharedPreferences preferences = getSharedPreferences("SAVE_TAG_SERVER",
				MODE_PRIVATE);
		String ip = preferences.getString("SAVE_SERVER_IP", "");
		String port = preferences.getString("SAVE_SERVER_PORT", "");
		this.txtIp = (EditText) findViewById(R.id.setting_txt_ip);
		// An empty stored value, as on first run, shows the current static SjfwConstant value
		// instead. That value may already have been changed by an earlier save in the same
		// process.
		this.txtIp.setText(CommonUtil.isNull(ip) ? SjfwConstant.SJFW_URL_YDIP
				: ip);
		this.txtPort = (EditText) findViewById(R.id.setting_txt_port);
		this.txtPort.setText(CommonUtil.isNull(port) ? SjfwConstant.SJFW_URL_YDDK
				: port);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.setting_btn_save);
		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				saveSetting();
			}
		});
	}

	@Override
	protected void initializData() {
	}

	/**
	 * 保存设置
	 */
	private void saveSetting() {
		String ip = txtIp.getText().toString();
		String port = txtPort.getText().toString();
		// The checks run in order and stop at the first failure, so only one toast shows. For
		// example, an empty IP together with a bad port reports only the empty IP.
		if (CommonUtil.isNull(ip)) {
			show(R.string.setting_msg_ip_empty, Toast.LENGTH_SHORT);
		} else if (!CommonUtil.checkIp(ip)) {
			show(R.string.setting_msg_ip_err, Toast.LENGTH_SHORT);
		} else if (CommonUtil.isNull(port)) {
			show(R.string.setting_msg_port_empty, Toast.LENGTH_SHORT);
		} else if (!CommonUtil.checkPort(port)) {
			show(R.string.setting_msg_port_err, Toast.LENGTH_SHORT);
		} else {
			SharedPreferences share = getSharedPreferences("SAVE_TAG_SERVER",
					MODE_PRIVATE);
			// Each key is written in its own edit and its own synchronous commit, so IP and port
			// are stored one after the other.
			share.edit().putString("SAVE_SERVER_IP", ip).commit();
			share.edit().putString("SAVE_SERVER_PORT", port).commit();
			// Setting the static fields lets code that reads SjfwConstant in this process use the
			// new address without reading the preferences again.
			SjfwConstant.SJFW_URL_YDIP = ip;
			SjfwConstant.SJFW_URL_YDDK = port;
			show(R.string.setting_msg_save_ok, Toast.LENGTH_SHORT);
			ActivityManager.finishActivityByName(getClass().getName());
		}
	}

}
