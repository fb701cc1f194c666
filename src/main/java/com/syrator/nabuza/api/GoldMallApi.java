/*
 * Asks the server for gold mall inquiry data using only the auth token; parseGoldmallItems parses
 * the reply, which is cast to ThumbList.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.data.ThumbList;

public final class GoldMallApi {

    // // No parameters
    public static Object getGoldMallInquiry() {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        return (ThumbList)
                client.getRequest(
                        "/goldmall_players/inquiry/", client.goldMallInquiryCode);
    }
}
