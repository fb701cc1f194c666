/*
 * Despite its name, holds only two ints: a type and a ranking.
 */
package com.syrator.nabuza.data;

public final class Size {
    public int type = 0;
    public int ranking = 0;
}
