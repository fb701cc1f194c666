/*
 * Holds an id, an orders string and an initially empty list of ints.
 */
package com.syrator.nabuza.data;

import java.util.ArrayList;

public final class StageState {
    public int id = 0;
    public String orders = null;
    public ArrayList<Integer> values = new ArrayList<Integer>();
}
