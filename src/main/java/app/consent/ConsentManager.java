package app.consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent to ads through the consent library and answers whether ads may be
 * requested and whether the privacy options entry must be offered. One instance serves every
 * screen.
 */
public class ConsentManager {
    /**
     * Told once when a gatherConsent run ends. The error is null when no step failed.
     */
    public interface OnConsentGatheredListener {
        void onConsentGathered(FormError error);
    }

    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null)
            instance = new ConsentManager(context);
        return instance;
    }

    /**
     * Refreshes the consent state, then shows the consent form if the state requires one. The
     * listener gets the error of the step that failed, or null.
     */
    public void gatherConsent(Activity activity, OnConsentGatheredListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener::onConsentGathered),
                listener::onConsentGathered);
    }

    /**
     * Reflects the consent state known so far, so it may be true before gatherConsent ends.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
