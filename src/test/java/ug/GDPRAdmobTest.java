/*
 * Exercises GDPRAdmobController and UGSDK's consent calls, with listen registering the "cb"
 * callback for user "u1" before each test. Consent status and the EU flag are read back as the
 * strings UGSDK stores. Events reach the engine as cb scripts.
 */
package ug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;

public class GDPRAdmobTest extends AppTest {
    private GDPRAdmobController consent;

    @Before
    public void listen() {
        consent = new GDPRAdmobController(activity);
        UGSDK.addGDPRAdmobPluginEventListener("cb", "u1");
    }

    @Test
    public void checkStoresTheConsentAnswerAndEuFlag() throws Exception {
        UGSDK.setIsEU("0");
        // The EU flag starts as "0" and status 2 is set through the controller. After the check,
        // "2" and "1" are read back.
        consent.setConsentStatus(2);
        UGSDK.checkConsent("pub-1");
        assertEquals("cb(\"u1\", 1, \"ConsentInfoUpdated\")", awaitEval("ConsentInfoUpdated"));
        assertEquals("2", UGSDK.getConsentStatus());
        assertEquals("1", UGSDK.getIsEU());
    }

    @Test
    public void blankPublisherIdFailsAndKeepsTheStoredAnswer() throws Exception {
        UGSDK.setConsentStatus("1");
        // A blank publisher id fails the update. The stored status stays "1", and the EU flag
        // stays empty since this test never set it.
        UGSDK.checkConsent(" ");
        awaitEval("FailedToUpdateConsentInfo");
        assertEquals("1", UGSDK.getConsentStatus());
        assertEquals("", UGSDK.getIsEU());
        assertFalse(evals().toString().contains("ConsentInfoUpdated"));
    }

    @Test
    public void loadedFormIsShownAndProvidersListed() throws Exception {
        consent.setTestDevice("device-1");
        consent.setUnderAge(false);
        consent.createConsentForm("https://localhost/privacy", false);
        consent.loadConsentForm();
        awaitEval("ConsentFormOpened");
        consent.getAdProviders();
        awaitEval("GetAdProviders");
        assertEquals("[cb(\"u1\", 1, \"ConsentFormLoaded\"), cb(\"u1\", 1, \"ConsentFormOpened\"), "
                + "cb(\"u1\", 1, \"GetAdProviders\", [])]", evals().toString());
    }

    @Test
    public void closedFormStoresTheChoiceAndHandsOnTheAdFreeFlag() throws Exception {
        UGSDK.setConsentStatus("2");
        // What the form reports when the user picks non-personalised ads and the ad-free option.
        consent.consentFormListener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, true);
        // The closed event carries the ad-free flag. NON_PERSONALIZED is stored as "1", replacing
        // the earlier "2".
        assertEquals("cb(\"u1\", 1, \"ConsentFormClosed\", true)", awaitEval("ConsentFormClosed"));
        assertEquals("1", UGSDK.getConsentStatus());
    }

    @Test
    public void malformedPrivacyUrlIsReportedAndTheFormCannotLoad() throws Exception {
        consent.createConsentForm("not a url", true);
        awaitEval("PrivacyURLMalformedError");
        // Loading after a malformed URL posts no script, so the error remains the only one.
        consent.loadConsentForm();
        idle();
        assertEquals("[cb(\"u1\", 1, \"PrivacyURLMalformedError\")]", evals().toString());
    }

    @Test
    public void debugGeographyDecidesTheStoredEuFlag() throws Exception {
        // The debug geography on the controller decides the stored flag: false stores "0", true
        // stores "1".
        consent.setToEU(false);
        UGSDK.checkConsent("pub-1");
        awaitEval("ConsentInfoUpdated");
        assertEquals("0", UGSDK.getIsEU());
        consent.setToEU(true);
        UGSDK.checkConsent("pub-1");
        // No wait precedes this read, so the second check stores "1" during the call itself.
        assertEquals("1", UGSDK.getIsEU());
    }
}
