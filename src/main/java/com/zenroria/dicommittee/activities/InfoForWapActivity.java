/*
 * Shows one article as server-rendered HTML in a WebView, with favouriting, font-size choice,
 * refresh and sharing. onCreate records the article id in a local read list, then starts two
 * worker threads: one asks whether the article is a favourite, the other fetches the HTML. Worker
 * threads never touch views directly; they post codes to the main-thread handler, which builds the
 * WebView, toggles buttons and shows toasts. The fields id, fontSize, model, isFav and htmlStr are
 * shared between those threads and the handler. A font change or a refresh re-runs the same load
 * thread, so the page is always re-fetched rather than restyled locally.
 */
package com.zenroria.dicommittee.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.welnelio.imageswitcher.activity.MainActivity;
import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.tools.SystemTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Layout fields are bound by the ViewInject annotation through BaseActivity, so they are usable
 * only after super.onCreate has run.
 */
public class InfoForWapActivity extends BaseActivity {

	@ViewInject(R.id.un_add_fav)
	private ImageView un_add_fav ;
	@ViewInject(R.id.add_fav)
	private ImageView add_fav;
	@ViewInject(R.id.replay_content)
	private EditText replay_content;
	@ViewInject(R.id.info_more_btn)
	private LinearLayout info_more_btn;
	@ViewInject(R.id.fav_btn_linear)
	private LinearLayout fav_btn_linear;
	@ViewInject(R.id.unfav_btn_linear)
	private LinearLayout unfav_btn_linear;
	@ViewInject(R.id.common_web_view)
	private WebView web_view;

	
	/**
	 * Article id from the launching intent's "id" extra; it keys every request, the read list and
	 * the image viewer.
	 */
	String id = "";
	/**
	 * Sent as bgColor; "gray" in night mode, otherwise it stays empty.
	 */
	String model = "";
	/**
	 * "1" when the article is a favourite and "0" otherwise; written by worker threads and read on
	 * the main thread.
	 */
	String isFav = "0";
	/**
	 * Numeric size text sent to the server, one of 14, 18, 20 or 22.
	 */
	private String fontSize = "18";
	private String htmlStr = "";
	private AlertDialog dlg = null;
	
	/**
	 * Reused for every popup: cleared and refilled on each tap of the more button, so the adapter,
	 * built once around this same list, always shows the current entries.
	 */
	List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();
	
	@Override
	public int getLayoutId() {
		
		return R.layout.info_wap;
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Relaxes the StrictMode thread policy, which is applied only on API levels above 9.
		if (Build.VERSION.SDK_INT > 9) {
	         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	         StrictMode.setThreadPolicy(policy);
		}
		super.onCreate(savedInstanceState);
		// An empty or literal "null" user id is replaced with the value from
		// SystemTools.getImsiNum, so favourite requests still carry some id.
		if("".equals(user_id) || "null".equals(user_id)){
			user_id = SystemTools.getImsiNum(this);
		}
		if(SystemTools.isNightMode(this)){
			model = "gray";
		}
		// Must run before the load thread starts, because getData sends fontSize.
		getFontSize();
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			id = extras.getString("id");
		}
		// Any exception while recording the read id is ignored, so the article still opens.
		try {
			writeReadableFile(id);
		} catch (Exception e) {
		}
		// This progress dialog is dismissed by the handler on LOAD_SUCCESS or LOAD_ERROR.
		dlg = SystemDialog.initDownloadProcessBar(this, "正在加载.");
		
		// The favourite check and the page load run in parallel, and either may finish first.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getFavState();
			}
		}).start();
		new LoadThread().start();
	}
	
	/**
	 * Runs on a LoadThread. The relative stylesheet path is rewritten to a bundled asset because
	 * the page is later loaded with an about:blank base, where relative paths would not resolve.
	 * LOAD_SUCCESS is then posted so the WebView work happens on the main thread.
	 */
	private void getData(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", id));
		params.add(new BasicNameValuePair("fontSize", fontSize));
		params.add(new BasicNameValuePair("bgColor", model));
		htmlStr = clazz.getResultJson("http://203.0.113.10:8888/portal/service/getArticleInfoHtml.htm", params).replace("../css/s_font.css", "file:///android_asset/myFont.css");
		
		handler.sendEmptyMessage(What.LOAD_SUCCESS);
	}
	/**
	 * Called on every LOAD_SUCCESS, so the client and the JavaScript bridge are registered again
	 * on each reload.
	 */
	private void initWebView(){
		web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// http and https links stay in this WebView, and the "func" bridge is removed
            	// first so pages reached by navigation do not see it. Other schemes are handed to
            	// an ACTION_VIEW intent. If no app handles one, false is returned and the WebView
            	// handles the URL itself.
            	if (url.startsWith("http://") || url.startsWith("https://") ) {
            		view.removeJavascriptInterface("func");
                    view.loadUrl(url);
            	}else{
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
        	public void onReceivedSslError(WebView view, SslErrorHandler handler,
        			SslError error){   
            	// Cancelling stops any load whose certificate fails validation instead of
            	// continuing.
            	handler.cancel();  
    		}  
        });
        // Exposed to page scripts as window.func. These methods run on the WebView's bridge
        // thread, not the main thread.
        web_view.addJavascriptInterface(new Object() { 
        	@JavascriptInterface 
        	public void setIdToPhone(String positionStr) { 
        		openImageActivity(positionStr);
            } 
        	@JavascriptInterface 
        	public void setIdToPhone1(String pos,String size,String paths) { 
        		openImageActivityForPaths(pos,size,paths);
            } 
        	
        	@JavascriptInterface 
        	public void setVideoUrl(String vUrl) { 
        		// First asks for an app that plays the URL as video/mp4. If starting that fails,
        		// it falls back to a plain browsable VIEW intent; setComponent(null) keeps that
        		// intent implicit.
        		try {
        			Uri uri = Uri.parse(vUrl); 
    				 Intent intent = new Intent(Intent.ACTION_VIEW); 
    				 intent.setDataAndType(uri, "video/mp4"); 
    				 startActivity(intent); 
				} catch (Exception e) {
			        Intent intent = new Intent ( "android.intent.action.VIEW" ,  Uri.parse(vUrl));
			        intent.addCategory(Intent.CATEGORY_BROWSABLE);
			        intent.setComponent(null);
			        startActivity ( intent );
				}
            } 
        }, "func");
        // Loads the HTML held from the last getData. The history URL is empty, and the about:blank
        // base is why the stylesheet was rewritten to a file URL.
        web_view.loadDataWithBaseURL("about:blank", htmlStr, "text/html", "utf-8", "");
	}
	
	/**
	 * Maps the stored preference name to a size: small→14, middle→18, big→20, moreBig→22. Any
	 * other non-empty name leaves the current value unchanged.
	 */
	private void getFontSize(){
		String fontSizeStr = SystemTools.getFontSize(this);
		if("".equals(fontSizeStr) || "null".equals(fontSizeStr)){
			fontSize = "middle";
		}
		if("small".equals(fontSizeStr)){
			fontSize = "14";
		}else if("middle".equals(fontSizeStr)){
			fontSize = "18";
		}else if("big".equals(fontSizeStr)){
			fontSize = "20";
		}else if("moreBig".equals(fontSizeStr)){
			fontSize = "22";
		}
	}
	
	
	/**
	 * Dispatches toolbar taps by view id. Refresh posts the same 1015 code as the popup menu's
	 * refresh entry.
	 */
	public void clickBtn(View view){
		switch (view.getId()) {
		case R.id.back_pre:
			finish();
			break; 
		case R.id.info_more_btn:
			initMenuListData(isFav);
			if(menuList != null && !menuList.isEmpty()){
				showPopupWindow(menuList);
			}
			break;
		case R.id.refresh_btn_linear:
			handler.sendEmptyMessage(1015);
			break;
		case R.id.font_btn_linear:
			fontSelectDialog(this, handler);
			break;
		// The buttons are swapped before the request finishes. If it fails, the 1017 handler
		// restores them from isFav.
		case R.id.unfav_btn_linear:
			fav_btn_linear.setVisibility(View.VISIBLE);
			unfav_btn_linear.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					unAddFav();
				}
			}).start();
			break;
		case R.id.fav_btn_linear:
			fav_btn_linear.setVisibility(View.GONE);
			unfav_btn_linear.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					addFav();
				}
			}).start();
			break;
		case R.id.share_btn_linear:
			
			new ShareThread().start();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Builds three entries: refresh, font size, and a favourite entry whose title depends on isFav
	 * being "1". The "logo" and "title" keys must match the from-array given to the SimpleAdapter.
	 */
	private void initMenuListData(String isFav){
		if(menuList != null){
			menuList.clear();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logo", R.drawable.umeng_xp_cm_reflush);
		map.put("title", "刷新页面");
		menuList.add(map);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("logo", R.drawable.show_title_details_normal);
		map2.put("title", "字体大小");
		menuList.add(map2);
		if("1".equals(isFav)){
			map2 = new HashMap<String, Object>();
			map2.put("logo", R.drawable.ic_action_favor);
			map2.put("title", "取消收藏");
			menuList.add(map2);
		}else{
			map2 = new HashMap<String, Object>();
			map2.put("logo", R.drawable.ic_action_favor);
			map2.put("title", "加入收藏");
			menuList.add(map2);
		}
	}
	
	/**
	 * Runs off the main thread. String.valueOf makes a numeric 1 or a text "1" status count as
	 * success, while a null map counts as failure. isFav is set before 1016 is posted so the
	 * handler shows the matching toast.
	 */
	private void addFav(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", id));
		params.add(new BasicNameValuePair("userId", user_id));
		Map<String, Object> res = clazz.getResultMap("http://203.0.113.10:8888/portal/service/addFavoriteInfo.htm", params);
		if(res != null && "1".equals(String.valueOf(res.get("status")))){
			isFav = "1";
			handler.sendEmptyMessage(1016);
		}else{
			handler.sendEmptyMessage(1017);
		}
	}
	/**
	 * Mirrors addFav but also sends deviceCode, and on success sets isFav to "0".
	 */
	private void unAddFav(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", id));
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("deviceCode", SystemTools.getImsiNum(this)));
		Map<String, Object> res = clazz.getResultMap("http://203.0.113.10:8888/portal/service/deleteFavoriteInfoByEntityId.htm", params);
		if(res != null && "1".equals(String.valueOf(res.get("status")))){
			isFav = "0";
			handler.sendEmptyMessage(1016);
		}else{
			handler.sendEmptyMessage(1017);
		}
	}
	
	private PopupWindow popupWindow;
	private ListView lsvAccount;
	@SuppressWarnings("deprecation")
	private void showPopupWindow(List<Map<String, Object>> list){
		View view = getLayoutInflater().inflate(R.layout.select, null);
		popupWindow = new PopupWindow(view, info_more_btn.getWidth() * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lsvAccount = (ListView) view.findViewById(R.id.lsvAccount);
		lsvAccount.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if(adapter == null){
			adapter = new SimpleAdapter(this, list, 
					R.layout.select_item_img, 
					new String[] { "logo", "title" }, 
					new int[] { R.id.imgtems ,R.id.textItems});
		}
		lsvAccount.setAdapter(adapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});
	
	lsvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			// The item is the entry's HashMap, so its toString includes the title, and the action
			// is chosen by a substring match on that title.
			String data = lsvAccount.getItemAtPosition(position).toString();
			if(data.contains("刷新页面")){
				handler.sendEmptyMessage(1015);
			}else if(data.contains("字体大小")){
				fontSelectDialog(InfoForWapActivity.this, handler);
			}else if(data.contains("加入收藏")){
				new Thread(new Runnable() {
					@Override
					public void run() {
						addFav();
					}
				}).start();
			}else if(data.contains("取消收藏")){
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						unAddFav();
					}
				}).start();
			}
			// The popup closes after any item tap, including the ones that start a thread.
			dismissPopupWindow();
		}
	});
	popupWindow.showAsDropDown(info_more_btn, 0, 0);
	}
	private void dismissPopupWindow() {
		if (popupWindow != null ) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	} 
	
	private SimpleAdapter adapter = null;
	/**
	 * setContentView is called after show because the dialog's window content exists only once it
	 * is shown; findViewById then searches that custom layout. Each option sends a preference
	 * name, not a number: the view big_font sends "middle", biger_font sends "big", bigest_font
	 * sends "moreBig".
	 */
	private AlertDialog fontSelectDialog(final Activity activity, final Handler handler) {
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        dlg.getWindow().setContentView(R.layout.dialog_user_font);
        LinearLayout small_font_linear = (LinearLayout) dlg.findViewById(R.id.small_font);
        small_font_linear.setOnClickListener(new OnFontClickListener("small", dlg));
        LinearLayout big_font_linear = (LinearLayout) dlg.findViewById(R.id.big_font);
        big_font_linear.setOnClickListener(new OnFontClickListener("middle", dlg));
        LinearLayout biger_font_linear = (LinearLayout) dlg.findViewById(R.id.biger_font);
        biger_font_linear.setOnClickListener(new OnFontClickListener("big", dlg));
        LinearLayout bigest_font_linear = (LinearLayout) dlg.findViewById(R.id.bigest_font);
        bigest_font_linear.setOnClickListener(new OnFontClickListener("moreBig", dlg));
        LinearLayout cancel_btn = (LinearLayout) dlg.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dlg != null){
					dlg.dismiss();
				}
			}
		});
        return dlg;
    }
	
    /**
     * Carries one preference name. A tap closes the dialog and posts 1014 with that name, and the
     * handler turns it into a numeric size.
     */
    private class OnFontClickListener implements View.OnClickListener{

    	private String fontSize;
    	private AlertDialog dlg;
    	
		public OnFontClickListener(String fontSize, AlertDialog dlg) {
			super();
			this.fontSize = fontSize;
			this.dlg = dlg;
		}

		@Override
		public void onClick(View v) {
			dlg.dismiss();
			Message msg = new Message();
			msg.what = 1014;
			msg.obj = fontSize;
			InfoForWapActivity.this.handler.sendMessage(msg);
		}
	}
    
	/**
	 * Sets isFav to "1" and posts 10010 only when both status and list equal "1". Any other reply,
	 * or null, leaves isFav at "0" and the buttons as they are.
	 */
	private void getFavState(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", id));
		params.add(new BasicNameValuePair("userId", user_id));	 	
		params.add(new BasicNameValuePair("deviceCode", SystemTools.getImsiNum(this)));
		
		Map<String,Object> map = clazz.getResultMap("http://203.0.113.10:8888/portal/service/getIsFavority.htm", params);
		if( map != null){
			String state = String.valueOf( map.get("status") );
			if("1".equals(state)){
				String res = String.valueOf( map.get("list") );
				if("1".equals(res)){
					isFav = "1";
					handler.sendEmptyMessage(10010);
				}
			}
		}
	}
	// LOAD_SUCCESS: page loaded, LOAD_ERROR: loading failed, 1014: font size chosen, 1015: reload,
	// 1016: favourite state changed, 1017: favourite change failed, 10010: article already favourited
	private Handler handler = new Handler(){
		// Created during activity construction on the main thread, so handleMessage runs there and
		// may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				initWebView();
				if(dlg != null){
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				if(dlg != null){
					dlg.dismiss();
				}
				break;
			case 1014:
				// Worked case: "big" sets fontSize to "20", "big" itself is saved as the
				// preference, and a new LoadThread re-fetches the page at that size.
				String fontSizeStr = msg.obj + "";
				if("small".equals(fontSizeStr)){
					fontSize = "14";
				}else if("middle".equals(fontSizeStr)){
					fontSize = "18";
				}else if("big".equals(fontSizeStr)){
					fontSize = "20";
				}else if("moreBig".equals(fontSizeStr)){
					fontSize = "22";
				}
				SystemTools.setFontSize(InfoForWapActivity.this, fontSizeStr);
				new LoadThread().start();
				break;
			case 1015:
				new LoadThread().start();
				break;
			case 1016:
				// The menu titles are rebuilt from isFav only on the next tap of the more button,
				// so this just refreshes the current rows.
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				if("1".equals(isFav)){
					SystemTools.Toast(InfoForWapActivity.this, "已收藏.");
				}else if("0".equals(isFav)){
					SystemTools.Toast(InfoForWapActivity.this, "已取消收藏.");
				}
				break;
			
			case 10010:
				fav_btn_linear.setVisibility(View.GONE);
				unfav_btn_linear.setVisibility(View.VISIBLE);
				break;
			case 1017:
				// Puts the buttons back to match isFav, undoing the swap clickBtn made before the
				// request.
				fav_btn_linear.setVisibility("1".equals(isFav) ? View.GONE : View.VISIBLE);
				unfav_btn_linear.setVisibility("1".equals(isFav) ? View.VISIBLE : View.GONE);
				SystemTools.Toast(InfoForWapActivity.this, "操作失败,请重试.");
				break;
			default:
				break;
			}
		};
	};
	
	 /**
	  * Each reload starts a fresh thread that runs getData.
	  */
	 public class LoadThread extends Thread{
			@Override
			public void run() {
				getData();
			}
		}

	 
		@Override
		protected void onDestroy() {
			// Errors from destroying the WebView are ignored so super.onDestroy still runs.
			try {
				web_view.destroy();
			} catch (Exception e) {
			}
			super.onDestroy();
		}
	 
		/**
		 * A position that does not parse becomes 0. The article id is passed so the viewer can
		 * find the article's images.
		 */
		private void openImageActivity(String posStr){
			int pos = 0;
			try {
				pos = Integer.parseInt(posStr);
			} catch (Exception e) {
			}
			Bundle extras = new Bundle();
			extras.putString("id", id);
			extras.putInt("curPos", pos);
			interceptor.startActivityNotFinishCurrent(this, MainActivity.class, extras);
		}
		
		/**
		 * The page sends a 1-based position, so "3" becomes curPos 2, and an unparsable value
		 * gives -1. The id is empty because the image list travels in paths and tSize instead.
		 */
		private void openImageActivityForPaths(String posStr,String size,String paths){
			int pos = 0;
			try {
				pos = Integer.parseInt(posStr);
			} catch (Exception e) {
			}
			Bundle extras = new Bundle();
			extras.putString("id", "");
			extras.putInt("curPos", pos-1);
			extras.putString("tSize", size);
			extras.putString("paths", paths);
			interceptor.startActivityNotFinishCurrent(this, MainActivity.class, extras);
		}
		
		/**
		 * Keeps a comma-joined list of read ids; for example, stored ",7" becomes ",7,42" when the
		 * id is 42. The file is written again even when nothing was added.
		 */
		private void writeReadableFile(String readId){
			String readableListStr = SystemTools.readDataFile(this, "u_readable_cache");
			if(!readableListStr.contains(readId)){
				readableListStr = readableListStr + "," + readId;
			}
			SystemTools.writeDataFile(this, "u_readable_cache", readableListStr, Context.MODE_PRIVATE);
		}
		
		
		/**
		 * Sharing begins with a network fetch, so it runs on its own thread.
		 */
		public class ShareThread extends Thread{
			@Override
			public void run() {
				showShare();
			}
		}
		/**
		 * The title comes from article.TITLE in the fetched JSON. The shared link always uses size
		 * 18 and an empty bgColor, whatever the reader's settings. Any exception, from the network
		 * or the JSON, silently abandons the share.
		 */
		private void showShare(){
			try {
				String json = loadJson("http://203.0.113.10:8888/portal/service/getArticleContent.htm?entityId=" + id + "&fontSize=" + fontSize + "&bgColor=" + model);
				String title = new JSONObject(json).getJSONObject("article").getString("TITLE");
				final String url = "http://www.portal.example:8888/portal/service/getArticleInfoHtml.htm?entityId=" + id + "&fontSize=18&bgColor=";
				OnekeyShare oks = new OnekeyShare();
				oks.disableSSOWhenAuthorize(); 
				oks.setTitle(title);
				oks.setTitleUrl(url);
				oks.setImageUrl("http://www.portal.example:8888/portal/apk/images/jwkhdicon.jpg");
				oks.setUrl(url);
				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl(url);
				
				
				oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
					@Override
		             public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
						// Email and ShortMessage get no image, and the link as the body text.
						if("Email".equals(platform.getName())){
							paramsToShare.setImageUrl("");
							paramsToShare.setText(url);
						}
						if("ShortMessage".equals(platform.getName())){
							paramsToShare.setImageUrl("");
							paramsToShare.setText(url);
						}
					}
				});
				
				oks.setCallback(new PlatformActionListener() {
					
					@Override
					public void onError(Platform arg0, int arg1, Throwable throwable) {
						final String message = throwable.getMessage();
						// Share callbacks may arrive off the main thread, so toasts are posted
						// through runOnUiThread.
						InfoForWapActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(InfoForWapActivity.this, message, Toast.LENGTH_SHORT).show();					
							}
						});
						
					}
					
					
					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						InfoForWapActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(InfoForWapActivity.this, "分享成功", Toast.LENGTH_SHORT).show();					
							}
						});
					}
					
					@Override
					public void onCancel(Platform arg0, int arg1) {
						InfoForWapActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(InfoForWapActivity.this, "您取消了分享", Toast.LENGTH_SHORT).show();					
							}
						});
						
					}
				});
				
				oks.show(this);
			} catch (Exception e) {
			}
		}
		
		/**
		 * Reads the whole response as UTF-8 and joins the lines without separators, with 30-second
		 * connect and read timeouts. Failures are thrown to the caller.
		 */
		public static String loadJson(String url) throws Exception {
	          StringBuilder json = new StringBuilder();
	          URL urlObject = new URL(url);
	          URLConnection connection = urlObject.openConnection();
	          connection.setConnectTimeout(30000);
	          connection.setReadTimeout(30000);
	          BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
	          String inputLine = null;
	          while ((inputLine = in.readLine()) != null) {
	               json.append(inputLine);
	          }
	          in.close();
	          return json.toString();
	     }
		
		/**
		 * Loads synchronously through the ImageLoader singleton with memory and disk caching. That
		 * singleton must already be initialised, and the blocking call belongs off the main
		 * thread.
		 */
		public static Bitmap getBitmap(String imageUrl) {
		    DisplayImageOptions options = new DisplayImageOptions.Builder()
		          .cacheInMemory(true)
		          .cacheOnDisk(true)
		          .build();
		    return ImageLoader.getInstance().loadImageSync(imageUrl, options);
		} 
}
