/*
 * Receives Audience Network interstitial callbacks and logs each one. A successful load also marks
 * the owning FacebookInterstitialManager as loaded. Load errors only log their message, and none
 * of these callbacks clears the loaded flag.
 */
package ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialListener implements InterstitialAdListener {
    /**
     * This is the manager whose isLoaded flag onAdLoaded writes, so it must be non-null by the
     * time that callback fires.
     */
    public final FacebookInterstitialManager owner;

    public FacebookInterstitialListener(FacebookInterstitialManager owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.e("e","Interstitial ad displayed.");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.e("e","Interstitial ad dismissed.");
    }
    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e("e", "Interstitial ad failed to load: " + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed
        Log.d("e", "Interstitial ad is loaded and ready to be displayed!");
        // This is the only place in this listener that changes the owner's state.
        owner.isLoaded = true;
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Interstitial ad clicked
        Log.d("e", "Interstitial ad clicked!");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Interstitial ad impression logged
        Log.d("e", "Interstitial ad impression logged!");
    }
}
