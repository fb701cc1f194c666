/*
 * A single shared scene for inviting friends. Its constructor starts InvitationLoadTask, which
 * fetches the invitation Profile with the auth token; only an "OK" reply loads the textures and
 * attaches the title, box, exit, phone, Kakao, jewel and gold buttons and the message text.
 * KakaoShareTask runs when an invite button is released. It fetches a user count that can grant
 * five letters, then either opens the contact picker or launches a share-link intent, depending on
 * pickingContact. Both tasks set the loading flag and cover the scene with IndicatorScene until
 * they finish.
 */
package com.syrator.nabuza.invitation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Html;

import com.syrator.nabuza.Main;
import com.syrator.nabuza.R;
import com.syrator.nabuza.api.RecommendationApi;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.data.Profile;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.dialog.CountBadge;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;
import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.KakaoLinkBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

public final class InvitationScene extends Scene {

	/**
	 * The one shared scene. getInstance creates it on demand, and reset() drops it.
	 */
	private static InvitationScene instance;
	/**
	 * True while either task is running. getInstance reads it so that it doesn't start a second
	 * scene while a load is still in flight.
	 */
	private boolean loading = false;
	/**
	 * Written by the invite buttons before a share task runs. KakaoShareTask.onPostExecute reads
	 * it to choose between the contact picker and the share link.
	 */
	boolean pickingContact = false;
	
	/*Textures*/
	private ITextureRegion exitRegion;
	/**
	 * A tiled strip of 1 column by 14 rows. The title shows fixed tile 9.
	 */
	private TiledTextureRegion titleTextRegion;
	private ITextureRegion titleRegion;
	private ITextureRegion boxRegion;
	private Sprite phoneButton;
	private ITextureRegion phoneButtonRegion;
	private Sprite kakaoButton;
	private ITextureRegion kakaoButtonRegion;
	/*Entities*/
	private Text messageText;
	/**
	 * Holds the phone number most recently passed to openInvitation.
	 */
	public String pendingPhoneNumber = null;
	
	/**
	 * Starts as an empty Profile and is replaced only by a loaded reply whose message is "OK". Its
	 * kakaoMessage is the template used by getInstance, the load task and the share task.
	 */
	public Profile invitation = new Profile();
	
	/**
	 * The load starts at once, so the scene has no children until InvitationLoadTask.onPostExecute
	 * attaches them.
	 */
	private InvitationScene () {
		new InvitationLoadTask().execute(true);
	}
	
	/**
	 * Every call sets invitationOpen, the first one included. A reused instance re-renders the
	 * message with the current nickname once its load has succeeded; one whose load failed or was
	 * rejected is replaced by a new scene that loads again.
	 */
	public static InvitationScene getInstance () {
		GameUtils.invitationOpen = true;
		// && binds tighter than ||, so a new scene is made when there is none, or when the current
		// one has no message text and isn't loading. While a load is running, the same instance
		// comes back unchanged.
		if(instance == null || instance.messageText == null && !instance.loading)
			instance = new InvitationScene();
		else if(instance.messageText != null) {
			// Every %nickname% in the kakaoMessage template is replaced before HTML parsing. The
			// nickname must be non-null, or replace throws.
			instance.messageText.setText(Html.fromHtml(instance.invitation.kakaoMessage.replace("%nickname%", GameUtils.saveData.user.nickname)));
			// x is 240 minus half of mWidth. With mWidth of 300 the text starts at x 90.
			instance.messageText.setPosition(240f - instance.messageText.mWidth / 2f, 265f);
			// The jewel and gold buttons are shared sprites, and an AndEngine entity can have only
			// one parent. Detaching first lets them move here from whichever scene held them.
			JewelButton.getInstance().sprite.detachSelf();
			instance.attachChild(JewelButton.getInstance().sprite);
			instance.registerTouchArea(JewelButton.getInstance().sprite);
			GoldButton.getInstance().sprite.detachSelf();
			instance.attachChild(GoldButton.getInstance().sprite);
			instance.registerTouchArea(GoldButton.getInstance().sprite);
		}
		return instance;
	}
	
	/**
	 * The next getInstance builds a fresh scene and loads everything again.
	 */
	public static void reset() {
		instance = null;
	}
	
	/**
	 * Stores the number, then shows a ConfirmScene as a child. In the arguments false, false,
	 * true, only touch is modal, so the scene underneath is still drawn and updated but gets no
	 * touches.
	 */
	public final void openInvitation (String phoneNumber, String contactName) {
		pendingPhoneNumber = phoneNumber;
		setChildScene(ConfirmScene.show(40, instance, contactName, 0), false, false, true);
		Main.getInstance().runOnUiThread(new Runnable() {
			@Override
			public final void run() {
			}
		});
	}
	
	/**
	 * Runs on every invite button release from KakaoInviteButton. Its result decides the letter
	 * bonus, and pickingContact decides what happens next.
	 */
	final class KakaoShareTask extends AsyncTask {
		 
	    @Override
	    protected final void onPreExecute(){
	    	loading = true;
	        // The indicator is a touch-modal child, so the buttons beneath can't be pressed again
	        // until onPostExecute calls back().
	        setChildScene(IndicatorScene.getInstance(), false, false, true);
	        super.onPreExecute();
	    }
	    
	    @Override
	    protected final Object doInBackground(Object... params){
	    	RecommendationApi api = new RecommendationApi();
			// The result is treated as a String holding a number, and onPostExecute casts it.
			return RecommendationApi.getRecommendation();
	    }
	     
	    @Override
	    protected final void onProgressUpdate(Object... progress){
	         
	    }
	    
	    @Override
	    protected final void onCancelled() {
	    	// Clears loading so that getInstance can rebuild the scene. AsyncTask doesn't call
	    	// onPostExecute after a cancel.
	    	loading = false;
	    }
	    
	    @Override
	     protected final void onPostExecute(Object result){
	    	 String userCount = (String) result;
	    	 if (userCount != null) {
	    		 // Integer.valueOf throws NumberFormatException on text that isn't a number. For
	    		 // example, "12" adds five letters and "78" adds none.
	    		 if(Integer.valueOf(userCount) < 78) {
	    			 GameUtils.saveData.letterCount += 5;
	    			 // The badge shows the total minus the five just added, and only when that is
	    			 // positive. For example, 3 letters become 8 and the badge reads 3. With 0
	    			 // letters the total becomes 5 and the badge is left untouched.
	    			 if(GameUtils.saveData.letterCount > 5)
	    				 CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
	    		 }
	    	 }
	    	 
	    	 // When true, opens the system picker for phone-number rows with request code 100 and
	    	 // dismisses the indicator. The share link is not built in that case.
	    	 if(pickingContact) {
	    		 Intent pickIntent = new Intent(Intent.ACTION_PICK);  
	    		 pickIntent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);  
	    		 Main.getInstance().startActivityForResult(pickIntent, 100);
	    		 IndicatorScene.getInstance().back();
	    	 } else {
	    		// The nickname is filled in, the HTML is parsed, and toString keeps only the plain
	    		// text, so markup is dropped.
	    		String message = Html.fromHtml(invitation.kakaoMessage.replace("%nickname%", GameUtils.saveData.user.nickname)).toString(); 
	 			String appName = Main.getInstance().getString(R.string.app_name);
	 			String appId = "com.example.nabuza";
	 			String appVer = "2.0";
	 			String encoding = "UTF-8";
	 			try {
	 				final ArrayList<Map<String,String>> metaInfoArray = new ArrayList<Map<String,String>>();
	 		 
	 				final Map<String,String> metaInfoAndroid = new Hashtable<String,String>(1);
	 				metaInfoAndroid.put("os", "android");
	 				metaInfoAndroid.put("devicetype", "phone");
	 				// installurl points to the market page for appId, and executeurl uses appId as
	 				// its own URI scheme.
	 				metaInfoAndroid.put("installurl", "market://details?id=" + appId);
	 				metaInfoAndroid.put("executeurl", appId + "://nabuza");
	 		 
	 				metaInfoArray.add(metaInfoAndroid);
	 				// The builder supplies the context and intent read just below. Any exception
	 				// raised while building or launching is printed and swallowed, and the
	 				// indicator is still dismissed after the catch.
	 				KakaoLinkBuilder kakaoLink = new KakaoLinkBuilder(Main.getInstance(),"http://link.kakao.com",appId,appVer,message,appName,metaInfoArray,encoding); 
	 				Context context = kakaoLink.context;
	 				Intent intent = kakaoLink.intent;
	 				// only launch the link when some activity can handle it
	 				List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	 				if(activities != null && activities.size() > 0) {
	 					Main.getInstance().startActivity(kakaoLink.intent);
	 				}
	 			}
	 			catch(Exception e)
	 			{
	 				e.printStackTrace();
	 			}
	 			IndicatorScene.getInstance().back();
	    	 }
	    	// Cleared in both branches, so getInstance sees the scene as idle again.
	    	loading = false;
	    }
	}
	
	/**
	 * Started only by the constructor. Its success is marked by messageText becoming non-null,
	 * which getInstance checks.
	 */
	private final class InvitationLoadTask extends AsyncTask {
		 
	    @Override
	    protected final void onPreExecute(){
	    	loading = true;
	        setChildScene(IndicatorScene.getInstance(), false, false, true);
	        super.onPreExecute();
	    }
	    
	    @Override
	    protected final Object doInBackground(Object... params){
	    	RecommendationApi api = new RecommendationApi();
			ServerClient client = new ServerClient();
			client.addParam("token", GameUtils.authToken);
			// An authenticated GET. A null result skips the whole build, and the indicator is
			// dismissed anyway.
			return (Profile) client.getRequest("/invitation_messages/get/", 152);
	    }
	     
	    @Override
	    protected final void onProgressUpdate(Object... progress){
	         
	    }
	    
	    @Override
	    protected final void onCancelled() {
	    	loading = false;
	    }
	    
	    @Override
	     protected final void onPostExecute(Object result){
	    	 Profile loaded = (Profile) result;
	    	 if (loaded != null) {
	    		// The reply reports its status in the message field. Only "OK", in any case,
	    		// builds the scene. A null message throws here.
	    		if(loaded.message.equalsIgnoreCase("OK")) {
	    			invitation = loaded;
						
	    			// Only title_alert.png loads with the folder flag set to true. The flag is
	    			// switched back before the other assets load.
	    			GameUtils.setTextureFolder(true);
					BitmapTextureAtlas titleTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
					titleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(titleTexture, Main.getInstance(), "title_alert.png");
					titleTexture.load();
					GameUtils.setTextureFolder(false);
					
					BitmapTextureAtlas exitTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR);
					exitRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitTexture, Main.getInstance(), "help_exit_btn.png");
					exitTexture.load();
					
					BitmapTextureAtlas textTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
					titleTextRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textTexture, Main.getInstance(), "title_alert_text.png", 1, 14);
					textTexture.load();	
					
					BitmapTextureAtlas phoneButtonTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 256, TextureOptions.BILINEAR);
					phoneButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(phoneButtonTexture, Main.getInstance(), "invitation_btn.png");
					phoneButtonTexture.load();
					
					BitmapTextureAtlas kakaoButtonTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 256, TextureOptions.BILINEAR);
					kakaoButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(kakaoButtonTexture, Main.getInstance(), "invitation_kakao_btn.png");
					kakaoButtonTexture.load();
					
					BitmapTextureAtlas boxTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
					boxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boxTexture, Main.getInstance(), "invitation_box.png");
					boxTexture.load();
					
					// The shared BackgroundBoard sprite serves as the scene background.
					mBackground = new SpriteBackground(BackgroundBoard.getInstance().sprite);
					attachChild(new Sprite(2f, 106f, titleRegion, Main.getInstance().engine.mVertexBufferObjectManager));
					
					JewelButton.getInstance().sprite.detachSelf();
					attachChild(JewelButton.getInstance().sprite);
					registerTouchArea(JewelButton.getInstance().sprite);
					
					GoldButton.getInstance().sprite.detachSelf();
					attachChild(GoldButton.getInstance().sprite);
					registerTouchArea(GoldButton.getInstance().sprite);
	
					// Although it is an AnimatedSprite, no animation is started, so setting the
					// index directly shows frame 9 of the 14.
					final TiledSprite titleAnimatedSprite = new AnimatedSprite(40f, 138f, titleTextRegion, Main.getInstance().engine.mVertexBufferObjectManager);
					titleAnimatedSprite.mCurrentTileIndex = 9;
					attachChild(titleAnimatedSprite);
					
					attachChild(new Sprite(59f, 210f, boxRegion, Main.getInstance().engine.mVertexBufferObjectManager));
	
					final ExitButton exitButton = new ExitButton(InvitationScene.this, exitRegion, Main.getInstance().engine.mVertexBufferObjectManager);
					// x is 240 minus half of mWidth, which replaces the x 240 given in the ExitButton
					// constructor.
					exitButton.setPosition(240f - exitButton.mWidth / 2f, 646f);
					attachChild(exitButton);
					registerTouchArea(exitButton);
					
					// Binding on down and move keeps routing a touch to the area where it started,
					// even after it leaves. That is how buttons get the MOVE events outside their
					// bounds that clear pressed. Front-to-back traversal offers a touch to the
					// top-most entity first.
					mTouchAreaBindingOnActionDownEnabled = true;
					mOnAreaTouchTraversalFrontToBack = true;
					mTouchAreaBindingOnActionMoveEnabled = true;
					
					phoneButton = new PhoneInviteButton(InvitationScene.this, phoneButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager);
					attachChild(phoneButton);
					registerTouchArea(phoneButton);
					
					kakaoButton = new KakaoInviteButton(InvitationScene.this, kakaoButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager);
					attachChild(kakaoButton);
					registerTouchArea(kakaoButton);
		
					// The capacity of 255 characters limits every later setText, including the one
					// in getInstance. The placeholder text is replaced on the next line.
					messageText = new Text(240f, 265f, GameUtils.defaultFont, "Examplesoft", 255, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
					// Once set, messageText is non-null, which getInstance treats as a finished
					// load.
					messageText.setText(Html.fromHtml(invitation.kakaoMessage.replace("%nickname%", GameUtils.saveData.user.nickname)));
					messageText.setPosition(240f - messageText.mWidth / 2f, 265f);
					messageText.setColor(0f, 0f, 0f);
					attachChild(messageText);
	    		}
	    	 }
			// Runs whether or not the load succeeded. A failed or rejected load leaves messageText
			// null and loading false, so the next getInstance builds a new scene.
			IndicatorScene.getInstance().back();
			loading = false;
	    }
	}
	
}
