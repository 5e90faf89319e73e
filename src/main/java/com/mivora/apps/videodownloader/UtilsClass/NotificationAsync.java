/*
 * Downloads one URL to a file in the background while a system notification shows its progress.
 * onPreExecute runs on the main thread and posts the notification under the given ID with an
 * indeterminate bar. doInBackground streams the body to disk and posts each new whole percent.
 * onProgressUpdate and onPostExecute change that same builder and reissue it under the same ID, so
 * each step replaces the shown notification instead of adding one. manager and builder are set in
 * onPreExecute and read by the later callbacks, so that call must come first, as AsyncTask's
 * execute order provides.
 */
package com.mivora.apps.videodownloader.UtilsClass;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one video into Utility.folder_path, named by the last segment of its URL, with a
 * progress notification under the given ID that turns into a finished one at the end.
 */
public class NotificationAsync extends AsyncTask<Void, Integer, File> {
    private final Context context;
    private final int id;
    private final String title;
    private final String url;
    private NotificationManager manager;
    private NotificationCompat.Builder builder;

    public NotificationAsync(Context context, int id, String title, String url) {
        // Holding the application context lets the task outlive the screen that started it without
        // keeping that screen alive.
        this.context = context.getApplicationContext();
        this.id = id;
        this.title = title;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context, "downloads")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(url)
                .setOngoing(true)
                .setProgress(100, 0, true);
        manager.notify(id, builder.build());
    }

    @Override
    protected File doInBackground(Void... voids) {
        // The name is everything after the last slash, so ".../v/clip.mp4" is saved as "clip.mp4".
        File file = new File(Utility.folder_path, url.substring(url.lastIndexOf("/") + 1));
        file.getParentFile().mkdirs();
        try {
            URLConnection connection = new URL(url).openConnection();
            // getContentLength is -1 when the server sends no usable length; then no progress is
            // posted and the bar stays indeterminate, as set in onPreExecute.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Only a change of whole percent is posted, so the notification is not flooded.
                    if (length > 0 && done * 100 / length != percent) {
                        // With a length of 200000, the first 8192 bytes give 4 and the next 8192
                        // give 8, while reads that leave the value unchanged post nothing.
                        percent = (int) (done * 100 / length);
                        publishProgress(percent);
                    }
                }
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // A null result is what onPostExecute reads as a failed download.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        builder.setProgress(100, values[0], false);
        manager.notify(id, builder.build());
    }

    @Override
    protected void onPostExecute(File file) {
        // Clearing ongoing lets the user dismiss the notification, and a progress of 0 of 0
        // removes the bar.
        builder.setOngoing(false)
                .setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText(file != null ? file.getName() : "Download failed");
        manager.notify(id, builder.build());
    }
}
