/*
 * Holds a message, jade and gold counts, and an invitation count.
 */
package com.syrator.nabuza.data;

public final class Setting {
    public String message = null;
    public int ownJade = 0;
    public int ownGold = 0;
    public int invitationCount = 0;
}
