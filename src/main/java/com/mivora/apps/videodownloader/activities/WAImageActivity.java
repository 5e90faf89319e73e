/*
 * Shows a two-tab pager of Image_SubFragment pages titled by the status and saved strings, and on
 * Android Q or later makes sure a status folder has been granted through the system folder picker.
 * onCreate reads the stored tree URI from the "DataDetails" preferences and, when it is absent,
 * launches the picker. onActivityResult persists the chosen URI and restarts the activity, so the
 * next onCreate finds it. The adapter records each live page in mPageReferenceMapStatus, and both
 * the page-change listener and a delayed startup runnable look pages up there to call
 * updateViewStatus with that tab's title.
 */
package com.mivora.apps.videodownloader.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.mivora.apps.videodownloader.fragment.Image_SubFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for image statuses; its two pages share one fragment type and differ only by the title
 * passed to them.
 */
public class WAImageActivity extends AppCompatActivity {

    /**
     * Tab titles in pager order: index 0 is the status string and index 1 the saved string. The
     * adapter uses the same list for its pages, and the listener and runnable use it for the text
     * sent to updateViewStatus.
     */
    ArrayList<String> mArrStringStatus;
    ViewPagerAdapterStatus mAdapterStatus;
    SmartTabLayout viewTabStatus;
    ViewPager mViewPagerStatus;
    /**
     * Pager position to its live fragment; the adapter writes it and getFragment_Status reads it.
     */
    HashMap<Integer, Image_SubFragment> mPageReferenceMapStatus;
    Handler mHandler;
    Runnable mRunnable;
    ProgressDialog mProgressDialog;

    SharedPreferences myPrefs;
    SharedPreferences.Editor editor;
    /**
     * Preference file used both by the read in onCreate and the write in onActivityResult; both go
     * through the key wa_status_path.
     */
    String MY_PREFS_NAME = "DataDetails";

    /**
     * Tree URI string of the granted status folder, or null while none has been granted, which on
     * Q or later makes onCreate open the picker.
     */
    String wa_status_path = null;

    // ad containers
    LinearLayout lytAdView1, lytAdView2, lytAdView3, lytAdView4;
    ImageView imgBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.wa_image_status));
        }

        // A builder with nothing enabled produces a VM policy with no checks, and setting it
        // replaces any earlier VM policy for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // These must be bound before InternetConnection runs, because it hands them to the banner
        // loader.
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        imgBanner = findViewById(R.id.img_banner);

        myPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        wa_status_path = myPrefs.getString("wa_status_path", null);

        // check_status_folder-exist or not
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            // Only on Q or later: the path is Downloads, then Utility.folderName, then
            // Utility.savedstatusFolderName.
            String status_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + Utility.folderName + File.separator + Utility.savedstatusFolderName;
            File folder = new File(status_folder);
            if (!folder.exists()) {
                // mkdir makes only the last directory, so it returns false when the parent under
                // Downloads does not exist yet; either way the result is only logged and startup
                // continues.
                if (folder.mkdir()) {
                    Log.e("MyApp", "Folder created successfully");
                } else {
                    Log.e("MyApp", "Error creating folder");
                }
            }
            // The picker opens at once, but the pager below is still built; once a folder is
            // accepted, onActivityResult restarts the activity.
            if (wa_status_path == null) {
                openDirectory(this);

            }
        }

        // Runs after the ad views are bound; with no network it only shows a toast.
        InternetConnection();

        // Not cancelable, so it stays until mRunnable dismisses it; that is the only dismiss call
        // in this class.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        viewTabStatus = findViewById(R.id.view_tab_status);
        mViewPagerStatus = findViewById(R.id.viewpager_status);
        mArrStringStatus = new ArrayList<>();
        mArrStringStatus.add(getResources().getString(R.string.status));
        mArrStringStatus.add(getResources().getString(R.string.saved));
        mPageReferenceMapStatus = new HashMap<>();
        // Holds the two-entry title list, so getCount returns 2.
        mAdapterStatus = new ViewPagerAdapterStatus(getSupportFragmentManager(), mArrStringStatus);
        mViewPagerStatus.setAdapter(mAdapterStatus);
        mViewPagerStatus.setCurrentItem(0);
        // The tab strip takes its labels from the adapter's getPageTitle.
        viewTabStatus.setViewPager(mViewPagerStatus);

        mViewPagerStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(final int position) {

                // The title comes from the list at the selected position: for example, selecting
                // position 1 sends the saved string to that page's fragment.
                Image_SubFragment image_subFragment = getFragment_Status(mViewPagerStatus.getCurrentItem());
                String selected_status = mArrStringStatus.get(position);
                Log.e("selected_status------> ", position + "=====> " + selected_status);
                image_subFragment.updateViewStatus(selected_status);
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        mHandler = new Handler();
        // Shown before the runnable is posted, so the loading state covers the first refresh.
        mProgressDialog.show();

        mRunnable = new Runnable() {
            public void run() {
                // Refreshes the current page once at startup with its own title, as a page
                // selection would, and then removes the loading dialog.
                Image_SubFragment image_subFragment = getFragment_Status(mViewPagerStatus.getCurrentItem());
                String selected_status = mArrStringStatus.get(mViewPagerStatus.getCurrentItem());
                Log.e("selected_status------> ", mViewPagerStatus.getCurrentItem() + "=====> " + selected_status);
                image_subFragment.updateViewStatus(selected_status);
                mProgressDialog.dismiss();
            }
        };
        // The 200 ms delay lets the pager build or restore its current page through
        // instantiateItem, which fills mPageReferenceMapStatus before the lookup.
        mHandler.postDelayed(mRunnable, 200);

    }
    /**
     * Handles the ad logic, not connectivity for the statuses. Banner ads go into the four
     * containers and the banner image only when a network is reported. The interstitial is
     * requested only while Utility.is_full_ads_click_time is false.
     */
    private void InternetConnection() {
        if (!Utility.isNetworkConnected(WAImageActivity.this)) {
            Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

        } else {
            Utility.viewBannerAds(this, lytAdView1, lytAdView2, lytAdView3, lytAdView4, imgBanner);

            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(this);
            }
        }
    }

    /**
     * Holds only live pages: instantiateItem adds an entry and destroyItem removes it. A page that
     * was never built or was destroyed gives null.
     */
    public Image_SubFragment getFragment_Status(int position) {
        return mPageReferenceMapStatus.get(position);
    }
    /**
     * Each page is a new Image_SubFragment whose "text" argument is its tab title. Live pages are
     * mirrored into the outer activity's map so that they can be reached by position.
     */
    public class ViewPagerAdapterStatus extends FragmentStatePagerAdapter {
        List<String> mList;

        public ViewPagerAdapterStatus(@NonNull FragmentManager fm, List<String> tabsList) {
            super(fm);
            // Keeps a reference to the caller's list, so the count and titles follow that same
            // list.
            mList = tabsList;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the tab label, e.g. position 0 gives the status string.
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this from instantiateItem only when it has no
            // fragment for the position. The tag set here is what getItemPosition returns later:
            // for example, the page at position 1 gets tag 1.
            Image_SubFragment subFragment = new Image_SubFragment();
            Bundle args = new Bundle();
            args.putString("text", mList.get(position));
            subFragment.setArguments(args);
            subFragment.setTags(position);
            // instantiateItem stores the same entry again right after super returns.
            mPageReferenceMapStatus.put(position, subFragment);
            return subFragment;
        }

        /**
         * Also records a page restored from saved state, which does not go through getItem, with
         * its tag.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The cast holds because getItem creates only Image_SubFragment.
            Image_SubFragment subFragment = (Image_SubFragment) super.instantiateItem(container, position);
            subFragment.setTags(position);
            mPageReferenceMapStatus.put(position, subFragment);
            return subFragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            // Removed after super so that later lookups for this position give null instead of a
            // destroyed fragment.
            mPageReferenceMapStatus.remove(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A tag of zero or more keeps the page at that position, for example tag 0 stays at 0.
            // A negative tag returns POSITION_NONE, which makes the pager drop and rebuild that
            // page.
            int tag = ((Image_SubFragment) object).getTags();
            if (tag >= 0) {
                return tag;
            } else  {
                return POSITION_NONE;
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the primary volume's folder-tree picker for result with request code 1234, which
     * onActivityResult checks. createOpenDocumentTreeIntent exists from Q (API 29), the same level
     * onCreate checks before calling this.
     */
    public void openDirectory(Activity context) {
        // Choose a directory using the system's file picker.
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = storage.getPrimaryStorageVolume();
        Intent intent = volume.createOpenDocumentTreeIntent();
        // The volume's own starting URI, which the lines below adjust.
        Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);

        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        String uriString = uri.toString();
        // Turns the volume's root URI into a document URI. The fixed suffix, which ends in
        // .Statuses, then points the picker's initial location below that root.
        uriString = uriString.replace("/root/", "/document/");
        uriString += "%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses";
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(uriString));

        // Must equal REQUEST_CODE in onActivityResult, or the result falls into the else branch
        // there.
        int requestCode = 1234;
        // If no picker activity exists, the stack trace is printed and nothing else happens, so
        // wa_status_path stays null.
        try {
            safedkStartActivityForResult(this, intent, requestCode);

        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int REQUEST_CODE = 1234;
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The tree URI the user chose in the picker.
            Uri treeUri = data.getData();

            // Any selection whose URI text contains .Statuses anywhere is accepted.
            if (treeUri.toString().contains(".Statuses"))
            {
                Log.e("url-------> ", treeUri + "");
                // Keeps read and write access to the tree after restarts; without it the stored
                // URI could not be opened later.
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);// Persistable URI permission
                editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                // Same file and key that onCreate reads.
                editor.putString("wa_status_path", String.valueOf(treeUri));
                editor.apply();

                // Restarts the screen so that the new onCreate finds the stored path and skips the
                // picker; finish removes this instance.
                safedkStartActivity(WAImageActivity.this, new Intent(WAImageActivity.this, WAImageActivity.class));
                finish();
            } else {
                // Only shows a dialog and does not reopen the picker. The path stays unset, so the
                // next onCreate on Q or later asks again.
                Utility.infoDialog(WAImageActivity.this, getResources().getString(R.string.wrong_folder), getResources().getString(R.string.selected_wrong_folder));

            }

        } else {

            // Any other request code or a non-OK result, such as a cancel, shows a toast and opens
            // the picker again.
            Toast.makeText(getApplicationContext(),"Please Allow the Permission", Toast.LENGTH_LONG).show();
            openDirectory(this);
        }
    }

    /**
     * Logs the call through Logger.d, returns without doing anything for a null intent, and
     * otherwise starts the activity for result.
     */
    public static void safedkStartActivityForResult(WAImageActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/mivora/apps/videodownloader/activities/WAImageActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the method above, but uses a plain startActivity with no result.
     */
    public static void safedkStartActivity(WAImageActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/mivora/apps/videodownloader/activities/WAImageActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
