package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (stubs/): no ad ever loads, so no callback comes. */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
