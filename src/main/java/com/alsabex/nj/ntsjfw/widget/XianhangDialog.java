/*
 * Shows a navigation-limit notice whose "content" extra is split into two text views, with the
 * second part drawn in bold. The title comes from the "title" extra and is used only when
 * CommonUtil.isNull returns false. OK always opens HomeMenu and then closes this dialog through
 * ActivityManager by class name.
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
 * @description 弹出限航信息的dialog
 */
public class XianhangDialog extends AppBaseActivity {

	private Intent intent;
	@Override
	protected void initializData() {
	
	}

	@Override
	protected int getLayoutId() {
		return R.layout.xianhang_dialog;
	}

	@Override
	protected void setupView() {
		// The empty BitmapDrawable draws nothing, so no window background shows around the layout.
		getWindow().setBackgroundDrawable(new BitmapDrawable());  
        intent = this.getIntent();
        String title = intent.getStringExtra("title");//标题
        String content = intent.getStringExtra("content");//内容
        // The content is split on 限, which is itself dropped. Example: "A限B" gives "A" and "B";
        // with "A限B限C", C is not shown. Without a second part the bold line stays empty.
        String des[] = content.split("限");
        String content1 = des[0];
        String content2 = des.length > 1 ? des[1] : "";
        
        //标题
        TextView dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_title.getPaint().setFakeBoldText(true);
        if(!CommonUtil.isNull(title)){
        	dialog_title.setText(title);
        }
		//内容
        TextView dialog_content = (TextView) findViewById(R.id.dialog_content);
		// The first part is shown in the plain dialog_content view.
		dialog_content.setText(content1);
		TextView iv_thumbnail = (TextView) findViewById(R.id.iv_thumbnail);
		iv_thumbnail.getPaint().setFakeBoldText(true);
		// The second part goes to the bold TextView with id iv_thumbnail; for "A限B" that view
		// shows "B".
		iv_thumbnail.setText(content2);
		
		//确认按钮（点击事件）
		ImageButton dialog_btn_ok = (ImageButton)findViewById(R.id.dialog_btn_ok);
		dialog_btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit for every notice: HomeMenu is started before this dialog is closed by
				// name.
				Intent mIntent = new Intent(XianhangDialog.this,HomeMenu.class);
				startActivity(mIntent);
				ActivityManager.finishActivityByName(XianhangDialog.class.getName());
			}
		});
		

	}
}
