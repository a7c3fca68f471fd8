/*
 * Integer codes that handlers compare against message what values to tell initial, load, commit,
 * login, update and network outcomes apart; 1 to 13 are distinct, and LOGIN_ERROR uses -1.
 */
package com.zenroria.framework.consts;

/**
 * handler反馈标识符常量类
 * @path com.zenroria.framework.consts.What
 *
 */
public class What {
	public static final int INITINDEX = 1;
	//网络错误
	public static final int NETWORK_ERROR = 2;
	
	// 跳转到首页
	public static final int GET_INDEX = 3;

	/**
	 * Success and error are paired codes for the same load step; 11 and 12 pair the same way for
	 * commits.
	 */
	public static final int LOAD_SUCCESS = 4;
	public static final int LOAD_ERROR = 5;
	
	public static final int TOLOGIN=6;
	public static final int NO_ROOT_AUTH=7;
	public static final int HAS_UPDATE=8;
	public static final int FOCUS_UPDATE=9;
	public static final int INSTALL_UPDATE=10;
	
	public static final int COMMIT_SUCCESS=11;
	public static final int COMMIT_ERROR=12;
	
	public static final int TO_COMMIT = 13;
	
	//登陆错误
	public static final int LOGIN_ERROR = -1;
}
