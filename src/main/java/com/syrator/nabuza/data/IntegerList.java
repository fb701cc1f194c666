/*
 * Holds a mutable, initially empty list of boxed Integer values.
 */
package com.syrator.nabuza.data;

import java.util.ArrayList;

public final class IntegerList {
    public ArrayList<Integer> numbers = new ArrayList<Integer>();
}
