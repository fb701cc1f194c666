/*
 * Holds Thumb entries in a final list that starts empty.
 */
package com.syrator.nabuza.data;

import java.util.ArrayList;

public final class ThumbList {
    public final ArrayList<Thumb> thumbs = new ArrayList<Thumb>();
}
