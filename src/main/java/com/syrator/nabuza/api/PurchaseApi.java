/*
 * Spends jades on invitations or gold. Both methods send the auth token with the spent and bought
 * counts as decimal strings, and parseMessageField parses both replies.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;

public final class PurchaseApi {

    // // spend_count, buyed_count
    public static Object buyInvitation(int spendCount, int buyedCount) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        // The counts are sent exactly as given; nothing here checks their sign or range.
        client.addParam("spend_count", Integer.toString(spendCount));
        client.addParam("buyed_count", Integer.toString(buyedCount));
        return (String)
                client.getRequest(
                        "/spent_jades/buy_invitation/", client.buyInvitationCode);
    }

    // // spend_count, buyed_count
    public static Object buyGold(int spendCount, int buyedCount) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        client.addParam("spend_count", Integer.toString(spendCount));
        client.addParam("buyed_count", Integer.toString(buyedCount));
        // Same request shape as buyInvitation; only the path and request code differ.
        return (String)
                client.getRequest("/spent_jades/buy_gold/", client.buyGoldCode);
    }
}
