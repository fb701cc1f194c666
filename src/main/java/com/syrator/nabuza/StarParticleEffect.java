package com.syrator.nabuza;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.IEntityFactory;
import org.andengine.entity.particle.ParticleSystem;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;

/**
 * Loads the star texture per instance and spawns short bursts of star sprites on a given entity.
 */
final class StarParticleEffect {
	final ITextureRegion starRegion;
	
	StarParticleEffect() {
		// The constructor leaves setTextureFolder at true. Loads made afterwards read under that
		// setting until something sets it back to false.
		GameUtils.setTextureFolder(true);
		final BitmapTextureAtlas star3TextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 64, 64, TextureOptions.b);
		starRegion = BitmapTextureAtlasTextureRegionFactory.a(star3TextureAtlas, Main.getInstance(), "star.png");
		star3TextureAtlas.f();
	}
	
	/**
	 * Each call builds a separate particle system. After the TimerHandler's 2 seconds, its
	 * callback runs t() on that system, then u() and b(handler) on entity.
	 */
	final void emitStars(final float x, final float y, final IEntity entity, final SimpleBaseGameActivity ref) {
		final PointParticleEmitter particleEmitter = new PointParticleEmitter(x,y);
		final IEntityFactory factory = new IEntityFactory() {
			@Override
			public IEntity a(float pX, float pY) {
				// every star starts at the emitter's point
				Sprite starSprite = new Sprite(x, y, starRegion.i(), ref.engine.i);
				// Each star gets its own Math.random() value, which lies in [0, 1), so 0 is
				// possible.
				starSprite.e((float) (Math.random() * 1));
				return starSprite;
			}
		};
		
		final ParticleSystem ps = new ParticleSystem(factory, particleEmitter);
		ps.a(new VelocityParticleInitializer());
		ps.a(new AlphaParticleModifier());
		ps.a(new RotationParticleModifier());
		ps.a(new ScaleParticleModifier());
		entity.b(ps);
		// ps and entity are final and captured here, so the timer always acts on this call's
		// system and entity.
		entity.a(new TimerHandler(2, new ITimerCallback() {
			@Override
			public void a(TimerHandler handler) {
				ps.t();
				entity.u();
				entity.b(handler);
			}
		}));
	}
}
