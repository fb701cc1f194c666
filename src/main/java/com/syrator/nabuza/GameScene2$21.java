package com.syrator.nabuza;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

final class GameScene2$21 implements ITimerCallback
{

    final GameScene2 gameScene;

    GameScene2$21(GameScene2 gamescene)
    {
        gameScene = gamescene;
    }

    @Override
    public void a(TimerHandler timerhandler)
    {
        // Timer callback whose only action is GameScene2.access$4600 on the scene.
        GameScene2.access$4600(gameScene);
    }
}
