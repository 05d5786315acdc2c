// Stand-in for the ad consent SDK's consent state. There is no consent server: an update reports
// the status last set, and the location is known only through the debug geography.
package com.google.ads.consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private static ConsentInformation instance;

    private final Context app;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private ConsentInformation(Context app) {
        this.app = app;
    }

    /**
     * One instance per application.
     */
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new ConsentInformation(context.getApplicationContext());
        }
        return instance;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void addTestDevice(String deviceId) {
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    public void setTagForUnderAgeOfConsent(boolean underAge) {
    }

    /**
     * False only when the debug geography says outside the EEA.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
    }

    public List<AdProvider> getAdProviders() {
        return new ArrayList<AdProvider>();
    }

    /**
     * Fails for no ids or a blank id; otherwise reports the status last set.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (publisherIds == null || publisherIds.length == 0) {
            listener.onFailedToUpdateConsentInfo("No publisher ids");
            return;
        }
        for (String id : publisherIds) {
            if (id == null || id.trim().isEmpty()) {
                listener.onFailedToUpdateConsentInfo("Blank publisher id");
                return;
            }
        }
        listener.onConsentInfoUpdated(consentStatus);
    }
}
