/*
 * A sprite button that starts the share flow. It tracks a pressed flag across down, move, up and
 * outside events in the same way as the other invitation buttons. On release it clears the scene's
 * pickingContact and runs a KakaoShareTask, so that task ends by launching the share link rather
 * than the contact picker.
 */
package com.syrator.nabuza.invitation;

import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

final class KakaoInviteButton extends Sprite {
	
	/**
	 * Set on down or on a move inside the bounds. The share task starts only if this is still true
	 * at release.
	 */
	boolean pressed = false;
	final InvitationScene invitationScene;
	
	KakaoInviteButton(final InvitationScene scene, final ITextureRegion region, final VertexBufferObjectManager manager) {
		// Placed at (260, 396), level with PhoneInviteButton at x 57.
		super(260f, 396f, region, manager);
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
            	// Must be set before execute, because onPostExecute reads it to pick the share
            	// link over the contact picker.
            	invitationScene.pickingContact = false;
            	// An inner class needs its outer scene, hence invitationScene.new. doInBackground
            	// ignores the false argument.
            	invitationScene.new KakaoShareTask().execute(false);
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
        // Consuming every action keeps the touch from reaching touch areas behind this button.
        return true;
	}
}
