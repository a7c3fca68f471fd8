/*
 * Loads a paged list of picture articles from a remote service on a background thread and shows
 * each loaded page as a two-column grid inside a scroll view. A LoadDataThread fills dataList
 * through initDatas, which reports the outcome to the main-thread handler, and on success the
 * handler calls initViews to build the grid. Lifting the finger at the exact bottom of the scroll
 * content requests the next page. Pull-to-refresh resets to page 1 with clearflag set, so the old
 * grids are removed before the new one is added. Tapping a grid cell opens InfoForWapActivity with
 * that item's ID.
 */
package com.zenroria.dicommittee.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenroria.dicommittee.views.MyGridView;
import com.zenroria.dicommittee.views.RefreshableView;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.http.HttpClazz;
import com.zenroria.framework.tools.SystemTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 图片报告.
 *
 */
public class MainImageFragment extends Fragment implements RefreshableView.RefreshListener {

    private View view;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();					//数据集合
	/**
	 * When 1, the next successful load removes every existing grid before adding the new one, as a
	 * refresh does. When 0, the new grid is appended under the earlier pages, as load-more does.
	 * The value also decides whether a failed load rolls back page.
	 */
	private int clearflag = 0;																			//清除标记
	/**
	 * Page number sent to the service; it starts at 1, is raised by the bottom-of-scroll listener,
	 * and is reset to 1 on refresh or when the view is created again.
	 */
	private int page = 1;                                                                    			//页码
	public HttpClazz clazz = null;                      												//请求接口
	private RefreshableView mRefreshableView;
	private ScrollView _scroll_view;
	private LinearLayout _scrollview_linear,_news_container,_load_more_liear,default_display_linear;
    /** 显示图片的配置 */
    private DisplayImageOptions options;

	public static MainImageFragment newInstance(){
		MainImageFragment f = new MainImageFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment and reused by every load thread started from this instance.
		clazz = new HttpClazz();
	}

    /**
	 * 初始化数据
	 */
	private void initDatas(){
		// Runs off the main thread, so results reach the UI only through handler messages; the
		// request asks for one page of GROUP_PICTURE items with an empty sectionId.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("type", "GROUP_PICTURE"));
        params.add(new BasicNameValuePair("sectionId", ""));
		Map<String,Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/getArticleListV2.htm",params);
		if (moduleObj != null){
			// status is compared as text, so both the number 1 and the string "1" count as
			// success; any other status, or a null result map, is reported as LOAD_ERROR.
			if (String.valueOf(moduleObj.get("status")).equals("1")){
				try{
					// dataList is replaced by the server list rather than appended to, so it holds
					// only the newest page; a "list" value that is not a List fails the cast and
					// is reported as LOAD_ERROR.
					dataList = (List<Map<String,Object>>)moduleObj.get("list");
					handler.sendEmptyMessage(What.LOAD_SUCCESS);
				}catch (Exception e) {
					handler.sendEmptyMessage(What.LOAD_ERROR);
				}
			}else{
				handler.sendEmptyMessage(What.LOAD_ERROR);
			}
		}else{
			handler.sendEmptyMessage(What.LOAD_ERROR);
		}
	}

    private class LoadDataThread extends Thread{
		@Override
		public void run() {
			try {
				// Any exception thrown out of initDatas ends the thread here without a handler
				// message.
				initDatas();
			} catch (Exception e) {
			}
		}
	}

	/** GridView适配器 */
	private ImagePartNewsAdapter _adapter = null; 
	/**
	 * 对GridView进行数据分配以及样式处理
	 */
	@SuppressWarnings("deprecation")
	private void initViews(){
		try{
			// With a null or empty page nothing is built, so default_display_linear keeps the
			// visibility the layout gave it.
			if(dataList != null && !dataList.isEmpty()) {
				LayoutInflater inflater = SystemTools.getLayoutInflater(getActivity());
				
				default_display_linear.setVisibility(View.GONE);
			  
                        mRefreshableView = (RefreshableView) view.findViewById(R.id.refresh_root);  
						mRefreshableView.setRefreshListener(MainImageFragment.this);
                        // Only a refresh (clearflag 1) clears the container; after load-more, the
                        // new grid is stacked under the grids of earlier pages.
                        if(_news_container != null && clearflag == 1){
                        	_news_container.removeAllViews();
                        }
			            Typeface typeFace =Typeface.createFromAsset(getActivity().getAssets(),"fonts/infosong.ttf"); 
			            // Each successful load creates a fresh grid and adapter bound to the
			            // current dataList, which holds only the page just fetched.
			            GridView grid_view = new MyGridView(getActivity());
			            grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			            
			            _adapter = new ImagePartNewsAdapter(getActivity(),inflater,dataList,options,typeFace);
			            grid_view.setAdapter(_adapter);
			            grid_view.setNumColumns(2);
			            _news_container.addView(grid_view);
			            grid_view.setOnItemClickListener(new OnItemClickListenerImpl());
					// 滑到底部时加载下一页
					_scroll_view.setOnTouchListener(new View.OnTouchListener() {  
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Checked on finger release: the view is at the bottom when scrollY
							// equals content height minus viewport height, e.g. 1800 - 800 = 1000.
							if (event.getAction() == MotionEvent.ACTION_UP) {
	                             int mLastY = _scroll_view.getScrollY();
	                             if (mLastY == _scrollview_linear.getHeight()- _scroll_view.getHeight()){
	        						if(_load_more_liear != null){
	        							// The load-more bar also acts as a busy flag: while it is
	        							// visible no further page is requested, and the handler
	        							// hides it again when the load succeeds or fails.
	        							if(_load_more_liear.getVisibility() == View.GONE){
	        								_load_more_liear.setVisibility(View.VISIBLE);
	        								Message msg = new Message();
						                    msg.what = 0x0082;
						                    handler.sendMessage(msg);
		        						     page++;
							             clearflag =  0;
	        							     new LoadDataThread().start();
	        							}
	        						}
	        					  }
							}
						  // Returning false lets the ScrollView still handle the touch normally.
						  return false;
						}  
					 }); 
				}
			}catch(Exception e){
				Log.e("MainImageFragment", "加载失败.");
			}
	}
	
	/**
	 * Handler异步消息处理 
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				// Hides the load-more bar before rebuilding the grid, then ends any running
				// pull-to-refresh animation.
				if(_load_more_liear !=null && _load_more_liear.getVisibility() == View.VISIBLE){
					_load_more_liear.setVisibility(View.GONE);
				}
				initViews();
				if(mRefreshableView != null){
					mRefreshableView.finishRefresh();
				}
				break;
			case What.LOAD_ERROR:
						if(_load_more_liear !=null && _load_more_liear.getVisibility() == View.VISIBLE){
							_load_more_liear.setVisibility(View.GONE);
						}
						if(mRefreshableView != null){
							mRefreshableView.finishRefresh();
						}
					// Rolls back the page raised by load-more so the next scroll retries the same
					// page; for example, a failed page 3 returns page to 2. A failed refresh stays
					// at page 1.
					if(clearflag == 0 && page > 1){
						page--;
					}
					SystemTools.Toast(getActivity(),"网络异常,获取信息失败.");
				break;
			case 0x0082:
                // Sent just before a load-more request so the newly shown load-more bar is
                // scrolled into view.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-themes the inflater with the night or default style before inflating, so the layout
        // follows the app's night mode setting.
        inflater =  inflater.cloneInContext(SystemTools.isNightMode(getActivity())?(new ContextThemeWrapper(getActivity(), R.style.MyThemeNight)):(new ContextThemeWrapper(getActivity(),R.style.MyThemeDefault)));
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	
		_scroll_view = (ScrollView)view.findViewById(R.id._scroll_view);
		_scrollview_linear = (LinearLayout)view.findViewById(R.id._scrollview_linear);
		_news_container  =(LinearLayout)view.findViewById(R.id._news_container);
		_load_more_liear = (LinearLayout)view.findViewById(R.id._load_more_liear);
		default_display_linear =(LinearLayout)view.findViewById(R.id.default_display_linear);
        this.view=view;
		// Images show a placeholder while loading, for empty URIs and on failure; they are not
		// cached in memory or on disk, and they decode as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_image_display)
		.showImageForEmptyUri(R.drawable.default_image_display)
		.showImageOnFail(R.drawable.default_image_display).cacheInMemory(false)
		.cacheOnDisk(false).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// A newly created view starts again from page 1 with an empty list.
		if(dataList != null && !dataList.isEmpty()){
			dataList.clear();
		}
		  page = 1;  
		  new LoadDataThread().start();
	}



	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			((TextView)view.findViewById(R.id.ItemText)).setTextColor(Color.parseColor("#9a9a9a"));
			// Each grid item is a map from the server list; a missing ID becomes the text "null"
			// through string concatenation.
			Map<String,Object> map = (Map<String,Object>)parent.getItemAtPosition(position);
			String newsId = ""+map.get("ID");
			Bundle extras = new Bundle();
			extras.putString("id", newsId);
			SystemConsts.interceptor.startActivityNotFinishCurrent(getActivity(), InfoForWapActivity.class, extras);
		}
	}
	
	/**
	 * 刷新.
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		// Resets paging and sets clearflag so the reload replaces all grids instead of appending.
		if(dataList != null){
			page = 1;
			clearflag = 1; 
	        dataList.clear();
        	new LoadDataThread().start();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view's images from memory; onDestroy also clears the disk cache.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * Greys the tapped view's news_title text and opens the given activity class with the stored
	 * id as the "id" extra.
	 */
	private class OnClickListeners implements View.OnClickListener{
		private String id;

		private Class clazz;

		public OnClickListeners(String id, Class clazz){
			this.id = id;
			this.clazz = clazz;
		}

		@Override
		public void onClick(View v) {
			((TextView)v.findViewById(R.id.news_title)).setTextColor(Color.parseColor("#9a9a9a"));
			Bundle extras = new Bundle();
			extras.putString("id", id);
			SystemConsts.interceptor.startActivityNotFinishCurrent(getActivity(), clazz, extras);
		}
	}


}
