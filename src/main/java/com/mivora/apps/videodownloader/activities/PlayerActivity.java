/*
 * Plays a list of video files passed in the launching intent, one at a time, in a VideoView with a
 * MediaController. onCreate reads the start index and the path list. viewGallery then builds the
 * controller once, and playVideo loads the file at current_position, which the completion handler
 * and the controller's next/previous buttons move along the list. The playback offset is captured
 * in onPause as paused_position, saved under "CurrentPosition", restored into resume_offset, and
 * applied by the prepared listener that playVideo installs. The back key first leaves landscape
 * fullscreen and only then finishes the screen.
 */
package com.mivora.apps.videodownloader.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mivora.apps.videodownloader.R;
import com.mivora.apps.videodownloader.UtilsClass.Utility;

import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity {

    private VideoView videoView;
    CoordinatorLayout coordinatorLayout;
    private MediaController mediaController;

    /**
     * True while the window is fullscreen in landscape; onBackPressed uses it to choose between
     * returning to portrait and finishing.
     */
    private boolean is_landscape = false;
    /**
     * Replaced by the intent's list in onCreate and indexed by current_position.
     */
    ArrayList<String> video_path = new ArrayList<>();
    /**
     * Milliseconds to seek to when a file is prepared; it is nonzero only after a state restore,
     * and then the file is left paused.
     */
    private int resume_offset = 0;
    /**
     * Index into video_path of the file shown; the next, previous and completion handlers keep it
     * between 0 and size minus 1.
     */
    int current_position = 0;
    // Playback offset taken in onPause, before the player is released.
    private int paused_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        findViews();

        // Shows an interstitial ad on open only when this shared flag is true; SplashActivity sets
        // it from the server response.
        if (Utility.is_video_player_time_open) {
            Utility.viewInterstitialAds(PlayerActivity.this);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
        }

        if (getIntent() != null) {
            // The index arrives as a string extra and is parsed; e.g. "2" with five paths starts
            // on the third file.
            current_position = Integer.parseInt(getIntent().getStringExtra("position"));
            video_path = getIntent().getStringArrayListExtra("video_path");
            viewGallery();
        }

        // Orientation at creation decides the mode: landscape is fullscreen with no action bar,
        // and is_landscape records it for the back key.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            is_landscape = false;

            if (getSupportActionBar() != null)
                getSupportActionBar().show();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            is_landscape = true;

            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        }
    }

    private void findViews() {
//        Coordinatorlayout
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        videoView = findViewById(R.id.videoView);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the offset captured in onPause, not one read from the view, because the player
        // reports 0 once onPause has released it.
        savedInstanceState.putInt("CurrentPosition", paused_position);
        videoView.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so it overwrites the 0 that playVideo set, and the prepared
        // listener then reads this value.
        resume_offset = savedInstanceState.getInt("CurrentPosition");
        videoView.seekTo(resume_offset);
    }

    private void viewGallery() {
        // Only the file at the start index is checked: it must be a non-empty path ending in
        // ".mp4" (case-sensitive), or no player is set up at all.
        String filePath = video_path.get(current_position);

        if (filePath != null && !filePath.isEmpty() && filePath.endsWith(".mp4")) {
            videoView.setVisibility(View.VISIBLE);
            Log.e("filePath-----------> ", "IF====> " + filePath);
            // The null check makes the controller, the listeners and the first playVideo happen
            // once per activity instance.
            if (mediaController == null) {
                mediaController = new MediaController(PlayerActivity.this);
                videoView.setMediaController(mediaController);

                playVideo();
                // On completion the next file plays; after the last file playback simply stops,
                // with no wrap-around.
                videoView.setOnCompletionListener(mediaPlayer -> {
                    if (current_position < (video_path.size() - 1)) {
                        current_position++;
                        playVideo();
                    }
                });

                // The first listener is next and the second is previous; each checks its bound, so
                // e.g. previous at index 0 does nothing.
                mediaController.setPrevNextListeners(v -> {
                    if (current_position < (video_path.size() - 1)) {
                        current_position++;
                        playVideo();
                    }
                }, v -> {
                    if (current_position > 0) {
                        current_position--;
                        playVideo();
                    }
                });
                // Controller Show FOR 10 SEC.
                mediaController.show(10000);

            }
        }
    }

    void playVideo() {
        // A restored offset belongs to the video shown at recreation, not to a newly chosen one.
        resume_offset = 0;
        String filePath = video_path.get(current_position);
        Log.e("Play_video--------> ", current_position + ")=====> " + filePath);

        // The title is the text after the last slash, e.g. "/a/clip.mp4" gives "clip.mp4"; a path
        // ending in a slash gives "" and leaves the title unchanged.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
//        SET TOOLBAR TITLE
        if (getSupportActionBar() != null && !fileName.isEmpty()) {
            getSupportActionBar().setTitle(fileName);
        }

        try {
            videoView.setVideoPath(filePath);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        videoView.requestFocus();
        videoView.setOnPreparedListener(mediaPlayer -> {
            // resume_offset is the restored offset, or 0 for a file chosen since, so the file seeks
            // to it and auto-starts only when it is 0.
            videoView.seekTo(resume_offset);
            if (resume_offset == 0) {
                videoView.start();
            }
            mediaPlayer.setOnVideoSizeChangedListener((player, width, height) -> {

            });
        });
    }

    @Override
    public void onBackPressed() {
        if (is_landscape) {
            // Forcing portrait rotates the screen back, and the full-sensor request posted 100 ms
            // later lets the device rotate freely again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(() -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR), 100);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null)
                getSupportActionBar().show();
            is_landscape = false;
        } else {
            finish();
        }
    }

    /**
     * Activate back button when on toolbar is click
     *
     * @param item item is click on toolbar
     * @return true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            // stopPlayback releases the player so nothing keeps playing once the screen is no
            // longer in front; the offset is read first, as the released player reports 0.
            paused_position = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
        super.onPause();
    }

}
