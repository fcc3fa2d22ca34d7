// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served here. Only what this app's code uses.
package com.google.android.youtube.player;

/**
 * A player handed to OnInitializedListener.onInitializationSuccess.
 */
public interface YouTubePlayer {

    /** Loads the video with the given id and starts it at timeMillis. */
    void loadVideo(String videoId, int timeMillis);

    /** Something that initializes players, such as YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Told the outcome of Provider.initialize. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
