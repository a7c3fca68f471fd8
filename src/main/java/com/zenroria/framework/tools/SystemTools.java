/*
 * Static helpers for an Android app: network checks, launching the dialer and SMS screens, bulk
 * SMS sending, fetching a JSON version record and prompting an APK install, text file reads and
 * writes in private or external storage, toasts, theme and font preferences, date strings and
 * relative-time labels, and rewriting relative img paths in HTML to downloaded local copies. The
 * class holds no fields; shared state lives in the preference files "nightmode" and "sizemode" and
 * in private files read through readDataFile. The update path runs getServerVersion, then
 * loginInstall, which either calls install or posts What.TOLOGIN to the caller's Handler. The HTML
 * path runs replaceRemotePath, then downloadImageSource, then downLoadImage. Many methods catch
 * exceptions and return a default ("", false, 0 or null) instead of throwing.
 */
package com.zenroria.framework.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.zenroria.dicommittee.activities.R;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.Version;
import com.zenroria.framework.consts.What;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

/**
 * SimpleDateFormat is built without a Locale throughout, which is what the lint suppression
 * covers. Each formatter is created inside its method call, so none is shared between threads.
 */
@SuppressLint("SimpleDateFormat")
public class SystemTools {

	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Context context) {
		// Stays false unless an active network exists and reports isAvailable; any exception is
		// printed and also yields false.
		boolean netStatus = false;
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Activity.CONNECTIVITY_SERVICE);
			if (null != cwjManager) {
				NetworkInfo nif = cwjManager.getActiveNetworkInfo();
				if (null != nif && nif.isAvailable())
					netStatus = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return netStatus;
	}

	/**
	 * 获取网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetType(Context context) {
		String netType = "";
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
			if (null != cwjManager) {
				NetworkInfo nif = cwjManager.getActiveNetworkInfo();
				if (null != nif && nif.isAvailable()) {
					// Any active type other than TYPE_WIFI is labelled "MOBILE-NET", and an empty
					// string means no usable network.
					int netTypeId = nif.getType();
					if (netTypeId == ConnectivityManager.TYPE_WIFI) {
						netType = "WIFI";
					} else {
						netType = "MOBILE-NET";
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return netType;
	}

	/**
	 * 打开拨号插件拨打电话号码
	 * 
	 * @param tel
	 * @param act
	 */
	public static void toCALL(String tel, Context act) {
		if (tel != null && !"".equals(tel)) {
			// ACTION_VIEW with a tel: URI opens the dialer with the number filled in but does not
			// place the call; null or empty tel does nothing.
			Intent mobileCall = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + tel));
			act.startActivity(mobileCall);
		}
	}

	/**
	 * 直接电话号码
	 * 
	 * @param tel
	 * @param act
	 */
	public static void doCall(String tel, Context act) {
		if (tel != null && !"".equals(tel)) {
			// ACTION_CALL places the call immediately and needs the CALL_PHONE permission; a
			// SecurityException from startActivity is not caught here.
			Intent mobileCall = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel));
			act.startActivity(mobileCall);
		}
	}

	/**
	 * 保存bitmap到本地
	 * 
	 * @param path
	 * @param bmName
	 * @param mybitmap
	 * @throws IOException
	 */
	public static void saveBitmap(String path, String bmName, Bitmap mybitmap) throws IOException {
		if (mybitmap != null) {
			File f = new File(path);
			if (!f.exists()) {
				// mkdir creates only the last directory, so the parent of path must already exist;
				// an IOException from the stream below propagates to the caller.
				f.mkdir();
			}
			f = new File(path + File.separator + bmName);
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// Always written as JPEG at quality 100, whatever extension bmName has; a null bitmap
			// writes nothing.
			mybitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
	}

	/**
	 * 发送信息（调用该方法，在列表选择发送方式）
	 * 
	 * @param mContext
	 * @param smsBody
	 *            短信内容
	 */
	public static void sendSMS(Context mContext, String smsBody) {
		// "smsto:" with no number lets the user pick the recipient in the messaging app, and the
		// text travels in the "sms_body" extra.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		mContext.startActivity(intent);
	}

	/**
	 * 打开短信界面，发送给指定号码
	 * 
	 * @param tel
	 * @param act
	 */
	public static void toSMS(String tel, Context act) {
		if (tel != null && !"".equals(tel)) {
			Intent officeSms = new Intent();
			officeSms.setAction(Intent.ACTION_SENDTO);
			officeSms.setData(Uri.parse("smsto:" + tel));
			act.startActivity(officeSms);
		}
	}

	/**
	 * 群发短信[直接发送] <uses-permission android:name="android.permission.SEND_SMS"
	 * ></uses-permission>
	 * 
	 * @param telr
	 * @param act
	 * @param content
	 */
	public static void toSMS(String[] telr, Context act, String content) {
		// Sends directly with no sent or delivery PendingIntents, so results are not reported
		// back; requires the SEND_SMS permission.
		SmsManager manager_sms = SmsManager.getDefault();
		for (String tel : telr) {
			manager_sms.sendTextMessage(tel, null, content, null, null);
		}
	}

	
	// ////////////////////////////////////////////////////////////////版本号比
	// 对/////////////////////////////////////////////

	/**
	 * 获取当前应用版本(版本号)
	 * 
	 * @param act
	 * @return
	 */
	public static int getVersionCode(Activity act) {
		int clientVersion = 0;
		try {
			// Looks up a fixed package name rather than act.getPackageName(); if that package is
			// not found, the printed exception leaves the result at 0.
			clientVersion = act.getPackageManager().getPackageInfo("com.zenroria.dicommittee.activities", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return clientVersion;
	}

	/**
	 * 获取服务端的版本信息
	 * 
	 * @param versionFilePath
	 * @return Version
	 */
	public static Version getServerVersion(String versionFilePath) {
		Version v = null;
		try {
			// Only the first line of the response is parsed as JSON into Version; an empty line or
			// any network or parse error returns null, so callers must null-check.
			URL vurl = new URL(versionFilePath);
			HttpURLConnection urlConn = (HttpURLConnection) vurl.openConnection();
			InputStream in = urlConn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String json = br.readLine();
			if(json !=null && !"".equals(json)){
				Gson gson = new Gson();
				v = gson.fromJson(json, Version.class);
			}
			br.close();
			urlConn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return v;
	}

	/**
	 * 提示安装
	 * 
	 * @param activity
	 * @param localFilePath
	 * @param handler
	 */
	public static void loginInstall(final Activity activity, final String localFilePath, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("软件下载完毕，确认安装？");
		builder.setTitle("提示");
		// The positive slot carries the "取消" label and posts What.TOLOGIN to the handler, while
		// the negative slot carries "安装" and starts the install.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Message msg = new Message();
				msg.what = What.TOLOGIN;
				handler.sendMessage(msg);
			}
		});
		builder.setNegativeButton("安装", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The activity is finished before the installer intent is started; install only
				// needs the activity to call startActivity.
				activity.finish();
				dialog.dismiss();
				install(localFilePath, activity);
			}
		});
		AlertDialog dlg = builder.create();
		// Touching outside is disabled here and Back is consumed by the key listener, so the
		// dialog closes only through one of the two buttons.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				boolean isNoDismiss = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: // 点击返回键
					isNoDismiss = true;
					break;
				}
				// True consumes the Back key; every other key returns false and is handled
				// normally.
				return isNoDismiss;
			}
		});
		dlg.show();
	}

	/**
	 * 安装
	 * 
	 * @param localFilePath
	 * @param activity
	 */
	public static void install(String localFilePath, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(localFilePath)), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	// ////////////////////////////////////////////////////////////////文件读写与下载
	// /////////////////////////////////////////////

	/**
	 * 重新启动应用
	 * 
	 * @param activity
	 */
	public static void restartApp(Activity activity) {
		// Builds the launcher intent of the app's own package from the base context, so it always
		// restarts this app's entry activity.
		Intent i = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		// 关键的一句，将新的activity置为栈顶
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
	}

	/**
	 * 保存缓存文件到应用私有目录下面
	 * 
	 * @param context
	 * @param filename
	 *            文件名称
	 * @param writestr
	 *            写入内容
	 * @param mode
	 *            Context.MODE_PRIVATE
	 */
	public static void writeDataFile(Context context, String filename, String writestr, int mode) {
		try {
			// mode is passed straight through: MODE_PRIVATE overwrites and MODE_APPEND appends.
			// getBytes uses the platform default charset, which is UTF-8 on Android, matching the
			// UTF-8 decode in readDataFile.
			FileOutputStream fout = context.openFileOutput(filename, mode);
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取来自应用私有目录的文件
	 * 
	 * @param context
	 * @param filename
	 * @return
	 */
	public static String readDataFile(Context context, String filename) {
		FileInputStream fin = null;
		String res = "";
		try {
			fin = context.openFileInput(filename);
			// available() is taken as the file length and one read fills the buffer; a missing
			// file lands in the catch and returns "".
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			System.out.println("the first cache file not found.");
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (Exception ex) {
			}
		}
		return res;
	}

	/**
	 * 判断是否有sdcard
	 * 
	 * @return
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	/**
	 * 写入文件到 SD卡的指定目录下面
	 * 
	 * @param path
	 * @param filename
	 *            文件名称
	 * @param writestr
	 *            写入内容
	 */
	public static void writeFileSdcardFile(String path, String filename, String writestr) {
		try {
			File file = new File(path);
			// mkdirs creates every missing parent. Every exception, including write failures, is
			// dropped silently, so the caller cannot tell whether the file was written.
			if (!file.exists())
				file.mkdirs();
			// Unlike readFileSdcardFile, this takes a directory and a name separately; an existing
			// file is overwritten.
			FileOutputStream fout = new FileOutputStream(path + "/" + filename);
			byte[] bytes = writestr.getBytes();
			try {
				fout.write(bytes);
			} finally {
				fout.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 读取来自 SD卡的文件
	 * 
	 * @param path
	 * @return
	 */
	public static String readFileSdcardFile(String path) {
		String res = "";
		try {
			// path here is the full file path. Any failure returns "".
			FileInputStream fin = new FileInputStream(path);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			System.out.println("the first file(data) is not found!");
		}
		return res;
	}

	// ////////////////////////////////////////////////////////////////系统相关
	// /////////////////////////////////////////////

	/**
	 * 短暂吐司显示
	 * 
	 * @param context
	 * @param text
	 */
	public static void Toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 较长吐司显示
	 * 
	 * @param context
	 * @param text
	 */
	public static void LongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 在底部显示
	 * 
	 * @param context
	 * @param text
	 */
	public static void ToastBottom(Context context, String text) {
		// Bottom gravity with zero x and y offsets.
		Toast t = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.BOTTOM, 0, 0);
		t.show();
	}

	/**
	 * 设置当前是否要启用夜间模式
	 * 
	 * @param context
	 * @param nightMode
	 */
	public static void setNightMode(Context context, boolean nightMode) {
		// The flag lives in file "nightmode" under key "is_night"; commit writes synchronously, so
		// isNightMode sees the new value right away.
		SharedPreferences preferences = context.getSharedPreferences("nightmode", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("is_night", nightMode);
		editor.commit();
	}

	/**
	 * 是否要启用夜间模式
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNightMode(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("nightmode", Context.MODE_PRIVATE);
		return preferences.getBoolean("is_night", false);
	}

	/**
	 * 设置字体大小
	 * 
	 * @param context
	 * @param sizeStr
	 */
	public static void setFontSize(Context context, String sizeStr) {
		SharedPreferences preferences = context.getSharedPreferences("sizemode", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("font_size", sizeStr);
		editor.commit();
	}

	/**
	 * 获取字体大小
	 * 
	 * @param context
	 * @return
	 */
	public static String getFontSize(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("sizemode", Context.MODE_PRIVATE);
		// Returns "middle" when nothing has been stored; the value is whatever string setFontSize
		// last saved.
		return preferences.getString("font_size", "middle");
	}

	/**
	 * 设置样式的布局影响
	 * 
	 * @param context
	 * @return
	 */
	public static LayoutInflater getLayoutInflater(Activity context) {
		Context contextThemeWrapper = null;
		// The theme is picked on every call from the stored flag, so only views inflated
		// afterwards through this inflater reflect a mode change.
		if (isNightMode(context)) {// 设置当前的模式是否要设置成为暗黑模式
			contextThemeWrapper = new ContextThemeWrapper(context, R.style.MyThemeNight);
		} else {
			contextThemeWrapper = new ContextThemeWrapper(context, R.style.MyThemeDefault);
		}
		LayoutInflater inflater = context.getLayoutInflater();
		// cloneInContext keeps the activity inflater's setup but resolves theme attributes against
		// the wrapper.
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		return localInflater;
	}

	/**
	 * 下载图片
	 * 
	 * @param downloadUrl
	 * @param localPath
	 * @param fileName
	 */
	public static void downLoadImage(String downloadUrl, String localPath, String fileName) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			inStream = urlConn.getInputStream();
			File file = new File(localPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// localPath and fileName are joined with no separator, so localPath must end with "/";
			// downloadImageSource passes one that does.
			File file2 = new File(localPath + fileName);
			if (!file2.exists()) {
				file2.createNewFile();
			}
			fs = new FileOutputStream(file2);
			byte[] buffer = new byte[512];
			int len = -1;
			// Copies in 512-byte chunks, flushing after each one.
			while ((len = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, len);
				fs.flush();
			}
		} catch (Exception e) {
			// 当文件损坏，就删除
			File delFile = new File(localPath + fileName);
			// Any exception deletes whatever is at the target path, so a partly written image is
			// not later taken as cached by downloadImageSource's existence check.
			delFile.delete();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (fs != null)
					fs.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 判断字段为null
	 * 
	 * @param str
	 * @return
	 */
	public static boolean checkNull(String str) {
		boolean res = true;
		// true means the string has usable content; null, "" and the literal text "null" all
		// return false.
		if (str == null || "".equals(str) || "null".equals(str)) {
			res = false;
		}
		return res;
	}

	/**
	 * 获取当前日期格式化
	 * 
	 * @return
	 */
	public static String getFmtDate() {
		String dateStr = "";
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日");
		dateStr = fmt.format(new Date());
		// The result is the yyyy年MM月dd日 date, then " 星期", then the weekday character from getWeek.
		dateStr += " 星期" + getWeek();
		return dateStr;
	}
	
	/**
	 * 获取Week
	 * 
	 * @return
	 */
	public static String getWeek() {
		String weekStr = "一";
		try {
			// Calendar numbers Sunday 1 through Saturday 7, and the remap makes Monday 1 through
			// Sunday 7. For example, Calendar's 1 (Sunday) becomes 7, which gives "日", and 2
			// (Monday) becomes 1, which gives "一".
			int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			if (week == 1) {
				week = 7;
			} else {
				week = week - 1;
			}
			if (week == 1) {
				weekStr = "一";
			} else if (week == 2) {
				weekStr = "二";
			} else if (week == 3) {
				weekStr = "三";
			} else if (week == 4) {
				weekStr = "四";
			} else if (week == 5) {
				weekStr = "五";
			} else if(week == 6){
				weekStr = "六";
			} else if(week == 7){
				weekStr = "日";
			}
		} catch (Exception e) {
		}
		return weekStr;
	}

	/**
	 * 获取当前的年份
	 * 
	 * @return
	 */
	public static int getYear() {
		int num = 0;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy");
		String dateStr = fmt.format(new Date());
		try {
			// Parses the formatted four-digit year; 0 is returned only if parsing fails.
			num = Integer.parseInt(dateStr);
		} catch (Exception ex) {
		}
		return num;
	}

	/**
	 * 获取当前的月份
	 * 
	 * @return
	 */
	public static int getMonth() {
		int num = 0;
		SimpleDateFormat fmt = new SimpleDateFormat("MM");
		String dateStr = fmt.format(new Date());
		try {
			// "MM" parses to 1 through 12; getDay, by contrast, returns the two-digit string, such
			// as "05".
			num = Integer.parseInt(dateStr);
		} catch (Exception ex) {
		}
		return num;
	}

	/**
	 * 获取当前的日期
	 * 
	 * @return
	 */
	public static String getDay() {
		SimpleDateFormat fmt = new SimpleDateFormat("dd");
		String dateStr = fmt.format(new Date());
		return dateStr;
	}

	/**
	 * 获取当前的年份月份日期
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		// Uses the default time zone, like the other date helpers.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		return fmt.format(new Date());
	}

	/**
	 * 获取缓存文件供查询（推荐大区域）
	 * 
	 * @param context
	 * @return
	 */
	public static String getCacheForAreaId(Context context) {
		// Both area getters read private cache files and return "" when the file is missing.
		return readDataFile(context, "u_locts");
	}

	/**
	 * 获取缓存文件供查询（推荐大区域Name)
	 * 
	 * @param context
	 * @return
	 */
	public static String getCacheForAreaName(Context context) {
		return readDataFile(context, "u_locts_name");
	}
	


	/** 检测该包名所对应的应用是否存在 **/
	public static boolean isAvailable(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 逐一比较已安装程序的包名
		for (int i = 0; i < pinfo.size(); i++) {
			String pn = pinfo.get(i).packageName;
			// Case-insensitive comparison over every installed package, returning at the first
			// match.
			if(pn.equalsIgnoreCase(packageName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 时间换算
	 * @param replayTime
	 * @return
	 */
	public static String calcuTime(String replayTime) {
		String timeGap = "";
		if(!"".equals(replayTime) && !"null".equals(replayTime)) {
			try {
				String unit = "秒前";
				// replayTime must match yyyy-MM-dd HH:mm:ss. Now is formatted and parsed back, so
				// both values are truncated to whole seconds before subtracting.
				SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String nowtime = d.format(new Date());
				long nowtime_Long = d.parse(nowtime).getTime();
				long replayTime_Long = d.parse(replayTime).getTime();
				long result = nowtime_Long - replayTime_Long;
				// A time in the future is shown as "5秒前".
				if(result < 0) {
					timeGap = "5" + unit;
				} else {
					long res = result / 1000;
					// Units cascade: seconds while at most 60, then minutes at most 60, then hours
					// at most 24, then days. For example, 90,000,000 ms is 90000 s, then 1500 min,
					// then 25 h, then 1 day, giving "1天前"; exactly 60 s stays "60秒前".
					if(res > 60) {
						res = result / (1000 * 60);
						unit = "分钟前";
						if(res > 60) {
							res = result / (1000 * 60 * 60);
							unit = "小时前";
							if(res > 24) {
								res = result / (1000 * 60 * 60 * 24);
								unit = "天前";
								// Days are bucketed: 8 or more shows 7, 6 to 7 shows 5, 4 to 5
								// shows 3, and 1 to 3 stays as is.
								if(res > 7) {
									res = 7;
								} else if(res > 5) {
									res = 5;
								} else if(res > 3) {
									res = 3;
								}
							} 
						}
					} 
					timeGap = res  + unit;
				}
			} catch (ParseException e) {
				// Unparseable text gives "10天前". Other exceptions, such as a null replayTime
				// reaching parse, leave "".
				timeGap = "10天前"; //需要给个默认值,保护程序.
				Log.e("SystemTools", "时间换算出错.");
			} catch(Exception e){
				
			}
		}
		return timeGap;
	}
	
	/**
	 * 获取手机型号,IMSI号码,SIM卡序列号
	 * @return
	 */
	public static String getImsiNum(Context act){
		String imsi_num ="";
		try{
			TelephonyManager tm=(TelephonyManager) act.getSystemService(Activity.TELEPHONY_SERVICE);
			// Concatenates Build.MODEL, the subscriber ID, "-", and the SIM serial; any exception
			// from the telephony calls returns "".
			imsi_num = Build.MODEL + tm.getSubscriberId() + "-" + tm.getSimSerialNumber(); //型号 + IMSI + "-" + ICCID
		}catch(Exception ex){
		}
		return imsi_num;
	}
	
	
	/**
	 * 清空本地的多余临时图片
	 * @param folderPath
	 */
	public static void clearLocalTmpImage(String folderPath){
		try {
			File fileFolder = new File(folderPath);
			// Deletes the folder's direct children and then the folder; File.delete fails on
			// non-empty subdirectories, and all failures are ignored.
			deleteFolderFiles(fileFolder);
		} catch (Exception e) {
		}	
	}
	
	private static void deleteFolderFiles(File fileFolder){
		try {
			File [] childFiles = fileFolder.listFiles();
			for(File childFile : childFiles){
				childFile.delete();
			}
			fileFolder.delete();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 替换HTML远程的图片路径本地
	 * @param htmlStr
	 * @return
	 */
	public static String replaceRemotePath(String htmlStr){
		// Group 1 captures an optional opening quote that \1 must repeat at the end, and group 2
		// is the src value. Inside the class, | is literal, so the quote may be ', | or ".
		String remoteRegex = "<img[^>]*?src[\\s]*=[\\s]*(['|\"]{0,1})(.*?)\\1[^>]*?>";    //获取图片地址正则
		String remotePath ="";
		String localPath ="";
		if(htmlStr == null){
			htmlStr = null;
		}else{
			Pattern p = Pattern.compile(remoteRegex, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(htmlStr);
			while (m.find()) { //查到图片路径.
				remotePath = m.group(2);    //图片相对路径
				// Only relative sources are downloaded; absolute http and https URLs are left
				// untouched.
				if (remotePath != null && !remotePath.trim().toLowerCase().startsWith("http://")
						&& !remotePath.trim().toLowerCase().startsWith("https://")) {
					remotePath = m.group(2);
					localPath = downloadImageSource(remotePath);
					// replace swaps every occurrence of the path in the whole HTML, while the
					// matcher keeps scanning the original string, so later matches are unaffected.
					htmlStr = htmlStr.replace(remotePath, localPath); //替换为手机本地路径
				}
			}
		}
		return htmlStr;
	}
	
	/**
	 * 进行HTML格式图片下载，并替换ＨＴＭＬ图片路径为手机本地路径.
	 */
	private static String downloadImageSource(String pic_url){
		// "../" becomes "/". For example, "../upload/a.jpg" becomes "/upload/a.jpg", and the
		// filename taken after the last slash is "a.jpg".
		pic_url = pic_url.replace("../", "/");
		String localpath = SystemConsts.SDCARD_PATH +"/dicmt/tmp_img/";
		if(!"".equals(pic_url) && !"null".equals(pic_url)){
			String filename = pic_url.substring(pic_url.lastIndexOf("/") + 1);
			File tmpFile = new File(localpath + filename);
			// An existing local file is reused without downloading, and all images share one flat
			// folder keyed only by filename.
			if(!tmpFile.exists()){
				// The relative path is appended to a fixed server base to build the download URL.
				String server_path = "http://203.0.113.35:8888/gsjw/" + pic_url;
				downLoadImage(server_path,localpath,filename);
			}
			// The local path is returned even if the download failed.
			pic_url = localpath + filename;
		}
		return pic_url;
	}
	
	/**
	 * 判断这个ID是否为可阅读
	 */
	public static boolean isReadable(Context act,String id){
		boolean flag =false;
		try {
			String cacheStr = SystemTools.readDataFile(act, "u_readable_cache");
			// This is a substring test on the raw cache text, so an id of "12" also matches a
			// cache containing "123"; a missing cache file reads as "" and gives false for any
			// non-empty id.
			if(cacheStr.contains(id)){
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}
}
