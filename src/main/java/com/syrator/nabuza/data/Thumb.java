/*
 * Holds an id, a winner image URL with a Bitmap, and delivery-request text.
 */
package com.syrator.nabuza.data;

import android.graphics.Bitmap;

public final class Thumb {
    public int id = 0;
    public String winnerImageUrl = null;
    public Bitmap image = null;
    public String requestDeliveryInfo = null;
}
