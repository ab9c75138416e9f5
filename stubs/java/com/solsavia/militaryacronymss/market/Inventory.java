// Stand-in for Inventory of the Play in-app billing helper, which is not available here.
package com.solsavia.militaryacronymss.market;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The purchases owned when the inventory was queried.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(Set<String> ownedSkus) {
        for (String sku : ownedSkus) {
            purchases.put(sku, new Purchase(sku));
        }
    }

    /**
     * Null when the SKU is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
