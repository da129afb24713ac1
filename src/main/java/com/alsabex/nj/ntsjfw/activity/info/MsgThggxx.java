/*
 * Shows the detail of one item passed as JSON in the "DETAIL" extra, filling the title bar from
 * "ggbt", the time from "ggsj" and the body from "ggnr".
 */
package com.alsabex.nj.ntsjfw.activity.info;

import android.text.Html;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.widget.NavigationBar;

public class MsgThggxx extends AppBaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.info_msg_thggxx;
	}

	@Override
	protected void setupView() {
		String data = getIntent().getStringExtra("DETAIL");
		JSONObject thgg = JSON.parseObject(data);
		
		NavigationBar navbar = (NavigationBar)findViewById(R.id.msg_title);// 设置标题
		// A title longer than nine characters is cut to its first nine plus "...", so a
		// twelve-character "ggbt" shows nine characters and an ellipsis.
		if(thgg.getString("ggbt").length()>9){
			String ggbt = thgg.getString("ggbt").substring(0, 9)+"...";
			navbar.setTitle(ggbt);
		}else{
			navbar.setTitle(thgg.getString("ggbt"));
		}
		
		TextView timeTv=(TextView) findViewById(R.id.msg_lbl_time);
		timeTv.setText(thgg.getString("ggsj"));//设置发布时间		
		TextView contentTv=(TextView) findViewById(R.id.msg_lbl_neirong);
		// "ggnr" is rendered as HTML markup, while the time is set as plain text.
		contentTv.setText(Html.fromHtml(thgg.getString("ggnr")));//设置通知内容
	}

	@Override
	protected void initializData() {


	}
	
}
