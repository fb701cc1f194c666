package com.syrator.nabuza;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.ITouchArea;

final class GameScene2$15 implements ITimerCallback
{

    final GameScene2 gameScene;

    GameScene2$15(GameScene2 gamescene)
    {
        gameScene = gamescene;
    }

    @Override
    public void a(TimerHandler timerhandler)
    {
        // The pause button goes to gameScene.b in both branches. Without hasBonusD, input is
        // turned off, retryCount becomes 3 and selectedIndex becomes 3. With it, input stays on
        // and access$7900 runs.
        GameScene2.access$4400(gameScene);
        gameScene.b((ITouchArea)gameScene.pauseButton);
        gameScene.startBannerShadow.b(false);
        gameScene.startBanner.b(false);
        GameScene2.access$5900(gameScene);
        if (!gameScene.hasBonusD)
        {

            gameScene.inputEnabled = false;
            GameUtils.retryCount = 3;

            GameScene2.access$2400(gameScene);
            GameUtils.selectedIndex = 3;
        } else
        {
            gameScene.inputEnabled = true;
            GameScene2.access$7900(gameScene);
        }
    }
}
