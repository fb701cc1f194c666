/*
 * Holds one player's session data: profile, inbox, scores, letter count, last gold and jade, and
 * rank, all starting empty or zero.
 */
package com.syrator.nabuza;

import com.syrator.nabuza.data.LevelList;
import com.syrator.nabuza.data.PlayerInfo;

public final class Player {
  public PlayerInfo user = new PlayerInfo();
  public LevelList inbox = new LevelList();
  public int score = 0;
  public int highScore = 0;
  public int letterCount = 0;
  public int lastGold = 0;
  public int lastJade = 0;
  public int rank = 0;
}
