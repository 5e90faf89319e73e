/*
 * Shows image thumbnails in a RecyclerView and gives each row a popup menu to share, delete or
 * save the image; tapping a thumbnail opens ImageGalleryActivity. A row's position indexes three
 * parallel lists: dataList holds the path or URI that Glide loads and the actions use, while
 * image_path and image_name go to the gallery, and image_name also supplies the saved file name.
 * The val flag picks the menu: "Status" rows can be saved but not deleted, and other rows can be
 * deleted but not saved. On Android Q and later, saving streams a content URI into one folder on a
 * background task; older versions copy the file by path after a write-permission check, and the
 * media scanner is asked to index the result.
 */
package com.mivora.apps.videodownloader.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.mivora.apps.videodownloader.activities.ImageGalleryActivity;
import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {

    /**
     * Media scanner client that only logs the scanned path; deleteFile and copyFile pass it when
     * they request a scan.
     */
    static class ScanLogger implements MediaScannerConnection.MediaScannerConnectionClient {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.d("Video path: ", path);
        }
    }

    /**
     * Starts as a timestamped name built when the adapter is created (millis 1000 gives
     * "status_Saver_1000.png"); each save on Q and later overwrites it with the chosen image_name
     * entry.
     */
    String fileName = "status_Saver_" + System.currentTimeMillis() + ".png";
    /**
     * The source for each row, either a file path or a content URI string; its size is the item
     * count.
     */
    List<String> dataList;
    Activity activity;
    ArrayList<String> image_path;

    ArrayList<String> image_name;
    /**
     * Compared against "Status" in onBindViewHolder to pick which menu items appear.
     */
    String val;

    /**
     * The lists are stored as given, so removals made in deleteFile also change the caller's
     * lists.
     */
    public ImageListAdapter(Activity activity, List<String> dataList, ArrayList<String> imagePath, ArrayList<String> imageName, String val) {
        this.dataList = dataList;
        this.activity = activity;
        this.image_path = imagePath;
        this.image_name = imageName;
        this.val = val;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the inflated row to RecyclerView.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false));
    }

    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The play overlay from the shared row layout is hidden for every row here.
        viewHolder.imgVideoPlay.setVisibility(View.GONE);
        Glide.with(activity).load(dataList.get(position)).into(viewHolder.imgVideoThumb);
        // The listeners capture the position at bind time, which is why deleteFile has to rebind
        // the rows after a removed one.
        viewHolder.imgVideoThumb.setOnClickListener(view -> clickEvents(position));

        viewHolder.imgMenu.setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(activity, R.style.PopupMenu_1), viewHolder.imgMenu);
            popupMenu.getMenuInflater().inflate(R.menu.video_menu, popupMenu.getMenu());
            // Force the popup to show menu item icons
            try {
                Field declaredField = PopupMenu.class.getDeclaredField("mPopup");
                declaredField.setAccessible(true);
                Object obj = declaredField.get(popupMenu);
                obj.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(obj, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Share is shown in both cases, so only delete and download switch places.
            if (val != null && !val.isEmpty() && val.equals("Status")) {
                popupMenu.getMenu().findItem(R.id.action_share).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_download).setVisible(true);
            } else {
                popupMenu.getMenu().findItem(R.id.action_share).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_delete).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_download).setVisible(false);
            }

            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.action_delete:
                        deleteFile(position);
                        return true;
                    case R.id.action_download:
                        // Q and later read the item through the content resolver; older versions
                        // copy it as a plain file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            fileName = image_name.get(position);
                            Log.e("fileName-------> ", fileName);
                            try {
                                // The source URI and the target name go in as the two task
                                // parameters.
                                new DownloadFileTask().execute(dataList.get(position), fileName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The older path checks write permission and copies the file by its
                            // path.
                            downloadImage(position);
                        }
                        return true;
                    case R.id.action_share:
                        shareImage(position);
                        return true;
                    default:
                        return false;
                }
            });
            popupMenu.show();
        });
    }

    /**
     * Takes the source URI and the target name as its two parameters, so a later download does not
     * rename this one. doInBackground returns the name once saved, or null when the copy failed.
     */
    private class DownloadFileTask extends AsyncTask<String, String, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected String doInBackground(String... urls) {
            // urls[0] is the source URI string, and try-with-resources closes the input stream on
            // every exit.
            try (InputStream inputStream = activity.getContentResolver().openInputStream(Uri.parse(urls[0]))) {

                // The saved file sits directly in folder_saved_path_11 under the name from
                // urls[1].
                File file = new File(Utility.folder_saved_path_11 + File.separator + urls[1]);
                file.setWritable(true, false);

                try (OutputStream outputStream = new FileOutputStream(file)) {
                    byte[] bytes = new byte[1024];
                    // Copies in 1 KB chunks until read() reports no more bytes, then closes both
                    // streams; they are closed as well when a read or write fails.
                    while (true) {
                        int read = inputStream.read(bytes);
                        // read returns -1 at end of stream; with a 1024-byte buffer it does not
                        // return 0, so the else branch means the copy is done.
                        if (read > 0) {
                            outputStream.write(bytes, 0, read);
                        } else {
                            outputStream.close();
                            inputStream.close();
                            return urls[1];
                        }
                    }
                }
            } catch (IOException ioException) {
                System.out.println("error in creating a file");
                ioException.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means doInBackground caught an IOException, so no scan is requested.
            if (result == null) {
                Toast.makeText(activity, "Error saving status", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, "Status Saved Completed", Toast.LENGTH_SHORT).show();
            Log.e("folder_saved_path---> ", Utility.folder_saved_path_11);
            try {
                // The path is rebuilt from the folder and the returned name so the new file gets
                // indexed; the completion callback is empty.
                MediaScannerConnection.scanFile(activity, new String[]{
                        new File(Utility.folder_saved_path_11 + File.separator + result).getAbsolutePath()
                }, null, (path, uri) -> {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void shareImage(int position) {
        Intent intent;
        // On Q and later the shared URI is a content URI, and the send is wrapped in a chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = Uri.parse(dataList.get(position));
            // A file path (the Saved tab) goes through the app's FileProvider.
            if (!"content".equals(uri.getScheme()))
                uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(dataList.get(position)));
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("*/*");
            // A null chooser title lets the system supply its own heading.
            safedkStartActivity(activity, Intent.createChooser(intent, null));
            return;
        }
        Uri fileUri = Uri.fromFile(new File(dataList.get(position)));
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        safedkStartActivity(activity, intent);
    }

    void downloadImage(int position) {
        // When the permission check fails, control falls through to the permission-denied toast.
        if (Utility.checkWritePermission(activity)) {
            try {
                // The target name is the text after the last "/": "/a/b/x.jpg" gives "x.jpg", and
                // a path with no "/" keeps its whole text because lastIndexOf returns -1 and
                // adding 1 gives index 0.
                if (new File(Utility.folder_saved_path + "/" + dataList.get(position).substring(dataList.get(position).lastIndexOf("/") + 1)).exists()) {
                    Toast.makeText(activity, "File already saved", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // An IOException from copyFile, which has already deleted the partial target,
                    // reaches the catch below and shows an error toast.
                    copyFile(new File(dataList.get(position)), new File(Utility.folder_saved_path + "/" + dataList.get(position).substring(dataList.get(position).lastIndexOf("/") + 1)));
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Error saving status", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(activity, activity.getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
    }

    void deleteFile(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to delete this File?");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Yes", (dialogInterface, which) -> {
            // The item is always treated as a file path here, even where it was shown from a URI.
            File file = new File(dataList.get(position));
            Log.e("file-----------> ", file.getPath());
            try {
                if (file.exists()) {
                    // On R and later the file is deleted directly; earlier versions delete it
                    // through the content resolver using the FileProvider URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Log.e("position-----------> ", dataList.get(position));
                        try {
                            if (file.exists()) {
                                if (!file.delete())
                                    throw new IOException("Not deleted: " + file);
                                // All three lists drop the same index so that positions stay
                                // aligned for later binds, downloads and gallery launches.
                                dataList.remove(position);
                                image_path.remove(position);
                                image_name.remove(position);
                                notifyItemRemoved(position);
                                // Rebinding from the removed position onward refreshes the
                                // positions that the click listeners captured.
                                notifyItemRangeChanged(position, dataList.size());
                                // In this branch, deleting the last item closes the screen.
                                if (dataList.size() == 0) {
                                    activity.finish();
                                }
                                Toast.makeText(activity, "File was deleted", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Error deleting file", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // The authority is the package name with ".provider" appended, the same
                        // one shareImage uses.
                        Uri uriForFile = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                        activity.getContentResolver().delete(uriForFile, null, null);
                        MediaScannerConnection.scanFile(activity, new String[]{dataList.get(position), dataList.get(position)}, new String[]{"image/jpg", "video/mp4"}, new ScanLogger());

                        dataList.remove(position);
                        image_path.remove(position);
                        image_name.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, dataList.size());
                        // A full refresh follows the item-level notifications in this branch.
                        notifyDataSetChanged();

                        Toast.makeText(activity, "File was Deleted", Toast.LENGTH_SHORT).show();
                    }
                }
                dialogInterface.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                dialogInterface.dismiss();
            }

        });
        builder.setNegativeButton("No", (dialogInterface, which) -> dialogInterface.dismiss());
        builder.create().show();
    }

    /**
     * Creates missing parent folders and an empty target before copying the contents over. When the
     * copy fails, the target is removed and the error goes to the caller.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel srcChannel = null;
        FileChannel dstChannel = null;

        try
        {
            srcChannel = new FileInputStream(sourceFile).getChannel();
            dstChannel = new FileOutputStream(destFile).getChannel();
            // Copies srcChannel.size() bytes starting at offset 0 of the target.
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
        } catch (IOException e)
        {
            destFile.delete();
            throw e;
        } finally
        {
            // Closing in finally releases both files whether the transfer succeeded or threw.
            if (srcChannel != null)
                srcChannel.close();
            if (dstChannel != null)
                dstChannel.close();
        }
        Toast.makeText(activity, "Image saved successfully in your storage.", Toast.LENGTH_SHORT).show();
        // The file is indexed twice: once through the scan broadcast and once through
        // MediaScannerConnection with ScanLogger.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
        MediaScannerConnection.scanFile(activity, new String[]{destFile.getAbsolutePath(), destFile.getAbsolutePath()}, new String[]{"image/jpg", "video/mp4"}, new ScanLogger());
    }

    private void clickEvents(int position) {
        Intent intent = new Intent(activity, ImageGalleryActivity.class);
        intent.putStringArrayListExtra("image_path", image_path);
        intent.putStringArrayListExtra("image_name", image_name);
        // The position is sent as a String extra, not an int.
        intent.putExtra("position", String.valueOf(position));
        safedkStartActivity(activity, intent);
    }

    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored after the log line, so no activity starts.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder made for one position is only ever
        // rebound to that same position.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgVideoPlay;
        ImageView imgVideoThumb;
        ImageView imgMenu;

        public ViewHolder(View view) {
            super(view);
            // The three views are looked up once per holder from the row_video layout.
            imgVideoThumb = view.findViewById(R.id.img_video_thumb);
            imgVideoPlay = view.findViewById(R.id.img_video_play);
            imgMenu = view.findViewById(R.id.img_menu);
        }
    }
}
