/*
 * Plays a YouTube video whose ID arrives in the "videoID" intent extra, using the YouTube Android
 * Player API. Calling initialize on the view triggers a success or failure callback. Success
 * stores the player that the full-screen, rewind and back controls use. A user-recoverable failure
 * shows a dialog whose result comes back through onActivityResult, which retries initialization.
 */
package com.obtevik.karostartupclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoPlayerActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener {

    /**
     * Request code for the error dialog. onActivityResult matches it before retrying.
     */
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    /**
     * Static, so each new instance overwrites the ID set by the previous one.
     */
    private static String videoID;
    private static String videoLink;
    private boolean isFullScreen;
    private YouTubePlayer youTubePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoID = getIntent().getStringExtra("videoID");
        videoLink = "fhWaJi1Hsfo";
        isFullScreen = false;
        youTubeView = findViewById(R.id.youtube_view);
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY",this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state, but the controls still need it. cueVideo loads
        // the video without starting playback.
        youTubePlayer = player;
        if (!wasRestored) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
            player.cueVideo(videoID);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Recoverable errors get the library's dialog. All other errors are shown as a long toast
        // built from the player_error format string.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String errorMessage = String.format(
                    getString(R.string.player_error), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    /**
     * The view itself acts as the provider, so a retry re-initializes the same view.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    @Override
    public void onPlaying() { }

    @Override
    public void onPaused() {
        System.out.println("STOP HUA");
        Toast.makeText(this, "pause HUA", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStopped() {
        System.out.println("STOP HUA");
        Toast.makeText(this, "STOP HUA", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBuffering(boolean b) { }

    @Override
    public void onSeekTo(int i) { }

    /**
     * youTubePlayer is set only on successful initialization, so these controls need that to have
     * happened first.
     */
    public void fullScreen(View view) {
        isFullScreen = true;
        youTubePlayer.setFullscreen(true);
    }

    public void rewind(View view) {
        int timeMillis = youTubePlayer.getCurrentTimeMillis();
        // Steps back 10 seconds and clamps at the start. For example, 25,000 ms becomes 15,000 ms,
        // while 4,500 ms would become -5,500 ms and is clamped to 0.
        timeMillis -= 10000; if (timeMillis < 0) timeMillis = 0;
        youTubePlayer.seekToMillis(timeMillis);
    }

    /**
     * The first press leaves full screen and a second press closes the screen. isFullScreen tracks
     * only changes made through these two buttons.
     */
    public void back(View view) {
        if (isFullScreen) {
            isFullScreen = false;
            youTubePlayer.setFullscreen(false);
        } else finish();
    }
}
