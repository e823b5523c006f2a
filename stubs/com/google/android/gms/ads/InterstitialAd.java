/*
 * Stand-in for the interstitial ad of Google's ad service, which is not rebuilt here: only the
 * members the app calls. There is no ad service, so a requested ad counts as loaded until it is
 * shown; showing it displays nothing and closes it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Unlike the real class, which fetches an ad asynchronously and reports it loaded only
        // after the load succeeds, this marks it loaded at once.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The real ad calls onAdClosed only after the user dismisses the full-screen ad.
     */
    public void show() {
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
