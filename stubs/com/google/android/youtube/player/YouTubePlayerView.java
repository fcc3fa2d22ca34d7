// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served here. Only what this app's code uses.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view that holds a player. initialize hands a stand-in player to the listener at once; the
 * player keeps the video it was asked to load.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    /** The player handed out by the last initialize, or null before it. */
    public StandInPlayer player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        player = new StandInPlayer();
        listener.onInitializationSuccess(this, player, false);
    }

    /** Records the video it was asked to load and where to start it. */
    public static class StandInPlayer implements YouTubePlayer {
        public String videoId;
        public int timeMillis;

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            this.videoId = videoId;
            this.timeMillis = timeMillis;
        }
    }
}
