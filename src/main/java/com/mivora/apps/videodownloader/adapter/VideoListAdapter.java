/*
 * Backs a RecyclerView of video rows. Each row shows a thumbnail loaded with Glide, opens a popup
 * menu for share, delete or save, and opens PlayerActivity when tapped, sometimes after an
 * interstitial ad. Three parallel lists, dataList, video_path and video_name, are indexed by the
 * same adapter position and are shrunk together on delete. The val string picks the menu mode:
 * "Status" offers save, and anything else offers delete. Saving copies a content URI through
 * DownloadFileTask from Android 10 on, and a plain file through copyFile below it.
 * viewInterstitialAds shows an ad on selected click counts and otherwise goes straight to
 * clickEvents.
 */
package com.mivora.apps.videodownloader.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.mivora.apps.videodownloader.activities.PlayerActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    /**
     * Thumbnail sources, one per row; each entry is either a file path or a content URI string,
     * and it is also what gets shared, deleted or saved.
     */
    List<String> dataList;
    Activity activity;
    String val;
    /**
     * Kept index-aligned with dataList; deleteFile removes the same index from all three lists,
     * and clickEvents hands this whole list to the player.
     */
    ArrayList<String> video_path;
    ArrayList<String> video_name;
    /**
     * The target name of the latest status download, handed to DownloadFileTask with execute.
     */
    String fileName = "status_Saver_" + System.currentTimeMillis() + ".mp4";

    /**
     * The lists are stored as given, not copied, so deletions here also change the caller's lists.
     */
    public VideoListAdapter(Activity activity, List<String> dataList, ArrayList<String> video_path, ArrayList<String> video_name, String val) {
        this.dataList = dataList;
        this.activity = activity;
        this.video_path = video_path;
        this.video_name = video_name;
        this.val = val;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Glide accepts the entry whether it is a path or a URI string, so both list forms show a
        // thumbnail.
        Glide.with(activity).load(dataList.get(position)).into(holder.imgVideoThumb);
        holder.imgVideoThumb.setOnClickListener(view -> {
            viewInterstitialAds(position);
        });
        holder.imgMenu.setOnClickListener(view -> {

            Context wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_1);
            PopupMenu popup = new PopupMenu(wrapper, holder.imgMenu);
            popup.getMenuInflater().inflate(R.menu.video_menu, popup.getMenu());

            // Force the popup menu to show item icons
            try {
                // The popup helper is read from a private field; if a platform version lacks it,
                // the exception is only logged and the menu opens without icons.
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In Status mode entries can be saved but not deleted; in every other mode they can be
            // deleted but not downloaded, and share is always visible.
            if (val != null && !val.isEmpty() && val.equals("Status")) {
                popup.getMenu().findItem(R.id.action_share).setVisible(true);
                popup.getMenu().findItem(R.id.action_delete).setVisible(false);
                popup.getMenu().findItem(R.id.action_download).setVisible(true);
            } else {
                popup.getMenu().findItem(R.id.action_share).setVisible(true);
                popup.getMenu().findItem(R.id.action_delete).setVisible(true);
                popup.getMenu().findItem(R.id.action_download).setVisible(false);
            }

            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        shareVideo(position);
                        return true;
                    case R.id.action_delete:
                        deleteFile(position);
                        return true;
                    case R.id.action_download:
                        // From Android 10, Status entries are read as content URIs through
                        // DownloadFileTask; older versions copy the file path directly in
                        // downloadVideo.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                            // The name is stored in the field and also passed as a task argument,
                            // so a running task keeps its own name even if a later tap changes the
                            // field.
                            fileName = video_name.get(position);
                            try {
                                new DownloadFileTask().execute(dataList.get(position), fileName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            downloadVideo(position);
                        }
                        return true;
                    default:
                        return false;
                }
            });

            popup.show();
        });
    }


    @Override
    public int getItemCount() {
        // Row count comes from dataList alone, so the two video lists must be at least as long for
        // position lookups to succeed.
        return dataList.size();
    }

    void shareVideo(int position) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // From Android 10 a content URI entry is shared as it is and a file path through the
            // app's FileProvider. Below it plain file paths are wrapped with Uri.fromFile.
            Uri contentUri = Uri.parse(dataList.get(position));
            if (!"content".equals(contentUri.getScheme()))
                contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(dataList.get(position)));
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Without the read grant, the receiving app could not open the FileProvider URI.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("*/*");
            Intent chooser = Intent.createChooser(share, null);
            safedkStartActivity(activity, chooser);

        } else {

            Uri uri = Uri.fromFile(new File(dataList.get(position)));
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            safedkStartActivity(activity, sharingIntent);
        }
    }

    void downloadVideo(int position) {
        if (Utility.checkWritePermission(activity)) {
            try {
                // The saved copy keeps the source's last path segment: for example
                // "/x/Statuses/clip.mp4" becomes folder_saved_path + "/clip.mp4". An existing copy
                // with that name is not overwritten.
                File destFile = new File(Utility.folder_saved_path + "/" + dataList.get(position).substring(dataList.get(position).lastIndexOf("/") + 1));
                if (destFile.exists()) {
                    Toast.makeText(activity, "File already saved", Toast.LENGTH_SHORT).show();

                } else {
                    File file = new File(dataList.get(position));
                    copyFile(file, destFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Error saving status", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The position is captured when the row was bound; the confirmation dialog deletes only after
     * "Yes" is pressed.
     */
    void deleteFile(int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to delete this File?");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Yes", ((dialogInterface, i) -> {
            File file = new File(dataList.get(position));
            Log.e("file-----------> ", file.getPath());
            try {
                if (file.exists()) {
                    // On Android 11 and later the file is deleted directly through File; below
                    // that the delete goes through the ContentResolver on a FileProvider URI, and
                    // then the path is rescanned.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                        Log.e("position-----------> ", dataList.get(position));

                        try {
                            if (file.exists()) {
                                // A failed delete throws, so the lists and the row stay unchanged
                                // and the error toast is shown.
                                if (!file.delete())
                                    throw new IOException("Not deleted: " + file);
                                dataList.remove(position);
                                video_path.remove(position);
                                video_name.remove(position);
                                // notifyItemRangeChanged rebinds the rows after the removed one,
                                // so their click listeners capture their new, shifted positions.
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, dataList.size());
                                if (dataList.size() == 0) {
                                    // An empty list closes the screen on this branch.
                                    activity.finish();
                                }
                                Toast.makeText(activity, "File was deleted", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            Toast.makeText(activity, "Error deleting file", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                        activity.getContentResolver().delete(fileUri, null, null);
                        // Each path in the array is paired by index with the MIME type at the same
                        // index.
                        MediaScannerConnection.scanFile(activity, new String[]{dataList.get(position), dataList.get(position)}, new String[]{"image/jpg", "video/mp4"}, new ScanLogger());
                        dataList.remove(position);
                        video_path.remove(position);
                        video_name.remove(position);
                        VideoListAdapter.this.notifyItemRemoved(position);
                        VideoListAdapter.this.notifyItemRangeChanged(position, dataList.size());
                        VideoListAdapter.this.notifyDataSetChanged();
                        Toast.makeText(activity, "File was Deleted", Toast.LENGTH_SHORT).show();

                    }
                }
                dialogInterface.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                dialogInterface.dismiss();
            }
        }));
        builder.setNegativeButton("No", ((dialogInterface, i) -> {
            dialogInterface.dismiss();
        }));
        builder.create().show();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView does not reuse a holder bound at
        // one position for another.
        return position;
    }

    /**
     * Takes the source URI and the target name, so a later download does not rename this one, and
     * returns the name once saved, or null when the copy failed.
     */
    private class DownloadFileTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // params[0] is a content URI string and params[1] the target file name; the input
            // stream is opened through the ContentResolver so no file path is needed.
            try (final InputStream in = activity.getContentResolver().openInputStream(Uri.parse(params[0]))) {

                File outFile = new File(Utility.folder_saved_path_11 + File.separator + params[1]);
                // Makes the target writable for all users, not only the owner.
                outFile.setWritable(true, false);
                try (final OutputStream output = new FileOutputStream(outFile)) {
                    // Data is copied in 1024-byte chunks. read returns -1 at end of stream, which
                    // ends the loop. Both streams are closed also when a read or write fails.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                    }
                    output.close();
                    in.close();
                    return params[1];
                }

            } catch (IOException e) {
                System.out.println("error in creating a file");
                e.printStackTrace();
            }
            // Reached only after an IOException; onPostExecute treats null as failure.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String savedName) {

            if (savedName == null) {
                Toast.makeText(activity, "Error saving status", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, "Status Saved Completed", Toast.LENGTH_SHORT).show();
            Log.e("folder_saved_path---> ", Utility.folder_saved_path_11);
            try {
                MediaScannerConnection.scanFile(activity, new String[]{new File(Utility.folder_saved_path_11 + File.separator + savedName).getAbsolutePath()}, null, (s, uri) -> {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void copyFile(File file, File destFile) throws IOException {
        // Missing parent folders are created first, so the save folder does not need to exist
        // beforehand.
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        // The channels are closed in finally, so they are released even if the transfer throws.
        // A failed copy removes the target and goes to the caller, so only a copy is reported.
        try {
            source = new FileInputStream(file).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies the whole source starting at position 0 of the target, source.size() bytes in
            // total.
            destination.transferFrom(source, 0, source.size());
        } catch (IOException e) {
            destFile.delete();
            throw e;
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        // Reached only after a full transfer, because a failure rethrows before this point.
        Toast.makeText(activity, "Video saved successfully in your storage.", Toast.LENGTH_SHORT).show();
        // The file is announced twice, once by broadcast and once through MediaScannerConnection,
        // and ScanLogger logs the scanned path.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
        MediaScannerConnection.scanFile(activity, new String[]{destFile.getAbsolutePath(), destFile.getAbsolutePath()}, new String[]{"image/jpg", "video/mp4"}, new ScanLogger());
    }

    private void viewInterstitialAds(int position) {
        // cnt_click is a shared static counter, so clicks on any adapter instance advance it. Ads
        // show only when it equals first_view or last_view. For example, with first_view 2 and
        // last_view 5, clicks 2 and 5 show ads and the counter returns to 2. After that, only the
        // next 5 shows one, so an ad comes every third click.
        Utility.cnt_click++;
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) {

            switch (Utility.ad_type_full) {

                case "Both":

                    // In "Both" mode the flag alternates on each ad click, so the AppLovin and
                    // StartApp helpers take turns. The flag is static, so the alternation carries
                    // across screens.
                    if (Utility.is_interstitial_admob) {
                        viewAppLovinAds(position);

                    } else {
                        viewStartAppAds(position);
                    }
                    Utility.is_interstitial_admob = !Utility.is_interstitial_admob;
                    break;

                case "AppLovin":
                    viewAppLovinAds(position);
                    break;

                case "StartAppVideo":
                    viewStartVideoAds(position);
                    break;

                default:
                    viewStartAppAds(position);
                    break;

            }

            if (Utility.cnt_click == Utility.last_view) {
                Utility.cnt_click = Utility.first_view;
            }

        } else {
            // A click that is not an ad slot opens the player at once.
            clickEvents(position);
        }
    }

    private void viewAppLovinAds(int position) {

        try {
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Ad Loading...");
            dialog.setCancelable(true);
            try {
                // The dialog is not shown while the activity is finishing. BadTokenException
                // covers a window that has already gone.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
            // Utility.max_interstitial is used as the ad unit id. A new interstitial is created
            // and loaded for each ad click.
            MaxInterstitialAd interstitialAd = new MaxInterstitialAd(Utility.max_interstitial, activity);
            interstitialAd.setListener(new MaxAdViewAdListener() {

                @Override
                public void onAdExpanded(@NonNull MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdExpanded");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdCollapsed(@NonNull MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdCollapsed");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdLoaded(@NonNull MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdLoaded");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The ad is shown as soon as it loads, and the loading dialog is dismissed
                    // first.
                    interstitialAd.showAd();
                }

                @Override
                public void onAdDisplayed(@NonNull MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdDisplayed");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdHidden(@NonNull MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdHidden");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdClicked(@NonNull MaxAd ad) {
                    Log.e("interstitial_ads----> ", "onAdClicked");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                    Log.e("interstitial_ads----> ", "onAdLoadFailed");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A load failure falls back to the StartApp interstitial, which opens the
                    // player once it finishes or fails.
                    viewStartAppAds(position);
                }

                @Override
                public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                    Log.e("interstitial_ads----> ", "onAdDisplayFailed");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    viewStartAppAds(position);
                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void viewStartVideoAds(int position) {
        StartAppAd rewardedVideo = new StartAppAd(activity);
        rewardedVideo.loadAd(StartAppAd.AdMode.VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // The player is opened right after showAd is called, without waiting for the video
                // ad to close, and also when the ad is not ready.
                if (rewardedVideo.isReady()) {
                    rewardedVideo.showAd();
                }
                clickEvents(position);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // A failed video load falls back to the standard StartApp interstitial.
                viewStartAppAds(position);
            }
        });
    }

    /**
     * Every outcome except a plain display or a click ends in clickEvents: ad hidden, ad not
     * displayed, or load failed. The player therefore opens after the ad is dismissed.
     */
    private void viewStartAppAds(int position) {
        StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(@NonNull Ad ad) {

                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        clickEvents(position);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        clickEvents(position);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                clickEvents(position);
            }
        });
    }


    private void clickEvents(int position) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putStringArrayListExtra("video_path", video_path);
        // The position is sent as a String extra rather than an int, so the receiver must read it
        // with getStringExtra.
        intent.putExtra("position", String.valueOf(position));
        safedkStartActivity(activity, intent);
    }

    /**
     * Logs through the SafeDK Logger before starting. A null intent returns without starting
     * anything.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgVideoThumb;
        ImageView imgMenu;

        public ViewHolder(View itemView) {
            super(itemView);

            // Both views come from the row_video layout inflated in onCreateViewHolder.
            imgVideoThumb = itemView.findViewById(R.id.img_video_thumb);
            imgMenu = itemView.findViewById(R.id.img_menu);
        }
    }

    /**
     * Receives MediaScannerConnection callbacks and only logs each completed path; the connection
     * callback does nothing.
     */
    static class ScanLogger implements MediaScannerConnection.MediaScannerConnectionClient {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.d("Video path: ", path);
        }

        @Override
        public void onMediaScannerConnected() {
        }
    }
}
