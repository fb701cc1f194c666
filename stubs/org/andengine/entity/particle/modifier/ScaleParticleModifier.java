// Stand-in for AndEngine's ScaleParticleModifier: changes particles' scale over their life (no particles here).
package org.andengine.entity.particle.modifier;

import org.andengine.entity.particle.initializer.IParticleInitializer;

public class ScaleParticleModifier implements IParticleInitializer {
}
