/*
 * Listens for incoming SMS broadcasts and, when the message body matches one of two fixed replies,
 * ends a pending authentication wait: it cancels the timeout, leaves the indicator scene and shows
 * an info alert over the current scene.
 */
package com.syrator.nabuza.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.syrator.nabuza.InfoAlertScene;
import com.syrator.nabuza.Main;

public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                    String str;
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Object[] pdusObj = (Object[]) bundle.get("pdus");
                        if (pdusObj != null) {
                            // Stays empty when the pdus array has no entries, so neither reply
                            // below matches.
                            str = "";
                            SmsMessage[] msgs = new SmsMessage[pdusObj.length];
                            // Each pass overwrites str, so only the body of the last PDU is
                            // compared below.
                            for (int i = 0; i < pdusObj.length; i++) {
                                msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                                str = msgs[i].getMessageBody();
                            }
                            // Both checks ignore case; the reply with a trailing period opens
                            // alert 9, the one without it opens alert 99.
                            if(str.equalsIgnoreCase("NABUZA_Auth_OK.")) {
                                Main.getInstance().cancelAuthTimeout();
                                IndicatorScene.getInstance().back();
                                Main.getInstance().engine.currentScene().setChildScene(InfoAlertScene.getInstance(9),false,false,true);
                            } else if(str.equalsIgnoreCase("NABUZA_Auth_OK")) {
                                Main.getInstance().cancelAuthTimeout();
                                IndicatorScene.getInstance().back();
                                Main.getInstance().engine.currentScene().setChildScene(InfoAlertScene.getInstance(99),false,false,true);
                            }
                        }
                    }
                }
    }
}
