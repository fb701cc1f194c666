package com.syrator.nabuza;

final class GameScene2$17$1 implements Runnable {
	
	final GameScene2$17 owner;
	
	GameScene2$17$1(GameScene2$17 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Offsets by half of L and half of e(). With L 100 and e() 60, the badge goes to (150,
		// 370).
		owner.gameScene.levelBadge.a(
			200F - owner.gameScene.levelBadge.L / 2.0F, 
				400F - owner.gameScene.levelBadge.e() / 2.0F);
			     
		owner.gameScene.levelBadge.b(true);
	}
}
