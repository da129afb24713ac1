/*
 * Shows a violation notice whose title and text come from the "title" and "content" extras. OK
 * always opens HomeMenu and then closes this dialog through ActivityManager by class name.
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

/**
 * 
 * @description 弹出违章信息的dialog
 */
public class WeizhangDialog extends AppBaseActivity {

	private Intent intent;
	@Override
	protected void initializData() {
	
	}

	@Override
	protected int getLayoutId() {
		return R.layout.weizhang_dialog;
	}

	@Override
	protected void setupView() {
		
		// The empty BitmapDrawable draws nothing, so no window background shows around the layout.
		getWindow().setBackgroundDrawable(new BitmapDrawable());  
        intent = this.getIntent();
        String title = intent.getStringExtra("title");//标题
        String content = intent.getStringExtra("content");//内容
        
        //标题
        TextView dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_title.getPaint().setFakeBoldText(true);
        // The title is set only when CommonUtil.isNull returns false; otherwise the layout's
        // default title stays.
        if(!CommonUtil.isNull(title)){
        	dialog_title.setText(title);
        }
		//内容
        TextView dialog_content = (TextView) findViewById(R.id.dialog_content);
        dialog_content.getPaint().setFakeBoldText(true);
		// The content is set as given, with no isNull check as for the title.
		dialog_content.setText(content);
		
		//确认按钮（点击事件）
		ImageButton dialog_btn_ok = (ImageButton)findViewById(R.id.dialog_btn_ok);
		dialog_btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no branch here: every OK leads to HomeMenu.
				Intent mIntent = new Intent(WeizhangDialog.this,HomeMenu.class);
				startActivity(mIntent);
				ActivityManager.finishActivityByName(WeizhangDialog.class.getName());
			}
		});
		

	}
}
