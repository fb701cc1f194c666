/*
 * Mutable holder for one ranking row: user, score, name, gold, amount and rank.
 */
package com.syrator.nabuza.data;

public final class RankEntry {
    public int id = 0;
    public int userId = 0;
    public int score = 0;
    public String created = null;
    public String name = null;
    public int gold = 0;
    public int amount = 0;
    public int rank = 0;
}
