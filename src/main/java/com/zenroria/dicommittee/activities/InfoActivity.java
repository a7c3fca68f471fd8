/*
 * Shows one article in a ProgressWebView and offers a drop-down menu for reloading, changing font
 * size and toggling a favourite. The article URL is built in onCreate from the intent's "id"
 * extra, the saved font size, day or night mode and the user id. Network calls for favourite state
 * run on plain threads and report back through a Handler using message codes 1014 to 1017, which
 * touch the WebView, adapter and toasts on the UI thread. Links on the article's own origin stay
 * in the WebView, others go to external apps, and the page can call into Java through a "func"
 * bridge to open an image viewer.
 */
package com.zenroria.dicommittee.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.zenroria.dicommittee.views.ProgressWebView;
import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.tools.SystemTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InfoActivity extends BaseActivity {

	private ProgressWebView webview;

	private String url;
	String id = "";
	/**
	 * Sent as viewModel in the article URL; becomes "night" when SystemTools reports night mode.
	 */
	String model = "day";
	/**
	 * Written by worker threads in getFavState, addFav and unAddFav and read on the UI thread when
	 * the menu is built, hence volatile.
	 */
	volatile String isFav = "0";
	@ViewInject(R.id.replay_content)
	private EditText replay_content;
	@ViewInject(R.id.info_more_btn)
	private LinearLayout info_more_btn;
	@ViewInject(R.id.add_fav)
	private ImageView add_fav;
	@ViewInject(R.id.un_add_fav)
	private ImageView un_add_fav;

	/**
	 * This same list instance backs the menu's SimpleAdapter; initMenuListData clears and refills
	 * it in place so the adapter always sees the current items.
	 */
	List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();

	@Override
	public int getLayoutId() {
		return R.layout.info;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (SystemTools.isNightMode(this)) {
			model = "night";
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString("id");

			// Without an "id" extra, url stays null and the WebView is asked to load null.
			url = "http://203.0.113.10:8888/gsjw/service/articleContent.htm?entityId="
					+ id
					+ "&fontSize="
					+ getFontSize()
					+ "&viewModel=" + model + "&userId=" + user_id;
		}
		// The favourite lookup is a network call, so it runs off the UI thread; until it finishes,
		// isFav keeps its default "0".
		new Thread(new Runnable() {
			@Override
			public void run() {
				getFavState();
			}
		}).start();

		webview = (ProgressWebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);

		// Together with LOAD_NO_CACHE below, every load fetches fresh content, so font size and
		// view mode changes on the server side are picked up.
		webview.clearCache(true);

		webview.setTag(true);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A null link is consumed, so the WebView does nothing with it.
				if (url == null) {
					return true;
				}
				Uri target = Uri.parse(url);
				// Links whose scheme, host and port match the article URL are loaded inside this
				// WebView.
				if (isArticleOrigin(target)) {
					view.loadUrl(url);
					return true;
				}
				// Every other link is handed to an external app. If no app can handle it, the
				// exception is swallowed and the link is simply dropped.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}
		});

		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (url == null)
					return;
				// Only http and https downloads are passed to a viewer app; other schemes are
				// ignored.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					try {
						startActivity(new Intent("android.intent.action.VIEW", Uri
								.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
				}
			}
		});
		// Page script calls func.setIdToPhone(position) to open the image viewer at that position.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void setIdToPhone(final String positionStr) {
				openImageActivity(positionStr);
			}
		}, "func");
		webview.loadUrl(url);
	}

	/**
	 * Compares scheme and host case-insensitively and ports exactly; Uri.getPort gives -1 when no
	 * port is written. So a link to the same host without the explicit port in the article URL
	 * does not count as the same origin and opens externally.
	 */
	private boolean isArticleOrigin(Uri target) {
		if (url == null || target == null) {
			return false;
		}
		Uri base = Uri.parse(url);
		return base.getScheme() != null && base.getHost() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	private String getFontSize() {
		String fontSize = SystemTools.getFontSize(InfoActivity.this);
		// An unset or "null" stored value falls back to "middle".
		if (("".equals(fontSize)) || ("null".equals(fontSize))) {
			fontSize = "middle";
		}
		return fontSize;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stores the chosen size and applies it in place through the page's setFontSize
			// script, without reloading.
			case 1014:
				String fontSize = msg.obj + "";
				SystemTools.setFontSize(InfoActivity.this, fontSize);
				if (webview != null) {
					webview.loadUrl("javascript:setFontSize('" + fontSize
							+ "')");
				}
				break;
			case 1015:
				webview.reload();
				break;
			// A favourite was added or removed successfully. The popup's adapter is refreshed,
			// though the menu list itself is rebuilt from isFav the next time the menu opens.
			case 1016:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				SystemTools.Toast(InfoActivity.this, "操作成功.");
				break;
			case 1017:
				SystemTools.Toast(InfoActivity.this, "操作失败,请重试.");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds three entries: refresh, font size, and a third whose title is add or remove favourite
	 * depending on whether isFav is "1".
	 */
	private void initMenuListData(String isFav) {
		if (menuList != null) {
			menuList.clear();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logo", R.drawable.umeng_xp_cm_reflush);
		map.put("title", "刷新页面");
		menuList.add(map);

		map = new HashMap<String, Object>();
		map.put("logo", R.drawable.show_title_details_normal);
		map.put("title", "字体大小");
		menuList.add(map);

		if ("1".equals(isFav)) {
			map = new HashMap<String, Object>();
			map.put("logo", R.drawable.ic_action_favor);
			map.put("title", "取消收藏");
			menuList.add(map);
		} else {
			map = new HashMap<String, Object>();
			map.put("logo", R.drawable.ic_action_favor);
			map.put("title", "加入收藏");
			menuList.add(map);
		}
	}

	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.back_pre:
			this.finish();
			break;
		case R.id.info_more_btn:
			// The menu is rebuilt on every open so the favourite entry reflects the latest isFav
			// set by a worker thread.
			initMenuListData(isFav);
			if ((menuList != null) && (!menuList.isEmpty()))
				showPopupWindow(menuList);
			break;
		}
	}

	/**
	 * Runs on a worker thread. Only a response whose status is "1" flips isFav, and the outcome
	 * goes to the UI thread as 1016 or 1017.
	 */
	private void addFav() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("entityId", id));
		list.add(new BasicNameValuePair("userId", user_id));
		Map<String, Object> res = clazz.getResultMap(
				"http://203.0.113.10:8888/gsjw/service/addFavoriteInfo.htm",
				list);
		if (res != null && "1".equals(String.valueOf(res.get("status")))) {
			isFav = "1";
			handler.sendEmptyMessage(1016);
		} else {
			handler.sendEmptyMessage(1017);
		}
	}

	private void unAddFav() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("entityId", id));
		list.add(new BasicNameValuePair("userId", user_id));
		Map<String, Object> res = clazz.getResultMap(
				"http://203.0.113.10:8888/gsjw/service/deleteFavoriteInfoByEntityId.htm",
				list);
		if (res != null && "1".equals(String.valueOf(res.get("status")))) {
			isFav = "0";
			handler.sendEmptyMessage(1016);
		} else {
			handler.sendEmptyMessage(1017);
		}
	}

	private PopupWindow popupWindow;
	private ListView lsvAccount;
	private SimpleAdapter adapter = null;

	@SuppressWarnings("deprecation")
	private void showPopupWindow(List<Map<String, Object>> data) {
		View layout = getLayoutInflater().inflate(R.layout.select, null);
		// The popup is three times the width of the more button and drops down directly under it.
		this.popupWindow = new PopupWindow(layout, 3 * info_more_btn.getWidth(),
				LayoutParams.WRAP_CONTENT);

		this.lsvAccount = ((ListView) layout.findViewById(R.id.lsvAccount));
		this.lsvAccount.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter is created only once; later popups reuse it because its data is the refilled
		// menuList.
		if (adapter == null) {
			this.adapter = new SimpleAdapter(this, data, R.layout.select_item_img,
					new String[] { "logo", "title" }, new int[] { R.id.imgtems, R.id.textItems });
		}
		this.lsvAccount.setAdapter(adapter);

		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));

		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {

			}
		});
		this.lsvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The clicked item's map text includes its title, so a substring match picks the
				// action.
				String data = lsvAccount.getItemAtPosition(position).toString();
				if (data.contains("刷新页面")) {
					handler.sendEmptyMessage(1015);
				} else if (data.contains("字体大小")) {
					fontSelectDialog(InfoActivity.this, handler);
				} else if (data.contains("加入收藏")) {
					// Adding a favourite requires a logged-in user; an empty or "null" user_id
					// shows a toast instead.
					if (("".equals(user_id)) || ("null".equals(user_id))) {
						SystemTools.Toast(InfoActivity.this, "请登录后执行此操作.");
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								addFav();
							}
						}).start();
					}
				} else if (data.contains("取消收藏")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							unAddFav();
						}
					}).start();
				}
				dismissPopupWindow();
			}
		});
		this.popupWindow.showAsDropDown(info_more_btn, 0, 0);
	}

	private void dismissPopupWindow() {
		if ((this.popupWindow != null) && (this.popupWindow.isShowing()))
			this.popupWindow.dismiss();
	}

	private AlertDialog fontSelectDialog(Activity activity, Handler handler) {
		// Outside touches do not close the dialog; only a size choice or the cancel button does.
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		// 设置窗口里的内容
		dlg.getWindow().setContentView(R.layout.dialog_user_font);
		LinearLayout small_font_linear = (LinearLayout) dlg
				.findViewById(R.id.small_font);
		// Row ids and sent values differ by one step: small_font sends "small", big_font "middle",
		// biger_font "big" and bigest_font "moreBig".
		small_font_linear.setOnClickListener(new OnFontClickListener("small",
				dlg));
		LinearLayout big_font_linear = (LinearLayout) dlg
				.findViewById(R.id.big_font);
		big_font_linear.setOnClickListener(new OnFontClickListener("middle",
				dlg));
		LinearLayout biger_font_linear = (LinearLayout) dlg
				.findViewById(R.id.biger_font);
		biger_font_linear
				.setOnClickListener(new OnFontClickListener("big", dlg));
		LinearLayout bigest_font_linear = (LinearLayout) dlg
				.findViewById(R.id.bigest_font);
		bigest_font_linear.setOnClickListener(new OnFontClickListener(
				"moreBig", dlg));
		LinearLayout cancel_btn = (LinearLayout) dlg
				.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});
		return dlg;
	}

	private class OnFontClickListener implements View.OnClickListener {
		private String fontSize;
		private AlertDialog dlg;

		public OnFontClickListener(String fontSize, AlertDialog dlg) {
			this.fontSize = fontSize;
			this.dlg = dlg;
		}

		@Override
		public void onClick(View v) {
			// Closes the dialog, then passes the size to the handler as message 1014, which saves
			// it and applies it to the page.
			dlg.dismiss();
			Message msg = new Message();
			msg.what = 1014;
			msg.obj = fontSize;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sets isFav to "1" only when both status and list in the response are "1". It never resets it
	 * to "0", so a failed call leaves the default.
	 */
	private void getFavState() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("entityId", id));
		list.add(new BasicNameValuePair("userId", user_id));
		Map<String, Object> map = clazz.getResultMap(
				"http://203.0.113.10:8888/gsjw/service/getIsFavority.htm", list);
		if (map != null) {
			String state = String.valueOf(map.get("status"));
			if ("1".equals(state)) {
				String res = String.valueOf(map.get("list"));
				if ("1".equals(res)) {
					isFav = "1";
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Destroying the WebView may throw if it was never set up; the error is ignored so
			// super.onDestroy still runs.
			webview.destroy();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private void openImageActivity(String posStr) {
		// A missing or non-numeric position from the page opens the viewer at 0, e.g. "3" gives
		// curPos 3 and "abc" gives 0.
		int pos = 0;
		try {
			pos = Integer.parseInt(posStr);
		} catch (Exception e) {
		}
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putInt("curPos", pos);
		interceptor.startActivityNotFinishCurrent(InfoActivity.this,
				com.welnelio.imageswitcher.activity.MainActivity.class, bundle);
	}
}
