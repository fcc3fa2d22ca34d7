/*
 * Starts MoPub SDK initialization from an Activity, using an ad unit ID, INFO-level logging and an
 * SdkInitListener given this initializer.
 */
package ads;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;

/**
 * Initializes the MoPub SDK.
 */
public class MoPubSdkInitializer {
    public static MoPubSdkInitializer instance;
    /**
     * Created with no value, so getValue() returns null until one is set.
     */
    public static final MutableLiveData<Boolean> initialized = new MutableLiveData<>();

    public MoPubSdkInitializer(Activity activity) {
        SdkConfiguration sdkConfiguration =
                new SdkConfiguration.Builder("YOUR_AD_UNIT_ID")
                        .withLogLevel(MoPubLog.LogLevel.INFO).build();
        MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitListener(this));
    }
}
