/*
 * Robolectric tests of the ad start-up. Creating MainActivity twice starts both ad networks and
 * keeps one MoPub initializer. A due consent dialog is shown only after it has loaded, and the
 * interstitial manager counts as loaded only after onAdLoaded. The consent test calls MoPub's
 * private setPersonalInfoManager through reflection, so the start-up code talks to DueConsent
 * instead of a real consent manager.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.quavoza.cbbackup.activity.MainActivity;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The ad SDKs and the initializers keep their state in statics: the "ads" package is instrumented
 * here so that this class gets a sandbox of its own, where no other test has started them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ads")
public class AdsTest {
    /** A consent manager for which a dialog is due; it records what MoPub would be asked. */
    static class DueConsent extends PersonalInfoManager {
        /**
         * The listener MoPub was asked to report the dialog load to; the test calls it by hand to
         * play both outcomes.
         */
        ConsentDialogListener loading;
        /**
         * Counts showConsentDialog calls, so the test can tell nothing was shown before the load
         * finished.
         */
        int shown;

        DueConsent(Context context) {
            super(context, "YOUR_AD_UNIT_ID", null);
        }

        @Override public boolean shouldShowConsentDialog() { return true; }
        @Override public void loadConsentDialog(ConsentDialogListener listener) { loading = listener; }
        @Override public boolean showConsentDialog() { shown++; return true; }
    }

    @Test
    public void startInitializesBothAdNetworksOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).create();
        // Audience Network answers its listener a little later on the main thread.
        for (int i = 0; i < 50 && !AudienceNetworkInitializer.audienceNetworkInitialized; i++) {
            // Each round sleeps so the SDK's own thread can answer, then idleFor runs what it
            // posted to the main looper; after 50 rounds the assertion below fails the test.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(AudienceNetworkInitializer.audienceNetworkInitialized);
        MoPubSdkInitializer first = MoPubSdkInitializer.instance;
        assertEquals(Boolean.TRUE, MoPubSdkInitializer.initialized.getValue());

        // A second activity must leave the first initializer in place rather than build another.
        Robolectric.buildActivity(MainActivity.class).create();
        assertSame(first, MoPubSdkInitializer.instance);
    }

    @Test
    public void dueConsentDialogIsLoadedThenShown() throws Exception {
        DueConsent consent = new DueConsent(RuntimeEnvironment.getApplication());
        Method set = MoPub.class.getDeclaredMethod("setPersonalInfoManager", PersonalInfoManager.class);
        set.setAccessible(true);
        set.invoke(null, consent);

        new SdkInitListener(null).onInitializationFinished();
        // Finishing start-up only asks for the dialog to load, handing over a ConsentDialogLoader
        // as the callback; nothing is shown yet.
        assertTrue(consent.loading instanceof ConsentDialogLoader);
        assertEquals(0, consent.shown);
        // A failed load must not lead to showing the dialog; only the loaded callback does.
        consent.loading.onConsentDialogLoadFailed(null);
        assertEquals(0, consent.shown);
        consent.loading.onConsentDialogLoaded();
        assertEquals(1, consent.shown);
    }

    @Test
    public void interstitialIsLoadedOnlyWhenAnAdArrives() {
        FacebookInterstitialManager manager =
                new FacebookInterstitialManager(RuntimeEnvironment.getApplication());
        FacebookInterstitialListener listener = new FacebookInterstitialListener(manager);
        // An error must leave isLoaded false; only an arrived ad sets it.
        listener.onError(null, AdError.NO_FILL);
        assertFalse(manager.isLoaded);
        listener.onAdLoaded(null);
        assertTrue(manager.isLoaded);
    }
}
