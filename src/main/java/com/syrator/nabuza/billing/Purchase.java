/*
 * Parses a purchase JSON string into its sku and token, keeping the raw text for toString.
 */
package com.syrator.nabuza.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the billing service describes it in JSON; the token is what consumePurchase takes. */
public final class Purchase {
    public final String sku;
    final String token;
    private final String json;

    Purchase(String json) throws JSONException {
        final JSONObject o = new JSONObject(json);
        this.sku = o.getString("productId");
        // A missing productId makes getString throw JSONException; a missing token does not fail,
        // since optString falls back to a default.
        this.token = o.optString("purchaseToken");
        this.json = json;
    }

    @Override
    public String toString() {
        return "Purchase: " + json;
    }
}
