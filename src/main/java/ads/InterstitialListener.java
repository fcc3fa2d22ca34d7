/*
 * Package-local name for MoPub's interstitial listener, adding no methods.
 */
package ads;

import com.mopub.mobileads.MoPubInterstitial;

public interface InterstitialListener extends MoPubInterstitial.InterstitialAdListener {
}
