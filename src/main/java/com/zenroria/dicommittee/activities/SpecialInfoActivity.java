/*
 * Shows one special topic: a header built from the topic record, then the topic's articles grouped
 * under their section headings, each opening InfoForWapActivity when tapped. onCreate reads fid
 * and position from the extras, records fid in the read cache and starts LoadDataThread. initDatas
 * fetches the topic and posts LOAD_SUCCESS or LOAD_ERROR to handler, which calls initViews on the
 * main thread. fMap, sectionList and dataList are written on the worker thread and read in
 * initViews, while page and clearflag drive refresh and load-more as in SpecialActivity.
 */
package com.zenroria.dicommittee.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SpecialInfoActivity extends BaseActivity implements RefreshableView.RefreshListener {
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

	@ViewInject(R.id.fspecial_linear)
	private LinearLayout fspecial_linear;
	
	@ViewInject(R.id.f_image_view)
	private ImageView f_image_view;
	@ViewInject(R.id.f_title_view)
	private TextView f_title_view;
	@ViewInject(R.id.f_desc_view)
	private TextView f_desc_view;
	
	@ViewInject(R.id.zhaiy_ico_view)
	private LinearLayout zhaiy_ico_view;
	
	private DisplayImageOptions options;
	/**
	 * Topic record taken from the response's content field; it fills the header block.
	 */
	private Map<String,Object> fMap = new HashMap<String,Object>();
	/**
	 * Sections in display order; each article is placed under the section whose SECTION_ID matches
	 * its own.
	 */
	List<Map<String,Object>> sectionList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	
	private RefreshableView mRefreshableView;
	
	private int clearflag = 0; 
	private int page = 1;
	/**
	 * Set from the fid extra. A missing extra gives the text "null" through String.valueOf, and
	 * that text is then sent as the id parameter and written to the read cache.
	 */
	private String fid = ""; //专题ID
	/**
	 * Comes from the position extra and stays 0 when there are no extras.
	 */
	private int position = 0; //当前位置索引值,如果0标明内容为摘要
	@Override
	public int getLayoutId() {
		return R.layout.main_special_info;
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
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			fid = String.valueOf(b.getString("fid"));
			position = b.getInt("position");
		}
		
		try{
			// A failure writing the read cache is ignored so the screen still loads.
			writeReadableFile(fid);
		}catch(Exception e){}
		
		new LoadDataThread().start();
	}
	
	private class LoadDataThread extends Thread{
		
		public void run() {
			try {
				initDatas();
			} catch (Exception e) {
			}
		}
	};
	
	private void initViews(){
		// Loaded on every render and shared by the header and all rows.
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/infosong.ttf");
		try{
			// The header is filled whenever the topic record is present, even if the lists below
			// turn out empty.
			if(fMap != null && !fMap.isEmpty()){
				String picUrl = ""+fMap.get("PIC_PATH");
				if(!("".equals(picUrl))&&!("null".equals(picUrl))){
					ImageLoader.getInstance().displayImage("http://203.0.113.10:8888/gsjw//"+picUrl, f_image_view, options);
					// The top image block is shown only when the topic has a picture path.
					video_top_linear.setVisibility(View.VISIBLE);
				}else{
					video_top_linear.setVisibility(View.GONE);
				}
				
				f_title_view.setText(""+fMap.get("TITLE"));
				String desc = ""+fMap.get("DESCRIPTION");
				if("null".equals(desc)){
					desc = "";
				}
				// Position 0 shows the summary icon and indents the description with a run of
				// non-breaking spaces; any other position shows the description as plain HTML.
				if(position == 0){
					zhaiy_ico_view.setVisibility(View.VISIBLE);
					f_desc_view.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+desc));
				}else{
					zhaiy_ico_view.setVisibility(View.GONE);
					f_desc_view.setText(Html.fromHtml(desc));
				}
				f_desc_view.setTypeface(typeFace);
				fspecial_linear.setVisibility(View.VISIBLE);
			}
			// Both lists must be non-empty for any rows to be drawn; otherwise the placeholder
			// stays and, on refresh, old rows are not removed.
			if((sectionList == null || sectionList.isEmpty()) || (dataList == null || dataList.isEmpty())){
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
			
			// Sections come out in list order, each followed by its matching articles in list
			// order, so every article is checked once per section. An article whose SECTION_ID
			// matches no section is never shown.
			for(Map<String,Object> secMap : sectionList){//遍历专题的所有栏目
				String secId = ""+secMap.get("SECTION_ID");
				String secTitle = ""+secMap.get("SECTION_NAME");
				// A section whose name equals this fixed escaped string gets no heading, but its
				// articles are still listed.
				if(!"\u9ed8\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u76ee".equals(secTitle)){
					View view = inflater.inflate(R.layout.main_special_info_sec_item, null);
					TextView secTv = (TextView)view.findViewById(R.id.section_title);
					secTv.setText(secTitle);
					secTv.setTypeface(typeFace);
					secTv.getPaint().setFakeBoldText(true);
					_news_container.addView(view);
				}
				
				for(Map<String,Object> map : dataList){//内容循环,判断归属栏目,动态加载内容视图
					// Both IDs go through string concatenation, so numeric and text IDs compare by
					// their text form.
					String childSecId = ""+map.get("SECTION_ID");
					if(childSecId.equals(secId)){
						View view = inflater.inflate(R.layout.main_special_info_item, null);
						
						ImageView news_image_view = (ImageView)view.findViewById(R.id.news_image_view);
						LinearLayout image_linear = (LinearLayout)view.findViewById(R.id.image_linear);
						String picUrl = String.valueOf(map.get("ENTITY_PIC_PATH"));
						String id = String.valueOf(map.get("ID"));
						if(!("".equals(picUrl))&&!("null".equals(picUrl))){
							ImageLoader.getInstance().displayImage("http://203.0.113.10:8888/gsjw//"+picUrl, news_image_view, options);
						}else{
							// Without a picture, the whole image area is hidden instead of showing
							// the default drawable.
							image_linear.setVisibility(View.GONE);
						}
						TextView news_title = (TextView)view.findViewById(R.id.news_title);//资讯
						news_title.setTypeface(typeFace);
						news_title.getPaint().setFakeBoldText(true);
		    	
						if(SystemTools.isReadable(this, id)){
							news_title.setTextColor(0xff9a9a9a);
						}
						news_title.setText(""+map.get("TITLE"));
						
						// A named listener holds the article ID; unlike in SpecialActivity, every
						// row here opens InfoForWapActivity.
						view.setOnClickListener(new OnClickListeners(id));
						_news_container.addView(view);
					}
				}
			}
			
			// Load-more is wired only when more than 100 articles came back; bottom detection
			// works as in SpecialActivity.
			if(dataList.size() > 100){
				_scroll_view.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_UP){
							int mLastY = _scroll_view.getScrollY();
							if (mLastY == (_scrollview_linear.getHeight() - _scroll_view.getHeight())){
								if(_load_more_liear != null && _load_more_liear.getVisibility()==View.GONE){
									_load_more_liear.setVisibility(View.VISIBLE);
									Message msg = new Message();
									msg.what = 130;
									handler.sendMessage(msg);
									page++;
									clearflag = 0;
									new LoadDataThread().start();
								}
							}
						}
						return false;
					}
				});
			}
		}catch(Exception e){
			Log.e("SpecialInfoActivity","加载失败.");
		}
	}
	
	/**
	 * Sends the current page and the topic fid. It runs on the worker thread and replies only
	 * through handler.
	 */
	private void initDatas(){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page",page+""));
		params.add(new BasicNameValuePair("id",fid));
		
		Map<String,Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/getSpecialInfo.htm", params);
		
		if(moduleObj != null){
			String status = String.valueOf(moduleObj.get("status"));
			if(status.equals("1")){
				try{
					// All three fields are replaced from the same response before LOAD_SUCCESS is
					// sent.
					fMap = (Map<String,Object>)moduleObj.get("content");
					dataList = (List<Map<String,Object>>)moduleObj.get("list");
					sectionList = (List<Map<String,Object>>)moduleObj.get("sectionList");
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
	 * LOAD_ERROR rolls back a failed load-more page when clearflag is 0, and message 130 scrolls
	 * to the bottom so the loading bar shows.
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
					if(mRefreshableView != null){
						mRefreshableView.finishRefresh();
					}
					break;
		    	}
				case What.LOAD_ERROR:{
					if(_load_more_liear != null && _load_more_liear.getVisibility()==View.VISIBLE){
						_load_more_liear.setVisibility(View.GONE);
					}
					if(mRefreshableView != null){
						mRefreshableView.finishRefresh();
					}
					if(clearflag == 0 && page > 1){
						page--;
					}
					SystemTools.Toast(SpecialInfoActivity.this, "网络异常,获取信息失败.");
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
	 * Only dataList is cleared here; fMap and sectionList keep their old values until a new
	 * response replaces them.
	 */
	public void onRefresh(RefreshableView view) {
		if(dataList != null){
			page=1;
			clearflag = 1;
			dataList.clear();
			new LoadDataThread().start();
		}
	}
	
	/**
	 * 按钮的点击事件
	 * @param v
	 */
	public void clickBtn(View v){
		int id = v.getId();
		switch (id) {
			// back_pre is the only button handled; it finishes this screen.
			case R.id.back_pre:{
				finish();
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
		// Clears both caches of the shared ImageLoader instance, which affects images on every
		// screen.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
	
	/**
	 * 将已读内容ID写入用户缓存
	 */
	private void writeReadableFile(String readId){
		// The cache is one comma-joined string of IDs, read back in full on each call. The ID is
		// appended only if it does not already occur anywhere in that string as a substring, and
		// then the whole string is written back in private mode.
		String readableListStr = SystemTools.readDataFile(this, "u_readable_cache");
		
		if(!readableListStr.contains(readId)){
			readableListStr = readableListStr + "," + readId;
		}
		
		SystemTools.writeDataFile(this, "u_readable_cache", readableListStr, Context.MODE_PRIVATE);
	}
	
	/**
	 * Holds one article ID per row. On a tap it greys the title at once and opens the article on
	 * top of this screen.
	 */
	private class OnClickListeners implements View.OnClickListener{
		private String id;
		public OnClickListeners(String id){
			this.id = id;
		}
		public void onClick(View v) {
			TextView news_title = (TextView)v.findViewById(R.id.news_title);
			news_title.setTextColor(0xff9a9a9a);
			Bundle b = new Bundle();
			b.putString("id", id);
			
			SystemConsts.interceptor.startActivityNotFinishCurrent(SpecialInfoActivity.this, InfoForWapActivity.class,b);
		}
	};
}
