/*
 * Holds PlayerInfo entries in a final list that starts empty.
 */
package com.syrator.nabuza.data;

import java.util.ArrayList;

public final class SlotList {
    public final ArrayList<PlayerInfo> slots = new ArrayList<PlayerInfo>();
}
