// Stand-in for AppsFlyer's API call log o: records nothing.
package com.appsflyer;

public class o {

	private static final o instance = new o();

	public static o a() {
		return instance;
	}

	public void a(String kind, String method, String arg) {
	}
}
