// Stand-in for Google Mobile Ads' InterstitialAd: loads at once on loadAd and "shows" on show() by marking itself shown and calling the listener; no network, nothing drawn.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	/** The ad's state; a.isLoaded() tells. */
	public final State a = new State();
	public String adUnitId;
	public AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		a.loaded = true;
		if (listener != null) listener.onAdLoaded();
	}

	/** show: an interstitial is shown once, then has to be loaded again. */
	public void show() {
		if (!a.loaded) return;
		a.loaded = false;
		a.shown = true;
		if (listener != null) listener.onAdOpened();
	}

	public static final class State {

		public boolean loaded;
		public boolean shown;

		public boolean isLoaded() {
			return loaded;
		}
	}
}
