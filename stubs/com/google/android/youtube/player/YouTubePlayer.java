/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer: the player a Provider hands to
 * its OnInitializedListener, with only the calls the app makes.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT,
        MINIMAL,
        CHROMELESS
    }

    /** Something that can start a player, such as a YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    void setPlayerStyle(PlayerStyle style);

    /** Loads the video without playing it. */
    void cueVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    int getCurrentTimeMillis();

    void seekToMillis(int millis);
}
