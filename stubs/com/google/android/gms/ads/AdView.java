// Stand-in for AdMob's banner view: a plain grey strip in place of the ad. Loads behave as in the
// InterstitialAd stand-in.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize = AdSize.SMART_BANNER;
    private AdListener adListener = new AdListener();

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF9E9E9E);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.load(adUnitId, () -> adListener.onAdLoaded(), () -> adListener.onAdFailedToLoad(1));
    }

    /**
     * As wide as allowed, adSize high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (adSize.heightDp * getResources().getDisplayMetrics().density));
    }
}
