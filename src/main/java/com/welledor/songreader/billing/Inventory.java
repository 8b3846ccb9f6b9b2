/*
 * Looks up owned purchases by sku over a private copy of the given map.
 */
package com.welledor.songreader.billing;

import java.util.HashMap;
import java.util.Map;

/** The purchases a user owns, by sku. */
public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        // The map is copied, so later changes to the caller's map do not alter this inventory; a
        // null map throws.
        this.purchases = new HashMap<String, Purchase>(purchases);
    }

    public Purchase getPurchase(String sku) {
        // Returns null for an sku that is not owned.
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
