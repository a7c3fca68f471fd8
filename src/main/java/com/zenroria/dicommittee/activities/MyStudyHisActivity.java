/*
 * Shows the user's study history, one row per record, each giving its score and time taken.
 * onCreate shows a loading dialog and starts a LoadDataThread. That thread calls initDatas, which
 * fetches the records in a single request and posts LOAD_SUCCESS or LOAD_ERROR to handler. Both
 * messages close the dialog. Only on success does initViews build the rows from datas, and tapping
 * a row opens its detail page in WapActivity.
 */
package com.zenroria.dicommittee.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.tools.SystemTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyStudyHisActivity extends BaseActivity {

	@ViewInject(R.id._item_container)
	private LinearLayout _item_container;
	private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	private AlertDialog dlg;

	@Override
	public int getLayoutId() {
		return R.layout.my_study;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user id, the device's IMSI number is used as the user id.
		if ("".equals(user_id) || "null".equals(user_id)) {
			user_id = SystemTools.getImsiNum(MyStudyHisActivity.this);
		}
		dlg = SystemDialog
				.initDownloadProcessBar(MyStudyHisActivity.this, "正在加载");
		new LoadDataThread().start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				if (dlg != null) {
					dlg.dismiss();
				}
				initViews();
				break;
			case What.LOAD_ERROR:
				if (dlg != null) {
					dlg.dismiss();
				}
				SystemTools.Toast(MyStudyHisActivity.this, "网络异常");
				break;
			default:
				break;
			}
		}
	};

	void initViews() {
		if (datas == null || datas.isEmpty()) {
			return;
		} else {
			// Rows are numbered downward from the total. For example, three records show 3, 2 and
			// 1 from top to bottom.
			int rowNumber = datas.size();
			LayoutInflater inflater = SystemTools
					.getLayoutInflater(MyStudyHisActivity.this);
			for (int i = 0; i < datas.size(); i++) {
				Map<String, Object> map = datas.get(i);
				final String id = String.valueOf(map.get("ID"));
				View view = inflater.inflate(R.layout.my_study_item, null);
				TextView text_num = (TextView) view.findViewById(R.id.text_num);
				TextView text_title = (TextView) view
						.findViewById(R.id.text_title);
				TextView text_time = (TextView) view
						.findViewById(R.id.text_time);
				text_num.setText(rowNumber-- + "");
				text_title.setText(String.valueOf(map.get("SCORE")) + " 分");
				// Each row shows the formatted duration, three spaces, and then the record's
				// creation date.
				text_time.setText("用时 " + checkTime(map.get("DURATION") + "")
						+ "   " + map.get("CREATE_DATE"));
				// The record's ID is captured now and added to the detail URL that is opened when
				// the row is tapped.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("url",
								"http://203.0.113.10:8888/portal//elLog/viewDetailPage.htm?id="
										+ id);
						interceptor.startActivityNotFinishCurrent(
								MyStudyHisActivity.this, WapActivity.class,
								bundle);
					}
				});
				_item_container.addView(view);
			}
		}
	}

	/**
	 * 将秒数格式化为用时文本
	 * 
	 * @param time
	 * @return
	 */
	private String checkTime(String time) {
		// A duration that cannot be parsed, such as "null", stays 0 and is shown as "0秒".
		int curTime = 0;
		try {
			curTime = Integer.parseInt(time);
		} catch (Exception e) {
		}
		String reStr = "";
		// Durations under a minute are shown in seconds only. Longer ones are split into minutes
		// and seconds; for example, 125 becomes "2分5秒".
		if (curTime < 60) {
			reStr = curTime + "秒";
		} else {
			reStr = (curTime / 60) + "分" + (curTime % 60) + "秒";
		}
		return reStr;
	}

	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			initDatas();
		}
	}

	/**
	 * Always asks for page 1 with a page size of 1000 and type 2, so the history is loaded in one
	 * request with no paging.
	 */
	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", "1"));
		params.add(new BasicNameValuePair("pageSize", "1000"));
		params.add(new BasicNameValuePair("type", "2"));
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("deviceCode", SystemTools
				.getImsiNum(this)));
		Map<String, Object> moduleObj = clazz
				.getResultMap(
						"http://203.0.113.10:8888/portal//elLog/elLogListJson.htm",
						params);
		// A null response or any status other than "1" is reported as a network error. Only a
		// successful response replaces datas.
		if (moduleObj == null) {
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
		} else if (String.valueOf(moduleObj.get("status")).equals("1")) {
			datas = (List<Map<String, Object>>) moduleObj.get("list");
			Message msg = new Message();
			msg.what = What.LOAD_SUCCESS;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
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

}
