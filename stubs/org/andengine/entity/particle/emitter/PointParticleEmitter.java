// Stand-in for AndEngine's PointParticleEmitter: the point particles would start from.
package org.andengine.entity.particle.emitter;

public class PointParticleEmitter {
    public PointParticleEmitter(float x, float y) { }
}
