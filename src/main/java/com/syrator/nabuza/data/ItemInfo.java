/*
 * Holds a message, own and coupon jade counts, and a sponsor name.
 */
package com.syrator.nabuza.data;

public final class ItemInfo {
    public String message = null;
    public int ownJade = 0;
    public int couponJade = 0;
    public String sponsorName = null;
}
