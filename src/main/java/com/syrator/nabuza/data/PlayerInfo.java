/*
 * Mutable holder for a player's profile, currencies, scores, medal counts, push token and ranking
 * state.
 */
package com.syrator.nabuza.data;

public final class PlayerInfo {
    /**
     * id is boxed, so unlike the int fields it starts as null rather than zero.
     */
    public Integer id = null;
    public String nickname = null;
    public String phoneNumber = null;
    public int gold = 0;
    public int jade = 0;
    public int level = 0;
    public int topLevel = 0;
    public int score = 0;
    public int highscore = 0;
    public int lastWeekHighscore = 0;
    public int goldMedalCount = 0;
    public int silverMedalCount = 0;
    public int bronzeMedalCount = 0;
    public String pushToken = null;
    public int invitationCount = 0;
    public int remainingTime = 0;
    public int closingStatusId = 0;
    public int rank = 0;
}
