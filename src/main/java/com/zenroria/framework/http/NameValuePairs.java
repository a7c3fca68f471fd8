package com.zenroria.framework.http;

import android.content.Context;

import com.zenroria.framework.tools.SystemTools;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * 公共请求参数
 * @path com.zenroria.framework.http.NameValuePairs
 *
 */
public class NameValuePairs {

	/**
	 * 加入每个请求共有的参数(设备编号)
	 * @param params
	 * @param context
	 */
	public static void buildNameValuePairList(List<NameValuePair> params, Context context) {
		params.add(new BasicNameValuePair("deviceCode", SystemTools.getImsiNum(context)));
	}
}
