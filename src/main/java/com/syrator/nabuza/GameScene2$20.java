package com.syrator.nabuza;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

final class GameScene2$20 implements ITimerCallback
{

    final GameScene2 gameScene;

    GameScene2$20(GameScene2 gamescene)
    {
        gameScene = gamescene;
    }

    /**
     * Timer callback whose only action is GameScene2.access$4500 on the scene.
     */
    @Override
    public void a(TimerHandler timerhandler)
    {
        GameScene2.access$4500(gameScene);
    }
}
