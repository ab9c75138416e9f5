// Stand-in for Purchase of the Play in-app billing helper, which is not available here.
package com.solsavia.militaryacronymss.market;

/**
 * An owned item, known by its SKU.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
