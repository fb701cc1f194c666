/*
 * Holds Tag entries in a final list that starts empty.
 */
package com.syrator.nabuza.data;

import java.util.ArrayList;

public final class TagList {
    public final ArrayList<Tag> tags = new ArrayList<Tag>();
}
