package com.syrator.nabuza;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.util.modifier.IModifier;

final class GameScene2$22 implements IEntityModifier.IEntityModifierListener {
	
	final GameScene2 gameScene;
	
	GameScene2$22(GameScene2 gameScene)
	{
		this.gameScene = gameScene;
	}
	
	@Override
	public void a(Object pItem) {
		GameScene2.access$4700(gameScene);
		gameScene.exitButton.X = 0;
	}

	/**
	 * The hand and the selection rectangle move 160 up from 414 and 434, giving y 254 and 274. The
	 * exit button then fades in an endless loop between the two alpha values. exitButton.X is 1
	 * here and 0 in the other callback.
	 */
	@Override
	public void a(IModifier arg0, Object arg1) {
		gameScene.handSprite.w();
		gameScene.handSprite.v();
		
		gameScene.selectionRect.w();
		gameScene.selectionRect.v();
		gameScene.e();
		 
		gameScene.handSprite.a(74, 414-160);
		gameScene.selectionRect.a(100, 434-160);
		 
		gameScene.handSprite.t();
		gameScene.selectionRect.t();
		 
		gameScene.exitButton.X = 1;
		
		gameScene.exitButton.a(11, 399);
		
		gameScene.exitButton.a(new LoopEntityModifier
			(new SequenceEntityModifier(
				new AlphaModifier(1.0F, 0.5F),
				new AlphaModifier(0.5F, 1.0F))
			));
	}

}
