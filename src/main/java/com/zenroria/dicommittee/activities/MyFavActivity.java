/*
 * Shows the user's saved favorites as a scrolling list, with pull-to-refresh and load-more paging.
 * A LoadDataThread calls initDatas, which fetches one page from the server and stores it in
 * dataList. initDatas then posts LOAD_SUCCESS or LOAD_ERROR to handler, so the rows are built by
 * initViews on the main thread. The page and clearflag fields are shared by all three steps: they
 * decide which page is requested, and whether new rows replace the list or are appended to it.
 */
package com.zenroria.dicommittee.activities;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

/**
 * 
 * @ClassName: MyFavActivity
 * @Description: TODO(我的收藏)
 * 
 */
public class MyFavActivity extends BaseActivity implements
		RefreshableView.RefreshListener {
	/**
	 * Built once in onCreate with a placeholder for loading, empty and failed images; memory and
	 * disk caching are off.
	 */
	private DisplayImageOptions options;
	/**
	 * Holds only the most recently fetched page. initDatas replaces it on the worker thread, and
	 * initViews reads it after the handler message arrives.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Set to 1 by pull-to-refresh, so initViews clears the old rows. Set to 0 by load-more, so the
	 * new rows are appended.
	 */
	private int clearflag = 0;
	/**
	 * One-based page number sent to the server. It goes up on each load-more and is put back if
	 * that load fails.
	 */
	private int page = 1;
	@ViewInject(R.id._news_container)
	private LinearLayout _news_container;
	@ViewInject(R.id.default_display_linear)
	private LinearLayout default_display_linear;
	private RefreshableView mRefreshableView;
	/**
	 * 滚动视图控件
	 */
	@ViewInject(R.id._scroll_view)
	private ScrollView _scroll_view;

	@ViewInject(R.id._scrollview_linear)
	private LinearLayout _scrollview_linear;

	@ViewInject(R.id._load_more_liear)
	private LinearLayout _load_more_liear;

	/**
	 * Runs on the main thread and applies the result posted by initDatas. Message 130 scrolls to
	 * the bottom so the newly shown load-more footer is visible.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The footer is hidden before the rows are drawn. Its GONE state is what allows the
			// next load-more to start.
			case What.LOAD_SUCCESS:
				if (_load_more_liear != null
						&& _load_more_liear.getVisibility() == View.VISIBLE) {
					_load_more_liear.setVisibility(View.GONE);
				}
				initViews();
				if (mRefreshableView != null) {
					mRefreshableView.finishRefresh();
				}
				break;
			case What.LOAD_ERROR:
				if (_load_more_liear != null
						&& _load_more_liear.getVisibility() == View.VISIBLE) {
					_load_more_liear.setVisibility(View.GONE);
				}
				if (mRefreshableView != null) {
					mRefreshableView.finishRefresh();
				}
				// Undoes the increment of a failed load-more. For example, if page 2 fails, page
				// goes back to 1, and the next scroll to the bottom asks for page 2 again. A
				// failed refresh keeps page at 1.
				if (clearflag == 0 && page > 1) {
					page--;
				}
				SystemTools.Toast(MyFavActivity.this, "网络异常,获取信息失败.");
				break;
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

	@Override
	public int getLayoutId() {
		return R.layout.my_fav;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image_display)
				.showImageForEmptyUri(R.drawable.default_image_display)
				.showImageOnFail(R.drawable.default_image_display)
				.cacheInMemory(false).cacheOnDisk(false)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Without a user id, the device's IMSI number is used as the user id.
		if ("".equals(user_id) || "null".equals(user_id)) {
			user_id = SystemTools.getImsiNum(MyFavActivity.this);
		}
		new LoadDataThread().start();
	}

	private void initViews() {
		try {
			// An empty or missing page returns early, so the default placeholder view stays
			// visible.
			if (dataList == null || dataList.isEmpty()) {
				return;
			} else {
				LayoutInflater inflater = SystemTools
						.getLayoutInflater(MyFavActivity.this);
				default_display_linear.setVisibility(View.GONE);
				mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
				mRefreshableView.setRefreshListener(MyFavActivity.this);
				// A refresh (clearflag 1) removes the old rows. A load-more leaves them in place,
				// so the new page is added below them.
				if (_news_container != null && clearflag == 1) {
					_news_container.removeAllViews();
				}
				Typeface typeFace = Typeface.createFromAsset(getAssets(),
						"fonts/infosong.ttf");
				for (int i = 0; i < dataList.size(); i++) {
					Map<String, Object> map = dataList.get(i);
					// Each row's entity id is captured now and passed to the detail screen when
					// the row is tapped.
					final String id = map.get("ENTITY_ID") + "";
					String picUrl = String.valueOf(map.get("ENTITY_PIC_PATH"));
					View view = inflater.inflate(R.layout.my_fav_item, null);
					LinearLayout image_linear = (LinearLayout) view
							.findViewById(R.id.image_linear);
					TextView news_title = (TextView) view
							.findViewById(R.id.news_title);
					TextView news_date = (TextView) view
							.findViewById(R.id.news_date);
					TextView news_replay = (TextView) view
							.findViewById(R.id.news_replay);
					ImageView news_image_view = (ImageView) view
							.findViewById(R.id.news_image_view);
					// Rows with an empty picture path, or one stored as the text "null", hide
					// their image area instead of showing the placeholder.
					if (!"".equals(picUrl) && !"null".equals(picUrl)) {
						ImageLoader.getInstance().displayImage(
								"http://203.0.113.10:8888/portal//" + picUrl,
								news_image_view, options);
					} else {
						image_linear.setVisibility(View.GONE);
					}
					news_title.setText(String.valueOf(map.get("TITLE")));
					news_title.setTypeface(typeFace);
					news_title.getPaint().setFakeBoldText(true);
					// The news_date view shows the entity source, and news_replay shows the audit
					// date.
					news_date.setText(String.valueOf(map.get("ENTITY_SOURCE")));
					news_replay.setText(String.valueOf(map.get("AUDIT_DATE")));
					class OnClickListeners implements View.OnClickListener {
						private String id;

						public OnClickListeners(String id) {
							this.id = id;
						}

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("id", id);
							SystemConsts.interceptor.startActivityNotFinishCurrent(
									MyFavActivity.this, InfoForWapActivity.class,
									bundle);
						}
					}
					view.setOnClickListener(new OnClickListeners(id));
					_news_container.addView(view);
				}
				// Load-more is only turned on when the page returned more than 9 items. A shorter
				// page is taken to be the last one.
				if (dataList.size() > 9) {
					_scroll_view.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								int mLastY = _scroll_view.getScrollY();
								// The view is at the bottom when scrollY equals the content height
								// minus the viewport height. For example, 2400 minus 800 gives
								// 1600.
								if (mLastY == (_scrollview_linear.getHeight() - _scroll_view
										.getHeight())) {
									// The footer being GONE means no load is running. Making it
									// visible here blocks a second load until the handler hides it
									// again.
									if (_load_more_liear != null
											&& _load_more_liear.getVisibility() == View.GONE) {
										_load_more_liear
												.setVisibility(View.VISIBLE);
										Message msg = new Message();
										msg.what = 130;
										handler.sendMessage(msg);
										page++;
										clearflag = 0;
										new LoadDataThread().start();
									}
								}
							}
							// Returning false lets the ScrollView still handle the touch and
							// scroll normally.
							return false;
						}
					});
				}
			}
		} catch (Exception ex) {
			Log.e("MyFavActivity", "加载失败.");
		}
	}

	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			// Any exception from the fetch is swallowed here, so no result message is sent for it.
			try {
				initDatas();
			} catch (Exception e) {
			}
		}
	}

	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("deviceCode", SystemTools
				.getImsiNum(this)));
		// The request carries the current page, the user id and the device code. Only a status of
		// "1" counts as success.
		Map<String, Object> moduleObj = clazz
				.getResultMap(
						"http://203.0.113.10:8888/portal/service/getFavoriteInfoBySelf.htm",
						params);
		if (moduleObj != null) {
			if (String.valueOf(moduleObj.get("status")).equals("1")) {
				try {
					dataList = (List<Map<String, Object>>) moduleObj.get("list");
					handler.sendEmptyMessage(What.LOAD_SUCCESS);
				} catch (Exception ex) {
					handler.sendEmptyMessage(What.LOAD_ERROR);
				}
			} else {
				handler.sendEmptyMessage(What.LOAD_ERROR);
			}
		} else {
			handler.sendEmptyMessage(What.LOAD_ERROR);
		}
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// Starts over from page 1 with clearflag set, so the next successful load replaces every
		// row.
		if (dataList != null) {
			page = 1;
			clearflag = 1;
			dataList.clear();
			new LoadDataThread().start();
		}
	}

	/**
	 * 回退
	 * 
	 * @param view
	 */
	public void clickBtn(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back_pre:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the shared ImageLoader's memory and disk caches when the screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
