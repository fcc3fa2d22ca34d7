// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served here. Only what this app's code uses.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * The activity a YouTubePlayerView lives in: a plain Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
