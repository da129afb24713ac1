/*
 * Shows one short message passed as JSON in the "DETAIL" extra, as ShortMessage sends it for a
 * tapped row. It fills the title, send time and body, and shows the sender's name only when one is
 * present.
 */
package com.alsabex.nj.ntsjfw.activity.info;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.widget.NavigationBar;

public class MsgXiangQing extends AppBaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.msg_xiangqing;
	}

	@Override
	protected void setupView() {
		String data = getIntent().getStringExtra("DETAIL");
		JSONObject dxx = JSON.parseObject(data);
		
		NavigationBar navbar = (NavigationBar)findViewById(R.id.msg_title);// 设置标题
		String strXxbt = dxx.getString("xxbt");
		// A title longer than eight characters is cut to eight plus "...", so a ten-character
		// "xxbt" shows eight characters and an ellipsis.
		if(strXxbt.length()>8){
			strXxbt = strXxbt.substring(0, 8)+"...";
		}
		navbar.setTitle(strXxbt);
		
		TextView timeTv=(TextView) findViewById(R.id.msg_lbl_time);
		timeTv.setText(dxx.getString("fssj"));//设置发布时间
		TextView contentTv=(TextView) findViewById(R.id.msg_lbl_neirong);
		// The body "xxnr" is set as plain text, not parsed as HTML.
		contentTv.setText(dxx.getString("xxnr"));//设置通知内容
		
		JSONObject fsrObject = dxx.getJSONObject("fsr");
		if(fsrObject!=null){
			String xm =fsrObject.getString("xm");
			// The name view is made visible only when "fsr" exists and its "xm" passes
			// CommonUtil.isNull; otherwise it keeps the visibility the layout gives it.
			if(!CommonUtil.isNull(xm)){
				TextView nameTv =(TextView) findViewById(R.id.msg_lbl_name);
				nameTv.setText(xm);
				nameTv.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void initializData() {


	}
	
}
