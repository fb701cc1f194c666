// Stand-in for AndEngine's IEntityFactory: makes an entity at a point (the particle system here makes none).
package org.andengine.entity;

public interface IEntityFactory {
    IEntity create(float x, float y);
}
