/*
 * Shows one article, identified by the "id" extra of the launching intent, by fetching it from a
 * server on worker threads and building its views on the UI thread. onCreate starts two
 * independent threads: one reads the favourite state into isFav, the other loads the article into
 * the map and list fields and posts LOAD_SUCCESS or LOAD_ERROR to handler. The handler then calls
 * initViews, which fills the header and picks text, picture-group or video views from the article
 * TYPE. An overflow popup menu toggles the favourite or opens a font dialog. Choosing a font
 * stores it, reloads the article and rebuilds every view at the new size.
 */
package com.zenroria.dicommittee.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.tools.SystemTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InfoForAndroidAcitivity extends BaseActivity {

	@ViewInject(R.id._newsinfo_container)
	private LinearLayout _newsinfo_container;
	@ViewInject(R.id._scroll_view)
	private ScrollView _scroll_view;
	/**
	 * Progress dialog created in onCreate; the handler dismisses it on both LOAD_SUCCESS and
	 * LOAD_ERROR.
	 */
	private AlertDialog dlg;
	@ViewInject(R.id.info_title_text)
	private TextView info_title_text;
	@ViewInject(R.id.info_source_text)
	private TextView info_source_text;
	@ViewInject(R.id.info_date_text)
	private TextView info_date_text;
	private Typeface typeFace = null;
	/**
	 * "1" when the article is a favourite, "0" otherwise. Worker threads write it in getFavState,
	 * addFav and unAddFav, and clickBtn reads it to label the menu.
	 */
	private String isFav = "0";
	/**
	 * Entity id from the intent extras, sent as entityId with every request and passed on to the
	 * image viewer.
	 */
	private String id = "";
	/**
	 * Replaced by loadData with the server's contentList and article. The initial empty values
	 * make initViews build nothing if it runs before a load.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Maps the stored size name to a text size in sp. Empty or "null" counts as "middle", giving
	 * 17, and "big" gives 20. Any other unknown name keeps the default of 18.
	 */
	private float getFontSize() {
		float fsize = 18;

		String fontSize = SystemTools.getFontSize(this);
		if ("".equals(fontSize) || "null".equals(fontSize)) {
			fontSize = "middle";
		}

		if ("moreBig".equals(fontSize)) {
			fsize = 24f;
		} else if ("big".equals(fontSize)) {
			fsize = 20f;
		} else if ("middle".equals(fontSize)) {
			fsize = 17f;
		} else if ("small".equals(fontSize)) {
			fsize = 16f;
		}

		return fsize;
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_for_android;
	}

	private int mScreenWidth;

	/**
	 * Stores the display width in pixels in mScreenWidth.
	 */
	void getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user id, the value from SystemTools.getImsiNum is used, so favourite requests
		// still carry a userId.
		if ("".equals(user_id) || "null".equals(user_id)) {
			user_id = SystemTools.getImsiNum(this);
		}
		getScreenWidth();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString("id");
		}

		dlg = SystemDialog.initDownloadProcessBar(this, "正在加载数据");
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/infosong.ttf");

		// The two threads are not ordered against each other. If the menu opens before getFavState
		// returns, isFav is still "0".
		new LoadFavStateThread().start();
		new LoadDataThread().start();
	}

	/**
	 * Runs on LoadDataThread and never touches views; it reports only through handler messages.
	 * Success needs a "status" whose string form is "1". A null result or any other status gives
	 * LOAD_ERROR.
	 */
	private void loadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", id));
		Map<String, Object> moduleObj = clazz
				.getResultMap("http://203.0.113.35:8888/gsjw/service/getArticleContent.htm", params);

		if (moduleObj == null) {
			handler.sendEmptyMessage(What.LOAD_ERROR);
		} else {
			if (String.valueOf(moduleObj.get("status")).equals("1")) {
				try {
					// A ClassCastException from these casts is caught below and reported as
					// LOAD_ERROR.
					map = (Map<String, Object>) moduleObj.get("article");
					list = (List<Map<String, Object>>) moduleObj
							.get("contentList");

					if (map != null && !map.isEmpty()) {
						if (list != null && !list.isEmpty()) {
							// Only TEXT articles have their DESCRIPTION paths rewritten. The list
							// entries are changed in place before success is posted, so
							// initTextViews reads the rewritten strings.
							String type = "" + map.get("TYPE");
							if ("TEXT".equals(type)) {
								for (Map<String, Object> tmpMap : list) {
									String contentStr = "" + tmpMap.get("DESCRIPTION");
									String repRes = SystemTools.replaceRemotePath(contentStr);
									tmpMap.put("DESCRIPTION", repRes);
								}
							}
						}
					}

					// Success is posted even when map or list is null or empty; initViews and its
					// helpers check for both.
					handler.sendEmptyMessage(What.LOAD_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(What.LOAD_ERROR);
				}
			} else {
				handler.sendEmptyMessage(What.LOAD_ERROR);
			}
		}
	}

	/**
	 * Runs on the UI thread from the handler. Because "" + value turns a missing key into "null",
	 * both "" and "null" count as absent. So the title falls back from PRETITLE to TITLE. An empty
	 * map leaves type empty, and then no body views are built.
	 */
	private void initViews() {
		String type = "";

		if (map != null && !map.isEmpty()) {
			String title = "" + map.get("PRETITLE");
			if ("".equals(title) || "null".equals(title)) {
				title = "" + map.get("TITLE");
			}
			type = "" + map.get("TYPE");

			info_title_text.setText(Html.fromHtml(title));
			info_title_text.setTypeface(typeFace);
			info_source_text.setText("" + map.get("ENTITY_SOURCE"));
			info_source_text.setTypeface(typeFace);
			info_date_text.setText("" + map.get("AUDIT_DATE"));
			info_date_text.setTypeface(typeFace);
		}

		if ("TEXT".equals(type)) {
			initTextViews();
		} else if ("GROUP_PICTURE".equals(type)) {
			initPictureViews();
		} else if ("VIDEO".equals(type)) {
			String videoPath = "" + map.get("ENTITY_VIDEO");
			String picPath = "" + map.get("ENTITY_PIC_PATH");
			// An empty or "null" video path adds no video view.
			if ("".equals(videoPath) || "null".equals(videoPath)) {
			} else {
				initVideoView(videoPath, picPath);
			}
		}
	}

	/**
	 * Treats each img src as a local file path. A source that cannot be decoded returns null, and
	 * Html handles the missing image. Bounds use the intrinsic size, so images show at their
	 * natural pixel size.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = Drawable.createFromPath(source);
			if (drawable == null) {
				return null;
			}
			int dWidth = drawable.getIntrinsicWidth();
			drawable.setBounds(0, 0, dWidth, drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * Adds one item view per content entry, with DESCRIPTION cleaned by fmtContent and rendered as
	 * HTML. The loop variable map shadows the article field.
	 */
	private void initTextViews() {
		if (list != null && !list.isEmpty()) {
			LayoutInflater inflater = SystemTools.getLayoutInflater(this);
			for (Map<String, Object> map : list) {
				String contentStr = "" + map.get("DESCRIPTION");
				contentStr = fmtContent(contentStr);
				View view = inflater
						.inflate(R.layout.info_for_android_item, null);
				TextView news_content = (TextView) view
						.findViewById(R.id.news_content);
				news_content.setTypeface(typeFace);
				news_content.setText(Html.fromHtml(contentStr, imageGetter,
						null));
				news_content.setTextSize(getFontSize());
				_newsinfo_container.addView(view);
			}
		}
	}

	/**
	 * Turns each opening <p> into a line break plus seven non-breaking spaces and each </p> into a
	 * break. It strips span, div, st1 and o tags, curly-quote entities, tabs and line breaks. The
	 * lazy .*? stops at the first '>'. Example: "<p class=x>Hi</p>" becomes "<br/>" plus seven
	 * &nbsp; plus "Hi<br/>", and the leading five-character "<br/>" is then cut. On an exception,
	 * the string as changed so far is returned.
	 */
	private String fmtContent(String contentStr) {
		try {
			contentStr = contentStr.replaceAll("<p.*?>", "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			contentStr = contentStr.replaceAll("</p>", "<br/>");
			contentStr = contentStr.replaceAll("<span.*?>", "");
			contentStr = contentStr.replaceAll("</span>", "");
			contentStr = contentStr.replaceAll("<div.*?>", "");
			contentStr = contentStr.replaceAll("</div>", "");
			contentStr = contentStr.replaceAll("<st1.*?>", "");
			contentStr = contentStr.replaceAll("</st1.*?>", "");
			contentStr = contentStr.replaceAll("<o.*?>", "");
			contentStr = contentStr.replaceAll("</o.*?>", "");
			contentStr = contentStr.replaceAll("&ldquo;", "");
			contentStr = contentStr.replaceAll("&rdquo;", "");
			contentStr = contentStr.replaceAll("&lsquo;", "");
			contentStr = contentStr.replaceAll("&rsquo;", "");
			contentStr = contentStr.replaceAll("\t", "");
			contentStr = contentStr.replaceAll("\n", "");
			contentStr = contentStr.replaceAll("\r\n", "");
			contentStr = contentStr.replaceAll("\r", "");
			
			if (contentStr.startsWith("<br/>")) {
				contentStr = contentStr.substring(5, contentStr.length());
			}
		} catch (Exception e) {
		}
		return contentStr;
	}

	/**
	 * For each entry, adds a WebView showing the server page for its PIC_PATH with caching off,
	 * plus a caption. pos is a final copy of i, so each page's bridge opens the viewer at its own
	 * index.
	 */
	private void initPictureViews() {
		if (list != null && !list.isEmpty()) {
			final LayoutInflater inflater = SystemTools.getLayoutInflater(this);
			for (int i = 0; i < list.size(); i++) {
				final int pos = i;
				Map<String, Object> map = list.get(i);

				View view = inflater.inflate(R.layout.info_for_android_web_item, null);
				WebView webview = (WebView) view.findViewById(R.id.item_web_view);
				TextView news_content = (TextView) view.findViewById(R.id.news_content);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.clearCache(true);
				webview.setTag(true);
				webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				String picUrl = "" + map.get("PIC_PATH");
				webview.loadUrl("http://203.0.113.35:8888/gsjw/articleContent.jsp?picPath=" + picUrl);
				
				news_content.setTextSize(getFontSize());
				String contentStr = "" + map.get("DESCRIPTION");
				// A missing DESCRIPTION arrives as "null" and becomes an empty caption.
				if ("null".equals(contentStr)) {
					contentStr = "";
				}
				// Two full-width spaces indent the caption. Joining the string with the Spanned
				// yields plain text, so only the text of the HTML is kept.
				news_content.setText("　　" + Html.fromHtml(contentStr));
				news_content.setTypeface(typeFace);
				
				// While a finger moves, the parent ScrollView is asked not to intercept, so the
				// drag reaches the WebView. Any other action gives interception back. Returning
				// false lets the WebView handle every event itself.
				webview.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							_scroll_view.requestDisallowInterceptTouchEvent(true);
						} else {
							_scroll_view.requestDisallowInterceptTouchEvent(false);
						}
						return false;
					}
				});

				// Script in the loaded page can call func.setIdToPhone() to open the image viewer
				// at this item's position.
				webview.addJavascriptInterface(new Object() {
					@JavascriptInterface
					public void setIdToPhone() {
						openImageViewer(pos);
					}
				}, "func");
				
				_newsinfo_container.addView(view);
			}
		}
	}

	/**
	 * Held as a field so onDestroy can destroy it; the picture WebViews are not kept.
	 */
	WebView videoWebview = null;

	/**
	 * Builds a single video item. The WebViewClient loads each clicked URL itself and returns
	 * true, so links open inside this WebView. The caption comes from the article map's
	 * DESCRIPTION, not from list.
	 */
	private void initVideoView(String videoPath, String picPath) {
		final LayoutInflater inflater = SystemTools.getLayoutInflater(this);
		View view = inflater.inflate(R.layout.info_for_android_web_item, null);
		videoWebview = (WebView) view.findViewById(R.id.item_web_view);
		TextView news_content = (TextView) view
				.findViewById(R.id.news_content);
		videoWebview.getSettings().setJavaScriptEnabled(true);
		videoWebview.clearCache(true);
		videoWebview.setTag(true);
		videoWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			};
		});
		videoWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		videoWebview.loadUrl("http://203.0.113.35:8888/gsjw/videoContent.jsp?videoPath=" + videoPath + "&picPath=" + picPath);
		
		String contentStr = "" + map.get("DESCRIPTION");
		if ("null".equals(contentStr)) {
			contentStr = "";
		}
		news_content.setText("　　" + Html.fromHtml(contentStr));
		news_content.setTypeface(typeFace);
		news_content.setTextSize(getFontSize());
		_newsinfo_container.addView(view);
	}

	/**
	 * Passes the article id and the tapped position as "id" and "curPos" to the image switcher
	 * activity through interceptor.startActivityNotFinishCurrent.
	 */
	private void openImageViewer(int pos) {
		Bundle extras = new Bundle();
		extras.putString("id", id);
		extras.putInt("curPos", pos);
		interceptor.startActivityNotFinishCurrent(this,
				com.welnelio.imageswitcher.activity.MainActivity.class, extras);
	}

	/**
	 * The menu is rebuilt from the current isFav on every tap, so its favourite entry always
	 * matches the latest known state. The local id shadows the field.
	 */
	public void clickBtn(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back_pre:
			finish();
			break;

		case R.id.info_more_btn:
			initMenuListData(isFav);

			if (menuList != null && !menuList.isEmpty()) {
				showPopupWindow(menuList);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != videoWebview) {
			try {
				videoWebview.destroy();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets isFav to "1" only when both status and list read "1". Nothing here resets it to "0", so
	 * any other reply leaves the prior value.
	 */
	private void getFavState() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", id));
		params.add(new BasicNameValuePair("userId", user_id));
		Map<String, Object> map = clazz.getResultMap(
				"http://203.0.113.35:8888/gsjw/service/getIsFavority.htm", params);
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

	private class LoadFavStateThread extends Thread {
		@Override
		public void run() {
			getFavState();
		}
	}

	/**
	 * Started from onCreate and again by the handler after each font change.
	 */
	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			loadData();
		}
	}

	/**
	 * The content view is set after show() so it replaces the layout the AlertDialog installs when
	 * shown. The four option rows store "small", "middle", "big" and "moreBig" in that order.
	 */
	private AlertDialog fontSelectDialog(Activity activity, Handler handler) {
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();

		dlg.getWindow().setContentView(R.layout.dialog_user_font);

		LinearLayout small_font_linear = (LinearLayout) dlg
				.findViewById(R.id.small_font);
		small_font_linear.setOnClickListener(new OnFontClickListener("small",
				dlg));

		LinearLayout big_font_linear = (LinearLayout) dlg
				.findViewById(R.id.big_font);
		big_font_linear.setOnClickListener(new OnFontClickListener("middle",
				dlg));

		LinearLayout biger_font_linear = (LinearLayout) dlg
				.findViewById(R.id.biger_font);
		biger_font_linear.setOnClickListener(new OnFontClickListener("big", dlg));

		LinearLayout bigest_font_linear = (LinearLayout) dlg
				.findViewById(R.id.bigest_font);
		bigest_font_linear.setOnClickListener(new OnFontClickListener("moreBig",
				dlg));

		LinearLayout cancel_btn = (LinearLayout) dlg
				.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});
		return dlg;
	}

	/**
	 * Closes the dialog, then sends message 1014 carrying the chosen size name.
	 */
	private class OnFontClickListener implements OnClickListener {
		private String fontSize;
		private AlertDialog dlg;

		public OnFontClickListener(String fontSize, AlertDialog dlg) {
			this.fontSize = fontSize;
			this.dlg = dlg;
		}

		@Override
		public void onClick(View v) {
			dlg.dismiss();
			Message msg = new Message();
			msg.what = 1014;
			msg.obj = fontSize;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created with the activity on the main thread, so every case runs on the UI thread even when
	 * posted from workers.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_ERROR:
				SystemTools.Toast(InfoForAndroidAcitivity.this, "网络异常,数据获取失败.");
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			case What.LOAD_SUCCESS:
				if (_newsinfo_container != null) {
					// The container is cleared first, so a reload after a font change replaces the
					// old views instead of adding a second copy.
					_newsinfo_container.removeAllViews();
				}
				initViews();
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			case 1014:
				String fontSize = "" + msg.obj;
				// The new size is saved before the reload, so getFontSize returns it while the
				// views are rebuilt.
				SystemTools.setFontSize(InfoForAndroidAcitivity.this, fontSize);
				new LoadDataThread().start();
				break;
			case 1016:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				SystemTools.Toast(InfoForAndroidAcitivity.this, "操作成功.");
				break;
			case 1017:
				SystemTools.Toast(InfoForAndroidAcitivity.this, "操作失败,请重试.");
				break;
			}
		}
	};

	/**
	 * Backing list of the popup adapter, refilled in place by initMenuListData.
	 */
	List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();

	/**
	 * Always leaves exactly two entries: font size first, then add or remove favourite depending
	 * on isFav.
	 */
	private void initMenuListData(String isFav) {
		if (menuList != null) {
			menuList.clear();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logo", R.drawable.show_title_details_normal);
		map.put("title", "字体大小");
		menuList.add(map);

		if ("1".equals(isFav)) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("logo", R.drawable.ic_action_favor);
			map1.put("title", "取消收藏");
			menuList.add(map1);
		} else {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("logo", R.drawable.ic_action_favor);
			map1.put("title", "加入收藏");
			menuList.add(map1);
		}
	}

	@ViewInject(R.id.info_more_btn)
	private LinearLayout info_more_btn;
	private PopupWindow popupWindow;
	private ListView lsvAccount;
	private SimpleAdapter adapter = null;

	/**
	 * A new popup, three times the button's width, is made on each call. The adapter is made once
	 * over the list passed first, which is menuList. Because menuList is refilled in place, later
	 * calls show fresh entries.
	 */
	private void showPopupWindow(List<Map<String, Object>> list) {

		View view = getLayoutInflater().inflate(R.layout.select, null);
		popupWindow = new PopupWindow(view, info_more_btn.getWidth() * 3,
				WindowManager.LayoutParams.WRAP_CONTENT);
		lsvAccount = (ListView) view.findViewById(R.id.lsvAccount);
		lsvAccount.setSelector(new ColorDrawable(Color.TRANSPARENT));

		if (adapter == null) {
			adapter = new SimpleAdapter(this, list, R.layout.select_item_img,
					new String[] { "logo", "title" }, new int[] {
							R.id.imgtems, R.id.textItems });
		}
		lsvAccount.setAdapter(adapter);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blank));
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		lsvAccount.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The item is the entry's HashMap, so its toString holds the title, and the choice
				// is found by substring. Network calls run on new threads, and the popup closes
				// after any choice.
				String data = lsvAccount.getItemAtPosition(position).toString();
				if (data.contains("字体大小")) {
					fontSelectDialog(InfoForAndroidAcitivity.this, handler);
				} else if (data.contains("加入收藏")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							addFav();
						}
					}).start();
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
		popupWindow.showAsDropDown(info_more_btn, 0, 0);
	}

	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Status "1" sets isFav to "1" and posts 1016. A null result or any other status posts 1017.
	 */
	private void addFav() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", id));
		params.add(new BasicNameValuePair("userId", user_id));
		Map<String, Object> res = clazz.getResultMap(
				"http://203.0.113.35:8888/gsjw/service/addFavoriteInfo.htm", params);
		if (res != null && "1".equals(String.valueOf(res.get("status")))) {
			isFav = "1";
			handler.sendEmptyMessage(1016);
		} else {
			handler.sendEmptyMessage(1017);
		}
	}

	/**
	 * Mirrors addFav on the delete endpoint, setting isFav to "0" on success.
	 */
	private void unAddFav() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", id));
		params.add(new BasicNameValuePair("userId", user_id));
		Map<String, Object> res = clazz.getResultMap(
				"http://203.0.113.35:8888/gsjw/service/deleteFavoriteInfoByEntityId.htm", params);
		if (res != null && "1".equals(String.valueOf(res.get("status")))) {
			isFav = "0";
			handler.sendEmptyMessage(1016);
		} else {
			handler.sendEmptyMessage(1017);
		}
	}

}
