/*
 * Loads the payment page from the result extra into a WebView. Links stay inside it, SSL errors
 * cancel the load, and JavaScript is enabled. When a page URL ends in /CallBackServlet, or back is
 * pressed while the view has history, it closes itself by class name and opens a payment screen.
 * The HSJR property read through ProperUtil and the hsOrHd extra choose that screen:
 * GangWuFeiJiaoNa only when both are "1", otherwise ZhaFeiJiaoNa.
 */
package com.alsabex.nj.ntsjfw.activity.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsabex.nj.androidFramework.activity.ActivityManager;
import com.alsabex.nj.androidFramework.activity.AppBaseActivity;
import com.alsabex.nj.ntsjfw.R;
import com.alsabex.nj.ntsjfw.common.ProperUtil;

@SuppressLint("SetJavaScriptEnabled")
public class ZfjnView extends AppBaseActivity {

    private WebView zfjn_webview;

    /**
     * The hsOrHd extra; it only affects the choice when sfjrhs is "1".
     */
    private String hsOrHd;

    /**
     * The HSJR property value, read once in setupView and used by both exit paths.
     */
    private String sfjrhs;
    
    /**
     * 获取布局id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.zfjn_webview;
    }

    /**
     * 加载布局
     */
    @Override
    protected void setupView() {
        
    	// If the property is absent, getProperty returns null, which counts as not "1", so
    	// ZhaFeiJiaoNa is always chosen.
    	sfjrhs = ProperUtil.getProperties(this).getProperty("HSJR");
    	
        Intent intent = getIntent();

        // The page URL arrives in the result extra; result and hsOrHd are both required, since
        // toString is called on each.
        String strUrl = intent.getStringExtra("result").toString();
        hsOrHd = intent.getStringExtra("hsOrHd").toString();

        zfjn_webview = (WebView) findViewById(R.id.zfjn_view);

        zfjn_webview.loadUrl(strUrl);

        zfjn_webview.setWebViewClient(new WebViewClient() {
            // WebView打开内嵌浏览器，如果不设置WebViewClient，
            // 请求会跳转系统浏览器
            // 重写onPageStarted方法，在方法里面关闭
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.endsWith("/CallBackServlet")) {
                    ActivityManager.finishActivityByName(ZfjnView.class
                            .getName());
                    // Worked cases: HSJR "1" with hsOrHd "1" opens GangWuFeiJiaoNa, while HSJR "1"
                    // with hsOrHd "0", or HSJR absent, opens ZhaFeiJiaoNa.
                    if ("1".equals(sfjrhs)) {
                        if ("1".equals(hsOrHd)) {
                            Intent intent = new Intent(ZfjnView.this,
                                    GangWuFeiJiaoNa.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ZfjnView.this,
                                    ZhaFeiJiaoNa.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(ZfjnView.this,
                                ZhaFeiJiaoNa.class);
                        startActivity(intent);
                    }
                }
                // The page load continues whether or not this activity was closed above.
                super.onPageStarted(view, url, favicon);
            }

            /**
             * A WebView should use a WebViewClient to handle loading
             * hyperlinks 当出现请求时
             **/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this WebView and is reported as handled, so no outside
                // browser opens.
                view.loadUrl(url);
                return true;
            }

    		@Override
    		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    			handler.cancel();//拒绝无效证书
    		}
        });

        // JavaScript is the only setting changed; it is set after the first loadUrl call.
        zfjn_webview.getSettings().setJavaScriptEnabled(true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截后退操作,webview能够后退时关闭支付页并跳转到缴纳界面
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && zfjn_webview.canGoBack()) {
            ActivityManager.finishActivityByName(ZfjnView.class.getName());
            // The same choice as on /CallBackServlet, so pressing back and finishing the payment
            // lead to the same screen.
            if ("1".equals(sfjrhs)) {
                if ("1".equals(hsOrHd)) {
                    Intent intent = new Intent(this, GangWuFeiJiaoNa.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ZhaFeiJiaoNa.class);
                    startActivity(intent);
                }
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
