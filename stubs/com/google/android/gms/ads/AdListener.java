/*
 * Stand-in for the ad listener of Google's ad service: only the callback the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
