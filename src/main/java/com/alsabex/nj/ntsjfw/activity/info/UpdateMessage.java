/*
 * Shows the update notes from the "update_content" extra as HTML under a title built from two
 * string resources. Its OK button returns the "username" and "password" extras it was started with
 * as a RESULT_OK result, then finishes through ActivityManager by class name. The caller receives
 * them only if it started this screen for a result.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.activity.login.Login;

/**
 * 
 * 
 * @description 升级提示页面
 */
public class UpdateMessage extends AppBaseActivity{

	@Override
	protected int getLayoutId() {
		return R.layout.update_message;
	}

	@Override
	protected void setupView() {
		Intent intent = getIntent();
		final String update_content = intent.getStringExtra("update_content");
		final String userName=intent.getStringExtra("username");
		final String passWord=intent.getStringExtra("password");
		TextView update_message_title = (TextView) findViewById(R.id.update_message_title);
		update_message_title.setText(getString(R.string.login_logo_version)+getString(R.string.update_title));
		
		TextView update_message_content = (TextView) findViewById(R.id.update_message_content);
		update_message_content.setText(Html.fromHtml(update_content));
		
		ImageButton update_message_btn_ok = (ImageButton) findViewById(R.id.update_message_btn_ok);
		update_message_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This intent only carries the result data back to the caller; setResult does not
				// start Login.
				Intent intent = new Intent(UpdateMessage.this,
						Login.class);
				intent.putExtra("username", userName);
				intent.putExtra("password", passWord);
				// The result is set before finishing because it is delivered to the caller when
				// the activity finishes.
				setResult(RESULT_OK, intent);
				ActivityManager.finishActivityByName(UpdateMessage.class.getName());
				
			}
		});
	}

	@Override
	protected void initializData() {
	
	}
	
	
}
