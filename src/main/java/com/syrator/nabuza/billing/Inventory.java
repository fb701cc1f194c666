/*
 * Maps each sku to its recorded purchase; looking up an unknown sku returns null.
 */
package com.syrator.nabuza.billing;

import java.util.HashMap;

/** The in-app items the player owns and has not consumed yet, by sku. */
public final class Inventory {
    final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
