/*
 * Stand-in for the ad request of Google's ad service: it carries nothing here.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
