package com.syrator.nabuza;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

final class GameScene2$17 implements IEntityModifier.IEntityModifierListener {
	
	final GameScene2 gameScene;
	
	GameScene2$17(GameScene2 gameScene)
	{
		this.gameScene = gameScene;
	}
	
	@Override
	public void a(Object pItem) {
		Main.getInstance().a(new GameScene2$17$1(this));
	}

	@Override
	public void a(IModifier arg0, Object arg1) {
	}

}
