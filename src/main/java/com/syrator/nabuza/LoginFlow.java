/*
 * Finishes a login in the background, behind the indicator, by syncing both coin balances and
 * fetching the inbox and the latest event. It then marks the data loaded and opens the friend
 * ranking scene. The static login is a synchronous phone login that the scene tasks call first on
 * their worker threads.
 */
package com.syrator.nabuza;

import android.os.AsyncTask;

import com.syrator.nabuza.api.GameSyncApi;
import com.syrator.nabuza.api.PlayerAuthApi;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.data.LevelList;
import com.syrator.nabuza.data.Pair;
import com.syrator.nabuza.data.TextPair;

/**
 * The last step of every login: loads the coin sets, the inbox and the event with the indicator
 * shown, then opens the lobby. Works by being constructed.
 */
final class LoginFlow {

	LoginFlow(boolean flag) {
		new LoadTask().execute(true);
	}

	/**
	 * Logs in by phone (the server creates the account of a new number) and keeps the session
	 * token for the calls that follow and for the next start.
	 */
	static void login() {
		Pair auth = (Pair) PlayerAuthApi.loginByPhone(GameUtils.myPhoneNumber, GameUtils.gcmRegistrationId);
		if (auth != null && "OK".equalsIgnoreCase(auth.message)) {
			// A failed or refused login leaves the earlier token unchanged, both in memory and in
			// the preference. TitleScene treats any stored TOKEN as an existing login.
			GameUtils.authToken = auth.result;
			GameUtils.putStringPref("TOKEN", auth.result);
		}
	}

	private final class LoadTask extends AsyncTask<Boolean, Integer, Object> {
		protected void onPreExecute() {
			// The indicator is attached to whatever scene is current when the task starts, and
			// onPostExecute removes it with back().
			Main.getInstance().engine.currentScene().setChildScene(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Boolean... params) {
			GameSyncApi.syncPremiumCoins();
			GameSyncApi.syncNormalCoins();
			ServerClient client = new ServerClient();
			client.addParam("token", GameUtils.authToken);
			LevelList inbox = (LevelList) client.getRequest("/messages/get/", 103);
			// A failed inbox request keeps the old inbox. A failed event request keeps the old
			// lastEvent, but eventOn still turns false.
			if (inbox != null) GameUtils.saveData.inbox = inbox;
			client.addParam("token", GameUtils.authToken);
			TextPair event = (TextPair) client.getRequest("/events/last/", 154);
			if (event != null) GameUtils.lastEvent = event;
			GameUtils.eventOn = event != null && event.linkUrl != null;
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			IndicatorScene.getInstance().back();
			GameUtils.dataLoaded = true;
			Main.getInstance().switchScene(FriendRankScene.getInstance());
		}
	}
}
