/*
 * Static helper hub for the downloader screens: it holds shared mutable settings (storage paths,
 * share and policy links, ad-network choices, click counters) as public static fields that other
 * classes and the methods below read and overwrite. Plain helpers cover connectivity checks, regex
 * extraction, MIME lookup, URL building, video duration formatting and simple dialogs. Ad methods
 * route on the string fields: banner calls toggle the visibility of four caller-supplied
 * containers and fall back to the second one on failure. Interstitial calls are throttled by a
 * click counter, and each failed network hands off to a StartApp ad. Most methods expect to run on
 * the UI thread with a live Activity.
 */
package com.mivora.apps.videodownloader.UtilsClass;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivora.apps.videodownloader.R;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
    /**
     * Paths are built once, when the class loads, from the external storage root; reassigning
     * these fields afterwards changes every later reader.
     */
    public static String folder_path = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/VideoDownload/Download";
    public static String folder_status_path = Environment.getExternalStorageDirectory().
            getAbsolutePath() + "/WhatsApp/Media/.Statuses";
    public static String folder_saved_path = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/VideoDownload/Status";

    /**
     * These variants place downloads and saved statuses under the public Download directory, in
     * the folderName/downloadedFolderName and folderName/savedstatusFolderName layout that the
     * three name fields below spell out.
     */
    public static String folder_path_11 = Environment.getExternalStorageDirectory()
            + "/Download/MyVideos/MyDownload";
    public static String folder_status_path_11 = Environment.getExternalStorageDirectory()
            + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
    public static String folder_saved_path_11 = Environment.getExternalStorageDirectory()
            + "/Download/MyVideos/MyStatus";
    public static String folderName = "MyVideos";
    public static String downloadedFolderName = "MyDownload";
    public static String savedstatusFolderName = "MyStatus";

    public static int timeout = 120;
    /**
     * Counts calls to viewInterstitialAds; together with first_view and last_view it decides which
     * calls show a full-screen ad.
     */
    public static int cnt_click = 0;
    public static int first_view = 1;
    public static int last_view = 6;
    /**
     * Left null until set elsewhere; ShareApp, RateUs, MoreApp and PrivacyPolicy use a built-in
     * link whenever the matching field is null or empty.
     */
    public static String share_app_url = null;
    public static String more_app_url = null;
    public static String privacy_url = null;
    public static String is_view_more_apps = "false";
    public static String no_of_columns = "3";
    public static String app_version = "1";
    public static String notice_message = null;
    public static String click_url = null;
    public static String news_headline = null;

    /**
     * Ad unit passed to MaxInterstitialAd in viewAppLovinAds.
     */
    public static String max_interstitial = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";
    public static String max_native = "YOUR_MAX_NATIVE_AD_UNIT_ID";

    /**
     * Matched case-sensitively in the switches below: "AppLovin", "Both", "NO", "PersonalAds" and,
     * for interstitials, "StartAppVideo"; any other value reaches the default StartApp branch.
     */
    public static String ad_type_full = "AppLovin";
    public static String ad_type_banner = "AppLovin";
    public static String ad_type_native = "AppLovin";

    /**
     * In "Both" mode these pick the network; viewInterstitialAds flips is_interstitial_admob after
     * each shown ad, so networks alternate, while is_banner_admob is only read here.
     */
    public static boolean is_banner_admob = true;
    public static boolean is_interstitial_admob = true;

    /**
     * Only ad_type_banner_option is consulted in this class, to choose between a personal and a
     * StartApp banner when "Both" mode skips AppLovin.
     */
    public static String ad_type_full_option = "StartApp";
    public static String ad_type_banner_option = "StartApp";
    public static String ad_type_native_option = "StartApp";

    public static String start_native = "AppLovin";
    public static String main_native_1 = "NO";
    public static String main_native_2 = "AppLovin";
    public static String main_native_3 = "NO";
    public static String search_native = "AppLovin";
    public static String gallery_native = "AppLovin";

    public static Boolean in_back_ads_start = false;
    public static Boolean in_back_ads_main = false;

    public static boolean is_full_ads_click_time = false;
    public static boolean is_video_player_time_open = true;
    public static boolean is_dialog_cancel = false;

    public static int native_top_padding = 0;
    public static int native_bottom_padding = 0;
    public static int native_left_padding = 0;
    public static int native_right_padding = 0;
    public static int native_height = 1000;

    /**
     * Milliseconds bannerAnimation waits before each flip of the personal banner.
     */
    public static int banner_animation_time = 1000;
    public static boolean is_change_anim = false;

    /**
     * Image and click URLs for the personal banner; img_url_banner_2, when set, makes the banner
     * alternate between two images.
     */
    public static String img_url_native = null;
    public static String img_url_banner = null;
    public static String img_url_banner_2 = null;
    /**
     * Shared across all screens, so the banner that is shown next depends on every earlier flip,
     * not just those on the current screen.
     */
    public static boolean is_banner_change = true;
    /**
     * Fully qualified class name of the last screen that set up a personal banner; bannerAnimation
     * keeps looping only while it still matches the animating activity.
     */
    public static String current_activity = null;
    public static String img_url_native_click = null;
    public static String img_url_banner_click = null;

    public static String is_rate_dialog_type = "Ad_Dialog";

    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    public static String response;

    /**
     * Returns false both when no network is active and when the active one is still connecting.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns capture group 1 of the first match, or "" when nothing matches; the pattern must
     * contain at least one capturing group, because Matcher.group(1) throws otherwise.
     */
    public static String getRegexBack(String baseText, String matchingRegx) {
        String result = "";
        Pattern p = Pattern.compile(matchingRegx);
        Matcher m = p.matcher(baseText);
        if (m.find()) {
            result = m.group(1);
        }
        return result;
    }

    /**
     * Cancelable dialog; both back-press and OK simply close it, with no retry path.
     */
    public static void alertdialogInternet(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle("No Internet connection.");
        builder.setMessage("You have no internet connection");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Besides hiding the keyboard, this makes the view non-focusable, so it cannot take focus
     * again by touch until the caller re-enables focus.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        view.setFocusableInTouchMode(false);
        view.setFocusable(false);
    }

    /**
     * Looks up the type from the URL's file extension only; returns null when the platform has no
     * type for that extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Draws an opaque rounded rectangle on a transparent canvas of the same size, then paints the
     * source with SRC_IN, which keeps source pixels only where the rectangle is, leaving the
     * corners transparent. The input bitmap is only read; a new one is returned.
     */
    public Bitmap roundCornerImage(Bitmap myBitmap, float radius) {
        int width = myBitmap.getWidth();
        int height = myBitmap.getHeight();
        Bitmap rounder = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounder);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(myBitmap, rect, rect, paint);
        return rounder;
    }

    /**
     * The button label comes from the app's resources, so the context must be able to resolve
     * R.string.ok.
     */
    public static void infoDialog(Context context, String title, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss())

                .create();
        alertDialog.show();
    }

    /**
     * Message is the share description, a blank line, then the store page for this package, or
     * share_app_url in its place when that is set. Any failure, including a missing chooser
     * target, is only printed.
     */
    public static void ShareApp(Activity activity) {
        try {
            String remote_app_url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            String app_url = activity.getResources().getString(R.string.share_desc) + "\n\n" + remote_app_url;
            if (share_app_url != null && !share_app_url.isEmpty()) {
                app_url = activity.getResources().getString(R.string.share_desc) + "\n\n" + share_app_url;
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, app_url);
            activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses share_app_url, the same override as ShareApp, so one configured link serves both
     * sharing and rating.
     */
    public static void RateUs(Activity activity) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        if (share_app_url != null && !share_app_url.isEmpty()) {
            uri = Uri.parse(share_app_url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Only a missing handler is caught; a toast tells the user instead of crashing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Unable to find market app", Toast.LENGTH_SHORT).show();
        }
    }

    public static void MoreApp(Activity activity) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio");
        if (more_app_url != null && !more_app_url.isEmpty()) {
            uri = Uri.parse(more_app_url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The toast text is shared with the other link helpers, although this one opens a web page.
     */
    public static void PrivacyPolicy(Activity activity) {
        Uri uri = Uri.parse("https://policy.example/privacy-policy.html");
        if (privacy_url != null && !privacy_url.isEmpty()) {
            uri = Uri.parse(privacy_url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true for every context; the context argument is not read.
     */
    public static boolean checkPermission(Context context) {
        return true;
    }

    /**
     * Returns true for every context, like checkPermission.
     */
    public static boolean checkWritePermission(Context context) {
        return true;
    }

    public static String stdUrl(String passedUrl) {
        String url = passedUrl.trim().replaceAll(" ", "");
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        } else {
            return "http://" + url;
        }
    }

    public static String getGoogleSearchUrl(String text) {

        // Runs of spaces are collapsed before being turned into '+': "cats    dogs" with four
        // spaces becomes "cats+dogs". Everything else is percent-encoded, so "&", "#" and "+"
        // stay part of the words.
        text = Uri.encode(text.trim().replaceAll("   ", " ").replaceAll("  ", " ")).replaceAll("%20", "+");

        return "https://google.com/search?q=" + text;
    }

    /**
     * MediaPlayer.create returns null when the source cannot be opened; the resulting
     * NullPointerException is caught and null is returned. Worked example: 125500 ms gives s =
     * 125, m = 2, s = 5, so "02:05". Minutes are not wrapped into hours, so 3725 s gives "62:05".
     */
    public static String getTimeDuration(Activity activity, String vidPath) {
        try {
            MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(vidPath));
            int duration = mp.getDuration();
            mp.release();
            long s = duration / 1000;
            long m = s / 60;
            s = s % 60;
            @SuppressLint("DefaultLocale") String time = String.format("%02d:%02d", m, s);
            return time;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*----------------------------------------------Ads Methods----------------------------------------------*/

    /*----------------- Banner Ads ------------------*/

    public static void viewBannerAds(Activity activity, LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout frmAdViewMax, LinearLayout lytAdView4, ImageView imgBanner) {
        // Dispatches on ad_type_banner. The four containers are used as: the first is always
        // hidden, the second holds the StartApp banner, the third the AppLovin banner, the fourth
        // the personal image banner.
        switch (ad_type_banner) {
            case "AppLovin":
                viewAppLovin(activity, lytAdView1, lytAdView2, frmAdViewMax, lytAdView4);
                break;
            case "Both":
                // In "Both" mode a false is_banner_admob chooses between a personal banner and
                // StartApp using ad_type_banner_option.
                if (is_banner_admob) {
                    viewAppLovin(activity, lytAdView1, lytAdView2, frmAdViewMax, lytAdView4);
                } else {
                    if (ad_type_banner_option.equals("PersonalAds")) {
                        personalBannerAds(activity, lytAdView1, lytAdView2, frmAdViewMax, lytAdView4, imgBanner);
                    } else {
                        viewStartAppBanner(lytAdView1, lytAdView2, frmAdViewMax, lytAdView4);
                    }
                }
                break;
            case "NO":
                hideBannerAds(lytAdView1, lytAdView2, frmAdViewMax, lytAdView4);
                break;
            case "PersonalAds":
                personalBannerAds(activity, lytAdView1, lytAdView2, frmAdViewMax, lytAdView4, imgBanner);
                break;
                default:
                    viewStartAppBanner(lytAdView1, lytAdView2, frmAdViewMax, lytAdView4);
                    break;
        }
    }

    /**
     * Shows only the third container and drives the MaxAdView found by id in the activity's
     * current layout, so that layout must contain R.id.max_banner_ad_view or the listener call
     * fails.
     */
    public static void viewAppLovin(final Activity activity, LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout frmAdViewMax, LinearLayout lytAdView4) {
        lytAdView1.setVisibility(View.GONE);
        lytAdView2.setVisibility(View.GONE);
        frmAdViewMax.setVisibility(View.VISIBLE);
        lytAdView4.setVisibility(View.GONE);
        MaxAdView adView;
        adView = activity.findViewById(R.id.max_banner_ad_view);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            // Hiding, load failure and display failure all switch the slot to the StartApp
            // container, so a banner area stays visible when AppLovin gives nothing.
            @Override
            public void onAdHidden(MaxAd ad) {
                viewStartAppBanner(lytAdView1, lytAdView2, frmAdViewMax, lytAdView4);
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                viewStartAppBanner(lytAdView1, lytAdView2, frmAdViewMax, lytAdView4);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                viewStartAppBanner(lytAdView1, lytAdView2, frmAdViewMax, lytAdView4);
            }
        });
        // Auto-refresh keeps reloading after the first load; later failures land in the same
        // fallback callbacks.
        adView.loadAd();
        adView.startAutoRefresh();
    }

    /**
     * Shows only the second container; the third parameter is the AppLovin container in the
     * callers here.
     */
    public static void viewStartAppBanner(LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4) {

        lytAdView1.setVisibility(View.GONE);
        lytAdView2.setVisibility(View.VISIBLE);
        lytAdView3.setVisibility(View.GONE);
        lytAdView4.setVisibility(View.GONE);
    }

    /**
     * Same pattern as viewStartAppBanner, but only the third container is shown.
     */
    public static void viewStartAppCover(LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4) {
        lytAdView1.setVisibility(View.GONE);
        lytAdView2.setVisibility(View.GONE);
        lytAdView3.setVisibility(View.VISIBLE);
        lytAdView4.setVisibility(View.GONE);
    }

    /**
     * Used for the "NO" setting: every slot is hidden and no ad is requested.
     */
    private static void hideBannerAds(LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4) {
        lytAdView1.setVisibility(View.GONE);
        lytAdView2.setVisibility(View.GONE);
        lytAdView3.setVisibility(View.GONE);
        lytAdView4.setVisibility(View.GONE);
    }

    // Start Banner
    public static void personalBannerAds(Activity activity, LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4, ImageView imgBanner) {
        // Records this screen's class name in current_activity before anything else, since
        // bannerAnimation uses it to know when to stop; if the lookup fails, current_activity
        // keeps its previous value.
        PackageManager pm = activity.getPackageManager();
        ActivityInfo at = null;
        try {
            at = pm.getActivityInfo(activity.getComponentName(), 0);
            current_activity = at.name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        lytAdView1.setVisibility(View.GONE);
        lytAdView2.setVisibility(View.GONE);
        lytAdView3.setVisibility(View.GONE);

        // Without a first image URL the personal slot is skipped and the StartApp container is
        // shown instead.
        if (img_url_banner != null && !img_url_banner.isEmpty()) {

            lytAdView4.setVisibility(View.VISIBLE);

            Glide.with(activity).load(img_url_banner).into(imgBanner);

            // A tap opens img_url_banner_click in any handler for ACTION_VIEW; with no click URL
            // set, taps do nothing.
            imgBanner.setOnClickListener(v -> {
                if (img_url_banner_click != null && !img_url_banner_click.isEmpty()) {
                    Uri uri = Uri.parse(img_url_banner_click);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "Unable to find image", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Starts the flip loop; it needs a Looper on the calling thread because the Handler is
            // created with no arguments.
            bannerAnimation(activity, imgBanner);
        } else {
            viewStartAppBanner(lytAdView1, lytAdView2, lytAdView3, lytAdView4);
        }

    }

    @SuppressLint("ObjectAnimatorBinding")
    private static void bannerAnimation(Activity activity, ImageView imgBanner) {
        // Each cycle: wait banner_animation_time ms (1000 by default), turn the image edge-on to
        // 90 degrees over 300 ms, swap the picture while it is invisible, then turn it from -90
        // back to 0 over 300 ms, about 1.6 s per cycle with the defaults.
        new Handler().postDelayed(() -> imgBanner.animate().rotationX(90).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The swap only happens when a second image exists; then the shared flag
                        // alternates the two URLs, and Glide's IllegalArgumentException, thrown
                        // for an activity that is already destroyed, is caught.
                        if (img_url_banner_2 != null && !img_url_banner_2.isEmpty()) {
                            if (is_banner_change) {
                                try {
                                    Glide.with(activity).load(img_url_banner_2).into(imgBanner);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    Glide.with(activity).load(img_url_banner).into(imgBanner);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                            is_banner_change = !is_banner_change;
                        }
                        // Resetting to -90 makes the new image rotate in from the opposite side
                        // instead of swinging back along the path it left by.
                        imgBanner.setVisibility(View.GONE);
                        imgBanner.setRotationX(-90f);
                        imgBanner.setVisibility(View.VISIBLE);
                        // Clearing the listener stops this return rotation from re-entering
                        // onAnimationEnd and swapping the image twice.
                        imgBanner.animate().rotationX(0).setDuration(300).setListener(null);

                        // The loop reschedules itself only while current_activity still contains
                        // this activity's local class name; once another screen sets up a personal
                        // banner, this loop ends at its next tick.
                        if (current_activity.contains(activity.getLocalClassName())) {
                            try {
                                bannerAnimation(activity, imgBanner);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }), banner_animation_time);
    }
    // End Banner

    /*---------------------- Interstitial Ads ----------------------*/

    public static void viewInterstitialAds(Activity activity) {
        // With the defaults, first_view = 1 and last_view = 6, call 1 shows an ad, calls 2 to 5 do
        // not, call 6 shows one and resets the counter to 1, so call 11 is the next; after the
        // first ad, every fifth call shows one.
        cnt_click++;
        if (cnt_click == first_view || cnt_click == last_view) {
            switch (ad_type_full) {
                case "AppLovin":
                    viewAppLovinAds(activity);
                    break;
                // Alternates networks per shown ad by flipping is_interstitial_admob after each
                // use.
                case "Both":
                    if (is_interstitial_admob)
                        viewAppLovinAds(activity);
                    else
                        viewStartAppAds(activity);
                    is_interstitial_admob = !is_interstitial_admob;
                    break;
                case "StartAppVideo":
                    viewStartVideoAds(activity);
                    break;
                    default:
                viewStartAppAds(activity);
                break;
            }
            // Resetting to first_view rather than zero is what prevents a second immediate show:
            // the next call makes the counter first_view + 1.
            if (cnt_click == last_view) {
                cnt_click = first_view;
            }
        }

    }

    /**
     * Shows a progress dialog, loads a MAX interstitial and displays it as soon as it loads. The
     * dialog is not shown if the activity is finishing, and a stale window token is tolerated.
     */
    public static void viewAppLovinAds(Activity activity) {
        try {
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Ad Loading...");
            dialog.setCancelable(true);
            try {
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
            MaxInterstitialAd interstitialAd;
            interstitialAd = new MaxInterstitialAd(max_interstitial, activity);
            // Every callback dismisses the dialog if it is still up, so it closes whichever event
            // comes first.
            interstitialAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdLoaded");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    interstitialAd.showAd();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdDisplayed");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdHidden");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdClicked");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.e("interstitial_ads----> ", "onAdLoadFailed");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    viewStartAppAds(activity);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.e("interstitial_ads----> ", "onAdDisplayFailed");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    viewStartAppAds(activity);
                }

                @Override
                public void onAdExpanded(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdExpanded");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdCollapsed");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Any exception while building or loading the ad is printed and swallowed; in that
            // case the dialog may remain open until the user cancels it.
            interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a StartApp video ad and shows it only if it reports ready on arrival; a failed
     * request falls back to the standard StartApp interstitial.
     */
    public static void viewStartVideoAds(final Activity activity) {
        StartAppAd rewardedVideo = new StartAppAd(activity);
        rewardedVideo.loadAd(StartAppAd.AdMode.VIDEO, new AdEventListener() {

            @Override
            public void onReceiveAd(Ad ad) {
                if (rewardedVideo.isReady()) {
                    rewardedVideo.showAd();
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                viewStartAppAds(activity);
            }
        });
    }

    /**
     * Last step of every fallback chain: the ad is shown as soon as it arrives, and a failure to
     * receive one is ignored, so no further fallback is tried.
     */
    public static void viewStartAppAds(Activity activity) {
        final StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {

                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {

                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {

            }
        });
    }
}
