package com.syrator.nabuza;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

/**
 * Modifier listener holding only the scene reference. Both callbacks do nothing.
 */
final class GameScene2$1 implements IEntityModifier.IEntityModifierListener
{

    final GameScene2 gameScene;

    @Override
    public void a(Object obj)
    {
    }

    GameScene2$1(GameScene2 gamescene)
    {
        gameScene = gamescene;
    }

    @Override
    public void a(IModifier imodifier, Object obj)
    {
    }
}
