/*
 * Base ExpandableListActivity whose onCreate registers the screen, creates the request list,
 * thread pool and main-thread Handler, and then calls getLayoutId, setupView and initializData in
 * that order. Workers report status codes through sendMessage, and handleMyMessage maps the known
 * error codes to a closed progress dialog and a toast. Every onPause and onDestroy closes the
 * dialog and flags and removes each request held in mAsyncRequests.
 */
package com.alsabex.nj.androidFramework.activity;

import android.annotation.SuppressLint;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alsabex.nj.androidFramework.net.AsyncBaseRequest;
import com.alsabex.nj.androidFramework.net.DefaultThreadPool;
import com.alsabex.nj.androidFramework.utils.ResourceUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用基础activity，提供公共方法
 * 
 */
@SuppressLint("HandlerLeak")
public abstract class AppBaseExpandableListActivity extends ExpandableListActivity {
	/**
	 * This is the application context. Dialogs must instead be given an activity context through
	 * showProgressDialog.
	 */
	protected Context mContext;
	/**
	 * cancelRequest only reaches requests that were added here.
	 */
	protected List<AsyncBaseRequest> mAsyncRequests;
	protected DefaultThreadPool mDefaultThreadPool;
	protected ProgressDialog progressDialog;
	protected Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
		this.mAsyncRequests = new ArrayList<AsyncBaseRequest>();
		mDefaultThreadPool = DefaultThreadPool.getInstance();
		mContext = this.getApplicationContext();

		// The Handler is bound to the main looper because onCreate runs on the UI thread. It
		// exists before the subclass hooks run.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				handleMyMessage(msg);
				super.handleMessage(msg);
			}
		};

		// As with any ExpandableListActivity, a custom layout must contain an ExpandableListView
		// with the id android:id/list.
		setContentView(getLayoutId());

		setupView();
		initializData();
	}

	/**
	 * 通用消息处理方法
	 * 
	 * @param msg
	 */
	protected void handleMyMessage(Message msg) {
		// Codes 1002, 1003 and 1004 each close the progress dialog and toast a string resource
		// looked up by name. Other codes do nothing, so overrides should call super.
		switch (msg.what) {
		case 1002: // 网络IO异常
			this.dismissProgressDialog();
			show(ResourceUtil.getStringId(this.mContext, "NETWORK_REQUEST_IOEXCEPTION"), Toast.LENGTH_SHORT);
			break;
		case 1003: // 请求返回数据为空
			this.dismissProgressDialog();
			show(ResourceUtil.getStringId(this.mContext, "NETWORK_REQUEST_RETUN_NULL"), Toast.LENGTH_SHORT);
			break;
		case 1004: // 结果解析异常
			this.dismissProgressDialog();
			show(ResourceUtil.getStringId(this.mContext, "NETWORK_REQUEST_RESULT_PARSE_ERROR"), Toast.LENGTH_SHORT);
			break;
		}
	}

	protected void show(String str, int duration) {
		Toast.makeText(this.getApplicationContext(), str, duration).show();
	}

	protected void show(int resId, int duration) {
		Toast.makeText(this.getApplicationContext(), resId, duration).show();
	}

	protected boolean sendMessage(int msgType, Bundle bundle) {
		// The message comes from the Handler's pool with msgType as what. The method returns false
		// if it could not be queued.
		Message msg = mHandler.obtainMessage();
		msg.what = msgType;
		msg.setData(bundle);
		return mHandler.sendMessage(msg);
	}

	protected void onPause() {
		// Requests are cancelled on every pause, and resuming does not rerun initializData.
		this.dismissProgressDialog();
		cancelRequest();
		super.onPause();
	}

	protected void onDestroy() {
		this.dismissProgressDialog();
		cancelRequest();
		super.onDestroy();
	}

	private void cancelRequest() {
		if (mAsyncRequests != null && mAsyncRequests.size() > 0) {
			try {
				int size = mAsyncRequests.size();
				// 每次移除首个请求，直到列表为空
				for (int i = 0; i < size; size = mAsyncRequests.size()) {
					// The index stays 0 and size is refreshed after each removal until it reaches
					// 0. Any exception ends the loop with the rest still listed.
					AsyncBaseRequest request = mAsyncRequests.get(i);
					Thread thread = new Thread(request);
					// The created Thread is never started, so isAlive() is false and the flag is
					// set unless the current thread was interrupted. Calling Thread.interrupted()
					// clears that status.
					if (thread.isAlive() || !Thread.interrupted()) {
						request.setInterrupted(true);
					}
					HttpURLConnection conn = request.getRequestConn();
					// The connection's URL is only printed to stderr here.
					if (conn != null) {
						System.err.println("onDestroy disconnect URL: "
								+ conn.getURL());
					}
					mAsyncRequests.remove(request);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示等待进度条
	 * 
	 * @param activityContext
	 */
	public void showProgressDialog(Context activityContext) {
		showProgressDialogWithCustomMessage(activityContext, "数据加载中...");
	}

	/**
	 * 显示等待进度条
	 * 
	 * @param activityContext
	 * @param text
	 *            自定义等待提示文本
	 */
	public void showProgressDialogWithCustomMessage(Context activityContext,
			String text) {
		// The dialog is indeterminate and not cancelable. Overwriting the field leaves only the
		// latest dialog reachable by dismissProgressDialog.
		progressDialog = ProgressDialog.show(activityContext, "提示", text, true,
				false);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// The field stays null until a dialog has been shown, as when onPause or onDestroy runs
		// first.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public Context getContext() {
		return mContext;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public DefaultThreadPool getDefaultThreadPool() {
		return mDefaultThreadPool;
	}

	public List<AsyncBaseRequest> getAsyncRequests() {
		return mAsyncRequests;
	}

	/**
	 * 获取布局资源ID的抽象方法
	 * 
	 * @return
	 */
	protected abstract int getLayoutId();

	/**
	 * 应用窗口视图初始化方法
	 */
	protected abstract void setupView();

	/**
	 * 应用数据初始化方法
	 */
	protected abstract void initializData();
}
