/*
 * Shows video files in a grid, following the same flow as the image list. updateViewStatus checks
 * storage permission and starts an AsyncTask whose background step rebuilds the three parallel
 * lists. onPostExecute then hands those lists to VideoListAdapter and switches between the grid
 * and the intro layout. For tags 0 and 1, updateViewStatus also shows a toast when no network is
 * connected, whatever the permission result was. Views bound in onCreateView must exist before a
 * scan completes. The intro button launches a hardcoded app package if it is installed.
 */
package com.mivora.apps.videodownloader.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.mivora.apps.videodownloader.adapter.VideoListAdapter;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Lists saved or status videos in a two-column grid. Tag 0 shows the status folder and tag 1 the
 * saved folder. dataListVideo, video_path and video_name fill in step, with one index per file.
 */
public class Video_SubFragment extends Fragment {
    View view;
    /**
     * Any value other than 0 or 1 makes updateViewStatus do nothing, including skipping the
     * network check.
     */
    int position;
    /**
     * onPostExecute decides between grid and intro from this field's size. Scans reset it to empty
     * before they can return null, so a failed scan shows the intro.
     */
    List<String> dataListVideo;
    private RecyclerView recyclerView;
    ArrayList<String> video_path = new ArrayList<String>();
    ArrayList<String> video_name = new ArrayList<String>();
    VideoListAdapter recyclerViewAdapter;
    LinearLayout lytIntro;
    TextView txtWhatsApp;
    String current_value = "";
    SharedPreferences myPrefs;
    String MY_PREFS_NAME = "DataDetails";
    /**
     * Reloaded from preferences on each status scan.
     */
    String wa_status_path = null;


    public Video_SubFragment() {
    }

    public void setTags(int position) {
        this.position = position;
    }

    public int getTags() {
        return position;
    }


    /**
     * The permission toast and the network toast can both appear on one call. InternetConnection
     * runs right after the task is queued, not after the scan finishes.
     */
    public void updateViewStatus(String current_value) {
        this.current_value = current_value;
        if (position == 0) {
            if (Utility.checkPermission(getActivity())) {
                new HideVideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
            InternetConnection();
        } else if (position == 1) {
            if (Utility.checkPermission(getActivity())) {
                new VideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
            InternetConnection();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_sub_video_list, container, false);
        findViews();
        return view;
    }

    /**
     * recyclerView and lytIntro must be bound here before either task reaches onPostExecute.
     */
    private void findViews() {
        recyclerView = view.findViewById(R.id.my_recycler_view);
        lytIntro = view.findViewById(R.id.lyt_intro);
        txtWhatsApp = view.findViewById(R.id.txt_whatsApp);

        txtWhatsApp.setOnClickListener(view -> {
            openApp();
        });
    }

    /**
     * Falls back to a short toast when the package is absent; otherwise the launch intent is
     * passed on to safedkStartActivity.
     */
    private void openApp() {
        if (isAppInstalled(getActivity(), "com.whatsapp")) {
            PackageManager packageManager = getActivity().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage("com.whatsapp");
            safedkStartActivity(this, intent);
        } else {
            Toast.makeText(getActivity(), "App not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception
     * becomes false.
     */
    private boolean isAppInstalled(Activity activity, String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    // Logs the call and starts the activity only when an intent is available
    public static void safedkStartActivity(Video_SubFragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/mivora/apps/videodownloader/fragment/Video_SubFragment;->startActivity(Landroid/content/Intent;)V");
        // A null intent here means the package has no launchable activity.
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    /**
     * Saved-folder task for tag 1. The dialog is set up in onPreExecute, getAllVideo runs on a
     * background thread, and the grid is rebuilt on the UI thread.
     */
    private class VideoData extends AsyncTask<Void, Void, ArrayList<String>> {
        Activity activity;
        ProgressDialog pDialog;

        public VideoData(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            return getAllVideo();
        }

        @Override
        protected void onPostExecute(ArrayList<String> videoList) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // The empty mode string selects saved-folder behaviour in the adapter; the status task
            // passes Status instead.
            recyclerViewAdapter = new VideoListAdapter(getActivity(), videoList, video_path, video_name, "");
            recyclerView.setAdapter(recyclerViewAdapter);

            if (dataListVideo != null && dataListVideo.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                lytIntro.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                lytIntro.setVisibility(View.VISIBLE);
            }
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }

        }

    }

    /**
     * Status task for tag 0. It differs from VideoData in the scan it calls and the Status mode
     * string it passes.
     */
    private class HideVideoData extends AsyncTask<Void, Void, ArrayList<String>> {
        Activity activity;
        ProgressDialog pDialog;

        public HideVideoData(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Please Wait...");
            pDialog.show();
            pDialog.setCancelable(false);
        }


        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            return getAllShownVideos();

        }

        @Override
        protected void onPostExecute(ArrayList<String> videoList) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerViewAdapter = new VideoListAdapter(getActivity(), videoList, video_path, video_name, "Status");
            recyclerView.setAdapter(recyclerViewAdapter);
            if (dataListVideo != null && dataListVideo.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                lytIntro.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                lytIntro.setVisibility(View.VISIBLE);
            }
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }

    }

    /**
     * Objects.requireNonNull throws NullPointerException when the fragment is not attached, before
     * Utility.isNetworkConnected is reached.
     */
    private void InternetConnection() {
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        if (!Utility.isNetworkConnected(activity)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On API 30 and above, it reads the document tree stored under wa_status_path and keeps .mp4,
     * .MP4, .gif and .GIF entries as unsorted content URI strings. Below API 30, it lists
     * Utility.folder_status_path, sorts newest first and keeps only .mp4 and .MP4 paths. It
     * returns null when no URI is stored, the tree cannot be opened or the folder cannot be
     * listed.
     */
    private ArrayList<String> getAllShownVideos() {
        dataListVideo = new ArrayList<String>();
        video_path = new ArrayList<String>();
        video_name = new ArrayList<String>();
        Log.e("call_method=========> ", "22222");
        // requireActivity throws IllegalStateException if the fragment detached while the
        // background scan was running.
        myPrefs = requireActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        wa_status_path = myPrefs.getString("wa_status_path", null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (wa_status_path != null) {
                Uri treeUri = Uri.parse(wa_status_path);
                DocumentFile rootFile = DocumentFile.fromTreeUri(requireActivity(), treeUri);
                if (rootFile != null) {
                    DocumentFile[] files = rootFile.listFiles();
                    for (DocumentFile file : files) {
                        Log.e("File Name :--- ", file.getName() + "");
                        Log.e("File URL :---- ", file.getUri() + "");
                        if (file.getName().endsWith(".mp4") || file.getName().endsWith(".MP4") || file.getName().endsWith(".gif") || file.getName().endsWith(".GIF")) {
                            // Adding to all three lists together keeps index i pointing at the
                            // same entry in each.
                            dataListVideo.add(String.valueOf(file.getUri()));
                            video_path.add(String.valueOf(file.getUri()));
                            video_name.add(file.getName());
                        }
                    }
                    return (ArrayList<String>) dataListVideo;
                } else {
                    return null;
                }
            }
            return null;
        } else {
            File[] listFiles = new File(Utility.folder_status_path).listFiles();
            if (listFiles != null) {
                // Sorting first means the kept videos come out newest first. For example,
                // modification times 100, 400 and 250 become 400, 250, 100.
                Arrays.sort(listFiles, new Sorting());
                for (int i = 0; i < listFiles.length; i++) {
                    if (listFiles[i].getName().endsWith(".mp4") || listFiles[i].getName().endsWith(".MP4")) {
                        dataListVideo.add(listFiles[i].getPath());
                        video_path.add(listFiles[i].getPath());
                        video_name.add(listFiles[i].getName());
                    }
                }
                return (ArrayList<String>) dataListVideo;
            } else {
                return null;
            }
        }

    }

    /**
     * Lists Utility.folder_saved_path in listFiles order. On API 30 and above it first overwrites
     * the shared static folder_saved_path with folder_saved_path_11, and other readers of that
     * field then see the new value. It returns null when the folder cannot be listed.
     */
    private ArrayList<String> getAllVideo() {
        dataListVideo = new ArrayList<String>();
        video_path = new ArrayList<String>();
        video_name = new ArrayList<String>();
        Log.e("call_method=========> ", "11111");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Utility.folder_saved_path = Utility.folder_saved_path_11;
        }

        File[] listFiles = new File(Utility.folder_saved_path).listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                // .MP4 is tested as a suffix, while every other extension, including lowercase
                // .mp4, is matched anywhere in the name. So clip.mov and clip.mov.bak are both
                // listed.
                if (listFiles[i].getName().endsWith(".MP4") || listFiles[i].getName().contains(".mp4")
                        || listFiles[i].getName().contains(".M4V") || listFiles[i].getName().contains(".m4v")
                        || listFiles[i].getName().contains(".M4P") || listFiles[i].getName().contains(".m4p")
                        || listFiles[i].getName().contains(".AVI") || listFiles[i].getName().contains(".avi")
                        || listFiles[i].getName().contains(".WMV") || listFiles[i].getName().contains(".wmv")
                        || listFiles[i].getName().contains(".MPEG") || listFiles[i].getName().contains(".mpeg")
                        || listFiles[i].getName().contains(".SWF") || listFiles[i].getName().contains(".swf")
                        || listFiles[i].getName().contains(".MOV") || listFiles[i].getName().contains(".mov")
                        || listFiles[i].getName().contains(".MPG") || listFiles[i].getName().contains(".mpg")
                        || listFiles[i].getName().contains(".FLV") || listFiles[i].getName().contains(".flv")) {
                    dataListVideo.add(listFiles[i].getPath());
                    video_path.add(listFiles[i].getPath());
                    video_name.add(listFiles[i].getName());
                }
            }
            return (ArrayList<String>) dataListVideo;
        } else {
            return null;
        }


    }

    // Orders files newest first
    static class Sorting implements Comparator<File> {
        /**
         * Returns -1 when o1 is newer, 1 when it is older and 0 on a tie. With o1 at 900 ms and o2
         * at 300 ms the result is -1, placing o1 first.
         */
        public int compare(File o1, File o2) {
            if (o1.lastModified() > o2.lastModified()) {
                return -1;
            }
            return o1.lastModified() < o2.lastModified() ? 1 : 0;
        }
    }

}
