/*
 * Shows one web page in a WebView, taking its address from the "url" intent extra and keeping link
 * clicks inside the view. A loading dialog from SystemDialog appears when a page starts and is
 * dismissed when it finishes. flag counts the intercepted link clicks, and the back key steps back
 * through them before it closes the screen; downloads are handed to another app with ACTION_VIEW.
 */
package com.zenroria.dicommittee.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;

/**
 * 通用Wap 页面
 */
public class WapActivity extends BaseActivity {

	private String wapUrl = "";// 通用wap链接
	// 标志位：页面内跳转次数
	private int flag = 0;

	private AlertDialog dlg;

	// webview
	@ViewInject(R.id.webview)
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		manager.add(this);

		// ====初始化链接信息====

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// Without a url extra, wapUrl keeps its empty default, and that is what gets loaded.
			wapUrl = b.getString("url");
		}

		// The dialog is made before the first page starts, so onPageStarted finds it showing and
		// does not open a second one.
		if (dlg == null || !dlg.isShowing()) {
			dlg = SystemDialog.initDownloadProcessBar(WapActivity.this, "正在努力加载");
		}

		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	void initWebView() {
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.clearCache(true);
		web_view.setTag(true);

		web_view.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps it in this WebView; each such
				// jump adds one to flag.
				view.loadUrl(url);
				flag++;
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				if (dlg == null || !dlg.isShowing()) {
					dlg = SystemDialog.initDownloadProcessBar(WapActivity.this,
							"正在努力加载");
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
			}
		});
		web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web_view.loadUrl(wapUrl);
		web_view.setDownloadListener(new MyWebViewDownLoadListener());
	}

	// 点击事件触发
	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.back_pre:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.wap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: after two link clicks flag is 2, so two back presses go back and the third
			// finishes the screen. Returning true stops the default back handling.
			if (flag == 0) {
				finish();
			} else {
				web_view.goBack();
				flag--;
			}
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				// If no app can open the link, the exception is ignored and nothing happens.
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

}
