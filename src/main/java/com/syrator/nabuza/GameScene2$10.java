package com.syrator.nabuza;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

/**
 * Timer callback whose only action is GameScene2.access$2400 on the scene.
 */
final class GameScene2$10 implements ITimerCallback
{

    final GameScene2 gameScene;

    @Override
    public void a(TimerHandler timerhandler)
    {
        GameScene2.access$2400(gameScene);
    }

    GameScene2$10(GameScene2 gamescene)
    {
        gameScene = gamescene;
    }
}
