/*
 * Runs the home screen: it lays out the tool buttons and up to three configurable ad slots, asks
 * for storage permissions, and creates the download folders. On a connected device it also shows
 * banners, an optional interstitial, and an update or notice dialog. Most choices come from static
 * settings on Utility that are expected to be filled before this screen starts. A tool tap goes to
 * clicked() either straight away or after an interstitial, depending on
 * Utility.is_full_ads_click_time and a click counter kept on Utility. Each ad path ends by calling
 * clicked() when the ad is hidden or fails, so the tap's action still runs after the ad.
 */
package com.mivora.apps.videodownloader.activities;

import static android.text.Html.FROM_HTML_MODE_COMPACT;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.safedk.android.utils.Logger;
import com.startapp.sdk.ads.banner.Cover;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Home activity; it is its own click listener, and onClick() routes every tool button through the
 * same ad gate before clicked() performs the action.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Root layout used as the anchor for every Snackbar this screen shows.
     */
    CoordinatorLayout coordinatorLayout;

    ImageView imgSearch, imgGallery, imgWhatsVideo, imgWhatsImage, imgHelp, imgMoreApps;
    ImageView imgBack;
    /**
     * Set by clicked() to 1 for search and 2 for gallery; nothing else in this class reads it.
     */
    int is_click = 0;
    /**
     * Stays 1 if the package lookup in onCreate fails, so any remote version number above 1 would
     * then show the update dialog.
     */
    int current_version_code = 1;
    /**
     * Set once the update dialog is shown, so InternetConnection() does not stack the plain notice
     * dialog on top of it.
     */
    boolean is_alert = false;
    private LinearLayout lytAdView1, lytAdView2, lytAdView3, lytAdView4;
    /**
     * Storage permissions that checkPermissions() checks one by one and requests only if they are
     * missing.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    // ads
    FrameLayout frmAds_1,frmAds_2,frmAds_3;
    /**
     * Each ad slot 1 to 3 has its own frame, StartApp cover, StartApp Mrec and fallback image; the
     * slot's config value chooses which of them is visible.
     */
    Cover startAppCover_1, startAppCover_2,startAppCover_3;
    Mrec startAppMrec_1, startAppMrec_2,startAppMrec_3;
    ImageView imgBanner, imgNative_1,imgNative_2,imgNative_3;

    LinearLayout lytNativeAdView_1 ,lytNativeAdView_2, lytNativeAdView_3;

    /**
     * Kept per slot so that, when a new native ad loads, the previous one can be destroyed through
     * the same loader before it is replaced.
     */
    MaxNativeAdLoader nativeAdLoader_1,nativeAdLoader_2,nativeAdLoader_3;
    MaxAd nativeAd_1,nativeAd_2,nativeAd_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before anything below, because the later steps use the view fields that it
        // fills.
        findViews();
        // A shared link handed on by the splash or start screen opens in the browser screen.
        if (getIntent().getStringExtra("str_url") != null) {
            // Search is started on top of this screen, so Back from it returns here.
            startActivity(new Intent(this, SearchingActivity.class).putExtra("str_url", getIntent().getStringExtra("str_url")));
        }
        // Permissions are only requested at runtime from Android 6 onwards; older versions grant
        // them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions(0);
        }
        // Folders are only created here on Android 11 and later. mkdir() makes a single level, so
        // the base folder under Downloads must exist before StatusSaverFolder() adds its child
        // folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String folderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + Utility.folderName;
            // create a new File object representing the folder
            File folder = new File(folderName);
            // check if the folder already exists
            if (!folder.exists()) {
                // create the folder
                boolean success = folder.mkdir();
                if (success) {
                    Log.e("MyApp", "Folder created successfully");
                    // The subfolders are created only after the base folder exists. If mkdir
                    // fails, the chain stops and no subfolder is attempted.
                    StatusSaverFolder();
                } else {
                    Log.e("MyApp", "Error creating folder");
                }
            } else {
                StatusSaverFolder();
            }
        }
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // This installed version code is compared with Utility.app_version in
            // InternetConnection(), which runs next.
            current_version_code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs after current_version_code is set, because the update check inside it depends on
        // that value.
        InternetConnection();

        // Slot 1 setup. A null or empty value hides the slot. "NO" hides it, "PersonalAds" shows
        // the remote image, "AppLovin" loads a native ad, "StartAppCover" shows the cover, and any
        // other string shows the Mrec.
        if(Utility.main_native_1 != null && !Utility.main_native_1.isEmpty()){
            switch (Utility.main_native_1) {
                case "NO":
                    frmAds_1.setVisibility(View.GONE);
                    break;
                case "PersonalAds":
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppCover_1.setVisibility(View.GONE);
                    startAppMrec_1.setVisibility(View.GONE);
                    imgNative_1.setVisibility(View.VISIBLE);
                    // personalNativeAds() may hide the whole frame again if no image URL is set.
                    personalNativeAds(frmAds_1,imgNative_1);
                    break;
                case "AppLovin":
                    frmAds_1.setVisibility(View.VISIBLE);
                    // No child views are toggled here, because loadAppLovinNativeAds_1() hides the
                    // cover, Mrec and image itself.
                    loadAppLovinNativeAds_1();
                    break;
                case "StartAppCover":
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppCover_1.setVisibility(View.VISIBLE);
                    startAppMrec_1.setVisibility(View.GONE);
                    imgNative_1.setVisibility(View.GONE);
                    break;
                // Any unrecognised value, for example "StartApp", falls through to this branch and
                // shows the Mrec.
                default:
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppCover_1.setVisibility(View.GONE);
                    startAppMrec_1.setVisibility(View.VISIBLE);
                    imgNative_1.setVisibility(View.GONE);
                    break;
            }
        }else {
            frmAds_1.setVisibility(View.GONE);
        }

        // Slot 2 uses the same rules as slot 1, driven by Utility.main_native_2.
        if(Utility.main_native_2 != null && !Utility.main_native_2.isEmpty()){
            switch (Utility.main_native_2) {
                case "NO":
                    frmAds_2.setVisibility(View.GONE);
                    break;
                case "PersonalAds":
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppCover_2.setVisibility(View.GONE);
                    startAppMrec_2.setVisibility(View.GONE);
                    imgNative_2.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_2,imgNative_2);
                    break;
                case "AppLovin":
                    frmAds_2.setVisibility(View.VISIBLE);
                    loadAppLovinNativeAds_2();
                    break;
                case "StartAppCover":
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppCover_2.setVisibility(View.VISIBLE);
                    startAppMrec_2.setVisibility(View.GONE);
                    imgNative_2.setVisibility(View.GONE);
                    break;
                default:
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppCover_2.setVisibility(View.GONE);
                    startAppMrec_2.setVisibility(View.VISIBLE);
                    imgNative_2.setVisibility(View.GONE);
                    break;
            }
        }else {
            frmAds_2.setVisibility(View.GONE);
        }

        // Slot 3 uses the same rules as slot 1, driven by Utility.main_native_3.
        if(Utility.main_native_3 != null && !Utility.main_native_3.isEmpty()){
            switch (Utility.main_native_3) {
                case "NO":
                    frmAds_3.setVisibility(View.GONE);
                    break;
                case "PersonalAds":
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppCover_3.setVisibility(View.GONE);
                    startAppMrec_3.setVisibility(View.GONE);
                    imgNative_3.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_3,imgNative_3);
                    break;
                case "AppLovin":
                    frmAds_3.setVisibility(View.VISIBLE);
                    loadAppLovinNativeAds_3();
                    break;
                case "StartAppCover":
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppCover_3.setVisibility(View.VISIBLE);
                    startAppMrec_3.setVisibility(View.GONE);
                    imgNative_3.setVisibility(View.GONE);
                    break;
                default:
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppCover_3.setVisibility(View.GONE);
                    startAppMrec_3.setVisibility(View.VISIBLE);
                    imgNative_3.setVisibility(View.GONE);
                    break;
            }
        }else {
            frmAds_3.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field and wires the click listeners; onCreate calls it first.
     */
    private void findViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        imgSearch = findViewById(R.id.img_search);
        imgGallery = findViewById(R.id.img_gallery);

        imgWhatsVideo = findViewById(R.id.img_whats_video);
        imgWhatsImage = findViewById(R.id.img_whats_image);
        imgHelp = findViewById(R.id.img_help);
        imgMoreApps = findViewById(R.id.img_more_apps);

        frmAds_1 = findViewById(R.id.frm_ads_1);
        lytNativeAdView_1 = findViewById(R.id.lyt_native_ad_view_1);
        startAppCover_1 = findViewById(R.id.startAppCover_1);
        startAppMrec_1 = findViewById(R.id.startAppMrec_1);
        imgNative_1 = findViewById(R.id.img_native_1);

        frmAds_2 = findViewById(R.id.frm_ads_2);
        lytNativeAdView_2 = findViewById(R.id.lyt_native_ad_view_2);
        startAppCover_2 = findViewById(R.id.startAppCover_2);
        startAppMrec_2 = findViewById(R.id.startAppMrec_2);
        imgNative_2 = findViewById(R.id.img_native_2);

        frmAds_3 = findViewById(R.id.frm_ads_3);
        lytNativeAdView_3 = findViewById(R.id.lyt_native_ad_view_3);
        startAppCover_3 = findViewById(R.id.startAppCover_3);
        startAppMrec_3 = findViewById(R.id.startAppMrec_3);
        imgNative_3 = findViewById(R.id.img_native_3);

        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        imgBanner = findViewById(R.id.img_banner);

        imgBack = findViewById(R.id.img_back);
        // Back closes this screen without going through the ad gate.
        imgBack.setOnClickListener(v -> finish());

        // The six tool buttons share onClick(), which tells them apart by comparing view
        // references.
        imgSearch.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        imgWhatsVideo.setOnClickListener(this);
        imgWhatsImage.setOnClickListener(this);
        imgHelp.setOnClickListener(this);
        imgMoreApps.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With click-time ads on, viewADS() decides whether this tap shows an interstitial first;
        // otherwise the action runs at once.
        if (v == imgSearch) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == imgGallery) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == imgWhatsVideo) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == imgWhatsImage) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == imgHelp) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == imgMoreApps) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                // With click-time ads off, More Apps opens here directly, as clicked() does after
                // the ad.
                Utility.MoreApp(MainActivity.this);
            }
        }
    }

    /**
     * Offline, it shows a Snackbar that stays until RETRY is pressed. Online, it loads ads and
     * then chooses between the update dialog and the notice dialog.
     */
    void InternetConnection() {
        if (!Utility.isNetworkConnected(this)) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", view -> InternetConnection());

            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackbar.show();
            // The action colour is set after show(); it still applies because it changes the live
            // Snackbar view.
            snackbar.setActionTextColor(Color.YELLOW);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            viewBannerAds();
            // When ads are tied to clicks, no interstitial is shown on entry. The interstitial
            // then comes from viewADS() instead.
            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(this);
            }

            Log.e("app_version-------> ", "" + Utility.app_version);
            Log.e("cur_version-------> ", "" + current_version_code);
            if (Utility.app_version != null && !Utility.app_version.isEmpty()) {
                try {
                    // Example: remote "12" with installed 10 shows the update dialog. A
                    // non-numeric value such as "1.2" throws, the exception is caught, and no
                    // update dialog appears.
                    if (Integer.parseInt(Utility.app_version) > current_version_code) {
                        is_alert = true;
                        alertDialogUpdate();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (Utility.notice_message != null && !Utility.notice_message.isEmpty()) {
                // The notice only shows if the update dialog did not; alertDialogUpdate() already
                // shows the notice text when one exists.
                if(!is_alert){
                    alertDialog(Utility.notice_message);
                }
            }
        }
    }

    /**
     * Hands the four banner containers and the fallback banner image to Utility, which decides
     * what fills them.
     */
    private void viewBannerAds() {
        Utility.viewBannerAds(MainActivity.this, lytAdView1, lytAdView2, lytAdView3, lytAdView4, imgBanner);
    }

    /**
     * Builds a dialog that cannot be cancelled and points the user to the store or a replacement
     * app; its text is HTML.
     */
    private void alertDialogUpdate() {
        String main_message;
        // A remote notice message replaces the built-in text. Otherwise the text depends on
        // whether the share URL names this app's own package.
        if (Utility.notice_message != null && !Utility.notice_message.isEmpty()) {
            main_message = Utility.notice_message;
        } else {
            if (Utility.share_app_url != null && !Utility.share_app_url.isEmpty()) {
                // A share URL that contains this package name means the same app is being updated.
                // Any other URL means a different app has to be installed.
                if (Utility.share_app_url.contains(getPackageName())) {
                    main_message = "Please Update this App & get the new & more features<br><br>then press <b> OK </b> button after update the New App and enjoying with new APP";
                } else {
                    main_message = "Please Install the new App because this app can't available on PLAY STORE<br><br>So, press <b> OK </b> button then after download the new app and enjoying with new App<br>";
                }
            } else {
                main_message = "Please Update this App & get the new & more features<br><br>then press <b> OK </b> button after update the New App and enjoying with new APP";
            }
        }

        // Makes the dialog 80% of the screen width; for example, 1080 px wide gives 864 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_msg);
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps do nothing. OK does not dismiss the dialog either, so it stays up
        // when the user returns from the store.
        dialog.setCancelable(false);
        TextView txt_desc = dialog.findViewById(R.id.txt_desc);
        // The flags overload exists only on API 24 and later, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt_desc.setText(Html.fromHtml(main_message, FROM_HTML_MODE_COMPACT));
        } else {
            txt_desc.setText(Html.fromHtml(main_message));
        }
        TextView txt_ok = dialog.findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(v -> {
            String applink = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Uri uri = Uri.parse(applink);
            // A non-empty share URL takes the place of the store page built from this package
            // name.
            if (Utility.share_app_url != null && !Utility.share_app_url.isEmpty()) {
                uri = Uri.parse(Utility.share_app_url);
            }
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // The store or browser launch can throw when no app handles the URI. In that case
                // a Snackbar is shown instead of crashing.
                safedkStartActivity(this, myAppLinkToMarket);

            } catch (ActivityNotFoundException e) {
                String strNotFound = "Unable to find market app";
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, strNotFound, Snackbar.LENGTH_INDEFINITE);

                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
                snackbar.show();
                snackbar.setActionTextColor(Color.YELLOW);
                View snackbarView = snackbar.getView();
                TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
            }
        });
        dialog.show();
    }

    /**
     * Shows the remote notice as HTML in a dialog that can be cancelled. With a click URL, OK
     * opens that URL; without one, OK just closes the dialog.
     */
    private void alertDialog(String main_message) {
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_msg);
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        TextView txt_desc = dialog.findViewById(R.id.txt_desc);
        TextView txt_ok = dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt_desc.setText(Html.fromHtml(main_message, FROM_HTML_MODE_COMPACT));
        } else {
            txt_desc.setText(Html.fromHtml(main_message));
        }
        // When a click URL is set, OK opens it and leaves the dialog up, so the Cancel button is
        // shown as the way to close it.
        if (Utility.click_url != null && !Utility.click_url.isEmpty()) {
            txt_cancel.setVisibility(View.VISIBLE);
            txt_ok.setOnClickListener(v -> {
                Uri uri = Uri.parse(Utility.click_url);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    safedkStartActivity(this, myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Without a link, OK is the only button needed, so Cancel is hidden.
            txt_cancel.setVisibility(View.GONE);
            txt_ok.setOnClickListener(v -> {
                dialog.dismiss();
            });
        }

        txt_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Performs the tapped button's action; onClick() and every ad callback end up here.
     */
    private void clicked(View v) {
        if (v == imgSearch) {
            is_click = 1;
            // Search and gallery need storage access; the other tools open without this check.
            if (Utility.checkPermission(this)) {
                safedkStartActivity(this, new Intent(MainActivity.this, SearchingActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (v == imgGallery) {
            is_click = 2;
            if (Utility.checkPermission(this)) {
                safedkStartActivity(this, new Intent(MainActivity.this, GalleryActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (v == imgWhatsVideo) {
            safedkStartActivity(this, new Intent(MainActivity.this, WAVideoActivity.class));

        } else if (v == imgWhatsImage) {
            safedkStartActivity(this, new Intent(MainActivity.this, WAImageActivity.class));

        } else if (v == imgHelp) {
            safedkStartActivity(this, new Intent(MainActivity.this, HelpsActivity.class));

        } else if (v == imgMoreApps) {
            Utility.MoreApp(MainActivity.this);
        }
    }

    /**
     * Counts taps on Utility.cnt_click and shows an interstitial only when the count hits
     * first_view or last_view. Example with first_view 3 and last_view 6: taps 1, 2, 4 and 5 act
     * at once, and taps 3 and 6 show an ad. The counter then resets to 3, so an ad follows every
     * third tap after that.
     */
    private void viewADS(View v) {
        Utility.cnt_click = Utility.cnt_click + 1;
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) {
            // ad_type_full is read without a null check, so it must be set before any tap reaches
            // this point.
            if (Utility.ad_type_full.equalsIgnoreCase("AppLovin")) {
                viewAppLovinAds(v);
            } else if (Utility.ad_type_full.equalsIgnoreCase("Both")) {
                if (Utility.is_interstitial_admob) {
                    viewAppLovinAds(v);
                } else {
                    viewStartAppInterstitial(v);
                }
                // With "Both", each ad turn swaps the network, so AppLovin and StartApp take turns
                // starting from the current flag.
                Utility.is_interstitial_admob = !Utility.is_interstitial_admob;
            } else {
                viewStartAppInterstitial(v);
            }
            if (Utility.cnt_click == Utility.last_view) {
                // After the ad for last_view, the counter resets to first_view. It is not reset to
                // zero, so the first cycle is longer than the cycles after it.
                Utility.cnt_click = Utility.first_view;
            }
        } else {
            // Taps that fall between the two trigger counts run the action with no ad.
            clicked(v);
        }
    }

    /**
     * Loads a fresh AppLovin interstitial with a loading dialog shown. It displays the ad as soon
     * as it loads, then runs clicked() once the ad is hidden. If loading or display fails, it
     * hands over to StartApp.
     */
    void viewAppLovinAds(View v) {

        try {
            // The user can cancel the loading dialog by hand. The ad load carries on, and the ad
            // may still appear afterwards.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Ad Loading...");
            progressDialog.setCancelable(true);
            try {
                // Showing a dialog for an activity that is finishing, or whose window is gone,
                // throws BadTokenException; both cases are guarded here.
                if (!this.isFinishing()) {
                    progressDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
            // A new interstitial object is made on every ad turn, using the unit id from
            // Utility.max_interstitial.
            MaxInterstitialAd interstitialAd = new MaxInterstitialAd(Utility.max_interstitial, this);
            interstitialAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdExpanded");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdCollapsed");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdLoaded");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Shows the ad right after load; the loading dialog is closed first so it does
                    // not sit over the ad.
                    interstitialAd.showAd();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdDisplayed");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdHidden");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Interstitial Ad is hidden, continue with the clicked action
                    clicked(v);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdClicked");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.e("interstitial_ads----> ", "onAdLoadFailed");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On failure the tap does not go unanswered: StartApp gets a turn, and its
                    // callbacks call clicked().
                    viewStartAppInterstitial(v);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.e("interstitial_ads----> ", "onAdDisplayFailed");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    viewStartAppInterstitial(v);
                }
            });
            // Load the ad
            interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads and shows a StartApp interstitial. A hidden ad, an ad that was not displayed, and a
     * failed load all lead to clicked(v), so the action still runs.
     */
    private void viewStartAppInterstitial(View v) {
        StartAppAd startAppAd = new StartAppAd(this);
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
     * Clears slot 1 down to its frame, then fills native_ad_layout_1 with the AppLovin native ad
     * when it loads. If loading fails, it falls back to the remote image or to the Mrec.
     */
    private void loadAppLovinNativeAds_1() {
        frmAds_1.setVisibility(View.VISIBLE);
        lytNativeAdView_1.setVisibility(View.GONE);
        startAppCover_1.setVisibility(View.GONE);
        startAppMrec_1.setVisibility(View.GONE);
        imgNative_1.setVisibility(View.GONE);

        FrameLayout nativeAdContainer_1 = findViewById(R.id.native_ad_layout_1);
        nativeAdLoader_1 = new MaxNativeAdLoader(Utility.max_native, this);
        nativeAdLoader_1.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                // A previous native ad in this slot is destroyed before the new one takes its
                // place. The container is emptied before the new view is added, so only one ad
                // view is ever attached.
                if (nativeAd_1 != null) {
                    nativeAdLoader_1.destroy(nativeAd_1);
                }
                nativeAd_1 = ad;
                nativeAdContainer_1.removeAllViews();
                nativeAdContainer_1.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                // The fallback is chosen by ad_type_native_option: "PersonalAds" shows the remote
                // image, and anything else shows the StartApp Mrec.
                if (Utility.ad_type_native_option.equalsIgnoreCase("PersonalAds")) {
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppMrec_1.setVisibility(View.GONE);
                    imgNative_1.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_1,imgNative_1);
                } else {
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppMrec_1.setVisibility(View.VISIBLE);
                    imgNative_1.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        });
        nativeAdLoader_1.loadAd();

    }

    /**
     * Slot 2 copy of loadAppLovinNativeAds_1(), using native_ad_layout_2 and the slot 2 fields.
     */
    private void loadAppLovinNativeAds_2() {
        frmAds_2.setVisibility(View.VISIBLE);
        lytNativeAdView_2.setVisibility(View.GONE);
        startAppCover_2.setVisibility(View.GONE);
        startAppMrec_2.setVisibility(View.GONE);
        imgNative_2.setVisibility(View.GONE);

        FrameLayout nativeAdContainer_2 = findViewById(R.id.native_ad_layout_2);
        nativeAdLoader_2 = new MaxNativeAdLoader(Utility.max_native, this);
        nativeAdLoader_2.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                if (nativeAd_2 != null) {
                    nativeAdLoader_2.destroy(nativeAd_2);
                }
                nativeAd_2 = ad;
                nativeAdContainer_2.removeAllViews();
                nativeAdContainer_2.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                if (Utility.ad_type_native_option.equalsIgnoreCase("PersonalAds")) {
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppMrec_2.setVisibility(View.GONE);
                    imgNative_2.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_2,imgNative_2);
                } else {
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppMrec_2.setVisibility(View.VISIBLE);
                    imgNative_2.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        });
        nativeAdLoader_2.loadAd();

    }

    /**
     * Slot 3 copy of loadAppLovinNativeAds_1(), using native_ad_layout_3 and the slot 3 fields.
     */
    private void loadAppLovinNativeAds_3() {
        frmAds_3.setVisibility(View.VISIBLE);
        lytNativeAdView_3.setVisibility(View.GONE);
        startAppCover_3.setVisibility(View.GONE);
        startAppMrec_3.setVisibility(View.GONE);
        imgNative_3.setVisibility(View.GONE);

        FrameLayout nativeAdContainer_3 = findViewById(R.id.native_ad_layout_3);
        nativeAdLoader_3 = new MaxNativeAdLoader(Utility.max_native, this);
        nativeAdLoader_3.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                if (nativeAd_3 != null) {
                    nativeAdLoader_3.destroy(nativeAd_3);
                }
                nativeAd_3 = ad;
                nativeAdContainer_3.removeAllViews();
                nativeAdContainer_3.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                if (Utility.ad_type_native_option.equalsIgnoreCase("PersonalAds")) {
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppMrec_3.setVisibility(View.GONE);
                    imgNative_3.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_3,imgNative_3);
                } else {
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppMrec_3.setVisibility(View.VISIBLE);
                    imgNative_3.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        });
        nativeAdLoader_3.loadAd();

    }
    /**
     * Shows the remotely configured image in the given slot and opens the configured link on tap.
     * Without an image URL, the whole slot frame is hidden.
     */
    private void personalNativeAds(FrameLayout frmAds, ImageView imgNative) {
        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            frmAds.setVisibility(View.VISIBLE);
            imgNative.setVisibility(View.VISIBLE);
            Glide.with(this).load(Utility.img_url_native).into(imgNative);
            imgNative.setOnClickListener(v -> {
                // With no click URL, taps on the image do nothing.
                if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_url_native_click);
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        safedkStartActivity(this, myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            frmAds.setVisibility(View.GONE);
        }
    }

    /**
     * Works like personalNativeAds() but leaves the frame alone. Without an image URL it hides the
     * image and shows the given Mrec instead.
     */
    private void personalNativeAd(ImageView imgNative, Mrec startAppMrec) {
        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            imgNative.setVisibility(View.VISIBLE);
            Glide.with(this).load(Utility.img_url_native).into(imgNative);
            imgNative.setOnClickListener(v -> {
                if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_url_native_click);
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        safedkStartActivity(this, myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            imgNative.setVisibility(View.GONE);
            startAppMrec.setVisibility(View.VISIBLE);
        }
    }


    // for Conditional permission
    private boolean checkPermissions(int permissionID) {
        // Collects only the permissions not yet granted. If any are missing it requests them under
        // permissionID and returns false; it returns true when all are already granted.
        List<String> permissionsNeeded = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            // The request dialog is asynchronous, and the answer arrives in
            // onRequestPermissionsResult().
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), permissionID);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 102 is handled, and it only logs when the first result is granted.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("permission----> ", "Granted");
            }
        }
    }

    /**
     * Creates the status subfolder inside the base folder, then calls DownloaderFolder(). If mkdir
     * fails here, the download folder is not attempted.
     */
    void StatusSaverFolder() {
        String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + Utility.folderName + File.separator + Utility.savedstatusFolderName;

        // create a new File object representing the folder
        File folder = new File(folderPath);
        if (!folder.exists()) {
            // create the folder
            boolean success = folder.mkdir();
            if (success) {
                Log.e("MyApp", "Folder created successfully");
                DownloaderFolder();
            } else {
                Log.e("MyApp", "Error creating folder");
            }
        } else {
            DownloaderFolder();
        }
    }

    /**
     * Creates the download subfolder next to the status folder. It is called only after the status
     * folder exists or has just been created.
     */
    void DownloaderFolder() {
        String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + Utility.folderName + File.separator + Utility.downloadedFolderName;
        // create a new File object representing the folder
        File folder = new File(folderPath);
        if (!folder.exists()) {
            // create the folder
            boolean success = folder.mkdir();
            if (success) {
                Log.e("MyApp", "Folder created successfully");
            } else {
                Log.e("MyApp", "Error creating folder");
            }
        }
    }

    // Logs the call and starts the activity, skipping a null intent
    public static void safedkStartActivity(MainActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/mivora/apps/videodownloader/activities/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // ActivityNotFoundException is not caught here; it reaches the callers, which catch it and
        // show a message.
        activity.startActivity(intent);
    }
}
