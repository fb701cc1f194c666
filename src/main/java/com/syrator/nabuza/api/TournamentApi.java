/*
 * Reports a tournament ranking with the given jade amount. Gold and ranking are always sent as 0,
 * and parseMessageField reads the reply.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;

public final class TournamentApi {

    public static Object notifyRanking(int volunteerJade) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        client.addParam("get_gold", Integer.toString(0));
        client.addParam("get_jade", Integer.toString(volunteerJade));
        client.addParam("ranking", Integer.toString(0));
        return (String)
                client.getRequest(
                        "/seven_tournament_volunteers/notify_ranking/",
                        client.notifyRankingCode);
    }
}
