/*
 * A sprite button that leaves the invitation screen. A pressed flag follows the touch through
 * down, move, up and outside events. Release acts only while that flag is set: it clears
 * GameUtils.invitationOpen and switches to GameScene or FriendRankScene, depending on
 * GameUtils.lastSceneName.
 */
package com.syrator.nabuza.invitation;

import com.syrator.nabuza.FriendRankScene;
import com.syrator.nabuza.GameScene;
import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Button that leaves the invitation scene for the scene chosen by GameUtils.lastSceneName.
 */
final class ExitButton extends Sprite {
	
	/**
	 * Set by ACTION_DOWN or by a move inside the bounds. A release only switches scenes while this
	 * is true, so a drag that leaves the button and lifts outside does nothing.
	 */
	boolean pressed = false;
	final InvitationScene invitationScene;
	
	ExitButton(final InvitationScene scene, final ITextureRegion region, final VertexBufferObjectManager manager) {
		// The starting position is (240, 646). InvitationScene moves it right after construction
		// so that it is centred horizontally.
		super(240f, 646f, region, manager);
		invitationScene = scene;
	}
	
	@Override
	public final boolean onAreaTouched(final TouchEvent touchEvent, final float pTouchAreaLocalX, final float touchAreaLocalY) {
        switch(touchEvent.getAction()){
        case TouchEvent.ACTION_DOWN:
        	pressed = true;
        	setScale(1.1f);
        	Main.playFx();
            break;
        case TouchEvent.ACTION_UP:
        	if (pressed) {
            	setScale(1.0f);
             	// Undoes the invitationOpen set by every getInstance() call. lastSceneName must be
             	// non-null.
             	GameUtils.invitationOpen = false;
             	// A lastSceneName of exactly "WaitingRoomScene" returns to GameScene. Any other
             	// name goes to FriendRankScene.
             	if(GameUtils.lastSceneName.equals("WaitingRoomScene"))
            		Main.getInstance().switchScene(GameScene.getInstance());
            	else
           			Main.getInstance().switchScene(FriendRankScene.getInstance());
         	}
            break;
        case TouchEvent.ACTION_MOVE:
        	// The bounds are exclusive, 0 < x < mWidth and 0 < y < getHeight(). Leaving them clears pressed.
        	if(mWidth > pTouchAreaLocalX && 0f < pTouchAreaLocalX && getHeight() > touchAreaLocalY && 0f < touchAreaLocalY) {
            	pressed = true;
            	setScale(1.1f);
        	} else {
        		pressed = false;
             	setScale(1.0f);
        	}
            break;
        case TouchEvent.ACTION_OUTSIDE:
        	if(pressed) {
            	pressed = false;
            	setScale(1.0f);
        	}
            break;
        }
        // Returning true for every action consumes the event, so touch areas behind the button
        // don't receive it.
        return true;
	}
}
