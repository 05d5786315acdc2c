// Stand-in for an AdMob ad request. Only the AdMobAdapter extras are kept, for the npa flag.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdRequest {
    private final Bundle adMobExtras;

    private AdRequest(Bundle adMobExtras) {
        this.adMobExtras = adMobExtras;
    }

    /**
     * Logs a load of this request for the unit and whether it is the non-personalised one (the
     * AdMobAdapter extras carry npa = "1"), then posts onLoaded on the main looper; without a unit
     * id it posts onFailed instead.
     */
    public void load(String adUnitId, Runnable onLoaded, Runnable onFailed) {
        boolean ok = adUnitId != null && !adUnitId.isEmpty();
        if (ok) {
            boolean npa = adMobExtras != null && "1".equals(adMobExtras.getString("npa"));
            Log.i("AdMob", "loadAd unit=" + adUnitId + " npa=" + npa);
        }
        new Handler(Looper.getMainLooper()).post(ok ? onLoaded : onFailed);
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
