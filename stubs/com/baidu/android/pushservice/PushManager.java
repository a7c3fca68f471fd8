// Stand-in for the Baidu push service client (not served by any registry): it records the start
// and the notification builder; no push server is contacted and no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static String apiKey;
	public static CustomPushNotificationBuilder builder;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		PushManager.builder = builder;
	}
}
