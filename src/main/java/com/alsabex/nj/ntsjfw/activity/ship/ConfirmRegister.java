/*
 * Shows a confirmation screen for a ship declaration that arrives through the Intent as a JSON
 * string (regInfo), a display JSON (regInfoChar) and a status string. setupView fills text rows
 * and icons from the display JSON and wires either a cancel or a confirm button; each stamps
 * "sbzt" into regInfo ("0" to cancel, "1" to declare) and posts MSG_SBQR. On MSG_SBQR,
 * handleMyMessage saves three local cache rows keyed by a prefix plus SjfwConstant.CBID, then
 * posts regInfo as parameter "sb" on a worker thread. The reply becomes MSG_SUCCESS, which resets
 * the refresh counters, opens SimpleDialog with the result text and finishes this activity.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.ProperUtil;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.widget.SimpleDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ConfirmRegister extends AppBaseActivity {
	
	/**
	 * Set in initializData and used only by the MSG_SBQR branch of handleMyMessage, which depends
	 * on it already being set.
	 */
	private SjfwDatabase database;// 数据库
	/**
	 * 比对后的确认
	 */
	private static final int MSG_SBQR = 10;
	private String regStatus;// 申报状态
	/**
	 * The button handlers replace this with a copy that carries the chosen sbzt value, so the
	 * value sent is the one from the last click.
	 */
	private String regInfo;// 申报的json信息
	private String regInfoChar;// 申报的展示信息
	/**
	 * The server reply travels in this message's Bundle under the keys "flag" and "msg".
	 */
	private static final int MSG_SUCCESS = 11;// 提交申报信息后返回报文
	@Override
	protected int getLayoutId() {
		return R.layout.ship_register_confirm;
	}

	@Override
	protected void setupView() {
		// regInfoChar is parsed below without any check, so the caller has to supply it as a JSON
		// object string.
		Intent intent = getIntent();
		regInfo = intent.getStringExtra("regInfo");
		regInfoChar = intent.getStringExtra("regInfoChar");
		regStatus = intent.getStringExtra("regStatus");
		final ImageButton confirm_btn_qrsb = (ImageButton) findViewById(R.id.confirm_btn_qrsb);
		// Made clickable again on each setup; the MSG_SUCCESS branch turns it off after a reply.
		confirm_btn_qrsb.setClickable(true);
		// 申报状态为2且SHZT为1时显示取消申报按钮
		if("2".equals(regStatus) && "1".equals(SjfwConstant.SHZT)){
			ImageButton imageButton = (ImageButton) findViewById(R.id.confirm_btn_qxsb);
			((View) imageButton.getParent()).setVisibility(View.VISIBLE);
			// Cancel path: writes sbzt "0" into regInfo and hands both strings to handleMyMessage
			// through the message Bundle.
			imageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JSONObject jsonObject = JSON.parseObject(regInfo);
					jsonObject.put("sbzt", "0");
					regInfo = jsonObject.toString();
					Bundle data = new Bundle();
					data.putString("regInfo", regInfo);
					data.putString("regInfoChar", regInfoChar);
					sendMessage(MSG_SBQR, data);
				}
			});

		}else{
			// Same view as confirm_btn_qrsb above, found again for this branch.
			final ImageButton imageButton = (ImageButton) findViewById(R.id.confirm_btn_qrsb);
			((View) imageButton.getParent()).setVisibility(View.VISIBLE);
			imageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// 申报状态为2时不允许申报
					if ("2".equals(regStatus)) {
						show(R.string.register_msg_reg_disabled, Toast.LENGTH_SHORT);																																		
					} else {
						// Declare path: same steps as cancel but with sbzt "1"; it is reached only
						// when regStatus is not "2".
						JSONObject jsonObject = JSON.parseObject(regInfo);
						jsonObject.put("sbzt", "1");
						regInfo = jsonObject.toString();
						Bundle data = new Bundle();
						data.putString("regInfo", regInfo);
						data.putString("regInfoChar", regInfoChar);
						sendMessage(MSG_SBQR, data);
					}
				}
			});
		}
		JSONObject jsonObject = JSON.parseObject(regInfoChar);
		TextView cmchTextView = (TextView) findViewById(R.id.confirm_detail_cmch);
		cmchTextView.setText(jsonObject.getString("cmch"));
		TextView qdTextView = (TextView) findViewById(R.id.confirm_detail_qd);
		qdTextView.setText(jsonObject.getString("qd"));
		TextView zdTextView = (TextView) findViewById(R.id.confirm_detail_zd);
		zdTextView.setText(jsonObject.getString("zd"));
		TextView yjhzTextView = (TextView) findViewById(R.id.confirm_detail_yjhz);
		yjhzTextView.setText(jsonObject.getString("yjhz"));
		TextView ejhzTextView = (TextView) findViewById(R.id.confirm_detail_ejhz);

		// The second-level row is hidden when ejhz is an empty string; otherwise its text is
		// shown.
		if (!"".equals(jsonObject.getString("ejhz")) && jsonObject.getString("ejhz")!=null) {
			ejhzTextView.setText(jsonObject.getString("ejhz"));
		}
		else{
			LinearLayout confirmRegister_erhz = (LinearLayout) findViewById(R.id.confirmRegister_erhz);
			confirmRegister_erhz.setVisibility(View.GONE);
		}
		
		// Four branches build the same base line (freeboard in mm, draught in m, and "非" prefixed
		// to the dangerous-goods label when sfwxp is "0") and add whichever of czjb and cckjb is
		// non-null. For example, czjb "1" with cckjb null takes the third branch and ends with
		// "超载级别：1".
		String strCzjb = jsonObject.getString("czjb");
		String strCckjb = jsonObject.getString("cckjb");
		String s = "";
		if (strCzjb == null && strCckjb == null) {
			s = "实际干舷" + jsonObject.getString("sjgx") + "毫米，实际吃水"
					+ jsonObject.getString("cs") + "米\n\n" + ("0".equals(jsonObject.getString("sfwxp"))?"非":"") + "危险品";
			TextView sTextView = (TextView) findViewById(R.id.confirm_detail_1);
			sTextView.setText(s);
		} else if (strCzjb == null && strCckjb != null) {
			s = "实际干舷" + jsonObject.getString("sjgx") + "毫米，实际吃水"
					+ jsonObject.getString("cs") + "米\n\n" + ("0".equals(jsonObject.getString("sfwxp"))?"非":"") + "危险品\n\n"
					+ "超长宽：" + strCckjb;
			TextView sTextView = (TextView) findViewById(R.id.confirm_detail_1);
			sTextView.setText(s);
		} else if (strCzjb != null && strCckjb == null) {
			s = "实际干舷" + jsonObject.getString("sjgx") + "毫米，实际吃水"
					+ jsonObject.getString("cs") + "米\n\n" + ("0".equals(jsonObject.getString("sfwxp"))?"非":"") + "危险品\n\n"
					+ "超载级别：" + strCzjb;
			TextView sTextView = (TextView) findViewById(R.id.confirm_detail_1);
			sTextView.setText(s);
		} else {
			s = "实际干舷" + jsonObject.getString("sjgx") + "毫米，实际吃水"
					+ jsonObject.getString("cs") + "米\n\n" + ("0".equals(jsonObject.getString("sfwxp"))?"非":"") + "危险品\n\n"
					+ "超载级别：" + strCzjb+"    "+"超长宽：" + strCckjb;
			TextView sTextView = (TextView) findViewById(R.id.confirm_detail_1);
			sTextView.setText(s);
		}

		String ss = "";
		// Only when the HSJR property equals "1" is the freeboard-and-visa line shown; "未" is used
		// when sfyqz is "0" and "已" for any other value, including null.
		Properties properties = ProperUtil.getProperties(this);
		String sfJrhs =properties.getProperty("HSJR");
		if("1".equals(sfJrhs)){
			ss = "实际干舷" + jsonObject.getString("sjgx") + "(毫米)"+"          ";
			if ("0".equals(jsonObject.getString("sfyqz"))) {
				ss += "未";
			} else {
				ss += "已";
			}
			ss += "签证";
			TextView textView = (TextView) findViewById(R.id.confirm_sjgxAndSfyqz);
			textView.setText(ss);
		}else{
			TextView textView = (TextView) findViewById(R.id.confirm_sjgxAndSfyqz);
			textView.setVisibility(View.GONE);
		}

		TextView scdhTextView = (TextView) findViewById(R.id.confirm_detail_scdh);
		scdhTextView.setText(jsonObject.getString("scdh"));
		TextView czsTextView = (TextView) findViewById(R.id.confirm_detail_ngcz);
		czsTextView.setText(jsonObject.getString("czsName"));
		// The barge list appears only for a non-empty, positive bcsl. The names come from
		// cacheCdxx, one cmch per array element followed by a space, so two elements A and B give
		// "A B ". The loop follows the array length, not bcsl.
		if (!"".equals(jsonObject.getString("bcsl")) && Integer.parseInt(jsonObject.getString("bcsl").toString()) > 0) {
			LinearLayout bcLayout = (LinearLayout) findViewById(R.id.confirm_layout_bc);
			bcLayout.setVisibility(View.VISIBLE);
			JSONArray jsonArray = JSON.parseArray(jsonObject.getString("cacheCdxx"));
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject bcxxObject = JSON.parseObject(jsonArray.get(i).toString());
				stringBuilder.append(bcxxObject.get("cmch") + " ");
			}
			TextView bcTextView = (TextView) findViewById(R.id.confirm_detail_bc);
			bcTextView.setText(stringBuilder.toString());

		}
		// Both icons appear only on an exact "1"; any other value leaves their layout visibility
		// unchanged.
		if ("1".equals(jsonObject.getString("sfyqz"))) {
			ImageView imageView = (ImageView) findViewById(R.id.confirm_detail_qz);
			imageView.setVisibility(View.VISIBLE);
		}
		if ("1".equals(jsonObject.getString("sfwxp"))) {
			ImageView imageView = (ImageView) findViewById(R.id.confirm_detail_wxp);
			imageView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);// 数据库
	}

	@Override
	protected void handleMyMessage(Message msg) {
		if (msg.what == MSG_SBQR) {
			// Read from the Bundle; the local regInfoChar shadows the field of the same name.
			final String strRegInfo = msg.getData().getString("regInfo").toString();
			final String regInfoChar = msg.getData().getString("regInfoChar").toString();
			/**
			 * 申报信息
			 */
			TCache sbxxCache = database.getCacheByType("SBXX" + SjfwConstant.CBID);
			// 不存在
			if (sbxxCache == null) {
				// Insert-or-update on one row per type key, so a repeat submission overwrites the
				// stored declaration instead of adding a row.
				TCache newSbxxCache = new TCache();
				newSbxxCache.setType("SBXX" + SjfwConstant.CBID);
				newSbxxCache.setContent(strRegInfo);
				database.saveCache(newSbxxCache);
			} else {
				sbxxCache.setContent(strRegInfo);
				database.updateCache(sbxxCache);
			}
			/**
			 * 每次申报的信息
			 */
			TCache sbxxGjzCache = database.getCacheByType("SBGJZ" + SjfwConstant.CBID);
			// 不存在
			if (sbxxGjzCache == null) {
				// The display JSON of this submission is kept under its own key with the same
				// insert-or-update steps.
				TCache newSbxxGjzCache = new TCache();
				newSbxxGjzCache.setType("SBGJZ" + SjfwConstant.CBID);
				newSbxxGjzCache.setContent(regInfoChar);
				database.saveCache(newSbxxGjzCache);
			} else {

				sbxxGjzCache.setContent(regInfoChar);
				database.updateCache(sbxxGjzCache);
			}
			/**
			 * 船闸名称
			 */
			JSONObject jsonObject = JSON.parseObject(regInfoChar);
			// The czsName from the display JSON is cached under the "CZSNAME_" key.
			final String strCzsName = jsonObject.getString("czsName").toString();
			TCache czsCache = database.getCacheByType("CZSNAME_" + SjfwConstant.CBID);
			// 不存在
			if (czsCache == null) {
				TCache newCzsCache = new TCache();
				newCzsCache.setType("CZSNAME_" + SjfwConstant.CBID);
				newCzsCache.setContent(strCzsName);
				database.saveCache(newCzsCache);
			} else {
				czsCache.setContent(strCzsName);
				database.updateCache(czsCache);
			}

			// The cache writes above finish before the request starts, so the local copies remain
			// even when the post fails.
			String url = SjfwConstant.SJFW_URL + "/jj!j.a";
			Map<String, String> hm = new HashMap<String, String>();
			hm.put("sb", strRegInfo);
			// Closed again either in onFail or in the MSG_SUCCESS branch.
			showProgressDialog(this);
			GetServerPostByHttpService request = new GetServerPostByHttpService(url, hm, null, new ResultCallback() {

				@Override
				public void onSuccess(Object result) throws JSONException {

					JSONObject jsonObject = JSON.parseObject((String) result);
					String code = "";
					String text = "";
					// Only the last key/value pair of the reply is kept: {"0":"ok"} gives code "0"
					// and text "ok". With several keys, the result depends on fastjson's key
					// order.
					Iterator<String> iterator = jsonObject.keySet().iterator();
					while (iterator.hasNext()) {
						code = iterator.next();
						text = jsonObject.getString(code);
					}
					Bundle data = new Bundle();
					data.putString("flag", code);
					data.putString("msg", text);
					sendMessage(MSG_SUCCESS, data);
				}

				@Override
				public void onFail(int errorCode) {
					dismissProgressDialog();
					Log.e("error saveSbxx", String.valueOf(errorCode));
					// The error code is used as the message's what, with no data. This class acts
					// only on MSG_SBQR and MSG_SUCCESS, so any other code reaches only
					// super.handleMyMessage.
					sendMessage(errorCode, null);
				}
			});
			// Runs on the base class's thread pool; the callbacks return to this handler only
			// through sendMessage.
			mDefaultThreadPool.execute(request);
		}

		if (msg.what == MSG_SUCCESS) {
			dismissProgressDialog();
			// 复位刷新
			SjfwConstant.refreshTime = "30000";
			SjfwConstant.elapsedTime = 0;

			Bundle data = msg.getData();
			String code = data.getString("flag");// 是否成功标识(0表示成功)
			String text = data.getString("msg");// 返回报文信息
			final ImageButton imageButton = (ImageButton) findViewById(R.id.confirm_btn_qrsb);
			// Only the confirm button is disabled; the cancel button keeps its listener.
			imageButton.setClickable(false);
			// Code "0" replaces the server text with the local success string; any other code
			// shows the server text unchanged.
			if ("0".equals(code)) {
				text = getResources().getString(R.string.register_msg_reg_success);// 登记成功
			}
			Intent intent = new Intent(getApplicationContext(), SimpleDialog.class);
			intent.putExtra("title", getResources().getString(R.string.register_title));
			intent.putExtra("content", text);
			intent.putExtra("flag", "1");
			startActivity(intent);
			// The dialog is started first, then this screen is finished by class name through
			// ActivityManager.
			ActivityManager.finishActivityByName(ConfirmRegister.class.getName());
		}
		// Runs for every message, including the two handled above.
		super.handleMyMessage(msg);
	}
}
