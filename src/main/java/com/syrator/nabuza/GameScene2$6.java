package com.syrator.nabuza;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

final class GameScene2$6 implements IEntityModifier.IEntityModifierListener {
	
	final GameScene2 gameScene;
	
	GameScene2$6(GameScene2 gameScene)
	{
		this.gameScene = gameScene;
	}
	
	@Override
	public void a(Object pItem) {
		// The badge placement is handed to Main.getInstance().a as a Runnable rather than run
		// here.
		Main.getInstance().a(new GameScene2$6$1(this));
	}

	@Override
	public void a(IModifier arg0, Object arg1) {
	}
}
