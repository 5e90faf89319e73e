// Stand-in for the StartApp SDK (an ad service that is not served here): a plain cover ad view.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Cover extends FrameLayout {
    public Cover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
