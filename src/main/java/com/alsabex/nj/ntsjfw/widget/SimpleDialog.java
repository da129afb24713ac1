/*
 * Shows a title and message taken from the "title" and "content" extras, and on OK opens a screen
 * chosen by the "flag" extra before closing itself. Flag "1" opens HomeMenu, "2" Login and "3"
 * ZhaFeiJiaoNa. Any other value, including a missing flag, only closes the dialog.
 */
package com.alsabex.nj.ntsjfw.widget;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.activity.login.Login;
import com.alsabex.nj.ntsjfw.activity.payment.ZhaFeiJiaoNa;

public class SimpleDialog extends AppBaseActivity {

	private Intent intent;
	/**
	 * Replaced in setupView by the "flag" extra, which is null when the caller sets none.
	 */
	private String flag = "";
	@Override
	protected void initializData() {
	
	}

	@Override
	protected int getLayoutId() {
		return R.layout.common_dialog;
	}

	@Override
	protected void setupView() {
		
		// The empty BitmapDrawable draws nothing, so only the layout itself is visible.
		getWindow().setBackgroundDrawable(new BitmapDrawable());  
        intent = this.getIntent();
        String title = intent.getStringExtra("title");//标题
        String content = intent.getStringExtra("content");//内容
		flag = intent.getStringExtra("flag");
        
        //标题
        TextView dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_title.getPaint().setFakeBoldText(true);
        // The title is set only when CommonUtil.isNull returns false; otherwise the layout's own
        // title text remains.
        if(!CommonUtil.isNull(title)){
        	dialog_title.setText(title);
        }
		//内容
        TextView dialog_content = (TextView) findViewById(R.id.dialog_content);
        dialog_content.getPaint().setFakeBoldText(true);
		dialog_content.setText(content);
		
		//确认按钮（点击事件）
		ImageButton dialog_btn_ok = (ImageButton)findViewById(R.id.dialog_btn_ok);
		dialog_btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing from the constant side lets a null flag match no case and fall through
				// to just closing.
				if("1".equals(flag)){
					Intent mIntent = new Intent(SimpleDialog.this,HomeMenu.class);
					startActivity(mIntent);
				}else if("2".equals(flag)){
					Intent mIntent = new Intent(SimpleDialog.this,Login.class);
					startActivity(mIntent);
				}else if("3".equals(flag)){
					Intent mIntent = new Intent(SimpleDialog.this,ZhaFeiJiaoNa.class);
					startActivity(mIntent);
				}
				// Runs after any startActivity above, so the chosen screen is already requested
				// when this one closes.
				ActivityManager.finishActivityByName(SimpleDialog.class.getName());
			}
		});
	}
}
