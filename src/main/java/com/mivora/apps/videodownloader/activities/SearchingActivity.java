/*
 * Runs an in-app browser that finds video links on the pages it shows and lets the user download
 * or open them. Typed text, the shortcut icons and an address passed in the intent all go through
 * reloadURL. reloadURL starts IsOnline, which probes the address and then loads it in the WebView,
 * or loads a search page for the raw text when the probe fails. As pages load,
 * BrowserWebViewClient keeps strURL, strTitle and the address bar in step and fills listVideos. On
 * most sites it does this by probing each loaded resource for a video Content-Type; on Dailymotion
 * and Vimeo addresses it fetches quality links instead. The download button reads listVideos and
 * shows a dialog that depends on how many entries it holds, then downloads through DownloadManager
 * or NotificationAsync, or hands the link to a video player. The ad area is chosen from
 * Utility.search_native in onCreate, and the current address is saved on every pause for the
 * "restore" start-up option.
 */
package com.mivora.apps.videodownloader.activities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.RowModelClass.NotiTaskItem;
import com.mivora.apps.videodownloader.RowModelClass.URLVideoSize;
import com.mivora.apps.videodownloader.UtilsClass.MyArrayList;
import com.mivora.apps.videodownloader.UtilsClass.NotificationAsync;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.mivora.apps.videodownloader.vimeolibs.OnVimeoExtractionListener;
import com.mivora.apps.videodownloader.vimeolibs.VimeoExtractor;
import com.mivora.apps.videodownloader.vimeolibs.VimeoVideo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.startapp.sdk.ads.banner.Cover;
import com.startapp.sdk.ads.banner.Mrec;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchingActivity extends AppCompatActivity implements View.OnClickListener
{
    //ads
    FrameLayout frmAds;
    ImageView imgNative;
    /**
     * The AppLovin ad currently shown; kept so the loader can destroy it when a newer ad arrives.
     */
    MaxAd nativeAd;
    MaxNativeAdLoader nativeAdLoader;
    Cover startAppCover;
    Mrec startAppMrec;
    LinearLayout lytNativeAdView;

    private ImageView imgRefresh;
    private EditText editSearch;
    private ImageView imgSearch;
    private ProgressBar progressBar;
    private WebView webView;
    private TextView txtHowToDownload;
    LinearLayout lytDefaultScreen;
    ImageView imgBack;

    private ImageView imgFacebook, imgInstagram, imgVimeo, imgDailyMotion, imgTwitter, imgGift;
    private ImageView imgDownload;

    /**
     * Set by a back press on a site home page or search page, so that a second such press in a row
     * leaves the activity; onClick and the other branch of onBackPressed reset it.
     */
    boolean is_close = false;

    /**
     * Starts at 200 and is raised by one before each download on API levels below 23, so the first
     * NotificationAsync gets id 201, the next 202, and so on.
     */
    private int notificationId = 200;
    /**
     * Each NotificationAsync started by downloadVideo, paired with its notification id.
     */
    ArrayList<NotiTaskItem> listAsync = new ArrayList<NotiTaskItem>();

    String TAG = "WebBrowser---> ";
    /**
     * Last Dailymotion address handed to checkDailymotion; doUpdateVisitedHistory compares against
     * it so the same address is not fetched again while it stays current.
     */
    private String dailymotionURLLast = "";
    /**
     * This is cleared at each page start and before each extraction. It is filled on the UI thread
     * with the probes' results and by the HTTP response handler, and by the Vimeo callback.
     */
    ArrayList<URLVideoSize> listVideos = new ArrayList<URLVideoSize>();
    /**
     * Title of the current page, used as the first part of every download dialog line.
     */
    private String strTitle = "";
    /**
     * Address of the current page as shown in the address bar, with about:blank stored as an empty
     * string; onBackPressed and onLoadResource decide by it.
     */
    private String strURL = "";

    /**
     * Last Vimeo address handed to checkVimeo, so the same address is not extracted twice in a
     * row.
     */
    private String vimeoURLLast = "";
    boolean is_default = true;
    /**
     * Address handed in under the "str_url" intent extra; when it is non-empty, InternetConnection
     * skips the start-up page.
     */
    String str_url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);
        // ADJUST_PAN moves the window up rather than resizing it when the keyboard opens, so the
        // WebView keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Must run first: every later step in onCreate uses the views it looks up.
        findViews();

        is_default = true;

        Utility.checkWritePermission(SearchingActivity.this);

        // Utility.search_native selects the ad: an AppLovin native ad, the StartApp cover, an
        // image ad from Utility settings, none for "NO", or the StartApp Mrec for any other value.
        // A null or empty setting hides the ad area.
        if (Utility.search_native!=null && !Utility.search_native.isEmpty()){
            switch (Utility.search_native) {
                case "AppLovin":
                    frmAds.setVisibility(View.VISIBLE);
                    loadAppLovinNativeAds();
                    break;
                case "StartAppCover":
                    frmAds.setVisibility(View.VISIBLE);
                    startAppCover.setVisibility(View.VISIBLE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.GONE);
                    break;
                case "PersonalAds":
                    frmAds.setVisibility(View.VISIBLE);
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds,imgNative);
                    break;
                case "NO":
                    frmAds.setVisibility(View.GONE);
                    break;
                default:
                    frmAds.setVisibility(View.VISIBLE);
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.VISIBLE);
                    imgNative.setVisibility(View.GONE);
                    break;
            }
        } else {
            frmAds.setVisibility(View.GONE);
        }


        str_url = getIntent().getStringExtra("str_url");

        // An address passed in is probed and loaded at once when online; the shortcut screen stays
        // until IsOnline swaps in the WebView.
        if (str_url != null && !str_url.isEmpty()) {
            strURL = str_url;
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL(strURL);
            }
        }

        // The WebView clients are installed here, still inside onCreate, also when offline. The
        // reloadURL started above delivers onPostExecute on the main thread, which cannot run
        // before onCreate returns, so the clients are in place by then.
        InternetConnection();

        // The address bar cannot take focus until it is first touched, so the keyboard does not
        // open on launch. AddressBarTouchListener turns focus back on.
        editSearch.setFocusableInTouchMode(false);
        editSearch.setFocusable(false);

        editSearch.setOnTouchListener(new AddressBarTouchListener());

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Go, Done, Search and Next on the keyboard all submit the typed text. Returning false
            // still lets the editor run its own default action.
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_NEXT)
            {
                Utility.hideSoftKeyboard(SearchingActivity.this, editSearch);
                strURL = editSearch.getText().toString();

                if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                    Utility.alertdialogInternet(SearchingActivity.this);
                } else {
                    reloadURL(strURL);
                }
            }
            return false;
        }
        });

        // JavaScript is enabled here and again in initView; zoom and its controls are turned off.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        // Loads strURL as it stands now, which is the passed address or empty; the probed load
        // from reloadURL arrives later, once IsOnline finishes.
        webView.loadUrl(strURL);

        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key release steps back through page history for as long as the WebView
                // has any.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && webView.canGoBack()) {
                    webViewGoBack();
                    return true;
                }

                // With no history left, back on a site home page or search results returns to the
                // shortcut screen. Only the back presses handled here are consumed; other keys
                // reach the page.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !editSearch.getText().toString().isEmpty()) {
                    // Dailymotion and Google search use contains, so any page under those
                    // addresses counts, while the other sites match only their bare home address
                    // with or without a trailing slash.
                    if (editSearch.getText().toString().equals("https://m.facebook.com")
                            || editSearch.getText().toString().equals("https://m.facebook.com/")

                            || editSearch.getText().toString().equals("https://www.instagram.com")
                            || editSearch.getText().toString().equals("https://www.instagram.com/")

                            || editSearch.getText().toString().equals("https://vimeo.com")
                            || editSearch.getText().toString().equals("https://vimeo.com/")

                            || editSearch.getText().toString().contains("https://www.dailymotion.com")
                            || editSearch.getText().toString().contains("https://www.dailymotion.com/")

                            || editSearch.getText().toString().equals("https://mobile.twitter.com")
                            || editSearch.getText().toString().equals("https://mobile.twitter.com/")
                            || editSearch.getText().toString().contains("https://www.google.com/search?q="))

                    {
                        webView.setVisibility(View.GONE);
                        lytDefaultScreen.setVisibility(View.VISIBLE);
                        strURL = "";
                        editSearch.setText("");
                        // Loading the cleared strURL moves the hidden WebView off the site it was
                        // showing.
                        webView.loadUrl(strURL);
                        return true;
                    }
                }
                return false;
            }
        });

    }

    private void webViewGoBack() {
        webView.goBack();
    }

    @Override
    public void onBackPressed()
    {
        if (!strURL.isEmpty()
                && (strURL.equals("https://m.facebook.com")
                    || strURL.equals("https://m.facebook.com/")

                    || strURL.equals("https://www.instagram.com")
                    || strURL.equals("https://www.instagram.com/")

                    || strURL.equals("https://vimeo.com")
                    || strURL.equals("https://vimeo.com/")

                    || strURL.contains("https://www.dailymotion.com")
                    || strURL.contains("https://www.dailymotion.com/")

                    || strURL.equals("https://mobile.twitter.com")
                    || strURL.equals("https://mobile.twitter.com/")

                    || strURL.equals("about:blank")
                    || strURL.contains("https://www.google.com/search?q=")))
        {
            webView.setVisibility(View.GONE);
            lytDefaultScreen.setVisibility(View.VISIBLE);
            editSearch.setText("");

            if (is_close) {
                super.onBackPressed();
            }
            is_close = true;
        } else if (lytDefaultScreen.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            is_close = false;
        }
    }

    private void findViews()
    {
        imgRefresh = findViewById(R.id.img_refresh);
        editSearch = findViewById(R.id.edit_search);
        imgSearch = findViewById(R.id.img_search);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webView);
        txtHowToDownload = findViewById(R.id.txt_how_to_download);
        lytDefaultScreen = findViewById(R.id.default_screen);
        imgFacebook = findViewById(R.id.img_facebook);
        imgInstagram = findViewById(R.id.img_instagram);
        imgVimeo = findViewById(R.id.img_vimeo);
        imgDailyMotion = findViewById(R.id.img_daily_motion);
        imgTwitter = findViewById(R.id.img_twitter);
        imgGift = findViewById(R.id.img_gift);
        imgDownload = findViewById(R.id.img_download);

        //ads
        frmAds = findViewById(R.id.frm_ads);
        lytNativeAdView = findViewById(R.id.lyt_native_ad_view);
        startAppCover = findViewById(R.id.startAppCover);
        startAppMrec = findViewById(R.id.startAppMrec);
        imgNative = findViewById(R.id.img_native_ads);

        // Tints the refresh and search icons with color_1.
        imgRefresh.setColorFilter(ContextCompat.getColor(SearchingActivity.this, R.color.color_1), android.graphics.PorterDuff.Mode.SRC_IN);
        imgSearch.setColorFilter(ContextCompat.getColor(SearchingActivity.this, R.color.color_1), android.graphics.PorterDuff.Mode.SRC_IN);

        /*SetListener*/
        imgRefresh.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        txtHowToDownload.setOnClickListener(this);

        imgFacebook.setOnClickListener(this);
        imgInstagram.setOnClickListener(this);
        imgVimeo.setOnClickListener(this);
        imgDailyMotion.setOnClickListener(this);
        imgTwitter.setOnClickListener(this);
        imgGift.setOnClickListener(this);

        imgBack = findViewById(R.id.img_back);
        // The toolbar back arrow closes the activity outright, without going through page history.
        imgBack.setOnClickListener(view -> {finish();});

    }

    @Override
    public void onClick(View v)
    {
        // Every click resets is_close, so the two-press exit from onBackPressed starts over.
        is_close = false;
        // Refresh and search do the same thing: they take the address bar text as typed and probe
        // and load it again.
        if (v == imgRefresh)
        {
            Utility.hideSoftKeyboard(SearchingActivity.this, editSearch);
            strURL = editSearch.getText().toString();

            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL(strURL);
            }
        }
        else if (v == imgSearch)
        {
            Utility.hideSoftKeyboard(SearchingActivity.this, editSearch);
            strURL = editSearch.getText().toString();

            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL(strURL);
            }
        }
        else if (v == txtHowToDownload)
        {
            startActivity(new Intent(SearchingActivity.this, HelpsActivity.class));
        }
        else if(v == imgFacebook)
        {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                // Each shortcut loads the site's home address through the same online check and
                // probe as typed text.
                reloadURL("https://m.facebook.com");
            }
        }
        else if(v == imgInstagram)
        {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("https://www.instagram.com");
            }
        }
        else if(v == imgVimeo)
        {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("https://vimeo.com");
            }
        }
        else if(v == imgDailyMotion)
        {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("https://www.dailymotion.com");
            }
        }
        else if(v == imgTwitter)
        {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("https://mobile.twitter.com");
            }
        }
        else if(v == imgGift)
        {
            // Example: with first_view at 3, cnt_click becomes 2 just before viewInterstitialAds
            // runs.
            Utility.cnt_click = Utility.first_view - 1;
            Utility.viewInterstitialAds(SearchingActivity.this);
        }

    }

    /**
     * Loads one AppLovin native ad into native_ad_layout. A failure falls back to the image ad or
     * the StartApp Mrec.
     */
    void loadAppLovinNativeAds(){
        FrameLayout nativeAdContainer = findViewById(R.id.native_ad_layout);

        nativeAdLoader = new MaxNativeAdLoader(Utility.max_native, SearchingActivity.this);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable final MaxNativeAdView nativeAdView, @NonNull final MaxAd ad) {
                // Destroys the previous ad before keeping the new one, so only the latest ad holds
                // loader resources.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }

                nativeAd = ad;

                // Emptying the container first means a later ad replaces the earlier view instead
                // of stacking under it.
                nativeAdContainer.removeAllViews();

                nativeAdContainer.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                // The fallback is chosen by Utility.ad_type_native_option, compared without regard
                // to case.
                if (Utility.ad_type_native_option.equalsIgnoreCase("PersonalAds")) {
                    frmAds.setVisibility(View.VISIBLE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds,imgNative);
                } else {
                    frmAds.setVisibility(View.VISIBLE);
                    startAppMrec.setVisibility(View.VISIBLE);
                    imgNative.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
            }
        });

        nativeAdLoader.loadAd();
    }

    /**
     * Shows the image at Utility.img_url_native with Glide and hides the ad area when that address
     * is null or empty. A tap opens img_url_native_click in whatever app handles ACTION_VIEW, and
     * a toast appears when none can.
     */
    private void personalNativeAds(FrameLayout frm_ads, ImageView imgNative) {
        if (Utility.img_url_native!=null && !Utility.img_url_native.isEmpty()){
            frm_ads.setVisibility(View.VISIBLE);
            imgNative.setVisibility(View.VISIBLE);
            Glide.with(this).load(Utility.img_url_native).into(imgNative);
            imgNative.setOnClickListener(view -> {
                if (Utility.img_url_native_click!=null && !Utility.img_url_native_click.isEmpty()){
                    Uri uriUrl = Uri.parse(Utility.img_url_native_click);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    try {
                        startActivity(launchBrowser);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    } }
            });
        } else {
            frm_ads.setVisibility(View.GONE);
        }
    }

    /**
     * Start-up setting: 0, the default, loads nothing; 1 loads the home page setting, which
     * defaults to about:blank; 2 loads the address saved by saveLastPage, which defaults to empty.
     * Each one found goes through reloadURL and its probe.
     */
    private void firstOpen()
    {
        SharedPreferences settingsPref = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        String strHome = settingsPref.getString("settings_home_page_url", "about:blank");
        // start-up strategy
        int startUpStrategy = settingsPref.getInt("settings_start_up_page", 0);
        // load homepage
        if (startUpStrategy == 1)
        {
            reloadURL(strHome);
        }

        // restore
        if (startUpStrategy == 2)
        {
            SharedPreferences mainPref = getSharedPreferences("video_downloader_main", MODE_PRIVATE);
            String last_url = mainPref.getString("settings_last_page_url", "");
            reloadURL(last_url);
        }
    }

    /**
     * Warns when offline; otherwise it runs the start-up page only when no address came with the
     * intent.
     */
    void InternetConnection() {
        if (!Utility.isNetworkConnected(SearchingActivity.this)) {
            Utility.alertdialogInternet(SearchingActivity.this);
        } else if (str_url == null || str_url.isEmpty()) {
            // An address handed in is loaded instead of the start-up page.
            firstOpen();
        }
        // Set up offline too, so detection and download work once the network returns.
        initView();
    }

    /**
     * Installs the download listener, the page settings and both WebView clients.
     */
    private void initView()
    {
        imgDownload.setOnClickListener(new DownloadClickListener());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);

        // The storage and cache setters are called by reflection, and all of them share one try.
        // If getMethod cannot find a setter, the NoSuchMethodException is logged and every setter
        // after it in the block is skipped, so their order matters.
        try
        {
            Log.d(TAG, "Enabling HTML5-Features");
            @SuppressWarnings("rawtypes")
            Class[] boolArgs = new Class[1];
            boolArgs[0] = Boolean.TYPE;
            Method m1 = WebSettings.class.getMethod("setDomStorageEnabled", boolArgs);
            m1.invoke(settings, Boolean.TRUE);

            Method m2 = WebSettings.class.getMethod("setDatabaseEnabled", boolArgs);
            m2.invoke(settings, Boolean.TRUE);

            Method m3 = WebSettings.class.getMethod("setDatabasePath", new Class[]
                    { String.class });
            m3.invoke(settings, "/data/data/" + getPackageName() + "/databases/");

            Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]
                    { long.class });
            // The int 8 × 1024 × 1024 = 8,388,608 bytes (8 MB) is widened to the long parameter by
            // invoke.
            m4.invoke(settings, 1024 * 1024 * 8);

            Method m5 = WebSettings.class.getMethod("setAppCachePath", new Class[]
                    { String.class });
            m5.invoke(settings, "/data/data/" + getPackageName() + "/cache/");

            Method m6 = WebSettings.class.getMethod("setAppCacheEnabled", boolArgs);
            m6.invoke(settings, Boolean.TRUE);

            Log.d(TAG, "Enabled HTML5-Features");
        }
        catch (NoSuchMethodException e)
        {
            Log.e(TAG, "Reflection fail", e);
        }
        catch (InvocationTargetException e)
        {
            Log.e(TAG, "Reflection fail", e);
        }
        catch (IllegalAccessException e)
        {
            Log.e(TAG, "Reflection fail", e);
        }

        // The clients are installed last; until then no page events reach startedPage, checkVideo
        // or the extractors.
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new BrowserWebViewClient());
    }

    /**
     * Feeds page events into the activity: each one updates the address bar and title, address
     * changes start Dailymotion or Vimeo extraction, and loaded resources are probed for video.
     */
    class BrowserWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Shows the progress bar for the new navigation; returning the default result lets the
            // WebView load the address itself.
            progressBar.setVisibility(View.VISIBLE);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // startedPage clears listVideos, so links found on the previous page are dropped at
            // each new page start.
            startedPage(url, view.getTitle());
        }

        @Override
        public void onPageCommitVisible(WebView view, String url)
        {
            super.onPageCommitVisible(view, url);
            loadingPage(url, view.getTitle());
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            super.doUpdateVisitedHistory(view, url, isReload);
            // The history callback also fires for in-page address changes, so the address bar and
            // the extraction checks follow those too.
            loadingPage(url, view.getTitle());

            // Dailymotion and Vimeo extraction start once for each new address, not once per
            // history update.
            if (url.contains("dailymotion.com") && !dailymotionURLLast.equals(url))
            {
                dailymotionURLLast = url;
                checkDailymotion(url);
            }

            if (url.contains("vimeo.com") && !vimeoURLLast.equals(url))
            {
                vimeoURLLast = url;
                checkVimeo(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            finishedPage(url, view.getTitle());
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
            Log.e("myLog====> ", url);
            // Every resource is probed, except while the current page is on YouTube, SoundCloud,
            // Dailymotion or Vimeo; those last two rely on their own extractors instead.
            if (strURL != null && !strURL.contains("youtube.com") && !strURL.contains("soundcloud.com") && !strURL.contains("dailymotion.com") && !strURL.contains("vimeo.com"))
            {
                checkVideo(url);
            }
        }

    }

    class ProgressChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);

            // The bar is shown on every progress step and hidden only when the page reaches 100.
            if (newProgress == 100)
            {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The only page callback that clears listVideos; loadingPage and finishedPage keep what was
     * found. about:blank is shown as an empty address bar.
     */
    private void startedPage(String url, String title)
    {
        listVideos.clear();
        strTitle = title;

        if (url.equals("about:blank"))
        {
            url = "";
        }
        strURL = url;
        editSearch.setText(strURL);
    }

    /**
     * Same as startedPage but without clearing listVideos, since it runs while the page is still
     * loading and detection is already under way.
     */
    private void loadingPage(String url, String title)
    {
        strTitle = title;

        if (url.equals("about:blank"))
        {
            url = "";
        }
        strURL = url;
        editSearch.setText(strURL);
    }

    private void finishedPage(String url, String title)
    {
        strTitle = title;

        if (url.equals("about:blank"))
        {
            url = "";
        }
        strURL = url;
        editSearch.setText(strURL);
    }

    /**
     * AsyncTask.execute runs tasks one at a time on its serial executor, so probes from quick
     * repeated calls finish in the order they were made.
     */
    private void reloadURL(String url)
    {
        new IsOnline().execute(url);
    }

    /**
     * Runs one thread per resource. Only the response headers are read here, to get the content
     * type and length.
     */
    private void checkVideo(final String sourceURL)
    {
        new Thread() {
            @Override
            public void run() {
                URL url = null;
                URLConnection urlConn = null;

                try {
                    url = new URL(sourceURL);
                    urlConn = url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (urlConn != null) {

                    // A missing Content-Type, or one without "video" in it, adds nothing for that
                    // resource.
                    String urlType = urlConn.getHeaderField("Content-Type");

                    if (urlType != null && urlType.contains("video")) {

                        Log.d("myLogVideo", sourceURL);
                        int contentLength = urlConn.getContentLength();
                        // Bytes become megabytes cut down to one decimal. Example: 5,500,000 /
                        // 1,048,576 ≈ 5.245, times 10 gives 52.45, cast to 52, so 5.2. An unknown
                        // length of -1 ends up as 0.0.
                        double conLenM = (int) ((contentLength / 1048576D) * 10) / 10.00;

                        // Only sizes above 0.1 MB are kept, which after truncation means at least
                        // 209,716 bytes. Small resources and ones of unknown length are never
                        // listed.
                        if (conLenM > 0.1) {
                            URLVideoSize urlVideoSize = new URLVideoSize(sourceURL, conLenM + " MB");
                            // CheckExist keeps the same link from being listed twice when a page
                            // loads one resource repeatedly. The list is only changed on the UI
                            // thread, which also clears and reads it.
                            runOnUiThread(() -> {
                                if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                                    listVideos.add(urlVideoSize);
                                }
                            });
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * Decides whether the text is a reachable address, then loads it or a search for it. Its own
     * strURL shadows the activity's field, which is only updated later by the page callbacks.
     */
    private class IsOnline extends AsyncTask<String, Void, Boolean> {

        private String strURL = "";
        private String query = "";

        @Override
        protected Boolean doInBackground(String... params) {
            // query keeps the text as typed for the search fallback, while strURL is normalised by
            // Utility.stdUrl before it is connected to.
            strURL = params[0];
            query = params[0];

            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Objects.requireNonNull(cm.getActiveNetworkInfo()).isConnectedOrConnecting()) {

                    strURL = Utility.stdUrl(strURL);
                    URL url = new URL(strURL);
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Allows one second to connect; no read timeout is set.
                    urlc.setConnectTimeout(1000);
                    urlc.connect();
                    // Only a 200 response counts as reachable. Any other code triggers one retry,
                    // with an "http://" address moved to "https://".
                    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return true;
                    } else {
                        strURL = strURL.replaceFirst("^http://", "https://");
                        url = new URL(strURL);
                        urlc = (HttpURLConnection) url.openConnection();
                        urlc.setConnectTimeout(1000);
                        urlc.connect();
                        return urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
                    }
                } else {
                    return false;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The normalised address is loaded on success; otherwise the search address built by
            // Utility.getGoogleSearchUrl from the raw text.
            if (result) {
                webView.loadUrl(strURL);
            } else {
                webView.loadUrl(Utility.getGoogleSearchUrl(query));
            }

            // The browser replaces the shortcut screen whichever page was loaded.
            webView.setVisibility(View.VISIBLE);
            lytDefaultScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches a Dailymotion page so that ClientResponse can read its quality links. listVideos is
     * emptied first, and it stays empty when the fetch or the parse fails.
     */
    private void checkDailymotion(String pageURL)
    {
        listVideos.clear();

        pageURL = pageURL.replaceAll(" ", "");
        // Keeps only the first http or https address found in the space-stripped text; with none,
        // a toast is shown and nothing is fetched.
        String newUrl = Utility.getRegexBack(pageURL, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)");

        if (newUrl.isEmpty())
        {
            Toast.makeText(SearchingActivity.this, "Please Check Url. if correct!", Toast.LENGTH_SHORT).show();
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The page is requested with a desktop Chrome user agent.
        client.setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
        client.get(newUrl, new ClientResponse());
    }

    /**
     * Reads the quality links out of the fetched Dailymotion page into listVideos.
     */
    class ClientResponse extends TextHttpResponseHandler
    {
        @Override
        public void onStart()
        {
            // Initiated the request
        }

        @Override
        public void onFinish()
        {
            // Completed the request (either success or failure)
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String result) {
            JSONObject jsonObject = null;
            if (result != null) {

                // Captures the text after "qualities": up to the first "}]}" and then adds back
                // the "}]}" the match left out, so the text parses as a JSON object.
                String jsonStr = Utility.getRegexBack(result, "\"qualities\":((.+?))\\}\\]\\}");
                if (!jsonStr.isEmpty())
                    jsonStr = jsonStr + "}]}";

                // Each quality has its own try. A missing key makes getJSONArray throw, which only
                // skips that quality, and an empty jsonStr makes every block skip. The link is
                // read from the second entry of each quality's array, and the order here sets the
                // list order: 360, 380, 480, 720, then 1080.
                try {
                    jsonObject = new JSONObject(jsonStr);
                    if (!(jsonObject.getJSONArray("360") == null)) {

                        String link360 = jsonObject.getJSONArray("360").getJSONObject(1).getString("url");
                        if (link360 != null) {
                            URLVideoSize urlVideoSize = new URLVideoSize(link360, "360p");
                            if (!MyArrayList.CheckExist(listVideos, urlVideoSize))
                                listVideos.add(urlVideoSize);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    jsonObject = new JSONObject(jsonStr);
                    if (!(jsonObject.getJSONArray("380") == null)) {

                        String link380 = jsonObject.getJSONArray("380").getJSONObject(1).getString("url");
                        if (link380 != null) {
                            URLVideoSize urlVideoSize = new URLVideoSize(link380, "380p");
                            if (!MyArrayList.CheckExist(listVideos, urlVideoSize))
                                listVideos.add(urlVideoSize);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    jsonObject = new JSONObject(jsonStr);
                    if (!(jsonObject.getJSONArray("480") == null)) {

                        String link480 = jsonObject.getJSONArray("480").getJSONObject(1).getString("url");
                        if (link480 != null) {
                            URLVideoSize urlVideoSize = new URLVideoSize(link480, "480p");
                            if (!MyArrayList.CheckExist(listVideos, urlVideoSize))
                                listVideos.add(urlVideoSize);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    jsonObject = new JSONObject(jsonStr);
                    if (!(jsonObject.getJSONArray("720") == null)) {

                        String link720 = jsonObject.getJSONArray("720").getJSONObject(1).getString("url");
                        if (link720 != null) {
                            URLVideoSize urlVideoSize = new URLVideoSize(link720, "720p");
                            if (!MyArrayList.CheckExist(listVideos, urlVideoSize))
                                listVideos.add(urlVideoSize);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    jsonObject = new JSONObject(jsonStr);
                    if (!(jsonObject.getJSONArray("1080") == null)) {

                        String link1080 = jsonObject.getJSONArray("1080").getJSONObject(1).getString("url");
                        if (link1080 != null) {
                            URLVideoSize urlVideoSize = new URLVideoSize(link1080, "1080p");
                            if (!MyArrayList.CheckExist(listVideos, urlVideoSize))
                                listVideos.add(urlVideoSize);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * On failure nothing is added, so listVideos stays as checkDailymotion cleared it.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable)
        {
        }
    }

    /**
     * Asks VimeoExtractor for the page's streams. Each of 1080p, 720p, 540p and 360p that the
     * stream map holds is added in that order; on failure the list stays empty.
     */
    private void checkVimeo(String pageURL)
    {
        listVideos.clear();
        VimeoExtractor.getInstance().fetchVideoWithURL(pageURL, null, new OnVimeoExtractionListener() {

            @Override
            public void onSuccess(VimeoVideo video) {

                String link1080 = video.getStreams().get("1080p");
                String link720 = video.getStreams().get("720p");
                String link540 = video.getStreams().get("540p");
                String link360 = video.getStreams().get("360p");

                if (link1080 != null) {
                    URLVideoSize urlVideoSize = new URLVideoSize(link1080, "1080p");
                    if (!MyArrayList.CheckExist(listVideos, urlVideoSize))
                        listVideos.add(urlVideoSize);
                }

                if (link720 != null) {
                    URLVideoSize urlVideoSize = new URLVideoSize(link720, "720p");
                    if (!MyArrayList.CheckExist(listVideos, urlVideoSize))
                        listVideos.add(urlVideoSize);
                }

                if (link540 != null) {
                    URLVideoSize urlVideoSize = new URLVideoSize(link540, "540p");
                    if (!MyArrayList.CheckExist(listVideos, urlVideoSize))
                        listVideos.add(urlVideoSize);
                }

                if (link360 != null) {
                    URLVideoSize urlVideoSize = new URLVideoSize(link360, "360p");
                    if (!MyArrayList.CheckExist(listVideos, urlVideoSize))
                        listVideos.add(urlVideoSize);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    /**
     * Hands over the live listVideos, so the dialog reflects everything detected up to the moment
     * of the tap.
     */
    class DownloadClickListener implements View.OnClickListener
    {
        // Click download in button
        @Override
        public void onClick(View v)
        {
            onClickDownloadView(listVideos);
        }
    }

    /**
     * Turns focus back on at the first touch; returning false lets the EditText handle the touch
     * itself and so take focus and place the cursor.
     */
    class AddressBarTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            editSearch.setFocusableInTouchMode(true);
            editSearch.setFocusable(true);
            return false;
        }
    }

    /**
     * No links shows a notice, one link goes straight to the download-or-open dialog, and two or
     * more go to a pick list first.
     */
    private void onClickDownloadView(ArrayList<URLVideoSize> array_links)
    {
        // List video showup
        if (array_links.size() <= 0)
        {
            dialogNotDetectVideo();
        }
        else if (array_links.size() == 1)
        {
            URLVideoSize urlVideoSize = array_links.get(0);
            dialogDetectOneVideo(urlVideoSize);
        }
        else
        {
            dialogDetectManyVideo(array_links);
        }

    }

    private void dialogDetectOneVideo(URLVideoSize urlVideoSize)
    {
        final String url = urlVideoSize.getUrl();
        // Example: a page titled "Clip" with a probed size gives "Clip - 5.2 MB", or "Clip - 720p"
        // for an extracted link.
        String info = strTitle + " - " + urlVideoSize.getSize();

        AlertDialog.Builder builder = new AlertDialog.Builder(SearchingActivity.this);
        builder.setTitle(getResources().getString(R.string.ask_download));
        builder.setMessage(info);
        // The positive button downloads the link, and the negative button hands it to a video
        // player instead.
        builder.setPositiveButton(getResources().getString(R.string.download), (dialog, which) -> {
            downloadVideo(url);
            dialog.dismiss();
        });

        builder.setNegativeButton(getResources().getString(R.string.open), (dialog, which) -> {
            openVideo(url);
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void openVideo(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Unable to find video player", Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadVideo(String url)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String fname = url.substring(url.lastIndexOf("/") + 1);
            FileDownload(url, fname);
        }
        else
        {
            // run Notification Async
            notificationId++;
            NotificationAsync notificationTask = new NotificationAsync(this, notificationId, strTitle, url);
            // The thread pool executor lets several of these downloads run at the same time,
            // rather than one after another on the serial executor.
            notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            listAsync.add(new NotiTaskItem(notificationTask, notificationId));

        }
    }

    private void FileDownload(String url, String fname)
    {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);

        Log.e("path----------> ", url);
        Log.e("file_name------> ", fname);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
                    .setDescription("Downloading...").setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/MyVideos/MyDownload/" + fname);
        } else {
            request.setDestinationUri(Uri.parse("file://" + Utility.folder_path + "/" + fname));
            request.setMimeType(Utility.getMimeType("file://" + Utility.folder_path + "/" + fname));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDescription("Download " + fname);
            request.setTitle("Download " + fname);
        }

        Toast.makeText(getApplicationContext(), "Downloading Start", Toast.LENGTH_SHORT).show();

        // enqueue hands the request to the system DownloadManager, which carries on after this
        // activity closes.
        downloadManager.enqueue(request);

        // Right after enqueueing, asks the media scanner to index the file as video/mp4: the path
        // under Utility.folder_path_11 from API 30, under Utility.folder_path below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            MediaScannerConnection.scanFile(SearchingActivity.this, new String[]{Utility.folder_path_11 + File.separator + fname}, new String[]{"video/mp4"},
                    new ScanLogger());
        } else {
            MediaScannerConnection.scanFile(SearchingActivity.this, new String[]{Utility.folder_path + "/" + fname}, new String[]{"video/mp4"},
                    new ScanLogger());
        }
    }

    /**
     * Scanner callback that only logs the path of each scanned file.
     */
    static class ScanLogger implements MediaScannerConnection.MediaScannerConnectionClient
    {

        @Override
        public void onMediaScannerConnected()
        {

        }

        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            Log.e("Video_path---> : ", path);
        }

    }

    private void dialogDetectManyVideo(final ArrayList<URLVideoSize> array_links)
    {
        // One row per link, in listVideos order, so a row's position indexes straight back into
        // array_links.
        final ArrayList<String> links = new ArrayList<String>();
        for (int i = 0; i < array_links.size(); i++)
        {
            String info = strTitle + " - " + array_links.get(i).getSize();
            links.add(info);
        }

        ListView listView = new ListView(SearchingActivity.this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchingActivity.this.getApplicationContext(), android.R.layout.simple_list_item_1, links);
        listView.setAdapter(adapter);

        // Pick list dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchingActivity.this, R.style.AlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.pick_video));
        builder.setView(listView);
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        final AlertDialog dialog = builder.create();

        // Picking a row opens the download-or-open dialog for that link and closes the list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            URLVideoSize urlVideoSize = array_links.get(position);
            dialogDetectOneVideo(urlVideoSize);
            if (dialog.isShowing())
                dialog.dismiss();
        });
        dialog.show();

    }

    /**
     * Shown when the download button is tapped with no links detected.
     */
    private void dialogNotDetectVideo()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchingActivity.this);
        builder.setTitle(getResources().getString(R.string.notice));
        builder.setMessage(getResources().getString(R.string.tv_notice));
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void saveLastPage()
    {
        SharedPreferences mainPref = getSharedPreferences("video_downloader_main", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mainPref.edit();

        // clear() removes every other key in "video_downloader_main" in the same apply, so the
        // file holds only the last page address.
        prefsEditor.clear();

        prefsEditor.putString("settings_last_page_url", strURL);
        prefsEditor.apply();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Resumes the WebView's page activity, which onPause suspended.
        webView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Kept for the "restore" start-up setting, which reopens it next time.
        saveLastPage();
        // Pauses the WebView's page activity while the activity is not in the foreground.
        webView.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar up button closes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
