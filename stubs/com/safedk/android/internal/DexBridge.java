// Stand-in for SafeDK (an ad-SDK monitor that is not served here): its start-up hook does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
