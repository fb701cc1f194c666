/*
 * A sprite button that invites by phone. It uses the same pressed-flag handling as the other
 * invitation buttons. On release it sets the scene's pickingContact and opens the system contact
 * picker directly, with no server request. The picked contact is delivered to Main's
 * activity-result callback, not to this class.
 */
package com.syrator.nabuza.invitation;

import android.content.Intent;
import android.provider.ContactsContract;

import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

final class PhoneInviteButton extends Sprite {
	
	/**
	 * Set on down or on a move inside the bounds. The picker opens only if this is still true at
	 * release.
	 */
	boolean pressed = false;
	final InvitationScene invitationScene;
	
	PhoneInviteButton(final InvitationScene scene, final ITextureRegion region, final VertexBufferObjectManager manager) {
		// Placed at (57, 396), level with KakaoInviteButton at x 260.
		super(57f, 396f, region, manager);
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
            	// Among the classes in this package, only KakaoShareTask.onPostExecute reads this
            	// flag.
            	invitationScene.pickingContact = true;
        		// ACTION_PICK on the phone-number content URI lists individual number rows, so one
        		// number is chosen rather than a whole contact.
        		Intent pickIntent = new Intent(Intent.ACTION_PICK);  
        		pickIntent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);  
        		// Request code 100 matches the picker opened by KakaoShareTask. The result goes to
        		// Main's onActivityResult.
        		Main.getInstance().startActivityForResult(pickIntent, 100);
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
        return true;
	}
}
