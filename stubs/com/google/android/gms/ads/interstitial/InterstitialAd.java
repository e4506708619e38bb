// Stand-in for the Google Mobile Ads SDK InterstitialAd: never loaded, never shown.
package com.google.android.gms.ads.interstitial;

public class InterstitialAd {
    private InterstitialAd() {}
}
