/*
 * Fetches the HTML of one fixed article on a background thread, points its stylesheet link at a
 * bundled asset and shows the page in a WebView once the handler receives LOAD_SUCCESS. A progress
 * dialog is shown from onCreate until that message is handled.
 */
package com.zenroria.dicommittee.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TestActivity extends BaseActivity {

	@ViewInject(R.id.common_web_view)
	private WebView web_view;
	private AlertDialog dlg = null;
	private String htmlStr = "";

	@Override
	public int getLayoutId() {
		return R.layout.test;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dlg = SystemDialog.initDownloadProcessBar(this, "正在加载.");
		new LoadThread().start();

	}

	public class LoadThread extends Thread {
		@Override
		public void run() {
			getData();
		}
	}

	private void getData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId",
				"2015081813124308862110073"));
		String str = clazz.getResultJson(
				"http://203.0.113.20/gsjw/service/getArticleInfoHtml.htm", params);
		// The relative stylesheet link would not resolve against the about:blank base used in
		// initWebView, so it is rewritten to the file under assets.
		htmlStr = str.replace("../css/s_font.css", "file:///android_asset/myFont.css");
		handler.sendEmptyMessage(What.LOAD_SUCCESS);
	}

	/**
	 * Runs on the main thread, which is why the WebView is set up here rather than inside
	 * LoadThread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				initWebView();
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			}
		};
	};

	@SuppressLint("SetJavaScriptEnabled")
	void initWebView() {
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web links stay in this view, and other schemes such as tel: or mailto: go to an
				// ACTION_VIEW intent. If no app accepts the intent, returning false lets the
				// WebView try the URL itself.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					web_view.loadUrl(url);
				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						return false;
					}
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops loading any page whose certificate fails validation.
				handler.cancel();
			}
		});
		web_view.loadDataWithBaseURL("about:blank", htmlStr,
				"text/html", "utf-8", "");
	}

}
