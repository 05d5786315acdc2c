/*
 * Static bridge between the game's JavaScript layer and GDPRAdmobController. setContext and then
 * init must run before any other method, since together they fill the static fields that the rest
 * of the methods read. Consent status and the EU flag are persisted as strings through
 * SharedPrefPlugin, under keys read from string resources. addEventListener installs a listener
 * that saves incoming results and reports every event back to script by evaluating a call to the
 * registered callback on the GL thread.
 */
package ug;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import ug.cocos.plugin.R;

public class GDPRAdmobPlugin {
    private static final String  TAG = "GDPRAdmobPlugin";

    /**
     * The activity shared with the controller, also used to post work to the UI and GL threads.
     */
    public static Cocos2dxActivity context;
    private static GDPRAdmobController gdprAdmobController;

    /**
     * Preference key, loaded from resources by init, under which the consent code string is
     * stored.
     */
    public static String consent_answer_key;

    /**
     * Preference key for the EU flag, stored as "1" or "0".
     */
    public  static String is_eu_key;

    /**
     * The script function name and the ID passed to it are read when each event runs, so a later
     * addEventListener call redirects events that are posted but not yet run.
     */
    private static String callbackFunction;
    private static String callbackUUID;

    /**
     * Also prepares SharedPrefPlugin, so the get and set methods below work only after this has
     * run.
     */
    public static void setContext(Cocos2dxActivity ctx) {
        context = ctx;

        SharedPrefPlugin.setContext(context);
        SharedPrefPlugin.init();
    }

    /**
     * Requires setContext first, because it dereferences context both for the controller and for
     * the resource lookups.
     */
    public static void init() {

        gdprAdmobController = new GDPRAdmobController(context);


        consent_answer_key = context.getResources().getString(R.string.consent_answer_key);
        is_eu_key = context.getResources().getString(R.string.is_eu_key);

    }

    /**
     * Wraps the single ID in a one-element array, the form that the controller's checkConsent
     * takes.
     */
    public static void checkConsent(String publisherID) {

        String[] publisherIDs = new String[1];

        publisherIDs[0] = publisherID;

        gdprAdmobController.checkConsent(publisherIDs);
    }

    public static void setIsEU(String val) {

        SharedPrefPlugin.setKeyString(is_eu_key, val);
    }

    public static String getIsEU() {
        return SharedPrefPlugin.getKeyString(is_eu_key);
    }

    /**
     * Integer.valueOf throws NumberFormatException on non-numeric text before anything is stored;
     * a numeric code outside 0 to 2 leaves the SDK status unchanged but is still saved, e.g. "5"
     * is persisted as "5".
     */
    public static void setConsentStatus(String val) {

        gdprAdmobController.setConsentStatus(Integer.valueOf(val));
        SharedPrefPlugin.setKeyString(consent_answer_key, val);
    }

    public static String  getConsentStatus() {
        return  SharedPrefPlugin.getKeyString(consent_answer_key);
    }

    /**
     * The listener is installed from the UI thread, while each handler moves to the GL thread
     * before calling into script, because script evaluation runs on the engine's GL thread.
     */
    public static void addEventListener(final String _callbackFunction, final String _callbackUUID) {

        callbackFunction = _callbackFunction;
        callbackUUID = _callbackUUID;

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gdprAdmobController.setGDPRAdmobListener(new IGDPRAdmob() {
                    @Override
                    public void ConsentInfoUpdated(int consentStatus, boolean isInEU) {

                        // Persists the result before notifying script: status 1 stores "1" and
                        // sets the SDK to NON_PERSONALIZED again, and isInEU true stores "1" under
                        // is_eu_key.
                        setConsentStatus(String.valueOf(consentStatus));

                        if (isInEU) {
                            setIsEU("1");
                        } else {
                            setIsEU("0");
                        }

                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "ConsentInfoUpdated");

                                // With callback "cb" and UUID "u1" this evaluates cb("u1", 1,
                                // "ConsentInfoUpdated"). Every handler passes the fixed 1.
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"ConsentInfoUpdated\")");
                            }
                        });

                    }

                    @Override
                    public void FailedToUpdateConsentInfo(String error) {
                        // The error text is not forwarded; script receives only the event name.
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "FailedToUpdateConsentInfo");

                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"FailedToUpdateConsentInfo\")");
                            }
                        });
                    }

                    @Override
                    public void PrivacyURLMalformedError(String privacyUrl) {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "PrivacyURLMalformedError");

                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"PrivacyURLMalformedError\")");
                            }
                        });
                    }

                    @Override
                    public void ConsentFormLoaded() {

                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "ConsentFormLoaded");

                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"ConsentFormLoaded\")");
                            }
                        });
                    }

                    @Override
                    public void ConsentFormOpened() {

                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "ConsentFormOpened");

                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"ConsentFormOpened\")");
                            }
                        });
                    }

                    // The chosen status is persisted as in ConsentInfoUpdated, and the ad-free
                    // flag follows the event name: cb("u1", 1, "ConsentFormClosed", true).
                    @Override
                    public void ConsentFormClosed(int consentStatus, final boolean userPrefersAdFree) {

                        setConsentStatus(String.valueOf(consentStatus));

                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "ConsentFormClosed");

                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"ConsentFormClosed\", " + userPrefersAdFree + ")");
                            }
                        });
                    }

                    @Override
                    public void ConsentFormError(String error) {

                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "ConsentFormError");

                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"ConsentFormError\")");
                            }
                        });
                    }

                    @Override
                    public void GetAdProviders(final String adProviders) {

                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "GetAdProviders");

                                // The provider list is JSON, handed over as a script value after
                                // the event name: cb("u1", 1, "GetAdProviders", [...]).
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"GetAdProviders\", " + adProviders + ")");
                            }
                        });

                    }
                });
            }
        });
    }
}
