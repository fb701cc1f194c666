// Stand-in for Google Mobile Ads' AdListener: callbacks a() (ad shown and closed) and b() (ad loaded), empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void a() {
	}

	public void b() {
	}
}
