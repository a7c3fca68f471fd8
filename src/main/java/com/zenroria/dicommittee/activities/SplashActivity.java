/*
 * Shows the launch screen while worker threads check for a newer app version, fetch an optional
 * splash picture and make sure the section list is cached, then opens MainActivity. Each thread
 * reports to the main-thread handler by message code, and the handler starts the next step.
 * CheckUpdatingThread leads to either the update dialog or TOLOGIN. TOLOGIN starts
 * LoadBgImageThread, whose result (1011 or -1011) starts LoadDataThread, and getTypeList ends with
 * LOAD_SUCCESS or LOAD_ERROR. Choosing to update instead downloads the package with progress
 * messages and installs it, and serverVersion, dialog, down_text and localFilePath are shared
 * between those threads and the handler.
 */
package com.zenroria.dicommittee.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.Version;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.http.HttpClazz;
import com.zenroria.framework.tools.FileHelper;
import com.zenroria.framework.tools.JsonUtil;
import com.zenroria.framework.tools.SystemTools;
import com.mob.MobSDK;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends Activity {
	public HttpClazz clazz = null;
	/**
	 * Written by CheckUpdatingThread before it posts HAS_UPDATE, then read on the main thread by
	 * the HAS_UPDATE case and by showUpdateDialog for the package URL and the description text.
	 */
	private Version serverVersion = null;

	/**
	 * Created on the main thread without an explicit looper, so every message posted by the worker
	 * threads is handled on the UI thread, where view, dialog and activity calls are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case What.LOAD_ERROR:
				SystemTools.Toast(SplashActivity.this, "网络连接中断,请检查.");
				finish();
				break;
			case What.LOAD_SUCCESS:
				SystemConsts.interceptor.startActivityAndFinishCurrent(
						SplashActivity.this, MainActivity.class, null);
				break;
			// -1011 means no splash picture is available; data loading still starts, with the
			// layout's own background left in place.
			case -1011:
				new LoadDataThread().start();
				break;
			case 1011:// 获取背景图片
				// Concatenating with an empty string turns a null obj into the text "null", which
				// is why both empty and "null" are rejected; a launch entry without PIC_PATH, for
				// example, arrives here as "null" and the background is left unchanged.
				String loadimgpath = msg.obj + "";
				if (!"".equals(loadimgpath) && !"null".equals(loadimgpath)) {
					initBackground(loadimgpath);
				}
				new LoadDataThread().start();
				break;
			case What.TOLOGIN:
				new LoadBgImageThread().start();
				break;
			case What.HAS_UPDATE:
				String serverUrl = serverVersion.getUrl();
				showUpdateDialog(serverUrl, SplashActivity.this, handler);
				break;
			// Posted by UpdateThread after the download call returns; it dismisses the progress
			// dialog built by the update button and hands localFilePath to the installer.
			case What.INSTALL_UPDATE:
				dialog.dismiss();
				SystemTools.loginInstall(SplashActivity.this,
						localFilePath, handler);
				break;
			// 10000 carries download progress text in msg.obj; down_text only exists once the
			// update button has built the progress dialog, hence the null check.
			case 10000:
				try {
					if (down_text != null) {
						down_text.setText("安装包下载中..." + msg.obj);
					}
				} catch (Exception e) {
				}
				break;
			}
		};
	};
	private LinearLayout splash_bg_linear;
	private AlertDialog dialog;
	private TextView down_text;
	/**
	 * Set by the update button before the download starts, so INSTALL_UPDATE installs the same
	 * path that was deleted and downloaded again.
	 */
	private String localFilePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobSDK.init(this);
		// requestWindowFeature has to run before setContentView, since Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		initBaiduTS();
		splash_bg_linear = (LinearLayout) findViewById(R.id.splash_bg_linear);
		// clazz must exist before the first worker thread starts, because loadBgImage and
		// getTypeList use it off the main thread.
		clazz = new HttpClazz();
		new CheckUpdatingThread().start();
	}

	/**
	 * Binds push only when Utils reports no existing binding, then registers a custom notification
	 * layout under builder id 1 with auto-cancel, sound and vibration; any exception is printed
	 * and startup continues.
	 */
	private void initBaiduTS() {
		try {
			if (!Utils.hasBind(getApplicationContext())) {
				// 0: log in with the api key
				PushManager.startWork(getApplicationContext(),
						0,
						Utils.getMetaValue(this, "api_key"));

			}

			// 自定义Notification样式
			CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
					getApplicationContext(),
					R.layout.notification_custom_builder,
					R.id.notification_icon, R.id.notification_title,
					R.id.notification_text);

			cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
			cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE);
			cBuilder.setStatusbarIcon(R.drawable.ic_logo);
			cBuilder.setLayoutDrawable(R.drawable.ic_logo);
			PushManager.setNotificationBuilder(this, 1, cBuilder);
		} catch (Exception e) {
			System.out.println("绑定失败.");
		}
	}

	private void initBackground(String pic_path) {
		Drawable d = Drawable.createFromPath(pic_path);
		splash_bg_linear.setBackgroundDrawable(d);
	}

	private class LoadDataThread extends Thread {
		public void run() {
			try {
				// The one-second pause keeps the splash visible briefly even when the type list
				// comes straight from the cache.
				Thread.sleep(1000);
				getTypeList();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * A cached u_type_cache list that parses to a non-empty list is used as is. Otherwise the list
	 * is fetched, status "1" and a non-empty list are required, and its JSON is cached before
	 * LOAD_SUCCESS. A null response, another status, an empty list or a cast failure posts
	 * LOAD_ERROR, which closes the splash. TypeGridActivity rewrites the same cache in the user's
	 * order.
	 */
	private void getTypeList() {
		String typeJsons = SystemTools
				.readDataFile(SplashActivity.this, "u_type_cache");
		List<Map<String, Object>> list = (List<Map<String, Object>>) JsonUtil.fromJson(typeJsons,
				new TypeToken<List<Map<String, Object>>>() {
				}.getType());
		if (list == null || list.isEmpty()) {
			System.out.println("本地没有，从服务器获取");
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
					list = (List<Map<String, Object>>) moduleObj.get("list");
					if (list != null && !list.isEmpty()) {
						String typeJson = JsonUtil.toJson(list);
						SystemTools.writeDataFile(SplashActivity.this,
								"u_type_cache", typeJson, Context.MODE_PRIVATE);
						handler.sendEmptyMessage(What.LOAD_SUCCESS);
					} else {
						handler.sendEmptyMessage(What.LOAD_ERROR);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(What.LOAD_ERROR);
				}

			} else {
				handler.sendEmptyMessage(What.LOAD_ERROR);
			}

		} else {
			System.out.println("本地已有直接运行");
			handler.sendEmptyMessage(What.LOAD_SUCCESS);
		}
	}

	private class LoadBgImageThread extends Thread {
		@Override
		public void run() {
			loadBgImage();
		}
	}

	/**
	 * Only status "1" with a non-empty map leads to a download and message 1011 carrying the local
	 * path; every other outcome posts -1011, so data loading starts either way.
	 */
	private void loadBgImage() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", ""));
		Map<String, Object> moduleObj = clazz.getResultMap(
				"http://203.0.113.10:8888/gsjw/service/getLaunchPicInfo.htm", params);
		if (moduleObj == null) {
			handler.sendEmptyMessage(-1011);
			return;
		}
		String status = String.valueOf(moduleObj.get("status"));
		if (status.equals("1")) {
			try {
				Map<String, Object> map = (Map<String, Object>) moduleObj
						.get("list");
				if (map != null && !map.isEmpty()) {
					map = downloadImageSource(map);
					Message msg = new Message();
					msg.what = 1011;
					msg.obj = String.valueOf(map.get("LOCALSPLASHPATH"));
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(-1011);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1011);
			}

		} else {
			handler.sendEmptyMessage(-1011);
		}
	}

	/**
	 * The picture is saved under the splash folder with the last path segment of PIC_PATH as its
	 * name; "upload/img/a.jpg" becomes "a.jpg", and an existing file of that name is reused
	 * without downloading. LOCALSPLASHPATH is added only when PIC_PATH is present, so the caller's
	 * String.valueOf gives "null" otherwise.
	 */
	private Map<String, Object> downloadImageSource(Map<String, Object> map) {
		String localpath = SystemConsts.SDCARD_PATH + "/dicmt/splash/";
		String pic_url = String.valueOf(map.get("PIC_PATH"));
		if (!"".equals(pic_url) && !"null".equals(pic_url)) {
			String filename = pic_url.substring(pic_url.lastIndexOf("/") + 1);
			File f = new File(localpath + filename);
			if (!f.exists()) {
				SystemTools.downLoadImage("http://203.0.113.10:8888/gsjw/"
						+ pic_url, localpath, filename);
			}
			map.put("LOCALSPLASHPATH", localpath + filename);
		}
		return map;
	}

	private class CheckUpdatingThread extends Thread {
		public void run() {
			try {
				// A missing version file or any exception falls through to TOLOGIN so startup is
				// not blocked; only a strictly greater server code, such as 5 against an installed
				// 4, shows the update dialog.
				serverVersion = SystemTools
						.getServerVersion("http://203.0.113.10:8888/gsjw/apk/version.data");
				if (serverVersion == null) {
					Message msg = new Message();
					msg.what = What.TOLOGIN;
					handler.sendMessage(msg);
				} else {
					int currentVersion = SystemTools
							.getVersionCode(SplashActivity.this);
					int sversion = serverVersion.getVersion();
					if (sversion > currentVersion) {
						Message msg = new Message();
						msg.what = What.HAS_UPDATE;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = What.TOLOGIN;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				handler.sendEmptyMessage(What.TOLOGIN);
			}
		}
	}

	/**
	 * The custom layout is set on the dialog window only after show(), and the lookups that follow
	 * search that layout. Cancel continues normal startup through TOLOGIN; update replaces the
	 * dialog with a progress dialog and starts the download.
	 */
	public AlertDialog showUpdateDialog(final String serverUrl,
			final Activity activity, final Handler handler) {
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		dlg.getWindow().setContentView(R.layout.dialog_has_update);
		TextView update_desc_text = (TextView) dlg
				.findViewById(R.id.update_desc_text);
		update_desc_text.setText(Html.fromHtml(serverVersion.getContent()));
		LinearLayout cancel_btn = (LinearLayout) dlg
				.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
				Message msg = new Message();
				msg.what = What.TOLOGIN;
				handler.sendMessage(msg);
			}
		});
		LinearLayout update_btn = (LinearLayout) dlg
				.findViewById(R.id.update_btn);
		update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
				dialog = SystemDialog.downloadProcessBar(SplashActivity.this);
				down_text = (TextView) dialog.findViewById(R.id.down_text);
				String localPath = SystemConsts.SDCARD_PATH + "/" + "/dicmt/apk/";
				String fileName = serverUrl
						.substring(serverUrl.lastIndexOf("/") + 1);
				localFilePath = localPath + fileName;
				FileHelper.deleteFile(localFilePath);
				UpdateThread thread = new UpdateThread(serverUrl, localPath,
						fileName);
				thread.start();
			}

		});
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Here dialog is the listener's parameter, the update dialog itself, not the
					// download dialog field; back dismisses it and closes the splash, and
					// returning false leaves the key to default handling.
					dialog.dismiss();
					SplashActivity.this.finish();
					break;
				default:
					break;
				}
				return false;
			}
		};
		dlg.setOnKeyListener(keyListener);
		return dlg;
	}

	private class UpdateThread extends Thread {
		String serverUrl = null;
		String localPath = null;
		String fileName = null;

		public UpdateThread(String serverUrl, String localPath, String fileName) {
			this.serverUrl = serverUrl;
			this.localPath = localPath;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			// The download runs on this thread and is given the handler; INSTALL_UPDATE is posted
			// once downLoadUpdate returns.
			FileHelper.downLoadUpdate(serverUrl, localPath, fileName, handler);
			Message msg = new Message();
			msg.what = What.INSTALL_UPDATE;
			handler.sendMessage(msg);
		}
	}

}
