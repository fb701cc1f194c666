// Stand-in for Google Analytics' GoogleAnalytics: one instance that hands out trackers; no network.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private static final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public static Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	/** A tracker configured from an xml resource. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public static final class Logger {

		/** setLogLevel: nothing is logged here. */
		public void setLogLevel() {
		}
	}
}
