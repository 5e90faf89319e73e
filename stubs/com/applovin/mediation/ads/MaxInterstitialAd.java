// Stand-in for the AppLovin MAX SDK (an ad service that is not served here): a full-screen ad
// whose every load reports no fill.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.NoFill;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.later(() -> listener.onAdLoadFailed(adUnitId, NoFill.ERROR));
    }

    public void showAd() {
    }
}
