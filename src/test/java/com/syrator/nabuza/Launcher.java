/*
 * Prints the server's address, logs the stored player in, lets two seconds of frames run, and then
 * prints the top scene through the same shown hook that reports each scene.
 */
package com.syrator.nabuza;

import org.andengine.entity.scene.Scene;
import org.junit.Test;

/**
 * The start: the host's part (the game-server stand-in, a device with a ready SIM, the launch from MainActivity),
 * then a known player stored in the server logs in as a player does, and each scene shown is printed.
 * Run with `mvn -q test -Dtest=Launcher`.
 */
public class Launcher extends GameTestBase {
	@Test
	public void start() {
		System.out.println("game server stand-in at " + server.baseUrl());
		loginKnownPlayer();
		run(2000);
		shown(top());
	}

	@Override
	void shown(Scene scene) {
		System.out.println("shows " + describe(scene));
	}
}
