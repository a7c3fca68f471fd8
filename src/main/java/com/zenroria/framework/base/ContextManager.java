package com.zenroria.framework.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下文管理器类(保存已打开的Activity)
 * @path com.zenroria.framework.base.ContextManager
 *
 */
public class ContextManager {

	/**
	 * 本类对务单体
	 */
	private static ContextManager instance = null;

	/**
	 * 已打开的Activity
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * 私有化的构造函数,保证该类是单体类
	 */
	private ContextManager() {
	}

	/**
	 * 取得本业务类的对象(本类是单体类)
	 * @return
	 */
	public static ContextManager getInstance() {
		if (instance == null) {
			instance = new ContextManager();
		}
		return instance;
	}

	/**
	 * 登记已打开的Activity
	 * @param activity
	 */
	public void add(Activity activity) {
		activities.add(activity);
	}
}
