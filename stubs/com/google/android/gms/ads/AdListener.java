/*
 * Stand-in for the ad service's AdListener (com.google.android.gms.ads), which no reachable
 * registry serves. Not the real service: it only lets the app's own ad code run.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
