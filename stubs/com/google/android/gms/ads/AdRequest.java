// Stand-in for an AdMob ad request. Only the AdMobAdapter extras are kept, for the npa flag.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdRequest {
    private final Bundle adMobExtras;

    private AdRequest(Bundle adMobExtras) {
        this.adMobExtras = adMobExtras;
    }

    /**
     * True when the AdMobAdapter extras carry npa = "1", the non-personalised request.
     */
    public boolean isNonPersonalized() {
        return adMobExtras != null && "1".equals(adMobExtras.getString("npa"));
    }

    public static class Builder {
        private Bundle adMobExtras;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            if (adapterClass == AdMobAdapter.class) {
                adMobExtras = extras;
            }
            return this;
        }

        public AdRequest build() {
            return new AdRequest(adMobExtras);
        }
    }
}
