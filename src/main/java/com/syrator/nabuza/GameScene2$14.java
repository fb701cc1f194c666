package com.syrator.nabuza;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

final class GameScene2$14 implements ITimerCallback
{

    final GameScene2 gameScene;

    GameScene2$14(GameScene2 gamescene)
    {
        gameScene = gamescene;
    }

    /**
     * Starts a chain of three nested timers of 0.5, 0.3 and 1.0 seconds, so the dragon animation
     * begins 1.8 seconds after this callback. Without hasBonusB, input is enabled at once. With
     * it, input is enabled at 0.8 seconds, after access$4200 has run.
     */
    @Override
    public void a(TimerHandler timerhandler)
    {
        gameScene.startBanner.X = 1;
        if(GameUtils.isSettingOn("SET_FX"))
            gameScene.sndAchieve[1].d();
        if(gameScene.hasBonusB)
            GameScene2.access$4200(gameScene);
        else
            gameScene.inputEnabled = true;

        gameScene.startBanner.a(new TimerHandler(0.5F, new ITimerCallback() {

            @Override
            public void a(TimerHandler timerhandler)
            {
                gameScene.startBanner.b(false);
                gameScene.startBannerShadow.b(false);
                gameScene.startBanner.a(new TimerHandler(0.3F, new ITimerCallback() {

                    @Override
                    public void a(TimerHandler timerhandler)
                    {
                        GameUtils.selectedIndex = 1;
                        gameScene.startBanner.a(new TimerHandler(1.0F, new ITimerCallback() {

                            @Override
                            public void a(TimerHandler timerhandler)
                            {
                                // One duration per frame, so both arrays must stay the same
                                // length. The durations add up to 800 + 4×50 + 800 + 4×50 = 2000
                                // ms per pass, with odd frames first and then even ones.
                                gameScene.dragonSprite.animate(new long[] {
                                    800L, 50L, 50L, 50L, 50L, 800L, 50L, 50L, 50L, 50L
                                }, new int[] {
                                    1, 3, 5, 7, 9, 0, 2, 4, 6, 8
                                }, 10000);
                            }

                        }
));
                        if(gameScene.hasBonusB)
                        {
                            gameScene.inputEnabled = true;
                        } else
                        {
                            gameScene.inputEnabled = true;
                        }
                    }

                }
));
            }

        }
));
    }

}
