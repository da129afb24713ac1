/*
 * Runs the login screen. It applies the saved server address, fills in the saved credentials and
 * builds the server URL from the checked network radio button. It then drives two chains through
 * handleMyMessage, where each network request runs on mDefaultThreadPool and its callback posts
 * the next message code. The version chain is MSG_GXFS → MSG_JCGX → MSG_QZGX or the UpdateManager
 * check. The login chain is MSG_YZDLXX → MSG_QUERY → INIT_DB → MSG_SFJRHS → MSG_SUCCESS →
 * MSG_BBSYL → MSG_BBGXNR → MSG_ZDBB_SM or MSG_MENU. State moves between steps through static
 * SjfwConstant fields (SJFW_URL, CBID, SHIP_INFO) and the static userName and password.
 */
package com.alsabex.nj.ntsjfw.activity.login;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.androidFramework.activity.UpdateManager;
import com.alsabex.nj.androidFramework.common.Constant;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.GetServerPostByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;
import com.alsabex.nj.androidFramework.utils.CommonUtil;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.activity.info.UpdateMessage;
import com.alsabex.nj.ntsjfw.common.SjfwConstant;
import com.alsabex.nj.ntsjfw.common.SjfwDatabase;
import com.alsabex.nj.ntsjfw.entity.TCache;
import com.alsabex.nj.ntsjfw.entity.TXtzd;
import com.alsabex.nj.ntsjfw.service.SjfwService;
import com.alsabex.nj.ntsjfw.service.SjfwTzggService;
import com.alsabex.nj.ntsjfw.widget.QzUpdateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login activity whose behaviour is mostly a message-driven state machine: handleMyMessage tests
 * msg.what against the codes below one block at a time, and network callbacks never touch the UI
 * directly but post a code instead.
 */
public class Login extends AppBaseActivity {
	/**
	 * Message codes must stay distinct, because handleMyMessage runs every block whose code
	 * matches; MSG_SUCCESS is 1, INIT_DB is 2, MSG_YZDLXX is 3 and MSG_FAIL is -1.
	 */
	public final static int MSG_QUERY = 0;// 进入查询
	private final static int MSG_GXFS = 17;
	private final static int MSG_JCGX = 18;
	private static final int MSG_QZGX = 19; //强制更新
	private static final int MSG_ZDBB_SM = 20; //自动版本说明
	private static final int LOGIN_MULTI_CB = 21; //多船舶
	private static final int MSG_SIM_ERROR = 22; 
	private static final int MSG_SIM_NULL = 23; 
    private static final int MSG_SIM_REP = 24;
	public final static int MSG_ERROR = 25;
	private static final int MSG_PASSWORD_ERROR = 26; 
	private static final int MSG_SFJRHS = 27; //是否进入货锁
	private static final int MSG_SUCCESS = 1; //成功
	private static final int MSG_BBSYL = 28; //版本使用率
	private static final int MSG_YZDLXX = 3; //验证登录信息
	
	private static final int MSG_MENU = 31;
	private static final int MSG_FAIL = -1; //失败
	
	private static final int INIT_DB = 2; 
	
	private static final int MSG_BBGXNR = 30;
	
	private static final int MSG_FWQH = 29;

	private static final int MSG_UPDATE_FAIL = 16; 
    private static final int MSG_UPDATE = 15; 
    private static final int MSG_TIME_PASS = 14;
    /**
     * Only ever assigned "1" in this class, at the MSG_GXFS success branch, so MSG_JCGX takes its
     * else branch and hides the settings row; "2" would show it.
     */
    private String bbxz;
	/**
	 * Holds the text of the checked radio button; the literal "移动" selects the YDIP/YDDK pair when
	 * building SJFW_URL, and any other text selects DXIP/DXDK.
	 */
	private  String net_select="移动";
	/**
	 * Raw server reply of the MSG_SFJRHS request, copied to SjfwConstant.SFQYHS.
	 */
	private String hsFlag = "0";
	/**
	 * Retry guard for the version-status request: "0" until the first error page arrives, then
	 * "1", so a second error page reports failure instead of switching networks again.
	 */
	private String FWQH = "0";
	private SjfwDatabase database;

	// 用户名 密码
	private static String userName = "";
	private static String password = "";
	/**
	 * Created anew in initializData and used by the update-related messages and onDestroy; it
	 * stays null until initializData has run.
	 */
	private UpdateManager updateManager;

	@Override
	protected int getLayoutId() {
		return R.layout.login;
	}

	@Override
	protected void setupView() {
		database = SjfwDatabase.getDatabase(Login.this);
		// The server saved by Setting; empty stored values leave the defaults.
		SharedPreferences preferences = getSharedPreferences(SjfwConstant.SAVE_TAG_SERVER, MODE_PRIVATE);
		String ip = preferences.getString(SjfwConstant.SAVE_SERVER_IP, "");
		String port = preferences.getString(SjfwConstant.SAVE_SERVER_PORT, "");
		if (!CommonUtil.isNull(ip)) {
			SjfwConstant.SJFW_URL_YDIP = ip;
		}
		if (!CommonUtil.isNull(port)) {
			SjfwConstant.SJFW_URL_YDDK = port;
		}
		// The "data" preferences hold the last successful login, written in the MSG_YZDLXX success
		// branch, so the fields start filled in.
		SharedPreferences pref = this.getSharedPreferences("data", 0);
		EditText zh = (EditText) this.findViewById(R.id.login_txt_user_name);
		zh.setText(pref.getString("userName", ""));
		EditText mm = (EditText) this.findViewById(R.id.login_txt_password);
		mm.setText(pref.getString("password", ""));	
		// A cached DLZH entry for the current CBID (written at MSG_SUCCESS) triggers an automatic
		// login with its stored name and password, without a button press.
		TCache cache = database.getCacheByType("DLZH" + SjfwConstant.CBID);
		if (cache != null) {
			String dlzh = cache.getContent();
			if (!CommonUtil.isNull(dlzh)) {
				JSONObject jsonObject = JSON.parseObject(dlzh);
				userName = jsonObject.getString("userName");
				password = jsonObject.getString("password");
				// doLogin only validates and posts MSG_YZDLXX; the actual request reads the static
				// fields just assigned.
				doLogin(userName, password);
			}
		}
		// 登录按钮，添加点击事件监听
		ImageButton btn_login = (ImageButton) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText txtUserName = (EditText) findViewById(R.id.login_txt_user_name);
				// Input is trimmed, so a name of only spaces counts as empty in doLogin.
				userName = txtUserName.getText().toString().trim();
				EditText txtPassword = (EditText) findViewById(R.id.login_txt_password);
				password = txtPassword.getText().toString().trim();
				doLogin(userName, password);
			}
		});

		// 检查新版本按钮，添加点击事件监听
		ImageButton login_btn_checknew = (ImageButton) findViewById(R.id.login_btn_checknew);
		login_btn_checknew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (CommonUtil.isNetwork(Login.this)) {
                	// The manual check passes "2" as the last argument, while the automatic check
                	// in MSG_JCGX passes "1"; the reply arrives through the callback installed in
                	// initializData.
                	updateManager.checkUpdate(getString(R.string.login_logo_version),
            				"getPhoneAutoUpdateXxByBbh", "2");
                } else {
                	show(R.string.CONN_NOT_NET, Toast.LENGTH_SHORT);
                }
			}
		});

		// 关于按钮，添加点击事件监听
		ImageButton login_btn_about = (ImageButton) findViewById(R.id.login_btn_about);
		login_btn_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAboutDialog();
			}
		});

		// 设置按钮，添加点击事件监听
		ImageButton imgBtn = (ImageButton) findViewById(R.id.login_btn_setting);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, Setting.class);
				startActivity(intent);
			}
		});
		
		
		ImageButton login_btn_exit = (ImageButton) findViewById(R.id.login_btn_exit);
		login_btn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitConfirm();
			}
		});
		
		// Changing the checked button, by the user or by MSG_FWQH, reruns initializData, which
		// rebuilds the URL and UpdateManager and restarts the version check.
		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
        //绑定一个匿名监听器
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	//获取用户选择的值的信息
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               // 获取变更后的选中项的ID
                int radioButtonId = group.getCheckedRadioButtonId();
               // 根据ID获取RadioButton的实例
                RadioButton rb = (RadioButton) Login.this.findViewById(radioButtonId);
                // The button's own text is stored, so the comparison with "移动" in initializData
                // and doLogin depends on the layout label matching exactly.
                net_select=rb.getText().toString();
                initializData();
            }
        } );
	}
/*设置url*/
	@Override
	protected void initializData() {
		if("移动".equals(net_select)){
			SjfwConstant.SJFW_URL = "http://"+SjfwConstant.SJFW_URL_YDIP+":"+SjfwConstant.SJFW_URL_YDDK+"/sjjr-view";
		}else{
			SjfwConstant.SJFW_URL = "http://"+SjfwConstant.SJFW_URL_DXIP+":"+SjfwConstant.SJFW_URL_DXDK+"/sjjr-view";
		}
		SjfwConstant.fileRequestUrl = SjfwConstant.SJFW_URL+ "/servlet/upload";
		//初始化更新信息
		updateManager = new UpdateManager(this, SjfwConstant.SJFW_URL);
    	updateManager.setResultCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object ret) throws JSONException {
            	String update = (String) ret;
            	// A reply containing "DOCTYPE" is an HTML page rather than data, so it is treated
            	// as a failed check.
            	if (update.contains("DOCTYPE")) { //网络异常，返回错误页面
        			sendMessage(MSG_UPDATE_FAIL, null); 
        		} else {
        			Bundle bundle = new Bundle();
        			bundle.putString("update", update);
                	sendMessage(MSG_UPDATE, bundle);
        		}
            }

            @Override
            public void onFail(int errorCode) {
            	Log.e("error getPhoneAutoUpdateXxByBbh", String.valueOf(errorCode));
            	// Error codes 1005 and 1006 are shown as the connection-timeout message
            	// (MSG_TIME_PASS); every other code is shown as the generic check-update error.
            	if (errorCode == 1005 || errorCode == 1006) {
            		sendMessage(MSG_TIME_PASS, null);
            	} else {
            		sendMessage(MSG_UPDATE_FAIL, null);
            	}
            }
        });
    	/*访问APK状态*/
    	if (CommonUtil.isNetwork(Login.this)) {
    		// Posting MSG_GXFS starts the version chain; without a network only a toast is shown
    		// and the chain never starts.
    		sendMessage(MSG_GXFS, null);
    		
        } else {
        	show(R.string.CONN_NOT_NET, Toast.LENGTH_SHORT);
        	
        }
	}
	
	
	private void showAboutDialog() {
		 // The about dialog appends the SIM subscriber ID, the same value sent as "cd" with the
		 // login and version-usage requests.
		 TelephonyManager tm = (TelephonyManager) (this.getSystemService(Context.TELEPHONY_SERVICE));
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.login_title_about);
		ad.setMessage("内河航道网智能航运信息服务系统示例单位\n"
				+ "Copyright © 2014\n\n" + "示例软件开发商\n" + "提供技术支持" + "\nSIM：" + tm.getSubscriberId());

		ad.setPositiveButton(R.string.login_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
			}
		});
		ad.show();
	}

	/**
	 * 登录
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 */
	private void doLogin(String userName, String password) {
		// Empty name is checked before empty password, so only one toast appears when both are
		// missing.
		if (CommonUtil.isNull(userName)) {
			show(R.string.login_msg_user_name_empty, Toast.LENGTH_SHORT);
		} else if (CommonUtil.isNull(password)) {
			show(R.string.login_msg_password_empty, Toast.LENGTH_SHORT);
		} else {
			// Recomputes SJFW_URL with the same rule as initializData so the login requests target
			// the currently selected network.
			if("移动".equals(net_select)){
				SjfwConstant.SJFW_URL = "http://"+SjfwConstant.SJFW_URL_YDIP+":"+SjfwConstant.SJFW_URL_YDDK+"/sjjr-view";
			}else{
				SjfwConstant.SJFW_URL = "http://"+SjfwConstant.SJFW_URL_DXIP+":"+SjfwConstant.SJFW_URL_DXDK+"/sjjr-view";
			}
			SjfwConstant.fileRequestUrl = SjfwConstant.SJFW_URL + "/servlet/upload";
			
			if (CommonUtil.isNetwork(Login.this)) {
				// The progress dialog opened here is closed by MSG_MENU or by the failure branches
				// of the later requests.
				showProgressDialog(Login.this);
				// MSG_YZDLXX reads the static userName and password, not these parameters; both
				// callers pass those same static fields.
				sendMessage(MSG_YZDLXX, null);
	        } else {
	        	show(R.string.CONN_NOT_NET, Toast.LENGTH_SHORT);
	        }
		}

	}

	/**
	 * 确认退出对话框
	 */
	private void showExitConfirm() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.login_title_exit);
		ad.setMessage(R.string.login_msg_exit);
		ad.setPositiveButton(R.string.login_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				dialoginterface.dismiss();

				// 关闭服务
				stopService(new Intent(Login.this, SjfwService.class));
				stopService(new Intent(Login.this, SjfwTzggService.class));
				
				ActivityManager.terminateApp();
			}
		});
		ad.setNegativeButton(R.string.login_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		ad.show();

	}
	@Override
	protected void handleMyMessage(Message msg) {
		
		// Fetches the version status. A data reply is stored in SFQZGX and continues to MSG_JCGX.
		// The first error page switches networks through MSG_FWQH; a second error page shows the
		// update-failure toast.
		if(msg.what == MSG_GXFS){
			String url = SjfwConstant.SJFW_URL + "/kk!w.a?bb=" + getString(R.string.login_logo_version);
			GetServerDataByHttpService request = new GetServerDataByHttpService(url, null, new ResultCallback() {
				@Override
				public void onSuccess(Object ret) throws JSONException {
					String result = (String) ret;
					if (result.contains("DOCTYPE")) { //网络异常，返回错误页面
						if("1".equals(FWQH)){
							sendMessage(MSG_UPDATE_FAIL, null);
						}else{
							FWQH = "1";
							sendMessage(MSG_FWQH, null);
						}
					} else {
						SjfwConstant.SFQZGX = result;
						bbxz = "1";
						sendMessage(MSG_JCGX, null);
					}
					
				}

				@Override
				public void onFail(int errorCode) {
					dismissProgressDialog();
					Log.e("error getAPKZt", String.valueOf(errorCode));
				}
			});
			mDefaultThreadPool.execute(request);			
		}
		
		if(msg.what == MSG_FWQH){
			// Checking the other button fires the radio group listener, which sets net_select from
			// the button text and calls initializData, which posts MSG_GXFS again; that is the
			// single retry.
			net_select=getString(R.string.dianxin);
			RadioButton btnDx = (RadioButton)this.findViewById(R.id.dianxin);
			btnDx.setChecked(true);
		}

		if (msg.what == MSG_JCGX) {

			// bbxz decides whether the settings row is shown; otherwise the row is hidden and the
			// remaining buttons get the "_3" backgrounds.
			if("2".equals(bbxz)){
				ImageButton btn = (ImageButton)this.findViewById(R.id.login_btn_setting);
				((View) btn.getParent()).setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Login.this, Setting.class);
						startActivity(intent);
					}
				});
			}else{
				ImageButton btn = (ImageButton)this.findViewById(R.id.login_btn_setting);
				((View) btn.getParent()).setVisibility(View.GONE);
				ImageButton login_btn_about = (ImageButton) findViewById(R.id.login_btn_about);
				login_btn_about.setBackgroundResource(R.drawable.login_btn_about_3);
				ImageButton login_btn_checknew = (ImageButton) findViewById(R.id.login_btn_checknew);
				login_btn_checknew.setBackgroundResource(R.drawable.login_btn_update_3);
				ImageButton login_btn_exit = (ImageButton) findViewById(R.id.login_btn_exit);
				login_btn_exit.setBackgroundResource(R.drawable.login_btn_exit_3);
			}
			
			// An SFQZGX of "1" takes the forced-update path; any other value, including an empty
			// reply, runs the normal automatic update check.
			if("1".equals(SjfwConstant.SFQZGX)){
				sendMessage(MSG_QZGX, null);
			}else{
				updateManager.checkUpdate(getString(R.string.login_logo_version),
	        			"getPhoneAutoUpdateXxByBbh", "1");
			}
			
		}
		
		if (msg.what == MSG_QZGX) {
			String url = SjfwConstant.SJFW_URL + "/jj!x.a?bb=" + getString(R.string.login_logo_version);
			GetServerDataByHttpService request = new GetServerDataByHttpService(url, null, new ResultCallback() {
				@Override
				public void onSuccess(Object ret) throws JSONException {
					String result = (String) ret;
					// "-1" means no forced update; any other reply is parsed as JSON and passed to
					// QzUpdateDialog as the "qzgx" extra.
					if (!"-1".equals(result)) {
						JSONObject updateInfo = JSON.parseObject(result);
						Intent intent = new Intent(Login.this, QzUpdateDialog.class);
						intent.putExtra("qzgx", updateInfo.toString());
						startActivity(intent);
					} 
				}

				@Override
				public void onFail(int errorCode) {
					dismissProgressDialog();
					Log.e("强制更新失败", String.valueOf(errorCode));
				}
			});
			mDefaultThreadPool.execute(request);
		}    
		
        if (msg.what == MSG_UPDATE) { //检测升级
        	String update = msg.getData().getString("update");
        	// "-1" means no newer version: with Constant.UPDATE_FLAG "2" the dialog is shown with
        	// true, otherwise only the flag is set on the manager.
        	if ("-1".equals(update)) {
        		if ("2".equals(Constant.UPDATE_FLAG)) {
        			updateManager.showUpdateDialog(true);	
        		} else {
        			updateManager.setUpdateFlag(true);
        		}
        	}else{
        		JSONObject updateInfo = JSON.parseObject(update);
        		JSONArray updateArray = updateInfo.getJSONArray("updateXx");
        		// Only the first updateXx entry supplies the download address, and the file name
        		// is built from newVersion, e.g. "2.1" gives "SJFW2.1.apk"; an empty array shows
        		// nothing.
        		if( updateArray.size() > 0 ){
        			JSONObject tupdate = updateArray.getJSONObject(0);
        			updateManager.setUpdateUri(tupdate.getString("address"));
        			updateManager.setFileName("SJFW" + updateInfo.getString("newVersion") + ".apk");
        			updateManager.showUpdateDialog(false);
        		}
        	}
		}

        // The four blocks below report the server's login result codes "1" to "4" and close the
        // progress dialog.
        if (msg.what == MSG_SIM_ERROR) {
        	dismissProgressDialog();
			show(R.string.login_sim_error, Toast.LENGTH_SHORT);
        }

    	
    	if (msg.what == MSG_ERROR) {
    		dismissProgressDialog();
			show(R.string.login_msg_error, Toast.LENGTH_SHORT);
        }
    	
    	if (msg.what == MSG_SIM_NULL) {
    		dismissProgressDialog();
			show(R.string.login_sim_null, Toast.LENGTH_SHORT);
        }
    	
    	if (msg.what == MSG_SIM_REP) {
    		dismissProgressDialog();
			show(R.string.login_sim_rept, Toast.LENGTH_SHORT);
        }
    	
		if (msg.what == MSG_UPDATE_FAIL) {
			updateManager.dismissCheckingDialog();
			show(R.string.CHECKING_UPDATE_ERROR, Toast.LENGTH_SHORT);
		}

		if (msg.what == MSG_TIME_PASS) {
			updateManager.dismissCheckingDialog();
			show(R.string.CONN_TIME_PASS, Toast.LENGTH_SHORT);
		}
		
		// The bundle comes from MSG_BBGXNR; request code 1 routes the result of UpdateMessage to
		// onActivityResult.
		if(msg.what==MSG_ZDBB_SM){
			Intent intent = new Intent(this,UpdateMessage.class);
			intent.putExtra("username",msg.getData().get("username").toString());
			intent.putExtra("password",msg.getData().get("password").toString());
			intent.putExtra("update_content",msg.getData().get("update_content").toString());
			startActivityForResult(intent,1);
		}
		

		if (msg.what == MSG_YZDLXX) {

			// Validation is repeated here because the message carries no data and reads the static
			// fields directly.
			if (CommonUtil.isNull(userName)) {
				show(R.string.login_msg_user_name_empty, Toast.LENGTH_SHORT);
				return;
			}

			if (CommonUtil.isNull(password)) {
				show(R.string.login_msg_password_empty, Toast.LENGTH_SHORT);
				return;
			}
			// Only the hashed password is sent, under "nm"; the SIM subscriber ID goes as "cd".
			String strPassword = CommonUtil.hash(password);
			TelephonyManager tm = (TelephonyManager) (this.getSystemService(Context.TELEPHONY_SERVICE));

			String url = SjfwConstant.SJFW_URL + "/kk!r.a";
			Map<String, String> map = new HashMap<String, String>();
			map.put("ac", userName);
			map.put("nm", strPassword);
			map.put("cd", tm.getSubscriberId());
			GetServerPostByHttpService request = new GetServerPostByHttpService(url, map, null,
					new ResultCallback() {
						@Override
						public void onSuccess(Object ret) throws JSONException {
							String result = (String) ret;
							// The replies "1" to "4" are status codes; anything else is either an
							// HTML error page or a JSON array of ships tied to the account.
							if ("1".equals(result)) { 
								sendMessage(MSG_SIM_ERROR, null);
							} else if ("2".equals(result)) { 
								sendMessage(MSG_ERROR, null);
							} else if("3".equals(result)){
								sendMessage(MSG_SIM_NULL, null);
							} else if ("4".equals(result)) {
								sendMessage(MSG_SIM_REP, null);
							} else { 
								if (result.contains("DOCTYPE")) { //网络异常，返回错误页面
									dismissProgressDialog();
									sendMessage(MSG_UPDATE_FAIL, null);
								} else {
									// The entered password is stored unhashed, because setupView
									// puts it back into the password field and the click sends it
									// through doLogin again.
									if (!CommonUtil.isNull(userName)
											&& !CommonUtil.isNull(password)) {
										SharedPreferences.Editor editor = Login.this
												.getSharedPreferences("data", 0).edit();
										editor.putString("userName", userName);
										editor.putString("password", password);
										editor.commit();
									}
						        	JSONArray zdArray = JSON.parseArray(result);
						        	// More than one ship posts LOGIN_MULTI_CB with the array,
						        	// exactly one sets CBID and CMCH and continues to MSG_QUERY,
						        	// and an empty array posts nothing.
						        	if (zdArray.size() > 1) {
						        		Bundle bundle = new Bundle();
						        		bundle.putString("cbS", zdArray.toString());
						        		
						        		sendMessage(LOGIN_MULTI_CB, bundle);
						        	}else if (zdArray.size() == 1) {
						        		JSONObject zd = zdArray.getJSONObject(0);
							        	SjfwConstant.CBID = zd.getString("cbId");
							        	SjfwConstant.CMCH = zd.getString("cmch");
							        	sendMessage(MSG_QUERY, null);
						        	}
								}
							}
						}

						@Override
						public void onFail(int errorCode) {
							dismissProgressDialog();
			            	if (errorCode == 1005 || errorCode == 1006) {
			            		sendMessage(MSG_TIME_PASS, null);
			            	} else {
			            		sendMessage(MSG_UPDATE_FAIL, null);
			            	}
						}
					});
			mDefaultThreadPool.execute(request);
		}

		if (msg.what == MSG_QUERY) {
			// Fetches ship details for the chosen CBID; "-1" is reported as
			// SjfwConstant.MSG_INVALID.
			String url = SjfwConstant.SJFW_URL + "/kk!a.a?c=" + SjfwConstant.CBID;
			GetServerDataByHttpService request = new GetServerDataByHttpService(url, null, new ResultCallback() {
				@Override
				public void onSuccess(Object ret) throws JSONException {
					String result = (String) ret;
					if ("-1".equals(result)) {
						sendMessage(SjfwConstant.MSG_INVALID, null);
					} else {
						SjfwConstant.SHIP_INFO = JSON.parseObject(result);
						JSONObject CBINFO = JSON.parseObject(result);
						Double chqgx=CBINFO.getDouble("chqgx");
						Double zdxs=CBINFO.getDouble("zdxs");
						// MAX_ZDXS is set even when the field is absent, but MAX_CS is only
						// recomputed when both values exist; e.g. zdxs 3.5 and chqgx 500 give 3.5
						// - 0.5 = 3.0, otherwise the previous MAX_CS stays.
						SjfwConstant.MAX_ZDXS = zdxs;
						if(chqgx!=null&&zdxs!=null){
							SjfwConstant.MAX_CS = zdxs-chqgx/1000.0;
						}
						sendMessage(INIT_DB, null);	
					}
				}

				@Override
				public void onFail(int errorCode) {
					dismissProgressDialog();
					Log.e("error getCbInfoById", String.valueOf(errorCode));
					sendMessage(MSG_FAIL, null);
				}
			});
			mDefaultThreadPool.execute(request);
		}
		
		if (msg.what == INIT_DB) {
			// Each of the four lookup lists is downloaded only when its local cache is empty, so
			// later logins skip them; the requests run in parallel on the thread pool.
			if (database.getCacheByType("CZJB") == null) { //1.CZJB列表缓存
				String url = SjfwConstant.SJFW_URL + "/jj!h.a";
				GetServerDataByHttpService requestCzjb = new GetServerDataByHttpService(url, null, new ResultCallback() {
					@Override
					public void onSuccess(Object ret) throws JSONException {
						String result = (String) ret;
			        	JSONArray czjbArray = JSON.parseArray(result);
			        	TCache czjbCache = new TCache();
			        	czjbCache.setType("CZJB");
			        	czjbCache.setContent(czjbArray.toString());
			        	database.saveCache(czjbCache);
					}

					@Override
					public void onFail(int errorCode) {
						dismissProgressDialog();
						Log.e("error getCzjbList", String.valueOf(errorCode));
						// A failed download posts the raw error code as the message code, so it is
						// handled by whichever block shares that number, if any.
						sendMessage(errorCode, null);
					}
				});
				mDefaultThreadPool.execute(requestCzjb);
			}
			if (database.getCacheByType("CCK") == null) { //2.CCK列表缓存
				String url = SjfwConstant.SJFW_URL + "/jj!i.a";
				GetServerDataByHttpService requestCck = new GetServerDataByHttpService(url, null, new ResultCallback() {
					@Override
					public void onSuccess(Object ret) throws JSONException {
						String result = (String) ret;
			        	JSONArray cckArray = JSON.parseArray(result);
			        	TCache cckCache = new TCache();
			        	cckCache.setType("CCK");
			        	cckCache.setContent(cckArray.toString());
			        	database.saveCache(cckCache);
					}

					@Override
					public void onFail(int errorCode) {
						dismissProgressDialog();
						Log.e("error getCkjbList", String.valueOf(errorCode));
						sendMessage(errorCode, null);
					}
				});
				mDefaultThreadPool.execute(requestCck);
			}
			
			//3.YJQQD字典
			List<TXtzd> lstQqd = database.getXtzdSByKey("YJQQD");
			if (lstQqd == null || lstQqd.size() == 0) {
				String url = SjfwConstant.SJFW_URL + "/jj!g.a";
				GetServerDataByHttpService requestQqd = new GetServerDataByHttpService(url, null, new ResultCallback() {
					@Override
					public void onSuccess(Object ret) throws JSONException {
						String result = (String) ret;
						JSONObject resultObj = JSON.parseObject(result);
			        	// The list comes as the string field "yjQqd" inside the object and is
			        	// parsed again as an array before each item becomes a YJQQD entry.
			        	JSONArray qqdArray = JSON.parseArray(resultObj.getString("yjQqd").toString());
			        	List<TXtzd> xtzdS = new ArrayList<TXtzd>();
			        	for (int i=0; i<qqdArray.size(); i++) {
			        		JSONObject qqd = qqdArray.getJSONObject(i);
			        		TXtzd xtzd = new TXtzd();
			        		xtzd.setXtzdId(qqd.getString("qqdId"));
			        		xtzd.setXtzdMc(qqd.getString("qqdmc"));
			        		xtzd.setXtzdKey("YJQQD");
			        		xtzdS.add(xtzd);
			        	}
			        	database.saveXtzdS(xtzdS);
					}

					@Override
					public void onFail(int errorCode) {
						dismissProgressDialog();
						Log.e("error getQqdList", String.valueOf(errorCode));
						sendMessage(errorCode, null);
					}
				});
				mDefaultThreadPool.execute(requestQqd);
			}

			//4.货物种类
			List<TXtzd> lstHwzl = database.getXtzdSByKey("YJHZ");
			if (lstHwzl == null || lstHwzl.size() == 0) {
				String url = SjfwConstant.SJFW_URL + "/jj!f.a";
				GetServerDataByHttpService requestHwzl = new GetServerDataByHttpService(url, null, new ResultCallback() {
					@Override
					public void onSuccess(Object ret) throws JSONException {
						String result = (String) ret;
			        	JSONArray array = JSON.parseArray(result);
			        	List<TXtzd> xtzdS = new ArrayList<TXtzd>();
			        	for (int i=0; i<array.size(); i++) {
			        		JSONObject hw = array.getJSONObject(i);
			        		TXtzd xtzd = new TXtzd();
			        		xtzd.setXtzdId(hw.getString("xtzdId"));
			        		xtzd.setXtzdMc(hw.getString("zdnr"));
			        		xtzd.setXtzdKey("YJHZ");
			        		// The top-level item whose zdnr is "空载" has its id recorded in YJKZID;
			        		// each child in "ejhz" is stored under key EJHZ with its parent's id.
			        		if ("空载".equals(hw.getString("zdnr"))) {
			        			SjfwConstant.YJKZID = hw.getString("xtzdId");
			        		}
			        		xtzdS.add(xtzd);
			        		JSONArray subArray = hw.getJSONArray("ejhz");
			        		for (int j=0; j<subArray.size(); j++) {
			        			JSONObject ejhw = subArray.getJSONObject(j);
			        			TXtzd ejhzXtzd = new TXtzd();
			        			ejhzXtzd.setXtzdId(ejhw.getString("xtzdId"));
				        		ejhzXtzd.setXtzdMc(ejhw.getString("zdnr"));
				        		ejhzXtzd.setXtzdKey("EJHZ");
				        		ejhzXtzd.setParentId(hw.getString("xtzdId"));
				        		xtzdS.add(ejhzXtzd);
			        		}
			        	}
			        	database.saveXtzdS(xtzdS);
					}

					@Override
					public void onFail(int errorCode) {
						dismissProgressDialog();
						Log.e("error getHwzlList", String.valueOf(errorCode));
						sendMessage(errorCode, null);
					}
				});
				mDefaultThreadPool.execute(requestHwzl);
			}

			// Posted right away, without waiting for the downloads above, so the login may
			// continue before the caches are filled.
			sendMessage(MSG_SFJRHS, null);

		}

		if(msg.what == MSG_SFJRHS){
			String url = SjfwConstant.SJFW_URL + "/kk!v.a";
			GetServerDataByHttpService request = new GetServerDataByHttpService(url, null, new ResultCallback() {
				@Override
				public void onSuccess(Object ret) throws JSONException {
					String result = (String) ret;
					// Any reply is accepted and stored, then MSG_SUCCESS follows; only a request
					// failure stops the chain here.
					hsFlag = result;
					SjfwConstant.SFQYHS = hsFlag;
					sendMessage(MSG_SUCCESS, null);
				}

				@Override
				public void onFail(int errorCode) {
					dismissProgressDialog();
					Log.e("error", String.valueOf(errorCode));
					sendMessage(errorCode, null);
				}
			});
			mDefaultThreadPool.execute(request);	
		}

		if(msg.what == MSG_SUCCESS){
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    		// Clears all notifications this app has posted before entering the main screen.
    		notificationManager.cancelAll();
    		// The DLZH entry is written only when none exists for this CBID, so an existing entry
    		// keeps its first stored password and setupView auto-logs in with it.
    		if (database.getCacheByType("DLZH" + SjfwConstant.CBID) == null) {
				TCache cache = new TCache();
				cache.setType("DLZH" + SjfwConstant.CBID);
				JSONObject dlzhObject = new JSONObject();
				dlzhObject.put("userName", userName);
				dlzhObject.put("password", password);
				cache.setContent(dlzhObject.toString());
				database.saveCache(cache);
			}
    		// Version-usage reporting comes next; the chain continues only if the server answers
    		// "1".
    		sendMessage(MSG_BBSYL, null);
		}
		if(msg.what == MSG_BBGXNR){
			
			String url = SjfwConstant.SJFW_URL + "/kk!x.a?bb=" + getString(R.string.login_logo_version);
			GetServerDataByHttpService request = new GetServerDataByHttpService(url, null, new ResultCallback() {
				@Override
				public void onSuccess(Object ret) throws JSONException {
					String result = (String) ret;
					Bundle bundle = new Bundle();
					bundle.putString("username",userName);
            		bundle.putString("password",password);
					// "-1" means no update notes, so the menu opens directly; otherwise the notes
					// are shown in UpdateMessage first.
					if (!"-1".equals(result)) {
						bundle.putString("update_content", result);
	            		sendMessage(MSG_ZDBB_SM, bundle);
					}else{
						sendMessage(MSG_MENU, null);
					}
				}

				@Override
				public void onFail(int errorCode) {
					dismissProgressDialog();
					Log.e("error getZdbbSm", String.valueOf(errorCode));
					
				}
			});
			mDefaultThreadPool.execute(request);
		}
		if(msg.what == MSG_MENU){
			// Final step: closes the progress dialog, starts SjfwService with the ship id and
			// SjfwTzggService, then opens HomeMenu.
			dismissProgressDialog();
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),SjfwService.class);
			intent.putExtra("cbId", SjfwConstant.CBID);
			startService(intent);
			Intent intentTzgg = new Intent();
			intentTzgg.setClass(getApplicationContext(), SjfwTzggService.class);
			startService(intentTzgg);
			Intent intentHomeMenu = new Intent();
			intentHomeMenu.setClass(getApplicationContext(), HomeMenu.class);
			startActivity(intentHomeMenu);
		}
		if(msg.what == MSG_BBSYL){
			// Reports the SIM subscriber ID and app version; a reply other than "1" shows a toast
			// and the chain stops before the menu.
			String cd = ((TelephonyManager) (this.getSystemService(TELEPHONY_SERVICE))).getSubscriberId();
			String bb = this.getString(R.string.login_logo_version);
			String  url = SjfwConstant.SJFW_URL + "/jj!ai.a?cd="+cd+"&bb="+bb;
			GetServerDataByHttpService request = new GetServerDataByHttpService(url, null, new ResultCallback() {
				@Override
				public void onSuccess(Object ret) throws JSONException {
					String result = (String) ret;
					if("1".equals(result)){
						sendMessage(MSG_BBGXNR, null);
					}else{
						show("保存手机版本使用率失败!", Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFail(int errorCode) {
					dismissProgressDialog();
					Log.e("error saveZdbbjl", String.valueOf(errorCode));
				}
			});
			mDefaultThreadPool.execute(request);
		}
		// Runs after every block, so the base class also sees each message code handled above.
		super.handleMyMessage(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    // Request code 1 is UpdateMessage from MSG_ZDBB_SM; any non-null result data moves on to
	    // MSG_MENU whatever the resultCode.
	    switch (requestCode) {  
	    case 1:  
	        if (data != null) {  
	        	Bundle bundle = new Bundle();
        		bundle.putString("username",data.getStringExtra("username"));
        		bundle.putString("password",data.getStringExtra("password"));
	            sendMessage(MSG_MENU, null);
	        }  
	        break;  
	    default:  
	        break;  
	    }  
	    super.onActivityResult(requestCode, resultCode, data);  
	}  

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called on the UpdateManager from the latest initializData; it assumes initializData has
		// run, since the field is null until then.
		updateManager.unregisterReceiver();
	}
	
}
