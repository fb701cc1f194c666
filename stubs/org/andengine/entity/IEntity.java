// Stand-in for AndEngine's IEntity: the scene-graph node type that children, parents and casts use.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

/**
 * Declares only part of AndEngine's IEntity, which also has members for rotation, alpha and colour
 * that are not here.
 */
public interface IEntity {
    void setPosition(float x, float y);
    float getX();
    float getY();
    void setScale(float scale);
    void setVisible(boolean visible);
    boolean isVisible();
    void setTag(int tag);
    int getTag();
    void attachChild(IEntity child);
    boolean detachChild(IEntity child);
    IEntity getChildByIndex(int index);
    int getChildCount();
    IEntity getParent();
    boolean detachSelf();
    void registerEntityModifier(IEntityModifier modifier);
    void clearEntityModifiers();
    void registerUpdateHandler(IUpdateHandler handler);
    boolean unregisterUpdateHandler(IUpdateHandler handler);
    void clearUpdateHandlers();
    void setChildrenVisible(boolean childrenVisible);
    void sortChildren();
    float[] convertLocalToSceneCoordinates(float x, float y);
}
