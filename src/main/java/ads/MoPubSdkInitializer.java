package ads;

import android.app.Activity;

import androidx.lifecycle.o_2;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;

/**
 * Initializes the MoPub SDK.
 */
public class MoPubSdkInitializer {
    public static MoPubSdkInitializer instance;
    public static final o_2<Boolean> initialized = new o_2<>();

    public MoPubSdkInitializer(Activity activity) {
        SdkConfiguration sdkConfiguration =
                new SdkConfiguration.Builder("YOUR_AD_UNIT_ID")
                        .withLogLevel(MoPubLog.LogLevel.INFO).build();
        // Initialization results arrive through SdkInitListener, which is given this instance.
        MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitListener(this));
    }
}
