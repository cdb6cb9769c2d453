package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads (stubs/): loads and shows nothing. */
public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void show() {
	}
}
