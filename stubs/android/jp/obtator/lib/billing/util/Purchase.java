// Stand-in for Google Play in-app billing's Purchase: only the SKU that was bought.
// Not the real service.
package jp.obtator.lib.billing.util;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
