/*
 * Tests of SearchingActivity that feed URLs into its WebViewClient callbacks and read what the
 * WebView shadow was last asked to load. The screen probes the addresses it is handed over HTTP
 * and fills listVideos, and the download button builds dialogs from that list. Their buttons end
 * in a DownloadManager request or an ACTION_VIEW intent. The loopback server answers by path: .mp4
 * and .png paths get 1000-byte bodies when the path starts with /small and 300000 bytes otherwise,
 * and dailymotion and one vimeo config path get JSON stream lists. The requests counter lets
 * helpers wait for the screen's background probes.
 */
package com.mivora.apps.videodownloader.activities;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.RowModelClass.URLVideoSize;
import com.mivora.apps.videodownloader.TestSupport;
import com.mivora.apps.videodownloader.UtilsClass.NotificationAsync;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.mivora.apps.videodownloader.vimeolibs.VimeoExtractor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser. Robolectric's WebView loads nothing, so each test drives the
 * WebViewClient the screen installed, and a local server on 127.0.0.1 serves pages and videos.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchingActivityTest {
    /**
     * server and base are set in setUp and used by every helper and handler; base holds the actual
     * port, which is only known after binding.
     */
    private HttpServer server;
    private String base;
    /**
     * Counts every request the server receives during a test; loadResources compares it before and
     * after to know that each probe has been answered.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Tests that rebuild the screen reassign browser and webView, and the helpers read these
     * fields on each call so they follow the newest screen.
     */
    private SearchingActivity browser;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Port 0 binds a free loopback port, so tests never clash over a fixed port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached thread pool lets concurrent probe requests be answered on separate threads.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // Counted as the handler starts, before the body is written, so a probe that hangs up
            // after the headers still counts.
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            String type = "text/html";
            byte[] body = "<html>ok</html>".getBytes(StandardCharsets.UTF_8);
            if (path.endsWith(".mp4") || path.endsWith(".png")) {
                type = path.endsWith(".png") ? "image/png" : "video/mp4";
                // Example: /small.mp4 gets 1000 bytes and /video.mp4 or /big.png get 300000 bytes;
                // the large mp4 is later listed as "0.2 MB".
                body = new byte[path.startsWith("/small") ? 1000 : 300_000];
            } else if (path.startsWith("/dailymotion.com")) {
                body = ("<script>var config = {\"metadata\":{\"qualities\":{"
                        + quality("360") + "," + quality("480") + "," + quality("720") + "," + quality("1080")
                        + "}}};</script>").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/video/76979871/config")) {
                type = "application/json";
                // The progressive list is in ascending order (360p to 1080p), while the vimeo test
                // expects the list in descending order.
                body = ("{\"request\":{\"files\":{\"progressive\":["
                        + "{\"quality\":\"360p\",\"url\":\"" + base + "/v/360.mp4\"},"
                        + "{\"quality\":\"540p\",\"url\":\"" + base + "/v/540.mp4\"},"
                        + "{\"quality\":\"720p\",\"url\":\"" + base + "/v/720.mp4\"},"
                        + "{\"quality\":\"1080p\",\"url\":\"" + base + "/v/1080.mp4\"}]}}}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            // Content-Length is the exact body length, which gives the screen a size to read from
            // the headers alone.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            } catch (IOException ignored) {
                // The probe reads only the headers and hangs up.
            }
        });
        server.start();
        // The handler reads base only when a request arrives, so setting it here, before any
        // request, is enough for the JSON bodies to hold the right port.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The activity is built only after the server is running.
        browser = Robolectric.buildActivity(SearchingActivity.class).setup().get();
        webView = browser.findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Builds one JSON entry of the dailymotion quality map, e.g. "480":[{HLS url
     * .../hls/480.m3u8},{MP4 url .../dm/480.mp4}].
     */
    private String quality(String height) {
        return "\"" + height + "\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + base + "/hls/" + height + ".m3u8\"},"
                + "{\"type\":\"video/mp4\",\"url\":\"" + base + "/dm/" + height + ".mp4\"}]";
    }

    private WebViewClient client() {
        // Read from the shadow on every call, because the screen installs its own client and tests
        // may replace webView.
        return shadowOf(webView).getWebViewClient();
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void type(String text) {
        ((EditText) browser.findViewById(R.id.edit_search)).setText(text);
        browser.findViewById(R.id.img_search).performClick();
    }

    private List<String> found() {
        List<String> result = new ArrayList<>();
        // The list is copied before it is iterated.
        for (URLVideoSize video : new ArrayList<>(browser.listVideos)) {
            result.add(video.getSize() + " " + video.getUrl());
        }
        return result;
    }

    /** Lets the page "load" these resources and waits until every probe has had its answer. */
    private void loadResources(String... paths) throws InterruptedException {
        // Waits for exactly one request per path given, so every path, including duplicates and
        // non-video pages, must be probed once or the wait will not succeed.
        int before = requests.get();
        for (String path : paths) {
            client().onLoadResource(webView, base + path);
        }
        TestSupport.idleUntil(() -> requests.get() == before + paths.length);
        // After the last request arrives, the short sleep and the idle let the screen finish
        // handling each answer before the test reads listVideos.
        Thread.sleep(300);
        TestSupport.idleFor(0);
    }

    private AlertDialog latestDialog() {
        // Casts to the androidx AlertDialog, because its buttons are read by id below; the offline
        // test casts to the platform class instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void typedAddressLoadsWhenReachableAndWordsSearch() {
        // A reachable address loads as typed and swaps the default screen for the WebView.
        type(base + "/page");
        TestSupport.idleUntil(() -> (base + "/page").equals(loaded()));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.default_screen).getVisibility());

        // Plain words become a Google search, with the space encoded as "+".
        type("cats dogs");
        TestSupport.idleUntil(() -> "https://google.com/search?q=cats+dogs".equals(loaded()));

        ((EditText) browser.findViewById(R.id.edit_search)).setText(base + "/again");
        // Refresh reloads whatever is in the address field at that moment, not the last page
        // loaded.
        browser.findViewById(R.id.img_refresh).performClick();
        TestSupport.idleUntil(() -> (base + "/again").equals(loaded()));
    }

    @Test
    public void screenOpenedOfflineDetectsAndDownloadsOnceOnline() throws InterruptedException {
        // The screen is created while offline and the network returns before any resource is seen,
        // so detection and the download dialog must not depend on the state at creation.
        TestSupport.network(false);
        browser = Robolectric.buildActivity(SearchingActivity.class).setup().get();
        webView = browser.findViewById(R.id.webView);
        TestSupport.network(true);
        loadResources("/video.mp4");
        browser.findViewById(R.id.img_download).performClick();
        assertEquals(browser.getString(R.string.download), latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void restoreStartUpReopensTheLastPageUnlessAnAddressIsHandedIn() throws InterruptedException {
        // Start-up setting 2 is "restore", stored as a settings screen stores it.
        browser.getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE).edit().putInt("settings_start_up_page", 2).commit();
        // The page finished in this first screen, followed by pause(), is what the fresh screen
        // below reopens under start-up setting 2.
        ActivityController<SearchingActivity> first = Robolectric.buildActivity(SearchingActivity.class).setup();
        WebView firstView = first.get().findViewById(R.id.webView);
        shadowOf(firstView).getWebViewClient().onPageFinished(firstView, base + "/last");
        first.pause();
        browser = Robolectric.buildActivity(SearchingActivity.class).setup().get();
        webView = browser.findViewById(R.id.webView);
        TestSupport.idleUntil(() -> (base + "/last").equals(loaded()));

        // An address handed in through the str_url extra must win over the restored page.
        Intent shared = new Intent(browser, SearchingActivity.class).putExtra("str_url", base + "/shared");
        browser = Robolectric.buildActivity(SearchingActivity.class, shared).setup().get();
        webView = browser.findViewById(R.id.webView);
        TestSupport.idleUntil(() -> (base + "/shared").equals(loaded()));
        // Sleeping and idling again before the final check makes sure the restored page does not
        // replace the handed-in one later.
        Thread.sleep(300);
        TestSupport.idleFor(0);
        assertEquals(base + "/shared", loaded());
    }

    @Test
    public void offlineAddressShowsTheNoInternetDialog() {
        TestSupport.network(false);
        int shown = ShadowDialog.getShownDialogs().size();
        type(base + "/page");
        // Exactly one new dialog appears, and it carries the no-internet title.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("No Internet connection.", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void shortcutsLoadTheirSites() {
        // icons and sites are parallel arrays: icon i must lead to sites[i].
        int[] icons = {R.id.img_facebook, R.id.img_instagram, R.id.img_vimeo, R.id.img_daily_motion, R.id.img_twitter};
        String[] sites = {"m.facebook.com", "www.instagram.com", "vimeo.com", "www.dailymotion.com", "mobile.twitter.com"};
        for (int i = 0; i < icons.length; i++) {
            String site = sites[i];
            browser.findViewById(icons[i]).performClick();
            // Without a way out of this machine the site is unreachable, so its address is searched.
            TestSupport.idleUntil(() -> loaded() != null && loaded().endsWith(Uri.encode("https://" + site)));
        }
    }

    @Test
    public void largeVideoResourcesAreListedOnceAndOthersSkipped() throws InterruptedException {
        // Of five resources only one is listed: /small.mp4 is too small, /big.png is large but an
        // image, /page is HTML, and the second /video.mp4 is a duplicate.
        loadResources("/small.mp4", "/big.png", "/page", "/video.mp4", "/video.mp4");
        assertEquals(List.of("0.2 MB " + base + "/video.mp4"), found());
    }

    @Test
    public void dailymotionPageYieldsItsQualities() {
        // The dailymotion.com segment in the local path both makes the screen scrape the page and
        // selects the server branch that serves the quality map.
        client().doUpdateVisitedHistory(webView, base + "/dailymotion.com/video/x7", false);
        TestSupport.idleUntil(() -> browser.listVideos.size() == 4);
        assertEquals(List.of("360p " + base + "/dm/360.mp4", "480p " + base + "/dm/480.mp4",
                "720p " + base + "/dm/720.mp4", "1080p " + base + "/dm/1080.mp4"), found());
    }

    @Test
    public void vimeoPageYieldsTheExtractorStreams() {
        // playerHost is pointed at the local server so the extractor fetches
        // /video/76979871/config here. The singleton's old host is restored in finally, even when
        // the wait times out, so later tests see the original host.
        String host = VimeoExtractor.getInstance().playerHost;
        VimeoExtractor.getInstance().playerHost = base;
        try {
            client().doUpdateVisitedHistory(webView, "https://vimeo.com/76979871", false);
            TestSupport.idleUntil(() -> browser.listVideos.size() == 4);
        } finally {
            VimeoExtractor.getInstance().playerHost = host;
        }
        assertEquals(List.of("1080p " + base + "/v/1080.mp4", "720p " + base + "/v/720.mp4",
                "540p " + base + "/v/540.mp4", "360p " + base + "/v/360.mp4"), found());
    }

    @Test
    public void downloadWithoutVideoShowsTheNotice() {
        // No resource has been loaded, so listVideos is empty and the notice dialog appears
        // instead of a download dialog.
        browser.findViewById(R.id.img_download).performClick();
        assertEquals(browser.getString(R.string.tv_notice),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void oneVideoIsDownloadedIntoMyDownloadOrOpened() throws InterruptedException {
        loadResources("/video.mp4");
        browser.findViewById(R.id.img_download).performClick();
        AlertDialog dialog = latestDialog();
        // The positive button queues a DownloadManager request for the found URL. Its destination
        // must end in Download/MyVideos/MyDownload/video.mp4, and the regex allows repeated
        // slashes after Download.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(0);
        DownloadManager manager = browser.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1);
        assertEquals(Uri.parse(base + "/video.mp4"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().getPath(),
                shadowOf(request).getDestination().getPath().matches(".*/Download/+MyVideos/MyDownload/video\\.mp4"));

        browser.findViewById(R.id.img_download).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(0);
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        assertEquals(Uri.parse(base + "/video.mp4"), open.getData());
    }

    @Test
    public void severalVideosShowAPickListThatLeadsToTheDialog() throws InterruptedException {
        loadResources("/video.mp4", "/clip2.mp4");
        browser.findViewById(R.id.img_download).performClick();
        AlertDialog pickList = latestDialog();
        // With two videos found, a pick list with one row per video appears first.
        ListView list = TestSupport.find(pickList.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        // Picking row 1 closes the list and opens the single-video dialog for that entry, whose
        // open button then targets listVideos.get(1).
        list.performItemClick(null, 1, 1);
        assertFalse(pickList.isShowing());
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(0);
        assertEquals(Uri.parse(browser.listVideos.get(1).getUrl()), shadowOf(browser).getNextStartedActivity().getData());
    }

    @Test
    public void addressBarFollowsThePageAndBackOnASiteHomeShowsShortcutsThenCloses() throws ReflectiveOperationException {
        // onPageStarted copies the page address into the address field.
        client().onPageStarted(webView, "https://m.facebook.com", null);
        assertEquals("https://m.facebook.com", ((EditText) browser.findViewById(R.id.edit_search)).getText().toString());
        webView.setVisibility(View.VISIBLE);
        // A typed key reaches the page and leaves it open. The host's WebView hands its keys to
        // the screen's key listener, which is read here.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(webView);
        Field listener = listeners.getClass().getDeclaredField("mOnKeyListener");
        listener.setAccessible(true);
        View.OnKeyListener keys = (View.OnKeyListener) listener.get(listeners);
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(View.VISIBLE, webView.getVisibility());

        // On a site's home page the first back press hides the WebView and shows the shortcut
        // screen without finishing, and only the second back press finishes.
        browser.onBackPressed();
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.default_screen).getVisibility());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());

        // The how-to-download link stays clickable and opens the Help screen.
        browser.findViewById(R.id.txt_how_to_download).performClick();
        assertEquals(HelpsActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    /** Below SDK 23 the download button runs NotificationAsync; it is run here as downloadVideo runs it. */
    @Test
    public void notificationAsyncDownloadsIntoTheFolderWithItsNotification() {
        // Downloads go into folder_path, which is set to folder_path_11 so the file can be found
        // there afterwards.
        Utility.folder_path = Utility.folder_path_11;
        new NotificationAsync(browser, 201, "Clip", base + "/video.mp4").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        NotificationManager manager = browser.getSystemService(NotificationManager.class);
        // Waits until notification 201 exists and no longer has FLAG_ONGOING_EVENT, then checks
        // that the full 300000-byte body was written and that the notification text is the file
        // name.
        TestSupport.idleUntil(() -> shadowOf(manager).getNotification(201) != null
                && (shadowOf(manager).getNotification(201).flags & Notification.FLAG_ONGOING_EVENT) == 0);
        assertEquals(300_000, new File(Utility.folder_path_11, "video.mp4").length());
        assertEquals("video.mp4", shadowOf(shadowOf(manager).getNotification(201)).getContentText());
    }
}
