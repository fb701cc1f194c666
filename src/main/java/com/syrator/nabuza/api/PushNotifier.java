/*
 * Asks the server to push a notification to the device identified by regId, with msgType choosing
 * the message text and nickName sent as the title.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.R;

public final class PushNotifier
{
	public static Object sendPush(String regId, int msgType, String nickName)
	{
		ServerClient client = new ServerClient();
		// getRequest URL-encodes each value
		if(msgType == 1)
			client.addParam("msg", GameUtils.saveData.user.nickname + Main.getInstance().getString(R.string.noti_get_letter));
		else if(msgType == 2)
			client.addParam("msg", GameUtils.saveData.user.nickname + Main.getInstance().getString(R.string.noti_get_gift));	
		else if(msgType == 3)
			client.addParam("msg", GameUtils.saveData.user.nickname + Main.getInstance().getString(R.string.noti_boast_newrecord));						
		
		client.addParam("title", nickName);			
		client.addParam("reg_id", regId);
		client.addParam("token", GameUtils.authToken);
		client.addParam("msg_type", Integer.toString(msgType));

		// pushCode gives this call 5 s timeouts and drops the m=xml parameter.
		return (String)client.getRequest("/tests/sendGCM_/", client.pushCode);
	}
}
