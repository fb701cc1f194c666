/*
 * Loads a star texture when constructed and, on each emitStars call, attaches a particle system of
 * star sprites to the given entity. A timer registered on the same entity removes the system two
 * seconds later.
 */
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

final class StarParticleEffect {
	/**
	 * Loaded once in the constructor; every particle draws from a deep copy of it.
	 */
	final ITextureRegion starRegion;
	
	StarParticleEffect() {
		// This constructor sets the true setting and does not switch it back, so texture loads
		// after it keep that setting until some other code changes it.
		GameUtils.setTextureFolder(true);
		final BitmapTextureAtlas starTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
		starRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(starTextureAtlas, Main.getInstance(), "star.png");
		starTextureAtlas.load();
	}
	
	/**
	 * Each call builds a separate particle system. After the TimerHandler's 2 seconds, its
	 * callback runs detachSelf() on that system, then sortChildren() and unregisterUpdateHandler(handler) on entity.
	 */
	final void emitStars(final float x, final float y, final IEntity entity, final SimpleBaseGameActivity ref) {
		final PointParticleEmitter particleEmitter = new PointParticleEmitter(x,y);
		final IEntityFactory factory = new IEntityFactory() {
			@Override
			public IEntity create(float pX, float pY) {
				// every star starts at the emitter's point
				Sprite starSprite = new Sprite(x, y, starRegion.deepCopy(), ref.engine.mVertexBufferObjectManager);
				// Math.random() * 1 gives a scale from 0 up to but not including 1, so a star is
				// never larger than the region. For example, 0.4 draws a 64-pixel star at about 26
				// pixels.
				starSprite.setScale((float) (Math.random() * 1));
				return starSprite;
			}
		};
		
		final ParticleSystem ps = new ParticleSystem(factory, particleEmitter);
		ps.addParticleInitializer(new VelocityParticleInitializer());
		ps.addParticleInitializer(new AlphaParticleModifier());
		ps.addParticleInitializer(new RotationParticleModifier());
		ps.addParticleInitializer(new ScaleParticleModifier());
		// The system and its timer both belong to entity, so entity has to stay attached and
		// updating for the stars to be removed.
		entity.attachChild(ps);
		entity.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler handler) {
				ps.detachSelf();
				entity.sortChildren();
				// The two-argument TimerHandler does not reset itself, and unregistering it here
				// also drops it from entity's update handlers.
				entity.unregisterUpdateHandler(handler);
			}
		}));
	}
}
