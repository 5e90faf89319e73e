/*
 * Pager over image files passed in by the launching intent, with a title that follows the current
 * image's name. onCreate reads the start index from the "position" extra and the parallel
 * "image_path" and "image_name" lists. It hands the paths to ImageGalleryPagerAdapter and keeps
 * current_position and the title in step through a page listener. A connectivity check then shows
 * a toast when offline or loads banner and interstitial ads when online.
 */
package com.mivora.apps.videodownloader.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.mivora.apps.videodownloader.adapter.ImageGalleryPagerAdapter;

import java.util.ArrayList;
import java.util.Objects;

public class ImageGalleryActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView imgBack;
    private TextView txtTitle;
    private ViewPager viewPager;
    ImageGalleryPagerAdapter myCustomPagerAdapter;
    ArrayList<String> image_path = new ArrayList<>();
    ArrayList<String> image_name =new ArrayList<>();
    int current_position=0;
    LinearLayout lytAdView1, lytAdView2, lytAdView3, lytAdView4;
    ImageView imgBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        findViews();
        if (getIntent() != null) {
            // "position" must be a decimal string: missing throws NullPointerException, and
            // non-numeric text throws NumberFormatException. For example, "3" opens the fourth
            // image.
            current_position=Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("position")));
            image_path = getIntent().getStringArrayListExtra("image_path");
            image_name = getIntent().getStringArrayListExtra("image_name");
            // Both lists must be in the same order, with image_name at least as long as
            // image_path, or get throws IndexOutOfBoundsException here or on a later page.
            txtTitle.setText(image_name.get(current_position));
            myCustomPagerAdapter = new ImageGalleryPagerAdapter(this, image_path);
            viewPager.setAdapter(myCustomPagerAdapter);
            viewPager.setCurrentItem(current_position);
            // Each page change stores the new index and looks up the name at that index in
            // image_name.
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                public void onPageSelected(int position) {
                    current_position=position;
                    txtTitle.setText(image_name.get(current_position));
                }
            });

        }
        InternetConnection();
    }

    private void findViews() {

        imgBack = findViewById(R.id.img_back);
        txtTitle = findViewById(R.id.txt_title);
        viewPager = findViewById(R.id.viewPager);
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        imgBanner=findViewById(R.id.img_banner);

        // The activity is the click listener, and onClick compares the view against imgBack.
        imgBack.setOnClickListener(this);

    }
    /**
     * Unlike the other screens, being offline only shows a short toast, with no retry.
     */
    private void InternetConnection() {
        if (!Utility.isNetworkConnected(ImageGalleryActivity.this)) {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet_connection)
                    ,Toast.LENGTH_SHORT).show();
        } else {
            Utility.viewBannerAds(ImageGalleryActivity.this, lytAdView1, lytAdView2, lytAdView3, lytAdView4,imgBanner);
            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view==imgBack){
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
