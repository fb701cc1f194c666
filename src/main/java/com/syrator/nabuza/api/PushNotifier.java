package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class PushNotifier
{
	public static Object sendPush(String regId, int msgType, String nickName)
	{
		ServerClient client = new ServerClient();
		try
		{
			if(msgType == 1)
				client.addParam("msg", URLEncoder.encode(GameUtils.saveData.user.nickname + Main.getInstance().getString(R.string.noti_get_letter), "UTF-8"));
			else if(msgType == 2)
				client.addParam("msg", URLEncoder.encode(GameUtils.saveData.user.nickname + Main.getInstance().getString(R.string.noti_get_gift), "UTF-8"));	
			else if(msgType == 3)
				client.addParam("msg", URLEncoder.encode(GameUtils.saveData.user.nickname + Main.getInstance().getString(R.string.noti_boast_newrecord), "UTF-8"));						
			
			client.addParam("title", URLEncoder.encode(nickName, "UTF-8"));			
		}
		catch(UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}	
		client.addParam("reg_id", regId);
		client.addParam("token", GameUtils.authToken);
		client.addParam("msg_type", Integer.toString(msgType));

		return (String)client.getRequest("/tests/sendGCM_/", client.pushCode);
	}
}
