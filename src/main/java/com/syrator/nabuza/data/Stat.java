/*
 * Holds a message, gold, submit count, probability string and item id.
 */
package com.syrator.nabuza.data;

public final class Stat {
    public String message = null;
    public int ownGold = 0;
    public int submitCount = 0;
    public String winningProbability = null;
    public int itemId = 0;
}
