/*
 * Shows a grid of server-supplied search keywords and a free-text search box, then lists the
 * matching articles, each of which opens a detail screen. onCreate fetches keywords on a worker
 * thread with a page size of 16, and the handler's 1011 case builds a two-column grid from them.
 * Tapping a keyword or the search button runs LoadDataThread, whose initDatas stores dataList and
 * posts a result code. On success initViews replaces everything in content_containers, the keyword
 * grid included, with one row per result. Workers only assign keyList or dataList and post
 * messages; all view work happens in handleMessage.
 */
package com.zenroria.dicommittee.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.dicommittee.views.MyGridView;
import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.tools.SystemTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchActivity extends BaseActivity{
	
	@ViewInject(R.id.content_containers)
	private LinearLayout content_containers;
	@ViewInject(R.id.search_key_word_text)
	private EditText search_key_word_text;
	
	private DisplayImageOptions options;
	private AlertDialog dlg;
	private SearchKeyAdapter _adapter;
	
	/**
	 * Both lists are written on worker threads and read in the handler after the matching message
	 * arrives.
	 */
	private List<Map<String, Object>> keyList = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Images load with no memory or disk cache in RGB_565, which takes 2 bytes per pixel
		// instead of 4, and one placeholder covers loading, empty and failed URIs.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_image_display)
		.showImageForEmptyUri(R.drawable.default_image_display)
		.showImageOnFail(R.drawable.default_image_display)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		dlg=SystemDialog.initDownloadProcessBar(this,"正在努力加载");
		new Thread(new Runnable() {
			@Override
			public void run() {
				initKeyDatas();
			}
		}).start();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.search;
	}

	/**
	 * Runs on the worker thread started in onCreate; a status of "1" posts 1011, which builds the
	 * keyword grid.
	 */
	private void initKeyDatas(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pSize","16"));
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/app/service/getKeywordList.htm", params);
		if(moduleObj != null){
			if(String.valueOf(moduleObj.get("status")).equals("1")){
				try{
					keyList=(List<Map<String, Object>>) moduleObj.get("list");
					handler.sendEmptyMessage(1011);
				}catch (Exception e) {
				}
			}
		}
	}
	
	private void initKeyViews(){
		GridView grid_view = new MyGridView(this);
		
		// A transparent selector hides the default press highlight on keyword cells.
		grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	_adapter = new SearchKeyAdapter(this, keyList);
    	grid_view.setAdapter(_adapter);
    	grid_view.setNumColumns(2);
    	
    	grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are the keyword maps given to the adapter; string concatenation turns a
				// missing KEYWORD into "null", which is then searched.
				Map<String, Object> map = (Map<String, Object>)parent.getItemAtPosition(position);
				final String keywords = ""+map.get("KEYWORD");
				dlg=SystemDialog.initDownloadProcessBar(SearchActivity.this,"正在努力加载");
				new LoadDataThread(keywords).start();
			}
		});
    	content_containers.addView(grid_view);
	}
	
	/**
	 * Posts LOAD_ERROR on a null response, a bad status or an unreadable list, -1 on an empty list,
	 * and LOAD_SUCCESS when there are results.
	 */
	private void initDatas(String keyWords){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key",keyWords));
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/app/service/getSearchList.htm", params);
		if(moduleObj == null){
			handler.sendEmptyMessage(What.LOAD_ERROR);
		}else{
			if(String.valueOf(moduleObj.get("status")).equals("1")){
				try{
					dataList=(List<Map<String, Object>>) moduleObj.get("list");
					if(dataList == null || dataList.isEmpty()){
						handler.sendEmptyMessage(-1);
					}else{
						handler.sendEmptyMessage(What.LOAD_SUCCESS);
					}
				}catch (Exception e) {
					handler.sendEmptyMessage(What.LOAD_ERROR);
				}
			}else{
				handler.sendEmptyMessage(What.LOAD_ERROR);
			}
		}
	}
	
	/**
	 * With no results this returns at once and leaves the current content in place.
	 */
	private void initViews(){
		if(dataList == null || dataList.isEmpty()){
			return;
		}
		LayoutInflater inflater = SystemTools.getLayoutInflater(this);
		if(content_containers != null){
			// Clearing removes earlier results and the keyword grid, so each search replaces the
			// previous one.
			content_containers.removeAllViews();
		}
		// The font is read from assets once per rebuild and shared by every title.
		Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/infosong.ttf");
		for (Map<String, Object> map : dataList) {
			final String picUrl =String.valueOf(map.get("ENTITY_PIC_PATH"));
			final String id =String.valueOf(map.get("ID"));
			final View view = inflater.inflate(R.layout.search_res_list_item, null);
			LinearLayout image_linear = (LinearLayout) view.findViewById(R.id.image_linear);
			TextView news_title = (TextView) view.findViewById(R.id.news_title);
			TextView news_date = (TextView) view.findViewById(R.id.news_date);
			TextView news_replay = (TextView) view.findViewById(R.id.news_replay);
			ImageView news_image_view = (ImageView) view.findViewById(R.id.news_image_view);
			// A missing path reads as "null" after String.valueOf; that value or an empty path
			// hides the image container instead of showing a placeholder.
			if(!"".equals(picUrl) && !"null".equals(picUrl)){
				ImageLoader.getInstance().displayImage("http://203.0.113.10:8888/app//"+picUrl, news_image_view,options);
			}else{
				image_linear.setVisibility(View.GONE);
			}
			news_title.setText(String.valueOf(map.get("TITLE")));
			news_title.setTypeface(typeFace);
			news_title.getPaint().setFakeBoldText(true);
			
			// news_date shows the entity source and news_replay shows the audit date.
			news_date.setText(String.valueOf(map.get("ENTITY_SOURCE")));
			news_replay.setText(String.valueOf(map.get("AUDIT_DATE")));
			// Each row gets its own listener that holds that row's id.
			view.setOnClickListener(new OnClickListeners(id));
			
			content_containers.addView(view);
		}
	}
	
	private class OnClickListeners implements View.OnClickListener{
		
		private String id;
		
		public OnClickListeners(String id){
			this.id=id;
		}
		@Override
		public void onClick(View arg0) {
			final Bundle extras = new Bundle();
			extras.putString("id", id);
			// The result's id is passed to the detail screen under the "id" key of the start
			// bundle.
			SystemConsts.interceptor.startActivityNotFinishCurrent(SearchActivity.this, InfoForWapActivity.class, extras);
		}
	}
	
	public void clickBtn(View view){
		switch (view.getId()) {
			case R.id.back_pre:
				this.finish();
				break;
			case R.id.search_btn:
				// Empty text shows a prompt toast instead of searching; any other text is sent as
				// the key.
				final String keywords = String.valueOf(search_key_word_text.getText());
				if(!"".equals(keywords)){
					dlg=SystemDialog.initDownloadProcessBar(this,"正在努力加载");
					new LoadDataThread(keywords).start();
				}else{
					SystemTools.Toast(this, "请输入搜索关键字.");
				}
				break;
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// ImageLoader is a process-wide singleton, so this clears cached images for every screen,
		// not only this one.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
	private class LoadDataThread extends Thread{
		
		private String keyWords;
		
		public LoadDataThread(String keyWords){
			this.keyWords = keyWords;
		}
		
		public void run(){
			initDatas(keyWords);
		}
	}
	
	/**
	 * Built while the activity is constructed on the UI thread, so its cases may update views;
	 * each case dismisses the dialog only if it is still showing.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case What.LOAD_SUCCESS:
					initViews();
					if(dlg!=null && dlg.isShowing()){
						dlg.dismiss();
					}
					break;
				case What.LOAD_ERROR:
					SystemTools.Toast(SearchActivity.this, "网络异常,数据获取失败.");
					if(dlg!=null && dlg.isShowing()){
						dlg.dismiss();
					}
					break;
				// -1 is the empty-results code posted by initDatas.
				case -1:
					SystemTools.Toast(SearchActivity.this, "未找到相关内容.");
					if(dlg!=null && dlg.isShowing()){
						dlg.dismiss();
					}
					break;
				case 1011:
					initKeyViews();
					if(dlg!=null && dlg.isShowing()){
						dlg.dismiss();
					}
					break;
			}
		};
	};
}
