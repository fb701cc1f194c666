// Stand-in for AppsFlyer's main class AppsFlyerLib: one instance; properties go to AppsFlyerProperties' map; GCM registration and launch tracking do nothing (no network).
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

	private static final AppsFlyerLib instance = new AppsFlyerLib();

	/** The lifecycle listener, set once tracking started. */
	public b f_3;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public static void setProperty(String key, String value) {
		AppsFlyerProperties.getInstance().a.put(key, value);
	}

	public void registerOnGCM(Context context) {
	}

	public void trackAppLaunch(Context context) {
	}
}
