// Stand-in for AndEngine's AlphaParticleModifier: changes particles' alpha over their life (no particles here).
package org.andengine.entity.particle.modifier;

import org.andengine.entity.particle.initializer.IParticleInitializer;

public class AlphaParticleModifier implements IParticleInitializer {
}
