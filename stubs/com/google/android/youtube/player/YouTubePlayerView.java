/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView: a view for layouts that
 * provides a player. Nothing is played here: the view shows the cued video's id and the
 * player's state as text, which a test can read.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView text;

    /** Used when the view is inflated from a layout. */
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Starts at once: the listener gets a new, not restored, player. */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    /** Remembers what the app asked for and shows it in the view's text. */
    private final class Player implements YouTubePlayer {
        private PlayerStyle style = PlayerStyle.DEFAULT;
        private String videoId;
        private int positionMillis;
        private boolean fullscreen;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            positionMillis = 0;
            show();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            show();
        }

        @Override
        public int getCurrentTimeMillis() {
            return positionMillis;
        }

        @Override
        public void seekToMillis(int millis) {
            positionMillis = Math.max(0, millis);
            show();
        }

        private void show() {
            // For example "Video: fhWaJi1Hsfo", "Cued at 1:05, minimal style", "Full screen".
            int seconds = positionMillis / 1000;
            String state = "Video: " + videoId + "\nCued at "
                    + String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
                    + ", " + style.name().toLowerCase(Locale.ROOT) + " style";
            text.setText(fullscreen ? state + "\nFull screen" : state);
        }
    }
}
