/*
 * Robolectric tests of StartActivity, from a reset state each time. They cover the disclaimer
 * dialog and the agreement it stores, the storage permission request, and the start, share, rate
 * and privacy actions. They also cover the offline snackbar retry, and the back press with its
 * exit dialog, ad slots and back-press ad. STORE is the store link that share text and rate use
 * while no override field is set.
 */
package com.mivora.apps.videodownloader.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.TestSupport;
import com.mivora.apps.videodownloader.UtilsClass.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen and its exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Store details link the share text and the rate button use by default; share_app_url replaces
     * it only in the share text.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.mivora.apps.videodownloader";

    @Before
    public void setUp() throws IllegalAccessException {
        TestSupport.reset();
    }

    private StartActivity open() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private String agreement() {
        // Reads the "agreement" entry from the DataDetails preferences; null means the disclaimer
        // has never been accepted.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DataDetails", Context.MODE_PRIVATE).getString("agreement", null);
    }

    @Test
    public void disclaimerAcceptIsKeptAndNoThanksIsNot() {
        open();
        // No thanks closes the disclaimer and stores nothing, so agreement stays null.
        TestSupport.showingDialogWith(R.id.btn_no_thanks).findViewById(R.id.btn_no_thanks).performClick();
        assertNull(TestSupport.showingDialogWith(R.id.btn_no_thanks));
        assertNull(agreement());

        open();
        // Accept stores the string "true", and preferences persist within the test, so the third
        // open below shows no disclaimer.
        TestSupport.showingDialogWith(R.id.btn_accept).findViewById(R.id.btn_accept).performClick();
        assertEquals("true", agreement());

        open();
        assertNull(TestSupport.showingDialogWith(R.id.btn_accept));
    }

    @Test
    public void missingStoragePermissionIsAskedFor() {
        // Only READ_EXTERNAL_STORAGE is denied, so the request must hold exactly that one
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartActivity start = open();
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, asked.length);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
    }

    @Test
    public void startOpensTheMainMenu() {
        StartActivity start = open();
        start.findViewById(R.id.txt_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersTheShareTextWithTheStoreLinkOrShareAppUrl() {
        StartActivity start = open();
        start.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Share text is share_desc, a blank line, then the store link.
        assertEquals(start.getString(R.string.share_desc) + "\n\n" + STORE, text);

        Utility.share_app_url = "https://apps.example/share";
        start.findViewById(R.id.img_share).performClick();
        chooser = shadowOf(start).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttps://apps.example/share"));
    }

    @Test
    public void rateAndPrivacyOpenTheirLinks() {
        StartActivity start = open();
        start.findViewById(R.id.img_rate).performClick();
        Intent rate = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(STORE), rate.getData());

        start.findViewById(R.id.img_privacy).performClick();
        // Privacy opens a fixed policy URL by default, and setting Utility.privacy_url switches
        // it.
        assertEquals(Uri.parse("https://policy.example/privacy-policy.html"), shadowOf(start).getNextStartedActivity().getData());
        Utility.privacy_url = "https://apps.example/privacy";
        start.findViewById(R.id.img_privacy).performClick();
        assertEquals(Uri.parse("https://apps.example/privacy"), shadowOf(start).getNextStartedActivity().getData());
    }

    @Test
    public void offlineShowsSnackbarWhoseRetryChecksAgain() {
        TestSupport.network(false);
        StartActivity start = open();
        // Waits until the snackbar text view exists, since it is found by id in the activity
        // rather than returned by a call.
        TestSupport.idleUntil(() -> start.findViewById(R.id.snackbar_text) != null);
        assertEquals(start.getString(R.string.no_internet_connection), ((TextView) start.findViewById(R.id.snackbar_text)).getText().toString());
        // The click counter stays 0 while offline, and the retry below raises it to 1 once the
        // network is back, so the retry path counts one click.
        assertEquals(0, Utility.cnt_click);

        TestSupport.network(true);
        start.findViewById(R.id.snackbar_action).performClick();
        assertEquals(1, Utility.cnt_click);
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsWork() {
        StartActivity start = open();
        // response is set to a non-null value so the exit button can be seen clearing it to null.
        Utility.response = "{}";
        start.onBackPressed();
        assertFalse(start.isFinishing());
        Dialog exit = TestSupport.showingDialogWith(R.id.img_exit);
        // With the native setting at its reset value, the exit dialog shows the startAppMrec slot.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.startAppMrec).getVisibility());

        exit.findViewById(R.id.img_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(start).getNextStartedActivity().getAction());
        exit.findViewById(R.id.img_rate).performClick();
        assertEquals(Uri.parse(STORE), shadowOf(start).getNextStartedActivity().getData());
        exit.findViewById(R.id.img_exit).performClick();
        assertTrue(start.isFinishing());
        assertNull(Utility.response);
    }

    @Test
    public void exitDialogAdSlotFollowsItsSettings() {
        StartActivity start = open();
        // NO hides both the mrec and the cover slot.
        Utility.ad_type_native = "NO";
        start.onBackPressed();
        Dialog exit = TestSupport.showingDialogWith(R.id.img_exit);
        assertEquals(View.GONE, exit.findViewById(R.id.startAppMrec).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.startAppCover).getVisibility());
        // Each dialog is dismissed before the next back press so showingDialogWith finds the new
        // one.
        exit.dismiss();

        Utility.ad_type_native = "StartAppCover";
        start.onBackPressed();
        assertEquals(View.VISIBLE, TestSupport.showingDialogWith(R.id.img_exit).findViewById(R.id.startAppCover).getVisibility());
        TestSupport.showingDialogWith(R.id.img_exit).dismiss();

        // The Plain dialog type hides the cover slot and img_native even though the native setting
        // is still StartAppCover.
        Utility.is_rate_dialog_type = "Plain";
        start.onBackPressed();
        Dialog plain = TestSupport.showingDialogWith(R.id.img_exit);
        assertEquals(View.GONE, plain.findViewById(R.id.startAppCover).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.img_native).getVisibility());
    }

    @Test
    public void backWithBackPressAdClosesAfterTheAdFails() {
        // With a back-press ad set, back does not finish at once. The screen finishes only after
        // the ad fails, clears the flag and never shows the exit dialog.
        Utility.in_back_ads_start = true;
        StartActivity start = open();
        start.onBackPressed();
        assertFalse(start.isFinishing());
        TestSupport.idleUntil(start::isFinishing);
        assertFalse(Utility.in_back_ads_start);
        assertNull(TestSupport.showingDialogWith(R.id.img_exit));
    }
}
