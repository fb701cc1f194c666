// Stand-in for AndEngine's IParticleInitializer: what a particle system takes as initializer or modifier.
package org.andengine.entity.particle.initializer;

public interface IParticleInitializer {
}
