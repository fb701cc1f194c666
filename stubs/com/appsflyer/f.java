// Stand-in for AppsFlyer's properties f: one instance holding a key/value map; field e tells whether saved properties were loaded.
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class f {

	private static final f instance = new f();

	public final Map<String, String> a = new HashMap<String, String>();
	public boolean e;

	public static f a() {
		return instance;
	}

	public String a(String key) {
		return a.get(key);
	}
}
