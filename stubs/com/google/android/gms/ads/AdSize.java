// Stand-in for the Google Mobile Ads SDK AdSize: an anchored adaptive banner is the given width by 50dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, 50);
    }
}
