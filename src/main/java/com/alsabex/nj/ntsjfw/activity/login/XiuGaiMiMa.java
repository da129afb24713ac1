/*
 * Changes the logged-in account's password through three handler steps. The button packs the three
 * fields into a MSG_QUERY_ISEQUAL message. handleMyMessage validates them and sends MSG_QUERY,
 * which posts the account name and both hashed passwords on the thread pool. The callback returns
 * the server's answer as MSG_SUCCESS, whose code chooses the success screen or an error toast.
 * username comes from the login cache in initializData; if that cache or its content is missing,
 * it stays null and is still sent as "ac".
 */
package com.alsabex.nj.ntsjfw.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.widget.SimpleDialog;

import java.util.HashMap;
import java.util.Map;

/**
*1、获取当前账号ID
*2、输入旧密码、新密码、确认密码
*3、验证旧密码ok
*4、输入新密码和确认密码相等符合要求
*5、调用接口修改密码ok
*6、修改密码成功后，要求重新登录
*/
public class XiuGaiMiMa extends AppBaseActivity{
	
	private EditText xgzfmm_jiumima;
	
	private EditText xgzfmm_xinmima;
	
	private EditText xgzfmm_querenmima;
	
	private SjfwDatabase database;
	
	/**
	 * Set only in initializData, from the "userName" field of the login-cache JSON.
	 */
	private String username;
	
	private static final int MSG_QUERY = 1;
	
	private static final int MSG_QUERY_ISEQUAL = 2;

	private static final int MSG_SUCCESS = 3;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.xgzfmm;
	}

	@Override
	protected void setupView() {
		xgzfmm_jiumima = (EditText)findViewById(R.id.xgzfmm_jiumima);
		xgzfmm_xinmima = (EditText)findViewById(R.id.xgzfmm_xinmima);
		xgzfmm_querenmima = (EditText)findViewById(R.id.xgzfmm_querenmima);
		ImageButton xgzfmm_qd = (ImageButton)findViewById(R.id.xgzfmm_qd);
		xgzfmm_qd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strjiumima = xgzfmm_jiumima.getText().toString();
				String strxinmima = xgzfmm_xinmima.getText().toString();
				String strquerenmim = xgzfmm_querenmima.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("jiumima", strjiumima);
				bundle.putString("xinmima", strxinmima);
				bundle.putString("qurenxinmima", strquerenmim);
				// No checks happen here; all validation runs when handleMyMessage receives this
				// message.
				sendMessage(MSG_QUERY_ISEQUAL, bundle);
			}
		});
	}

	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);
		TCache cache = database.getCacheByType("DLZH" + SjfwConstant.CBID);
		if (null != cache) {
			String dlzh = cache.getContent();
			if (!CommonUtil.isNull(dlzh)) {
				// The cache content is parsed as a JSON object, and only its "userName" field is
				// used.
				JSONObject jsonObject = JSON.parseObject(dlzh);
				TextView xgzfmm_zhanghu = (TextView)findViewById(R.id.xgzfmm_zhanghu);
				username = jsonObject.getString("userName");
				xgzfmm_zhanghu.setText(username);
			}
		}
	}

	@Override
	protected void handleMyMessage(Message msg) {
		// These are three separate ifs rather than else-ifs, but a message carries one what value,
		// so at most one block runs for it.
		if (msg.what == MSG_QUERY_ISEQUAL) {
			String jiumima  = msg.getData().getString("jiumima").toString();
			String xinmima = msg.getData().getString("xinmima").toString();
			String qurenxinmima = msg.getData().getString("qurenxinmima").toString();
			// Empty checks come before the match check. For example, old "a", new "b" and confirm
			// "c" pass every empty check, then fail equals and show the mismatch toast.
			if (CommonUtil.isNull(jiumima)){
				show("请输入旧密码!",Toast.LENGTH_SHORT);
				return;
			}else if (CommonUtil.isNull(xinmima)){
				show("请输入新密码!",Toast.LENGTH_SHORT);
				return;
			}else if (CommonUtil.isNull(qurenxinmima)){
				show("请输入确认密码!",Toast.LENGTH_SHORT);
				return;
			}else if (!xinmima.equals(qurenxinmima)){
				show("新密码和确认密码不一致，请重新输入!",Toast.LENGTH_SHORT);
				return;
			}else {
				Bundle bundle = new Bundle();
				bundle.putString("jiumima", jiumima);
				bundle.putString("xinmima", xinmima);
				// The confirmation is dropped; only the old and new passwords go on to the request
				// step.
				sendMessage(MSG_QUERY, bundle);
			}
		}
		if(msg.what == MSG_QUERY){
			String jiumima  = msg.getData().getString("jiumima").toString();
			String xinmima = msg.getData().getString("xinmima").toString();
			String url = SjfwConstant.SJFW_URL + "/kk!b.a";
			Map<String, String> map = new HashMap<String, String>();
			map.put("ac", username);
			// Neither password is sent as typed; both pass through CommonUtil.hash first.
			map.put("om", CommonUtil.hash(jiumima));
			map.put("nm", CommonUtil.hash(xinmima));
			GetServerPostByHttpService request = new GetServerPostByHttpService(url,map,null,new ResultCallback() {
				
				@Override
				public void onSuccess(Object obj) throws JSONException {
					String result = (String) obj;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					sendMessage(MSG_SUCCESS, bundle);
				}
				
				@Override
				public void onFail(int errorCode) {
					// The error code goes to the base handler, which shows its toast; the fields keep
					// their text.
					Log.e("error modifyZhmm", String.valueOf(errorCode));
					sendMessage(errorCode, null);
				}
			});
			// The request runs on mDefaultThreadPool. Its callbacks touch no views and return
			// their results through sendMessage to handleMyMessage.
			mDefaultThreadPool.execute(request);
		}
		if (msg.what == MSG_SUCCESS) {
			
			String result = msg.getData().getString("result").toString();
			// Result codes: "0" is success, "1" is a wrong old password, "2" is an empty account
			// ID, and any other value is shown as a wrong account ID. On success the login cache
			// is deleted before the SimpleDialog screen opens.
			if ("0".equals(result)){
				TCache cache = database.getCacheByType("DLZH" + SjfwConstant.CBID);
				if (cache != null) {
					database.delCache(cache);
				}
				Intent intent = new Intent(this,SimpleDialog.class);
				intent.putExtra("title", "修改密码");
				intent.putExtra("content", "修改密码成功！");
				intent.putExtra("flag", "2");
				startActivity(intent);
			}else if("1".equals(result)){
				// On each failure code, all three fields are cleared so the user enters everything
				// again.
				show("旧密码输入错误，请重新输入!",Toast.LENGTH_SHORT);
				((EditText)findViewById(R.id.xgzfmm_jiumima)).setText("");
				((EditText)findViewById(R.id.xgzfmm_xinmima)).setText("");
				((EditText)findViewById(R.id.xgzfmm_querenmima)).setText("");
			}else if("2".equals(result)){
				show("账号ID为空!",Toast.LENGTH_SHORT);
				((EditText)findViewById(R.id.xgzfmm_jiumima)).setText("");
				((EditText)findViewById(R.id.xgzfmm_xinmima)).setText("");
				((EditText)findViewById(R.id.xgzfmm_querenmima)).setText("");
			}else {
				show("账号ID错误!",Toast.LENGTH_SHORT);
				((EditText)findViewById(R.id.xgzfmm_jiumima)).setText("");
				((EditText)findViewById(R.id.xgzfmm_xinmima)).setText("");
				((EditText)findViewById(R.id.xgzfmm_querenmima)).setText("");
			}
		}
		// Every message, including those handled above, is passed on to the base handler. This is
		// also the path for the error codes sent from onFail.
		super.handleMyMessage(msg);
	}
}
