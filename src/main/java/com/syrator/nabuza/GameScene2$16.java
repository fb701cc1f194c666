package com.syrator.nabuza;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.ITouchArea;

final class GameScene2$16 implements ITimerCallback
{

    final GameScene2 gameScene;

    /**
     * Repeats the pause-button step and the access$7900 call from the hasBonusD branch of
     * GameScene2$15.
     */
    @Override
    public void a(TimerHandler timerhandler)
    {
        gameScene.b((ITouchArea)gameScene.pauseButton);
        GameScene2.access$7900(gameScene);
    }

    GameScene2$16(GameScene2 gamescene)
    {
        gameScene = gamescene;
    }
}
