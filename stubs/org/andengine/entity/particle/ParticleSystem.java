// Stand-in for AndEngine's ParticleSystem: an entity that takes initializers and modifiers and emits nothing.
package org.andengine.entity.particle;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntityFactory;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.initializer.IParticleInitializer;

public class ParticleSystem extends Entity {
    public ParticleSystem(IEntityFactory factory, PointParticleEmitter emitter) { }

    /**
     * Ignores the argument and emits nothing; AndEngine's system applies each initializer to every
     * particle it spawns.
     */
    public void addParticleInitializer(IParticleInitializer initializerOrModifier) { }
}
