/*
 * Checks the server for a newer app version and downloads and installs it through the system
 * DownloadManager. The constructor registers a receiver for finished downloads; when the finished
 * id equals the one from startDownloading, it reads the file's local URI and opens the package
 * installer. checkUpdate either sends the version to the server on the shared thread pool or, if
 * Constant.sfgxFlag is "1", asks the user straight away. showUpdateDialog and setUpdateFlag take
 * the check result, and both close the checking dialog. setResultCallback must precede
 * checkUpdate, setUpdateUri and setFileName must precede startDownloading, and unregisterReceiver
 * ends the registration.
 */
package com.alsabex.nj.androidFramework.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.alsabex.nj.androidFramework.common.Constant;
import com.alsabex.nj.androidFramework.net.DefaultThreadPool;
import com.alsabex.nj.androidFramework.net.GetServerDataByHttpService;
import com.alsabex.nj.androidFramework.net.ResultCallback;

public class UpdateManager {
	/**
	 * Set by enqueue in startDownloading. The receiver ignores completions with any other id.
	 */
	private long downloadId;
	private DownloadManager downloadManager;
	private ResultCallback resultCallback;
	private BroadcastReceiver receiver;
	private AlertDialog updateDialog;
	private Context context;
	private String url;
	private String fileName;
	private String updateUri;
	/**
	 * Holds the local URI of the finished download and is kept in a field between broadcasts.
	 */
	private String fileUri;
	private ProgressDialog progressDialog;
	private DefaultThreadPool mDefaultThreadPool;

	public UpdateManager(Context context, String url) {
		this.context = context;
		this.url = url;
		mDefaultThreadPool = DefaultThreadPool.getInstance();
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		
		// The Downloads directory is created only when external storage is mounted. Otherwise the
		// user is only shown a toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).mkdir();
		} else {
			Toast.makeText(context, "请插入SD卡", Toast.LENGTH_SHORT).show();
		}

		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// get complete download id
				long completeDownloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				if (downloadId == completeDownloadId) {
					Toast.makeText(context, "更新下载完成", Toast.LENGTH_SHORT).show();

					// 构造一个查询游标
					DownloadManager.Query q = new DownloadManager.Query();
					q.setFilterById(downloadId);
					// The query filters on the single stored id, so at most one row is read.
					Cursor c = downloadManager.query(q);

					if (c.moveToFirst()) {
						int fileUriIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
						fileUri = c.getString(fileUriIdx);
					}
					c.close();
					/**
					 * 以下是自动安装的过程，下载失败或已删除时没有本地文件
					 */
					if (fileUri != null) {
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(Uri.parse(fileUri),
								"application/vnd.android.package-archive");
						// This flag is required because the receiver's context may not be an
						// Activity.
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(installIntent);
					}
				}
			}
		};

		// The receiver stays registered until unregisterReceiver is called on the same context.
		context.registerReceiver(receiver, filter);
	}
	public void checkUpdate(String version,String methodName,String updateFlag) {
		// Flag "2" shows a blocking checking dialog and queries the server. Otherwise, if an
		// earlier setUpdateFlag(false) left sfgxFlag at "1", the user is prompted with no request.
		// Any other case queries the server without a dialog.
		if("2".equals(updateFlag)){
			this.progressDialog = ProgressDialog.show(context, "提示",
				"正在检查更新...", true, false);
			progressDialog.show();
			// The mode is stored in the shared Constant.UPDATE_FLAG before the request starts.
			Constant.UPDATE_FLAG=updateFlag;
			// resultCallback is read here, so a later setResultCallback does not affect a request
			// already built.
			GetServerDataByHttpService request = new GetServerDataByHttpService(
				url + "/jj!x.a?bb=" + version, null,resultCallback);
			
			mDefaultThreadPool.execute(request);
			
		}else if("1".equals(Constant.sfgxFlag)){
			/* 弹出版本更新确认对话框 */
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			builder.setTitle("软件版本更新");
			builder.setMessage("存在新的版本，是否更新?");
			
			builder.setPositiveButton("立即更新",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startDownloading();
						}
					});
			builder.setNegativeButton("下次再说",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			updateDialog = builder.create();
			updateDialog.show();
		}else{
			Constant.UPDATE_FLAG=updateFlag;
			GetServerDataByHttpService request = new GetServerDataByHttpService(
				url + "/jj!x.a?bb=" + version, null,resultCallback);
			
			mDefaultThreadPool.execute(request);
		}
	}
	public void dismissCheckingDialog() {
		if (progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * 显示版本更新消息对话框
	 * 
	 * @param isNewVersion
	 *            是否为最新版本 false：否 true：是
	 */
	public void showUpdateDialog(boolean isNewVersion) {
		// The dialog is null when the check ran without the "2" flag.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");

		if (isNewVersion) {
			builder.setMessage("您当前是最新版本");
			builder.setPositiveButton("关闭",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							dialoginterface.dismiss();
						}
					});
		} else {
			builder.setMessage("存在新的版本，是否更新?");
			
			builder.setPositiveButton("立即更新",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startDownloading();
						}
					});
			builder.setNegativeButton("下次再说",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		updateDialog = builder.create();
		updateDialog.show();
	}

	/**
	 * 根据版本检查结果设置是否需要更新的标志位
	 * 
	 * @param isNewVersion
	 *            是否为最新版本 false：否 true：是
	 */
	public void setUpdateFlag(boolean isNewVersion) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Example: isNewVersion false sets "1", so the next checkUpdate call without flag "2"
		// shows the update prompt at once.
		if (isNewVersion) {
			Constant.sfgxFlag="0";
		} else {
			Constant.sfgxFlag="1";
		}
	}

	public void startDownloading() {
		// Requires setUpdateUri beforehand; Uri.parse throws on null.
		Uri uri = Uri.parse(updateUri);
		DownloadManager.Request request = new DownloadManager.Request(uri);

		// 设置允许下载的网络类型
		request.setAllowedNetworkTypes(
		DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		// 设置下载路径和文件名
		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, fileName);

		request.setTitle(fileName);
		// 设置一些基本显示信息
		request.setVisibleInDownloadsUi(true);

		// 将下载请求加入下载队列
		downloadId = downloadManager.enqueue(request);
		Toast.makeText(context, "开始下载更新", Toast.LENGTH_SHORT).show();
		// 重置更新标志位
		Constant.sfgxFlag="0";
	}

	public void unregisterReceiver() {
		// Must be called once for the registration made in the constructor. Calling it again
		// throws IllegalArgumentException.
		context.unregisterReceiver(receiver);
	}

	public void setUpdateUri(String updateUri) {
		this.updateUri = updateUri;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}
}
