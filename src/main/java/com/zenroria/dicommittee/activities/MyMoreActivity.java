/*
 * Links to the organisation's other platforms from one button panel. clickBtn either opens a web
 * page in the browser with a view intent, or copies the public account name to the clipboard and
 * then starts the launcher activity of the messaging app. If that app is not installed, the system
 * throws ActivityNotFoundException, which is caught and reported in a toast. The copy happens
 * before the launch, so the account name stays on the clipboard even when the launch fails. The
 * handler turns message -10086 into an internal-error toast.
 */
package com.zenroria.dicommittee.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.tools.SystemTools;

/**
 * 
 * @ClassName: MyMoreActivity
 * @Description: TODO(更多平台)
 * 
 */
public class MyMoreActivity extends BaseActivity {

	/**
	 * 刷新界面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case -10086:
				SystemTools.Toast(MyMoreActivity.this, "内部错误,请退出重试.");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 按钮点击
	 * 
	 * @param view
	 */
	public void clickBtn(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.wgw:
			intent.setData(Uri.parse("http://www.committee.example/Wap/home"));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			break;
		case R.id.tth:
			intent.setData(Uri.parse("http://toutiao.com/c/user/YOUR_TOUTIAO_USER_ID/?from=qrcode"));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			break;
		case R.id.gzh:
			try {
				// This uses the older android.text ClipboardManager, which only offers setText.
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText("YOUR_WECHAT_ACCOUNT_ID");
				SystemTools.Toast(this, "公众号已复制成功");
				Intent intentWeChat = new Intent("android.intent.action.MAIN");
				ComponentName cmp = new ComponentName("com.tencent.mm",
						"com.tencent.mm.ui.LauncherUI");
				intentWeChat.addCategory("android.intent.category.LAUNCHER");
				// The launch needs its own task because it starts another app's main screen.
				intentWeChat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentWeChat.setComponent(cmp);
				startActivity(intentWeChat);
			} catch (ActivityNotFoundException e) {
				SystemTools.Toast(this, "检查到您手机没有安装微信，请安装后使用该功能");
			}
			break;
		case R.id.back_pre:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.more_platforms;
	}

}
