// Stand-in for AppsFlyer's properties AppsFlyerProperties: one instance holding a key/value map; field e tells whether saved properties were loaded.
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {

	private static final AppsFlyerProperties instance = new AppsFlyerProperties();

	public final Map<String, String> a = new HashMap<String, String>();
	public boolean e;

	public static AppsFlyerProperties getInstance() {
		return instance;
	}

	public String getString(String key) {
		return a.get(key);
	}
}
