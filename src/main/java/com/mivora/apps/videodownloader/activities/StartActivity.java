/*
 * Runs the app's launch screen: it asks for storage permissions, shows a disclaimer until the user
 * accepts it, passes any incoming "str_url" extra on to MainActivity, checks connectivity, and
 * then, based on static Utility settings, may show an update or notice dialog and fill one native
 * ad slot. Taps on start, share, rate and privacy go through onClick, which either runs the action
 * at once or sends it through viewADS, which shows an interstitial on counted clicks and runs the
 * action when the ad closes or fails. Interstitials come from AppLovin MAX or StartApp, and a MAX
 * failure hands over to StartApp. Back either shows a MAX interstitial and then finishes, or opens
 * an exit dialog. Utility's static fields (cnt_click, is_interstitial_admob, in_back_ads_start,
 * response) are state that this screen both reads and changes.
 */
package com.mivora.apps.videodownloader.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.startapp.sdk.ads.banner.Cover;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    CoordinatorLayout coordinatorLayout;
    TextView txtStart;
    ImageView imgShare, imgRate, imgPrivacy;
    private ImageView imgNative;
    /**
     * is_click is set to 1 when the start button's action runs. current_version_code keeps 1 if
     * the package lookup in onCreate fails, so any remote app_version above 1 then counts as
     * newer.
     */
    int is_click = 0,current_version_code=1;
    /**
     * Set by InternetConnection when the update dialog opens, so the notice dialog is not stacked
     * on top of it.
     */
    boolean is_alert=false;
    /**
     * Name of the private preferences file. Its "agreement" key holds "true" once the disclaimer
     * is accepted.
     */
    String MY_PREFS_NAME = "DataDetails", str_agreement=null;
    SharedPreferences myPrefs;
    SharedPreferences.Editor editor;
    MaxNativeAdLoader nativeAdLoader;
    /**
     * The MAX native ad now on screen. It is kept so it can be destroyed when the next ad replaces
     * it.
     */
    MaxAd nativeAd;
    LinearLayout lytNativeAdView;
    private Mrec startAppMrec;
    private Cover startAppCover;
    /**
     * The set that checkPermissions tests. Only the ones not yet granted are requested.
     */
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Views must be bound here, before the ad switch below and InternetConnection, because
        // both use startAppCover, startAppMrec, imgNative and coordinatorLayout.
        findViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission requests exist only from API 23 (M). Below that, install-time
            // grants apply, so no request is made.
            checkPermissions(0);
        }
        myPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        str_agreement = myPrefs.getString("agreement", null);
        // Only the exact string "true" counts as accepted. A missing key, an empty value or any
        // other value shows the disclaimer again on this launch.
        if (str_agreement != null && !str_agreement.isEmpty() && str_agreement.equals("true")) {
            Log.e("agreement---> ", "already accepted");
        } else {
            Log.e("agreement---> ", "not accepted");
            alertDisclaimerDialog();
        }

        String str_url = getIntent().getStringExtra("str_url");
        // A non-empty "str_url" extra opens MainActivity right away and passes the URL on. This
        // screen stays in the back stack and still runs the rest of onCreate.
        if (str_url != null && !str_url.isEmpty()) {
            Intent ia = new Intent(StartActivity.this, MainActivity.class);
            ia.putExtra("str_url", str_url);
            startActivity(ia);
        }
        try {
            // This must run before InternetConnection, because InternetConnection compares the
            // remote app_version with current_version_code.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            current_version_code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Banner, interstitial and dialog logic all depend on connectivity, so it runs only after
        // the version code is known.
        InternetConnection();

        // start_native picks which of the four native slots is shown. A null or empty value shows
        // just the imgNative placeholder. "StartApp" and "AppLovin" set visibility in their own
        // loader methods.
        if (Utility.start_native != null && !Utility.start_native.isEmpty()) {
            switch (Utility.start_native) {
                case "StartAppCover":
                    startAppCover.setVisibility(View.VISIBLE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.GONE);
                    break;
                case "StartApp":
                    loadStartAppNativeAds();
                    break;
                case "AppLovin":
                    loadAppLovinNativeAds();
                    break;
                case "PersonalAds":
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.VISIBLE);
                    // The image is loaded only when img_url_native is set. With no URL, imgNative
                    // stays visible but has no image and no click handler.
                    personalNativeAds();
                    break;
                default:
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            imgNative.setVisibility(View.VISIBLE);
        }

    }


    private void findViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        txtStart = findViewById(R.id.txt_start);
        imgShare = findViewById(R.id.img_share);
        imgRate = findViewById(R.id.img_rate);
        imgPrivacy = findViewById(R.id.img_privacy);
        lytNativeAdView = findViewById(R.id.lyt_native_ad_view);
        startAppCover = findViewById(R.id.startAppCover);
        startAppMrec = findViewById(R.id.startAppMrec);
        imgNative = findViewById(R.id.img_native_ads);

        txtStart.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgRate.setOnClickListener(this);
        imgPrivacy.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // With is_full_ads_click_time on, each of the four buttons goes through viewADS, which
        // counts the click and decides whether an ad comes first. Otherwise the action runs
        // directly.
        if (v == txtStart) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == imgShare) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                // Same call that clicked makes for imgShare, so the direct and ad paths reach the
                // same action.
                Utility.ShareApp(StartActivity.this);
            }
        } else if (v == imgRate) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                Utility.RateUs(StartActivity.this);
            }
        } else if (v == imgPrivacy) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        }
    }


    void InternetConnection() {
        // Offline: an indefinite snackbar offers RETRY, which calls this method again. Nothing
        // else below runs until a retry finds a connection, so ads and dialogs are never set up
        // while offline.
        if (!Utility.isNetworkConnected(StartActivity.this)) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", v -> InternetConnection());
            // The action text color is set after show(). The message TextView is looked up by the
            // Material snackbar_text id so it can be recolored white.
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            viewBannerAds();

            // A startup interstitial is requested only when click-timed interstitials are off, so
            // that mode does not show one here as well.
            if (!(Utility.is_full_ads_click_time)) {
                Utility.viewInterstitialAds(StartActivity.this);
            }

            if (Utility.app_version != null && !Utility.app_version.isEmpty()) {
                try {
                    // app_version must parse as an int. Example: app_version "12" with
                    // current_version_code 10 opens the update dialog and sets is_alert. "12a"
                    // throws NumberFormatException, which is only printed, and no dialog opens.
                    int new_version_code = Integer.parseInt(Utility.app_version);
                    if (new_version_code > current_version_code) {
                        is_alert = true;
                        alertDialogUpdate();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            // The notice dialog is skipped while an update dialog is open. The notice text is not
            // lost, because alertDialogUpdate uses notice_message as its body when it is set.
            if (Utility.notice_message != null && !Utility.notice_message.isEmpty() && !is_alert) {
                alertDialog(Utility.notice_message);
            }

        }
    }

    private void viewBannerAds() {
    }

    /**
     * Picks the body text. notice_message wins if present. Otherwise a share_app_url that does not
     * contain this package name gives a "install the new app" text, and anything else gives an
     * "update this app" text.
     */
    private void alertDialogUpdate() {
        String strNoticeMsg = "";
        if (Utility.notice_message != null && !Utility.notice_message.isEmpty()) {
            strNoticeMsg = Utility.notice_message;
        } else {
            if (Utility.share_app_url != null && !Utility.share_app_url.isEmpty() && !Utility.share_app_url.contains(getPackageName())) {
                strNoticeMsg = "Please Install the new App because this app can't available on PLAY STORE" +
                        "<br><br>So, press <b> OK </b> button then after download the new app and enjoying with new App<br>";
            } else {
                strNoticeMsg = "Please Update this App & get the new & more features" +
                        "<br><br>then press <b> OK </b> button after update the New App and enjoying with new APP";
            }
        }

        // The dialog is 80% of the screen width. For example, 1080 px gives (int)(1080 * 0.80) =
        // 864 px. The height wraps its content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_msg);
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, and the OK handler never dismisses it, so the dialog stays up after the
        // store page opens and the user returns.
        dialog.setCancelable(false);

        TextView txtOk = dialog.findViewById(R.id.txt_ok);
        TextView txtDesc = dialog.findViewById(R.id.txt_desc);

        // The two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N). Older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDesc.setText(Html.fromHtml(strNoticeMsg, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtDesc.setText(Html.fromHtml(strNoticeMsg));
        }

        txtOk.setOnClickListener(v -> {
            // By default OK targets this package's own store page. A non-empty share_app_url
            // replaces it, which lets OK point to a different app.
            String new_url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            if (Utility.share_app_url != null && !Utility.share_app_url.isEmpty()) {
                new_url = Utility.share_app_url;
            }

            final Uri marketUri = Uri.parse(new_url);
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

            // With no app to handle the VIEW intent, the ActivityNotFoundException is caught and
            // an indefinite red snackbar is shown instead.
            try {
                StartActivity.this.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Unable to find market app", Snackbar.LENGTH_INDEFINITE);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
                snackbar.show();
                snackbar.setActionTextColor(Color.YELLOW);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
            }
        });

        dialog.show();
    }

    /**
     * Shows a cancelable HTML notice. What OK does depends on whether Utility.click_url is set.
     */
    private void alertDialog(String message) {
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_msg);
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView txtYes = dialog.findViewById(R.id.txt_ok);
        TextView txtCancel = dialog.findViewById(R.id.txt_cancel);
        TextView txtDesc = dialog.findViewById(R.id.txt_desc);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDesc.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtDesc.setText(Html.fromHtml(message));
        }
        // No click_url: the cancel button is hidden and OK just dismisses. With a click_url: OK
        // opens that URI without dismissing, and cancel is the way to close.
        if (!(Utility.click_url != null && !Utility.click_url.isEmpty())) {
            txtCancel.setVisibility(View.GONE);
            txtYes.setOnClickListener(v -> {
                dialog.dismiss();
            });
        } else {
            txtCancel.setVisibility(View.VISIBLE);
            txtYes.setOnClickListener(v -> {
                final Uri marketUri = Uri.parse(Utility.click_url);
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    StartActivity.this.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                }
            });
        }

        txtCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Runs the real action for a tapped view. Both the direct path and every ad callback end here,
     * with the same view that was tapped.
     */
    private void clicked(View v) {
        if (v == txtStart) {
            is_click = 1;
            // MainActivity opens only when Utility.checkPermission returns true. Otherwise a long
            // toast explains the denial and the user stays here.
            if (Utility.checkPermission(StartActivity.this)) {
                Intent ia = new Intent(StartActivity.this, MainActivity.class);
                startActivity(ia);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (v == imgShare) {
            Utility.ShareApp(StartActivity.this);
        } else if (v == imgRate) {
            Utility.RateUs(StartActivity.this);
        } else if (v == imgPrivacy) {
            Utility.PrivacyPolicy(StartActivity.this);
        }
    }



    /**
     * All other native slots are hidden first, so only the MAX ad shown in native_ad_layout is
     * visible. lytNativeAdView is hidden here too.
     */
    private void loadAppLovinNativeAds() {
        lytNativeAdView.setVisibility(View.GONE);
        startAppCover.setVisibility(View.GONE);
        startAppMrec.setVisibility(View.GONE);
        imgNative.setVisibility(View.GONE);

        FrameLayout nativeAdContainer = findViewById(R.id.native_ad_layout);
        nativeAdLoader = new MaxNativeAdLoader(Utility.max_native, this);

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // Before the new ad is stored, the previous one is destroyed through the same
                // loader, so at most one loaded native ad is held at a time.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }
                nativeAd = ad;
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                // On failure the slot falls back to either the custom image ad or the StartApp
                // Mrec, chosen by ad_type_native_option. The equals call here is made on that
                // static value directly.
                if (Utility.ad_type_native_option.equals("PersonalAds")) {
                    personalNativeAds();
                } else {
                    loadStartAppNativeAds();
                }
            }
            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        });
        nativeAdLoader.loadAd();
    }


    private void viewADS(View v) {
        // The shared counter picks which clicks show an ad. Example with first_view 2 and
        // last_view 5: clicks 1, 3 and 4 run clicked. Clicks 2 and 5 show ads. Click 5 resets the
        // count to 2, so after that every third click (5, 8, 11, and so on) shows an ad.
        Utility.cnt_click++;
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) {
            // ad_type_full is compared ignoring case. "AppLovin" always uses MAX, "Both"
            // alternates, and any other value, including null, uses StartApp.
            if (Utility.ad_type_full != null && !Utility.ad_type_full.isEmpty() && Utility.ad_type_full.equalsIgnoreCase("AppLovin")) {
                viewAppLovinAds(v);
            }else if (Utility.ad_type_full != null && !Utility.ad_type_full.isEmpty() && Utility.ad_type_full.equalsIgnoreCase("Both")) {
                if (Utility.is_interstitial_admob) {
                    viewAppLovinAds(v);
                } else {
                    viewStartAppInterstitial(v);
                }
                // Flipped after each "Both" ad, so the networks alternate. If it starts true, MAX
                // is shown, then StartApp on the next ad click, then MAX again.
                Utility.is_interstitial_admob = !Utility.is_interstitial_admob;
            } else {
                viewStartAppInterstitial(v);
            }
            // The reset comes after the ad call, which returns right away because ads load
            // asynchronously, so the next counted click starts from first_view.
            if (Utility.cnt_click == Utility.last_view) {
                Utility.cnt_click = Utility.first_view;
            }
        } else {
            clicked(v);
        }
    }

    /**
     * A progress dialog covers the load. Each listener callback dismisses it if it is still
     * showing. The tapped action runs in onAdHidden, and load or display failures hand over to
     * StartApp with the same view.
     */
    void viewAppLovinAds(View v) {
        try {
            ProgressDialog pDialog = new ProgressDialog(StartActivity.this);
            pDialog.setMessage("Ad Loading...");
            pDialog.setCancelable(true);
            try {
                // show() is skipped when the activity is finishing, and a BadTokenException from a
                // dead window is caught, so a late tap cannot crash on the dialog.
                if (!StartActivity.this.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }

            // A new MaxInterstitialAd is created for each counted click, using the unit id in
            // Utility.max_interstitial, and loadAd below starts the chain of callbacks.
            MaxInterstitialAd interstitialAd = new MaxInterstitialAd(Utility.max_interstitial, StartActivity.this);
            interstitialAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdExpanded");
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdCollapsed");
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdDisplayed");
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdHidden");
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // The tapped action waits until the ad closes, so the next screen or share
                    // sheet opens after the interstitial, not under it.
                    clicked(v);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdClicked");
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdLoaded");
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // The ad is shown as soon as it loads, inside the same callback chain, so the
                    // interstitial is never kept for later use.
                    interstitialAd.showAd();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.e("interstitial_ads----> ", "onAdLoadFailed");
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // MAX failures fall back to StartApp, whose own failure paths end in clicked,
                    // so the tapped action still runs when neither network delivers an ad.
                    viewStartAppInterstitial(v);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.e("interstitial_ads----> ", "onAdDisplayFailed");
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    viewStartAppInterstitial(v);
                }
            });
            interstitialAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a StartApp interstitial and shows it as soon as it arrives. Closing the ad, failing to
     * show it, or failing to receive it all run clicked with the tapped view.
     */
    private void viewStartAppInterstitial(View v) {
        StartAppAd startAppAd = new StartAppAd(StartActivity.this);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        clicked(v);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        clicked(v);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                clicked(v);
            }
        });
    }

    /**
     * Only toggles visibility to reveal the Mrec view from the layout. No load call is made here.
     */
    private void loadStartAppNativeAds() {
        startAppCover.setVisibility(View.GONE);
        startAppMrec.setVisibility(View.VISIBLE);
        imgNative.setVisibility(View.GONE);
    }

    /**
     * Unlike personalNativeAd, imgNative is made visible before the URL check. A tap opens
     * img_url_native_click only when it is set, and a missing handler app gives a short toast.
     */
    private void personalNativeAds() {
        imgNative.setVisibility(View.VISIBLE);
        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            Glide.with(StartActivity.this).load(Utility.img_url_native).into(imgNative);
            imgNative.setOnClickListener(v -> {
                if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                    final Uri marketUri = Uri.parse(Utility.img_url_native_click);
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    try {
                        StartActivity.this.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Takes the views as arguments, so it can fill the copies inside the exit dialog instead of
     * the activity's own. With no image URL, it hides the image and shows the given Mrec in its
     * place.
     */
    private void personalNativeAd(ImageView imgNative, Mrec startAppMrec) {
        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            imgNative.setVisibility(View.VISIBLE);
            Glide.with(StartActivity.this).load(Utility.img_url_native).into(imgNative);
            imgNative.setOnClickListener(v -> {
                if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                    final Uri marketUri = Uri.parse(Utility.img_url_native_click);
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    try {
                        StartActivity.this.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            imgNative.setVisibility(View.GONE);
            startAppMrec.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accept writes "true" under "agreement" with apply(), which saves the value asynchronously.
     * "No thanks" and cancelling write nothing, so onCreate shows the dialog again on the next
     * launch.
     */
    private void alertDisclaimerDialog() {
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_disclaimer);
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // The background here is white, while the other dialogs use a transparent one and rely on
        // their layout for the look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setCancelable(true);

        Button btnAccept = dialog.findViewById(R.id.btn_accept);
        Button btnNoThanks = dialog.findViewById(R.id.btn_no_thanks);

        btnAccept.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            editor.putString("agreement", "true");
            editor.apply();
        });

        btnNoThanks.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When in_back_ads_start is set, back does not call super. The activity closes through
     * finish() only from the hidden or failure callbacks, after the interstitial is done. The flag
     * is cleared there, so later back presses skip the ad and show the exit dialog instead.
     */
    @Override
    public void onBackPressed() {
        // A failure to build the ad or its listener is caught below, and back then falls through
        // to super, so the screen can still close.
        if (Utility.in_back_ads_start) {
            try {
                ProgressDialog pDialog = new ProgressDialog(StartActivity.this);
                pDialog.setMessage("Ad Loading...");
                pDialog.setCancelable(true);
                try {
                    if (!StartActivity.this.isFinishing()) {
                        // Same guard as in viewAppLovinAds: no show() while finishing, and a bad
                        // window token is caught.
                        pDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }

                MaxInterstitialAd interstitialAd = new MaxInterstitialAd(Utility.max_interstitial, StartActivity.this);
                interstitialAd.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdExpanded(MaxAd ad) {
                        Log.e("interstitial_ads----> ", "onAdExpanded");
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad) {
                        Log.e("interstitial_ads----> ", "onAdCollapsed");
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        Log.e("interstitial_ads----> ", "onAdDisplayed");
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        Log.e("interstitial_ads----> ", "onAdHidden");
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // The flag is cleared before finish, so a new StartActivity in the same
                        // process goes to the exit dialog path. Load and display failures do the
                        // same.
                        Utility.in_back_ads_start = false;
                        finish();
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                        Log.e("interstitial_ads----> ", "onAdClicked");
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        Log.e("interstitial_ads----> ", "onAdLoaded");
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // Shown at once on load. Back presses made while it loads each start their
                        // own load with their own progress dialog.
                        interstitialAd.showAd();
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        Log.e("interstitial_ads----> ", "onAdLoadFailed");
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Utility.in_back_ads_start = false;
                        finish();
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        Log.e("interstitial_ads----> ", "onAdDisplayFailed");
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Utility.in_back_ads_start = false;
                        finish();
                    }
                });
                interstitialAd.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
                super.onBackPressed();
            }
        } else {
            // super is not called here, so back alone never closes the screen. The activity ends
            // only from the dialog's exit button. StartAppAd.onBackPressed is given this activity
            // before the dialog opens.
            StartAppAd.onBackPressed(StartActivity.this);
            Rating_Dialog();
        }
    }

    /**
     * The exit dialog is 95% of the screen width. For example, 1080 px gives (int)(1080 * 0.95) =
     * 1026 px. Its ad slots are separate views looked up in the dialog's own layout.
     */
    private void Rating_Dialog() {
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_rate_dialog);
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        Cover startAppCover = dialog.findViewById(R.id.startAppCover);
        Mrec startAppMrec = dialog.findViewById(R.id.startAppMrec);
        ImageView imgNative = dialog.findViewById(R.id.img_native);

        // Ad content is shown only when is_rate_dialog_type is "Ad_Dialog". ad_type_native then
        // picks the slot: "NO" hides all three, "PersonalAds" uses the image, and any unlisted
        // value shows the Mrec.
        if (Utility.is_rate_dialog_type.equals("Ad_Dialog")) {
            switch (Utility.ad_type_native) {
                case "StartAppCover":
                    startAppCover.setVisibility(View.VISIBLE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.GONE);
                    break;
                case "NO":
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.GONE);
                    break;
                case "PersonalAds":
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.VISIBLE);
                    // This may hide the image again and show the Mrec when img_url_native is
                    // empty, overriding the visibility set just above.
                    personalNativeAd(imgNative, startAppMrec);
                    break;
                default:
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.VISIBLE);
                    imgNative.setVisibility(View.GONE);
                    break;
            }
        } else {
            startAppCover.setVisibility(View.GONE);
            startAppMrec.setVisibility(View.GONE);
            imgNative.setVisibility(View.GONE);
        }

        TextView txtExit = dialog.findViewById(R.id.img_exit);
        TextView txtShareApp = dialog.findViewById(R.id.img_share);
        TextView txtRateApp = dialog.findViewById(R.id.img_rate);

        txtExit.setOnClickListener(v -> {
            // Utility.response is cleared before finishing, so this shared value is null once this
            // screen ends.
            Utility.response = null;
            finish();
        });

        txtShareApp.setOnClickListener(v -> Utility.ShareApp(StartActivity.this));

        txtRateApp.setOnClickListener(v -> Utility.RateUs(StartActivity.this));

        dialog.show();

    }

    /**
     * Returns true only when every entry in permissions is already granted. Otherwise it requests
     * just the missing ones with the given code and returns false, because the answer arrives
     * later in onRequestPermissionsResult.
     */
    private boolean checkPermissions(int permissionCode) {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Example: if only READ_EXTERNAL_STORAGE is missing, the request array holds that
            // single entry.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), permissionCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 102 is handled, and only its first result is checked. A grant is just
        // logged, and a denial or an empty result array does nothing.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("permission----> ", "Granted");
            }
        }
    }

}
