// Stand-in for AppsFlyer's lifecycle listener b: created for AppsFlyerLib; the dev key given to a(String) is kept.
package com.appsflyer;

public class b {

	public static String devKey;

	public b(AppsFlyerLib lib) {
	}

	public static void a(String key) {
		devKey = key;
	}
}
