/*
 * Shows a modal confirm dialog over another scene and runs the chosen action when OK is released.
 * One shared instance is kept in a static field. show() builds it the first time and calls
 * refresh() after that, which rewrites the message and button layout for the new mode. OK branches
 * on mode: it starts one of four AsyncTasks, moves to another mode, or clears saved login data,
 * while cancel and close call back(). Each task puts IndicatorScene over the dialog, makes its
 * request off the UI thread, then removes the indicator and updates text, buttons and saved data,
 * handing scene-graph edits to the engine's update thread.
 */
package com.syrator.nabuza.dialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.text.Html;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.InfoScene;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.MainActivity;
import com.syrator.nabuza.R;
import com.syrator.nabuza.api.PlayerAuthApi;
import com.syrator.nabuza.api.PushNotifier;
import com.syrator.nabuza.api.RecommendationApi;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.invitation.InvitationScene;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

public final class ConfirmScene extends Scene {
    /**
     * The one shared dialog. show() creates it when this is null, and reset() drops it so the next
     * show() builds a new one and loads both texture atlases again.
     */
    private static ConfirmScene instance;
    private ITextureRegion boxRegion;
    /**
     * Picks both the layout and the OK action: 30 runs SendGiftTask, 40 SmsInviteTask, 50 just
     * closes, 60 moves on to 61, 61 runs LogoutCheckTask, 62 and 63 clear login data, and 70 runs
     * CongratulationsTask.
     */
    private int mode;
    /**
     * Put in front of the mode's resource string in modes 30, 40 and 70, and in the success text
     * of the gift and congratulation tasks; mode 50 shows it alone, and modes 60 to 63 ignore it.
     */
    private String prefix;
    private TiledTextureRegion buttonRegion;
    /**
     * Package-private so GiftRefresher and CongratulationsRefresher can detach these two buttons
     * from outside the class.
     */
    AnimatedSprite okButton,cancelButton;
    /**
     * Not attached by the constructor; it is added only after a gift or congratulation succeeds,
     * in place of OK and cancel.
     */
    private AnimatedSprite closeButton;
    private Text messageText;
    private Rectangle dimmer;
    /**
     * Set to true in each task's onPreExecute, and back to false in onPostExecute or onCancelled.
     */
    private boolean busy = false;
    /**
     * Receiver for the gift request and the player whose push token both push sends look up; it is
     * replaced on every show().
     */
    private int playerId;

    /**
     * Builds every entity once (dimmer, box, three buttons, message text); later show() calls
     * reuse them through refresh() instead of loading textures again.
     */
    private ConfirmScene(int mode, Scene parentScene, String prefixText, int id) {
        this.playerId = id;
        // Scene.back() uses mParentScene to clear this dialog from the scene showing it and then
        // sets it to null, so it has to be set before any button can call back().
        this.mParentScene = parentScene;
        this.mode = mode;
        this.prefix = prefixText;
        
        // The box image is loaded while setTextureFolder(true) is in effect, and the setting is
        // put back to false before the button sheet loads.
        GameUtils.setTextureFolder(true);
        BitmapTextureAtlas boxAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
        this.boxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boxAtlas, Main.getInstance(), "alert_view_box.png");
        boxAtlas.load();
        GameUtils.setTextureFolder(false);
        
        BitmapTextureAtlas buttonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The button sheet is cut into 2 columns by 6 rows, 12 tiles in all; the value given to mCurrentTileIndex
        // on each button relies on this grid.
        this.buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, Main.getInstance(), "alert_view_btn.png", 2, 6);
        buttonAtlas.load();
        
        // A 480 by 800 rectangle at 0.8 alpha covers the whole screen behind the box; the 480
        // width is why every centered x below is 240 minus half a width.
        this.dimmer = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
        this.dimmer.i(0);
        this.dimmer.setAlpha((float) 0.8);
        this.attachChild(this.dimmer);
        
        this.attachChild(new Sprite(15, 256, this.boxRegion, Main.getInstance().engine.mVertexBufferObjectManager));
        
        this.okButton = new AnimatedSprite(242, 516, this.buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
            boolean pressed = false;
            
            @Override
            public final boolean onAreaTouched(TouchEvent e, float x, float y) {                
                // x and y are local to the sprite. MOVE checks them against the unscaled mWidth
                // and height: inside keeps the button pressed at scale 1.1, outside clears pressed
                // and resets the scale.
                switch (e.getAction()) {
                case TouchEvent.ACTION_MOVE:
                    if (this.mWidth > x && 0 < x && this.getHeight() > y && 0 < y) {
                        this.pressed = true;
                        this.setScale((float) 1.1);
                    } else {
                        this.pressed = false;
                        this.setScale((float) 1.0);
                    }
                    break;
                case TouchEvent.ACTION_DOWN:
                    this.pressed = true;
                    this.setScale((float) 1.1);
                    // The click sound plays on touch-down, so it sounds even when the press never
                    // turns into an action.
                    Main.playFx();
                    break;
                case TouchEvent.ACTION_OUTSIDE:
                    if(this.pressed){
                        this.pressed = false;
                        this.setScale((float) 1.0);
                    }
                    break;
                // The action runs only while pressed is still set, meaning the last DOWN or MOVE
                // was over the button.
                case TouchEvent.ACTION_UP:
                    if(this.pressed){
                        this.setScale((float) 1.0);
                        // the confirm action depends on the current dialog mode
                        switch (ConfirmScene.this.mode) {
                        case 30:
                            new SendGiftTask().execute(true);
                            break;
                        case 40:
                            new SmsInviteTask().execute(true);
                            break;
                        case 50:
                            ConfirmScene.this.back();
                            break;
                        // Makes no request. It moves straight to mode 61 with InfoScene as the new
                        // parent, so logging out takes two confirmations before the server check.
                        case 60:
                            ConfirmScene.this.refresh(61, InfoScene.getInstance(), null, 0);
                            break;
                        // The server check runs only from mode 61, and its reply moves the dialog
                        // to 62.
                        case 61:
                            new LogoutCheckTask().execute(true);
                            break;
                        // Sets LOG_OUT and clears the UUID, token and phone number preferences
                        // plus the playerUuid and authToken statics. It then starts MainActivity
                        // and finishes Main.
                        case 62:
                            GameUtils.putBooleanPref("LOG_OUT", true);
                            GameUtils.putStringPref("UUID", null);
                            GameUtils.playerUuid = null;
                            GameUtils.putStringPref("TOKEN", null);
                            GameUtils.authToken = null;
                            GameUtils.putStringPref("MY_PHONE_NUMBER", null);
                            Intent intent = new Intent(Main.getInstance(), MainActivity.class);
                            Main.getInstance().startActivity(intent);
                            Main.getInstance().finish();
                            break;
                        case 63:
                            // Clears the same data as mode 62, but finishes Main without starting
                            // MainActivity again.
                            GameUtils.putBooleanPref("LOG_OUT", true);
                            GameUtils.putStringPref("UUID", null);
                            GameUtils.playerUuid = null;
                            GameUtils.putStringPref("TOKEN", null);
                            GameUtils.authToken = null;
                            GameUtils.putStringPref("MY_PHONE_NUMBER", null);
                            Main.getInstance().finish();
                            break;
                        case 70:
                            new CongratulationsTask().execute(true);
                            break;
                        }
                    }
                   break;
                }
                
                return true;
            }
        };
        // OK, cancel and close all use buttonRegion and differ only in tile index (2, 3, 4) and x
        // position (242, 24, 133).
        this.okButton.mCurrentTileIndex = 2;
        this.attachChild(this.okButton);
        // Registering a touch area is separate from attaching it. A sprite that is attached but
        // unregistered is still drawn but gets no touches, and the tasks rely on this when they
        // unregister OK.
        this.registerTouchArea(this.okButton);
        this.cancelButton = new AnimatedSprite(24, 516, this.buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
            boolean pressed = false;

            @Override
            public final boolean onAreaTouched(TouchEvent e, float x, float y) {
                switch (e.getAction()) {
                case TouchEvent.ACTION_MOVE:
                    if (this.mWidth > x && 0 < x && this.getHeight() > y && 0 < y) {
                        this.pressed = true;
                        this.setScale((float) 1.1);
                    } else {
                        this.pressed = false;
                        this.setScale((float) 1.0);
                    }
                    break;
                case TouchEvent.ACTION_DOWN:
                    this.pressed = true;
                    this.setScale((float) 1.1);
                    Main.playFx();
                    break;
                case TouchEvent.ACTION_OUTSIDE:
                    if(this.pressed){
                        this.pressed = false;
                        this.setScale((float) 1.0);
                    }
                    break;
                case TouchEvent.ACTION_UP:
                    if(this.pressed){
                        this.setScale((float) 1.0);
                        // Cancel only closes the dialog through Scene.back(); no task is started
                        // and the mode is left as it is.
                        ConfirmScene.this.back();
                    }
                   break;
                }
                return true;
            }
        };
        this.cancelButton.mCurrentTileIndex = 3;
        this.attachChild(this.cancelButton);
        this.registerTouchArea(this.cancelButton);
       
        // Same touch handling as cancel, but centered at x 133; it is attached only after a
        // completed gift or congratulation.
        this.closeButton = new AnimatedSprite(133, 516, this.buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
            boolean pressed = false;

            @Override
            public final boolean onAreaTouched(TouchEvent e, float x, float y) {
                switch (e.getAction()) {
                case TouchEvent.ACTION_MOVE:
                    if (this.mWidth > x && 0 < x && this.getHeight() > y && 0 < y) {
                        this.pressed = true;
                        this.setScale((float) 1.1);
                    } else {
                        this.pressed = false;
                        this.setScale((float) 1.0);
                    }
                    break;
                case TouchEvent.ACTION_DOWN:
                    this.pressed = true;
                    this.setScale((float) 1.1);
                    Main.playFx();
                    break;
                case TouchEvent.ACTION_OUTSIDE:
                    if(this.pressed){
                        this.pressed = false;
                        this.setScale((float) 1.0);
                    }
                    break;
                case TouchEvent.ACTION_UP:
                    if(this.pressed){
                        this.setScale((float) 1.0);
                        ConfirmScene.this.back();
                    }
                   break;
                }
                return true;
            }
        };
        this.closeButton.mCurrentTileIndex = 4;
        // The text has room for 100 characters and starts as the prefix. If the mode matches none
        // of the branches below, it keeps showing just the prefix.
        this.messageText = new Text(131, 10, GameUtils.defaultFont, this.prefix,
                100, new TextOptions(HorizontalAlign.CENTER), 
                Main.getInstance().engine.mVertexBufferObjectManager);
        this.messageText.setScale((float) 0.9);
        // The same mode table appears in refresh(). Two-button modes put OK at 242 next to cancel;
        // single-button modes center OK at 240 minus half its mWidth, so an mWidth of 200 gives x 140.
        if(this.mode == 30){
            this.messageText.setText(this.prefix + 
                    Main.getInstance().getString(R.string.is_gift_send_jade));
            this.okButton.setPosition(242, 516);
            this.cancelButton.setVisible(true);
            // This can add a second entry for cancel next to the one added above.
            this.registerTouchArea(this.cancelButton);
        }else if(this.mode == 40){
            this.messageText.setText(this.prefix + 
                    Main.getInstance().getString(R.string.is_invist_sms));
            this.okButton.setPosition(242, 516);
            this.cancelButton.setVisible(true);
            this.registerTouchArea(this.cancelButton);
        }else if(this.mode == 50){
            // The prefix is shown alone, and OK in this mode only calls back().
            this.messageText.setText(this.prefix);
            this.okButton.setVisible(true);
            this.okButton.setPosition(240 - this.okButton.mWidth / 2, 516);
            // registerTouchArea can list cancel more than once. unregisterTouchArea removes one
            // entry and returns true while it finds one, so the loop runs until none are left and
            // the hidden cancel takes no touches.
            this.cancelButton.setVisible(false);
            while(this.unregisterTouchArea(this.cancelButton));
        }else if(this.mode == 60){
            this.messageText.setText(Main.getInstance().getString(R.string.check_logout));
            this.okButton.setPosition(242, 516);
            this.cancelButton.setVisible(true);
            this.registerTouchArea(this.cancelButton);
        }else if(this.mode == 70){
            this.messageText.setText(this.prefix + Main.getInstance().getString(R.string.is_boast));
            this.okButton.setPosition(242, 516);
            this.cancelButton.setVisible(true);
            this.registerTouchArea(this.cancelButton);
        }else if(this.mode == 63){
            this.messageText.setText(Main.getInstance().getString(R.string.already_logout));
            this.okButton.setPosition(240 - this.okButton.mWidth / 2, 516);
            this.cancelButton.setVisible(false);
            while(this.unregisterTouchArea(this.cancelButton));
        }
        // Centered on x 240 and y 380 using the unscaled size: text 300 wide and 40 high is placed
        // at (90, 360).
        this.messageText.setPosition(240 - this.messageText.mWidth / 2, 380 - this.messageText.getHeight() / 2);
        this.messageText.setColor(0, 0, 0);
        this.messageText.setScale((float) 1.2);
        this.attachChild(this.messageText);
        // Touch areas are tested from the front-most child backward, so where areas overlap the
        // top one is asked first.
        this.mOnAreaTouchTraversalFrontToBack = true;
        // No background is drawn, so the parent scene stays visible under the translucent dimmer.
        this.mBackgroundEnabled = false;
    }
    
    /**
     * Only builds or reconfigures the shared dialog and returns it. It does not call
     * setChildScene, so the caller has to make it visible.
     */
    public static ConfirmScene show(int mode, Scene parentScene, String prefixText, int id){
        if(instance == null)
            instance = new ConfirmScene(mode, parentScene, prefixText, id);
        else
            instance.refresh(mode, parentScene, prefixText, id);
        
        return instance;
    }
    
    /**
     * Drops the shared dialog without detaching its entities. The next show() runs the constructor
     * again.
     */
    public static void reset(){
        instance = null;
    }
    
    /**
     * Applies the mode table again to the existing entities. This is the only place modes 61 and
     * 62 get their text, and both are reached only through the logout chain.
     */
    private void refresh(int mode, Scene parentScene, String prefixText, int id) {
        this.playerId = id;
        this.mode = mode;
        // Set again on every call because Scene.back() nulls mParentScene whenever the dialog
        // closes.
        this.mParentScene = parentScene;
        this.prefix = prefixText;
        if(this.mode == 30){
            this.messageText.setText(this.prefix + 
                    Main.getInstance().getString(R.string.is_gift_send_jade));
            this.okButton.setPosition(242, 516);
            this.cancelButton.setVisible(true);
            this.registerTouchArea(this.cancelButton);
        }else if(this.mode == 40){
            this.messageText.setText(this.prefix + 
                    Main.getInstance().getString(R.string.is_invist_sms));
            this.okButton.setPosition(242, 516);
            this.cancelButton.setVisible(true);
            this.registerTouchArea(this.cancelButton);
        }else if(this.mode == 50){
            this.messageText.setText(this.prefix);
            this.okButton.setVisible(true);
            this.okButton.setPosition(240 - this.okButton.mWidth / 2, 516);
            this.cancelButton.setVisible(false);
            while(this.unregisterTouchArea(this.cancelButton));
        }else if(this.mode == 60){
            this.messageText.setText(Main.getInstance().getString(R.string.check_logout));
            this.okButton.setPosition(242, 516);
            this.cancelButton.setVisible(true);
            this.registerTouchArea(this.cancelButton);
        }else if(this.mode == 61){
            this.messageText.setText(Main.getInstance().getString(R.string.is_logout_confirm));
            this.okButton.setPosition(242, 516);
            this.cancelButton.setVisible(true);
            this.registerTouchArea(this.cancelButton);
        }else if(this.mode == 62){
            this.messageText.setText(Main.getInstance().getString(R.string.logout_ok));
            // Mode 62 keeps only a centered OK, whose press clears the login data and restarts
            // MainActivity.
            this.okButton.setPosition(240 - this.okButton.mWidth / 2, 516);
            this.cancelButton.setVisible(false);
            while(this.unregisterTouchArea(this.cancelButton));
        }else if(this.mode == 70){
            this.messageText.setText(this.prefix + Main.getInstance().getString(R.string.is_boast));
            this.okButton.setPosition(242, 516);
            this.cancelButton.setVisible(true);
            this.registerTouchArea(this.cancelButton);
        }else if(this.mode == 63){
            this.messageText.setText(Main.getInstance().getString(R.string.already_logout));
            this.okButton.setPosition(240 - this.okButton.mWidth / 2, 516);
            this.cancelButton.setVisible(false);
            while(this.unregisterTouchArea(this.cancelButton));
        }
        // OK and cancel are attached again if getParent() returns null, as it does after a completed gift
        // or congratulations.
        this.messageText.setPosition(240 - this.messageText.mWidth / 2, 380 - this.messageText.getHeight() / 2);
        if(this.okButton.getParent() == null){
            this.attachChild(this.okButton);
            this.registerTouchArea(this.okButton);
        }
        if(this.cancelButton.getParent() == null){
            this.attachChild(this.cancelButton);
            this.registerTouchArea(this.cancelButton);
        }
        // the single close button from a finished action is removed again
        if(this.closeButton.getParent() != null){
            // detachChild runs later on the update thread, while the unregister below happens at
            // once, so the close button stops taking touches before it disappears.
            Main.getInstance().runOnUpdateThread(new Runnable(){
                @Override
                public void run() {
                    ConfirmScene.this.detachChild(ConfirmScene.this.closeButton);                    
                }});
            this.unregisterTouchArea(this.closeButton);
        }
    }
    
    /**
     * Sends a 50-jade gift to playerId. On success the dialog becomes a done message with only the
     * close button, and 50 is taken from the local jade count.
     */
    final class SendGiftTask extends AsyncTask{

        @Override
        protected final void onPreExecute() {
            // IndicatorScene is set as a child that is modal for touch only (last flag true). The
            // dialog keeps drawing and updating, but OK and cancel can't be pressed again until
            // onPostExecute removes it.
            ConfirmScene.this.busy = true;
            ConfirmScene.instance.setChildScene(IndicatorScene.getInstance(), false, false, true);
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            new RecommendationApi();
            int id = playerId;
            ServerClient client = new ServerClient();
            // The request carries the token, the receiver id and a fixed spent_count of 50, the
            // same amount taken from jade after success.
            client.addParam("token", GameUtils.authToken);
            client.addParam("received_player_id", Integer.toString(id));
            client.addParam("spent_count", "50");
            String res = (String) client.getRequest("/spent_gifts/send/", 119);
            new PushNotifier();
            // The push goes out only when the send request returned OK.
            if("OK".equalsIgnoreCase(res))
                PushNotifier.sendPush(GameUtils.getPushToken(playerId), 2,
                    Main.getInstance().getString(R.string.arrvial_gift));
            // Returns a Boolean for onPostExecute to cast. A null reply counts as false, because
            // equalsIgnoreCase(null) is false.
            return "OK".equalsIgnoreCase(res);
        }

        @Override
        protected final void onPostExecute(Object result) {
            boolean res = (Boolean) result;
            // The indicator is removed before either branch, so after a failure the dialog takes
            // touches again.
            IndicatorScene.getInstance().back();
            if(res){
                ConfirmScene.this.messageText.setText(ConfirmScene.this.prefix + 
                        Main.getInstance().getString(R.string.to_send_jade));
                ConfirmScene.this.messageText.setPosition(240 - ConfirmScene.this.messageText.mWidth / 2, 
                        380 - ConfirmScene.this.messageText.getHeight() / 2);
                // GiftRefresher detaches OK and cancel on the update thread. Their touch areas are
                // removed here at once, so a tap in the gap does nothing.
                Main.getInstance().runOnUpdateThread(new GiftRefresher(ConfirmScene.this));
                ConfirmScene.this.unregisterTouchArea(ConfirmScene.this.okButton);
                while(ConfirmScene.this.unregisterTouchArea(ConfirmScene.this.cancelButton));
                Main.getInstance().runOnUpdateThread(new Runnable(){
                    @Override
                    public void run() {
                        ConfirmScene.this.attachChild(ConfirmScene.this.closeButton);
                    }});
                ConfirmScene.this.registerTouchArea(ConfirmScene.this.closeButton);
                
                // The local deduction matches spent_count, so 120 jade becomes 70 and JewelButton
                // is set to show 70. The count is not checked against going below zero.
                GameUtils.saveData.user.jade = 
                        GameUtils.saveData.user.jade - 50;
                JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
            }else{
                // The dialog keeps its text and both buttons; GiftFailToast shows the long
                // gift_fail toast.
                Main.getInstance().runOnUpdateThread(new GiftFailToast(this));
            }
            ConfirmScene.this.busy = false;
            
        }

        @Override
        protected final void onProgressUpdate(Object... values) {
            
        }      
        
        @Override
        protected final void onCancelled() {
            ConfirmScene.this.busy = false;
        }
    }
    
    /**
     * Gets a string from RecommendationApi off the UI thread. The SMS is sent and letterCount
     * raised only when that string is non-null and parses below 78.
     */
    private final class SmsInviteTask extends AsyncTask{

        @Override
        protected final void onPreExecute() {
            ConfirmScene.this.busy = true;
            ConfirmScene.instance.setChildScene(IndicatorScene.getInstance(), false, false, true);
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            RecommendationApi r = new RecommendationApi();
            return r.getRecommendation();
        }

        @Override
        protected final void onPostExecute(Object result) {
            String res = (String) result;
            IndicatorScene.getInstance().back();
            if(res != null && Integer.valueOf(res) < 78){
                // Adds 5 letters. From 2, letterCount becomes 7 and the badge shows 2; from 0 it
                // becomes 5, which is not above 5, so the badge is left unchanged.
                GameUtils.saveData.letterCount = GameUtils.saveData.letterCount + 5;
                if(GameUtils.saveData.letterCount > 5)
                    CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
                // The number is pendingPhoneNumber. The body is the invitation template with %nickname%
                // replaced, then passed through Html.fromHtml and toString to drop the markup.
                SmsManager.getDefault().sendTextMessage(InvitationScene.getInstance().pendingPhoneNumber, null,  
                        Html.fromHtml(InvitationScene.getInstance().invitation.smsMessage.
                                replace("%nickname%", GameUtils.saveData.user.nickname)).toString(), 
                                null, null);
            }
            ConfirmScene.this.busy = false;
            // back() is called whether or not the SMS went out.
            ConfirmScene.this.back();
        }

        @Override
        protected final void onProgressUpdate(Object... values) {
            
        }   
        
        @Override
        protected final void onCancelled() {
            ConfirmScene.this.busy = false;
        }
    }

    /**
     * Sends a push with code 3 and the congratulations string to playerId's token. On an OK reply
     * it shows the boast text with only the close button, as SendGiftTask does, but with no jade
     * change.
     */
    final class CongratulationsTask extends AsyncTask{

        @Override
        protected final void onPreExecute() {
            ConfirmScene.this.busy = true;
            ConfirmScene.instance.setChildScene(IndicatorScene.getInstance(), false, false, true);
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            PushNotifier p = new PushNotifier();
            String res = 
                    (String) p.sendPush(GameUtils.getPushToken(playerId), 
                            3, 
                            Main.getInstance().getString(R.string.congratulations));
            return res;
        }

        @Override
        protected final void onPostExecute(Object result) {
            String res = (String) result;
            IndicatorScene.getInstance().back();
            // A null reply or anything other than OK leaves the dialog as it was, with both
            // buttons and no message to the user.
            if(res != null && res.equalsIgnoreCase("OK")){
                ConfirmScene.this.messageText.setText(ConfirmScene.this.prefix + 
                        Main.getInstance().getString(R.string.boast));
                ConfirmScene.this.messageText.setPosition(240 - ConfirmScene.this.messageText.mWidth / 2, 
                        380 - ConfirmScene.this.messageText.getHeight() / 2);
                Main.getInstance().runOnUpdateThread(new CongratulationsRefresher(ConfirmScene.this));
                ConfirmScene.this.unregisterTouchArea(ConfirmScene.this.okButton);
                while(ConfirmScene.this.unregisterTouchArea(ConfirmScene.this.cancelButton));
                Main.getInstance().runOnUpdateThread(new Runnable(){
                    @Override
                    public void run() {
                        ConfirmScene.this.attachChild(ConfirmScene.this.closeButton);
                    }});
                ConfirmScene.this.registerTouchArea(ConfirmScene.this.closeButton);                
            }
            ConfirmScene.this.busy = false;
        }

        @Override
        protected final void onProgressUpdate(Object... values) {
            
        }   
        
        @Override
        protected final void onCancelled() {
            ConfirmScene.this.busy = false;
        }
    }
    
    /**
     * Sends the token and the stored phone number to /players/is_closing/ and returns the raw
     * reply.
     */
    private final class LogoutCheckTask extends AsyncTask{

        @Override
        protected final void onPreExecute() {
            ConfirmScene.this.busy = true;
            ConfirmScene.instance.setChildScene(IndicatorScene.getInstance(), false, false, true);
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            new PlayerAuthApi();
            ServerClient client = new ServerClient();
            client.addParam("token", GameUtils.authToken);
            client.addParam("phone_number", GameUtils.myPhoneNumber);
            String res = (String) client.getRequest("/players/is_closing/", 143);
            return res;
        }

        @Override
        protected final void onPostExecute(Object result) {
            String res = (String) result;            
            IndicatorScene.getInstance().back();
            // Any non-null reply, whatever it contains, moves the dialog to mode 62. A null reply
            // leaves mode 61 showing, where OK runs this check again.
            if(res != null){
                ConfirmScene.this.refresh(62, instance, null, 0);
            }
            ConfirmScene.this.busy = false;
        }

        @Override
        protected final void onProgressUpdate(Object... values) {
            
        }   
        
        @Override
        protected final void onCancelled() {
            ConfirmScene.this.busy = false;
        }
    }
}
