/*
 * Mutable holder of one volunteer's totals, nickname and gold; defaults are zero or null.
 */
package com.syrator.nabuza.data;

public final class GiftTournamentVolunteerRanking {
    public int totalAverage = 0;
    public int ownEntriesCount = 0;
    public int totalHighscore = 0;
    public String nickname = null;
    public int ownGold = 0;
}
