/*
 * Starts SplashActivity the way the launcher or a shared link would, against a ConfigServer on the
 * loopback address serving an edited copy of ConfigServer.DEFAULT_FILE. It then follows the
 * intents the screens start and reads what landed in Utility's static fields and in the
 * DataDetails preferences. Tests that need the server start it through serve or serveText, and
 * tearDown stops the one kept in server. Tests that need a failing request use CLOSED instead.
 * server.answered counts config requests, which is how the caching tests tell a reused answer from
 * a fresh one.
 */
package com.mivora.apps.videodownloader.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.TestSupport;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import configserver.ConfigServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, update and notice dialogs and shared links, from the launcher
 * as the app starts, with the stand-in config server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /** No server listens here: a request to it fails at once. */
    private static final String CLOSED = "http://127.0.0.1:9/config.php";
    /**
     * Set by serve or serveText and stopped in tearDown.
     */
    private ConfigServer server;

    @Before
    public void setUp() throws IllegalAccessException {
        // Without it, settings fetched by an earlier test would still sit in Utility and could
        // make a failed fetch look like a success.
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the config server with the shipped config.json, changed by key/value pairs. */
    private void serve(String... changes) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(ConfigServer.DEFAULT_FILE)), "UTF-8"));
        // Arguments come as key, value pairs, so an odd count runs past the array. Each value is
        // put as a string and replaces the key's shipped value.
        for (int i = 0; i < changes.length; i += 2) {
            json.put(changes[i], changes[i + 1]);
        }
        serveText(json.toString());
    }

    /** Starts the config server answering with this text as its file. */
    private void serveText(String text) throws IOException {
        Path file = Files.createTempFile("config", ".json");
        Files.write(file, text.getBytes("UTF-8"));
        server = new ConfigServer(0, file);
        server.start();
    }

    /** Starts the app as the launcher does, with SplashActivity's url set before create(). */
    private SplashActivity launch(Intent intent, String url) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        controller.get().url = url;
        return controller.setup().get();
    }

    private Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // The same intent the home screen uses, so SplashActivity is reached through the
        // manifest's launcher entry.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private SharedPreferences prefs() {
        // DataDetails is the preferences file in which the app caches the answer and its date
        // keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DataDetails", Context.MODE_PRIVATE);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Also the README's start command: the settings arriving and the start screen opening. */
    @Test
    public void launcherFetchesConfigAndOpensStartScreen() throws Exception {
        serve();
        SplashActivity splash = launch(launcherIntent(), server.url());
        System.out.println("Launcher started " + splash.getLocalClassName() + ", config from " + server.url());
        // The config request runs off the main thread, so the looper runs until the splash asks
        // for its next screen.
        Intent next = TestSupport.nextStarted(splash);

        assertOpens(StartActivity.class, next);
        // One launch makes exactly one request.
        assertEquals(1, server.answered.get());
        assertEquals("Welcome! New sites are supported this week.", Utility.notice_message);
        assertEquals("2", Utility.no_of_columns);
        assertEquals("true", Utility.is_view_more_apps);
        System.out.println("Settings arrived: notice_msg=\"" + Utility.notice_message + "\", ad_type_banner="
                + Utility.ad_type_banner + ", app_version=" + Utility.app_version + "; then " + next.getComponent().getShortClassName());
        Robolectric.buildActivity(StartActivity.class, next).setup();
        System.out.println("StartActivity is showing.");
    }

    @Test
    public void settingsOfEachKindLandInUtility() throws Exception {
        // A non-empty old value shows that an empty string from the server still replaces it.
        Utility.more_app_url = "https://old.example/more";
        serve("more_app_url", "", "gallery_native", "", "ad_type_full", "StartApp", "in_back_ads_start", "TRUE",
                "is_dialog_cancel", "True", "is_video_player_time_open", "no", "last_view", "4");
        TestSupport.nextStarted(launch(launcherIntent(), server.url()));
        assertEquals("", Utility.more_app_url);
        // An empty gallery_native leaves the field at "AppLovin", while the empty more_app_url
        // above is taken as is.
        assertEquals("AppLovin", Utility.gallery_native);
        assertEquals("StartApp", Utility.ad_type_full);
        // Each flag gets the reading the test pins down: "TRUE" turns in_back_ads_start on, while
        // "True" and "no" leave the other two false.
        assertTrue(Utility.in_back_ads_start);
        assertFalse(Utility.is_dialog_cancel);
        assertFalse(Utility.is_video_player_time_open);
        // last_view is parsed from "4" into an int.
        assertEquals(4, Utility.last_view);
    }

    @Test
    public void offlineOpensStartAfterFourSeconds() {
        TestSupport.network(false);
        SplashActivity splash = launch(launcherIntent(), CLOSED);
        // After 3900 ms nothing has started yet, and 200 ms more pass the four-second mark, at
        // which point StartActivity opens.
        TestSupport.idleFor(3900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestSupport.idleFor(200);
        assertOpens(StartActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedRequestOrBadAnswerOpensStartWithDefaults() throws Exception {
        // The failed request still leads to the start screen, with ad_type_banner left at its
        // default.
        assertOpens(StartActivity.class, TestSupport.nextStarted(launch(launcherIntent(), CLOSED)));
        assertEquals("AppLovin", Utility.ad_type_banner);

        serveText("not json");
        assertOpens(StartActivity.class, TestSupport.nextStarted(launch(launcherIntent(), server.url())));
        // The raw text is kept in Utility.response even though it cannot be parsed, but nothing is
        // saved to the preferences.
        assertEquals("not json", Utility.response);
        assertEquals("AppLovin", Utility.ad_type_banner);
        assertNull(prefs().getString("response", null));
    }

    /** The first launch stores the mode's key and blanks the other; a second launch reuses the answer. */
    private void assertCachedBy(String mode, String key, String value, String blanked) throws Exception {
        // "NO" differs from the default "AppLovin", so seeing it after the second launch proves
        // that the stored answer was used.
        serve("is_call_api", mode, "ad_type_banner", "NO");
        TestSupport.nextStarted(launch(launcherIntent(), server.url()));
        assertEquals(value, prefs().getString(key, null));
        assertEquals("", prefs().getString(blanked, null));

        // reset clears Utility but not the preferences, so the second launch has to rebuild its
        // settings from what the first one stored. The count staying at 1 shows that no new
        // request went out.
        TestSupport.reset();
        assertOpens(StartActivity.class, TestSupport.nextStarted(launch(launcherIntent(), server.url())));
        assertEquals(1, server.answered.get());
        assertEquals("NO", Utility.ad_type_banner);
    }

    @Test
    public void everyDayCachesByDateAndTheSameDayReusesIt() throws Exception {
        // The day key is the date as yyyy-MM-dd, and EVERY_DAY blanks week_no.
        assertCachedBy("EVERY_DAY", "current_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "week_no");
    }

    @Test
    public void everyWeekCachesByWeekAndTheSameWeekReusesIt() throws Exception {
        Calendar now = Calendar.getInstance();
        // The week key is the year times 100 plus the week number, so week 7 ends in "07" and week
        // 23 ends in "23".
        assertCachedBy("EVERY_WEEK", "week_no", String.valueOf(now.get(Calendar.YEAR) * 100 + now.get(Calendar.WEEK_OF_YEAR)), "current_day");
    }

    @Test
    public void anotherCallModeBlanksBothKeysAndAsksAgain() throws Exception {
        serve("is_call_api", "ALWAYS");
        TestSupport.nextStarted(launch(launcherIntent(), server.url()));
        // With any mode other than those two, both keys are blanked and each launch asks again, so
        // two launches make two requests.
        assertEquals("", prefs().getString("week_no", null));
        assertEquals("", prefs().getString("current_day", null));

        TestSupport.nextStarted(launch(launcherIntent(), server.url()));
        assertEquals(2, server.answered.get());
    }

    @Test
    public void badNumberLeavesTheLaterFieldsButStillOpensStart() throws Exception {
        // The fields are read in order. ad_type_full is set before "x" fails to parse, so
        // native_height keeps 1000 and first_view keeps 1 instead of 3.
        serve("ad_type_full", "StartApp", "native_height", "x", "first_view", "3");
        assertOpens(StartActivity.class, TestSupport.nextStarted(launch(launcherIntent(), server.url())));
        assertEquals("StartApp", Utility.ad_type_full);
        assertEquals(1000, Utility.native_height);
        assertEquals(1, Utility.first_view);
        // The failed parse also keeps the answer out of the preferences, while the start screen
        // still opens.
        assertNull(prefs().getString("response", null));
    }

    @Test
    public void newerAppVersionShowsTheUpdateDialogOnStartAndMain() throws Exception {
        // An app_version of "5" counts as newer than the app, so the update dialog appears.
        serve("app_version", "5", "share_app_url", "https://apps.example/new-app");
        Intent start = TestSupport.nextStarted(launch(launcherIntent(), server.url()));
        ActivityController<StartActivity> startScreen = Robolectric.buildActivity(StartActivity.class, start).setup();
        Dialog update = TestSupport.showingDialogWith(R.id.txt_ok);
        // The update dialog hides txt_cancel, and its OK button opens share_app_url.
        assertEquals(View.GONE, update.findViewById(R.id.txt_cancel).getVisibility());
        update.findViewById(R.id.txt_ok).performClick();
        assertEquals(Uri.parse("https://apps.example/new-app"), shadowOf(startScreen.get()).getNextStartedActivity().getData());

        // Utility still holds the fetched settings, so MainActivity shows the same dialog, and its
        // OK opens share_app_url with ACTION_VIEW.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog mainUpdate = TestSupport.showingDialogWith(R.id.txt_ok);
        assertEquals(View.GONE, mainUpdate.findViewById(R.id.txt_cancel).getVisibility());
        mainUpdate.findViewById(R.id.txt_ok).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://apps.example/new-app"), view.getData());
    }

    @Test
    public void noticeWithClickUrlOffersCancelAndWithoutOnlyCloses() throws Exception {
        // With a click_url set, the notice shows both buttons: OK opens the link and cancel only
        // dismisses the notice.
        serve("click_url", "https://news.example/today");
        Intent start = TestSupport.nextStarted(launch(launcherIntent(), server.url()));
        StartActivity startScreen = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        Dialog notice = TestSupport.showingDialogWith(R.id.txt_cancel);
        assertEquals(View.VISIBLE, notice.findViewById(R.id.txt_cancel).getVisibility());
        notice.findViewById(R.id.txt_ok).performClick();
        assertEquals(Uri.parse("https://news.example/today"), shadowOf(startScreen).getNextStartedActivity().getData());
        notice.findViewById(R.id.txt_cancel).performClick();
        assertFalse(notice.isShowing());

        // Blanking click_url in Utility is enough for the next screen's notice, which then shows
        // only OK, and OK just closes it.
        Utility.click_url = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog plain = TestSupport.showingDialogWith(R.id.txt_cancel);
        assertEquals(View.GONE, plain.findViewById(R.id.txt_cancel).getVisibility());
        plain.findViewById(R.id.txt_ok).performClick();
        assertFalse(plain.isShowing());
    }

    @Test
    public void sharedLinkReachesTheBrowserThroughMain() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, and the site answers
        // every path with the two bytes "ok".
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        site.start();
        try {
            String link = "http://127.0.0.1:" + site.getAddress().getPort() + "/watch/42";
            serve();
            // A VIEW intent makes the splash forward to MainActivity at once and finish, without
            // waiting for the config.
            SplashActivity splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), server.url());
            Intent toMain = shadowOf(splash).getNextStartedActivity();
            assertOpens(MainActivity.class, toMain);
            assertTrue(splash.isFinishing());
            // The settings still load, but once the splash's delay has passed it starts nothing more.
            TestSupport.idleUntil(() -> Utility.response != null);
            // Idling for the splash's own delay after the answer has arrived shows that its timed
            // start is skipped once the splash has finished.
            TestSupport.idleFor(splash.SPLASH_TIME_OUT);
            assertNull(shadowOf(splash).getNextStartedActivity());

            MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
            // MainActivity hands the link on to SearchingActivity, whose WebView must end up
            // loading exactly that link.
            Intent toBrowser = shadowOf(main).getNextStartedActivity();
            assertOpens(SearchingActivity.class, toBrowser);

            SearchingActivity browser = Robolectric.buildActivity(SearchingActivity.class, toBrowser).setup().get();
            TestSupport.idleUntil(() -> link.equals(shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl()));
        } finally {
            // Stopped with no delay even when an assertion fails, so the port is freed for later
            // tests.
            site.stop(0);
        }
    }
}
