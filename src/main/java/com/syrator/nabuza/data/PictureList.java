/*
 * Holds PictureItem entries in a final list that starts empty.
 */
package com.syrator.nabuza.data;

import java.util.ArrayList;

public final class PictureList {
    public final ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
}
