/*
 * Shows one section's article list as a pull-to-refresh feed that loads more pages when scrolled
 * to the bottom. Every load runs on a LoadDataThread. initDatas requests a page, saves top-story
 * images locally, then signals the handler, which hides the footer, rebuilds rows through
 * initViews and ends any refresh on the main thread. The shared fields page and clearflag set the
 * mode: a refresh sets page 1 and clearflag 1 so old rows are removed, while reaching the bottom
 * increments page with clearflag 0 so new rows are appended. dataList and tmpList are replaced on
 * each successful response, so they hold one page rather than the whole feed.
 */
package com.zenroria.dicommittee.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenroria.dicommittee.views.RefreshableView;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.http.HttpClazz;
import com.zenroria.framework.tools.SystemTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsFragment extends Fragment implements RefreshableView.RefreshListener{
	
	private String typeId;
	private String pos;
	private View view;
	private DisplayImageOptions options;
	private ScrollView _scroll_view;
	private LinearLayout _scrollview_linear;
	private LinearLayout _news_container;
	private LinearLayout _load_more_liear;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private int clearflag = 0;
	private int page = 1;
	public HttpClazz clazz = null;
	private LinearLayout default_display_linear;
	private RefreshableView mRefreshableView;

    /**
     * The position is stored as a string under "pos". onCreate reads both arguments back, so the
     * fragment must be built through this factory or getArguments() returns null there.
     */
    public static NewsFragment newInstance(String typeId, int position) {
    	NewsFragment f = new NewsFragment();
        Bundle b = new Bundle();
        b.putString("type_id", typeId);
        b.putString("pos", position+"");
        f.setArguments(b);
        return f;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeId = getArguments().getString("type_id");
		pos = getArguments().getString("pos");
		clazz = new HttpClazz();
	}
	
	private List<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();

	/**
	 * Runs off the main thread. Success needs a non-null map whose status prints as "1". Then list
	 * and topList replace the current data, and top-story images are saved before LOAD_SUCCESS is
	 * sent. Any exception in that step becomes LOAD_ERROR.
	 */
	private void initDatas(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page",page+""));
		params.add(new BasicNameValuePair("type",""));
		params.add(new BasicNameValuePair("sectionId",typeId));
		
		Map<String,Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/getArticleList.htm",params);
		if(moduleObj != null){
			if(String.valueOf(moduleObj.get("status")).equals("1")){
				try{
					dataList = (List<Map<String, Object>>) moduleObj.get("list");
					tmpList = (List<Map<String, Object>>) moduleObj.get("topList");
					downloadImageSource(tmpList);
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
	 * Each entry with a picture path gets LOCALPICPATH set to its file under the external tmp_img
	 * folder, and the image is downloaded only when that file is absent. The file name keeps its
	 * leading slash: "upload/a/b.jpg" yields "/b.jpg" and the path ".../tmp_img//b.jpg". A path
	 * without a slash makes substring(-1) throw, which initDatas reports as LOAD_ERROR.
	 */
	private void downloadImageSource(List<Map<String, Object>> list) {
		String localpath = Environment.getExternalStorageDirectory()+"/dicmt/tmp_img/";
		if(list!=null && !list.isEmpty()){
			for(int i = 0 ; i < list.size() ; i++){
				Map<String, Object> map = list.get(i);
				String pic_url = String.valueOf(map.get("ENTITY_PIC_PATH"));
				if("".equals(pic_url) || "null".equals(pic_url)){
					continue;
				}
				String filename = pic_url.substring(pic_url.lastIndexOf("/"));
				
				File f = new File(localpath+filename);
				if(!f.exists()){
					SystemTools.downLoadImage("http://203.0.113.10:8888/gsjw//" + pic_url,localpath,filename);
				}
				map.put("LOCALPICPATH", localpath+filename);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = null;
		
		Context contextThemeWrapper;
		// Cloning the inflater with a theme wrapper makes the layout's theme attributes resolve
		// against the night or default style instead of the activity's theme.
		if(SystemTools.isNightMode(getActivity())){
			contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MyThemeNight);
		}else{
			contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MyThemeDefault);
		}
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		rootView = localInflater.inflate(R.layout.fragment_list, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		_scroll_view = (ScrollView) view.findViewById(R.id._scroll_view);
		_scrollview_linear = (LinearLayout) view.findViewById(R.id._scrollview_linear);
		_news_container = (LinearLayout) view.findViewById(R.id._news_container);
		_load_more_liear = (LinearLayout) view.findViewById(R.id._load_more_liear);
		default_display_linear = (LinearLayout) view.findViewById(R.id.default_display_linear);
		this.view = view;
		// Loading, empty and failed images all show the same placeholder. Both caches are off, and
		// RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image_display)
				.showImageForEmptyUri(R.drawable.default_image_display)
				.showImageOnFail(R.drawable.default_image_display)
				.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Resetting here means each time the view is recreated, loading starts again from the
		// first page.
		if(dataList!=null && !dataList.isEmpty()){
			dataList.clear();
		}
		page=1;
		new LoadDataThread().start();
	}
	
	private class LoadDataThread extends Thread{
		@Override
		public void run() {
			// Anything initDatas throws outside its own try block is swallowed here, and no
			// handler message is sent.
			try{
				initDatas();
			}catch(Exception e){
			}
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				if(_load_more_liear!=null && _load_more_liear.getVisibility() == View.VISIBLE){
					_load_more_liear.setVisibility(View.GONE);
				}
				initViews();
				if(mRefreshableView!=null){
					mRefreshableView.finishRefresh();
				}
				break;
			case What.LOAD_ERROR:
				if(_load_more_liear!=null && _load_more_liear.getVisibility() == View.VISIBLE){
					_load_more_liear.setVisibility(View.GONE);
				}
				if(mRefreshableView!=null){
					mRefreshableView.finishRefresh();
				}
				// A failed load-more rolls page back so the next bottom swipe asks for the same
				// page again: if page 2 fails, page returns to 1 and the next scroll requests 2.
				if(clearflag == 0 && page > 1){
					page--;
				}
				SystemTools.Toast(getActivity(), "网络异常,获取信息失败.");
				break;
			// Sent by the bottom-scroll listener so the newly shown footer is scrolled into view.
			case 130:
				if(_scroll_view!=null){
					_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
				}
				break;
			}
		};
	}; 
	
	@Override
	public void onRefresh(RefreshableView view) {
		// Reloads page 1 with clearflag 1, so initViews removes the existing rows before
		// rebuilding. If the last response had no list, dataList is null and the pull does
		// nothing.
		if(dataList!=null){
			page=1;
			clearflag=1;
			dataList.clear();
			new LoadDataThread().start();
		}
	}

	/**
	 * Runs on the main thread from LOAD_SUCCESS. An empty or null dataList leaves the current
	 * views untouched, so the default placeholder stays until a page returns rows. The refresh
	 * view gets this listener only here, which is why the handler checks it for null.
	 */
	private void initViews() {
		try{
			if(dataList!=null && !dataList.isEmpty()){
				
				LayoutInflater inflater = SystemTools.getLayoutInflater(getActivity());
				
				default_display_linear.setVisibility(View.GONE);
				mRefreshableView = (RefreshableView) view.findViewById(R.id.refresh_root);
				mRefreshableView.setRefreshListener(this);
				
				if(_news_container!=null && clearflag == 1){
					_news_container.removeAllViews();
				}
				
				//显示置顶资讯
				if(tmpList!=null && !tmpList.isEmpty() && page==1){
					View gallery_view = inflater.inflate(R.layout.image_gallery, null);
					Gallery image_gallery = (Gallery) gallery_view.findViewById(R.id.image_gallery);
					image_gallery.setAdapter(new ImageGalleryAdapter(getActivity(),tmpList,options));
					image_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							String newsId = String.valueOf(((Map<String, Object>) parent.getItemAtPosition(position)).get("ID"));
							Bundle extras = new Bundle();
							extras.putString("id", newsId);
							SystemConsts.interceptor.startActivityNotFinishCurrent(getActivity(), InfoForWapActivity.class, extras);
						}
					});
					_news_container.addView(gallery_view);
				}
				
				Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/infosong.ttf");
				for (int i = 0; i < dataList.size(); i++) {
					Map<String, Object> map = dataList.get(i);
					String id = ""+map.get("ID");
					String newsType = String.valueOf(map.get("TYPE"));
					View view;
					String picUrl = String.valueOf(map.get("ENTITY_PIC_PATH"));
					// Rows without a picture use the text-only layout. Others load the image by
					// URL and show the video badge only when TYPE is "VIDEO".
					if("".equals(picUrl) || "null".equals(picUrl)){
						view = inflater.inflate(R.layout.fragment_list_item_of_text, null);
					}else{
						view = inflater.inflate(R.layout.fragment_list_item, null);
						ImageView news_image_view = (ImageView) view.findViewById(R.id.news_image_view);
						if(!"".equals(picUrl) && !"null".equals(picUrl)){
							ImageLoader.getInstance().displayImage("http://203.0.113.10:8888/gsjw//" + picUrl, news_image_view, options);
						}
						ImageView is_video = (ImageView) view.findViewById(R.id.is_video);
						if("VIDEO".equals(newsType)){
							is_video.setVisibility(View.VISIBLE);
						}else{
							is_video.setVisibility(View.GONE);
						}
					}
					TextView news_title = (TextView) view.findViewById(R.id.news_title);
					TextView news_date = (TextView) view.findViewById(R.id.news_date);
					TextView news_replay = (TextView) view.findViewById(R.id.news_replay);
					news_title.setText(String.valueOf(map.get("TITLE")));
					news_title.setTypeface(typeFace);
					news_title.getPaint().setFakeBoldText(true);
					// Articles already marked read by id start in the dimmed title colour that
					// OnClickListeners applies on tap.
					if(SystemTools.isReadable(getActivity(), id)){
						news_title.setTextColor(0xFF9A9A9A);
					}
					// The date view shows ENTITY_SOURCE and the replay view shows AUDIT_DATE.
					// Concatenating with "" prints a missing key as "null".
					news_date.setText(""+map.get("ENTITY_SOURCE"));
					news_replay.setText(""+map.get("AUDIT_DATE"));
					
					view.setOnClickListener(new OnClickListeners(id,InfoForWapActivity.class));
					

					_news_container.addView(view);
				}
				
				// Load-more trigger: on finger lift, the scroll position must equal content height
				// minus viewport height exactly, for example 2000 - 800 = 1200. The visible footer
				// acts as a busy flag, so a second lift while a page loads starts nothing.
				// Returning false lets the ScrollView still handle the touch.
				_scroll_view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP){
							int mLastY = _scroll_view.getScrollY();
							if(mLastY == (_scrollview_linear.getHeight() - _scroll_view.getHeight())){
								if(_load_more_liear!=null && _load_more_liear.getVisibility() == View.GONE){
									_load_more_liear.setVisibility(View.VISIBLE);
									Message msg = new Message();
									msg.what=130;
									handler.sendMessage(msg);
									page++;
									clearflag=0;
									new LoadDataThread().start();
								}
							}
						}
						return false;
					}
				});
			}else{
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e("NewsFragment", "加载失败.");
		}
	}
	
	/**
	 * Holds each row's article id and target activity. A tap dims the title at once, so the read
	 * state shows without a rebuild, and then opens the article with the id in the extras.
	 */
	private class OnClickListeners implements View.OnClickListener {
		private String id;
		private Class clazz;
		
		public OnClickListeners(String id,Class clazz) {
			this.id = id;
			this.clazz = clazz;
		}
		
		@Override
		public void onClick(View v) {
			((TextView)v.findViewById(R.id.news_title)).setTextColor(0xFF9A9A9A);
			Bundle extras = new Bundle();
			extras.putString("id", id);
			SystemConsts.interceptor.startActivityNotFinishCurrent(getActivity(), clazz, extras);
		}
	}
	
	/**
	 * Only memory is cleared when the view goes; onDestroy also empties the disk cache.
	 * ImageLoader is a shared singleton, so this clearing affects every screen that uses it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
