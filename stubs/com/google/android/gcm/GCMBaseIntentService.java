// Stand-in for the GCM client's GCMBaseIntentService: an IntentService that hands a received message to a(Intent) and a registration id to a(String), after keeping it where b.c(Context) finds it.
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
			a(intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			if (regId != null) {
				b.a(this, regId);
				a(regId);
			} else if (intent.getStringExtra("error") != null) {
				a(this, intent.getStringExtra("error"));
			}
		}
	}

	/** onMessage */
	protected abstract void a(Intent intent);

	/** onRegistered */
	protected abstract void a(String registrationId);

	/** onRecoverableError: true asks for a retry. */
	protected boolean a(Context context, String errorId) {
		return true;
	}
}
