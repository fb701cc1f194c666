// Stand-in for AppsFlyer's lifecycle listener b: created for e; the dev key given to a(String) is kept.
package com.appsflyer;

public class b {

	public static String devKey;

	public b(e lib) {
	}

	public static void a(String key) {
		devKey = key;
	}
}
