// Stand-in for AndEngine's RotationParticleModifier: changes particles' rotation over their life (no particles here).
package org.andengine.entity.particle.modifier;

import org.andengine.entity.particle.initializer.IParticleInitializer;

public class RotationParticleModifier implements IParticleInitializer {
}
