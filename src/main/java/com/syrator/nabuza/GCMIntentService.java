/*
 * Handles incoming GCM pushes. onMessage copies the "msg" and "title" extras into fields. It then
 * posts a notification that opens MainActivity with a CONFIRM extra, or cancels that notification
 * if GameUtils.gameRunning is set. onRegistered hands the registration id to GameUtils for the
 * rest of the app to use.
 */
package com.syrator.nabuza;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	
	/**
	 * Instance fields rather than locals, so within one service instance a push without a "title"
	 * or "msg" extra keeps the value from the previous push, or the default title at first.
	 */
	private String message = null;
	private String title = "메시지도착";
	
    int notificationId = 0;

    public GCMIntentService() {
    }
    public GCMIntentService(String SenderId) {
    	super(SenderId);
    }
    
    @Override
	protected final void onMessage(Intent intent) {
		
		Bundle extras = intent.getExtras();

        for (String key : extras.keySet()) {
            // Bundle.getString returns null for a value that is not a String, so such an extra
            // sets message or title to null.
            String value = extras.getString(key);
            if (key.equals("msg")) {
            	message = value;
            }
            if (key.equals("title")) {
            	title = value;
            }
            new StringBuilder().append("onMessage. ").append(key).append(" : " ).append(value);
        }
        
        new StringBuilder().append("MESSAGE  : " ).append(message).append(" //  TITLE : " ).append(title);
		
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		ActivityManager activityManager = (ActivityManager)GCMIntentService.this.getSystemService(Context.ACTIVITY_SERVICE); 
		activityManager.getRunningAppProcesses(); 

		Context context = getApplicationContext();
		if(context!=null)
		{
			Intent nclick = new Intent(context, MainActivity.class);
			nclick.putExtra("CONFIRM", true);
			// Request code 0 with no flags, so every push yields an equivalent PendingIntent to
			// the same activity with the same CONFIRM extra.
			PendingIntent npend = PendingIntent.getActivity(context, 0, nclick, 0);
			
			// While the game is running no notification is shown, and any one already shown is removed. Both
			// branches use id 1, so a new push replaces the previous notification.
			if(!GameUtils.gameRunning)
			{
				NotificationCompat.Builder nNot = new NotificationCompat.Builder(context);
				nNot.mContentIntent = npend;
				NotificationCompat.Builder nBuilt = nNot.setSmallIcon(R.drawable.nabuza)
							.setContentTitle(title)
							.setContentText(message);
				// Assigning defaults replaces every other default, so the notification gets the
				// default sound only, with no default vibration or lights.
				nBuilt.mNotification.defaults = Notification.DEFAULT_SOUND;
				nm.notify(1, nBuilt.setTicker(getString(R.string.new_message)).build());
			}else
			{
				nm.cancel(1);
			}
		}
	}

	@Override
    protected final void onRegistered(String registrationId) {
		// Stored in a shared static field that other code reads.
		GameUtils.gcmRegistrationId = registrationId;
    }

	@Override
	protected final boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
        
	}
}
