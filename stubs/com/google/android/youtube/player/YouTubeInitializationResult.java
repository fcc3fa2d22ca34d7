// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served here. Only what this app's code uses.
package com.google.android.youtube.player;

/**
 * Why a player could not be initialized. The stand-in player always initializes, so no reason is
 * ever handed on.
 */
public enum YouTubeInitializationResult {
}
