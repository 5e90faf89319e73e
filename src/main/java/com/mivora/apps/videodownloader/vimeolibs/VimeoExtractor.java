/*
 * Turns a video page URL into a map from quality label to stream URL. fetchVideoWithURL takes the
 * numeric ID out with VIDEO_ID, requests the player config from playerHost on a new thread, walks
 * request.files.progressive and hands the map to the listener. Any failure on the way goes to
 * onFailure instead, from a missing ID to a non-200 answer or a missing JSON key. getInstance
 * hands out one shared instance, so a change to playerHost is seen by every later caller.
 */
package com.mivora.apps.videodownloader.vimeolibs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a video's progressive streams from the player's config JSON.
 */
public class VimeoExtractor {
    /**
     * The optional group skips any path before the last number, so ".../channels/x/123456" yields
     * "123456".
     */
    private static final Pattern VIDEO_ID = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)");
    private static VimeoExtractor instance;

    /**
     * Where the player's config is fetched from.
     */
    public String playerHost = "https://player.vimeo.com";

    public static synchronized VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    /**
     * Takes the numeric video ID from the page URL and fetches its config on a new thread, sending
     * the referrer as the Referer header when one is given.
     */
    public void fetchVideoWithURL(String videoURL, String referrer, OnVimeoExtractionListener listener) {
        new Thread(() -> {
            try {
                Matcher matcher = VIDEO_ID.matcher(videoURL);
                if (!matcher.find()) {
                    throw new IllegalArgumentException("No video ID in " + videoURL);
                }
                // For ID 123456 the request goes to playerHost followed by "/video/123456/config".
                HttpURLConnection connection = (HttpURLConnection) new URL(playerHost + "/video/" + matcher.group(1) + "/config").openConnection();
                if (referrer != null) {
                    connection.setRequestProperty("Referer", referrer);
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Config answered " + connection.getResponseCode());
                }
                JSONArray files = new JSONObject(read(connection.getInputStream()))
                        .getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                Map<String, String> streams = new HashMap<>();
                for (int i = 0; i < files.length(); i++) {
                    // Entries that share a quality label overwrite each other, so the last one in
                    // the array wins.
                    streams.put(files.getJSONObject(i).getString("quality"), files.getJSONObject(i).getString("url"));
                }
                listener.onSuccess(new VimeoVideo(streams));
            } catch (Exception e) {
                listener.onFailure(e);
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        // The try closes the connection's stream after the body is read, also when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
