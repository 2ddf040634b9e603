// Stand-in for Google Mobile Ads' UnifiedNativeAdView: a plain FrameLayout usable as a layout root.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No native ad ever loads here, so there is nothing to bind.
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
