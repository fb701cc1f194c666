// Stand-in for AppsFlyer's foreground tracker k: one instance holding the lifecycle listener a; nothing is registered.
package com.appsflyer;

import android.app.Application;

public class k {

	private static final k instance = new k();

	public b a;

	public static void a(Application app) {
	}

	public static k a() {
		return instance;
	}
}
