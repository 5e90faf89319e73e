/*
 * Application subclass that keeps the process-wide instance and a Volley request queue created on
 * first use. onCreate logs through Logger, calls DexBridge.appClassOnCreateBefore, then goes
 * through the static safedkOnCreate hook. That hook runs Application.onCreate via superOnCreate
 * and only afterwards stores the instance, so getInstance returns null before then. Callers queue
 * requests through addToRequestQueue, which tags each request and builds the queue if needed.
 */
package com.mivora.apps.videodownloader.activities;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();

    private RequestQueue mRequestQueue;

    private static AppController mInstance;

    static {
        // Runs once when the class loads, before any activity exists, so vector drawables
        // referenced from resources work through the compat path.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static void safedkOnCreate(AppController controller) {
        controller.superOnCreate();
        mInstance = controller;
    }

    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }


    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley
                    .newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so untagged requests all share one tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public static String formatted(String strF) {
        // Returns the first 25 characters; a shorter string throws
        // StringIndexOutOfBoundsException, and null throws NullPointerException.
        return strF.substring(0, 25);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/mivora/apps/videodownloader/activities/AppController;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedkOnCreate(this);
    }

    // Lets the static onCreate hook reach Application.onCreate
    private void superOnCreate() {
        super.onCreate();
    }
}
