/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity: the base class of screens
 * holding a YouTubePlayerView. The stand-in player needs no lifecycle work, so it is a plain
 * Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
