// Stand-in for Google Play in-app billing (the IabHelper the library calls): setup succeeds, a
// purchase flow starts the purchase screen for result and always comes back unpaid, and the
// inventory holds only SKUs a test marked bought, so by default everything is unpaid.
// It talks to no billing service. Not the real service.
package jp.obtator.lib.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    /** Billing response code for a purchase that could not be made: billing is unavailable. */
    private static final int BILLING_UNAVAILABLE = 3;

    /** SKUs marked bought by {@link #setPurchasedForTest(String, boolean)}; guarded by itself. */
    private static final Set<String> purchasedForTest = new HashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        default void onConsumeFinished(Purchase purchase, IabResult result) {
        }
    }

    /** The pending purchase flow's request code and listener. */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Reports a successful setup to the listener at once, on the calling thread. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(0, "Setup finished (stand-in billing)"));
        }
    }

    /**
     * Returns an inventory with a purchase for each SKU marked bought by
     * {@link #setPurchasedForTest(String, boolean)}, and nothing else.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus)
            throws IabException {
        Inventory inventory = new Inventory();
        synchronized (purchasedForTest) {
            for (String sku : purchasedForTest) {
                inventory.addPurchase(new Purchase(sku));
            }
        }
        return inventory;
    }

    /**
     * Starts the purchase screen for result under requestCode, as Google Play does, with a plain
     * intent carrying the SKU. The store's screen itself is not here.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        activity.startActivityForResult(new Intent().putExtra("sku", sku), requestCode);
    }

    /**
     * Takes the purchase screen's result: always unpaid, so the listener gets a failure result and
     * no purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        if (purchaseListener != null) {
            purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE,
                    "No purchase can be made with the stand-in billing"), null);
        }
        return true;
    }

    /** Returns a short description of a billing response code. */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0:
                return "OK";
            case 1:
                return "User canceled";
            case 2:
                return "Service unavailable";
            case 3:
                return "Billing unavailable";
            case 4:
                return "Item unavailable";
            case 5:
                return "Developer error";
            case 6:
                return "Error";
            case 7:
                return "Item already owned";
            case 8:
                return "Item not owned";
            default:
                return "Unknown response " + code;
        }
    }

    /**
     * For tests only: marks a SKU bought (or not) for every helper, so that queryInventory
     * returns a purchase for it. Nothing in the app calls this; only a test's own call can mark
     * a SKU bought.
     */
    public static void setPurchasedForTest(String sku, boolean bought) {
        synchronized (purchasedForTest) {
            if (bought) {
                purchasedForTest.add(sku);
            } else {
                purchasedForTest.remove(sku);
            }
        }
    }
}
