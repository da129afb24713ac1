/*
 * Shows a ship's sailing registration for confirmation and lets the user cancel it. setupView
 * reads two cache entries keyed by "SBXX" and "SBGJZ" plus SjfwConstant.CBID. If both are empty it
 * posts MSG_SBQR to fetch the record from the server; otherwise it renders the cached flat JSON
 * through showRegInfo. A fetched reply arrives as MSG_SUCCESS and is reshaped into that same flat
 * JSON before display. The cancel button opens a dialog that posts MSG_QXSB, and the server's
 * answer returns as MSG_QXSB_SUCCESS.
 */
package com.alsabex.nj.ntsjfw.activity.ship;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.alsabex.nj.ntsjfw.activity.login.HomeMenu;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 开航注册信息确认
 */
public class ConfirmRegisterInfo extends AppBaseActivity {
	private SjfwDatabase database;
	/**
	 * Raw cached registration content; it is read only for the emptiness test that decides whether
	 * to fetch.
	 */
	private String regInfo;
	/**
	 * Flat JSON with the keys showRegInfo reads (cmch, qd, zd, czjb and so on); this is the string
	 * that is actually rendered.
	 */
	private String regInfoChar;
	private String regStatus;
	private Button qxsbButton;
	/**
	 * Message codes dispatched in handleMyMessage. Network failures post the HTTP error code
	 * itself as the message code, so it only matches these branches if it happens to equal one of
	 * them.
	 */
	private final static int MSG_SBQR = 10;
	private final static int MSG_SUCCESS = 11;
	private final static int	MSG_QXSB				= 12;
	private final static int	MSG_QXSB_SUCCESS	= 13;
	@Override
	protected int getLayoutId() {

		return R.layout.ship_register_confirminfo;
	}

	@Override
	protected void setupView() {
		database = SjfwDatabase.getDatabase(this);
		 TCache cacheSBXX = 
			 database.getCacheByType("SBXX"
						+ SjfwConstant.CBID);
		if (cacheSBXX != null) {
			regInfo = cacheSBXX.getContent();
		}
		 TCache cacheSBGJZ = database.getCacheByType("SBGJZ"
					+ SjfwConstant.CBID);
		if (cacheSBGJZ != null) {
			regInfoChar = cacheSBGJZ.getContent();
		}
		// A fetch happens only when both cache entries are empty. If either has content,
		// regInfoChar is rendered as is.
		if (TextUtils.isEmpty(regInfo) && TextUtils.isEmpty(regInfoChar)) {
			sendMessage(MSG_SBQR, null);
		} else {
			showRegInfo(regInfoChar);
		}		
		qxsbButton = (Button) findViewById(R.id.confirminfo_btn_qxsb);
		qxsbButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				showQXSBConfirm();				
			}
		});
	}

	/**
	 * 显示申报信息
	 */
	protected void showRegInfo(String regInfoChara) {
		JSONObject jsonObject = JSON.parseObject(regInfoChara);
		TextView cmchTextView = (TextView) findViewById(R.id.confirm_detail_cmch);
		cmchTextView.setText(jsonObject.getString("cmch"));
		TextView qdTextView = (TextView) findViewById(R.id.confirm_detail_qd);
		qdTextView.setText(jsonObject.getString("qd"));	
		TextView zdTextView = (TextView) findViewById(R.id.confirm_detail_zd);
		zdTextView.setText(jsonObject.getString("zd"));	
		TextView yjhzTextView = (TextView) findViewById(R.id.confirm_detail_yjhz);
		yjhzTextView.setText(jsonObject.getString("yjhz"));	
		TextView ejhzTextView = (TextView) findViewById(R.id.confirm_detail_ejhz);
		// A null or empty ejhz hides the whole second-level owner row instead of showing a blank
		// value.
		if (!"".equals(jsonObject.getString("ejhz")) && jsonObject.getString("ejhz") != null) {
			ejhzTextView.setText(jsonObject.getString("ejhz"));	
		} else {// 无二级货主时隐藏该行
			LinearLayout confirmRegister_erhz = (LinearLayout) findViewById(R.id.confirmRegister_erhz);
			confirmRegister_erhz.setVisibility(View.GONE);
		}
		
		String strCzjb = jsonObject.getString("czjb");
		String strCckjb = jsonObject.getString("cckjb");
		// Picks one of four texts by which of czjb and cckjb are present; they share the
		// freeboard, draft and dangerous-goods part. For example, with sfwxp "0", czjb "A" and no
		// cckjb, the text ends with "非危险品", a blank line, then "超载级别：A".
		if (strCzjb == null && strCckjb == null) {
			String s = "实际干舷"+jsonObject.getString("sjgx")+"毫米，实际吃水"+jsonObject.getString("cs")+"米"+"\n\n"+("0".equals(jsonObject.getString("sfwxp")) ? "非":"")+"危险品";
			TextView sTextView = (TextView) findViewById(R.id.confirm_detail_1);
			sTextView.setText(s);
		} else if (strCzjb == null && strCckjb !=null) {
			String s = "实际干舷"+jsonObject.getString("sjgx")+"毫米，实际吃水"+jsonObject.getString("cs")+"米"+"\n\n"+("0".equals(jsonObject.getString("sfwxp")) ? "非":"")+"危险品"+"\n\n"+"超长宽："+strCckjb;
			TextView sTextView = (TextView) findViewById(R.id.confirm_detail_1);
			sTextView.setText(s);
		} else if (strCzjb !=null && strCckjb == null) {
			String s = "实际干舷"+jsonObject.getString("sjgx")+"毫米，实际吃水"+jsonObject.getString("cs")+"米"+"\n\n"+("0".equals(jsonObject.getString("sfwxp")) ? "非":"")+"危险品"+"\n\n"+"超载级别："+strCzjb;
			TextView sTextView = (TextView) findViewById(R.id.confirm_detail_1);
			sTextView.setText(s);
		} else {
			String s = "实际干舷"+jsonObject.getString("sjgx")+"毫米，实际吃水"+jsonObject.getString("cs")+"米"+"\n\n"+("0".equals(jsonObject.getString("sfwxp")) ? "非":"")+"危险品"+"\n\n"+"超载级别："+strCzjb+"    超长宽："+strCckjb;
			TextView sTextView = (TextView) findViewById(R.id.confirm_detail_1);
			sTextView.setText(s);
		}
	
		TextView scdhTextView = (TextView) findViewById(R.id.confirm_detail_scdh);
		scdhTextView.setText(jsonObject.getString("scdh"));					
		TextView czsTextView = (TextView) findViewById(R.id.confirm_detail_ngcz);
		czsTextView.setText(jsonObject.getString("czsName"));	
		// The escort block appears only when bcsl is non-empty and parses to a positive number.
		// cacheCdxx must then be a JSON array whose elements each carry cmch; two entries "X" and
		// "Y" display as "X Y ".
		if (!"".equals(jsonObject.getString("bcsl")) && Integer.parseInt(jsonObject.getString("bcsl").toString()) > 0 ) {
			LinearLayout bcLayout = (LinearLayout) findViewById(R.id.confirm_layout_bc);
			bcLayout.setVisibility(View.VISIBLE);
			JSONArray jsonArray = JSON.parseArray(jsonObject.getString("cacheCdxx"));
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject bcxxObject = JSON.parseObject(jsonArray.get(i).toString());
			builder.append(bcxxObject.get("cmch") +" ");
			}
			TextView bcTextView = (TextView) findViewById(R.id.confirm_detail_bc);
			bcTextView.setText(builder.toString());
		}
		// Each flag shows its icon only when it is exactly "1". The MSG_SUCCESS path always stores
		// sfyqz as "0", so that icon can only come from cached data.
		if ("1".equals(jsonObject.getString("sfyqz"))) {
			ImageView imageView = (ImageView) findViewById(R.id.confirm_detail_qz);
			imageView.setVisibility(View.VISIBLE);
		} 
		if ("1".equals(jsonObject.getString("sfwxp"))) {
			ImageView imageView = (ImageView) findViewById(R.id.confirm_detail_wxp);
			imageView.setVisibility(View.VISIBLE);
		} 
	}
	
	/**
	 * 取消申报确认对话框
	 */
	private void showQXSBConfirm()
	{
		// Only the positive button triggers cancellation by posting MSG_QXSB; the negative button
		// just closes the dialog.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.register_qxsb);
		ad.setMessage(R.string.register_qxsb_msg);
		ad.setPositiveButton(R.string.login_btn_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();
						sendMessage(MSG_QXSB, null);
					}
				});
		ad.setNegativeButton(R.string.login_btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		ad.show();
	}
	@Override
	protected void initializData() {
		
	}

	@Override
	protected void handleMyMessage(final Message msg) {
		//加载申报信息
		if (msg.what == MSG_SBQR)
		{
			// The request runs on mDefaultThreadPool, so its callbacks post messages rather than
			// touch views. The result string is passed back under the Bundle key "result", which
			// the MSG_SUCCESS branch reads.
			String url = SjfwConstant.SJFW_URL + "/jj!s.a";
			Map<String, String> map = new HashMap<String, String>();
			map.put("c", SjfwConstant.CBID);
			GetServerPostByHttpService request = new GetServerPostByHttpService(url, map, null,
					new ResultCallback()
					{

						@Override
						public void onSuccess(Object obj) throws JSONException
						{
							String result = (String) obj;
							Bundle bundle = new Bundle();
							bundle.putString("result", result);
							sendMessage(MSG_SUCCESS, bundle);
						}

						@Override
						public void onFail(int errorCode)
						{
							// The error code becomes the message code, which usually falls through
							// to the superclass handler at the end of this method.
							Log.e("error saveSbxx", String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(request);
		}
		//取消申报
		if(msg.what==MSG_QXSB){
			// Cancellation uses the same ship id parameter "c" as the fetch. Its reply is routed
			// to MSG_QXSB_SUCCESS.
			String url = SjfwConstant.SJFW_URL + "/jj!aq.a";
			Map<String, String> map = new HashMap<String, String>();
			map.put("c", SjfwConstant.CBID);
			GetServerPostByHttpService request = new GetServerPostByHttpService(url, map, null, new ResultCallback()
			{

				@Override
				public void onSuccess(Object obj) throws JSONException
				{
					String result = (String) obj;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					sendMessage(MSG_QXSB_SUCCESS, bundle);
				}

				@Override
				public void onFail(int errorCode)
				{
					Log.e("error saveSbxx", String.valueOf(errorCode));
					sendMessage(errorCode, null);
				}
			});
			mDefaultThreadPool.execute(request);
		}
		if(msg.what==MSG_QXSB_SUCCESS){
			// The server signals a successful cancellation with the exact string "1"; any other
			// reply, including null, shows the failure toast.
			String qxsbflag= msg.getData().getString("result");
			if("1".equals(qxsbflag)){
				this.show(R.string.register_qxsb_success, Toast.LENGTH_SHORT);
				Intent intent = new Intent(this, HomeMenu.class);
				// Opens HomeMenu first, then finishes this screen by class name through
				// ActivityManager.
				startActivity(intent);
				//销毁该页面
				ActivityManager.finishActivityByName(ConfirmRegisterInfo.class.getName());
			}else{
				this.show(R.string.register_qxsb_fail, Toast.LENGTH_SHORT);
			}
		}
		//解析申报信息并显示
		if (msg.what == MSG_SUCCESS)
		{
			String sbxx = msg.getData().getString("result");
			// Builds a new object with showRegInfo's keys. Most server fields are themselves JSON
			// strings (yjqd, yjjhqd, yjhz, ejhz, ejqd) and are parsed again to pull their "Mc"
			// names.
			JSONObject jsonObject = new JSONObject();
			JSONObject object = JSON.parseObject(sbxx);
			jsonObject.put("cmch", SjfwConstant.CMCH);
			jsonObject.put("qd", JSON.parseObject(object.getString("yjqd")).getString("yjqdMc"));
			jsonObject.put("zd", JSON.parseObject(object.getString("yjjhqd")).getString("yjjhqdMc"));
			jsonObject.put("yjhz", JSON.parseObject(object.getString("yjhz")).getString("yjhzMc"));
			// "无" is stored as empty so that showRegInfo hides the second-level owner row.
			jsonObject.put("ejhz", "无".equals(JSON.parseObject(object.getString("ejhz")).getString("ejhzMc")) ? ""
									: JSON.parseObject(object.getString("ejhz")).getString("ejhzMc"));
			// czjb and cckjb are put only when the server array is non-empty, so showRegInfo reads a
			// missing key as "no level".
			if (JSON.parseArray(object.getString("czjb")).size() != 0) {
				jsonObject.put("czjb", JSON.parseArray(object.getString("czjb")).getJSONObject(0).getString("czjbMc"));
				}
			if (JSON.parseArray(object.getString("cckjb")).size() != 0) {
				jsonObject.put("cckjb", JSON.parseArray(object.getString("cckjb")).getJSONObject(0).getString("cckjbMc"));
				}
			jsonObject.put("sjzhds", object.getString("sjzhds"));
			jsonObject.put("cs", object.getString("cs"));
			jsonObject.put("sfwxp", object.getString("sfwxp"));
			// Freeboard and the sfyqz flag are fixed to "0" on this path because the server reply
			// is not read for them.
			jsonObject.put("sjgx", "0");
			jsonObject.put("sfyqz", "0");
			jsonObject.put("scdh", object.getString("scdh"));
			// Stores ejqdMc without its last two characters; for example, "ABCDE" becomes "ABC".
			jsonObject.put("czsName", JSON.parseObject(object.getString("ejqd")).getString("ejqdMc").substring(0, JSON.parseObject(object.getString("ejqd")).getString("ejqdMc").length() - 2));
			jsonObject.put("bcsl", object.getString("bcsl"));
			jsonObject.put("cacheCdxx", object.getString("cdxx"));
			showRegInfo(jsonObject.toString());
		}
	    // Every message reaches the superclass handler after the local branches, including the
	    // error codes posted from onFail.
	    super.handleMyMessage(msg);
	}

}
