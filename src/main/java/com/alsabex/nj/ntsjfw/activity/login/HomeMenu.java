/*
 * Runs the home screen: it shows the ship's name and its declaration and port-report status, and
 * its buttons open the feature screens. Button clicks, `initializData` and `onResume` do not do
 * network work themselves; they post message codes through `sendMessage`, and `handleMyMessage`
 * picks the branch by `msg.what`. Each branch starts a request on `mDefaultThreadPool`, and that
 * request's callback posts the next code. The status refresh runs `REG_MSG_BGZT`, then
 * `REG_MSG_BGZT_SUCCESS`, then `MSG_SHZT`, then `MSG_QUERY_SUCCESS`, keeping its state in
 * `bgztflag` and the static `SjfwConstant.SHZT`. The declaration and evaluation buttons each run
 * their own short chain.
 */
package com.alsabex.nj.ntsjfw.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.activity.info.InfoDzqk;
import com.alsabex.nj.ntsjfw.activity.info.InfoFwpjDetail;
import com.alsabex.nj.ntsjfw.activity.info.InfoGuozhaTrack;
import com.alsabex.nj.ntsjfw.activity.info.InfoThMessage;
import com.alsabex.nj.ntsjfw.activity.info.ShortMessage;
import com.alsabex.nj.ntsjfw.activity.payment.ZhaFeiJiaoNa;
import com.alsabex.nj.ntsjfw.activity.ship.ConfirmRegisterInfo;
import com.alsabex.nj.ntsjfw.activity.ship.ShipInfo;
import com.alsabex.nj.ntsjfw.activity.ship.ShipRegister;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;

import java.util.HashMap;
import java.util.Map;

public class HomeMenu extends AppBaseActivity {
	/**
	 * Message codes read by `handleMyMessage`; each branch tests `msg.what` against one of these,
	 * so two constants sharing a value would run both branches for one message.
	 */
	private static final int MSG_QUERY_SUCCESS = 1;
	private static final int MSG_QUERY_SFJRHS = 2;

	private static final int REG_MSG_SBZT = 3; // 申报状态
	private static final int REG_MSG_BGZT = 4; // 报港状态
	private static final int REG_MSG_BGZT_SUCCESS = 5; // 报港状态
	private static final int REG_MSG_SBZT_SUCCESS = 6; // 申报状态

	private static final int MSG_SFKPJ = 106; // 是否可评价
	private static final int MSG_PJXX = 108; // 评价信息
	private static final int MSG_CHECK_FWPJ = 107; // 暂无可评价信息
	/**
	 * Code that starts the audit-status query; it is posted only after the port-report reply has
	 * been stored.
	 */
	private static final int MSG_SHZT = 0;

	/**
	 * Written only by the `MSG_QUERY_SFJRHS` callback, which also copies it into
	 * `SjfwConstant.SFQYHS`.
	 */
	private String hsFlag = "";
	/**
	 * Raw port-report reply. It is read only when `SHZT` is "1": "1" selects `current_bgzt_1`, and
	 * any other value, including the initial empty string, selects `current_bgzt_0`.
	 */
	private String bgztflag = "";

	@Override
	protected int getLayoutId() {
		return R.layout.login_main_menu_new;
	}

	@Override
	protected void setupView() {

		// 申报状态
		ImageButton login_btn_dzsb = (ImageButton) findViewById(R.id.login_btn_dzsb);
		// The status is fetched first (`REG_MSG_SBZT`) because the screen to open depends on it.
		login_btn_dzsb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(REG_MSG_SBZT, null);
			}
		});

		final ImageButton login_btn_dzqk = (ImageButton) findViewById(R.id.login_btn_dzqk);
		login_btn_dzqk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						InfoDzqk.class);
				// The ship id is passed as the "cbId" extra.
				intent.putExtra("cbId", SjfwConstant.CBID);
				startActivity(intent);
			}
		});

		// 短信息
		ImageButton login_btn_dxx = (ImageButton) findViewById(R.id.login_btn_dxx);
		login_btn_dxx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ShortMessage.class);
				startActivity(intent);
			}
		});

		// 闸费缴纳
		ImageButton login_btn_zfjn = (ImageButton) findViewById(R.id.login_btn_zfjn);
		login_btn_zfjn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ZhaFeiJiaoNa.class);
				startActivity(intent);
			}
		});

		// 过闸跟踪
		ImageButton login_btn_gzgj = (ImageButton) findViewById(R.id.login_btn_gzgj);
		login_btn_gzgj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeMenu.this, InfoGuozhaTrack.class);
				startActivity(intent);
			}
		});

		// 特货公告
		ImageButton login_btn_thgg = (ImageButton) findViewById(R.id.login_btn_thgg);
		login_btn_thgg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HomeMenu.this, InfoThMessage.class);
				startActivity(intent);
			}
		});

		// 服务评价
		ImageButton login_btn_fwpj = (ImageButton) findViewById(R.id.login_btn_fwpj);
		// Starts the chain that asks whether evaluation is allowed (`MSG_SFKPJ`) and then fetches
		// the evaluation data (`MSG_PJXX`).
		login_btn_fwpj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(MSG_SFKPJ, null);
			}
		});

		// 系统设置
		ImageButton btn_system_setting = (ImageButton) this
				.findViewById(R.id.btn_system_setting);
		btn_system_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeMenu.this, SystemSetting.class);
				startActivity(intent);
			}
		});

		// 船名呼号 查看信息
		TextView mTextView = (TextView) findViewById(R.id.main_menu_tv_cmch);
		TextPaint tp = mTextView.getPaint();
		tp.setFakeBoldText(true);
		// Reads the "cmch" entry of `SjfwConstant.SHIP_INFO`, so that object has to be set before
		// this screen's views are set up.
		mTextView.setText(SjfwConstant.SHIP_INFO.getString("cmch"));
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ShipInfo.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initializData() {
		sendMessage(REG_MSG_BGZT, null);
	}

	@Override
	protected void onResume() {
		// Posting here as well refreshes both status labels each time the screen comes back to the
		// foreground, for example after returning from a declaration screen.
		sendMessage(REG_MSG_BGZT, null);
		super.onResume();
	}

	@Override
	protected void handleMyMessage(Message msg) {
		// 查询报港状态
		if (msg.what == REG_MSG_BGZT) {
			// POST with the ship id under the form key "c"; the reply is kept as a raw string.
			String path = "/jj!au.a";
			String url = SjfwConstant.SJFW_URL + path;
			Map<String, String> map = new HashMap<String, String>();
			map.put("c", SjfwConstant.CBID);
			GetServerPostByHttpService request = new GetServerPostByHttpService(
					url, map, null, new ResultCallback() {
						@Override
						public void onSuccess(Object object)
								throws com.alibaba.fastjson.JSONException {
							String result = (String) object;
							Bundle bundle = new Bundle();
							bundle.putString("result", result);
							// The reply is handed over in a bundle under "result", so `bgztflag`
							// is written inside `handleMyMessage` rather than in the callback.
							sendMessage(REG_MSG_BGZT_SUCCESS, bundle);
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error saveSbxx", String.valueOf(errorCode));
							// The error code itself becomes the message code, so it passes through
							// these branches and on to `super.handleMyMessage`.
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(request);
		}

		if (msg.what == REG_MSG_BGZT_SUCCESS) {
			bgztflag = msg.getData().getString("result");
			// The audit query is chained only after `bgztflag` is stored, so both values are
			// current when `MSG_QUERY_SUCCESS` draws the labels.
			sendMessage(MSG_SHZT, null);
		}

		if (msg.what == MSG_SHZT) {
			// GET request with the ship id in the query string rather than in a form body.
			String path = "/jj!r.a?c=" + SjfwConstant.CBID;
			String url = SjfwConstant.SJFW_URL + path;
			GetServerDataByHttpService sbztRequest = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object object)
								throws com.alibaba.fastjson.JSONException {
							String result = (String) object;
							// A "-1" reply leaves SjfwConstant.SHZT unchanged and posts MSG_INVALID
							// instead of MSG_QUERY_SUCCESS, so the labels are not redrawn.
							if ("-1".equals(result)) {
								sendMessage(SjfwConstant.MSG_INVALID, null);
							} else {
								// Stored in the shared static field that the `MSG_QUERY_SUCCESS`
								// branch reads.
								SjfwConstant.SHZT = (String) object;
								sendMessage(MSG_QUERY_SUCCESS, null);
							}
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error getDzsbZtByCbId",
									String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(sbztRequest);
		}

		if (msg.what == MSG_QUERY_SUCCESS) {

			// `SHZT` "1" shows the status line and the port-report line; "2" or "3" show the
			// status and hide the port-report line; any other value hides both. For example,
			// `SHZT` "1" with `bgztflag` "0" gives `current_sbzt_1` plus "( 报港状态："
			// `current_bgzt_0` " )".
			TextView mTextViewsbzt = (TextView) findViewById(R.id.main_menu_tv_sbzt);
			TextView mTextViewbgzt = (TextView) findViewById(R.id.main_menu_tv_bgzt);
			if (SjfwConstant.SHZT.equals("1")) {
				mTextViewsbzt.setVisibility(View.VISIBLE);
				mTextViewsbzt.setText("当前状态："
						+ getString(R.string.current_sbzt_1));
				if ("1".equals(bgztflag)) {
					mTextViewbgzt.setText("( 报港状态："
							+ getString(R.string.current_bgzt_1) + " )");
				} else {
					mTextViewbgzt.setText("( 报港状态："
							+ getString(R.string.current_bgzt_0) + " )");
				}
			} else if (SjfwConstant.SHZT.equals("2")) {
				mTextViewsbzt.setVisibility(View.VISIBLE);
				mTextViewsbzt.setText("当前状态："
						+ getString(R.string.current_sbzt_2));
				mTextViewbgzt.setVisibility(View.GONE);
			} else if (SjfwConstant.SHZT.equals("3")) {
				mTextViewsbzt.setVisibility(View.VISIBLE);
				mTextViewsbzt.setText("当前状态："
						+ getString(R.string.current_sbzt_3));
				mTextViewbgzt.setVisibility(View.GONE);
			} else {
				mTextViewsbzt.setVisibility(View.GONE);
				mTextViewbgzt.setVisibility(View.GONE);
			}
		}

		// On success this branch only stores the reply in `hsFlag` and `SjfwConstant.SFQYHS`; it
		// posts no further message.
		if (msg.what == MSG_QUERY_SFJRHS) {
			String path = "/kk!v.a";
			String url = SjfwConstant.SJFW_URL + path;
			GetServerDataByHttpService sfjrhsRequest = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object object)
								throws com.alibaba.fastjson.JSONException {
							String result = (String) object;
							hsFlag = result;
							SjfwConstant.SFQYHS = hsFlag;
						}

						@Override
						public void onFail(int errorCode) {
							Log.e("error", String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(sfjrhsRequest);
		}

		if (msg.what == REG_MSG_SBZT) {
			// The dialog stays open until `REG_MSG_SBZT_SUCCESS` or `onFail` closes it.
			showProgressDialog(this);
			String path = "/jj!q.a?c=" + SjfwConstant.CBID;
			String url = SjfwConstant.SJFW_URL + path;
			GetServerDataByHttpService sbztRequest = new GetServerDataByHttpService(
					url, null, new ResultCallback() {
						@Override
						public void onSuccess(Object object)
								throws com.alibaba.fastjson.JSONException {
							String result = (String) object;
							// Kept in a static field so the `REG_MSG_SBZT_SUCCESS` branch can read
							// it.
							SjfwConstant.SBZT = result;
							sendMessage(REG_MSG_SBZT_SUCCESS, null);
						}

						@Override
						public void onFail(int errorCode) {
							dismissProgressDialog();
							Log.e("error getSbztByCbId",
									String.valueOf(errorCode));
							sendMessage(errorCode, null);
						}
					});
			mDefaultThreadPool.execute(sbztRequest);
		}

		if (msg.what == REG_MSG_SBZT_SUCCESS) {
			dismissProgressDialog();
			// Status "1" or "2" opens `ConfirmRegisterInfo`; "4" only shows a toast; every other
			// value, such as "3" or "0", opens `ShipRegister`.
			if (SjfwConstant.SBZT.equals("1") || SjfwConstant.SBZT.equals("2")) {
				Intent intent = new Intent(this, ConfirmRegisterInfo.class);
				startActivity(intent);
			} else {
				if ("4".equals(SjfwConstant.SBZT)) {
					show("船舶冻结或注销，不可申报！", Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(this, ShipRegister.class);
					startActivity(intent);
				}

			}
		}

		// 判断是否可评价
		if (msg.what == MSG_SFKPJ) {
			// One dialog covers both requests; it is closed by `MSG_CHECK_FWPJ`, by the launch of
			// `InfoFwpjDetail`, or by either request's `onFail`.
			showProgressDialog(this);
			String path = "/jj!ba.a";
			String url = SjfwConstant.SJFW_URL + path;
			Map<String, String> map = new HashMap<String, String>();
			map.put("c", SjfwConstant.CBID);
			GetServerPostByHttpService request = new GetServerPostByHttpService(
					url, map, null, new ResultCallback() {
						@Override
						public void onSuccess(Object object)
								throws com.alibaba.fastjson.JSONException {
							String result = (String) object;
							// Only the exact reply "true" continues to `MSG_PJXX`; any other reply
							// goes to the "nothing to evaluate" toast.
							if ("true".equals(result)) {
								sendMessage(MSG_PJXX, null);
							} else {
								sendMessage(MSG_CHECK_FWPJ, null);
							}
						}

						@Override
						public void onFail(int errorCode) {
							dismissProgressDialog();
							Log.e("error sfkpj", String.valueOf(errorCode));
						}
					});
			mDefaultThreadPool.execute(request);
		}
		// 查询评价信息
		if (msg.what == MSG_PJXX) {
			String path = "/jj!bb.a";
			String url = SjfwConstant.SJFW_URL + path;
			Map<String, String> map = new HashMap<String, String>();
			map.put("c", SjfwConstant.CBID);
			GetServerPostByHttpService request = new GetServerPostByHttpService(
					url, map, null, new ResultCallback() {
						@Override
						public void onSuccess(Object object)
								throws JSONException {
							String result = (String) object;
							// A null reply, "null" or "-1" means there is nothing to evaluate.
							if (result == null || result == ""
									|| "null".equals(result)
									|| "-1".equals(result)) {
								sendMessage(MSG_CHECK_FWPJ, null);
							} else {
								// A reply of two characters or fewer, such as "[]", also counts as
								// nothing to evaluate. The reply text itself is not passed to
								// `InfoFwpjDetail`.
								if (result.length() > 2) {
									dismissProgressDialog();
									Intent intent = new Intent(
											getApplicationContext(),
											InfoFwpjDetail.class);
									startActivity(intent);
								} else {
									sendMessage(MSG_CHECK_FWPJ, null);
								}
							}

						}

						@Override
						public void onFail(int errorCode) {
							dismissProgressDialog();
							Log.e("error saveFwpjXx", String.valueOf(errorCode));
						}
					});
			mDefaultThreadPool.execute(request);
		}
		if (msg.what == MSG_CHECK_FWPJ) {
			dismissProgressDialog();
			show("暂无可评论的评价信息！", Toast.LENGTH_SHORT);
		}

		// Runs after the branches above for every message, including the posted error codes.
		super.handleMyMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back launches the launcher's home screen and returns true, so the key is consumed and
		// this activity is not finished; all other keys go to the base class.
		boolean retValue = true;
		// 如果是返回键，直接返回到桌面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

}
