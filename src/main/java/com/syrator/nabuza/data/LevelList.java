/*
 * Holds Level records plus a code that stays -1 until set.
 */
package com.syrator.nabuza.data;

import java.util.ArrayList;

public final class LevelList {
    public final ArrayList<Level> items = new ArrayList<Level>();
    public int code = -1;
}
