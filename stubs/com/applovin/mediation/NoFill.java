// Stand-in for the AppLovin MAX SDK (an ad service that is not served here): the error of every
// load, which answers "no fill" on the main thread as the real SDK's callbacks arrive.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

public final class NoFill implements MaxError {
    public static final MaxError ERROR = new NoFill();

    private NoFill() {
    }

    public static void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
