/*
 * Fills a two-column image grid from one of two sources, chosen by the tag set through setTags:
 * tag 0 lists status images and tag 1 lists saved images. updateViewStatus checks storage
 * permission and starts an AsyncTask. The task's doInBackground rebuilds dataListImage, image_path
 * and image_name in step. Its onPostExecute then hands the result and both parallel lists to
 * ImageListAdapter and switches between the grid and the intro layout. onCreateView must have run
 * before a task finishes, because onPostExecute writes into the views that findViews binds. The
 * intro layout holds a button that launches a hardcoded app package when it is installed.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;
import com.mivora.apps.videodownloader.adapter.ImageListAdapter;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the three lists as fields so that the background scan and onPostExecute share them. Each
 * scan replaces the lists with new instances rather than clearing them.
 */
public class Image_SubFragment extends Fragment {
    View view;
    /**
     * Only 0 and 1 start a scan in updateViewStatus; any other value leaves the grid as it is.
     */
    int position;
    private RecyclerView recyclerView;
    /**
     * onPostExecute chooses grid or intro from this field's size, not from the returned list. Each
     * scan sets this to an empty list before it can return null, so a failed scan still shows the
     * intro.
     */
    List<String> dataListImage;
    ArrayList<String> image_path = new ArrayList<String>();
    ArrayList<String> image_name = new ArrayList<String>();
    ImageListAdapter recyclerViewAdapter;
    LinearLayout lytIntro;
    TextView txtWhatsApp;
    String current_value = "";
    SharedPreferences myPrefs;
    /**
     * Preferences file that holds the key wa_status_path, a document-tree URI string used on API
     * 30 and above.
     */
    String MY_PREFS_NAME = "DataDetails";
    String wa_status_path = null;


    public Image_SubFragment() {
    }

    public void setTags(int position) {
        this.position = position;
    }

    public int getTags() {
        return position;
    }


    /**
     * The fragment must be attached, because getResources and the tasks use its activity. Each
     * call starts a new task, so repeated calls run repeated scans that each replace the shared
     * lists.
     */
    public void updateViewStatus(String current_value) {
        this.current_value = current_value;
        if (position == 0) {
            if (Utility.checkPermission(getActivity())) {
                new HideVideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (position == 1) {
            if (Utility.checkPermission(getActivity())) {
                new VideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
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
     * The tasks later write into recyclerView and lytIntro, so these must be bound before any scan
     * completes.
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
     * The launch intent is requested only after isAppInstalled confirms the package exists;
     * otherwise a short toast is shown.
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
     * The NameNotFoundException thrown by getPackageInfo serves as the not-installed signal.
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
    public static void safedkStartActivity(Image_SubFragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/mivora/apps/videodownloader/fragment/Image_SubFragment;->startActivity(Landroid/content/Intent;)V");
        // getLaunchIntentForPackage yields null when the package has no launchable activity, and
        // this return makes that case a no-op.
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }


    /**
     * Saved-folder task for tag 1. The dialog is shown on the UI thread, getAllImage runs on a
     * background thread, and the grid is rebuilt back on the UI thread.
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
            return getAllImage();
        }

        @Override
        protected void onPostExecute(ArrayList<String> imageList) {


            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // The empty last argument selects the saved mode in the adapter; HideVideoData passes
            // Status instead.
            recyclerViewAdapter = new ImageListAdapter(getActivity(), imageList, image_path, image_name, "");
            recyclerView.setAdapter(recyclerViewAdapter);

            if (dataListImage != null && dataListImage.size() > 0) {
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
     * Status task for tag 0. It differs from VideoData in the scan it calls and in the Status mode
     * string it passes to the adapter.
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
            return getAllShownImages();

        }

        @Override
        protected void onPostExecute(ArrayList<String> imageList) {

            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerViewAdapter = new ImageListAdapter(getActivity(), imageList, image_path, image_name, "Status");
            recyclerView.setAdapter(recyclerViewAdapter);

            if (dataListImage != null && dataListImage.size() > 0) {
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
     * On API 30 and above, the folder comes from the stored document-tree URI and entries are kept
     * as content URI strings in listing order. Below API 30, it reads Utility.folder_status_path
     * directly, sorts the files newest first and keeps file paths. It returns null when no URI is
     * stored, the tree cannot be opened or the directory cannot be listed. The three lists are
     * already reset to empty by then.
     */
    private ArrayList<String> getAllShownImages() {
        dataListImage = new ArrayList<String>();
        image_path = new ArrayList<String>();
        image_name = new ArrayList<String>();
        Log.e("call_method=========> ", "22222");
        // requireActivity throws IllegalStateException if the fragment was detached before the
        // background scan reached this point.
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
                        // Only the four listed spellings pass, so names such as photo.Jpg or
                        // image.jpeg are skipped.
                        if (file.getName().endsWith(".jpg") || file.getName().endsWith(".JPG") || file.getName().endsWith(".png") || file.getName().endsWith(".PNG")) {
                            // The same URI string goes into the display list and the path list,
                            // with the name alongside, so index i refers to one file in all three
                            // lists.
                            dataListImage.add(String.valueOf(file.getUri()));
                            image_path.add(String.valueOf(file.getUri()));
                            image_name.add(file.getName());
                        }
                    }
                    return (ArrayList<String>) dataListImage;
                } else {
                    return null;
                }
            }
            return null;
        } else {

            File[] listFiles = new File(Utility.folder_status_path).listFiles();
            if (listFiles != null) {
                // Sorting before the filter makes the kept images newest first. For example, files
                // modified at 300, 100 and 200 come out as 300, 200, 100.
                Arrays.sort(listFiles, new Sorting());
                for (int i = 0; i < listFiles.length; i++) {
                    if (listFiles[i].getName().endsWith(".jpg") || listFiles[i].getName().endsWith(".JPG") || listFiles[i].getName().endsWith(".png") || listFiles[i].getName().endsWith(".PNG")) {
                        dataListImage.add(listFiles[i].getPath());
                        image_path.add(listFiles[i].getPath());
                        image_name.add(listFiles[i].getName());

                    }
                }
                return (ArrayList<String>) dataListImage;
            } else {
                return null;
            }
        }


    }

    /**
     * Lists images from Utility.folder_saved_path without sorting, so the order is whatever
     * listFiles returns. It returns null when the directory is missing or cannot be listed.
     */
    private ArrayList<String> getAllImage() {
        dataListImage = new ArrayList<String>();
        image_path = new ArrayList<String>();
        image_name = new ArrayList<String>();
        Log.e("call_method=========> ", "11111");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // This assignment changes the shared static Utility field, so any later reader of
            // folder_saved_path also sees the API 30 path.
            Utility.folder_saved_path = Utility.folder_saved_path_11;

        }

        File[] listFiles = new File(Utility.folder_saved_path).listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {

                if (listFiles[i].getName().endsWith(".jpg") || listFiles[i].getName().endsWith(".JPG") || listFiles[i].getName().endsWith(".png") || listFiles[i].getName().endsWith(".PNG")) {
                    dataListImage.add(listFiles[i].getPath());
                    image_path.add(listFiles[i].getPath());
                    image_name.add(listFiles[i].getName());
                }
            }
            return (ArrayList<String>) dataListImage;
        } else {
            return null;
        }
    }

    // Orders files newest first
    static class Sorting implements Comparator<File> {
        /**
         * Returns -1 when o1 is newer, 1 when it is older and 0 when the times are equal. For o1
         * at 500 ms and o2 at 200 ms the result is -1, so o1 sorts first.
         */
        public int compare(File o1, File o2) {
            if (o1.lastModified() > o2.lastModified()) {
                return -1;
            }
            return o1.lastModified() < o2.lastModified() ? 1 : 0;
        }
    }

}
