// Stand-in for the AppLovin MAX SDK (an ad service that is not served here): a plain banner view
// whose every load reports no fill.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.NoFill;

public class MaxAdView extends FrameLayout {
    private MaxAdViewAdListener listener;

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.later(() -> listener.onAdLoadFailed("banner", NoFill.ERROR));
    }

    public void startAutoRefresh() {
    }
}
