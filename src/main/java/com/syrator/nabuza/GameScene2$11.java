package com.syrator.nabuza;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

final class GameScene2$11 implements ITimerCallback
{

    final GameScene2 gameScene;

    GameScene2$11(GameScene2 gamescene)
    {
        gameScene = gamescene;
    }

    @Override
    public void a(TimerHandler timerhandler)
    {
        // The score is stored and retryCount reset to 3 before ResultScene opens with hasBonusE.
        GameUtils.saveData.score = gameScene.score;
        GameUtils.retryCount = 3;
        Main.getInstance().switchScene(ResultScene.show(gameScene.hasBonusE));
    }
}
