/*
 * Shows a paged list of special topics fetched from a web service and opens a detail screen for
 * the tapped row. LoadDataThread calls initDatas off the main thread, and initDatas stores the
 * returned page in dataList and posts LOAD_SUCCESS or LOAD_ERROR to handler. On the main thread,
 * handler runs initViews, which inflates one row per entry into _news_container. The steps share
 * page and clearflag: pull-to-refresh sets page to 1 and clearflag to 1 so the old rows are
 * removed, while scrolling to the bottom raises page and sets clearflag to 0 so the next page's
 * rows are appended.
 */
package com.zenroria.dicommittee.activities;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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

public class SpecialActivity extends BaseActivity implements RefreshableView.RefreshListener {
	@ViewInject(R.id._scroll_view)
	private ScrollView _scroll_view;
	@ViewInject(R.id._news_container)
	private LinearLayout _news_container;
	@ViewInject(R.id.video_top_linear)
	private LinearLayout video_top_linear;
	@ViewInject(R.id._scrollview_linear)
	private LinearLayout _scrollview_linear;
	@ViewInject(R.id._load_more_liear)
	private LinearLayout _load_more_liear;
	@ViewInject(R.id.default_display_linear)
	private LinearLayout default_display_linear;
	
	/**
	 * Used by every row image: the same default drawable is shown while loading, for an empty URI
	 * and on failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	/**
	 * Holds only the most recently fetched page, not all rows on screen; initDatas replaces the
	 * list and initViews renders it either after or instead of the existing rows.
	 */
	private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	
	/**
	 * Looked up and given this activity as listener only after a non-empty page has been rendered,
	 * so it stays null until the first successful load.
	 */
	private RefreshableView mRefreshableView;
	
	/**
	 * 1 means the next render clears the container first (set by onRefresh); 0 means rows are
	 * appended (set by load-more). LOAD_ERROR also reads it to decide whether to roll page back.
	 */
	private int clearflag = 0; 
	/**
	 * 1-based page number sent to the service with each request.
	 */
	private int page = 1;
	private TextView zix_text;//资讯
	private TextView tus_text;//图说
	private TextView ship_text;//视频
	private TextView tik_text;//题库
	private TextView zhuant_text;//专题
	@Override
	public int getLayoutId() {
		return R.layout.main_special;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_image_display)			//加载图片时的图片	
			.showImageForEmptyUri(R.drawable.default_image_display)		//没有图片资源时的默认图片
			.showImageOnFail(R.drawable.default_image_display)				//加载失败时的图片
			.cacheInMemory(true)	//启用内存缓存
			.cacheOnDisk(true)	//启用外存缓存
			.considerExifParams(true)//启用EXIF
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// The network request runs off the main thread, and the results come back through handler
		// message LOAD_SUCCESS.
		new LoadDataThread().start();
	}
	
	private class LoadDataThread extends Thread{
		
		public void run() {
			try {
				// Exceptions are dropped here; a failed request is posted by initDatas as LOAD_ERROR.
				initDatas();
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Gives the five tab labels the given typeface with fake bold; each findViewById result is
	 * used directly.
	 */
	private void initTextStyle(Typeface typeFace) {
		zix_text = (TextView)findViewById(R.id.zix_text);//资讯
		zix_text.setTypeface(typeFace);
		zix_text.getPaint().setFakeBoldText(true);
    	
    	tus_text = (TextView)findViewById(R.id.tus_text);//图说
    	tus_text.setTypeface(typeFace);
    	tus_text.getPaint().setFakeBoldText(true);
    	
    	ship_text = (TextView)findViewById(R.id.ship_text);//视频
    	ship_text.setTypeface(typeFace);
    	ship_text.getPaint().setFakeBoldText(true);
    	
    	tik_text = (TextView)findViewById(R.id.tik_text);//题库
    	tik_text.setTypeface(typeFace);
    	tik_text.getPaint().setFakeBoldText(true);
    	
    	zhuant_text = (TextView)findViewById(R.id.zhuant_text);//专题
    	zhuant_text.setTypeface(typeFace);
    	zhuant_text.getPaint().setFakeBoldText(true);
	}

	/**
	 * Runs on the main thread from handler's LOAD_SUCCESS case. A null or empty page returns
	 * before anything changes, so the placeholder stays and, on refresh, the old rows are not
	 * removed. An exception while building rows is logged, and any rows added before it remain.
	 */
	private void initViews(){
		try{
			if(dataList == null || dataList.isEmpty()){
				return;
			}
			
			default_display_linear.setVisibility(View.GONE);
			
			mRefreshableView = (RefreshableView)findViewById(R.id.refresh_root);
			mRefreshableView.setRefreshListener(this);
			
			if(_news_container != null ){
				if(clearflag==1){
					_news_container.removeAllViews();
				}
            }
				
			LayoutInflater inflater = SystemTools.getLayoutInflater(this);
			
			// Loaded from assets on every render and shared by all rows of this page.
			Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/infosong.ttf"); 
			
			for(int i=0;i<dataList.size();i++){
				final Map<String,Object> map = dataList.get(i);
				// String.valueOf turns a missing key into the text "null", which is why the checks
				// below compare against "null" as well as the empty string.
				String fid = String.valueOf(map.get("ID"));
				String picUrl = String.valueOf(map.get("MINI_PIC_PATH"));
				View view = inflater.inflate(R.layout.main_special_item, null);
			
				ImageView news_image_view = (ImageView)view.findViewById(R.id.news_image_view);
				if(!("".equals(picUrl))&&!("null".equals(picUrl))){
					ImageLoader.getInstance().displayImage("http://203.0.113.10:8888/gsjw//"+picUrl, news_image_view, options);
				}
				
				TextView news_title = (TextView)view.findViewById(R.id.news_title);//资讯
				news_title.setTypeface(typeFace);
				news_title.getPaint().setFakeBoldText(true);
		    	
				// This same ID is passed to SpecialInfoActivity as fid, and that screen records it
				// as read when it opens, so revisited rows start out grey here.
				if(SystemTools.isReadable(this, fid)){
					news_title.setTextColor(0xff9a9a9a);
				}
				
				news_title.setText(map.get("TITLE")+"");
				// Copied to finals so each click listener keeps its own row's values.
				final int position = i;
				final String childId = map.get("ENTITY_ID")+"";
				// Rows with an ENTITY_ID open that entity directly in InfoForWapActivity; the rest
				// open the topic detail with its ID and row index.
				if(!("".equals(childId))&&!("null".equals(childId))){
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							TextView news_title = (TextView)v.findViewById(R.id.news_title);//资讯
							news_title.setTextColor(0xff9a9a9a);
							Bundle b = new Bundle();
							b.putString("id", childId);
							interceptor.startActivityNotFinishCurrent(SpecialActivity.this, InfoForWapActivity.class,b);
						}
					});
				}else{
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							TextView news_title = (TextView)v.findViewById(R.id.news_title);//资讯
							news_title.setTextColor(0xff9a9a9a);
							Bundle b = new Bundle();
							b.putString("fid", fid);
							// This is the index within the current page only, so the first row of
							// every page sends 0, which SpecialInfoActivity treats as the summary
							// layout.
							b.putInt("position", position);
							interceptor.startActivityNotFinishCurrent(SpecialActivity.this, SpecialInfoActivity.class,b);
						}
					});
				}
				
				_news_container.addView(view);
			}
			// Load-more is wired only when the page has at least 10 rows, so a shorter page is
			// taken as the last. Each render of a long page sets a new touch listener that
			// replaces the old one.
			if(dataList.size() > 9){
				_scroll_view.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_UP){
							int mLastY = _scroll_view.getScrollY();
							// The bottom is reached when the scroll offset equals content height
							// minus viewport height; for example, 2400 - 1600 = 800. Any other
							// offset does nothing.
							if (mLastY == (_scrollview_linear.getHeight() - _scroll_view.getHeight())){
								// The visibility of the loading bar serves as the busy flag. It
								// goes back to GONE when LOAD_SUCCESS arrives, which blocks a second
								// request while one is running.
								if(_load_more_liear != null && _load_more_liear.getVisibility()==View.GONE){
									_load_more_liear.setVisibility(View.VISIBLE);
									// Message 130 makes handler scroll fully down so the loading
									// bar shown just above is visible.
									Message msg = new Message();
									msg.what = 130;
									handler.sendMessage(msg);
									page++;
									clearflag = 0;
									new LoadDataThread().start();
								}
							}
						}
						// Returning false lets the ScrollView still handle the touch itself.
						return false;
					}
				});
			}
		}catch(Exception e){
			Log.e("SpecialActivity","加载失败.");
		}
	}
	
	/**
	 * Runs on the worker thread; it blocks on the request and reaches the UI only through handler
	 * messages.
	 */
	private void initDatas(){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page",page+""));
		params.add(new BasicNameValuePair("articleSize","2"));
		
		Map<String,Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/getSpecialList.htm", params);
		
		if(moduleObj != null){
			String status = String.valueOf(moduleObj.get("status"));
			// A missing status becomes "null" and goes to LOAD_ERROR.
			if(status.equals("1")){
				try{
					// A value that is not a List throws here and is reported as LOAD_ERROR. A
					// missing list leaves dataList null, which initViews treats as empty and which
					// makes onRefresh do nothing.
					dataList = (List<Map<String,Object>>)moduleObj.get("list");
					handler.sendEmptyMessage(What.LOAD_SUCCESS);
				}catch(Exception e){
					handler.sendEmptyMessage(What.LOAD_ERROR);
				}
			}else{
				handler.sendEmptyMessage(What.LOAD_ERROR);
			}
		}else{
			handler.sendEmptyMessage(What.LOAD_ERROR);
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case What.LOAD_SUCCESS:{
					//隐藏Loading...
					if(_load_more_liear != null && _load_more_liear.getVisibility()==View.VISIBLE){
						_load_more_liear.setVisibility(View.GONE);
					}
					
					initViews();
					// finishRefresh ends a pull-to-refresh but is also called after a load-more;
					// it is skipped while no page has been rendered yet.
					if(mRefreshableView != null){
						mRefreshableView.finishRefresh();
					}
					break;
		    	}
				// On failure the current rows stay; the loading bar goes and the page is asked for again next time.
				case What.LOAD_ERROR:{
					if(_load_more_liear != null && _load_more_liear.getVisibility()==View.VISIBLE){
						_load_more_liear.setVisibility(View.GONE);
					}
					if(mRefreshableView != null){
						mRefreshableView.finishRefresh();
					}
					// For example, a failed request for page 3 sets page back to 2, so the next
					// scroll to the bottom asks for page 3 again; after a refresh (clearflag 1),
					// page stays at 1.
					if(clearflag == 0 && page > 1){
						page--;
					}
					SystemTools.Toast(SpecialActivity.this, "网络异常,获取信息失败.");
					break;
		    	}
				case 130:{
					if(_scroll_view != null){
						_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
					}
					break;
		    	}
		    }
		}
	};

	/**
	 * Called by RefreshableView on pull. dataList is emptied at once, but the rows on screen stay
	 * until a new non-empty page arrives.
	 */
	public void onRefresh(RefreshableView view) {
		if(dataList != null){
			page=1;
			clearflag = 1;
			dataList.clear();
			new LoadDataThread().start();
		}
	}
	
	//记录用户首次点击返回键的时间  
    private long exitTime = 0;
    /**
     * Two back presses within 2000 ms exit: the first only shows a hint and records the time, and
     * the second clears the temporary image folder and finishes. Other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN) {
          if ((System.currentTimeMillis() - exitTime) > 2000){
        	SystemTools.Toast(this, "再按一次退出程序.");
            exitTime = System.currentTimeMillis();
          } else {
        	SystemTools.clearLocalTmpImage(SystemConsts.SDCARD_PATH+"/dicmt/tmp_img");
            finish();
            System.gc();
          }
          return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
	 * 底部btn的点击事件
	 * @param v
	 */
	public void clickBtn(View v){
		// Tab buttons replace this activity with another main screen, while user center and search
		// open on top of it.
		int id = v.getId();
		switch (id) {
			case R.id.user_center_btn:{
				SystemConsts.interceptor.startActivityNotFinishCurrent(this, UserCenterActivity.class, null);
				break;
			}
			case R.id.search_btn:{
				SystemConsts.interceptor.startActivityNotFinishCurrent(this, SearchActivity.class, null);
				break;
			}
			case R.id.chax_view_open:{//资讯_info
				interceptor.startActivityAndFinishCurrent(this, MainActivity.class, null);
				break;
			}
			case R.id.image_view_open:{//图说_pic
				interceptor.startActivityAndFinishCurrent(this, MainImageActivity.class, null);
				break;
			}
			case R.id.video_view_open:{//视频_video
				interceptor.startActivityAndFinishCurrent(this, MainVideoActivity.class, null);
				break;
			}
			case R.id.tik_view_open:{//题库_temp
				interceptor.startActivityAndFinishCurrent(this, MainQuestionActivity.class, null);
				break;
			}
		}
	}
	
	/**
	 * activity销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both caches of the shared ImageLoader instance are emptied, so images shown on any
		// screen are fetched again afterwards.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
