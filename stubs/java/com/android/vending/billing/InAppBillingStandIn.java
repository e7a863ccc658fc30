package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's in-app billing service (API v3), which the app would bind through its
 * AIDL interface. Play cannot be reached here, so this answers as for a user who has paid for
 * nothing: every buy request is refused and no item is owned. Only a test's own call to setOwned
 * may mark an item owned.
 */
public class InAppBillingStandIn {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final ArrayList<String> owned = new ArrayList<>();

    public static synchronized void setOwned(String sku, boolean isOwned) {
        owned.remove(sku);
        if (isOwned)
            owned.add(sku);
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type,
                               String continuationToken) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        synchronized (InAppBillingStandIn.class) {
            bundle.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<>(owned));
        }
        return bundle;
    }
}
