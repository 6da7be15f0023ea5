/*
 * Stand-in for the billing service's helper (lex.com.webbrowser.billing.utils), which no
 * reachable registry serves. There is no store: setup succeeds at once, the inventory holds no
 * purchase and every purchase fails, so the user stays unpaid. Only a test's own call to
 * grantForTest may make it hold and grant a product; nothing in the app calls it.
 */
package lex.com.webbrowser.billing.utils;

import android.app.Activity;
import android.content.Context;

public class IabHelper {

    private static String grantedSku;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the inventory then holds sku and its purchase flow succeeds; null undoes it.
     */
    public static void grantForTest(String sku) {
        grantedSku = sku;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(true), new Inventory(grantedSku));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        boolean granted = sku.equals(grantedSku);
        listener.onIabPurchaseFinished(new IabResult(granted), granted ? new Purchase(sku) : null);
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
