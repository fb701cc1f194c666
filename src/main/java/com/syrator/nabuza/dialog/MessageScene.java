/*
 * Shows a one-button message box with a title and a body over a dimmed screen, using the same box
 * and button art as ConfirmScene. One instance is kept in a static field. show() builds it the
 * first time and after that only replaces and recenters the two texts. The button calls
 * Scene.back() on release, which clears the box from the parent scene it was set on.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

public final class MessageScene extends Scene{
    /**
     * Shared box. reset() drops it so the next show() loads both atlases again.
     */
    private static MessageScene instance;
    public boolean closed = false;
    private String title = null;
    private String message = null;
    private ITextureRegion boxRegion;
    private TiledTextureRegion buttonRegion;
    private Text messageText, titleText;
    private Rectangle dimmer;    

    /**
     * Loads both atlases and builds every entity. The texts start empty and then get the title and
     * message, so each is limited to the 100 characters set below.
     */
    private MessageScene(String pTitle, String pMessage) {
        this.title = pTitle;
        this.message = pMessage;
        
        GameUtils.setTextureFolder(true);
        BitmapTextureAtlas boxAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
        this.boxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boxAtlas, Main.getInstance(), "alert_view_box.png");
        boxAtlas.load();
        GameUtils.setTextureFolder(false);
        
        BitmapTextureAtlas buttonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, Main.getInstance(), "alert_view_btn.png", 2, 6);
        buttonAtlas.load();
        
        this.dimmer = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
        this.dimmer.i(0);
        this.dimmer.setAlpha((float) 0.8);
        this.attachChild(this.dimmer);
        
        this.attachChild(new Sprite(15, 256, this.boxRegion, Main.getInstance().engine.mVertexBufferObjectManager));
        
        final TiledSprite okButton = new AnimatedSprite(133, 516, this.buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
            boolean pressed = false;
            @Override
            public final boolean onAreaTouched(TouchEvent event, float x, float y) {                
                // MOVE is ignored here, so moving within the button never resets the press.
                // pressed is cleared after release, so each press fires back() once.
                switch (event.getAction()) {
                case TouchEvent.ACTION_MOVE:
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
                        this.pressed = false;
                        MessageScene.this.back();
                    }
                   break;
                }       
                return true;
            }
        };
        // Uses tile 4 at x 133, the same tile and position as ConfirmScene's close button.
        okButton.mCurrentTileIndex = 4;
        this.attachChild(okButton);
        this.registerTouchArea(okButton);
        
        messageText = new Text(131, 10, GameUtils.defaultFont, "", 
                100, new TextOptions(HorizontalAlign.CENTER), 
                Main.getInstance().engine.mVertexBufferObjectManager);
        titleText = new Text(131, 10, GameUtils.defaultFont, "", 
                100, new TextOptions(HorizontalAlign.CENTER), 
                Main.getInstance().engine.mVertexBufferObjectManager);
        // The title is scaled to 1.5 and centered on y 315, above the message, which is scaled to
        // 1.2 and centered on y 380.
        titleText.setScale((float) 1.5);
        titleText.setText(this.title);
        titleText.setColor(0, 0, 0);
        messageText.setText(this.message);
        messageText.setColor(0, 0, 0);
        messageText.setScale((float) 1.2);
        // Centering uses the unscaled size: a message 200 wide and 30 high is placed at (140,
        // 365).
        messageText.setPosition(240 - messageText.mWidth / 2, 380 - messageText.getHeight() / 2);
        titleText.setPosition(240 - titleText.mWidth / 2, 315 - titleText.getHeight() / 2);
        this.attachChild(messageText);
        this.attachChild(titleText);
        // No background is drawn, so the scene underneath shows through the dimmer.
        this.mBackgroundEnabled = false;
    }
    
    /**
     * On reuse, the same scene and atlases are kept and only the strings, color, scale and
     * position of the texts change. The title keeps the 1.5 scale set in the constructor.
     */
    public static MessageScene show(String pTitle, String pMessage){
        if(instance == null)
            instance = new MessageScene(pTitle, pMessage);
        else{
            instance.title = pTitle;
            instance.message = pMessage;
            instance.titleText.setText(instance.title);
            instance.titleText.setColor(0, 0, 0);
            instance.titleText.setPosition(240 - instance.titleText.mWidth / 2, 315 - instance.titleText.getHeight() / 2);
            instance.messageText.setText(instance.message);
            instance.messageText.setColor(0, 0, 0);
            instance.messageText.setScale((float) 1.2);
            instance.messageText.setPosition(240 - instance.messageText.mWidth / 2, 
                    380 - instance.messageText.getHeight() / 2);
        }
        
        return instance;
    }
    
    public static void reset(){
        instance = null;
    }
    
}
