/*
 * Mutable holder for a ranking position, its jewel and gold rewards and balances.
 */
package com.syrator.nabuza.data;

public final class RankingInfo {
    public int ranking = 0;
    public int jewelReward = 0;
    public int goldReward = 0;
    public int jewels = 0;
    public int gold = 0;
}
