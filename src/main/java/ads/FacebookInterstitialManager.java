/*
 * Holds the context, the Audience Network interstitial ad and a loaded flag, which
 * FacebookInterstitialListener sets once the ad finishes loading.
 */
package ads;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

public class FacebookInterstitialManager {

    public Context context;
    public InterstitialAd interstitialAd;
    public boolean isLoaded = false;
    public static final int UNSET = 0;

    public FacebookInterstitialManager(Context context)
    {
        super();
        this.context = context;

        // Retrieve the shared preferences editor.
        context.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit();

    }
}
