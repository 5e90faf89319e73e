/*
 * Drives the status video and image screens through a real storage volume and document provider
 * that the test sets up in each `setUp`. Granting the tree is done either through the picker flow,
 * which the first test walks, or by writing the stored tree URI straight into preferences with
 * `grant`. The `.Statuses` folder and the saved folder are filled with small named files. The
 * helpers `open`, `tab`, `list` and `names` then read each screen's two pager tabs: tab 0 lists
 * the granted folder, and tab 1 lists the saved folder. Because loading is asynchronous, the tests
 * poll with `TestSupport.idleUntil` before asserting.
 */
package com.mivora.apps.videodownloader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.TestSupport;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.mivora.apps.videodownloader.activities.ImageGalleryActivity;
import com.mivora.apps.videodownloader.activities.PlayerActivity;
import com.mivora.apps.videodownloader.activities.WAImageActivity;
import com.mivora.apps.videodownloader.activities.WAVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WhatsApp status screens. The storage volume and the system's document provider are
 * the host's: the test registers a primary volume and StatusFolderProvider for the ".Statuses" tree.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {
    /**
     * The folder `Utility.folder_saved_path_11`, which the saved tab lists and into which a
     * download copies.
     */
    private File saved;

    @Before
    public void setUp() throws IllegalAccessException {
        TestSupport.reset();
        StatusFolderProvider.root = new File(Environment.getExternalStorageDirectory(), "statuses");
        // mkdirs returns false if the folder exists or cannot be made, so setup fails unless both
        // folders start out absent.
        assertTrue(StatusFolderProvider.root.mkdirs());
        saved = new File(Utility.folder_saved_path_11);
        assertTrue(saved.mkdirs());
        // Registered under the system's external-storage authority, so URIs built from TREE
        // resolve to StatusFolderProvider.
        Robolectric.setupContentProvider(StatusFolderProvider.class, StatusFolderProvider.AUTHORITY);
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // A mounted primary, emulated volume rooted at the external storage directory, so code
        // that looks up the primary volume through StorageManager finds it.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(),
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
    }

    private static void grant() {
        // Same preference file and key that the picker flow fills in the first test, so screens
        // opened after this call skip the picker; apply updates the in-memory value at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("DataDetails", Context.MODE_PRIVATE).edit()
                .putString("wa_status_path", StatusFolderProvider.TREE.toString()).apply();
    }

    private static void write(File folder, String... names) throws IOException {
        for (String name : names) {
            // Each file's bytes include its name, so the copy check in the download test can tell
            // files apart.
            Files.write(new File(folder, name).toPath(), ("bytes of " + name).getBytes());
        }
    }

    /** Opens the screen and waits until its first tab has listed its folder. */
    private static Activity open(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // An adapter on tab 0's list means the first listing has finished; without this wait,
        // `names` could read an empty list.
        TestSupport.idleUntil(() -> list(activity, 0).getAdapter() != null);
        return activity;
    }

    private static Fragment tab(Activity activity, int position) {
        // Any screen other than these two classes makes the cast throw ClassCastException.
        return activity instanceof WAVideoActivity ? ((WAVideoActivity) activity).getFragment_Status(position)
                : ((WAImageActivity) activity).getFragment_Status(position);
    }

    private static RecyclerView list(Activity activity, int position) {
        return tab(activity, position).getView().findViewById(R.id.my_recycler_view);
    }

    private static List<String> names(Activity activity, int position) {
        Fragment tab = tab(activity, position);
        // Copies before sorting, so the fragment's own list keeps its order; sorting makes the
        // assertions independent of directory listing order.
        List<String> names = new ArrayList<>(tab instanceof Video_SubFragment ? ((Video_SubFragment) tab).video_name : ((Image_SubFragment) tab).image_name);
        Collections.sort(names);
        return names;
    }

    @Test
    public void withoutAGrantThePickerAsksUntilTheStatusesFolderIsChosen() {
        for (Class<? extends Activity> screen : List.of(WAVideoActivity.class, WAImageActivity.class)) {
            // One grant serves both screens: take the first screen's back.
            RuntimeEnvironment.getApplication().getSharedPreferences("DataDetails", Context.MODE_PRIVATE).edit().clear().commit();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // With no stored tree, creating the screen starts the tree picker for a result.
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
            assertEquals(1234, picker.requestCode);

            // A cancelled pick shows a toast and starts the picker again.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
            assertEquals("Please Allow the Permission", ShadowToast.getTextOfLatestToast());
            picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

            // A valid tree for another folder, here Download, is refused with the wrong-folder
            // dialog.
            Uri downloads = DocumentsContract.buildTreeDocumentUri(StatusFolderProvider.AUTHORITY, "primary:Download");
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(downloads));
            assertEquals(activity.getString(R.string.wrong_folder), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

            // Only the `.Statuses` tree is stored and persisted, after which the screen starts
            // itself anew and finishes.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(StatusFolderProvider.TREE));
            assertEquals(StatusFolderProvider.TREE.toString(), activity.getSharedPreferences("DataDetails", Context.MODE_PRIVATE).getString("wa_status_path", null));
            assertEquals(StatusFolderProvider.TREE, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
            assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void statusTabListsItsKindsAndSavedTabListsMyStatus() throws IOException {
        grant();
        // Among these, videos are the `.mp4` and `.gif` files and images the `.jpg` and `.png`
        // files; `e.txt` matches neither tab.
        write(StatusFolderProvider.root, "a.mp4", "b.gif", "c.jpg", "d.png", "e.txt");
        write(saved, "s.mp4", "t.jpg");
        for (Class<? extends Activity> screen : List.of(WAVideoActivity.class, WAImageActivity.class)) {
            Activity activity = open(screen);
            boolean videos = screen == WAVideoActivity.class;
            assertEquals(videos ? List.of("a.mp4", "b.gif") : List.of("c.jpg", "d.png"), names(activity, 0));

            ((ViewPager) activity.findViewById(R.id.viewpager_status)).setCurrentItem(1);
            // The saved tab loads only after the page switch, so the test waits for its one entry.
            TestSupport.idleUntil(() -> names(activity, 1).size() == 1);
            assertEquals(List.of(videos ? "s.mp4" : "t.jpg"), names(activity, 1));
        }
    }

    @Test
    public void downloadCopiesTheStatusIntoMyStatus() throws IOException {
        grant();
        write(StatusFolderProvider.root, "a.mp4", "c.jpg");
        for (Class<? extends Activity> screen : List.of(WAVideoActivity.class, WAImageActivity.class)) {
            Activity activity = open(screen);
            String name = screen == WAVideoActivity.class ? "a.mp4" : "c.jpg";
            // Each screen's tab 0 holds exactly one file of its kind, so row 0 is `name`.
            TestSupport.menu(list(activity, 0), 0, R.id.action_download);
            TestSupport.idleUntil(() -> "Status Saved Completed".equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(Files.readAllBytes(new File(StatusFolderProvider.root, name).toPath()), Files.readAllBytes(new File(saved, name).toPath()));
            // Clearing the toast keeps the next wait from being satisfied by this one.
            ShadowToast.reset();

            // A status that is gone by the time of the tap is not reported as saved.
            assertTrue(new File(StatusFolderProvider.root, name).delete());
            TestSupport.menu(list(activity, 0), 0, R.id.action_download);
            TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Error saving status", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    @Test
    public void aRecreatedScreenStillListsBothTabs() throws IOException {
        grant();
        write(StatusFolderProvider.root, "a.mp4", "c.jpg");
        write(saved, "s.mp4", "t.jpg");
        for (Class<? extends Activity> screen : List.of(WAVideoActivity.class, WAImageActivity.class)) {
            boolean videos = screen == WAVideoActivity.class;
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            TestSupport.idleUntil(() -> list(controller.get(), 0).getAdapter() != null);
            Activity activity = controller.recreate().get();
            // After recreate, the fragments may not be attached yet, so `tab` can return null
            // until they are.
            TestSupport.idleUntil(() -> tab(activity, 0) != null && list(activity, 0).getAdapter() != null);
            assertEquals(List.of(videos ? "a.mp4" : "c.jpg"), names(activity, 0));

            ((ViewPager) activity.findViewById(R.id.viewpager_status)).setCurrentItem(1);
            TestSupport.idleUntil(() -> list(activity, 1).getAdapter() != null);
            assertEquals(List.of(videos ? "s.mp4" : "t.jpg"), names(activity, 1));
        }
    }

    @Test
    public void tappingAStatusOpensThePlayerOrTheImageViewer() throws IOException {
        grant();
        write(StatusFolderProvider.root, "a.mp4", "c.jpg");
        Activity videos = open(WAVideoActivity.class);
        TestSupport.row(list(videos, 0), 0).findViewById(R.id.img_video_thumb).performClick();
        Intent play = TestSupport.nextStarted(videos);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The position extra is a string, "0" for the first row.
        assertEquals("0", play.getStringExtra("position"));
        assertTrue(play.getStringArrayListExtra("video_path").get(0).endsWith("a.mp4"));

        Activity images = open(WAImageActivity.class);
        TestSupport.row(list(images, 0), 0).findViewById(R.id.img_video_thumb).performClick();
        Intent view = TestSupport.nextStarted(images);
        assertEquals(ImageGalleryActivity.class.getName(), view.getComponent().getClassName());
        // Starting the viewer with the captured intent checks that it carries enough for the title
        // to show the file name.
        ImageGalleryActivity viewer = Robolectric.buildActivity(ImageGalleryActivity.class, view).setup().get();
        assertEquals("c.jpg", ((TextView) viewer.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void emptyTabShowsTheIntroWhoseButtonOpensWhatsApp() {
        grant();
        for (Class<? extends Activity> screen : List.of(WAVideoActivity.class, WAImageActivity.class)) {
            Activity activity = open(screen);
            View intro = tab(activity, 0).getView();
            // With no files in the granted folder, tab 0 shows the intro layout.
            assertEquals(View.VISIBLE, intro.findViewById(R.id.lyt_intro).getVisibility());
            intro.findViewById(R.id.txt_whatsApp).performClick();
            // The launch package is not installed yet, so the button only toasts.
            assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        }

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // Installing the package together with a launcher ResolveInfo lets the launch intent for
        // it resolve, so the button now starts that package's activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.whatsapp";
        launcher.activityInfo.name = "com.whatsapp.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp"), launcher);
        Activity activity = open(WAVideoActivity.class);
        tab(activity, 0).getView().findViewById(R.id.txt_whatsApp).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void savedImagesCanBeSharedAndDeleted() throws IOException {
        grant();
        write(saved, "t.jpg", "u.png");
        Activity activity = open(WAImageActivity.class);
        ((ViewPager) activity.findViewById(R.id.viewpager_status)).setCurrentItem(1);
        RecyclerView list = list(activity, 1);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // Taken from the unsorted path list, whose first entry backs row 0, before the share so
        // the same file is checked after the delete.
        File shared = new File(((Image_SubFragment) tab(activity, 1)).image_path.get(0));
        TestSupport.menu(list, 0, R.id.action_share);
        // The started intent is a chooser whose EXTRA_INTENT carries the ACTION_SEND.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        TestSupport.assertSharesFile(send, shared);

        TestSupport.menu(list, 0, R.id.action_delete);
        // Deletion waits for the dialog's positive button; idleFor(0) then runs the posted work
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(0);
        assertFalse(shared.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, names(activity, 1).size());
    }
}
