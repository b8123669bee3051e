/* Stand-in for Google Mobile Ads' LoadAdError: why the stand-in ad service had no ad. */
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError: " + message;
    }
}
