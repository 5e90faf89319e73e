/*
 * Help screen that wires the back image and the four banner containers. It then runs the same
 * connectivity check as the gallery: a retry snackbar when offline, and banner plus interstitial
 * ads when online.
 */
package com.mivora.apps.videodownloader.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.google.android.material.snackbar.Snackbar;

public class HelpsActivity extends AppCompatActivity {
    ImageView imgBack;
    CoordinatorLayout coordinatorLayout;
    LinearLayout lytAdView1, lytAdView2, lytAdView3, lytAdView4;
    ImageView imgBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helps);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        imgBanner=findViewById(R.id.img_banner);
        imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(view -> {
            finish();
        });
        // Must come after the findViewById calls, because the snackbar is anchored to
        // coordinatorLayout and the ads fill lytAdView1–4 and imgBanner.
        InternetConnection();
    }
    /**
     * Offline, this shows an indefinite red snackbar whose RETRY action calls this method again.
     * Online, it loads banners, and the interstitial too unless Utility.is_full_ads_click_time is
     * set.
     */
    void InternetConnection() {
        if (!Utility.isNetworkConnected(HelpsActivity.this)) {
            Snackbar snackbar=Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", view -> InternetConnection());
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            // snackbar_text is the Material snackbar's message view; it is turned white to
            // contrast with the red background.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            Utility.viewBannerAds(HelpsActivity.this, lytAdView1, lytAdView2, lytAdView3, lytAdView4,imgBanner);
            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes the screen, like imgBack.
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
}
