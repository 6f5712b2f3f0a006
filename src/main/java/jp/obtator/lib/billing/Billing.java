/*
 * Wraps an IabHelper to register subscription SKUs under caller-chosen int keys, check which ones
 * are already owned, and run purchases. startup sets up the helper in a background task and
 * queries the inventory. It records owned keys in purchasedArray and reports the outcome through
 * OnFinishListener.onStartup. purchaseForSubscription launches the purchase flow and remembers its
 * request code. The hosting Activity must pass its activity results to handleActivityResult, which
 * forwards matching ones to the helper; the helper's callback marks the key purchased and calls
 * onPurchaseFinished. SKUs must be added with addSku first, since both paths map SKUs back to keys
 * through skuArray.
 */
package jp.obtator.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import jp.obtator.lib.BaseApplication;
import jp.obtator.lib.billing.util.IabException;
import jp.obtator.lib.billing.util.IabHelper;
import jp.obtator.lib.billing.util.IabResult;
import jp.obtator.lib.billing.util.Inventory;
import jp.obtator.lib.billing.util.Purchase;
import jp.obtator.lib.util.Background;
import jp.obtator.lib.util.L;
import jp.obtator.lib.util.S;

/**
 * In-App Billing 購入処理をもろもろラッピングするクラス
 *
 */
public class Billing
{

    /**
     * No-op listener that getOnFinishListener hands out when none is set.
     */
    public static class OnFinishDefaultListener implements OnFinishListener
    {
        @Override
        public void onStartup(boolean success)
        {
            // デフォルト実装
        }

        @Override
        public void onPurchaseFinished(boolean success, int skuKey)
        {
            // デフォルト実装
        }
    }

    public static interface OnFinishListener
    {
        public void onStartup(boolean success);

        public void onPurchaseFinished(boolean success, int skuKey);
    }

    private BaseApplication app;
    private OnFinishListener onFinishListener;

    private IabHelper helper;

    /**
     * Request code of the latest purchase; handleActivityResult ignores results that carry any
     * other code.
     */
    private int requestCode = 0;

    /**
     * Caller key → SKU string, and purchasedArray uses the same keys. A key with no purchase found
     * at startup and none bought since is absent, which isPurchasedByKey reads as false.
     */
    private SparseArray<String> skuArray = new SparseArray<String>();
    private SparseBooleanArray purchasedArray = new SparseBooleanArray();

    public Billing(Context context, String base64PublicKey)
    {
        this.app = (BaseApplication)S.cast(context.getApplicationContext());
        this.helper = new IabHelper(context.getApplicationContext(), base64PublicKey);
    }

    public void setOnFinishListener(OnFinishListener listener)
    {
        this.onFinishListener = listener;
    }

    public OnFinishListener getOnFinishListener()
    {
        // Returns a fresh no-op listener when none is set, so callers never need a null check.
        return (onFinishListener == null) ? new OnFinishDefaultListener() : onFinishListener;
    }

    /**
     * sku を登録する。
     * @param key 任意の識別子
     * @param sku sku 名
     */
    public void addSku(int key, String sku)
    {
        skuArray.put(key, sku);
    }

    public int getKeyOfSku(String sku)
    {
        // Reverse lookup by linear search over skuArray; the sku must have been registered with
        // addSku.
        return skuArray.keyAt(skuArray.indexOfValue(sku));
    }

    /**
     * 指定した key のアプリが購入済みかを返す
     *
     * ここで返す結果は、startup で得られた結果に基づく
     *
     * @param key
     * @return
     */
    public boolean isPurchasedByKey(int key)
    {
        // Reflects only startup results and purchases completed since; it is false for unknown
        // keys and before startup has recorded anything.
        return purchasedArray.get(key, false);
    }

    /**
     * 初期化処理
     */
    public void startup()
    {
        final Background.Task task = new Background.Task()
        {
            private boolean success = false;

            @Override
            public void execute()
            {
                helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result)
                    {
                        // On failed setup, success stays false and purchasedArray is left
                        // untouched.
                        if ((!result.isSuccess()) || (helper == null))
                        {
                            success = false;
                            return;
                        }

                        try
                        {
                            Inventory inventory = helper.queryInventory(true, null);
                            // Keys whose SKU has no Purchase in the inventory are not written, so
                            // they keep any earlier value.
                            for (int i = 0; i < skuArray.size(); i++)
                            {
                                String sku = skuArray.valueAt(i);
                                Purchase p = inventory.getPurchase(sku);
                                if(p != null)
                                {
                                    L.d("check! sku: %s", sku);
                                    L.d("check! hasPurchase: %s", inventory.hasPurchase(sku));
                                    L.d("check! verifyDeveloperPayload: %s", (verifyDeveloperPayload(p)));
                                    // verifyDeveloperPayload returns true for every purchase, so
                                    // purchased here equals hasPurchase(sku).
                                    boolean purchased = ((inventory.hasPurchase(sku) && verifyDeveloperPayload(p)));
                                    purchasedArray.put(getKeyOfSku(sku), purchased);
                                }
                            }

                            success = true;

                        }
                        catch (IabException e)
                        {
                            // A failed query reports startup as unsuccessful; entries written
                            // before the exception remain in purchasedArray.
                            e.printStackTrace();
                            success = false;
                        }


                    }
                });

            }

            @Override
            public void callback()
            {
                // Reports whatever value success holds when the task calls back.
                getOnFinishListener().onStartup(success);
            }
        };

        Background.execute(task);
    }

    /**
     * 購入処理での merchantExtra に付与するデータが正しいかを判断。
     * 複雑な処理をしたい場合は、自前で実装して、利用する。
     *
     * @param p
     * @return
     */
    private boolean verifyDeveloperPayload(Purchase p)
    {
        // Accepts every purchase; both startup and the purchase callback pass their Purchase here.
        return true;
    }

    /**
     * 指定した SKU 番号のアイテムを購入する。
     *
     * 結果を受け取る場合は、{@link Billing#setOnFinishListener(OnFinishListener)} にて行う。
     *
     * @param activity
     * @param skuKey
     * @param requestCode リクエストコード
     */
    public void purchaseForSubscription(Activity activity, int skuKey, final int requestCode)
    {
        // Saved so that handleActivityResult can tell this flow's result apart from other activity
        // results.
        this.requestCode = requestCode;

        // Launched as a "subs" item, with the value from app.license.getSerialKey() passed along;
        // the outcome arrives in purchaseFinishedListener.
        helper.launchPurchaseFlow(activity, skuArray.get(skuKey), "subs",
                requestCode, purchaseFinishedListener, app.license.getSerialKey());

    }

    /**
     * 購入処理結果をハンドリング. billing オブジェクトを保持する Activity にて呼び出すこと
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Short-circuits: for a different request code the helper is not called and false is
        // returned, so the Activity handles the result itself.
        boolean handled = ((this.requestCode == requestCode) && helper.handleActivityResult(requestCode, resultCode, data));
        return handled;
    }

    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {

            // A failed purchase is only logged when app.isDebug() is true; onPurchaseFinished is
            // not called for it.
            if(result.isFailure() || !result.isSuccess())
            {
                if(app.isDebug())
                    L.d("OnIabPurchaseFinishedListener: Failure");
                return;
            }

            final String sku = purchase.getSku();
            // The key comes from the purchased SKU, not from the key passed to
            // purchaseForSubscription.
            final int skuKey = getKeyOfSku(sku);
            if(helper == null || result.isFailure() || !verifyDeveloperPayload(purchase))
            {
                getOnFinishListener().onPurchaseFinished(false, skuKey);
                return;
            }else{
                // Marks the key owned, so isPurchasedByKey reports true without another startup.
                purchasedArray.put(getKeyOfSku(sku), true);
                getOnFinishListener().onPurchaseFinished(true, skuKey);
            }

        }
    };

    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){};
}
