/*
 * Drives the delay-request form for the ship identified by SjfwConstant.CBID. Network callbacks
 * only post messages, and views are changed only in handleMyMessage and onActivityResult.
 * initializData posts 1001, which fetches the registration. Its reply arrives as 1000 and either
 * records an ineligible state in sfksb and closes, or fills the form. Tapping the reason field
 * gets the reason list from the "YSYY" cache or the server and opens DialogRadioSelect. The submit
 * button posts the reason and reports the server's boolean reply in a SimpleDialog through
 * REG_MSG_SAVE.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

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
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.widget.DialogRadioSelect;
import com.alsabex.nj.ntsjfw.widget.SimpleDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 延时申请.
 */

public class Yssq extends AppBaseActivity {

	/**
	 * These message codes share handleMyMessage with the literal codes 1000 and 1001. A failed
	 * request posts its raw error code as the message code.
	 */
	private static final int REG_MSG_SAVE = 10;
	private static final int YSSQ_MULTI_REASON = 11;//多种原因选择

	private SjfwDatabase database;

	/**
	 * True after the user picks "其他". The reason is then read from the free-text EditText instead
	 * of the label.
	 */
	private boolean isOther;

	/**
	 * Holds the result of the registration load. doYssq refuses to submit while it is "-1" to
	 * "-4". The initial "5" and the success value "-5" both let submission go ahead.
	 */
	private String sfksb = "5";

	@Override
	protected int getLayoutId() {
		return R.layout.ship_yssq;
	}

	@Override
	protected void setupView() {
		ImageButton imgYssq = (ImageButton) findViewById(R.id.ship_yssq_sq);
		imgYssq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doYssq();
			}
		});

		TextView ysyy = (TextView) findViewById(R.id.ship_yssq_detail_ysyy);
		ysyy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YssqReason();
			}
		});
	}

	@Override
	protected void initializData() {
		database = SjfwDatabase.getDatabase(this);
		// The load starts through the message handler, so the progress dialog and request are set
		// up in handleMyMessage.
		sendMessage(1001, null);
	}

	@Override
	protected void handleMyMessage(Message msg) {
		if (msg.what == YSSQ_MULTI_REASON){
			dismissProgressDialog();
			Intent it = new Intent(this, DialogRadioSelect.class);
			it.putExtra("title", "延时原因选择");
			// The reason list is passed as its raw JSON string. The key names "xtzdId" and "zdnr"
			// are sent with it, and onActivityResult reads "zdnr" from the returned item.
			it.putExtra("listData",msg.getData().getString("reasons"));
			it.putExtra("idName", "xtzdId");
			it.putExtra("lblName", "zdnr");
			// Request code 0 matches the check in onActivityResult.
			startActivityForResult(it,0);
		}
		if (msg.what == 1001) {
			showProgressDialogWithCustomMessage(this,
					this.getString(R.string.SAVING));
			// The ship id CBID is sent as the query parameter c.
			String url = SjfwConstant.SJFW_URL + "/jj!b.a?c=" + SjfwConstant.CBID;
			GetServerDataByHttpService request = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object response)
								throws JSONException {
							Bundle data = new Bundle();
							data.putString("YSSQINFO", (String) response);
							sendMessage(1000, data);
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error", String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});

			mDefaultThreadPool.execute(request);
		}
		if (msg.what == 1000) {
			dismissProgressDialog();
			String YS_INFO = msg.getData().getString("YSSQINFO");
			// Each sentinel reply records its own code in sfksb, shows its own toast and closes
			// the screen, so the form is never filled.
			if("-1".equals(YS_INFO)) {
				sfksb = "-1";
				show(R.string.INVALID_TERMINAL, Toast.LENGTH_SHORT);
				ActivityManager.finishActivityByName(Yssq.class.getName());
			} else if("-2".equals(YS_INFO)){
				sfksb = "-2";
				show(R.string.INVALID_WSH, Toast.LENGTH_SHORT);
				ActivityManager.finishActivityByName(Yssq.class.getName());
			} else if("-3".equals(YS_INFO)){
				sfksb = "-3";
				show(R.string.INVALID_YDD, Toast.LENGTH_SHORT);
				ActivityManager.finishActivityByName(Yssq.class.getName());
			} else if("-4".equals(YS_INFO)){
				sfksb = "-4";
				show(R.string.INVALID_YYS, Toast.LENGTH_SHORT);
				ActivityManager.finishActivityByName(Yssq.class.getName());
			} else {
				// Any reply other than the four sentinels is parsed as the registration JSON.
				sfksb = "-5";
				JSONObject json = JSON.parseObject(YS_INFO);
				TextView txtYssqDjh = (TextView) findViewById(R.id.ship_yssq_dengjihao);
				txtYssqDjh.setText(json.getString("djh"));

				TextView txtYssqHx = (TextView) findViewById(R.id.ship_yssq_hangxiang);
				txtYssqHx.setText(json.getString("hx"));
				// The raw value set just above is overwritten: "1" displays as 上行, and any other
				// value displays as 下行.
				txtYssqHx.setText("1".equals(json.getString("hx")) ? "上行" : "下行");

				TextView txtYssqSs = (TextView) findViewById(R.id.ship_yssq_suoshuduilie);
				txtYssqSs.setText(json.getString("gzdlmc"));

				TextView txtYssqDjcbz = (TextView) findViewById(R.id.ship_yssq_dengjichuanzhasuo);
				txtYssqDjcbz.setText(json.getString("organiseSimpleName") + "船闸所");

				TextView txtYssqDjr = (TextView) findViewById(R.id.ship_yssq_dengjiren);
				txtYssqDjr.setText(json.getString("xm"));

				TextView txtYssqDjsj = (TextView) findViewById(R.id.ship_yssq_dengjishijian);
				txtYssqDjsj.setText(json.getString("djczsj"));
			}
		}
		if (msg.what == REG_MSG_SAVE) {
			dismissProgressDialog();

			// If the "RESULT" key is absent, getBoolean returns false, so a missing value is
			// reported as a failure.
			Boolean flag = msg.getData().getBoolean("RESULT");
			String mess = "";
			if (flag) {
				mess = Yssq.this.getString(R.string.ship_yssq_reg_success);
			} else {
				mess = Yssq.this.getString(R.string.ship_yssq_reg_fail);
			}

			Intent it = new Intent();
			it.putExtra("title",
					getResources().getString(R.string.ship_yssq_title));
			it.putExtra("content", mess);
			it.setClass(getApplicationContext(), SimpleDialog.class);
			startActivity(it);

			// The screen closes right after starting the result dialog, so the dialog is the last
			// thing the user sees.
			ActivityManager.finishActivityByName(Yssq.class.getName());
		}
		// Every message, including the error codes posted by failed requests, also goes to the
		// base class handler.
		super.handleMyMessage(msg);
	}

	@Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only a returned item under request code 0 is handled. resultCode is not checked, so a
       // non-null data Intent counts as a selection.
       if (requestCode == 0 && data != null){
		   JSONObject json = JSON.parseObject(data.getStringExtra("select_item"));

		   TextView ysyy = (TextView) findViewById(R.id.ship_yssq_detail_ysyy);
		   EditText ysyy_other = (EditText) findViewById(R.id.ship_yssq_txt_ysyy);
		   // Choosing "其他" swaps the label for the free-text box; any other choice shows its text
		   // on the label.
		   if (!"其他".equals(json.getString("zdnr"))) {
			   ysyy.setVisibility(View.VISIBLE);
			   ysyy_other.setVisibility(View.GONE);
			   ysyy.setText(json.getString("zdnr"));
			   isOther = false;
		   } else {
			   ysyy.setVisibility(View.GONE);
			   ysyy_other.setVisibility(View.VISIBLE);
			   isOther = true;
		   }
		}
       super.onActivityResult(requestCode, resultCode, data);
	}

	private void doYssq() {
		// In an ineligible state the matching toast is shown again and no request is sent.
		if ("-1".equals(sfksb)) {
			show(R.string.INVALID_TERMINAL, Toast.LENGTH_SHORT);
		}  else if ("-2".equals(sfksb)) {
			show(R.string.INVALID_WSH, Toast.LENGTH_SHORT);
		}  else if ("-3".equals(sfksb)) {
			show(R.string.INVALID_YDD, Toast.LENGTH_SHORT);
		} else if ("-4".equals(sfksb)) {
			show(R.string.INVALID_YYS, Toast.LENGTH_SHORT);
		} else {
			String ysyy = "";
			if (isOther) {
				EditText ysyyEditText = (EditText) findViewById(R.id.ship_yssq_txt_ysyy);
				ysyy = ysyyEditText.getText().toString();
			} else {
				TextView ysyyTextView = (TextView) findViewById(R.id.ship_yssq_detail_ysyy);
				ysyy = ysyyTextView.getText().toString();
			}

			// An empty reason stops the request and shows a prompt instead.
			if (CommonUtil.isNull(ysyy)) {
				show(R.string.ship_yssq_ysyy_null, Toast.LENGTH_SHORT);
			} else {
				JSONObject ys = new JSONObject();
				// The ship id and reason are put into one JSON object and sent as the single form
				// parameter "ys".
				ys.put("cbId", SjfwConstant.CBID);
				ys.put("ysyy", ysyy);

				String url = SjfwConstant.SJFW_URL + "/jj!c.a";
				Map<String, String> params = new HashMap<>();
				params.put("ys", ys.toString());
				GetServerPostByHttpService request = new GetServerPostByHttpService(
						url, params, null, new ResultCallback() {
							@Override
							public void onSuccess(Object response)
									throws JSONException {
								Bundle data = new Bundle();
								data.putBoolean("RESULT",
										Boolean.valueOf((String) response));
								sendMessage(REG_MSG_SAVE, data);
							}

							@Override
							public void onFail(int errorCode) {
								Log.e("error save", String.valueOf(errorCode));
								sendMessage(errorCode, null);
							}
						});

				mDefaultThreadPool.execute(request);
			}
		}
	}

	private void YssqReason() {
		// If a "YSYY" cache entry exists, its content goes to the dialog under the same "reasons"
		// key as a server reply, and no request is sent.
		TCache cache = database.getCacheByType("YSYY");
		if (cache == null) {
			String url = SjfwConstant.SJFW_URL + "/jj!z.a";
			GetServerDataByHttpService request = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
				@Override
				public void onSuccess(Object response) throws JSONException {
					Bundle data = new Bundle();
					data.putString("reasons", (String) response);
					sendMessage(YSSQ_MULTI_REASON, data);
				}

				@Override
				public void onFail(int errorCode) {
					Log.e("error getYssqlyList", String.valueOf(errorCode));
					sendMessage(errorCode, null);
				}
			});
			mDefaultThreadPool.execute(request);
		} else {
			Bundle data=new Bundle();
			data.putString("reasons",cache.getContent());
			sendMessage(YSSQ_MULTI_REASON,data);
		}
	}
}
