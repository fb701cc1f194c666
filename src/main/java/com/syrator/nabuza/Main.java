/*
 * Runs the game's one AndEngine activity. It sets up the engine options and in-app billing, loads
 * the music and sounds, swaps scenes, shows or hides a banner ad layer, and drives the per-second
 * timers through one Handler message loop. A consumable purchase flows from purchaseListener, or
 * from the startup inventory query, into consumeAsync. consumeListener then starts
 * VerifyPurchaseTask, and a server reply of "true" chains into CoinRewardTask, which credits jade
 * on "OK". Much state is shared through static GameUtils fields and the static instance. onCreate
 * sets instance before onCreateResources reads it, and the sound fields must be loaded before
 * playFx, switchMusic or playBgSound dereference them.
 */
package com.syrator.nabuza;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.syrator.nabuza.api.PurchaseApi;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.api.TournamentApi;
import com.syrator.nabuza.billing.BillingClient;
import com.syrator.nabuza.billing.BillingResult;
import com.syrator.nabuza.billing.Inventory;
import com.syrator.nabuza.billing.Purchase;
import com.syrator.nabuza.crash.CrashHandler;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.dialog.CountdownButton;
import com.syrator.nabuza.dialog.JewelButton;
import com.syrator.nabuza.dialog.ReviewAlertScene;
import com.syrator.nabuza.invitation.InvitationScene;

import java.io.IOException;
import java.util.Locale;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.exception.SoundReleasedException;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.FPSLogger;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

public class Main extends SimpleBaseGameActivity {
    private RelativeLayout adLayout;
    private Sound bgSound;
    /**
     * Four slots, but onCreateResources fills only indices 0 to 2. The "track 3" of switchMusic
     * means silence rather than this slot.
     */
    private final Music[] bgMusic = new Music[4];
    /**
     * Static so the static playFx can reach it; it stays null until onCreateResources loads it.
     */
    private static Sound fxSound;
    public static Sound clickSound;
    /**
     * Assigned in onCreate right after super.onCreate. onCreateResources and handler case 106 read
     * it, so it must be set before those run.
     */
    public static Main instance;
    /**
     * Set true by each task's onPreExecute and false again in onPostExecute or onCancelled.
     */
    private boolean loading = false;
    public static Main getInstance() {
        return instance;
    }

    /**
     * Plays only when the SET_FX preference is on. A SoundReleasedException is printed and
     * swallowed, so the caller carries on silently.
     */
    public static void playFx() {
    	if (GameUtils.getBoolPref("SET_FX")) {
    		try {
				fxSound.j(); fxSound.play();
			} catch (SoundReleasedException e) { e.printStackTrace(); }
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	App.initAds(this);
        super.onCreate(savedInstanceState);
        GameUtils.gameRunning = true;
        Main.instance = this;
        int sdkInt = Build.VERSION.SDK_INT;
        // Make sure the device meets the minimum requirements
        if (sdkInt < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + sdkInt + ")");
        }

        PackageManager packageManager = getPackageManager();
        // The activity refuses to start when the com.google.android.gsf package is not installed.
        // The NameNotFoundException becomes an UnsupportedOperationException.
        try {
            packageManager.getPackageInfo("com.google.android.gsf", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
        }
        
        com.google.android.gcm.GCMRegistrar.checkDevice(this);
        String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(this);
        // Registration is requested only when no id is stored yet. regId is not re-read after
        // register, so on that path gcmRegistrationId keeps the value read before registering.
        if ("".equals(regId)) {
        	String senderIds[] = {"YOUR_SENDER_ID"};
            com.google.android.gcm.GCMRegistrar.checkManifest(this);
            com.google.android.gcm.GCMRegistrar.register(this, senderIds);
        }
        GameUtils.gcmRegistrationId = regId;
        ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        
        // Get the configured tracker for this application.
        com.google.android.gms.analytics.g tracker = ((App) getApplication()).getTracker(App.TrackerType.APP_TRACKER);
        tracker.a = true;
        // Set screen name.
        tracker.set("&cd", "NABUZA Main");
        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }
    /**
     * Keeps billingService in step with the bound service: set on connect, null on disconnect, so
     * any user of it must allow for null.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
		@Override
		public final void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
    };
    private IInAppBillingService billingService;
    public BillingClient billingHelper;
    /**
     * Startup inventory callback. On success a SKU saved under MY_SKU replaces productId; for
     * example a stored "j_80" makes productId "j_80". If an unconsumed purchase of that SKU is
     * owned, it is consumed here, so consumeListener and the server verification pick up a
     * purchase left unfinished on an earlier run.
     */
    private final BillingClient.QueryInventoryListener inventoryListener = new BillingClient.QueryInventoryListener() {
		@Override
		public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if (result.isFailure()) {
            	StringBuilder sb = new StringBuilder();
				sb.append("Failed to query inventory: ").append(result);
            } else {
            	if (GameUtils.getPref("MY_SKU") != null) {
	        		productId = GameUtils.getPref("MY_SKU");
	        	}
                if (inventory.getPurchase(productId) != null) {
                    // authToken is restored before consuming because VerifyPurchaseTask sends it
                    // as the token parameter.
                    if (GameUtils.getPref("TOKEN") != null) GameUtils.authToken = GameUtils.getPref("TOKEN");
                    try {
						billingHelper.consumeAsync(inventory.getPurchase(productId), consumeListener);
					} catch (BillingClient.BillingException e) { }
                }
            }
		}
    };
    
	@Override
    protected final Scene onCreateScene() {
		this.engine.mUpdateHandlers.add(new FPSLogger());
		// Seeds TODAY with "0" only on first run, so later reads never see it missing.
		if (GameUtils.getPref("TODAY") == null) GameUtils.putStringPref("TODAY", "0");
		// After one second, message 101 replaces the splash scene with the title scene.
		handler.sendEmptyMessageDelayed(101, 1000);
		return new SplashScene();
	}
	
	/**
	 * Built on the activity's construction thread, so every message below runs there. Codes: 101
	 * opens the title, 102 resumes track 0, 103 clears game slots, 104 is a letter-timer tick, 105
	 * is a gold-mall tick, and 106 is an auth timeout.
	 */
	Handler handler = new Handler() {
    	@Override
    	public final void handleMessage(Message msg) {
    		switch(msg.what) {
    		case 101:
    			switchScene(TitleScene.getInstance());
    			break;
    		case 102:
    			bgMusic[0].resume();
    			break;
    		case 103:
    			GameScene.getInstance().clearSlots();
    			break;
    		// Per-second letter tick. The pre-increment means a letter is granted on the 601st
    		// tick: seconds 600 becomes 601, which is above 600. If letterCount is under 5 it
    		// rises by one and seconds resets to 0. At 5 letters the next overflow clears
    		// letterTimerRunning instead, seconds stays at 601, and the chain stops.
    		case 104:
    			GameUtils.letterTimerRunning = true;
    			if (++GameUtils.letterTimerSeconds > 600) {
    				if (GameUtils.saveData.letterCount < 5) {
    					GameUtils.letterTimerSeconds = 0;
    					GameUtils.saveData.letterCount++;
    					// Scenes are compared by simple class name. FriendRankScene slots refresh
    					// when it is the last or current scene; otherwise GameScene slots refresh
    					// only when GameScene is the last or current scene.
    					if (!GameUtils.lastSceneName.equals(FriendRankScene.class.getSimpleName()) && !Main.this.engine.currentScene().getClass().getSimpleName().equals(FriendRankScene.class.getSimpleName())) {
					    	if (GameUtils.lastSceneName.equals(GameScene.class.getSimpleName()) || Main.this.engine.currentScene().getClass().getSimpleName().equals(GameScene.class.getSimpleName())) {
					    		GameScene.getInstance().refreshSlots();
				    		}
    					} else {
				    		FriendRankScene.getInstance().refreshSlots();
    					}
    				} else {
    					GameUtils.letterTimerRunning = false;
					}
    				CountdownButton.getInstance().refreshCountdown();
    			} else {
    				CountdownButton.getInstance().refreshCountdown();
    			}
    			// Re-posts itself only while running; startLetterTimer starts a new chain after it
    			// stops.
    			if (GameUtils.letterTimerRunning) sendEmptyMessageDelayed(104, 1000);
				break;
    		case 105:
	        	// goldMallSeconds rises by one per tick and is passed on. The tick re-posts
	        	// unconditionally, so only removeMessages(105) in onDestroy ends it.
	        	GoldMallScene.updateCountdowns(++GameUtils.goldMallSeconds);
    			sendEmptyMessageDelayed(105, 1000);
    			break;
    		case 106:
                // Auth timeout: drops the loading indicator, then shows InfoAlertScene 15 over the
                // current scene; cancelAuthTimeout removes this message first when the reply comes
                // in time.
                IndicatorScene.getInstance().back();
                getInstance().engine.currentScene().setChildScene(InfoAlertScene.getInstance(15), false, false, true);
    			break;
    		}
    	}
    };
    
	private void showReviewAlert() {
		// With AndEngine's draw, update and touch modal flags set to false, false, true, the scene
		// underneath keeps drawing and updating while only the alert receives touches.
		this.engine.currentScene().setChildScene(ReviewAlertScene.show(4, this.engine.currentScene()), false, false, true);
	}
	
	@Override
	public final synchronized void onPauseGame() {
		super.onPauseGame();
		if (this.mGameCreated) {
			switchMusic(4);
			this.engine.currentScene().getClass().getSimpleName();
			if (this.engine.currentScene().getClass().getSimpleName().equals(GameScene2.class.getSimpleName())) {
				GameScene2 game = (GameScene2) this.engine.currentScene();
				game.matchedTiles.clear();
				// 7x7 board: restore each tile's frame, hidden frames are offset by 28
				for (int x = 0; x < 7; ++x) {
					for (int y = 0; y < 7; ++y) {
						// Frame rules: bomb tiles are never changed. With no active round the
						// other tiles show frameIndex. In an active round coin tiles show
						// frameIndex and plain tiles show frameIndex + 28, for example 3 becomes
						// 31.
						if (!game.roundActive) {
							// tiles is looked up with a fresh Point each time, which finds the
							// same entry because Point compares by x and y. A missing cell would
							// throw a NullPointerException.
							if (!game.tiles.get(new Point(x, y)).hasBomb) game.tiles.get(new Point(x, y)).stopAnimation(game.tiles.get(new Point(x, y)).frameIndex);
						} else if (!game.tiles.get(new Point(x, y)).hasCoin && !game.tiles.get(new Point(x, y)).hasBomb) {
							game.tiles.get(new Point(x, y)).stopAnimation(game.tiles.get(new Point(x, y)).frameIndex + 28);
						} else if (!game.tiles.get(new Point(x, y)).hasBomb) {
							game.tiles.get(new Point(x, y)).stopAnimation(game.tiles.get(new Point(x, y)).frameIndex);
						}
						game.detachChild(game.tiles.get(new Point(x, y)).starSprite);
						game.tiles.get(new Point(x, y)).selected = false;
					}
				}
				// Input comes back unless time is up without bonus C: timeUp false, or hasBonusC
				// true, enables it.
				if (!game.timeUp || game.hasBonusC) game.inputEnabled = true;
				// Update-modal is true here, unlike the other child scenes, so the game scene
				// stops updating while the pause scene is shown.
				this.engine.currentScene().setChildScene(PauseScene.getInstance(((GameScene2)this.engine.currentScene()).options), false, true, true);
			}
		}
	}
	
	@Override
	public final synchronized void onResumeGame() {
		// On the title scene with the menu showing, track 0 is forced and currentTrack set to 0
		// first. The following switchMusic(5) then replays track 0, or whatever currentTrack
		// already holds on other scenes.
		super.onResumeGame(); System.gc();
		if (this.mGameCreated) {
			if (this.engine.currentScene().getClass().getSimpleName().equals(TitleScene.class.getSimpleName()) && GameUtils.menuVisible) {
				if (bgMusic[1].isPlaying()) bgMusic[1].pause();
				if (bgMusic[2].isPlaying()) bgMusic[2].pause();
				if (!bgMusic[0].isPlaying()) { bgMusic[0].play(); bgMusic[0].setLooping(true); GameUtils.currentTrack = 0; }
			}
			switchMusic(5);
		}
	}
	
	@Override
	protected final void onCreateResources() {
		MusicFactory.setAssetBasePath("sound/");
		SoundFactory.setAssetBasePath("sound/");
		try {
			// Uses the static instance, so this depends on onCreate having set it. An IOException
			// stops loading at the failing asset and leaves the later fields null.
			bgMusic[0] = MusicFactory.createMusicFromAsset(instance.engine.getMusicManager(), instance, "BG001.ogg");
			bgMusic[1] = MusicFactory.createMusicFromAsset(instance.engine.getMusicManager(), instance, "BG003.ogg");
			bgMusic[2] = MusicFactory.createMusicFromAsset(instance.engine.getMusicManager(), instance, "BG004.ogg");
			bgSound = SoundFactory.createSoundFromAsset(instance.engine.getSoundManager(), instance, "BG002.ogg");
			fxSound = SoundFactory.createSoundFromAsset(instance.engine.getSoundManager(), instance, "AR001.ogg");
			clickSound = SoundFactory.createSoundFromAsset(instance.engine.getSoundManager(), instance, "CU001.ogg");
		} catch (final IOException e) {
			Debug.c();
		}
		this.engine.mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Installs CrashHandler for uncaught exceptions on every thread that has no handler of its
		// own.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		
		// The texture base path is a static factory setting, so the KR country choice between
		// gfx_kr/ and gfx/ must be made before any texture loads.
		if (Locale.getDefault().getCountry().equalsIgnoreCase("KR")) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx_kr/");
			GameUtils.koreanLocale = true;
		} else {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
			GameUtils.koreanLocale = false;
		}
	}
	
	/**
	 * Server check of a consumed purchase. productId is matched ignoring case, so "J_180" and
	 * "j_180" both send product_id "180"; an id outside the five j_ SKUs leaves it null. The token
	 * and product id go to /purchasings/item/, and the raw reply string is returned.
	 */
	private final class VerifyPurchaseTask extends AsyncTask {
    	private String sku = null;
		@Override
		protected final void onPreExecute() {
			loading = true;
			// The indicator stays up across both tasks. It is removed here only on failure; on
			// success CoinRewardTask removes it.
			Main.this.engine.currentScene().setChildScene(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		};
		@Override
		protected final Object doInBackground(Object... params) {
			PurchaseApi purchase = new PurchaseApi();
			String product_id = null;
            if (productId.equalsIgnoreCase("j_20")) product_id = "20";
            else if (productId.equalsIgnoreCase("j_80")) product_id = "80";
            else if (productId.equalsIgnoreCase("j_180")) product_id = "180";
            else if (productId.equalsIgnoreCase("j_500")) product_id = "500";
            else if (productId.equalsIgnoreCase("j_1500")) product_id = "1500";
            sku = product_id;
			ServerClient client = new ServerClient(); client.addParam("token", GameUtils.authToken); client.addParam("product_id", product_id);
			String resultXML = (String) client.getRequest("/purchasings/item/", 142);
			return resultXML;
		}
		@Override
		protected final void onPostExecute(final Object arg0) {
			final String resultXML = (String) arg0;
			// Only a reply equal to "true", ignoring case, counts. MY_SKU is then written as null,
			// and the mapped sku string is handed to CoinRewardTask.
			if (resultXML != null && resultXML.equalsIgnoreCase("true")) {
				GameUtils.putStringPref("MY_SKU", null); new CoinRewardTask().execute(new String[]{ sku });
			} else {
				IndicatorScene.getInstance().back();
			}
			loading = false;
		}
		@Override
		protected final void onProgressUpdate(final Object[] arg0) { }
		@Override
		protected final void onCancelled() {
			loading = false;
		}
	}
	
	/**
	 * Takes the numeric sku string. Each known amount sets price and calls notifyRanking with the
	 * same number; any other value leaves price at 0 and the result null, so nothing is credited.
	 */
	private final class CoinRewardTask extends AsyncTask {
    	private int price = 0;
		@Override
		protected final void onPreExecute() {
			loading = true;
			super.onPreExecute();
		};
		@Override
		protected final Object doInBackground(final Object[] params) {
			String resultXML = null;
            TournamentApi tournament = new TournamentApi();
            switch (Integer.valueOf(((String[])params)[0])) {
            case 20:
            	price = 20;
            	resultXML = (String) TournamentApi.notifyRanking(20);
    			break;
            case 80:
            	price = 80;
            	resultXML = (String) TournamentApi.notifyRanking(80);
            	break;
            case 180:
            	price = 180;
            	resultXML = (String) TournamentApi.notifyRanking(180);
            	break;
            case 500:
            	price = 500;
            	resultXML = (String) TournamentApi.notifyRanking(500);
            	break;
            case 1500:
            	price = 1500;
            	resultXML = (String) TournamentApi.notifyRanking(1500);
            	break;
            }
            return resultXML;
		}
		@Override
		protected final void onPostExecute(final Object arg0) {
			final String resultXML = (String) arg0;
			// Always dismisses the indicator left up by VerifyPurchaseTask, whatever the reply.
			IndicatorScene.getInstance().back();
			if (resultXML != null && resultXML.equalsIgnoreCase("OK")) {
				// Credits only on "OK", ignoring case, and only when a user is loaded. For
				// example, jade 100 with price 80 becomes 180, and JewelButton shows the new
				// total.
				if (GameUtils.saveData.user != null) { GameUtils.saveData.user.jade += price; JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade); }
			}
			loading = false;
		}
		@Override
		protected final void onProgressUpdate(final Object[] arg0) { }
		@Override
		protected final void onCancelled() {
			loading = false;
		}
	}
	
	public final synchronized void switchScene(final Scene scene) {
		// setScene is posted to the engine's update thread so the swap happens between frames. The
		// ad change goes to the UI thread because Views must be touched there. The two posts are
		// not ordered against each other.
		runOnUpdateThread(new Runnable() {
            @Override
            public final void run() {
                Main.this.engine.setScene(scene);
            }
        });
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// The banner is visible and resumed only on GameScene2; every other scene pauses
				// and hides it.
				if (scene.getClass().getSimpleName().equals(GameScene2.class.getSimpleName())) {
					adLayout.setVisibility(RelativeLayout.VISIBLE);
					App.bannerAd.resume();
				} else {
					App.bannerAd.pause();
					adLayout.setVisibility(RelativeLayout.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Codes: 1 plays bgMusic[0] as currentTrack 0; 2 plays bgMusic[2] as currentTrack 1; 3 plays
	 * bgMusic[1] as currentTrack 2; 4 pauses all three without touching currentTrack; 5 replays
	 * currentTrack, where 3 means silence. Each branch pauses the other tracks before starting its
	 * own, so at most one plays. Pause rather than stop lets a track resume where it left off.
	 */
	public final void switchMusic(int n) {
		// Music is left untouched on the four scenes named here, which are compared by string, and
		// also whenever menuVisible is false.
		if (!this.engine.currentScene().getClass().getSimpleName().equals("LogoScene") && !this.engine.currentScene().getClass().getSimpleName().equals("MainScene") && !this.engine.currentScene().getClass().getSimpleName().equals("PwdInputScene") && !this.engine.currentScene().getClass().getSimpleName().equals("PwdSettingScene")) {
			if (GameUtils.menuVisible) {
				// With SET_MUSIC off, every code just pauses all three tracks.
				if (!GameUtils.getBoolPref("SET_MUSIC")) {
					if (bgMusic[0].isPlaying()) bgMusic[0].pause(); if (bgMusic[1].isPlaying()) bgMusic[1].pause(); if (bgMusic[2].isPlaying()) bgMusic[2].pause();
				} else {
					switch(n) {
					case 1:
						if (bgMusic[1].isPlaying()) bgMusic[1].pause(); if (bgMusic[2].isPlaying()) bgMusic[2].pause(); if (!bgMusic[0].isPlaying()) { bgMusic[0].play(); bgMusic[0].setLooping(true); }
						GameUtils.currentTrack = 0;
						break;
					case 2:
						if (bgMusic[1].isPlaying()) bgMusic[1].pause(); if (bgMusic[0].isPlaying()) bgMusic[0].pause(); if (!bgMusic[2].isPlaying()) { bgMusic[2].play(); bgMusic[2].setLooping(true); }
						GameUtils.currentTrack = 1;
						break;
					case 3:
						if (bgMusic[0].isPlaying()) bgMusic[0].pause(); if (bgMusic[2].isPlaying()) bgMusic[2].pause(); if (!bgMusic[1].isPlaying()) { bgMusic[1].play(); bgMusic[1].setLooping(true); }
						GameUtils.currentTrack = 2;
						break;
					case 4:
						if (bgMusic[0].isPlaying()) bgMusic[0].pause(); if (bgMusic[1].isPlaying()) bgMusic[1].pause(); if (bgMusic[2].isPlaying()) bgMusic[2].pause();
						break;
					case 5:
						switch (GameUtils.currentTrack) {
						case 0:
							if (bgMusic[1].isPlaying()) bgMusic[1].pause(); if (bgMusic[2].isPlaying()) bgMusic[2].pause(); if (!bgMusic[0].isPlaying()) { bgMusic[0].play(); bgMusic[0].setLooping(true); }
							GameUtils.currentTrack = 0;
							break;
						case 1:
							if (bgMusic[1].isPlaying()) bgMusic[1].pause(); if (bgMusic[0].isPlaying()) bgMusic[0].pause(); if (!bgMusic[2].isPlaying()) { bgMusic[2].play(); bgMusic[2].setLooping(true); }
							GameUtils.currentTrack = 1;
							break;
						case 2:
							if (bgMusic[0].isPlaying()) bgMusic[0].pause(); if (bgMusic[2].isPlaying()) bgMusic[2].pause(); if (!bgMusic[1].isPlaying()) { bgMusic[1].play(); bgMusic[1].setLooping(true); }
							GameUtils.currentTrack = 2;
							break;
						case 3:
							if (bgMusic[0].isPlaying()) bgMusic[0].pause(); if (bgMusic[1].isPlaying()) bgMusic[1].pause(); if (bgMusic[2].isPlaying()) bgMusic[2].pause();
							GameUtils.currentTrack = 3;
							break;
						}
						break;
					}
				}
			}
		}
	}
	
	public final void playBgSound() {
		// Restarts bgSound from the start at volume 0.6, and only when SET_MUSIC is on.
		if (GameUtils.getBoolPref("SET_MUSIC")) { bgSound.stop(); bgSound.play(); bgSound.i(); bgSound.setVolume(0.6f, 0.6f); }
	}
	
	public final void startLetterTimer() {
		// Sends the first 104 tick at once only when the flag is false; case 104 then sets the
		// flag and re-posts itself every second.
		if (!GameUtils.letterTimerRunning) handler.sendEmptyMessage(104);
	}
	
	public final void cancelAuthTimeout() {
		handler.removeMessages(106);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is a contact pick: it reads the display_name and data1 columns of the first
		// row of the picked URI. A null name falls back to "Friend". Request 62 shows ConfirmScene
		// whatever the result code, and 10001 goes to the billing helper. super.onActivityResult
		// always runs at the end.
		if (resultCode == RESULT_OK && requestCode == 100) {
			// picked contact: display name and phone number
			Cursor phones = getContentResolver().query(data.getData(), new String[]{ "display_name", "data1" }, null, null, null);
			phones.moveToFirst();
			if (phones.isNull(0)) { InvitationScene.getInstance().openInvitation(phones.getString(1), "Friend"); }
			else InvitationScene.getInstance().openInvitation(phones.getString(1), phones.getString(0));
			phones.close();
		} else if (requestCode == 11) {
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
				}
			});
		} else if (requestCode == 62) {
			ConfirmScene.show(62, this.engine.currentScene(), "", 0);
		} else if (requestCode == 10001) {
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override                                                                               
	public void onBackPressed() {
		if (TitleScene.touchReady) {
			if (this.engine.currentScene().getClass().getSimpleName().equals(FriendRankScene.class.getSimpleName()) && this.engine.currentScene().getChildScene() == null) showReviewAlert();
			if (this.engine.currentScene().getClass().getSimpleName().equals(TitleScene.class.getSimpleName())) showReviewAlert();
			if (this.engine.currentScene().getClass().getSimpleName().equals(GameScene.class.getSimpleName()) && this.engine.currentScene().getChildScene() == null) showReviewAlert();
			if (this.engine.currentScene().getClass().getSimpleName().equals(NicknameScene.class.getSimpleName()) && this.engine.currentScene().getChildScene() == null) showReviewAlert();
		}
	}
	
    @Override
    public final EngineOptions onCreateEngineOptions() {
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	int width = metrics.widthPixels; int height = metrics.heightPixels;
    	// Screen size is stored before GameUtils is constructed with this activity.
    	GameUtils.screenWidth = width; GameUtils.screenHeight = height;
	    new GameUtils(this);
		new StringBuilder(" RATIO : ").append((float)height / (float)width); final Camera camera = new Camera();
    	final EngineOptions engineOptions = new EngineOptions(ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(), camera);
    	// Sound and music support must be switched on here, or the factories in onCreateResources
    	// cannot create them.
    	GameUtils.landscape = false; engineOptions.mAudioOptions.mSoundOptions.mNeeded = true; engineOptions.mAudioOptions.mMusicOptions.mNeeded = true;
    	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    	if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
    	    throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
    	}
    	if (getPackageName().startsWith("com.nabuza.syrator")) {
    	    throw new RuntimeException("Please change the sample's package name! See README.");
    	}
    	// Billing setup is asynchronous. On success its listener starts the inventory query that
    	// feeds inventoryListener, with a Handler made on the callback's thread; on failure it
    	// just returns, and no inventory query runs.
    	billingHelper = new BillingClient(this, base64EncodedPublicKey);
    	billingHelper.enableDebugLogging(false);
    	// Start setup. This is asynchronous and the specified listener  will be called once setup completes.
    	BillingClient.SetupListener setupListener = new BillingClient.SetupListener() {
        	@Override
        	public final void onSetupFinished(BillingResult result) {
	            if (!result.isSuccess()) {
	            	new StringBuilder("Problem setting up in-app billing: ").append(result);
	            	return;
	            }
	            try {
					billingHelper.queryInventoryAsync(inventoryListener, new Handler());
				} catch (BillingClient.BillingException e) { }
        	}
    	};
    	billingHelper.startSetup(setupListener);
    	return engineOptions;
    }

    @Override
    protected void onDestroy() {
    	// Pending timer ticks are removed before handler is nulled and the GameUtils state is
    	// reset, so no queued 104 or 105 runs against cleared fields.
    	handler.removeMessages(104);
    	handler.removeMessages(105);
    	handler = null;
    	// Releases the three loaded tracks and nulls their slots; any later switchMusic call would
    	// find null entries.
    	bgMusic[0].release(); bgMusic[0] = null; bgMusic[1].release(); bgMusic[1] = null; bgMusic[2].release(); bgMusic[2] = null; GameUtils.resetAll();
    	GameUtils.letterTimerRunning = false; GameUtils.goldMallTimerStarted = false; GameUtils.saveData = null; GameUtils.goldMallOpen = false; GameUtils.giftSceneOpen = false;
    	GameUtils.settingsOpen = false; GameUtils.invitationOpen = false; GameUtils.messageSceneOpen = false; GameUtils.letterSceneOpen = false; GameUtils.couponSceneOpen = false;
    	GameUtils.networkBusy = false; GameUtils.coinShopOpen = false;
		this.engine.p.clear(); this.engine.mUpdateHandlers.clear();
		if (App.bannerAd != null) App.bannerAd.destroy();
        super.onDestroy();
        // The billing helper is disposed after super.onDestroy, and a BillingException from
        // dispose is ignored.
        if (billingHelper != null) {
            try {
				billingHelper.dispose();
			} catch (BillingClient.BillingException e) { } billingHelper = null;
        }
    }
    
    @Override
	protected synchronized void onResume() {
		super.onResume();
		// Resumes the banner whatever the scene; adLayout visibility stays as switchScene last set
		// it.
		App.bannerAd.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		App.bannerAd.pause();
	}
    
    @Override
    protected final void onGameCreated() {
    	super.onGameCreated();
        // The render surface goes in first and adLayout second, so the ad layer sits on top and
        // keeps the banner bottom-centred over the game.
        final FrameLayout frameLayout = new FrameLayout(this);
        final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		final FrameLayout.LayoutParams andengineSurfaceLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		this.mRenderSurfaceView = new RenderSurfaceView(this); // create the view
		frameLayout.addView(this.mRenderSurfaceView, andengineSurfaceLayoutParams);
		// layout holding the banner ad
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		adLayout = new RelativeLayout(this); adLayout.setLayoutParams(adParams); adLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); frameLayout.addView(adLayout);
		adLayout.addView(App.bannerAd, bannerParams); App.loadBannerAd();
		this.setContentView(frameLayout, frameLayoutLayoutParams);
		// The renderer is attached after setContentView. adLayout starts invisible until
		// switchScene shows GameScene2.
		this.mRenderSurfaceView.setRenderer(this.engine, this); adLayout.setVisibility(RelativeLayout.INVISIBLE);
    }
    
	/**
	 * Default SKU; inventoryListener replaces it with MY_SKU when that is stored. Both
	 * purchaseListener and VerifyPurchaseTask read it when they run.
	 */
	public String productId = "nabuza_n_10";
	public boolean purchasing = false;
	/**
	 * A failure clears purchasing and stops there. On success only an exact, case-sensitive match
	 * with productId is consumed; any other SKU is neither consumed nor clears purchasing.
	 */
	public final BillingClient.PurchaseListener purchaseListener = new BillingClient.PurchaseListener() {
	    @Override
	    public final void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
	    	StringBuilder sb = new StringBuilder();
			sb.append("Purchase finished: ").append(result).append(", purchase: ").append(purchase);
	        if (result.isFailure()) {
	        	sb.append("Error purchasing: ").append(result);
	        	purchasing = false;
	            return;
	        }
	        if (purchase.sku.equals(productId)) {
	            try {
					billingHelper.consumeAsync(purchase, consumeListener);
				} catch (BillingClient.BillingException e) { }
	        }
	    }
	};
	/**
	 * Consumption must succeed before VerifyPurchaseTask runs, so the server is asked only about
	 * purchases already used up. The Jade flag goes to this activity's own private preferences and
	 * is committed synchronously. purchasing is cleared on both outcomes.
	 */
	private final BillingClient.ConsumeListener consumeListener = new BillingClient.ConsumeListener() {
	    @Override
	    public final void onConsumeFinished(Purchase purchase, BillingResult result) {
	    	StringBuilder sb = new StringBuilder();
			sb.append("Consumption finished. Purchase: ").append(purchase).append(", result: ").append(result);
	        if (result.isSuccess()) {
	            new VerifyPurchaseTask().execute(true);
	            SharedPreferences preferences = getPreferences(MODE_PRIVATE); SharedPreferences.Editor ed1 = preferences.edit();
	            ed1.putInt("Jade", 1); ed1.commit();
	            purchasing = false;
	        }
	        else {
	        	sb.append("Error while consuming: ").append(result);
	        	purchasing = false;
	        }
	    }
	};
	
}
