/*
 * Robolectric tests that open MainActivity after a shared reset, then click its views and check
 * what follows. They check which activity or URI starts next, which download folders exist, how
 * the static Utility click counter advances and wraps, and which ad containers are visible for
 * each ad setting. Most tests write static Utility fields before opening the screen, so results
 * depend on those fields, not on the layout alone.
 */
package com.mivora.apps.videodownloader.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.TestSupport;
import com.mivora.apps.videodownloader.UtilsClass.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu, the help screen and the ad slots and counters.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws IllegalAccessException {
        // Tests here set static Utility fields such as ad types, counters and URLs, so this runs
        // before each one to keep one test's settings from reaching the next.
        TestSupport.reset();
    }

    private MainActivity open() {
        // setup() drives the activity through create, start and resume, so the click listeners and
        // ad slots are in place when the test reads them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Collects the visibility of each view in the order given and returns it as a string such as
     * "[8, 0, 8, 8]" (GONE is 8, VISIBLE is 0). A whole row of slots can then be compared in one
     * assertion that prints every value on failure.
     */
    private static String visibility(View screen, int... ids) {
        int[] result = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = screen.findViewById(ids[i]).getVisibility();
        }
        return Arrays.toString(result);
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity main = open();
        // tiles and screens are parallel arrays: tile i must open screens[i], so a new tile needs
        // an entry in both at the same index.
        int[] tiles = {R.id.img_search, R.id.img_gallery, R.id.img_whats_video, R.id.img_whats_image, R.id.img_help};
        Class<?>[] screens = {SearchingActivity.class, GalleryActivity.class, WAVideoActivity.class, WAImageActivity.class, HelpsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void moreAppsOpensTheDeveloperPageOrMoreAppUrlAndBackCloses() {
        MainActivity main = open();
        main.findViewById(R.id.img_more_apps).performClick();
        // With Utility.more_app_url left at its reset value the tap opens the developer page, and
        // setting the field makes the next tap open that URL instead.
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"), shadowOf(main).getNextStartedActivity().getData());
        Utility.more_app_url = "https://apps.example/more";
        main.findViewById(R.id.img_more_apps).performClick();
        assertEquals(Uri.parse("https://apps.example/more"), shadowOf(main).getNextStartedActivity().getData());

        main.findViewById(R.id.img_back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startMakesTheDownloadFolders() {
        open();
        // Only opening the screen happens before this, so the MyVideos/MyStatus and
        // MyVideos/MyDownload folders under the public Downloads directory must be made during
        // start-up.
        File videos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MyVideos");
        assertTrue(new File(videos, "MyStatus").isDirectory());
        assertTrue(new File(videos, "MyDownload").isDirectory());
    }

    @Test
    public void clickTimeAdsStillRunTheTapAndWrapTheCounter() {
        // With click-time interstitials on and the window first_view 1 to last_view 3, the counter
        // runs 1, 2 and then wraps back to 1 on the third tap instead of reaching 3.
        Utility.is_full_ads_click_time = true;
        Utility.first_view = 1;
        Utility.last_view = 3;
        MainActivity main = open();
        assertEquals(0, Utility.cnt_click);
        for (int count : new int[]{1, 2, 1}) {
            main.findViewById(R.id.img_help).performClick();
            assertEquals(count, Utility.cnt_click);
            // The Help screen must still open on every tap, including the ones where an ad is
            // counted.
            assertEquals(HelpsActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        }
        // More Apps goes the same way: on a tap with no ad due, and on one where the ad is due.
        Utility.more_app_url = "https://apps.example/more";
        for (int tap = 0; tap < 2; tap++) {
            main.findViewById(R.id.img_more_apps).performClick();
            assertEquals(Uri.parse("https://apps.example/more"), TestSupport.nextStarted(main).getData());
        }
    }

    @Test
    public void screenOpenInterstitialCountsAndWraps() {
        // Without the click-time flag, each HelpsActivity that is built counts as one screen open,
        // and the counter follows the same 1, 2, 1 wrap as the tap test.
        Utility.first_view = 1;
        Utility.last_view = 3;
        for (int count : new int[]{1, 2, 1}) {
            Robolectric.buildActivity(HelpsActivity.class).setup();
            assertEquals(count, Utility.cnt_click);
        }
    }

    @Test
    public void helpScreenBackIconCloses() {
        HelpsActivity help = Robolectric.buildActivity(HelpsActivity.class).setup().get();
        help.findViewById(R.id.img_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void bannerSlotFollowsTheBannerSetting() {
        // Expected rows line up with settings: AppLovin shows only slot 2, NO hides all four, and
        // PersonalAds (banner image fields at their reset values) and an unknown value such as
        // Other also show only slot 2.
        int[] slots = {R.id.lyt_ad_view_1, R.id.lyt_ad_view_2, R.id.lyt_ad_view_3, R.id.lyt_ad_view_4};
        int gone = View.GONE;
        int shown = View.VISIBLE;
        String[] settings = {"AppLovin", "NO", "PersonalAds", "Other"};
        int[][] expected = {{gone, shown, gone, gone}, {gone, gone, gone, gone}, {gone, shown, gone, gone}, {gone, shown, gone, gone}};
        for (int i = 0; i < settings.length; i++) {
            Utility.ad_type_banner = settings[i];
            MainActivity main = open();
            // Idles through TestSupport before visibilities are read, so work the screen does
            // after setup has run.
            TestSupport.idleFor(100);
            // The setting name is the assertion message, so a failure names the setting whose row
            // differs.
            assertEquals(settings[i], Arrays.toString(expected[i]), visibility(main.getWindow().getDecorView(), slots));
        }
    }

    @Test
    public void personalBannerShowsItsImageAndFlipsBetweenTwo() {
        Utility.ad_type_banner = "PersonalAds";
        Utility.img_url_banner = "file:///banner-1.png";
        Utility.img_url_banner_2 = "file:///banner-2.png";
        MainActivity main = open();
        // With both banner image URLs set, PersonalAds uses slot 4 and hides slot 2, unlike the
        // reset-value case in the slot test.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_ad_view_4).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lyt_ad_view_2).getVisibility());
        assertTrue(Utility.is_banner_change);
        TestSupport.idleFor(1500);
        // The flag starts true after opening and reads false once 1500 ms have been idled, which
        // shows the screen switching between the two banner images.
        assertFalse(Utility.is_banner_change);
    }

    @Test
    public void nativeSlotsFollowTheirSettings() {
        Utility.main_native_1 = "AppLovin";
        Utility.main_native_2 = "StartAppCover";
        Utility.main_native_3 = "NO";
        MainActivity main = open();
        TestSupport.idleFor(100);
        View screen = main.getWindow().getDecorView();
        // Native slot 1 is AppLovin, so its frame and startAppMrec_1 are visible and the cover
        // view is hidden.
        assertEquals(Arrays.toString(new int[]{View.VISIBLE, View.VISIBLE, View.GONE}),
                visibility(screen, R.id.frm_ads_1, R.id.startAppMrec_1, R.id.startAppCover_1));
        // Slot 2 is StartAppCover, so the ids are listed cover before mrec here: the frame and
        // startAppCover_2 are visible and startAppMrec_2 is hidden.
        assertEquals(Arrays.toString(new int[]{View.VISIBLE, View.VISIBLE, View.GONE}),
                visibility(screen, R.id.frm_ads_2, R.id.startAppCover_2, R.id.startAppMrec_2));
        // Slot 3 is NO, so its whole frame is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.frm_ads_3).getVisibility());
    }
}
