// Stand-in for Helpshift's Support: each screen is only logged, under the tag "Helpshift".
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

import com.helpshift.Core;

public class Support {
    public static void showFAQs(Activity activity) {
        show("showFAQs");
    }

    public static void showFAQSection(Activity activity, String sectionId) {
        show("showFAQSection sectionId=" + sectionId);
    }

    public static void showSingleFAQ(Activity activity, String faqId) {
        show("showSingleFAQ faqId=" + faqId);
    }

    public static void showConversation(Activity activity) {
        show("showConversation");
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        show("showConversation metadata=" + (config.metadata == null ? null : config.metadata.fields));
    }

    /**
     * Only logs in this stub; Helpshift opens the named support screen.
     */
    private static void show(String screen) {
        Log.i("Helpshift", Core.isInstalled() ? screen : "Helpshift is not installed");
    }
}
