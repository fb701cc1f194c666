// Stand-in for AppsFlyer's main class e: one instance; properties go to f's map; GCM registration and launch tracking do nothing (no network).
package com.appsflyer;

import android.content.Context;

public class e {

	private static final e instance = new e();

	/** The lifecycle listener, set once tracking started. */
	public b f_3;

	public static e a() {
		return instance;
	}

	/** setProperty */
	public static void a(String key, String value) {
		f.a().a.put(key, value);
	}

	/** register on GCM */
	public void a(Context context) {
	}

	/** trackAppLaunch */
	public void b(Context context) {
	}
}
