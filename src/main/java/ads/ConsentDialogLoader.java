package ads;

import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;

/**
 * Shows the MoPub consent dialog once it has been loaded.
 */
public class ConsentDialogLoader implements ConsentDialogListener {
    public final PersonalInfoManager personalInfoManager;

    /**
     * The initializer argument is not stored. Only the PersonalInfoManager is kept.
     */
    public ConsentDialogLoader (
            final MoPubSdkInitializer initializer,
            final PersonalInfoManager personalInfoManager) {
        this.personalInfoManager = personalInfoManager;
    }

    @Override
    public void onConsentDialogLoaded() {
        // The consent dialog is shown only after it has finished loading.
        personalInfoManager.showConsentDialog();
    }

    /**
     * @param errorCode A {@link MoPubErrorCode} representing the type of error.
     */
    @Override
    public void onConsentDialogLoadFailed(MoPubErrorCode errorCode) {
        // A load failure is only logged, and no dialog is shown.
        MoPubLog.i("Consent dialog failed to load.");
    }
}
