/*
 * Startup screen that loads the app's remote settings into Utility's static fields and then opens
 * StartActivity. onCreate initialises the ad SDK, reads the version code and calls
 * InternetConnection. That method either reuses the response cached in the "DataDetails"
 * preferences or posts getData, and both paths reach viewResponse. viewResponse parses the JSON,
 * stores the fields, records the cache keys and calls startApp, which opens StartActivity after
 * SPLASH_TIME_OUT. Request failures and parse errors also end in startApp, so the app goes on with
 * whatever values Utility already holds.
 */
package com.mivora.apps.videodownloader.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before StartActivity opens; InternetConnection raises it to 4000 when
     * offline.
     */
    int SPLASH_TIME_OUT = 1000;
    Uri data = null;
    String str_url = null;
    String url = "https://config.example/video_down/config.php";
    String tag_string_req = "string_req";
    String notice_message = null, click_url = null, btn_name = null;

    /**
     * Sent to the server as "token"; it stays 2 only if the package lookup fails.
     */
    int current_version_code = 2;

    SharedPreferences myPrefs;
    String MY_PREFS_NAME = "DataDetails";
    SharedPreferences.Editor editor;

    String str_current_day = null;
    String current_day = null;
    String str_week_no = null;
    /**
     * Holds year times 100 plus week once computed; the initial 3 is never stored, because the
     * offline path does not reach viewResponse.
     */
    int week_no = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StartAppSDK.init(this, getResources().getString(R.string.start_app_ads_id), false);
        // The SDK's built-in splash ad is disabled, so only startApp decides when this screen
        // ends.
        StartAppAd.disableSplash();

        try {
            // Uses the int versionCode field of PackageInfo; if the lookup throws, the initial
            // value is kept.
            current_version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs before the data-URI check, so the config work starts even when the screen finishes
        // right after; startApp's isFinishing check then prevents a second launch.
        InternetConnection();

        Intent intent = getIntent();
        data = intent.getData();
        str_url = intent.getDataString();
        // A non-empty data URI is forwarded to MainActivity as "str_url" and this screen finishes,
        // so its delayed start of StartActivity is skipped; the config request still runs.
        if (str_url != null && !str_url.isEmpty()) {
            Intent intent1 = new Intent(SplashActivity.this, MainActivity.class);
            intent1.putExtra("str_url", str_url);
            startActivity(intent1);
            finish();
        }
    }

    void startApp() {
        new Handler().postDelayed(() -> {
            // Returns when the activity has already finished, e.g. after forwarding a data URI to
            // MainActivity, so StartActivity is not opened as well.
            if (isFinishing())
                return;
            Intent i = new Intent(SplashActivity.this, StartActivity.class);
            startActivity(i);
            // close this activity
            finish();
        }, SPLASH_TIME_OUT);
    }

    void InternetConnection() {

        // Offline, both the cache and the request are skipped, and the only step is the longer
        // delay before StartActivity.
        if (Utility.isNetworkConnected(this)) {
            Calendar now = Calendar.getInstance();
            // Week of the year from the default-locale calendar, after its year (e.g. 202651),
            // compared as a string with the stored "week_no".
            week_no = now.get(Calendar.YEAR) * 100 + now.get(Calendar.WEEK_OF_YEAR);
            Log.e("Current_Week:", "====> " + week_no);

            // Today's date, e.g. "2026-12-17", compared with the stored "current_day".
            current_day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            myPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            str_current_day = myPrefs.getString("current_day", null);
            str_week_no = myPrefs.getString("week_no", null);
            // The cached body is loaded into the shared Utility.response before the checks, so
            // viewResponse can parse it without a request.
            Utility.response = myPrefs.getString("response", null);

            // The weekly cache is tried first, then the daily one, and only if neither matches
            // with a non-empty cached body is data fetched; e.g. stored "202651" during week
            // 202651 reuses the cache for that whole week.
            if (str_week_no != null && str_week_no.equals(String.valueOf(week_no)) && Utility.response != null && !Utility.response.isEmpty()) {
                viewResponse();
            } else if (str_current_day != null && str_current_day.equals(current_day) && Utility.response != null && !Utility.response.isEmpty()) {
                viewResponse();
            } else {
                getData();
            }
        } else {
            SPLASH_TIME_OUT = 4 * 1000;
            startApp();
        }
    }

    void getData() {
        // Making a request to url and getting response
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url,
                response -> {
                    // The body replaces Utility.response before viewResponse, which also caches it
                    // in the preferences.
                    Utility.response = response;
                    Log.e("response-------> ", Utility.response);
                    viewResponse();
                },
                error -> {
                    // On a network error the cached body is not parsed; the app starts with the
                    // values Utility already holds.
                    startApp();
                }) {

            /**
             * Passing the version code as request parameter
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The same version code is sent both as a POST form parameter and as a header,
                // each named "token".
                params.put("token", String.valueOf(current_version_code));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", String.valueOf(current_version_code));
                return headers;
            }

        };

        // Utility.timeout is in seconds and is converted to milliseconds, with up to 3 retries;
        // e.g. a value of 10 gives a first attempt of 10000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Utility.timeout * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void viewResponse() {
        try {
            // Invalid JSON throws here and jumps to the catch, so nothing is stored and startApp
            // still runs.
            JSONObject jsonObject = new JSONObject(Utility.response);
            // optString returns "" for a missing key, so these unconditional assignments set the
            // Utility fields to "" when a key is absent.
            notice_message = jsonObject.optString("notice_msg");
            btn_name = jsonObject.optString("btn_name");
            click_url = jsonObject.optString("click_url");
            Utility.share_app_url = jsonObject.optString("share_app_url");
            Utility.more_app_url = jsonObject.optString("more_app_url");
            Utility.privacy_url = jsonObject.optString("privacy_url");
            Utility.is_view_more_apps = jsonObject.optString("is_view_more_apps");
            Utility.news_headline = jsonObject.optString("news_headline");

            Utility.notice_message = jsonObject.optString("notice_msg");
            Utility.click_url = jsonObject.optString("click_url");
            Utility.no_of_columns = jsonObject.optString("no_of_columns");

            String str_ad_type_full = jsonObject.optString("ad_type_full");
            // From here on most keys are copied only when non-empty, so an absent key leaves
            // Utility's existing value in place.
            if (!str_ad_type_full.isEmpty())
                Utility.ad_type_full = str_ad_type_full;

            String str_ad_type_banner = jsonObject.optString("ad_type_banner");
            if (!str_ad_type_banner.isEmpty())
                Utility.ad_type_banner = str_ad_type_banner;

            String str_ad_type_native = jsonObject.optString("ad_type_native");
            if (!str_ad_type_native.isEmpty())
                Utility.ad_type_native = str_ad_type_native;

            String str_start_native = jsonObject.optString("start_native");
            if (!str_start_native.isEmpty())
                Utility.start_native = str_start_native;

            String str_main_native_1 = jsonObject.optString("main_native_1");
            if (!str_main_native_1.isEmpty())
                Utility.main_native_1 = str_main_native_1;

            String str_main_native_2 = jsonObject.optString("main_native_2");
            if (!str_main_native_2.isEmpty())
                Utility.main_native_2 = str_main_native_2;

            String str_main_native_3 = jsonObject.optString("main_native_3");
            if (!str_main_native_3.isEmpty())
                Utility.main_native_3 = str_main_native_3;

            String str_search_native = jsonObject.optString("search_native");
            if (!str_search_native.isEmpty())
                Utility.search_native = str_search_native;

            String str_gallery_native = jsonObject.optString("gallery_native");
            if (!str_gallery_native.isEmpty())
                Utility.gallery_native = str_gallery_native;

            String str_in_back_ads_main = jsonObject.optString("in_back_ads_main");
            // Boolean.parseBoolean gives true only for "true", ignoring case; any other non-empty
            // value sets false.
            if (!str_in_back_ads_main.isEmpty())
                Utility.in_back_ads_main = Boolean.parseBoolean(str_in_back_ads_main);

            String str_in_back_ads_start = jsonObject.optString("in_back_ads_start");
            if (!str_in_back_ads_start.isEmpty())
                Utility.in_back_ads_start = Boolean.parseBoolean(str_in_back_ads_start);

            String str_is_full_ads_click_time = jsonObject.optString("is_full_ads_click_time");
            if (!str_is_full_ads_click_time.isEmpty())
                Utility.is_full_ads_click_time = Boolean.parseBoolean(str_is_full_ads_click_time);

            String str_is_video_player_time_open = jsonObject.optString("is_video_player_time_open");
            if (!str_is_video_player_time_open.isEmpty())
                Utility.is_video_player_time_open = Boolean.parseBoolean(str_is_video_player_time_open);

            String str_is_dialog_cancel = jsonObject.optString("is_dialog_cancel");
            // Unlike the other flags, this one can only be switched on; "false" or any other value
            // leaves it unchanged.
            if (!str_is_dialog_cancel.isEmpty() && str_is_dialog_cancel.equals("true"))
                Utility.is_dialog_cancel = true;

            String str_ad_type_full_option = jsonObject.optString("ad_type_full_option");
            if (!str_ad_type_full_option.isEmpty())
                Utility.ad_type_full_option = str_ad_type_full_option;

            String str_ad_type_banner_option = jsonObject.optString("ad_type_banner_option");
            if (!str_ad_type_banner_option.isEmpty())
                Utility.ad_type_banner_option = str_ad_type_banner_option;

            String str_ad_type_native_option = jsonObject.optString("ad_type_native_option");
            if (!str_ad_type_native_option.isEmpty())
                Utility.ad_type_native_option = str_ad_type_native_option;

            String str_native_height = jsonObject.optString("native_height");
            // Integer.parseInt throws on a non-numeric value, which sends control to the catch:
            // the later fields keep their old values, and neither the cache keys nor the response
            // are saved.
            if (!str_native_height.isEmpty())
                Utility.native_height = Integer.parseInt(str_native_height);

            String str_native_top_padding = jsonObject.optString("native_top_padding");
            if (!str_native_top_padding.isEmpty())
                Utility.native_top_padding = Integer.parseInt(str_native_top_padding);

            String str_native_bottom_padding = jsonObject.optString("native_bottom_padding");
            if (!str_native_bottom_padding.isEmpty())
                Utility.native_bottom_padding = Integer.parseInt(str_native_bottom_padding);

            String str_native_left_padding = jsonObject.optString("native_left_padding");
            if (!str_native_left_padding.isEmpty())
                Utility.native_left_padding = Integer.parseInt(str_native_left_padding);

            String str_native_right_padding = jsonObject.optString("native_right_padding");
            if (!str_native_right_padding.isEmpty())
                Utility.native_right_padding = Integer.parseInt(str_native_right_padding);

            String str_rate_dialog_type = jsonObject.optString("is_rate_dialog_type");
            if (!str_rate_dialog_type.isEmpty())
                Utility.is_rate_dialog_type = str_rate_dialog_type;

            // Like the first group, this is set even when the key is absent, becoming "".
            Utility.app_version = jsonObject.optString("app_version");

            String str_img_url_native = jsonObject.optString("img_url_native");
            if (!str_img_url_native.isEmpty())
                Utility.img_url_native = str_img_url_native;

            String str_img_url_banner = jsonObject.optString("img_url_banner");
            if (!str_img_url_banner.isEmpty())
                Utility.img_url_banner = str_img_url_banner;

            String str_img_url_banner_2 = jsonObject.optString("img_url_banner_2");
            if (!str_img_url_banner_2.isEmpty())
                Utility.img_url_banner_2 = str_img_url_banner_2;

            String str_img_url_native_click = jsonObject.optString("img_url_native_click");
            if (!str_img_url_native_click.isEmpty())
                Utility.img_url_native_click = str_img_url_native_click;

            String str_img_url_banner_click = jsonObject.optString("img_url_banner_click");
            if (!str_img_url_banner_click.isEmpty())
                Utility.img_url_banner_click = str_img_url_banner_click;

            String str_banner_animation_time = jsonObject.optString("banner_animation_time");
            if (!str_banner_animation_time.isEmpty())
                Utility.banner_animation_time = Integer.parseInt(str_banner_animation_time);

            String str_is_change_anim = jsonObject.optString("is_change_anim");
            if (!str_is_change_anim.isEmpty())
                Utility.is_change_anim = Boolean.parseBoolean(str_is_change_anim);

            String str_first_view = jsonObject.optString("first_view");
            if (!str_first_view.isEmpty())
                Utility.first_view = Integer.parseInt(str_first_view);

            String str_last_view = jsonObject.optString("last_view");
            if (!str_last_view.isEmpty())
                Utility.last_view = Integer.parseInt(str_last_view);

            // Preferences are written only after every field has parsed, so a response that fails
            // parsing is never cached.
            editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();

            String str_is_call_api = jsonObject.optString("is_call_api");
            // "EVERY_WEEK" caches by year and week number and "EVERY_DAY" by date. Any other value
            // blanks both keys, so the next online launch fetches again.
            if (!str_is_call_api.isEmpty() && str_is_call_api.equals("EVERY_WEEK")) {
                editor.putString("week_no", String.valueOf(week_no));
                editor.putString("current_day", "");
            } else if (!str_is_call_api.isEmpty() && str_is_call_api.equals("EVERY_DAY")) {
                editor.putString("current_day", current_day);
                editor.putString("week_no", "");
            } else {
                editor.putString("current_day", "");
                editor.putString("week_no", "");
            }
            // The response is saved in every branch, but InternetConnection reuses it only while
            // the stored week or day still matches.
            editor.putString("response", Utility.response);
            // apply writes in the background, so startApp does not wait for the disk write.
            editor.apply();
            startApp();
        } catch (Exception e) {
            e.printStackTrace();
            startApp();
        }
    }

}
