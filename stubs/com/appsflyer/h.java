// Stand-in for AppsFlyer's logger h: logs nothing.
package com.appsflyer;

public class h {

	public static void a(String message) {
	}

	public static void a(Throwable error) {
	}

	public static void b(String message) {
	}

	public static void c(String message) {
	}
}
