/*
 * Login and registration calls, each a GET through ServerClient that carries the auth token and
 * returns the parsed reply, or null once a request has failed. The request code each method passes
 * decides which ResponseParser method reads the reply.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.data.Pair;
import com.syrator.nabuza.data.Record;

public final class PlayerAuthApi {

    // // No parameters
    public static Object isLoggedIn() {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        // loginCheckCode selects parseLoginTimes, and its result is cast to Record.
        return (Record)
                client.getRequest(
                        "/players/is_login/", client.loginCheckCode);
    }

    // // phone_number
    public static Object checkRegisteredPhone(String phoneNumber) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        client.addParam("phone_number", phoneNumber);
        // The reply is parsed with parseResultValue.
        return (String)
                client
                        .getRequest(
                                "/players/is_registed_phone_number/",
                                client.phoneCheckCode);
    }

    // // phoneNumber, registrationId
    public static Object loginByPhone(
            String phoneNumber, String registrationId) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        client.addParam("phone_number", phoneNumber);
        client.addParam("reg_id", registrationId);
        // The password and os values are fixed here, not taken from the caller.
        client.addParam("password", "123");
        client.addParam("os", "a");
        // parseResultMessage supplies the returned Pair.
        return (Pair)
                client.getRequest(
                        "/players/login_as_phone_number/",
                        client.phoneLoginCode);
    }

    // // nickname
    public static Object registNickname(String nickname) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        // getRequest URL-encodes the nickname
        client.addParam("nickname", nickname);

        // nicknameCode selects parseMessageText.
        return (String)
                client.getRequest(
                        "/players/regist_nickname/", client.nicknameCode);
    }
}
