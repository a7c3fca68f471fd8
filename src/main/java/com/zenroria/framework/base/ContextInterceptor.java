/*
 * Lazily created single instance that opens activities only when the network check passes;
 * otherwise it shows a long toast and starts nothing. The finishing variant checks the network
 * again after the launch attempt and finishes the caller only on that second result.
 */
package com.zenroria.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenroria.framework.tools.SystemTools;

/**
 * 上下文拦截器类
 * @path com.zenroria.framework.base.ContextInterceptor
 *
 */
public class ContextInterceptor {

	
	/**
	 * 本类对务单体
	 */
	private static ContextInterceptor instance = null;

	/**
	 * 私有化的构造函数,保证该类是单体类
	 */
	private ContextInterceptor() {
	}

	/**
	 * 取得本业务类的对象(本类是单体类)
	 * @return
	 */
	public static ContextInterceptor getInstance () {
		if (instance == null) {
			instance = new ContextInterceptor();
		}
		
		return instance;
	}
	
	private void startActivity(Activity activity, Class<?> intentActivityClass, Bundle bundle) {

		// Without a network no intent is sent, so the caller stays on screen.
		if (!SystemTools.checkNet(activity)) {
			Toast.makeText(activity, "未连接网络,请打开网络", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(activity, intentActivityClass);
			// A null bundle just means no extras.
			if(bundle != null){
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 启动新的Activity界面并关闭原本的Activity
	 * @param activity 当前Activity
	 * @param intentActivityClass 新的Activity的类名称
	 */
	public void startActivityAndFinishCurrent(Activity activity,
			Class<?> intentActivityClass, Bundle bundle) {
		startActivity(activity, intentActivityClass, bundle);
		
		// The network is queried again instead of reusing the first result, so finish follows this
		// second reading.
		if (SystemTools.checkNet(activity)) {
			activity.finish();
		}
	}
	
	/**
	 * 启动新的Activity界面并且不关闭原本的Activity
	 * @param activity 当前Activity
	 * @param intentActivityClass 新的Activity的类名称
	 */
	public void startActivityNotFinishCurrent(Activity activity,
			Class<?> intentActivityClass, Bundle bundle) {
		startActivity(activity, intentActivityClass, bundle);
	}
}
