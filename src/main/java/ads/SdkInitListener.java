package ads;

import com.mopub.common.MoPub;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;

/**
 * Told by MoPub when its initialization has finished: marks the SDK initialized and loads the
 * consent dialog when one is due.
 */
public class SdkInitListener implements SdkInitializationListener {
    public final MoPubSdkInitializer initializer;

    public SdkInitListener(MoPubSdkInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onInitializationFinished() {
        MoPubSdkInitializer.initialized.setValue(true);
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if (personalInfoManager.shouldShowConsentDialog()) {
            // ConsentDialogLoader shows the dialog once it has loaded.
            personalInfoManager.loadConsentDialog(new ConsentDialogLoader(initializer, personalInfoManager));
        }
    }
}
