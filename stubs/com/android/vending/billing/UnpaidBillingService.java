// Stand-in for the Play Store's billing service: a store where nothing is bought and nothing can
// be paid for. Bound for the intent UGSDK.doBindService sends.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {
    /**
     * Response 3 (billing unavailable) and no BUY_INTENT.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 3);
        return reply;
    }

    /**
     * Response 8: the item is not owned.
     */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8;
    }

    /**
     * Response 0 with nothing owned.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return reply;
    }
}
