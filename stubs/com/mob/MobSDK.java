// Stand-in for the MobSDK initialiser of the ShareSDK (not served by any registry): keeps the context.
package com.mob;

import android.content.Context;

public class MobSDK {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
