/*
 * Drives GalleryActivity, PlayerActivity and ImageGalleryActivity under Robolectric. Each gallery
 * test first restores Utility's settings through TestSupport.reset. It then writes files with
 * chosen modification times into the download folder, so the order of the list is known. It opens
 * the screen, waits for its adapter and acts through the same row menus and buttons a user would.
 * The player and viewer tests build their screens straight from intents that hold path lists and a
 * position passed as a string.
 */
package com.mivora.apps.videodownloader.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.TestSupport;
import com.mivora.apps.videodownloader.UtilsClass.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloads gallery, the player and the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private File folder;

    @Before
    public void setUp() throws IllegalAccessException {
        TestSupport.reset();
        // reset points folder_path_11 at this test's external storage, so the folder is new and
        // mkdirs must return true.
        folder = new File(Utility.folder_path_11);
        assertTrue(folder.mkdirs());
    }

    private File file(String name, long modified) throws IOException {
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        // The gallery orders its list by modification time, so the tests set that time instead of
        // relying on creation order.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private GalleryActivity open() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The adapter exists only once the folder has been read through the main looper, so the
        // looper is run until then.
        TestSupport.idleUntil(() -> gallery.recyclerViewAdapter != null);
        return gallery;
    }

    @Test
    public void listsOnlyMp4FilesNewestFirst() throws IOException {
        File old = file("old.mp4", 1_000_000L);
        File young = file("young.mp4", 3_000_000L);
        // The text file's time lies between the two videos' times, so if it were listed it would
        // appear in the middle.
        file("notes.txt", 2_000_000L);
        GalleryActivity gallery = open();
        // young (3_000_000) comes before old (1_000_000).
        assertEquals(List.of(young.getPath(), old.getPath()), gallery.video_path);
        assertEquals(List.of("young.mp4", "old.mp4"), gallery.video_name);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.my_recycler_view).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.lyt_data_not_found).getVisibility());
    }

    @Test
    public void emptyFolderShowsNotFoundWithItsAdSlot() throws IOException {
        file("notes.txt", 1_000_000L);
        GalleryActivity gallery = open();
        // The ad slot is shown by posted work, so the looper runs briefly before the check.
        TestSupport.idleFor(100);
        assertEquals(View.GONE, gallery.findViewById(R.id.my_recycler_view).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.lyt_data_not_found).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.startAppMrec).getVisibility());
    }

    @Test
    public void tapOpensThePlayerAtThatPosition() throws IOException {
        file("a.mp4", 2_000_000L);
        file("b.mp4", 1_000_000L);
        GalleryActivity gallery = open();
        // Row 1 is b.mp4, the older file, and the player gets its index as the string "1" together
        // with the whole path list.
        TestSupport.row(gallery.findViewById(R.id.my_recycler_view), 1).findViewById(R.id.img_video_thumb).performClick();
        Intent play = TestSupport.nextStarted(gallery);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("position"));
        assertEquals(gallery.video_path, play.getStringArrayListExtra("video_path"));
    }

    @Test
    public void deleteRemovesTheFileAndRowAndTheLastClosesTheScreen() throws IOException {
        File first = file("a.mp4", 2_000_000L);
        File second = file("b.mp4", 1_000_000L);
        GalleryActivity gallery = open();
        RecyclerView list = gallery.findViewById(R.id.my_recycler_view);

        // a.mp4 is newer, so it is row 0 and the first to be deleted.
        TestSupport.menu(list, 0, R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted before the file and the list are checked.
        TestSupport.idleFor(0);
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(List.of("b.mp4"), gallery.video_name);
        assertFalse(gallery.isFinishing());

        // After the first delete b.mp4 has moved up to row 0, and removing it empties the list,
        // which closes the screen.
        TestSupport.menu(list, 0, R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(0);
        assertFalse(second.exists());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void shareSendsTheFile() throws IOException {
        File video = file("a.mp4", 1_000_000L);
        Files.write(video.toPath(), "bytes of a.mp4".getBytes());
        GalleryActivity gallery = open();
        TestSupport.menu(gallery.findViewById(R.id.my_recycler_view), 0, R.id.action_share);
        // The share goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND itself.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        TestSupport.assertSharesFile(send, video);
    }

    @Test
    public void playerPlaysFromThePositionAndStepsWithinTheList() throws Exception {
        ArrayList<String> paths = new ArrayList<>(List.of("/v/a.mp4", "/v/b.mp4", "/v/c.mp4"));
        Intent intent = new Intent().putStringArrayListExtra("video_path", paths).putExtra("position", "1");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        VideoView videoView = player.findViewById(R.id.videoView);
        assertEquals("b.mp4", player.getSupportActionBar().getTitle());
        assertEquals("/v/b.mp4", shadowOf(videoView).getVideoPath());

        View.OnClickListener next = listener(player, "mNextListener");
        View.OnClickListener previous = listener(player, "mPrevListener");
        // From b the first next reaches c and the second leaves c in place, so stepping does not
        // wrap past the end.
        next.onClick(null);
        next.onClick(null);
        assertEquals("c.mp4", player.getSupportActionBar().getTitle());
        // c goes to b, then to a, and the third previous stays on a.
        previous.onClick(null);
        previous.onClick(null);
        previous.onClick(null);
        assertEquals("/v/a.mp4", shadowOf(videoView).getVideoPath());
        // When a finishes playing, the player moves on to the next video, b.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals("b.mp4", player.getSupportActionBar().getTitle());

        player.onBackPressed();
        assertTrue(player.isFinishing());
        // A second player checks that the action bar's home button also closes the screen.
        PlayerActivity up = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());
    }

    @Test
    public void landscapeBackLeavesFullscreenFirst() {
        // In landscape the player starts full screen with the action bar hidden. The first back
        // only brings the bar back, and the second one leaves.
        RuntimeEnvironment.setQualifiers("+land");
        Intent intent = new Intent().putStringArrayListExtra("video_path", new ArrayList<>(List.of("/v/a.mp4"))).putExtra("position", "0");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertFalse(player.getSupportActionBar().isShowing());
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertTrue(player.getSupportActionBar().isShowing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    /**
     * Takes the controller from PlayerActivity's mediaController field and reads the next and
     * previous click listeners held in MediaController's own fields, so the test can press them
     * without showing the controls.
     */
    private static View.OnClickListener listener(PlayerActivity player, String name) throws Exception {
        java.lang.reflect.Field controller = PlayerActivity.class.getDeclaredField("mediaController");
        controller.setAccessible(true);
        java.lang.reflect.Field field = MediaController.class.getDeclaredField(name);
        field.setAccessible(true);
        return (View.OnClickListener) field.get(controller.get(player));
    }

    @Test
    public void imageViewerOpensAtThePositionAndTitlesEachPage() {
        Intent intent = new Intent()
                .putStringArrayListExtra("image_path", new ArrayList<>(List.of("/i/a.jpg", "/i/b.jpg", "/i/c.png")))
                .putStringArrayListExtra("image_name", new ArrayList<>(List.of("a.jpg", "b.jpg", "c.png")))
                .putExtra("position", "1");
        ImageGalleryActivity viewer = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        TextView title = viewer.findViewById(R.id.txt_title);
        // Page 1 is shown first, and the title follows whichever page is current.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.jpg", title.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("c.png", title.getText().toString());
        viewer.findViewById(R.id.img_back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
