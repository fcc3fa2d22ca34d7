/*
 * Provides static hooks named after the MoPub interstitial lifecycle events, each taking an
 * InterstitialListener and the interstitial; none of the bodies reads its arguments or returns
 * anything.
 */
package ads;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * The class is final and every member is static.
 */
public final class InterstitialEvents {
  public static void onInterstitialLoaded(final InterstitialListener listener, MoPubInterstitial interstitial) {

  }

  public static void onInterstitialShown(InterstitialListener listener, MoPubInterstitial interstitial) {

  }

  public static void onInterstitialFailed(InterstitialListener listener, MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

  }

  public static void onInterstitialClicked(InterstitialListener listener, MoPubInterstitial interstitial) {

  }

  public static void onInterstitialDismissed(InterstitialListener listener, MoPubInterstitial interstitial) {

  }
}
