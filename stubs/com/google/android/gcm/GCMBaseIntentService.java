// Stand-in for the GCM client's GCMBaseIntentService: an IntentService that hands a received message to onMessage(Intent) and a registration id to onRegistered(String), after keeping it where GCMRegistrar.getRegistrationId(Context) finds it.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(this, regId);
				onRegistered(regId);
			} else if (intent.getStringExtra("error") != null) {
				onRecoverableError(this, intent.getStringExtra("error"));
			}
		}
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistered(String registrationId);

	/** onRecoverableError: true asks for a retry. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
