/*
 * Shows a swipeable gallery of images for one entity and lets the user open its detail page or add
 * or remove it as a favorite. onCreate reads the intent extras, starts a background favorite-state
 * query and creates the progress dialog. With an id, it fetches the picture list from the service;
 * without one, it downloads images from a semicolon-separated path list. Both paths fill dataList
 * on a worker thread and post LOAD_SUCCESS, after which the handler builds the views. Worker
 * threads report back only through handler message codes, and isFav is written by them and read
 * when the menu is built.
 */
package com.welnelio.imageswitcher.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenroria.dicommittee.activities.InfoActivity;
import com.zenroria.dicommittee.activities.R;
import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.tools.SystemTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity {
	/**
	 * Start at 1 until onCreate reads the default display size.
	 */
	public static int screenWidth = 1, screenHeight = 1;
	public TextView webViewTitle, image_desc_text;
	
	private AlertDialog dlg;
	private int curPosition = 0;
	/**
	 * initParams stores a missing extra as the string "null", which later checks compare against
	 * alongside "".
	 */
	private String newsId = "", tSize = "", paths = "";
	/**
	 * "1" means the entity is a favorite, anything else means it is not; background threads write
	 * it and initMenuDatas reads it.
	 */
	String isFav = "0";

	private PopupWindow popupWindow;
	private ListView lsvAccount;
	@ViewInject(R.id.more_oper_btn)
	private LinearLayout more_oper_btn;

	// 画廊控件
	private MyGallery mygallery;
	/**
	 * Each map carries LOCALIMAGEPATH and DESCRIPTION for ImageAdapter; initDatas replaces the
	 * list while loadImages appends to it.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ImageAdapter _adapter;

	private void initParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			newsId = String.valueOf(bundle.getString("id"));
			// getInt yields 0 when the key is absent, so the gallery then starts at the first
			// image.
			curPosition = bundle.getInt("curPos");
			tSize = String.valueOf(bundle.getString("tSize"));
			paths = String.valueOf(bundle.getString("paths"));
		}
	}

	/**
	 * 消息处理的Handler
	 */
	private Handler handler = new Handler() {
		// Runs on the thread that created the activity, so view and dialog work happens here
		// rather than in the worker threads.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				initViews();
				if (dlg != null && dlg.isShowing())
					dlg.dismiss();
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(MainActivity.this, "网络异常,数据获取失败.");
				if (dlg != null && dlg.isShowing())
					dlg.dismiss();
				break;
			// Sent for an empty picture list: the dialog closes but the gallery is never built.
			case -1:
				if (dlg != null && dlg.isShowing())
					dlg.dismiss();
				break;
			// 1016 follows a successful favorite change and refreshes the popup list; 1017 reports
			// a failed one.
			case 1016:
				if (adapter != null)
					adapter.notifyDataSetChanged();
				SystemTools.Toast(MainActivity.this, "操作成功.");
				break;
			case 1017:
				SystemTools.Toast(MainActivity.this, "操作失败,请重试.");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		initParams();

		// 判断该新闻是否已经收藏
		new Thread(new Runnable() {
			public void run() {
				getFavState();
			}
		}).start();

		// The handler dismisses this dialog on success, error or empty list.
		dlg = SystemDialog.initDownloadProcessBar(this, "");
		// With no entity id, images come from the "paths" extra instead of the service.
		if("".equals(newsId) || "null".equals(newsId)){
			dataList.clear();
			new LoadImageThread().start();
		}else{
			new LoadDataThread().start();
		}
	}

	/**
	 * 获取图片列表
	 */
	private void initDatas() {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("entityId", newsId));
		// A null result, a status other than "1", or a failure while reading the list each posts
		// LOAD_ERROR.
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/getEntityPicList.htm", param);
		if (moduleObj == null) {
			handler.sendEmptyMessage(What.LOAD_ERROR);
		} else if (String.valueOf(moduleObj.get("status")).equals("1")) {
			try {
				// A "list" value of another type throws ClassCastException, which the catch below
				// turns into LOAD_ERROR.
				List<Map<String, Object>> tmpList = (List<Map<String, Object>>) moduleObj.get("list");
				if (tmpList == null || tmpList.isEmpty()) {
					handler.sendEmptyMessage(-1);
				} else {
					// Assigned on the worker thread before LOAD_SUCCESS is posted, so initViews
					// sees the new list.
					dataList = downloadImageSource(tmpList);
					handler.sendEmptyMessage(What.LOAD_SUCCESS);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(What.LOAD_ERROR);
			}
		} else {
			handler.sendEmptyMessage(What.LOAD_ERROR);
		}
	}
	
	/**
	 * Caches each PIC_PATH under its last path segment, so "upload/a/b.jpg" becomes "b.jpg" in the
	 * temp folder. It downloads only when that file is absent. It adds LOCALIMAGEPATH to the same
	 * maps in place and returns the same list. Entries with an empty or "null" path get no
	 * LOCALIMAGEPATH, so the adapter shows its fallback view for them.
	 */
	private List<Map<String, Object>> downloadImageSource(List<Map<String, Object>> list){
		String localpath = SystemConsts.SDCARD_PATH + "/dicmt/tmp_img/";
		for(Map<String, Object> map : list){
			//图片路径
			String pic_url = String.valueOf(map.get("PIC_PATH"));
			if(!"".equals(pic_url) && !"null".equals(pic_url)){
				//下载图片源
				String filename = pic_url.substring(pic_url.lastIndexOf("/")+1);
				File f = new File(localpath + filename);
				if(!f.exists()){
					SystemTools.downLoadImage("http://203.0.113.10:8888/gsjw/" + pic_url, localpath, filename);
				}				
				//本地图片路径
				map.put("LOCALIMAGEPATH", localpath + filename);
			}
		}
		return list;
	}
	
	private void loadImages(){
		// "x/a.jpg;x/b.jpg" splits into two entries, and each URL is downloaded as given, without
		// the service prefix used in downloadImageSource. An exception ends the loop silently,
		// keeping the entries already added.
		if(!"".equals(paths) && !"null".equals(paths)){
			try {
				String[] path_array = paths.split(";");
				String localpath = SystemConsts.SDCARD_PATH + "/dicmt/tmp_img/";
				for(String pic_url : path_array){
					if(!"".equals(pic_url) && !"null".equals(pic_url)){						
						Map<String, Object> map = new HashMap<String, Object>();
						//下载图片源
						String filename = pic_url.substring(pic_url.lastIndexOf("/")+1);
						File f = new File(localpath + filename);
						if(!f.exists()){
							SystemTools.downLoadImage(pic_url, localpath, filename);
						}				
						//本地图片路径
						map.put("LOCALIMAGEPATH", localpath + filename);
						map.put("DESCRIPTION", "");
						dataList.add(map);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private void initViews() {
		// 绑定控件
		webViewTitle = (TextView) findViewById(R.id.webViewTitle);
		image_desc_text = (TextView) findViewById(R.id.image_desc_text);
		mygallery = (MyGallery) findViewById(R.id.mygallery);
		// 设置适配器
		_adapter = new ImageAdapter(this, dataList, webViewTitle, image_desc_text);
		mygallery.setAdapter(_adapter);
		// 标题计数和说明跟随当前显示的图片(适配器也会为相邻的图片创建视图)
		mygallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				webViewTitle.setText((position + 1) + " / " + dataList.size());
				String desc = String.valueOf(dataList.get(position).get("DESCRIPTION"));
				image_desc_text.setText("null".equals(desc) ? "" : desc);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 设定当前要显示 的位置
		if (curPosition != 0) {
			mygallery.setSelection(curPosition);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key; other keys return false without calling
		// super.
		boolean exit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit = true;
			finish();
		}
		return exit;
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void clickBtn(View v) {
		switch (v.getId()) {
		case R.id.back_pre:
			finish();
			break;
		case R.id.more_oper_btn:
			initMenuDatas();
			// initMenuDatas always adds two entries, so the popup opens on every press.
			if (list != null && !list.isEmpty())
				showPopupWindow(list);
			break;
		default:
			break;
		}
	}

	/**
	 * Stays the same list object, which is cleared and refilled, so the once-created SimpleAdapter
	 * sees the new titles.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private void initMenuDatas() {
		if (list != null)
			list.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logo", R.drawable.ic_action_info_w);
		map.put("title", "进入详细页");
		list.add(map);
		// The second entry's label follows isFav, so after a successful change the menu offers the
		// opposite action.
		if ("1".equals(isFav)) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("logo", R.drawable.ic_action_favor_w);
			map1.put("title", "取消收藏");
			list.add(map1);
		} else {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("logo", R.drawable.ic_action_favor_w);
			map1.put("title", "加入收藏");
			list.add(map1);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.image_switcher;
	}

	/**
	 * Created lazily on the first popup and reused afterwards; handler message 1016 notifies it.
	 */
	private SimpleAdapter adapter = null;

	private void showPopupWindow(List<Map<String, Object>> list) {
		View contentView = getLayoutInflater().inflate(R.layout.select_white, null);
		// The popup is three times as wide as the menu button and as tall as its content.
		popupWindow = new PopupWindow(contentView, more_oper_btn.getWidth() * 3,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lsvAccount = (ListView) contentView.findViewById(R.id.lsvAccount);
		lsvAccount.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if (adapter == null) {
			adapter = new SimpleAdapter(this, list, R.layout.select_item_img_white, new String[] { "logo", "title" },
					new int[] { R.id.imgtems, R.id.textItems });
		}
		lsvAccount.setAdapter(adapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		lsvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The item is a HashMap whose toString includes the title, so the action is chosen
				// by matching the title text.
				String data = lsvAccount.getItemAtPosition(position).toString();
				Bundle b = null;
				if (data.contains("进入详细页")) {
					b = new Bundle();
					b.putString("id", newsId);
					SystemConsts.interceptor.startActivityAndFinishCurrent(MainActivity.this, InfoActivity.class, b);
				} else if (data.contains("加入收藏")) {
					// user_id comes from the base class; an empty or "null" value stops the add
					// with a prompt to log in.
					if ("".equals(user_id) || "null".equals(user_id)) {
						SystemTools.Toast(MainActivity.this, "请登录后执行此操作.");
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
				// The popup closes right away, before the background request finishes.
				dismissPopupWindow();
			}
		});
		popupWindow.showAsDropDown(more_oper_btn, 0, 0);
	}

	private void dismissPopupWindow() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 加入收藏
	 */
	private void addFav() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", newsId));
		params.add(new BasicNameValuePair("userId", user_id));
		Map<String, Object> res = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/addFavoriteInfo.htm", params);
		// isFav is updated before 1016 is posted, so the next menu build reflects the change.
		if (res != null && "1".equals(String.valueOf(res.get("status")))) {
			isFav = "1";
			handler.sendEmptyMessage(1016);
		} else {
			handler.sendEmptyMessage(1017);
		}
	}

	/**
	 * 取消收藏
	 */
	private void unAddFav() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", newsId));
		params.add(new BasicNameValuePair("userId", user_id));
		Map<String, Object> res = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/deleteFavoriteInfoByEntityId.htm", params);
		if (res != null && "1".equals(String.valueOf(res.get("status")))) {
			isFav = "0";
			handler.sendEmptyMessage(1016);
		} else {
			handler.sendEmptyMessage(1017);
		}
	}

	/**
	 * 获取收藏状态
	 */
	private void getFavState() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityId", newsId));
		params.add(new BasicNameValuePair("userId", user_id));
		Map<String, Object> resultMap = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/getIsFavority.htm", params);
		if (resultMap != null) {
			String rtnCode = String.valueOf(resultMap.get("status"));
			if ("1".equals(rtnCode)) {
				// The service returns the flag in "list"; only "1" marks the entity as a favorite,
				// and otherwise isFav keeps its current value.
				String res = String.valueOf(resultMap.get("list"));
				if ("1".equals(res)) {
					isFav = "1";
				}
			}
		}
	}
	
	/**
	 * Runs initDatas off the main thread, which the network call requires.
	 */
	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			initDatas();
		}
	}
	
	private class LoadImageThread extends Thread {
		@Override
		public void run() {
			loadImages();		
			// Posted even when no images were added, so the gallery may be built with a count of
			// 0.
			handler.sendEmptyMessage(What.LOAD_SUCCESS);
		}
	}
}
