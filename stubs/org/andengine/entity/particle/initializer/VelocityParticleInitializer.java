// Stand-in for AndEngine's VelocityParticleInitializer: gives particles a speed (no particles here).
package org.andengine.entity.particle.initializer;

public class VelocityParticleInitializer implements IParticleInitializer {
}
