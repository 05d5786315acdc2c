/*
 * Events that GDPRAdmobController reports to its single listener; integer statuses use 0
 * personalized, 1 non-personalized, 2 unknown.
 */
package ug;

public interface IGDPRAdmob {
    void ConsentInfoUpdated(int consentStatus, boolean isInEU);
    void FailedToUpdateConsentInfo(String error);
    void PrivacyURLMalformedError(String privacyUrl);

    void ConsentFormLoaded();
    void ConsentFormOpened();
    void ConsentFormClosed(int consentStatus, boolean userPrefersAdFree);
    void ConsentFormError(String errorDescription);

    void GetAdProviders(String adProviders);

}
