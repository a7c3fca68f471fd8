/*
 * Lets the user pick a reporting area from a two-level list fetched from the server, then stores
 * the choice in SystemConsts.AREA_ID and AREA_TITLE and finishes with result code 10. onCreate
 * starts a background fetch of the top level, and initDatas posts 9090 so the handler builds one
 * row per area on the UI thread. A row's open button fetches that area's children on another
 * thread, and the handler shows them in a popup. A row's select button or a child's button records
 * the choice and posts 9099. The fields list, childList and dlg are written off the UI thread or
 * in click handlers and read later in handleMessage, so each fetch assigns its list before posting
 * its message.
 */
package com.zenroria.dicommittee.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.http.NameValuePairs;
import com.zenroria.framework.tools.SystemTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportAreaSelectActivity extends BaseActivity{
	
	@ViewInject(R.id._scrollview_linear)
	private LinearLayout _scrollview_linear;
	/**
	 * Container inside the popup layout; it is reassigned every time a popup is built.
	 */
	private LinearLayout child_scrollview_linear;
	@ViewInject(R.id.top_linear)
	private LinearLayout top_linear;
	
	/**
	 * Loading dialog shared by every fetch; each new fetch replaces it, and the handler dismisses
	 * it when a result message arrives.
	 */
	private AlertDialog dlg;
	private List<Map<String, Object>> list= new ArrayList<Map<String,Object>>();
	private PopupWindow popupWindow;
	/**
	 * Children of the most recently opened area, filled by initChildDatas and read by
	 * showTypePopupWindow.
	 */
	List<Map<String, Object>> childList = new ArrayList<Map<String,Object>>();

	@Override
	public int getLayoutId() {
		return R.layout.select_area_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
		
		dlg = SystemDialog.initDownloadProcessBar(this, "正在努力加载");
		// Starts the top-level fetch with an empty id; the worker thread keeps the network call
		// off the UI thread.
		new LoadDataThread("").start();
	}
	
	private class LoadDataThread extends Thread{
		
		String aid;
		
		public LoadDataThread(String aid){
			this.aid = aid;
		}
		
		public void run(){
			initDatas(aid);
		}
	}
	private void initViews(){
		// With no areas the scroll area stays blank; the handler still dismisses the dialog after
		// this returns.
		if(list == null || list.isEmpty()){
			return;
		}
		for (Map<String, Object> map : list) {
			// String.valueOf turns a missing key into the text "null" rather than throwing.
			final String aid = String.valueOf(map.get("ID"));
			final String title = String.valueOf(map.get("AGENCY_NAME"));
			View view = getLayoutInflater().inflate(R.layout.select_area_list_item, null);
			TextView tv = (TextView) view.findViewById(R.id.item_text);
			tv.setText(title);
			Button select_item_btn = (Button)view.findViewById(R.id.select_item_btn);
			select_item_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A top-level choice stores only the area name, while a child choice prefixes
					// the parent name.
					SystemConsts.AREA_ID = aid;
					SystemConsts.AREA_TITLE = title;
					handler.sendEmptyMessage(9099);
				}
			});
			LinearLayout open_item_btn = (LinearLayout)view.findViewById(R.id.open_item_btn);
			open_item_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each tap opens a new dialog and starts a new thread; the field then points
					// at the newest dialog, so the handler dismisses only that one.
					dlg = SystemDialog.initDownloadProcessBar(ReportAreaSelectActivity.this, "正在努力加载");
					new LoadChildDataThread(aid, title).start();
				}
			});
			_scrollview_linear.addView(view);
		}
	}
	
	private class LoadChildDataThread extends Thread{
		
		String aid;
		String title;
		
		public LoadChildDataThread(String aid, String title){
			this.aid = aid;
			this.title = title;
		}
		
		public void run(){
			initChildDatas(aid, title);
		}
	}
	
	/**
	 * Runs on a worker thread, and only the handler touches views; a status of "1" leads to 9090
	 * and any other status to -9090.
	 */
	private void initDatas(String aid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buildNameValuePairList(params, this);
		params.add(new BasicNameValuePair("id", aid));
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/app/service/getAreaList.htm", params);
		if(moduleObj != null){
			if(String.valueOf(moduleObj.get("status")).equals("1")){
				try{
					list=(List<Map<String, Object>>) moduleObj.get("list");
					Message msg = new Message();
					msg.what= 9090;
					handler.sendMessage(msg);
				}catch (Exception e) {
				}
			}else{
				Message msg = new Message();
				msg.what= -9090;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Sends the same request as initDatas with the opened area's id; a non-empty list posts 9091
	 * with the parent title in msg.obj, and a null or empty list posts 9092.
	 */
	private void initChildDatas(String aid, final String fTitle){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buildNameValuePairList(params, this);
		params.add(new BasicNameValuePair("id", aid));
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/app/service/getAreaList.htm", params);
		
		if(moduleObj != null){
			if(String.valueOf(moduleObj.get("status")).equals("1")){
				try{
					childList=(List<Map<String, Object>>) moduleObj.get("list");
					if(childList != null && !childList.isEmpty()){
						Message msg = new Message();
						msg.what= 9091;
						msg.obj = fTitle;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what= 9092;
						handler.sendMessage(msg);
					}
				}catch (Exception e) {
				}
			}else{
				Message msg = new Message();
				msg.what= -9090;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Builds a new popup on every call from childList, titled with the parent area's name.
	 */
	private void showTypePopupWindow(String fTitle){
		View view = getLayoutInflater().inflate(R.layout.select_child_area_list, null);
		TextView dlg_web_title_view = (TextView)view.findViewById(R.id.dlg_web_title_view);
		dlg_web_title_view.setText(fTitle);
		
		// The popup is 150 px narrower than the header and is shown 150 px to its right, so their
		// right edges line up; a 1080 px header gives a 930 px popup spanning x 150 to 1080.
		popupWindow = new PopupWindow(view, top_linear.getWidth()-150, ViewGroup.LayoutParams.WRAP_CONTENT);
		child_scrollview_linear = (LinearLayout)view.findViewById(R.id.child_scrollview_linear);
		
		for (Map<String, Object> map : childList) {
			final String aid = String.valueOf(map.get("ID"));
			final String title = String.valueOf(map.get("AGENCY_NAME"));
			View childView = getLayoutInflater().inflate(R.layout.select_child_area_list_item, null);
			TextView childTv = (TextView) childView.findViewById(R.id.item_text);
			childTv.setText(title);
			Button child_select_btn = (Button)childView.findViewById(R.id.child_select_btn);
			child_select_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SystemConsts.AREA_ID = aid;
					// The parent and child names are joined by a space, so parent A and child B
					// store "A B".
					SystemConsts.AREA_TITLE = fTitle+" "+title;
					handler.sendEmptyMessage(9099);
					// The popup is closed here because the 9099 message that finishes the activity
					// runs only after this click returns.
					dismissPopupWindow();
				}
			});
			child_scrollview_linear.addView(childView);
		}
		
		// Focusable and outside-touchable together with a background drawable let an outside tap
		// or the back key close the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(ReportAreaSelectActivity.this.getResources().getDrawable(R.drawable.blank));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow.showAsDropDown(top_linear, 150, 1);
	}
	
	private void dismissPopupWindow(){
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	public void clickBtn(View view){
		switch (view.getId()) {
			case R.id.back_pre:
				this.finish();
				break;
		}
	}
	
	/**
	 * The handler is created while the activity is constructed on the UI thread, so every case
	 * runs there and may update views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -9090:
				SystemTools.Toast(ReportAreaSelectActivity.this, "服务器繁忙,信息获取失败.");
				if(dlg != null){
					dlg.dismiss();
				}
				break;
			case 9090:
				initViews();
				if(dlg != null){
					dlg.dismiss();
				}
				break;
			case 9091:
				final String fTitle = String.valueOf(msg.obj);
				
				// A null msg.obj arrives as the text "null" from String.valueOf and is shown as an
				// empty title.
				showTypePopupWindow("null".equals(fTitle) ? "" : fTitle);
				if(dlg != null){
					dlg.dismiss();
				}
				break;
			case 9099:
				// Result code 10 goes back to the starting activity; the chosen area is passed in
				// SystemConsts, not in an intent.
				setResult(10);
				ReportAreaSelectActivity.this.finish();
				break;
			case 9092:
				SystemTools.Toast(ReportAreaSelectActivity.this, "无子地区.");
				if(dlg != null){
					dlg.dismiss();
				}
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and counts as handled; other keys return false without reaching
		// the base class.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			flag = true;
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		if(list != null){
			list.clear();
		}
		super.onDestroy();
	}
}
