/*
 * Keeps process-wide ad objects and analytics trackers for the app. initAds must run first: it
 * creates the interstitial, the single AdRequest that both ad kinds reuse, and the banner view.
 * loadBannerAd and showInterstitial only act on those static fields. getTracker builds at most one
 * Tracker per TrackerType and caches it in a map.
 */
package com.syrator.nabuza;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class App extends Application {

	/**
	 * Filled lazily by getTracker under its lock and never cleared, so each TrackerType maps to
	 * one Tracker for the life of the process.
	 */
	private final HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
	private static App instance;
	public static AdView bannerAd;
	private static InterstitialAd interstitialAd;//전면광고
	private static AdRequest adRequest;//광고설정
	private static boolean adShown=false;

	public static void loadBannerAd() {
		// Needs initAds to have run; before that both bannerAd and adRequest are still null.
		bannerAd.loadAd(adRequest);
	}
	
	public static void initAds(Context context)
	{
		// Any exception is only printed, so a failure partway leaves the fields after it
		// unassigned. For example, if the AdView constructor throws, the interstitial is already
		// loading but bannerAd stays null.
		try{
			interstitialAd = new InterstitialAd(context);
			interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			adRequest = new AdRequest.Builder()
			.addTestDevice("YOUR_TEST_DEVICE_ID").build();
			interstitialAd.loadAd(adRequest);
			bannerAd = new AdView(context);
			bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			bannerAd.setAdSize(AdSize.BANNER);

		}catch(Exception x)
		{
			x.printStackTrace();
		}
	}

	/**
	 * Returns true only when the interstitial reports loaded and show() was called. The result is
	 * false when it is not loaded yet or when anything throws, including before initAds has run.
	 */
	public static boolean showInterstitial() {
		
		try{
			new StringBuilder().append(interstitialAd.a.isLoaded());
			if(interstitialAd.a.isLoaded())
			{
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public final void onAdOpened() {
						super.onAdOpened();
						// Set only once the ad actually opens, not when show() is called.
						adShown = true;
					}
					
					@Override
					public final void onAdLoaded() {
						super.onAdLoaded();
					}
				});
				interstitialAd.show();
				return true;
			}
			
		}catch(Exception x)
		{
			x.printStackTrace();
		}
		return false;
	}
	
	public enum TrackerType {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	public App() {
		instance = this;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	/**
	 * Synchronized so that two threads asking for the same missing type cannot each build and
	 * store a tracker. APP_TRACKER is built from a tracking id string and GLOBAL_TRACKER from its
	 * XML config. Every other value, including ECOMMERCE_TRACKER, takes the else branch and uses
	 * the ecommerce XML.
	 */
	public final synchronized Tracker getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

			GoogleAnalytics.getLogger().setLogLevel();

			Tracker t;
			if (trackerId == TrackerType.APP_TRACKER) {
				t = analytics.newTracker("YOUR_TRACKING_ID");
			} else if (trackerId == TrackerType.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			t.a=true;
			trackers.put(trackerId, t);
		}

		return trackers.get(trackerId);
	}
}
