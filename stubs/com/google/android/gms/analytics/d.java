// Stand-in for Google Analytics' hit builders d: c builds a screen view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

	/** ScreenViewBuilder */
	public static class c {

		/** build */
		public Map<String, String> a() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
