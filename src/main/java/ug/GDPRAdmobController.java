/*
 * Wraps the Google consent SDK so a Cocos2d-x game can query and record a user's ad consent, and
 * reports each outcome through a single IGDPRAdmob listener. The constructor stores the activity
 * and the ConsentInformation in static fields that every instance shares. The setters,
 * checkConsent and setUnderAge skip their work while consentInformation is null. checkConsent asks
 * the SDK for the current status, while createConsentForm followed by loadConsentForm builds and
 * loads a form that the form listener displays once loading finishes. Consent crosses the boundary
 * as integers: 0 personalized, 1 non-personalized, 2 unknown.
 */
package ug;

import android.util.Log;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Controls the AdMob GDPR consent flow.
 */
public class GDPRAdmobController {

    private final static String TAG = "GDPRAdmobController";
    /**
     * Shared by all instances; each constructor call with a non-null activity overwrites it, and
     * buildConsentForm hands it to the form builder, so a form uses whichever activity was set
     * last.
     */
    public static Cocos2dxActivity context = null;

    /**
     * Set only by the constructor when it is given a non-null activity; while it stays null, the
     * guarded methods below do nothing.
     */
    private static ConsentInformation consentInformation;
    /**
     * Holds the last form built by createConsentForm; a malformed URL resets it to null, and then
     * load and show do nothing.
     */
    private static ConsentForm consentForm = null;
    /**
     * The single receiver for every event; setGDPRAdmobListener replaces any earlier one, and each
     * callback below is skipped while it is null.
     */
    private static IGDPRAdmob iGDPRAdmob = null;

    /**
     * A null activity leaves the existing static state as it was and only logs.
     */
    public GDPRAdmobController(Cocos2dxActivity context) {

        if (context != null) {
            this.context = context;
            Log.i(TAG, "context" + this.context);
            consentInformation = ConsentInformation.getInstance(this.context);

        } else {
            Log.i(TAG, "Cocos2dxActivity is null");
        }
    }

    public void setGDPRAdmobListener(IGDPRAdmob val) {
        iGDPRAdmob = val;
    }

    /**
     * Reads the SDK's ad provider list, serializes it to pretty-printed JSON with Gson, and hands
     * that string to the listener, which the plugin then splices into script as a literal value.
     */
    public void getAdProviders() {
        List<AdProvider> adProviders = consentInformation.getAdProviders();

        Gson objGson = new GsonBuilder().setPrettyPrinting().create();
        String json = objGson.toJson(adProviders);
        System.out.println(json);

        Log.i(TAG, "adProviders json: " + json);
        Log.i(TAG, "adProviders" + adProviders);

        if (iGDPRAdmob != null) {
            iGDPRAdmob.GetAdProviders(json);
        }

    }

    /**
     * Maps the integer code onto the SDK status: 0 PERSONALIZED, 1 NON_PERSONALIZED, 2 UNKNOWN;
     * any other value is logged but changes nothing.
     */
    public void setConsentStatus(int val) {
        if (consentInformation != null) {

            Log.i(TAG, "setConsentStatus: " + val);
            if (val == 0) {
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                Log.i(TAG, "setConsentStatus PERSONALIZED ");
            } else if (val == 1) {
                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                Log.i(TAG, "setConsentStatus NON_PERSONALIZED ");
            } else if (val == 2) {
                consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
                Log.i(TAG, "setConsentStatus UNKNOWN ");
            }

        }
    }

    /**
     * The debug geography chosen through setToEU applies to devices registered here.
     */
    public void setTestDevice(String val) {
        if (consentInformation != null) {
            consentInformation.addTestDevice(val);
            Log.i(TAG, "addTestDevice " + val);
        }
    }

    /**
     * true makes the SDK act as if the request came from the EEA, and false as if it came from
     * outside it.
     */
    public void setToEU(boolean val) {
        if (consentInformation != null) {

            if (val) {
                consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
                Log.i(TAG, "setDebugGeography to EU");
            } else {
                consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
                Log.i(TAG, "setDebugGeography to Non EU");
            }

        }
    }

    /**
     * Logs each ID, then asks the SDK to refresh consent for all of them; the result arrives
     * asynchronously through the anonymous listener, not as a return value.
     */
    public void checkConsent(String [] publisherIds) {

        for(String id: publisherIds) {
            Log.i(TAG, "publisherIds:  " +id);
        }


        if (consentInformation != null) {

            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    Log.i(TAG, "User's consent status successfully updated");

                    Log.i(TAG, "consentStatus: " +consentStatus.toString());

                    // Any status not matched below keeps this default of 0.
                    int consentType = 0;
                    // True when the SDK places the request in the EEA or cannot tell where it
                    // comes from.
                    boolean isInEU = consentInformation.isRequestLocationInEeaOrUnknown();

                    Log.i(TAG, "isInEU " +isInEU);
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        consentType = 0;
                        Log.i(TAG, "ConsentStatus: PERSONALIZED");
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        consentType = 1;
                        Log.i(TAG, "ConsentStatus: NON_PERSONALIZED");
                    } else if (consentStatus == ConsentStatus.UNKNOWN) {
                        consentType = 2;
                        Log.i(TAG, "ConsentStatus: UNKNOWN");
                    }

                    // For example, NON_PERSONALIZED with an EEA location reaches the listener as
                    // ConsentInfoUpdated(1, true).
                    if (iGDPRAdmob != null) {
                        iGDPRAdmob.ConsentInfoUpdated(consentType, isInEU);
                    }


                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.

                    if (iGDPRAdmob != null) {
                        iGDPRAdmob.FailedToUpdateConsentInfo(errorDescription);
                    }

                    Log.i(TAG, "User's consent status failed to update" +
                            " errorDescription " +errorDescription);

                }
            });

        }

    }

    /**
     * On a malformed URL the listener is told and no form is built, since the builder rejects a
     * null URL; null is returned.
     */
    private ConsentForm buildConsentForm(String privacyUrlString, boolean removeFreeOption) {

        Log.i(TAG, "buildConsentForm privacyUrlString " +privacyUrlString);
        Log.i(TAG, "buildConsentForm removeFreeOption " +removeFreeOption);

        URL privacyUrl = null;
        try {
            privacyUrl = new URL(privacyUrlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();

            if (iGDPRAdmob != null) {
                iGDPRAdmob.PrivacyURLMalformedError(privacyUrlString);
            }
            return null;
        }

        ConsentForm form;

        // removeFreeOption true builds a form that offers only personalized and non-personalized
        // ads; false adds the ad-free choice as well.
        if (removeFreeOption) {

            form = new ConsentForm.Builder(context, privacyUrl)
                    .withListener(consentFormListener)
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();

        } else {

            form = new ConsentForm.Builder(context, privacyUrl)
                    .withListener(consentFormListener)
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();

        }

        return form;
    }

    /**
     * Replaces any earlier form, with null if the URL is malformed; it must run before
     * loadConsentForm for that call to have any effect.
     */
    public void createConsentForm(String privacyUrlString, boolean removeFreeOption) {

        consentForm = buildConsentForm(privacyUrlString, removeFreeOption);

        Log.i(TAG, "buildConsentForm form " +consentForm);

    }

    /**
     * Loading is asynchronous; onConsentFormLoaded then reports the event and calls
     * showConsentForm, so a successful load also displays the form.
     */
    public void loadConsentForm() {

        if (consentForm != null) {
            consentForm.load();
            Log.i(TAG, "loadConsentForm");
        }

    }

    /**
     * Does nothing if no form has been built.
     */
    public void showConsentForm() {

        if (consentForm != null) {
            consentForm.show();
            Log.i(TAG, "showConsentForm");
        }

    }

    /**
     * Passes the flag straight to the SDK's under-age-of-consent tag.
     */
    public void setUnderAge(boolean val) {
        if (consentInformation != null) {
            consentInformation.setTagForUnderAgeOfConsent(val);
        }
    }

    /**
     * Created once per controller instance and attached to every form that buildConsentForm
     * creates; it translates the SDK's form events into listener calls.
     */
    ConsentFormListener consentFormListener = new ConsentFormListener() {
        @Override
        public void onConsentFormLoaded() {

            // Consent form loaded successfully.
            Log.i(TAG, "Consent form loaded successfully");

            if (iGDPRAdmob != null) {
                iGDPRAdmob.ConsentFormLoaded();
            }

            // Show the form as soon as it has loaded.
            showConsentForm();
        }

        @Override
        public void onConsentFormOpened() {
            // Consent form was displayed.

            Log.i(TAG, "Consent form was displayed.");

            if (iGDPRAdmob != null) {
                iGDPRAdmob.ConsentFormOpened();
            }

        }

        @Override
        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
            // Consent form was closed.

            Log.i(TAG, "Consent form was closed. consentStatus " +consentStatus);
            Log.i(TAG, "Consent form was closed. userPrefersAdFree " +userPrefersAdFree);

            // Uses the same 0/1/2 codes as setConsentStatus; a status outside those three,
            // including null, produces no callback.
            if (consentStatus == ConsentStatus.PERSONALIZED) {
                if (iGDPRAdmob != null) {
                    iGDPRAdmob.ConsentFormClosed(0, userPrefersAdFree);
                }
            }else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                if (iGDPRAdmob != null) {
                    iGDPRAdmob.ConsentFormClosed(1, userPrefersAdFree);
                }
            } else if (consentStatus == ConsentStatus.UNKNOWN) {
                if (iGDPRAdmob != null) {
                    iGDPRAdmob.ConsentFormClosed(2, userPrefersAdFree);
                }
            }

        }

        @Override
        public void onConsentFormError(String errorDescription) {
            // Consent form error.
            Log.i(TAG, "Consent form error. " +errorDescription);

            if (iGDPRAdmob != null) {
                iGDPRAdmob.ConsentFormError(errorDescription);
            }

        }
    };



}
