// Stand-in for the ad consent SDK's consent form. Nothing is drawn and the form never closes;
// load and show only report to the listener.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final URL privacyUrl;
    private final ConsentFormListener listener;

    private ConsentForm(URL privacyUrl, ConsentFormListener listener) {
        this.privacyUrl = privacyUrl;
        this.listener = listener;
    }

    /**
     * A form without a privacy policy URL cannot load.
     */
    public void load() {
        if (privacyUrl == null) {
            listener.onConsentFormError("No privacy policy URL");
        } else {
            listener.onConsentFormLoaded();
        }
    }

    public void show() {
        listener.onConsentFormOpened();
    }

    /**
     * The ad options are accepted but not kept, since no form is drawn.
     */
    public static class Builder {
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(privacyUrl, listener);
        }
    }
}
