/*
 * Hosts the payment pages from the zfUrl extra in a WebView and leaves for a payment screen when
 * they end. Links stay inside the view, SSL errors cancel the load, and JavaScript is on. A page
 * URL ending in /CallBackServlet or kjzf_success, or a back press while the view has history,
 * closes this activity by class name and opens the next screen. The hsOrHd extra picks that screen
 * in every case except kjzf_success, which always opens ZhaFeiJiaoNa.
 */
package com.alsabex.nj.ntsjfw.activity.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.ntsjfw.R;

/**
 * 支付界面
 * 
 */
public class ZfView extends AppBaseActivity {

	private WebView zfjn_webview;
	/**
	 * "1" selects GangWuFeiJiaoNa on exit; any other value selects ZhaFeiJiaoNa.
	 */
	private String hsOrHd;

	/**
	 * 获取布局id
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.zfjn_webview;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setupView() {
		Intent intent = getIntent();

		// Both zfUrl and hsOrHd are required extras, since toString is called on each.
		String strUrl = intent.getStringExtra("zfUrl").toString();
		hsOrHd = intent.getStringExtra("hsOrHd").toString();

		zfjn_webview = (WebView) findViewById(R.id.zfjn_view);

		zfjn_webview.loadUrl(strUrl);

        // Wide viewport plus overview mode lays the page out at its own width, zoomed out to fit
        // the screen.
        zfjn_webview.getSettings().setUseWideViewPort(true);
        zfjn_webview.getSettings().setLoadWithOverviewMode(true);

		zfjn_webview.setWebViewClient(new WebViewClient() {
			// WebView打开内嵌浏览器，如果不设置WebViewClient，
			// 请求会跳转系统浏览器
			// 重写onPageStarted方法，在方法里面关闭
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A URL ending in /CallBackServlet ends the payment pages. This ZfView is
				// closed by name. Then hsOrHd "1" opens GangWuFeiJiaoNa, and any other value opens
				// ZhaFeiJiaoNa.
				if (url.endsWith("/CallBackServlet")) {
					ActivityManager
							.finishActivityByName(ZfView.class.getName());
					if ("1".equals(hsOrHd)) {
						Intent intent = new Intent(ZfView.this, GangWuFeiJiaoNa.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ZfView.this, ZhaFeiJiaoNa.class);
						startActivity(intent);
					}
				}
				// This match ignores hsOrHd and always opens ZhaFeiJiaoNa; the page start is still
				// passed to super.onPageStarted.
				if (url.endsWith("kjzf_success")) {
					ActivityManager
							.finishActivityByName(ZfView.class.getName());

					Intent intent = new Intent(ZfView.this, ZhaFeiJiaoNa.class);
					startActivity(intent);
				}
				super.onPageStarted(view, url, favicon);
			}

			/**
			 * A WebView should use a WebViewClient to handle loading hyperlinks
			 * 当出现请求时
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView and reported as handled, so no outside
				// browser opens.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();//拒绝无效证书
			}
		});

		 WebSettings webSettings = zfjn_webview.getSettings();
		 webSettings.setJavaScriptEnabled(true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截后退操作,webview能够后退时关闭支付页并跳转到缴纳界面
		if ((keyCode == KeyEvent.KEYCODE_BACK) && zfjn_webview.canGoBack()) {
			ActivityManager.finishActivityByName(ZfView.class.getName());
			if ("1".equals(hsOrHd)) {
				Intent intent = new Intent(this, GangWuFeiJiaoNa.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ZhaFeiJiaoNa.class);
				startActivity(intent);
			}
			return true;
		}
		// Other keys, or back with no WebView history, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 给控件赋值
	 */
	@Override
	protected void initializData() {
	}
}
