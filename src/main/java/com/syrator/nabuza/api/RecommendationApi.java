/*
 * Two player-list queries, each sent with the auth token through ServerClient.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.data.SlotList;

public final class RecommendationApi {

    // // No parameters
    public static Object getRecommendation() {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        // recommendationCode selects parseRecommendationCount.
        return (String)
                client
                        .getRequest(
                                "/players/recommendation/",
                                client.recommendationCode);
    }

    // // phone_numbers
    public static Object getPlayerIndex(String phoneNumbers) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        client.addParam("phone_numbers", phoneNumbers);
        // Goes through postForm, so the phone list travels in a form body instead of the URL, and
        // parsePlayerList always reads the reply.
        return (SlotList) client.postForm("/players/index/");
    }
}
