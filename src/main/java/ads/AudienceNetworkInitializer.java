/*
 * Keeps app-wide static Audience Network state: a context and a flag that the nested listener sets
 * when the SDK reports its initialization result.
 */
package ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Holds the Audience Network SDK initialization state.
 */

public class AudienceNetworkInitializer {
    public static Context appContext;
    public static boolean audienceNetworkInitialized;
    public static class AudienceNetworkInitListener
            implements AudienceNetworkAds.InitListener {
        @Override
        public void onInitialized(AudienceNetworkAds.InitResult result) {
            Log.d("FBAudienceNetwork", result.getMessage());
            // Set to true for any reported result, successful or not, and never reset here.
            audienceNetworkInitialized = true;
        }
    }
}
