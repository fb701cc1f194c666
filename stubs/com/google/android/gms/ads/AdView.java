// Stand-in for Google Mobile Ads' AdView: a plain View that keeps its unit id, size, loaded and resume/pause/destroy state; no network, nothing drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public String adUnitId;
	public AdSize adSize;
	public boolean loaded;
	public boolean paused;
	public boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public void resume() {
		paused = false;
	}

	public void pause() {
		paused = true;
	}

	public void destroy() {
		destroyed = true;
	}
}
