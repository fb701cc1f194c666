// Stand-in for Google Mobile Ads' AdListener: callbacks onAdOpened() (ad shown and closed) and onAdLoaded(), empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
