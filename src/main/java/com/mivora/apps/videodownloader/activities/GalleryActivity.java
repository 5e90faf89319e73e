/*
 * Shows the .mp4 files in Utility.folder_path as a two-column grid, newest first, and fills the
 * empty state with a native ad block. onCreate binds the views, runs the connectivity check
 * (banner and interstitial ads, or a retry snackbar), then starts SavedVideoData if
 * Utility.checkPermission passes. The task scans the folder off the UI thread into three parallel
 * lists. onPostExecute then builds VideoListAdapter over them and picks between the grid and the
 * empty layout. In the empty layout, Utility.gallery_native chooses among no ad, an AppLovin
 * native ad, an image ad loaded with Glide, or the StartApp Mrec view.
 */
package com.mivora.apps.videodownloader.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.mivora.apps.videodownloader.adapter.VideoListAdapter;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.utils.Logger;
import com.startapp.sdk.ads.banner.Mrec;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    VideoListAdapter recyclerViewAdapter;
    ImageView imgBack;
    TextView txtHowToDownload;
    CoordinatorLayout coordinatorLayout;
    LinearLayout lytDataNotFound;
    /**
     * Replaced by each scan in getAllShownVideos, so the adapter gets the lists from the latest
     * scan rather than these initial ones.
     */
    ArrayList<String> video_path = new ArrayList<String>();
    ArrayList<String> video_name = new ArrayList<String>();
    LinearLayout lytAdView1, lytAdView2, lytAdView3, lytAdView4;
    ImageView imgBanner;
    FrameLayout frmAds;
    Mrec startAppMrec;
    /**
     * Null until the first scan; onPostExecute checks its size to choose between the grid and the
     * empty layout.
     */
    List<String> dataListVideo;
    MaxNativeAdLoader nativeAdLoader;
    /**
     * The ad currently on screen, kept so the next successful load can destroy it before showing a
     * new one.
     */
    MaxAd nativeAd;
    ImageView imgNative;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViews();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));

        }
        InternetConnection();
        // Without permission nothing is scanned and no adapter is set; only the toast is shown.
        if (Utility.checkPermission(GalleryActivity.this)) {
            new  SavedVideoData(this).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please all read file permission", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Offline, an indefinite snackbar is shown whose RETRY action calls this method again, so ads
     * load once a retry finds a connection. Online, banners load, and the interstitial also loads
     * unless Utility.is_full_ads_click_time is set.
     */
    void InternetConnection() {
        if (!Utility.isNetworkConnected(GalleryActivity.this)) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", view -> InternetConnection());
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            Utility.viewBannerAds(GalleryActivity.this, lytAdView1, lytAdView2, lytAdView3, lytAdView4,imgBanner);
            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(this);
            }
        }
    }

    private void findViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        recyclerView = findViewById(R.id.my_recycler_view);
        lytDataNotFound = findViewById(R.id.lyt_data_not_found);
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        imgBanner=findViewById(R.id.img_banner);
        frmAds =  findViewById(R.id.frm_ads);
        startAppMrec = findViewById(R.id.startAppMrec);
        imgNative = findViewById(R.id.img_native);
        imgBack = findViewById(R.id.img_back);
        txtHowToDownload = findViewById(R.id.txt_how_to_download);
        imgBack.setOnClickListener(view -> {
            finish();
        });
        txtHowToDownload.setOnClickListener(view -> {
            Intent intent = new Intent(this, HelpsActivity.class);
            // Goes through safedkStartActivity, which logs the call and ignores a null intent.
            safedkStartActivity(this, intent);
        });
    }

    /**
     * Runs on a background thread between a progress dialog shown in onPreExecute and dismissed at
     * the end of onPostExecute, after every ad branch has run.
     */
    private class SavedVideoData extends AsyncTask<Void, Void, ArrayList<String>> {

        ProgressDialog pDialog;
        Activity activity;

        public SavedVideoData(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(this.activity);
            pDialog.setMessage("Please Wait...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            recyclerView.setLayoutManager(new GridLayoutManager(GalleryActivity.this, 2));
            // After a successful scan, strings is the same list object as dataListVideo, and
            // video_path and video_name hold matching entries at the same indexes.
            recyclerViewAdapter = new VideoListAdapter(GalleryActivity.this, strings, video_path, video_name, "Gallery");
            recyclerView.setAdapter(recyclerViewAdapter);
            // If the folder could not be listed, strings is null but dataListVideo is a fresh
            // empty list, so this takes the empty-layout branch.
            if (dataListVideo != null && dataListVideo.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                lytDataNotFound.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                lytDataNotFound.setVisibility(View.VISIBLE);
                // Null or empty hides the ad frame. "NO" also hides it, "AppLovin" and
                // "PersonalAds" pick those loaders, and any other value shows the Mrec view.
                if (Utility.gallery_native != null && !Utility.gallery_native.isEmpty()) {
                    switch (Utility.gallery_native) {
                        case "NO":
                            frmAds.setVisibility(View.GONE);
                            break;
                        case "AppLovin":
                            frmAds.setVisibility(View.VISIBLE);
                            startAppMrec.setVisibility(View.GONE);
                            imgNative.setVisibility(View.GONE);
                            loadAppLovinNativeAds_1();
                            break;
                        case "PersonalAds":
                            frmAds.setVisibility(View.VISIBLE);
                            startAppMrec.setVisibility(View.GONE);
                            imgNative.setVisibility(View.VISIBLE);
                            personalNativeAds(frmAds, imgNative);
                            break;
                        default:
                            frmAds.setVisibility(View.VISIBLE);
                            startAppMrec.setVisibility(View.VISIBLE);
                            imgNative.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    frmAds.setVisibility(View.GONE);
                }
            }
            // The dialog is dismissed only after the adapter and visibility changes are made, and
            // it is cleared so it is not dismissed twice.
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }

        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // Writes the activity's list fields directly from the worker thread; the UI reads them
            // only in onPostExecute, after this returns.
            return getAllShownVideos();
        }

    }

    /**
     * Replaces all three lists on each call and fills them in step, so the adapter's delete can
     * remove the same index from each.
     */
    private ArrayList<String> getAllShownVideos() {
        dataListVideo = new ArrayList<>();
        video_path = new ArrayList<>();
        video_name = new ArrayList<>();
        // On Android 10 and later this overwrites the shared Utility.folder_path itself, so every
        // later reader of it also gets folder_path_11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Utility.folder_path = Utility.folder_path_11;
        }
        // listFiles returns null when the path is not a readable directory; that case skips the
        // scan.
        File[] files = new File(Utility.folder_path).listFiles();
        if (files != null) {
            // Sorted before filtering, so all three lists come out newest first.
            Arrays.sort(files, new Sorting());
            for (int i = 0; i < files.length; i++) {

                Log.e("video_file-------> ", files[i].getPath());
                Log.e("video_file2-------> ", files[i].getName());

                // Only the exact endings ".mp4" and ".MP4" match; for example, "clip.Mp4" goes to
                // the else branch and is left out.
                if (files[i].getName().endsWith(".mp4") || files[i].getName().endsWith(".MP4")) {
                    Log.e("video_file-------> ", "IF-----> " + files[i].getPath());
                    dataListVideo.add(files[i].getPath());
                    video_path.add(files[i].getPath());
                    video_name.add(files[i].getName());
                } else {
                    Log.e("video_file-------> ", "ELSE-----> " + files[i].getPath());
                }
            }
            // dataListVideo and video_path hold the same paths, and video_name their names, in the same order.
            return (ArrayList<String>) dataListVideo;
        }
        // dataListVideo is still the empty list created above, not null.
        return null;
    }

    // Newest files first
    static class Sorting implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            return Long.compare(o2.lastModified(), o1.lastModified());
        }
    }

    /**
     * Each call creates a new loader for the Utility.max_native ad unit and puts the loaded ad
     * view into native_ad_layout. If loading fails, it falls back to the image ad or the Mrec
     * view, depending on Utility.ad_type_native_option.
     */
    void loadAppLovinNativeAds_1() {

        FrameLayout nativeAdContainer = findViewById(R.id.native_ad_layout);

        nativeAdLoader = new MaxNativeAdLoader(Utility.max_native, this);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {

            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }

                nativeAd = ad;

                // Cleared first so the container only ever holds the latest ad view.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                // Utility.ad_type_native_option must be non-null here, because equalsIgnoreCase is
                // called on it.
                if (Utility.ad_type_native_option.equalsIgnoreCase("PersonalAds")) {
                    frmAds.setVisibility(View.VISIBLE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds, imgNative);
                } else {
                    frmAds.setVisibility(View.VISIBLE);
                    startAppMrec.setVisibility(View.VISIBLE);
                    imgNative.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {

            }
        });

        nativeAdLoader.loadAd();

    }

    /**
     * Shows the image at Utility.img_url_native in imgNative and hides the frame when there is no
     * URL. A tap opens Utility.img_url_native_click with ACTION_VIEW, and does nothing if that URL
     * is null or empty.
     */
    private void personalNativeAds(FrameLayout frmAds, ImageView imgNative) {
        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            frmAds.setVisibility(View.VISIBLE);
            imgNative.setVisibility(View.VISIBLE);
            Glide.with(this).load(Utility.img_url_native).into(imgNative);
            imgNative.setOnClickListener(view -> {
                if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_url_native_click);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        safedkStartActivity(this, intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            frmAds.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow closes the screen, the same as the back image.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Logs the call and starts the activity, skipping null intents
    public static void safedkStartActivity(GalleryActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/mivora/apps/videodownloader/activities/GalleryActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
