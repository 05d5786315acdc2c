// Stand-in for Helpshift's Core: checks the install keys and remembers a good install.
package com.helpshift;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

public class Core {
    private static boolean installed;

    /**
     * This stub ignores the provider; Helpshift registers it for later calls.
     */
    public static void init(All provider) {
    }

    public static void install(Application application, String apiKey, String domain, String appId,
                               InstallConfig config) {
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("Helpshift needs an API key, a domain and an app id");
        }
        installed = true;
        Log.i("Helpshift", "installed domain=" + domain + " appId=" + appId);
    }

    public static boolean isInstalled() {
        return installed;
    }
}
