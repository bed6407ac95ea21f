/*
 * Runs the EU ad consent flow for one publisher id with Google's consent SDK. initialise asks the
 * SDK for the current consent status. Only when that status is UNKNOWN and the user is in the EEA
 * or their location is unknown does it build a form offering personalized and non-personalized
 * ads, load it, and show it once loaded. The choice is then stored back through
 * ConsentInformation. resetConsent clears the SDK's stored state.
 */
package com.peltatix.lapatilla;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class GdprHelper {

    private static final String PRIVACY_URL = "https://privacy.example/privacidad/app";
    /**
     * Used by callbacks that run after initialise returns, so it must stay usable for as long as a
     * request or form is pending.
     */
    private final Context context;
    /**
     * Kept as a field so the load callback can show the same form that displayConsentForm built.
     */
    private ConsentForm consentForm;

    private static final String PUBLISHER_ID = "pub-0000000000000000";

    public GdprHelper(Context context) {
        this.context = context;
    }

    public void initialise() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.requestConsentInfoUpdate(new String[] { PUBLISHER_ID } , new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                Log.d("consent status", consentStatus.toString());

                if (consentStatus == ConsentStatus.UNKNOWN
                        && ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    displayConsentForm();
                }
            }

            // On failure nothing is shown and no status is stored, so a later initialise call is
            // the only retry.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }

        });

    }

    public void resetConsent() {
        ConsentInformation.getInstance(context).reset();
    }

    private void displayConsentForm() {
        consentForm = new ConsentForm.Builder(context, getPrivacyUrl())
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // A consent form can only be shown after it has loaded, so show is called
                        // here and not straight after build.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Only the two explicit choices are saved. Any other status leaves the
                        // stored consent untouched, and userPrefersAdFree is not used.
                        switch (consentStatus) {
                            case PERSONALIZED:
                                Log.d("consent","PERSONALIZED");
                                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                                break;
                            case NON_PERSONALIZED:
                                Log.d("consent","NON_PERSONALIZED");
                                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d("consent error",errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    /**
     * Returns null when PRIVACY_URL can't be parsed, after printing the stack trace.
     */
    private URL getPrivacyUrl() {
        try {
            return new URL(PRIVACY_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
