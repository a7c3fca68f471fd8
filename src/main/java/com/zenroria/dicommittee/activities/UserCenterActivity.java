/*
 * Runs the account and settings screen: login state, night mode, push-message opt-in, font size,
 * image cache size, update check and links to other screens. onCreate builds the initial state
 * from inherited user fields, SystemTools preferences and the cache_channelinfo file, then picks
 * which image of each on/off pair is visible. clickBtn dispatches taps by view id. Clearing the
 * cache, checking for updates and posting push settings each run on a new thread; the cache and
 * update threads report back by sending codes to handler, which does the UI work on the main
 * thread. A finished login comes back through onActivityResult, which reloads the user from the
 * cache_of_users file.
 */
package com.zenroria.dicommittee.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.Version;
import com.zenroria.framework.http.HttpClazz;
import com.zenroria.framework.json.JsonTool;
import com.zenroria.framework.tools.SystemTools;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户中心类
 */
public class UserCenterActivity extends BaseActivity {

	// ============消息推送=============

	// 用户ID和渠道ID
	private String bdUserId = "";
	/**
	 * Both ids start empty and are only filled by initCacheChannelDatas; submitChannel and
	 * writeMsgSetting send and store them exactly as loaded.
	 */
	private String bdChannelId = "";
	// 是否接收消息 【1=接受 0=不接受】
	private String recMsg = "1";

	// ======注册登录按钮组=======

	// 进入登录界面
	@ViewInject(R.id.to_login)
	private LinearLayout to_login;

	// ======注册登录界面=========

	// 注册登录区域
	@ViewInject(R.id.user_linear)
	private LinearLayout user_linear;

	// 账号
	@ViewInject(R.id.account_view)
	private TextView account_view;

	// 昵称
	@ViewInject(R.id.nick_view)
	private TextView nick_view;

	// ========设置按钮组=========

	// 夜间模式 开关
	@ViewInject(R.id.on_btn)
	private ImageView on_btn;
	/**
	 * Only one image of each on/off pair is shown at a time, and the visible one is the tap target
	 * that flips the setting.
	 */
	@ViewInject(R.id.off_btn)
	private ImageView off_btn;

	// 消息推送开启
	@ViewInject(R.id.msg_on_btn)
	private ImageView msg_on_btn;

	// 消息推送关闭
	@ViewInject(R.id.msg_off_btn)
	private ImageView msg_off_btn;

	// ========显示文字组=========
	@ViewInject(R.id.font_display_text)
	private TextView font_display_text;

	// ===========缓存处理==============

	// 缓存量显示
	@ViewInject(R.id.cache_size_display_text)
	private TextView cache_size_display_text;

	// ===========检查更新==============

	// 服务器版本号
	private Version serverVersion = null;

	// ===========消息处理==============

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Negative codes report a failure or no update, 1 and 2 drive the update dialog, 10086
			// means the cache was cleared, and 1011 to 1014 come from fontSelectDialog in size
			// order.
			switch (msg.what) {
			case -10086: // 缓存清除出现内部异常
				SystemTools.Toast(UserCenterActivity.this, "内部错误,请退出重试.");
				break;
			case 1: // 服务器端有新版本
				dialog();
				break;
			case -1: // 服务器端最新版本
				SystemTools.Toast(UserCenterActivity.this, "当前已是最新版本.");
				break;
			case 2: // 打开新版本下载地址
				// checkUpdate sets serverVersion before it posts code 1, and code 2 is only posted
				// from the dialog that code 1 opens, so the fetched version is in place here.
				Uri u = Uri.parse(serverVersion.getUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, u);
				startActivity(it);
				break;
			case 10086: // 缓存清除成功
				cache_size_display_text.setText("0 MB");
				SystemTools.Toast(UserCenterActivity.this, "缓存清理成功.");
				break;
			case 1011:
				font_display_text.setText("小");
				// The label shown and the key stored differ; onCreate maps the stored key back to
				// this same label on the next start.
				SystemTools.setFontSize(UserCenterActivity.this, "small");
				break;
			case 1012:
				font_display_text.setText("普通");
				SystemTools.setFontSize(UserCenterActivity.this, "middle");
				break;
			case 1013:
				font_display_text.setText("大");
				SystemTools.setFontSize(UserCenterActivity.this, "big");
				break;
			case 1014:
				font_display_text.setText("特大");
				SystemTools.setFontSize(UserCenterActivity.this, "moreBig");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// user_id, login_name and user_name are inherited fields; an empty user_id means no one is
		// logged in.
		if (!"".equals(user_id)) {
			to_login.setVisibility(View.GONE);
			user_linear.setVisibility(View.VISIBLE);
			account_view.setText("帐号：" + login_name);
			nick_view.setText("昵称：" + user_name);
		} else {
			to_login.setVisibility(View.VISIBLE);
			user_linear.setVisibility(View.GONE);
		}

		// ======初始化夜间模式==============

		// 当前是否夜间模式
		if (SystemTools.isNightMode(this)) {
			off_btn.setVisibility(View.GONE);
			on_btn.setVisibility(View.VISIBLE);
		} else {
			on_btn.setVisibility(View.GONE);
			off_btn.setVisibility(View.VISIBLE);
		}

		// ======初始化消息推送================

		// 从缓存获取频道信息
		initCacheChannelDatas();
		// 消息推荐按钮
		if ("1".equals(recMsg)) {
			// recMsg was just loaded by initCacheChannelDatas; with no cache file it keeps its
			// default "1", so the on image shows.
			msg_off_btn.setVisibility(View.GONE);
			msg_on_btn.setVisibility(View.VISIBLE);
		} else {
			msg_off_btn.setVisibility(View.VISIBLE);
			msg_on_btn.setVisibility(View.GONE);
		}

		// ======初始化字体==================
		String fontSize = SystemTools.getFontSize(this);
		// An empty or "null" value gets the default label; any key other than the four below falls
		// through and is shown as stored.
		if ("".equals(fontSize) || "null".equals(fontSize)) {
			fontSize = "普通";
		}
		if ("moreBig".equals(fontSize)) {
			fontSize = "特大";
		} else if ("small".equals(fontSize)) {
			fontSize = "小";
		} else if ("big".equals(fontSize)) {
			fontSize = "大";
		} else if ("middle".equals(fontSize)) {
			fontSize = "普通";
		}
		font_display_text.setText(fontSize);

		// ==========初始化缓存显示============
		try {
			// 缓存大小
            double f = getFolderSize(new File(SystemConsts.SDCARD_PATH + "/dicmt/tmp_img"));
            // Example: 3.14159 MB is rounded half-up to two decimals and shown as "3.14MB". If
            // anything throws, the text keeps its layout value.
            BigDecimal bd = new BigDecimal(f);
            double f1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            cache_size_display_text.setText(f1 + "MB");
		} catch (Exception e) {

		}

	}

	/**
	 * 读取缓存中的channelId
	 */
	public void initCacheChannelDatas() {
		try {
			// ==========初始化频道信息============

			// 从缓存读取频道信息
			String fileName = "cache_channelinfo";
			String json = SystemTools.readDataFile(this, fileName);
			// The JSON is only parsed when checkNull passes; an empty parsed map leaves all three
			// fields at their defaults.
			if (SystemTools.checkNull(json)) {
				Map<String, Object> map = JsonTool.toMap(json);
				if (map != null && !map.isEmpty()) {
					// String.valueOf turns a missing key into the text "null", so recMsg can
					// become "null", which onCreate shows as off.
					bdUserId = String.valueOf(map.get("userId"));
					bdChannelId = String.valueOf(map.get("channelId"));
					recMsg = String.valueOf(map.get("recMsg"));
				}
			}
		} catch (Exception e) {
			Log.e("UserCenterActivity", " channel缓存信息读取失败.");
		}
	}

	/**
	 * 系统对话框
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("检测到应用程序有更新，是否更新？");
		builder.setTitle("提示");
		builder.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The button posts code 2 instead of opening the page itself, so
						// handleMessage builds the view intent from serverVersion's URL.
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);

						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 按钮点击处理
	 * 
	 * @param view
	 */
	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.back_pre:
			finish();
			break;
		case R.id.logout_btn: // 注销按钮
			// 清除缓存
			user_id = "";
			clearUserCache();
			// 进入登录按钮
			to_login.setVisibility(View.VISIBLE);
			// 用户信息隐藏按钮
			user_linear.setVisibility(View.GONE);
			break;
		case R.id.to_login: // 登录
			Intent intent = new Intent(this, LoginActivity.class);
			// Request code 10 is matched in onActivityResult, which also needs result code 10 back
			// from LoginActivity.
			startActivityForResult(intent, 10);
			break;
		case R.id.my_collect_btn: // 我的收藏
			interceptor.startActivityNotFinishCurrent(this,
					MyFavActivity.class, null);
			break;
		case R.id.my_search_btn: // 信息查询
			Bundle b = new Bundle();
			// WapActivity reads the page address from the "url" extra.
			b.putString("url", "http://203.0.113.10:8888/app/about/share.html");
			interceptor.startActivityNotFinishCurrent(this,
					WapActivity.class, b);
			break;
		case R.id.my_font_btn: // 字体设置
			// Passing this screen's handler makes the dialog's choices come back as codes 1011 to
			// 1014.
			fontSelectDialog(this, handler);
			break;
		case R.id.msg_off_btn: // 消息推荐开启
			// The images flip at once, before the server answers; the cache file is only rewritten
			// when the server reports status "1", so after a failed post the next onCreate shows
			// the old setting.
			msg_off_btn.setVisibility(View.GONE);
			msg_on_btn.setVisibility(View.VISIBLE);

			new SubmitThread("1").start();

			break;
		case R.id.msg_on_btn: // 消息推荐关闭

			msg_on_btn.setVisibility(View.GONE);
			msg_off_btn.setVisibility(View.VISIBLE);

			new SubmitThread("0").start();

			break;
		case R.id.off_btn: // 开启夜间模式
			off_btn.setVisibility(View.GONE);
			on_btn.setVisibility(View.VISIBLE);

			// The setting is saved now, but the toast tells the user it takes effect only after a
			// restart.
			SystemTools.setNightMode(this, true);

			SystemTools.Toast(UserCenterActivity.this, "夜间模式打开,重启客户端生效.");
			break;
		case R.id.on_btn: // 关闭夜间模式
			on_btn.setVisibility(View.GONE);
			off_btn.setVisibility(View.VISIBLE);

			SystemTools.setNightMode(this, false);

			SystemTools.Toast(UserCenterActivity.this, "夜间模式关闭,重启客户端生效.");

			break;
		case R.id.clear_cache_btn: // 清除缓存

			SystemTools.Toast(UserCenterActivity.this, "正在清除缓存...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The one-second pause comes before clearing; any exception, including an
						// interrupt, posts -10086 instead of 10086.
						Thread.sleep(1000);
						// 清除本地缓存图片
						SystemTools.clearLocalTmpImage(SystemConsts.SDCARD_PATH
								+ "/dicmt/tmp_img");
						handler.sendEmptyMessage(10086);
					} catch (Exception e) {
						handler.sendEmptyMessage(-10086);
					}
				}
			}).start();

			break;
		// 查看更新
		case R.id.to_check_upd_btn:

			SystemTools.Toast(UserCenterActivity.this, "正在检查更新...");

			new Thread(new Runnable() {
				@Override
				public void run() {
					// checkUpdate does network work, so it runs off the main thread; if no version
					// is fetched it posts nothing, and only the "checking" toast appears.
					checkUpdate();
				}
			}).start();

			break;
		case R.id.about_us_btn:
			Bundle extras = new Bundle();
			extras.putString("url", "http://203.0.113.10:8888/app/about/about_us.html");
			interceptor.startActivityNotFinishCurrent(this,
					WapActivity.class, extras);
			break;
		default:
			break;
		}
	}

	// 提交频道信息
	private class SubmitThread extends Thread {

		/**
		 * Shadows the activity's recMsg, so each thread carries the value that was requested when
		 * it was created.
		 */
		private String recMsg = "1";

		public SubmitThread(String recMsg) {
			this.recMsg = recMsg;
		}

		@Override
		public void run() {
			try {
				// Exceptions are swallowed; a failed request only means the cache file is not
				// updated.
				submitChannel(recMsg);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 提交消息推送设置
	 */
	private void submitChannel(String recMsg) {

		HttpClazz clazz = new HttpClazz();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("channelId", bdChannelId));
		params.add(new BasicNameValuePair("userId", bdUserId));
		params.add(new BasicNameValuePair("osType", "ANDROID"));
		params.add(new BasicNameValuePair("msgState", recMsg));

		Map<String, Object> moduleObj = clazz.getResultMap(
				"http://203.0.113.10:8888/app/service/configPushMsg.htm", params);
		// status is compared as text through String.valueOf; a null map or a missing status counts
		// as failure.
		if (moduleObj != null
				&& String.valueOf(moduleObj.get("status")).equals("1")) {
			// 写入缓存
			writeMsgSetting(recMsg);
		}
	}

	/** 将消息推送设置写入到文件 */
	private void writeMsgSetting(String recMsg) {
		// Writes the same three keys that initCacheChannelDatas reads and keeps the ids it loaded,
		// so only recMsg changes.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", bdUserId);
		map.put("channelId", bdChannelId);
		map.put("recMsg", recMsg);
		String jsonStr = JsonTool.toString(map);
		// 写入到缓存中
		SystemTools.writeDataFile(this, "cache_channelinfo", jsonStr,
				Context.MODE_PRIVATE);
	}

	/** 将缓存中的用户信息清空 */
	private void clearUserCache() {
		// getUserDatas skips an empty map, so reading this file later leaves the user fields as
		// they are.
		String jsonStr = "{}";
		// 写入到缓存中
		SystemTools.writeDataFile(this, "cache_of_users", jsonStr,
				Context.MODE_PRIVATE);
	}

	/**
	 * 检查更新方法
	 */
	private void checkUpdate() {
		// 获取服务器端版本信息
		serverVersion = SystemTools
				.getServerVersion("http://203.0.113.10:8888/app/apk/version.data");
		if (serverVersion != null) {
			// 版本信息
			int currentVersion = SystemTools.getVersionCode(this);
			int sversion = serverVersion.getVersion();

			// Example: a server version of 12 against an installed 11 posts 1 and offers the
			// update; 11 or lower posts -1.
			if (sversion > currentVersion) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = -1;
				handler.sendMessage(msg);
			}

		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.user_center;
	}

	/**
	 * 字体大小选择对话框
	 * 
	 * @param activity
	 * @param handler
	 * @return
	 */
	public static AlertDialog fontSelectDialog(Activity activity,
			final Handler handler) {
		// The dialog is shown first so its window exists; its content is then replaced by the
		// custom layout that the lookups below search.
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		dlg.getWindow().setContentView(R.layout.dialog_user_font);

		// ===============初始化组件==================

		// 小号字体
		LinearLayout small_font_linear = (LinearLayout) dlg
				.findViewById(R.id.small_font);
		// small_font, big_font, biger_font and bigest_font post 1011 to 1014 in that order, and
		// each dismisses the dialog before posting.
		small_font_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
				handler.sendEmptyMessage(1011);
			}
		});

		LinearLayout big_font_linear = (LinearLayout) dlg
				.findViewById(R.id.big_font);

		big_font_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
				handler.sendEmptyMessage(1012);
			}
		});

		LinearLayout biger_font_linear = (LinearLayout) dlg
				.findViewById(R.id.biger_font);

		biger_font_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
				handler.sendEmptyMessage(1013);
			}
		});
		LinearLayout bigest_font_linear = (LinearLayout) dlg
				.findViewById(R.id.bigest_font);

		bigest_font_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
				handler.sendEmptyMessage(1014);
			}
		});

		LinearLayout cancel_btn = (LinearLayout) dlg
				.findViewById(R.id.cancel_btn);

		// Cancel only dismisses the dialog and posts no code, so the font stays unchanged.
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});

		return dlg;
	}

	/**
	 * 返回值为文件夹中文件的大小，单位为M，即1048576字节
	 * 
	 * @param file
	 *            file是文件夹路径
	 */
	private double getFolderSize(File file) {
		long size = 0;
		try {
			// listFiles returns null for a missing folder; the resulting exception is caught and
			// size stays 0. Only direct children are summed, without descending into subfolders.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {

				size = size + fileList[i].length();

			}
		} catch (Exception e) {
		}
		// Example: 5242880 bytes divided by 1048576 gives 5.0 MB.
		return size / 1048576D;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 10; any other return leaves the screen as it was.
		if (requestCode == 10 && resultCode == 10) {
			// 初始化用户数据
			getUserDatas();

			// 鉴别登录状态
			if (!"".equals(user_id)) {
				to_login.setVisibility(View.GONE);
				user_linear.setVisibility(View.VISIBLE);
				account_view.setText("帐号：" + login_name);
				nick_view.setText("昵称：" + user_name);
			} else {
				to_login.setVisibility(View.VISIBLE);
				user_linear.setVisibility(View.GONE);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 读取缓存中的userID
	 */
	public void getUserDatas() {
		try {

			// 从缓存读取用户ID
			String fileName = "cache_of_users";
			String json = SystemTools.readDataFile(this, fileName);
			if (SystemTools.checkNull(json)) {
				Map<String, Object> map = JsonTool.toMap(json);
				/* 初始化用户账号信息 */
				if (map != null && !map.isEmpty()) {
					// Missing keys become the text "null"; only the phone number is reset to empty
					// in that case.
					user_id = String.valueOf(map.get("ID"));
					login_name = String.valueOf(map.get("LOGIN_NAME"));
					user_name = String.valueOf(map.get("MEMBER_NAME"));
					user_tel = String.valueOf(map.get("PHONE"));
					if ("null".equals(user_tel)) {
						user_tel = "";
					}
				}
			}
		} catch (Exception e) {
			Log.e("UserCenterActivity", "缓存信息读取失败.");
		}
	}

}
