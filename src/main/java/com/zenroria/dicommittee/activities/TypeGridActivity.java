/*
 * Shows the server's section list in a draggable grid, ordered by the user's saved arrangement,
 * and lets the user reorder and save it. initData runs on a worker thread, fills typeList and
 * posts LOAD_SUCCESS, whose main-thread handler builds the adapter from that list. Drag changes
 * reorder typeList in place. The confirm button writes it to u_type_cache, the cache
 * SplashActivity reads, and returns result code 20.
 */
package com.zenroria.dicommittee.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.zenroria.dicommittee.views.DragGridView;
import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.tools.JsonUtil;
import com.zenroria.framework.tools.SystemTools;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TypeGridActivity extends BaseActivity {

	private AlertDialog dlg;
	private List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
	DragGridView gridView = null;
	TypeGridAdapter _adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gridView = (DragGridView) findViewById(R.id.dragGridView);
		dlg = SystemDialog.initDownloadProcessBar(this, "正在努力加载");
		new Thread(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}).start();
	}

	private void initData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", ""));
		Map<String, Object> moduleObj = clazz.getResultMap(
				"http://203.0.113.10:8888/gsjw/service/getSectionList.htm", params);
		if (moduleObj == null) {
			handler.sendEmptyMessage(What.LOAD_ERROR);
			return;
		}
		String status = String.valueOf(moduleObj.get("status"));
		if (status.equals("1")) {
			try {
				List<Map<String, Object>> list = (List<Map<String, Object>>) moduleObj
						.get("list");
				if (list == null || list.isEmpty()) {
					handler.sendEmptyMessage(What.LOAD_ERROR);
					return;
				} else {
					typeList = keepCachedOrder(list);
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
	 * Returns the server list unchanged when no cached order exists. Otherwise each cached entry
	 * pulls in the server entry with the same ID, compared as strings, and unplaced server entries
	 * are appended; cached IDs [2,1] with server IDs [1,2,3] give [2,1,3], and a cached ID the
	 * server no longer sends is dropped.
	 */
	private List<Map<String, Object>> keepCachedOrder(List<Map<String, Object>> list) {
		String typeJsons = SystemTools.readDataFile(TypeGridActivity.this,
				"u_type_cache");
		List<Map<String, Object>> localList = (List<Map<String, Object>>) JsonUtil.fromJson(typeJsons,
				new TypeToken<List<Map<String, Object>>>() {
				}.getType());
		if (localList == null || localList.isEmpty()) {
			return list;
		} else {
			// 保留已存的频道顺序(服务器已删除的去掉),服务器新增的频道放在最后
			List<Map<String, Object>> ordered = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> local : localList) {
				for (Map<String, Object> fresh : list) {
					if (String.valueOf(fresh.get("ID")).equals(String.valueOf(local.get("ID")))) {
						ordered.add(fresh);
					}
				}
			}
			for (Map<String, Object> fresh : list) {
				if (!ordered.contains(fresh)) {
					ordered.add(fresh);
				}
			}
			return ordered;
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				initViews();
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				SystemTools
						.Toast(TypeGridActivity.this, "网络异常,频道获取失败.");
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			}
		};
	};

	private void initViews() {
		_adapter = new TypeGridAdapter(this, typeList);
		gridView.setAdapter(_adapter);
		gridView.setOnChangeListener(new DragGridView.OnChanageListener() {
			@Override
			public void onChange(int from, int to) {
				// Moves the dragged item from "from" to "to" by adjacent swaps, shifting the items
				// between by one place; from 0 to 2 on [A,B,C] gives [B,C,A].
				Map<String, Object> temp = typeList.get(from);
				// 直接交互item
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(typeList, i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(typeList, i, i - 1);
					}
				}
				typeList.set(to, temp);
				_adapter.notifyDataSetChanged();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.type_grid;
	}

	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.back_pre:
			finish();
			break;
		case R.id.set_ok:
			// Saving is skipped when nothing loaded, so an empty list never overwrites the cached
			// order.
			if (typeList == null || typeList.isEmpty())
				return;
			String typeJson = JsonUtil.toJson(typeList);
			SystemTools.writeDataFile(TypeGridActivity.this,
					"u_type_cache", typeJson, Context.MODE_PRIVATE);
			setResult(20);
			finish();
			break;
		}
	}

}
