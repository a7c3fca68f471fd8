/*
 * Shows a paged grid of picture-group articles: a worker thread requests one page from the article
 * list service and the Handler turns each result into a new two-column grid appended below earlier
 * ones. The shared fields page and clearflag steer this: pull-to-refresh resets page to 1 and sets
 * clearflag so old grids are removed, while reaching the bottom of the scroll view raises page and
 * clears the flag so the new grid is appended. dataList holds only the page last loaded. Tapping
 * an item opens its detail screen by ID, and destroying the activity wipes the image loader's
 * memory and disk caches.
 */
package com.zenroria.dicommittee.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenroria.dicommittee.views.MyGridView;
import com.zenroria.dicommittee.views.RefreshableView;
import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.tools.SystemTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainImageActivity extends BaseActivity implements RefreshableView.RefreshListener {

	@ViewInject(R.id._news_container)
	private LinearLayout _news_container;

	@ViewInject(R.id._load_more_liear)
	private LinearLayout _load_more_liear;

	@ViewInject(R.id._scroll_view)
	private ScrollView _scroll_view;

	@ViewInject(R.id._scrollview_linear)
	private LinearLayout _scrollview_linear;

	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	private DisplayImageOptions options;

	/**
	 * clearflag 1 means the next successful load replaces the grids, 0 means it appends; page is
	 * the 1-based page number sent to the service.
	 */
	private int clearflag = 0;
	private int page = 1;

	private RefreshableView mRefreshableView;

	private TextView zix_text;

	private TextView tus_text;

	private TextView ship_text;

	private TextView tik_text;

	private TextView zhuant_text;

	Typeface typeFace = null;

	@ViewInject(R.id.default_display_linear)
	private LinearLayout default_display_linear;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				// The load-more footer is hidden on both success and error, which also re-enables
				// the bottom-of-scroll trigger, since that only fires while the footer is GONE.
				if (_load_more_liear != null && _load_more_liear.getVisibility() == View.VISIBLE) {
					_load_more_liear.setVisibility(View.GONE);
				}
				initViews();
				if (mRefreshableView != null)
					mRefreshableView.finishRefresh();
				break;
			case What.LOAD_ERROR:
				if (_load_more_liear != null && _load_more_liear.getVisibility() == View.VISIBLE) {
					_load_more_liear.setVisibility(View.GONE);
				}
				if (mRefreshableView != null)
					mRefreshableView.finishRefresh();
				// A failed append rolls page back so the next scroll retries the same page; page 3
				// failing returns to 2, and the next trigger asks for 3 again. A failed refresh
				// keeps page at 1.
				if (clearflag == 0 && page > 1) {
					page -= 1;
				}
				SystemTools.Toast(MainImageActivity.this, "网络异常,获取信息失败.");
				break;
			// Posted when the footer is shown, so the scroll view jumps down to reveal it.
			case 130:
				if (_scroll_view != null) {
					_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
				}
				break;
			default:
				break;
			}
		}
	};

	private ImagePartNewsAdapter _adapter = null;

	@Override
	public int getLayoutId() {
		return R.layout.main_image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One placeholder covers loading, empty URI and failure; RGB_565 stores 2 bytes per pixel
		// instead of 4 for ARGB_8888, halving bitmap memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image_display2)
				.showImageForEmptyUri(R.drawable.default_image_display2).showImageOnFail(R.drawable.default_image_display2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		typeFace = Typeface.createFromAsset(getAssets(), "fonts/infosong.ttf");

		// The first page loads at once; clearflag starts at 0, so its grid is appended to the
		// empty container.
		new LoadDataThread().start();
	}

	private void initTextStyle(Typeface typeFace) {
		zix_text = (TextView) findViewById(R.id.zix_text);
		zix_text.setTypeface(typeFace);
		zix_text.getPaint().setFakeBoldText(true);

		tus_text = (TextView) findViewById(R.id.tus_text);
		tus_text.setTypeface(typeFace);
		tus_text.getPaint().setFakeBoldText(true);

		ship_text = (TextView) findViewById(R.id.ship_text);
		ship_text.setTypeface(typeFace);
		ship_text.getPaint().setFakeBoldText(true);

		tik_text = (TextView) findViewById(R.id.tik_text);
		tik_text.setTypeface(typeFace);
		tik_text.getPaint().setFakeBoldText(true);

		zhuant_text = (TextView) findViewById(R.id.zhuant_text);
		zhuant_text.setTypeface(typeFace);
		zhuant_text.getPaint().setFakeBoldText(true);
	}

	private void initViews() {
		try {
			// An empty or null page leaves the screen unchanged, including the default display
			// view, and mRefreshableView stays unset until the first non-empty page.
			if (dataList != null && !dataList.isEmpty()) {
				LayoutInflater inflater = SystemTools.getLayoutInflater(this);
				default_display_linear.setVisibility(View.GONE);

				mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
				mRefreshableView.setRefreshListener(this);

				if (_news_container != null && clearflag == 1) {
					_news_container.removeAllViews();
				}

				// Each call adds a new grid with its own adapter over the current dataList, so
				// pages stack vertically rather than merging into one grid.
				GridView grid_view = new MyGridView(this);
				grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));

				_adapter = new ImagePartNewsAdapter(this, inflater, dataList, options, typeFace);
				grid_view.setAdapter(_adapter);
				grid_view.setNumColumns(2);
				_news_container.addView(grid_view);
				grid_view.setOnItemClickListener(new OnItemClickListenerImpl());

				// The listener is replaced on every successful load; returning false lets the
				// ScrollView still handle the touch itself.
				_scroll_view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// On finger lift, the bottom is reached when scrollY equals content height
						// minus viewport height; content of 2400 px in an 800 px view triggers at
						// scrollY 1600 exactly, not at 1599.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// 获取滚动条相对整个ScrollView的运动距离
							int mLastY = _scroll_view.getScrollY();
							// 如果滚动条距离等于 LinearLayout的高度减去ScrollView的高度
							if (mLastY == (_scrollview_linear.getHeight() - _scroll_view.getHeight())) {
								// 显示加载更多
								if (_load_more_liear != null && _load_more_liear.getVisibility() == View.GONE) {
									// Showing the footer doubles as a guard: further lifts at the
									// bottom do nothing until the handler hides it again after the
									// load ends.
									_load_more_liear.setVisibility(View.VISIBLE);
									// 滚动到底端
									Message msg = new Message();
									msg.what = 130;
									handler.sendMessage(msg);
									page += 1;
									clearflag = 0;
									new LoadDataThread().start();
								}
							}
						}
						return false;
					}
				});
			}
		} catch (Exception e) {
			Log.e("MainImageActivity", "加载失败.");
		}
	}

	/** 加载当前页的组图列表 */
	@SuppressWarnings("unchecked")
	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The page number is sent as text, type fixes the picture-group category and sectionId is
		// left empty.
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("type", "GROUP_PICTURE"));
		params.add(new BasicNameValuePair("sectionId", ""));
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.35:8888/gsjw/service/getArticleList.htm", params);
		if (moduleObj != null) {
			String res = String.valueOf(moduleObj.get("status"));
			// Only status "1" counts as success; a missing status becomes the text "null" and is
			// treated as an error, as is a null response.
			if (res.equals("1")) {
				try {
					// The cast is unchecked against element types, so the catch fires only when
					// "list" is not a List at all; a null list passes, and initViews then draws
					// nothing.
					dataList = (List<Map<String, Object>>) moduleObj.get("list");
					handler.sendEmptyMessage(What.LOAD_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(What.LOAD_ERROR);
				}
			} else {
				handler.sendEmptyMessage(What.LOAD_ERROR);
			}
		} else {
			handler.sendEmptyMessage(What.LOAD_ERROR);
		}
	}

	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			// An exception thrown by initDatas ends the thread without posting any message.
			try {
				initDatas();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// Switches to replace mode at page 1 and empties the old list before the reload thread
		// starts.
		if (dataList != null) {
			page = 1;
			clearflag = 1;
			dataList.clear();
			new LoadDataThread().start();
		}
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			((TextView) view.findViewById(R.id.ItemText)).setTextColor(0xFF9A9A9A);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			// The item's ID is passed as the "id" extra, and this screen stays open underneath the
			// detail screen.
			String newsId = "" + map.get("ID");
			Bundle extras = new Bundle();
			extras.putString("id", newsId);
			SystemConsts.interceptor.startActivityNotFinishCurrent(MainImageActivity.this, InfoForWapActivity.class, extras);
		}
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms clears temporary images and finishes; an earlier
			// single press only shows the hint and arms the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				SystemTools.Toast(this, "再按一次退出程序.");
				exitTime = System.currentTimeMillis();
			} else {
				// 清除缓存
				SystemTools.clearLocalTmpImage(SystemConsts.SDCARD_PATH + "/dicmt/tmp_img");
				finish();
				System.gc();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.user_center_btn:
			interceptor.startActivityNotFinishCurrent(this, UserCenterActivity.class, null);
			break;
		case R.id.search_btn:
			interceptor.startActivityNotFinishCurrent(this, SearchActivity.class, null);
			break;
		case R.id.chax_view_open:
			// These entries replace this screen with another section, while user centre and search
			// open on top of it.
			interceptor.startActivityAndFinishCurrent(this, MainActivity.class, null);
			break;
		case R.id.video_view_open:
			interceptor.startActivityAndFinishCurrent(this, MainVideoActivity.class, null);
			break;
		case R.id.tik_view_open:
			interceptor.startActivityAndFinishCurrent(this, MainQuestionActivity.class, null);
			break;
		case R.id.zhuant_view_open:
			interceptor.startActivityAndFinishCurrent(this, SpecialActivity.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both ImageLoader caches are emptied when this activity is destroyed, so a later visit
		// downloads its images again.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
