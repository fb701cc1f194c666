/*
 * Three player calls, each sending the auth token plus one argument as a GET query through
 * ServerClient and returning the parsed reply, or null after a failure.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.data.PlayerInfo;

public final class PlayerApi {

    // // id
    public static Object useInvitation(int id) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        client.addParam("id", Integer.toString(id));
        // useInvitationCode routes the reply to parseMessageField.
        return (String)
                client.getRequest("/messages/use_invitation/", client.useInvitationCode);
    }

    // // phone_number
    public static Object viewPlayer(String phoneNumber) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        client.addParam("phone_number", phoneNumber);
        // parsePlayerInfo builds the returned PlayerInfo.
        return (PlayerInfo)
                client.getRequest("/players/view/", client.playerViewCode);
    }

    // // password
    public static Object registPassword(String password) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        client.addParam("password", password);
        // registPasswordCode routes the reply to parseResultFlag.
        return (String)
                client.getRequest("/players/regist_password/", client.registPasswordCode);
    }
}
