/*
 * Scene with one static instance that clearInstance sets back to null.
 */
package com.syrator.nabuza;

import org.andengine.entity.scene.Scene;

public final class ResettableScene extends Scene {
	private static ResettableScene instance;
	
	public static void clearInstance() {
		instance = null;
	}
}
