// Stand-in for the AppLovin MAX SDK (an ad service that is not served here): every native load
// reports no fill on the main thread.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.NoFill;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.later(() -> listener.onNativeAdLoadFailed(adUnitId, NoFill.ERROR));
    }

    public void destroy(MaxAd ad) {
    }
}
