// Stand-in for Google Analytics' tracker base g: keeps the fields set on it (the screen name under "&cd") and every hit sent, each a map; no network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g {

	/** enableAutoActivityTracking */
	public boolean a;
	public final Map<String, String> fields = new HashMap<String, String>();
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	/** send: a hit carries the fields set so far and its own. */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
	}
}
