/*
 * Collects a user name and password, posts them as form parameters to a member query service on a
 * background thread, and reports the outcome to the UI through a Handler. On success the returned
 * user record is serialised to JSON in a private cache file, result code 10 is set and the screen
 * closes. On failure a toast asks the user to retry. The field dlg links the two halves: the click
 * handler opens a progress dialog and the message handler dismisses it.
 */
package com.zenroria.dicommittee.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.json.JsonTool;
import com.zenroria.framework.tools.SystemTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.login_uname)
	private EditText login_uname;

	@ViewInject(R.id.login_pass)
	private EditText login_pass;

	private AlertDialog dlg = null;
	
	/**
	 * Receives results from LoginThread; the Handler is built while the activity is constructed,
	 * so handleMessage runs on that thread's looper rather than on the worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				SystemTools.Toast(LoginActivity.this, "登录成功.");
				writeUserCache(map);
				// Result code 10 is set before finish so the launching activity receives it in
				// onActivityResult.
				setResult(10);
				finish();
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				if (dlg != null) {
					dlg.dismiss();
				}
				SystemTools.Toast(LoginActivity.this, "操作失败,请重试.");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.back_pre:
			finish();
			break;
		case R.id.login_btn:
			String userName = String.valueOf(login_uname.getText());
			String userPass = String.valueOf(login_pass.getText());
			// Both fields must be non-empty, otherwise no request is sent and no progress dialog
			// is opened.
			if ("".equals(userName) || "".equals(userPass)) {
				SystemTools.Toast(this, "请填写账号、密码.");
			} else {
				dlg = SystemDialog.initDownloadProcessBar(this, "正在登录.");
				new LoginThread(userName, userPass).start();
			}
			break;
		case R.id.to_reg_btn:
			interceptor.startActivityNotFinishCurrent(this, RegisterActivity.class, null);
			break;
		default:
			break;
		}
	}

	// 登录
	@SuppressWarnings("unchecked")
	private void login(String userName, String passWord) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", userName));
		params.add(new BasicNameValuePair("password", passWord));
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.35:8888/gsjw/service/queryMemberInfo.htm", params);
		if (moduleObj != null) {
			String res = String.valueOf(moduleObj.get("status"));
			// String.valueOf turns a missing status into the text "null", so an absent status
			// takes the error branch like any value other than "1".
			if (res.equals("1")) {
				Map<String, Object> user = null;
				// The "list" value may be a single object or an array; the Map cast throws
				// ClassCastException for a list, and the fallback then takes its first element. If
				// both attempts fail, user stays null and is still sent as the success payload.
				try {
					user = (Map<String, Object>) moduleObj.get("list");
				} catch (Exception e) {
					try {
						List<Map<String, Object>> list = (List<Map<String, Object>>) moduleObj.get("list");
						if (list != null && !list.isEmpty()) {
							user = list.get(0);
						}
					} catch (Exception e1) {
					}
				}
				Message msg = new Message();
				msg.what = What.LOAD_SUCCESS;
				msg.obj = user;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = What.LOAD_ERROR;
				handler.sendMessage(msg);
			}
		} else {
			// A null response map is reported the same way as a non-success status.
			handler.sendEmptyMessage(What.LOAD_ERROR);
		}
	}

	// 缓存当前用户
	private void writeUserCache(Map<String, Object> map) {
		// The whole user map is stored as one JSON string under the file name cache_of_users,
		// overwriting per the helper's behaviour for MODE_PRIVATE.
		String jsonStr = JsonTool.toString(map);
		SystemTools.writeDataFile(this, "cache_of_users", jsonStr, Context.MODE_PRIVATE);
	}

	private class LoginThread extends Thread {
		private String uName = "";
		private String uPass = "";

		public LoginThread(String uName, String uPass) {
			this.uName = uName;
			this.uPass = uPass;
		}

		@Override
		public void run() {
			login(uName, uPass);
		}
	}
}
