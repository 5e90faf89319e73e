/*
 * Feeds a ViewPager with one full-size image per entry of the list, each page inflated from
 * item_image_pager and filled by Glide. The page's view is also the key handed back to the pager,
 * which is why isViewFromObject compares by identity and destroyItem removes that same object.
 */
package com.mivora.apps.videodownloader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.mivora.apps.videodownloader.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One page per entry of image_path, a file path or a content URI, shown full size.
 */
public class ImageGalleryPagerAdapter extends PagerAdapter {
    Activity activity;
    ArrayList<String> image_path;

    public ImageGalleryPagerAdapter(Activity activity, ArrayList<String> image_path) {
        this.activity = activity;
        this.image_path = image_path;
    }

    @Override
    public int getCount() {
        return image_path.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, so the view joins the container once, through the addView
        // below.
        ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.item_image_pager, container, false);
        Glide.with(activity).load(image_path.get(position)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
