/*
 * Drives the battle screen through the emulated phone and checks the screen's fields and
 * GameUtil's static slots after each key and frame. atMapWith writes the ship, cannon, hull and
 * sailor slots before a fight reads them. fight walks the map cursor to a port, waits out loading
 * and the prompt's delay, and starts the fight. win zeroes the enemy's hp and counts frames up to
 * the win screen. Tests chain these helpers on one phone, so a later fight sees the slots that
 * earlier wins or losses left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class BattleTest {
   /** From the map at port 0, with a ship, a cannon and sailors bought, departs to stage's port
    * and starts the fight once the prompt takes keys.
    */
   static Phone fight(Phone phone, int stage) {
      // Loops until the map cursor sits on the stage's port, so a port the map does not show yet,
      // such as 4 or 5 before enough wins, would loop forever.
      while (GameCanvasBase.selectedItem != stage) {
         phone.press(Phone.RIGHT);
      }
      phone.press(Phone.SELECT);
      assertEquals(1, phone.screen.getState());
      while (phone.screen.getState() == 1) {
         phone.frame();
      }
      // The loading test shows a press in the sixth frame after loading is too early and one in
      // the eleventh starts the fight, so ten frames pass first.
      phone.frames(10);
      phone.press(Phone.SELECT);
      assertEquals(1, phone.screen.battlePhase);
      return phone;
   }

   static Phone atMapWith(int ship, int sailors) {
      Phone phone = Phone.atMap();
      // Slot 0 is the ship, 1 the cannon, 2 the hull (column 4 of the ship's PLAYER_SHIPS row) and
      // 3 the sailors, as the shop and loss tests also read them.
      GameUtil.slots[0] = ship;
      GameUtil.slots[1] = 0;
      GameUtil.slots[2] = BattleScreen.PLAYER_SHIPS[ship][4];
      GameUtil.slots[3] = sailors;
      return phone;
   }

   /** Sinks the enemy, waits for the win screen and takes it with a key on its first frame. */
   static void win(Phone phone) {
      // State 4 is still up after 59 frames and the 60th shows state 10, whose first frame already
      // takes the key.
      GameUtil.enemyHp = 0;
      phone.frames(59);
      assertEquals(4, phone.screen.getState());
      phone.frame();
      assertEquals(10, phone.screen.getState());
      phone.press(Phone.SELECT);
   }

   @Test
   public void loadingSetsUpTheStageAndThePromptWaitsTenFrames() {
      Phone phone = atMapWith(1, 0);
      // Keeps stage 2 unwon, since SELECT on a won port opens its shop list instead of a battle.
      GameUtil.slots[6] = 0;
      phone.press(Phone.RIGHT);
      phone.press(Phone.RIGHT);
      phone.press(Phone.SELECT);
      // Each loading frame does one step: state is 1 before step n and loadingStep is n after it,
      // for 13 steps, and the 14th frame enters state 4.
      for (int step = 1; step <= 13; ++step) {
         assertEquals(1, phone.screen.getState());
         phone.frame();
         assertEquals(step, phone.screen.loadingStep);
      }
      phone.frame();
      assertEquals(4, phone.screen.getState());
      assertEquals(100, GameUtil.enemyHp);
      assertEquals(4, phone.screen.maxShells);
      assertEquals(4, phone.screen.enemyGunX.length);
      // Five frames plus the press make six, still phase 3; four more plus the press make eleven,
      // and the fight starts.
      phone.frames(5);
      phone.press(Phone.SELECT);
      assertEquals(3, phone.screen.battlePhase);
      phone.frames(4);
      phone.press(Phone.SELECT);
      assertEquals(1, phone.screen.battlePhase);
   }

   @Test
   public void fireSendsEveryLoadedShellFannedAndTheEnemyDodges() {
      Phone phone = fight(atMapWith(1, 2), 1);
      while (phone.screen.shellCount < 4) {
         phone.frame();
      }
      phone.press(Phone.SELECT);
      assertEquals(0, phone.screen.shellCount);
      assertTrue(BattleScreen.playerShells[4] == null);
      int[] velX = new int[4];
      for (int i = 0; i < 4; ++i) {
         velX[i] = BattleScreen.playerShells[i].velX;
         assertTrue(BattleScreen.playerShells[i].velY <= -198);
      }
      // The four shells fan out with horizontal speeds 0, 6, −13 and 20, each with a vertical
      // speed of −198 or less.
      assertArrayEquals(new int[] {0, 6, -13, 20}, velX);
      // 30 + 3 on easy, less the frame that fired
      assertEquals(32, phone.screen.enemyCooldown);
      int enemyX = BattleScreen.enemyX;
      phone.frames(5);
      assertTrue(BattleScreen.enemyX != enemyX);
   }

   @Test
   public void reloadTakesFiftyFramesLessSailorsTimesTheShipsRate() {
      // Rows are ship, sailors, frames: 50 − 1 × 20 = 30 fits a rate of 20 for ship 0, and 50 − 6
      // × 5 = 20 a rate of 5 for ship 3.
      int[][] shipSailorsFrames = {{0, 0, 50}, {0, 1, 30}, {3, 6, 20}};
      for (int c = 0; c < shipSailorsFrames.length; ++c) {
         Phone phone = fight(atMapWith(shipSailorsFrames[c][0], shipSailorsFrames[c][1]), 1);
         phone.frame();
         phone.press(Phone.SELECT);
         assertEquals(0, phone.screen.shellCount);
         int frames = 0;
         while (phone.screen.shellCount == 0) {
            phone.frame();
            ++frames;
         }
         assertEquals(shipSailorsFrames[c][2], frames);
      }
   }

   @Test
   public void moveStopsOneStepPastEachBound() {
      Phone phone = fight(atMapWith(0, 0), 1);
      // More presses than needed, so each run ends at the clamp, −4500 on the left and 4500 on the
      // right.
      for (int i = 0; i < 20; ++i) {
         phone.press(Phone.LEFT);
      }
      assertEquals(-4500, phone.screen.playerOffsetX);
      for (int i = 0; i < 50; ++i) {
         phone.press(Phone.RIGHT);
      }
      assertEquals(4500, phone.screen.playerOffsetX);
   }

   @Test
   public void shellsHitWithinReachAndSplashOutsideTheSea() {
      fight(atMapWith(0, 0), 1);
      // fight only sets the battle up; these shells are built by hand and stepped with update,
      // with no frame painted.
      BattleScreen.enemyX = 6400;
      // 1499 from the enemy's x hits in the first update (state 2); 1500 flies on and ends as
      // state 3 within 20 updates, leaving the hp at 45.
      Projectile hit = new Projectile(6400 + 1499, 9000, (byte) 0, (byte) 5, 200, 270, true);
      Projectile wide = new Projectile(6400 + 1500, 9000, (byte) 0, (byte) 5, 200, 270, true);
      hit.update();
      assertEquals(2, hit.state);
      assertEquals(45, GameUtil.enemyHp);
      for (int i = 0; i < 20 && wide.state == 1; ++i) {
         wide.update();
      }
      assertEquals(3, wide.state);
      assertEquals(45, GameUtil.enemyHp);
      // an enemy shell near the player's ship
      Projectile down = new Projectile(BattleScreen.playerX, BattleScreen.playerY - 2000, (byte) 1, (byte) 10, 300, 90, false);
      down.update();
      assertEquals(2, down.state);
      assertEquals(40, GameUtil.slots[2]);
   }

   @Test
   public void pauseAndMenuReturnToTheBattleAsItWas() {
      Phone phone = fight(atMapWith(0, 0), 1);
      phone.frames(3);
      // RIGHT_SOFT pauses into state 9, stopping the MIDI player and rewinding it to 0; the second
      // RIGHT_SOFT resumes state 4 and the next frame restarts it.
      Player music = phone.screen.midiPlayer;
      assertEquals(Player.STARTED, music.getState());
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(9, phone.screen.getState());
      assertEquals(Player.PREFETCHED, music.getState());
      assertEquals(0, music.getMediaTime());
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(4, phone.screen.getState());
      phone.frame();
      assertEquals(Player.STARTED, music.getState());
      // A changed enemy hp shows that going to the menu and back keeps the battle instead of
      // loading it again.
      GameUtil.enemyHp = 17;
      phone.press(Phone.RIGHT_SOFT);
      phone.press(Phone.LEFT_SOFT);
      assertEquals(3, phone.screen.getState());
      phone.press(Phone.SELECT);
      assertEquals(4, phone.screen.getState());
      // the menu, whose images are gone, draws nothing more in the frame that left it
      assertEquals(0, phone.pixel(64, 64));
      assertEquals(1, phone.screen.battlePhase);
      assertEquals(17, GameUtil.enemyHp);
      // LEFT_SOFT straight from the fight also opens the menu, with its cursor on item 1.
      phone.press(Phone.LEFT_SOFT);
      assertEquals(3, phone.screen.getState());
      assertEquals(1, phone.screen.menuIndex);
   }

   @Test
   public void musicStaysOffWithSoundOff() {
      Phone phone = atMapWith(0, 0);
      GameUtil.options[0] = 1;
      fight(phone, 1);
      phone.frames(3);
      assertEquals(Player.PREFETCHED, phone.screen.midiPlayer.getState());
   }

   @Test
   public void winsPayEachStagesRewardAndStageFiveFinishesTheGame() throws Exception {
      Phone phone = atMapWith(0, 0);
      // Gold starts at 0, so the running totals 10, 30, 55 and 90 mean rewards of 10, 20, 25 and
      // 35.
      GameUtil.slots[4] = 0;
      int[] gold = {10, 30, 55, 90};
      for (int stage = 1; stage <= 4; ++stage) {
         // Each win sets slot stage + 4, and these flags add ports to the map, which lets fight
         // reach the next stage.
         win(fight(phone, stage));
         assertEquals(5, phone.screen.getState());
         assertEquals(gold[stage - 1], GameUtil.slots[4]);
         assertEquals(1, GameUtil.slots[stage + 4]);
         assertEquals(gold[stage - 1], MenuTest.storedPlayer()[4]);
      }
      // Stage 5 stops the gold at 999, clears the five stage flags, sets slot 10, saves it and
      // returns to the main menu.
      GameUtil.slots[4] = 990;
      win(fight(phone, 5));
      assertEquals(3, phone.screen.getState());
      assertEquals(999, GameUtil.slots[4]);
      assertArrayEquals(new int[] {0, 0, 0, 0, 0, 1}, new int[] {GameUtil.slots[5], GameUtil.slots[6], GameUtil.slots[7],
            GameUtil.slots[8], GameUtil.slots[9], GameUtil.slots[10]});
      assertEquals(1, MenuTest.storedPlayer()[10]);
   }

   @Test
   public void losingKeepsTheGameWithMoreThan23GoldElseEndsIt() throws Exception {
      Phone phone = fight(atMapWith(0, 1), 1);
      GameUtil.slots[4] = 24;
      GameUtil.slots[2] = 0;
      // State 14 is up by frame 50, still up at 129 and gone to the map by 131.
      phone.frames(50);
      assertEquals(14, phone.screen.getState());
      for (int i = 0; i < 79; ++i) {
         phone.frame();
      }
      assertEquals(14, phone.screen.getState());
      phone.frames(2);
      assertEquals(5, phone.screen.getState());
      // The loss takes ship, cannon and hull back to −1 and sailors to 0, but 24 gold, one above
      // 23, keeps the game.
      assertArrayEquals(new int[] {-1, -1, -1, 0, 24}, new int[] {GameUtil.slots[0], GameUtil.slots[1], GameUtil.slots[2],
            GameUtil.slots[3], GameUtil.slots[4]});

      phone = fight(atMapWith(0, 0), 1);
      GameUtil.slots[4] = 23;
      // A hull below zero also loses; at 23 gold the key after the lose screen ends the game,
      // setting and saving slot 10.
      GameUtil.slots[2] = -5;
      phone.frames(50);
      phone.press(Phone.SELECT);
      assertEquals(3, phone.screen.getState());
      assertEquals(1, GameUtil.slots[10]);
      assertEquals(1, MenuTest.storedPlayer()[10]);
   }
}
