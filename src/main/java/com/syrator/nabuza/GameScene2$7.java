package com.syrator.nabuza;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

final class GameScene2$7 implements ITimerCallback {

	final GameScene2 gameScene;
	
	GameScene2$7(GameScene2 gameScene)
	{
		this.gameScene = gameScene;
	}
	
	@Override
	public void a(TimerHandler currPressedHandler) {
		
		// The index is set before access$7900 runs, so any read there sees 7.
		GameUtils.selectedIndex = 7;
		GameScene2.access$7900(gameScene);
	}
}
