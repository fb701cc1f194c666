package com.syrator.nabuza;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

final class GameScene2$13 implements ITimerCallback
{

    final GameScene2 gameScene;

    GameScene2$13(GameScene2 gamescene)
    {
        gameScene = gamescene;
    }

    @Override
    public void a(TimerHandler timerhandler)
    {
        // Plays the ready sound on each tick while moveCount is below 10, which is ten ticks from
        // 0. At 10 the overlay is hidden and this handler goes to gameScene.b.
        if(gameScene.moveCount < 10)
        {
            if(GameUtils.isSettingOn("SET_FX"))
                gameScene.sndReady.d();
            gameScene.moveCount = 1 + gameScene.moveCount;
        } else
        {
            gameScene.overlayRect.b(false);
            gameScene.b(timerhandler);
        }
    }
}
