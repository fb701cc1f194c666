/*
 * Reports a finished game's weekly high score, gold, level and score type, and returns the reply
 * as parsed by parseErrorMessage.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;

public final class ScoreReportApi {

    // // weekly_highscore, gold_count, score_type, level
    public static Object submitScore(
            int weeklyHighscore, int goldCount, boolean isPremium, int level) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        client.addParam("weekly_highscore", Integer.toString(weeklyHighscore));
        client.addParam("gold_count", Integer.toString(goldCount));
        // Premium games report type 1 and all others type 2.
        client.addParam("score_type", isPremium ? "1" : "2");
        client.addParam("level", Integer.toString(level));
        return (String)
                client.getRequest("/players/finished_game/", client.scoreReportCode);
    }
}
