package com.zenroria.framework.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JSON与Map互转工具类(整数保持为整数)
 * @path com.zenroria.framework.json.JsonTool
 *
 */
public class JsonTool {

	private static final Gson gson = new GsonBuilder()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	/**
	 * JSON字符串转为Map
	 * @param json
	 * @return
	 */
	public static Map<String, Object> toMap(String json) {
		return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
		}.getType());
	}

	/**
	 * Map转为JSON字符串
	 * @param map
	 * @return
	 */
	public static String toString(Map<String, ?> map) {
		return gson.toJson(map);
	}
}
