/*
 * Runs the battle screen of a small game and also routes painting to other screens. paint picks a
 * screen from getState() on every frame. During loading, drawLoading loads one asset group per
 * frame, then calls initBattle, which fills the ship tables, gun points and sprites and starts the
 * intro phase. In battle, drawBattle draws the scene and, in phase 1, calls updateBattle, which
 * moves the player, enemy, background and shells in that order. Positions, shell arrays and
 * explosion sprites are public static fields, so other classes can read them, and the ship and
 * enemy rows are chosen by GameUtil.slots[0] and selectedItem.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// BattleScreen.java - 战斗场景屏幕
// 功能：游戏的核心战斗界面
// 包含：战斗动画、角色显示、子弹系统

public final class BattleScreen extends GameCanvasBase {

   // 游戏资源
   Image backLayer; // 后景
   /**
    * drawBackground draws this layer first at the top-left, so everything drawn after it in the
    * frame paints over it.
    */
   Image frontLayer; // 前景
   /**
    * Both sprites are built from /espray.png. Index 1 is drawn over the enemy while enemySinkTimer
    * is below 35, and index 0 over the player while playerSinkTimer is below 20.
    */
   Sprite[] smokeSprites = new Sprite[2]; // 废墟特效
   Sprite enemySprite; // 敌人精灵
   Sprite playerSprite; // 玩家精灵
   /**
    * Indexed by a projectile's type, which is the shell type 0 to 3 passed to fireShell or
    * fireEnemyShell.
    */
   Sprite[] bulletSprites = new Sprite[4]; // 子弹图像
   Image groundImage; // 地面
   /**
    * Index 0 is the empty slot, drawn once for each of maxShells. Indexes 1 to 4 are the
    * loaded-shell icons, chosen as GameUtil.slots[1] + 1.
    */
   Image[] ammoImages = new Image[5]; // 炮弹
   /**
    * drawPlayer uses index 3 and drawEnemy uses index 4 as damage fires.
    */
   public static Sprite[] explosionSprites = new Sprite[5]; // 爆炸特效

   // 状态栏
   Image enemyHpImage;
   /**
    * The HUD frames. bloodImage is drawn inside a clip whose width is the scaled hit points, so
    * only part of it shows.
    */
   Image playerHpImage;
   Image bloodImage; // 血条颜色

   // 游戏参数
   int scrollX = 0; // 背景滚动
   /**
    * Both offsets are in hundredths of a pixel, relative to the centre position 6400.
    */
   int enemyOffsetX = 0; // 敌人水平偏移
   int playerOffsetX = 0; // 玩家水平偏移
   /**
    * Positions are kept in hundredths of a pixel, and drawing divides them by 100.
    */
   public static int playerX; // 玩家X坐标
   public static int playerY;
   public static int enemyX;// 敌人X坐标
   public static int enemyY;
   /**
    * Set to 3 to 5 by initBattle. updateEnemy adds it to the dodge cooldown, and uses it both as a
    * distance band in pixels and as the divisor of the random chase test.
    */
   byte difficultyLevel = 3; // 难度系数
   /**
    * Set when the player fires. While it is above zero, updateEnemy moves the enemy away from the
    * player instead of toward it.
    */
   byte enemyCooldown = 0; // 敌人冷却
   /**
    * Counts frames down to the next reload. One shell is added each time it reaches 0.
    */
   byte reloadTimer = 0;   // 装填计时器
   /**
    * Ranges from 0 to maxShells. A volley fires every loaded shell and sets it back to 0.
    */
   byte shellCount; // 当前炮弹数量
   byte maxShells = 0; // 最大炮弹数量
   /**
    * Set to 40 when the battle is won or lost. drawWin and drawLose then lower it on even ticks.
    */
   byte resultTimer = 0; // 结果显示计时器

   // 子弹系统
   public static Projectile[] playerShells = new Projectile[8];
   public static Projectile[] enemyShells = new Projectile[8];
   public static byte playerShellCount = 0;
   public static byte enemyShellCount = 0;
   /**
    * Gun offsets in hundredths of a pixel, added to the ship position when a shell is spawned.
    */
   public short[] playerGunX; // 玩家炮位
   public short[] playerGunY;
   public short[] enemyGunX;  // 敌人炮位
   public short[] enemyGunY;

   // 敌人攻击参数
   byte enemyVolleyCount;  // 敌人齐射数量
   byte maxVolley;  // 最大齐射数量
   /**
    * Frames left until the next enemy volley.
    */
   int enemyFireDelay;  // 敌人开火延迟
   /**
    * The rows of PLAYER_SHIPS and ENEMY_SHIPS in use, set by loadShipConfigs.
    */
   int[] config; // 玩家角色配置
   int[] enemyConfig; // 敌人配置
   /**
    * Counts frames after hit points reach 0. They drive the sinking animation and the switch to
    * the win or lose screen.
    */
   byte enemySinkTimer;  // 敌人沉没计时器
   byte playerSinkTimer;  // 玩家沉没计时器
   /**
    * Frames during which the intro ignores keys. setPhase sets it to 10.
    */
   byte introTimer = 0; // 介绍计时器

   // 角色配置表：[船型][参数]
   // 参数：速度、装填时间、配置值等
   static final int[][] PLAYER_SHIPS = {
      { 14,  6, 18, 21,  50, 50,  250, -16,    5, 6, -6, -6, -6},
      { 14,  3, 19, 26, 100, 50,  500, -17,    3, 3, -1, -4, -1, 10, -1, -11, -1},
      { 19,  7, 28, 36, 250, 50,  350, -13,    7, 0, 0, -7, 0, 7, 0, -14, 0, 14, 0},
      { 22,  6, 31, 46, 400, 50,  300, -9,     6, 5, 0, -3, 0, 13, 0, -11, 0, 21, 0, -19, 0}
   };

   // 敌人配置表
   static final int[][] ENEMY_SHIPS = {
      { 10,  4, 13, 15,  50, 50,  250, -11,    4, 5, 2, -5, 2},
      { 11,  3, 14, 19, 100, 30,  500, -8,     4, 3, 0, -3, 0, 9, 0, -9, 0},
      { 13,  6, 18, 22, 250, 30,  350, -7,     6, 1, 2, 0, 0, 6, 2, -4, 2, 11, 2, -9, 2},
      { 13,  4, 17, 29, 400, 30,  300, -8,     4, 3, -1, -1, -1, 7, -1, -5, -1, 11, -1, -9, -1},
      { 22, 11, 25, 29, 500, 20,  250, -2,    10, 3, 2, -3, 2, 9, 2, -9, 2, 15, 2, -15, 2, 21, 2, -21, 2}
   };

   // 子弹参数表
   final byte[][] shellParams = {
      {5, 2}, {10, 3}, {15, 3}, {20, 4}
   };

   /**
    * Phase 3 is the intro wait and phase 1 is live combat. Phase 0 shows the start prompt and
    * returns to phase 3 on a key. Phase 2 draws the scene without updating it.
    */
   byte battlePhase = 3; // 当前战斗阶段
   /**
    * Added as-is to the gold in GameUtil.slots[4], but shown multiplied by 100. Stage 2 adds 20
    * and shows 2000.
    */
   byte reward = 0; // 奖励

   public BattleScreen(GameMIDlet midlet) {
      super(midlet);
   }

   // 主绘制方法
   public final void paint(Graphics g) {
      // Any exception thrown while drawing a screen ends the frame silently. The finally block
      // still zeroes keysPressed, so each batch of key presses is seen by one paint call only.
      try {
         g.setFont(font);
         g.setClip(0, 0, 128, 128);
         // 清空屏幕
         g.setClip(0, 0, 128, 149);
         // The view is 128 by 149: the 128-pixel play area plus a strip below it for hint text at
         // y 128. Both are cleared to black every frame.
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, 128, 149);
         // 根据当前状态绘制相应界面
         switch (getState()) {
            case 1: // asset loading progress
               drawLoading(g);
               break;
            case 3:
               paintMainMenu(g);
               break;
            case 4: // in-game
               drawBattle(g);
               // drawBattle may leave a narrow clip, so the full area is restored before the hint
               // is drawn. Anchor 17 is HCENTER plus TOP, which centres the text on x 64.
               g.setClip(0, 0, 128, 149);
               g.setColor(0xFFFFFF);
               g.drawString("中键开炮", 64, 128, 17);
               break;
            case 5:
               paintShopMenu(g);
               break;
            case 6:
               paintPageMenu(g);
               break;
            case 7:
               paintOptions(g);
               break;
            case 8:
               paintBoatShop(g);
               g.setClip(0, 0, 128, 149);
               g.setColor(0xFFFFFF);
               g.drawString("装备有助取得胜利", 64, 128, 17);
               break;
            case 9: // game paused
               paintPause(g);
               g.setClip(0, 0, 128, 149);
               g.setColor(0xFFFFFF);
               g.drawString("中键开炮", 64, 128, 17);
               break;
            case 10: // win screen
               drawWin(g);
               g.setClip(0, 0, 128, 149);
               g.setColor(0xFFFFFF);
               g.drawString("按任意键继续", 64, 128, 17);
               break;
            case 11:
               paintTitle(g);
               break;
            case 12:
               g.setClip(0, 0, 128, 149);
               g.setColor(0x315471);
               g.fillRect(0, 0, 128, 149);
               paintStartOptions(g);
               break;
            case 13:
               paintRepairShop(g);
               g.setClip(0, 0, 128, 149);
               g.setColor(0xFFFFFF);
               g.drawString("装备有助取得胜利", 64, 128, 17);
               break;
            case 14: // game over screen
               drawLose(g);
               break;
            case 15:
               paintCannonShop(g);
               g.setClip(0, 0, 128, 149);
               g.setColor(0xFFFFFF);
               g.drawString("装备有助取得胜利", 64, 128, 17);
               break;
            case 16:
               paintSailorShop(g);
               g.setClip(0, 0, 128, 149);
               g.setColor(0xFFFFFF);
               g.drawString("装备有助取得胜利", 64, 128, 17);
               break;
            case 17:
               paintShowScreen(g);
               break;
            case 18:
               paintIntro(g);
               break;
            default:
               break;
         }
      }
      catch (Exception ex) {
         return;
      }
      finally {
         keysPressed = 0;
      }
   }

   // 初始化战斗状态
   private void initBattle() {
      // Maps saved difficulty 0, 1 and 2 to difficultyLevel 3, 4 and 5. Any other value keeps the
      // previous setting.
      switch (GameUtil.options[1]) {
         case 0: // easy
            difficultyLevel = 3;
            break;
         case 1: // medium
            difficultyLevel = 4;
            break;
         case 2: // hard
            difficultyLevel = 5;
            break;
         default:
            break;
      }

      // Clears the offsets left over from the previous battle, so both ships start centred.
      scrollX = 0;
      enemyOffsetX = 0;
      playerOffsetX = 0;
      // Positions are in hundredths of a pixel. 6400 puts both ships at screen x 64, the middle of
      // the 128-pixel view.
      playerX = 6400;
      enemyX = 6400;
      enemyVolleyCount = 0;
      playerSinkTimer = 0;
      enemySinkTimer = 0;
      unlocked = false;
      // The first expiry of this delay fires an empty volley, so the first real enemy volley comes
      // only after planEnemyVolley runs.
      enemyFireDelay = GameUtil.randomRange(30, 60);
      // Column 4 is the enemy's starting hit points: 50 for stage 1, up to 500 for stage 5.
      GameUtil.enemyHp = ENEMY_SHIPS[selectedItem - 1][4];
      shellCount = 0;
      // 根据玩家选择的船设置最大炮弹数
      switch (GameUtil.slots[0]) {
         case 0:
            maxShells = 2;
            break;
         case 1:
            maxShells = 4;
            break;
         case 2:
            maxShells = 5;
            break;
         case 3:
            maxShells = 6;
            break;
         default:
            break;
      }
      // Configs and gun points must be in place before any shell is fired, because fireShell
      // reads them.
      loadShipConfigs();
      loadShipImages();
      // Starts the intro, which ignores keys for 10 frames.
      setPhase((byte) 3);
   }

   /**
    * Each row holds 9 fixed columns followed by x,y gun pairs, which are scaled by 100 to
    * hundredths. Ship 0 has 13 entries, giving (13 - 9) / 2 = 2 guns at (600, -600) and (-600,
    * -600). The enemy rows give 2, 4, 6, 6 and 8 points, never fewer than that stage's maxVolley.
    */
   private void loadShipConfigs() {
      config = PLAYER_SHIPS[GameUtil.slots[0]];
      // selectedItem is the stage, 1 to 5, so it is offset by one into ENEMY_SHIPS.
      enemyConfig = ENEMY_SHIPS[selectedItem - 1];
      // 加载玩家炮位
      int points = (config.length - 9) / 2;
      this.playerGunX = new short[points];
      this.playerGunY = new short[points];

      for (int i = 0; i < points; ++i) {
         this.playerGunX[i] = (short)(config[9 + i * 2] * 100);
         this.playerGunY[i] = (short)(config[10 + i * 2] * 100);
      }

      // 加载敌人炮位
      points = (enemyConfig.length - 9) / 2;
      this.enemyGunX = new short[points];
      this.enemyGunY = new short[points];

      for (int i = 0; i < points; ++i) {
         this.enemyGunX[i] = (short)(enemyConfig[9 + i * 2] * 100);
         this.enemyGunY[i] = (short)(enemyConfig[10 + i * 2] * 100);
      }

      // 清空子弹数组
      for (int i = 0; i < playerShells.length; ++i) {
         playerShells[i] = null;
      }

      for (int i = 0; i < enemyShells.length; ++i) {
         enemyShells[i] = null;
      }

      playerShellCount = 0;
      enemyShellCount = 0;

   }

   /**
    * Called once per loading frame with the step number. Steps 0 to 4 each fill one group of
    * sprites or images, and step 12 only raises assetsLoaded.
    */
   private void loadAssets(int phase) {
      switch (phase) {
         case 0:
            // 加载烟雾特效
            this.smokeSprites[0] = new Sprite("/espray.png", 4, 41, 7);
            this.smokeSprites[1] = new Sprite("/espray.png", 4, 28, 5);
            return;
         case 1:
            // 加载子弹图像
            this.bulletSprites[0] = new Sprite("/bullet0.png", 6, 5, 5);
            this.bulletSprites[1] = new Sprite("/bullet1.png", 6, 5, 5);
            this.bulletSprites[2] = new Sprite("/bullet2.png", 6, 5, 5);
            this.bulletSprites[3] = new Sprite("/bullet3.png", 6, 5, 5);
            return;
         case 2:
            // 加载炮弹和UI图像
            this.ammoImages[0] = GameUtil.loadImage("/empty.png");
            this.ammoImages[1] = GameUtil.loadImage("/b0.png");
            this.ammoImages[2] = GameUtil.loadImage("/b1.png");
            this.ammoImages[3] = GameUtil.loadImage("/b2.png");
            this.ammoImages[4] = GameUtil.loadImage("/b3.png");
            this.groundImage = GameUtil.loadImage("/screen.png");
            return;
         case 3:
            // 加载爆炸特效
            explosionSprites[0] = new Sprite("/burst.png", 4, 16, 16);
            explosionSprites[1] = new Sprite("/bdownf.png", 4, 11, 8);
            explosionSprites[2] = new Sprite("/bdown.png", 4, 22, 18);
            explosionSprites[3] = new Sprite("/fire.png", 4, 10, 14);
            explosionSprites[4] = new Sprite("/firef.png", 4, 5, 8);
            return;
         case 4:
            // 加载HUD血条图像
            this.enemyHpImage = GameUtil.loadImage("/ehp.png");
            this.playerHpImage = GameUtil.loadImage("/php.png");
            this.bloodImage = GameUtil.loadImage("/blood.png");
            return;
         case 12:
            this.assetsLoaded = true;
            break;
         default:
            return;
      }
   }

   /**
    * Sprite frame width and height come from columns 2 and 3 of each row. File names use the ship
    * slot and selectedItem - 1.
    */
   private void loadShipImages() {
      // Both layers are nulled first, so a selectedItem outside 1 to 5 leaves them null instead of
      // keeping an earlier stage's images.
      this.frontLayer = null;
      this.backLayer = null;
      // 加载选中的玩家和敌人精灵
      this.playerSprite = new Sprite("/player" + GameUtil.slots[0] + ".png", 1, PLAYER_SHIPS[GameUtil.slots[0]][2], PLAYER_SHIPS[GameUtil.slots[0]][3]);
      this.enemySprite = new Sprite("/enemy" + (selectedItem - 1) + ".png", 1, ENEMY_SHIPS[selectedItem - 1][2], ENEMY_SHIPS[selectedItem - 1][3]);

      switch (selectedItem) {
         case 1:
         case 2:
            this.backLayer = GameUtil.loadImage("/back0.png");
            this.frontLayer = GameUtil.loadImage("/front0.png");
            break;
         case 3:
            this.backLayer = GameUtil.loadImage("/back1.png");
            this.frontLayer = GameUtil.loadImage("/front0.png");
            break;
         case 4:
            // fall through
         case 5:
            this.backLayer = GameUtil.loadImage("/back1.png");
            this.frontLayer = GameUtil.loadImage("/front1.png");
            break;
         default:
            break;
      }

   }

   // 绘制加载界面
   private void drawLoading(Graphics g) {
      // Nothing is drawn on the frame that finishes loading. It resets the step, builds the battle
      // and switches to state 4 for the next paint.
      if (this.assetsLoaded) {
         loadingStep = 0;
         initBattle();
         battleRunning = true;
         setState((byte) 4);
         return;
      } else {
         // Each call loads one asset group and advances the bar, so loading is spread across
         // frames. Steps 5 to 11 load nothing, and step 12 sets assetsLoaded so the next frame
         // enters battle.
         loadAssets(loadingStep++);
         g.setColor(0);
         g.fillRect(0, 0, 128, 128);
         g.setColor(0xFFFFFF);
         System.out.println(loadingStep);
         // The step is capped at 10 for drawing, so the bar grows to at most 100 pixels, from x 12
         // to 112. After step 3 has loaded, loadingStep is 4 and the bar is 40 pixels wide.
         g.fillRect(12, 100, (loadingStep > 10 ? (byte) 10 : loadingStep) * 10, 5);
      }
   }

   /**
    * Returns true only when it has switched state. drawBattle then skips drawing and updating the
    * scene for that frame.
    */
   private boolean handleBattleKeys() {
      if (keysPressed == 0) {
         return false;
      } else {
         boolean del = false;
         if (consumeKeyBoth((byte) 17)) {
            setState((byte) 3);
            menuIndex = 1;
            del = true;
         } else if (consumeKeyBoth((byte) 18)) {
            setState((byte) 9);
            del = true;
         }

         return del;
      }
   }

   // 设置阶段
   private void setPhase(byte phase) {
      // Only phase 3 has an entry action, which restarts the intro countdown. Other phases just
      // change the value.
      battlePhase = phase;
      switch (battlePhase) {
         case 3:
            introTimer = 10;
            break;
      }

   }

   // 绘制胜利界面
   private void drawWin(Graphics g) {
      // Stage 5 has no case and keeps the last reward set, but its gold text is not drawn.
      switch (selectedItem) {
         case 1:
            reward = 10;
            break;
         case 2:
            reward = 20;
            break;
         case 3:
            reward = 25;
            break;
         case 4:
            reward = 35;
            break;
      }

      if (this.keysPressed != 0) {
         // Marks the stage as cleared. Stage 1 uses slot 5 and stage 5 uses slot 9. The gold in
         // slot 4 is then capped at 999.
         GameUtil.slots[selectedItem + 4] = 1;
         GameUtil.slots[4] += reward;
         if (GameUtil.slots[4] >= 999) {
            GameUtil.slots[4] = 999;
         }

         backImage = null;
         if (selectedItem < 5) {
            savePlayer();
            phase = 0;
            warnTimer = 0;
            setState((byte) 5);
         } else { // 通关
            unlocked = true;
            GameUtil.slots[10] = 1;
            // 重置所有设置
            for (int i = 5; i < 10; ++i) {
               GameUtil.slots[i] = 0;
            }

            difficulty = 0;
            savePlayer();
            setState((byte) 3);
            // Setting this flag stops the stage image below from being drawn for this stage.
            flags[selectedItem - 1] = true;
         }
      }

      backImage = GameUtil.loadImage("/win.png");
      g.drawImage(backImage, 64, 50, 3);
      if (selectedItem < 5) {
         GameUtil.drawOutlinedText(g, "获胜，缴获", 64, 80, 0xFFFFFF, 0xFF0000, 17);
         GameUtil.drawOutlinedText(g, new StringBuffer().append(reward * 100).append("金币").toString(), 64, 100, 0xFFFFFF, 0xFF0000, 17);
      }

      GameUtil.drawOutlinedText(g, "掠夺金钱和美女!", 64, 115, 0xFFFFFF, 0xFF0000, 17);
      // resultTimer is 40 only on the first frame of the win screen, so the stage image is loaded
      // once. It is drawn once the timer falls below 35, which is six even ticks later.
      if (this.resultTimer == 40) {
         switch (selectedItem) {
            case 1:
               stageImage = GameUtil.loadImage("/no_1.png");
               break;
            case 2:
               stageImage = GameUtil.loadImage("/no_2.png");
               break;
            case 3:
               stageImage = GameUtil.loadImage("/no_3.png");
               break;
            case 4:
               stageImage = GameUtil.loadImage("/no_4.png");
               break;
            case 5:
               stageImage = GameUtil.loadImage("/no_5.png");
         }
      }

      if (this.resultTimer < 35) {
         if (!flags[selectedItem - 1]) {
            g.drawImage(stageImage, 0, 15, 20);
         }
      }

      // Counts down only on frames where GameUtil.tick is even, and stops at -50.
      if (GameUtil.tick % 2 == 0 && this.resultTimer > -50) {
         --this.resultTimer;
      }

   }

   // 绘制失败界面
   private void drawLose(Graphics g) {
      // Leaves on any key, or by itself when resultTimer reaches 0, which is about 80 frames from
      // 40 at one step per two ticks. With 23 gold or less in slots[4], it returns to state 3.
      // Otherwise the ship slots are cleared and it goes to state 5.
      if (keysPressed != 0 || resultTimer == 0) {
         if (GameUtil.slots[4] <= 23) {
            battleRunning = false;
            GameUtil.slots[10] = 1;
            unlocked = true;
            difficulty = 0;
            savePlayer();
            setState((byte) 3);

         } else {
            unlocked = true;
            clearShip();
            savePlayer();
            phase = 0;
            warnTimer = 0;
            setState((byte) 5);
         }
      }
      // The picture shows only while the timer is positive, and the prompt only while it is above
      // 10.
      if (resultTimer > 0) {
         backImage = GameUtil.loadImage("/lose.png");
         g.drawImage(backImage, 64, 80, 3);
      }
      if (resultTimer > 10) {
         GameUtil.drawOutlinedText(g, "按任意键继续", 64, 108, 0xFFFFFF, 0xFF0000, 17);
      }

      if (GameUtil.tick % 2 == 0) {
         --this.resultTimer;
      }
   }

   /**
    * Slots 0 to 2 get -1 and slot 3 gets 0. This leaves slots[0] matching none of the ship cases
    * used elsewhere.
    */
   private static void clearShip() {
      GameUtil.slots[0] = -1;
      GameUtil.slots[1] = -1;
      GameUtil.slots[2] = -1;
      GameUtil.slots[3] = 0;
   }

   /**
    * The player moves before the enemy, so the enemy reacts to the player's new position. Shells
    * are updated last, so a volley fired this frame also moves this frame.
    */
   private void updateBattle() {
      updatePlayer();
      updateEnemy();
      scrollBackground();
      updateShells();
   }

   // 背景滚动
   private void scrollBackground() {
      // One pixel per frame. The two background copies are 128 pixels apart, so wrapping at 128
      // gives a seamless loop.
      ++scrollX;
      if (scrollX >= 128) {
         scrollX = 0;
      }

   }

   // 更新玩家：移动、开火、装填
   private void updatePlayer() {
      // Frames taken off the reload time per upgrade level in slots[3]. Bigger ships get smaller
      // cuts: 20, 15, 8 and 5.
      int ka = 0;
      switch (GameUtil.slots[0]) {
         case 0:
            ka = 20;
            break;
         case 1:
            ka = 15;
            break;
         case 2:
            ka = 8;
            break;
         case 3:
            ka = 5;
      }

      // slots[2] holds the player's hit points. At 0 or below, the ship sinks for 50 frames, then
      // the lose screen (state 14) opens with resultTimer at 40.
      if (GameUtil.slots[2] <= 0) {
         ++playerSinkTimer;
         if (this.playerSinkTimer >= 50) {
            resultTimer = 40;
            setState((byte) 14);
         }

      } else {
         playerX = 6400 + playerOffsetX;
         // Uses column 1 of the ship row. For ship 0 this gives (160 - 6) * 100 = 15400.
         playerY = (160 - PLAYER_SHIPS[GameUtil.slots[0]][1]) * 100;
         if ((consumePressed((byte) 10))) { // move left
            // The bound is checked before the step, so the ship can end up to one step past 20 or
            // 108.
            if (64 + playerOffsetX / 100 > 20) {
               // Left and right steps differ. For ship 0 (column 6 = 250) a left step is 300 and a
               // right step 200 hundredths, that is 3 and 2 pixels.
               playerOffsetX -= PLAYER_SHIPS[GameUtil.slots[0]][6] + 50;
            }
         } else if (consumePressed((byte) 12)) {
            // The right bound is also checked before the step, so the ship can pass 108 by one
            // step.
            if (64 + playerOffsetX / 100 < 108) {
               playerOffsetX += PLAYER_SHIPS[GameUtil.slots[0]][6] - 50;
            }
         } else if (consumePressed((byte) 14) && this.shellCount >= 1 && battlePhase == 1) {
            for (int i = 0; i < this.shellCount; ++i) {
               // Directions fan out from 270. Gun 0 gets 270, gun 1 gets 272, gun 2 gets 266 and
               // gun 3 gets 276. Even guns turn one way and odd guns the other. slots[1] picks the
               // shell type and its shellParams row.
               this.fireShell(i, GameUtil.slots[1], 270 + (i % 2 == 0 ? -i * 2 : i * 2), 0);
            }

            // The enemy dodges while this cooldown runs, so each volley gives 30 + difficultyLevel
            // frames (33 to 35) of enemy evasion.
            this.enemyCooldown = (byte)(30 + this.difficultyLevel);
            this.shellCount = 0;
            // Reload time is column 5 minus slots[3] times ka. For ship 0 with slots[3] = 2 that
            // is 50 - 2 * 20 = 10 frames per shell.
            this.reloadTimer = (byte)(PLAYER_SHIPS[GameUtil.slots[0]][5] - GameUtil.slots[3] * ka);
            clearKeys();
         }

         // After firing, the full reload time must pass before the first new shell. Once the
         // magazine is full, the timer rests at 0 and adds nothing more.
         if (reloadTimer > 0) {
            --reloadTimer;
         } else if (reloadTimer == 0 && shellCount < maxShells) {
            ++shellCount;
            reloadTimer = (byte) (PLAYER_SHIPS[GameUtil.slots[0]][5] - GameUtil.slots[3] * ka);
         }

      }
   }

   // 更新敌人：躲避、移动、开火
   private void updateEnemy() {
      // At 0 hit points or below, the enemy sinks for 60 frames, then the win screen (state 10)
      // opens with resultTimer at 40.
      if (GameUtil.enemyHp <= 0) {
         ++enemySinkTimer;
         if (this.enemySinkTimer >= 60) {
            resultTimer = 40;
            setState((byte) 10);
         }

      } else {
         this.enemyX = 6400 + this.enemyOffsetX;
         // The enemy's vertical position is fixed at 70 pixels. Only x changes.
         this.enemyY = 7000;
         // While dodging, an enemy within 30 pixels of the player moves away from it by half of
         // column 6 per frame. For stage 1 that is 125 hundredths. At x 30 or below it is pushed
         // back right, and at 98 or above back left. If both ships share an x, a random side is
         // chosen.
         if (this.enemyCooldown > 0) {
            --this.enemyCooldown;
            if (this.enemyX - this.playerX > -3000 && this.enemyX < this.playerX && this.enemyX / 100 > 30) {
               this.enemyOffsetX -= ENEMY_SHIPS[selectedItem - 1][6] >> 1;
            } else if (this.enemyX / 100 <= 30) {
               this.enemyOffsetX += ENEMY_SHIPS[selectedItem - 1][6] - 50;
            } else if (this.enemyX - this.playerX < 3000 && this.enemyX > this.playerX && this.enemyX / 100 < 98) {
               this.enemyOffsetX += ENEMY_SHIPS[selectedItem - 1][6] >> 1;
            } else if (this.enemyX / 100 >= 98) {
               this.enemyOffsetX -= ENEMY_SHIPS[selectedItem - 1][6] + 50;
            } else if (this.enemyX == this.playerX) {
               if (GameUtil.nextRandom() % 2 == 0) {
                  this.enemyOffsetX -= ENEMY_SHIPS[selectedItem - 1][6] + 50;
               } else {
                  this.enemyOffsetX += ENEMY_SHIPS[selectedItem - 1][6] - 50;
               }
            }
         } else if (this.enemyX <= this.playerX - this.difficultyLevel * 100 && GameUtil.nextRandom() % this.difficultyLevel == 0) {
            this.enemyOffsetX += ENEMY_SHIPS[selectedItem - 1][6] - 50;
         } else if (this.enemyX >= this.playerX + this.difficultyLevel * 100 && GameUtil.nextRandom() % this.difficultyLevel == 0) {
            this.enemyOffsetX -= ENEMY_SHIPS[selectedItem - 1][6] + 50;
         }

         // The first time this reaches zero, enemyVolleyCount is still 0, so nothing is fired.
         // planEnemyVolley then picks the real volley and delay.
         if (this.enemyFireDelay == 0) {
            for (int i = 0; i < this.enemyVolleyCount; ++i) {
               // Stage 5 uses type 3, because shellParams and bulletSprites have only four
               // entries. Enemy shells fan out from 90 with the same spread pattern as the
               // player's.
               this.fireEnemyShell(i, selectedItem == 5 ? 3 : selectedItem - 1, 90 + (i % 2 == 0 ? -i * 2 : i * 2), 0);
            }

            this.planEnemyVolley();
         } else if (this.enemyFireDelay > 0) {
            --this.enemyFireDelay;
         }

      }
   }

   // 随机决定下一轮齐射数量和开火延迟
   private void planEnemyVolley() {
      // Any selectedItem outside 1 to 5 keeps the previous maxVolley.
      switch (selectedItem) {
         case 1:
            this.maxVolley = 2;
            break;
         case 2:
            this.maxVolley = 4;
            break;
         case 3:
            this.maxVolley = 5;
            break;
         case 4:
            this.maxVolley = 6;
            break;
         case 5:
            this.maxVolley = 8;
      }

      this.enemyVolleyCount = (byte)GameUtil.randomRange(1, this.maxVolley);
      // Bigger volleys wait longer before the next one. In stage 1, column 5 is 50, so a 2-shell
      // volley is followed by 100 frames of delay.
      this.enemyFireDelay = this.enemyVolleyCount * ENEMY_SHIPS[selectedItem - 1][5];
   }

   /**
    * Draws back to front, so the player covers shells and the enemy, and the HUD covers
    * everything.
    */
   private void drawScene(Graphics g) {
      drawBackground(g);
      drawEnemy(g);
      drawShells(g);
      drawPlayer(g);
      drawHud(g);
   }

   private void drawBackground(Graphics g) {
      g.drawImage(this.frontLayer, 0, 0, 20);
      // Both copies are bottom-aligned at y 128. At scrollX 127 the first copy starts at x -127
      // and the second at x 1.
      g.drawImage(this.backLayer, -this.scrollX, 128 - this.backLayer.getHeight(), 20);
      g.drawImage(this.backLayer, 128 - this.scrollX, 128 - this.backLayer.getHeight(), 20);
      if (this.enemySinkTimer < 35) {
         // The smoke is placed from columns 7 and 8 of the ship row plus the ship's pixel offset.
         this.smokeSprites[1].draw(g, 64 + ENEMY_SHIPS[selectedItem - 1][7] + this.enemyOffsetX / 100, 70 + ENEMY_SHIPS[selectedItem - 1][8] - 35, 4);
      }

      if (this.playerSinkTimer < 20) {
         this.smokeSprites[0].draw(g, 64 + PLAYER_SHIPS[GameUtil.slots[0]][7] + this.playerOffsetX / 100 + 10, 160 - PLAYER_SHIPS[GameUtil.slots[0]][1] + PLAYER_SHIPS[GameUtil.slots[0]][8] - 62, 4);
      }

   }

   /**
    * Stops once it has drawn as many shells as the live count, skipping empty trailing slots. With
    * a count of 0, it exits after the first slot.
    */
   private void drawShells(Graphics g) {
      byte count = 0;

      int i;
      for (i = 0; i < playerShells.length; ++i) {
         if (playerShells[i] != null) {
            playerShells[i].draw(g, bulletSprites[playerShells[i].type]);
            ++count;
         }

         if (count >= playerShellCount) {
            break;
         }
      }

      count = 0;

      for (i = 0; i < enemyShells.length; ++i) {
         if (enemyShells[i] != null) {
            enemyShells[i].draw(g, bulletSprites[enemyShells[i].type]);
            ++count;
         }

         if (count >= enemyShellCount) {
            return;
         }
      }

   }

   private void drawEnemy(Graphics g) {
      if (GameUtil.enemyHp <= 0) {
         // The clip's bottom edge is 70 + column 8 - 35: 39 pixels for stage 1. As the sprite
         // moves down, the part below that edge disappears.
         g.setClip(0, 0, 128, 70 + ENEMY_SHIPS[selectedItem - 1][8] - 35);
         // After death the sprite moves down one pixel per sink frame under a clip, so it appears
         // to sink.
         enemySprite.drawFrame(0, g, enemyX / 100, 70 + enemySinkTimer - 30);
      } else {
         enemySprite.draw(g, enemyX / 100, 40, 4);
         // More fires appear as hit points fall. For stage 1, which starts at 50, one fire appears
         // at 30 or below and a second at 10 or below.
         switch (selectedItem) {
            case 1:
               if (GameUtil.enemyHp <= 30) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100 - 5, this.enemyY / 100 - 3 - 30);
               }
               if (GameUtil.enemyHp <= 10) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100, this.enemyY / 100 - 30);
               }
               break;
            case 2:
               if (GameUtil.enemyHp <= 70) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100 + 5, this.enemyY / 100 - 3 - 30);
               }
               if (GameUtil.enemyHp <= 30) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100, this.enemyY / 100 - 30);
               }
               break;
            case 3:
               if (GameUtil.enemyHp <= 200) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100 - 5, this.enemyY / 100 - 3 - 30);
               }
               if (GameUtil.enemyHp <= 120) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100 + 5, this.enemyY / 100 - 5 - 30);
                  if (GameUtil.enemyHp <= 40) {
                     explosionSprites[4].drawAnimated(g, this.enemyX / 100, this.enemyY / 100 - 30);
                  }
               }
               break;
            case 4:
               if (GameUtil.enemyHp <= 250) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100 + 5, this.enemyY / 100 - 5 - 30);
               }
               if (GameUtil.enemyHp <= 150) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100 - 5, this.enemyY / 100 - 3 - 30);
               }
               if (GameUtil.enemyHp <= 50) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100, this.enemyY / 100 - 30);
               }
               break;
            case 5:
               if (GameUtil.enemyHp <= 300) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100 - 15, this.enemyY / 100 - 30);
               }
               if (GameUtil.enemyHp <= 150) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100 + 15, this.enemyY / 100 - 3 - 30);
               }
               if (GameUtil.enemyHp <= 50) {
                  explosionSprites[4].drawAnimated(g, this.enemyX / 100, this.enemyY / 100 - 10 - 30);
               }
               break;
         }
      }

   }

   private void drawPlayer(Graphics g) {
      // The sunk ship is drawn inside a clip from y 70 to 100, lowering one pixel per sink frame.
      if (GameUtil.slots[2] <= 0) {
         g.setClip(0, 70, 128, 30);
         playerSprite.drawFrame(0, g, playerX / 100, 160 + playerSinkTimer - 55);
      } else {
         // For ship 0 the sprite is drawn at y 160 - 6 - 55 = 99. The fire offsets use fresh
         // randomRange values every frame, so the flames jitter.
         playerSprite.draw(g, playerX / 100, 160 - PLAYER_SHIPS[GameUtil.slots[0]][1] - 55, 4);
         switch (GameUtil.slots[0]) {
            case 0:
               if (GameUtil.slots[2] <= 30) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 - GameUtil.randomRange(3, 10) - 5, this.playerY 
                        / 100 - 5 - 63);
               }
               if (GameUtil.slots[2] <= 10) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 + GameUtil.randomRange(5, 15) - 5, this.playerY / 100 - 5 - GameUtil.randomRange(3, 10) - 63);
               }
               break;
            case 1:
               if (GameUtil.slots[2] <= 70) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 - GameUtil.randomRange(5, 10) - 5, this.playerY / 100 - 5 - 63);
               }
               if (GameUtil.slots[2] <= 30) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 + GameUtil.randomRange(5, 15) - 5, this.playerY / 100 - 5 - GameUtil.randomRange(3, 10) - 63);
               }
               break;
            case 2:
               if (GameUtil.slots[2] <= 200) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 - GameUtil.randomRange(10, 15) - 5, this.playerY / 100 - 5 - 63);
               }
               if (GameUtil.slots[2] <= 120) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 + GameUtil.randomRange(5, 15) - 5, this.playerY / 100 - 5 - GameUtil.randomRange(3, 10) - 63);
               }
               if (GameUtil.slots[2] <= 40) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 - 5, this.playerY / 100
                        - 0 - GameUtil.randomRange(4, 16) - 63);
               }
               break;
            case 3:
               if (GameUtil.slots[2] <= 300) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 - GameUtil.randomRange(10, 15) - 5, this.playerY / 100 - 5 - 63);
               }
               if (GameUtil.slots[2] <= 200) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 + GameUtil.randomRange(5, 15) - 5, this.playerY / 100 - 5 - GameUtil.randomRange(3, 10) - 63);
               }
               if (GameUtil.slots[2] <= 100) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 - 5, this.playerY / 100 - GameUtil.randomRange(4, 16) + 5 - 63);
               }
               if (GameUtil.slots[2] <= 40) {
                  explosionSprites[3].drawAnimated(g, this.playerX / 100 - 5, this.playerY / 100 - 5 - 63);
               }
         }
      }

   }

   private void drawBattle(Graphics g) {
      // These keys are checked before handleBattleKeys, so either one leaves the battle before
      // anything is drawn.
      if (consumePressed((byte) 17)) {
         setState((byte) 3);
         menuIndex = 1;
         clearKeys();
      } else {
         if (consumePressed((byte) 18)) {
            setState((byte) 9);
            clearKeys();
         } else if (!handleBattleKeys()) {
            if (GameUtil.options[0] == 0) {
               playMusic();
            }

            // The scene is drawn before updateBattle runs, so each frame shows positions from the
            // previous update.
            drawScene(g);
            switch (battlePhase) {
               case 0:
                  // In phase 0, any key returns to the intro.
                  if (keysPressed != 0) {
                     setPhase((byte) 3);
                  }

                  GameUtil.drawOutlinedText(g, "按任意键开始", 64, 64, 0xFFFFFF, 0xFF0000, 17);
                  clearKeys();
                  break;
               case 1:
                  updateBattle();
                  // fall through
               case 2:
               default:
                  break;
               // The prompt stays up for the whole intro, but a key starts combat only after the
               // 10-frame countdown.
               case 3:
                  g.setClip(0, 0, 128, 128);
                  GameUtil.drawOutlinedText(g, "按任意键开始", 64, 64, 0xFFFFFF, 0xFF0000, 17);
                  if (introTimer > 0) {
                     --introTimer;
                  }

                  if (introTimer == 0) {
                     if (keysPressed != 0) {
                        setPhase((byte) 1);
                     }
                  }

                  // Keys are cleared on every intro frame, including the frame that starts combat.
                  clearKeys();
            }

         }
      }
   }

   /**
    * The scale factors bring every enemy's full bar to 50 pixels: 50/1, 100/2, 250/5, 400/8 and
    * 500/10. Player bars use divisors 1, 2, 5 and 8 by ship.
    */
   private void drawHud(Graphics g) {
      int enemyLen = 0;
      int playerLen = 0;
      switch (selectedItem) {
         case 1:
            enemyLen = GameUtil.enemyHp;
            break;
         case 2:
            enemyLen = GameUtil.enemyHp / 2;
            break;
         case 3:
            enemyLen = GameUtil.enemyHp / 5;
            break;
         case 4:
            enemyLen = GameUtil.enemyHp / 8;
            break;
         case 5:
            enemyLen = GameUtil.enemyHp / 10;
      }
      switch (GameUtil.slots[0]) {
         case 0:
            playerLen = GameUtil.slots[2];
            break;
         case 1:
            playerLen = GameUtil.slots[2] / 2;
            break;
         case 2:
            playerLen = GameUtil.slots[2] / 5;
            break;
         case 3:
            playerLen = GameUtil.slots[2] / 8;
      }
      // Hit points can go below 0, so lengths are set to 0 to keep the clip width from going
      // negative.
      if (GameUtil.enemyHp <= 0) {
         enemyLen = 0;
      }
      if (GameUtil.slots[2] <= 0) {
         playerLen = 0;
      }
      g.setClip(0, 0, 128, 128);
      g.drawImage(this.groundImage, 0, 96, 20);

      for (int i = 0; i < this.maxShells; ++i) {
         // Slots are 18 pixels apart. Anchor 36 is BOTTOM plus LEFT, so icons sit on y 125. Loaded
         // icons are drawn one pixel right of and above the empty frames.
         g.drawImage(this.ammoImages[0], 3 + i * 18, 125, 36);
      }

      for (int i = 0; i < this.shellCount; ++i) {
         g.drawImage(this.ammoImages[GameUtil.slots[1] + 1], 4 + i * 18, 124, 36);
      }

      g.drawImage(this.enemyHpImage, 1, 1, 20);
      g.drawImage(this.playerHpImage, 1, 93, 20);
      g.setClip(36, 6, enemyLen, 4);
      g.drawImage(this.bloodImage, 36, 6, 20);
      g.setClip(36, 98, playerLen, 4);
      g.drawImage(this.bloodImage, 36, 98, 20);
   }

   /**
    * Each live shell is updated once. A shell whose state is 0 afterwards is freed and the live
    * count lowered. The loop stops once it has passed the remaining live count. With live shells
    * in slots 0 and 3, if slot 0 expires the count drops to 1, and the loop stops after slot 3.
    */
   private static void updateShells() {
      byte playerCount = 0;

      int i;
      for (i = 0; i < playerShells.length; ++i) {
         if (playerShells[i] != null) {
            playerShells[i].update();
            if (playerShells[i].state == 0) {
               playerShells[i] = null;
               --playerShellCount;
            } else {
               ++playerCount;
            }
         }

         if (playerCount >= playerShellCount) {
            break;
         }
      }

      byte enemyCount = 0;

      for (i = 0; i < enemyShells.length; ++i) {
         if (enemyShells[i] != null) {
            enemyShells[i].update();
            if (enemyShells[i].state == 0) {
               enemyShells[i] = null;
               --enemyShellCount;
            } else {
               ++enemyCount;
            }
         }

         if (enemyCount >= enemyShellCount) {
            return;
         }
      }

   }

   /**
    * No lower bound is applied. Callers treat 0 or below as sunk, as updatePlayer and drawHud do.
    */
   public static void damagePlayer(byte amount) {
      GameUtil.slots[2] -= amount;
   }

   /**
    * Also unbounded. updateEnemy starts the sinking sequence once the value is 0 or below.
    */
   public static void damageEnemy(byte amount) {
      GameUtil.enemyHp -= amount;
   }

   /**
    * Takes the first free slot from firstSlot and spawns the shell at the ship position plus the
    * gun offset. It passes shellParams[type][0] and shellParams[type][1] * 100, and true marks a
    * player shell. Returns the slot index, or 8 when every slot is taken, in which case no shell
    * is created.
    */
   private int fireShell(int gunIndex, int type, int direction, int firstSlot) {
      for (int i = firstSlot; i < playerShells.length; ++i) {
         if (playerShells[i] == null) {

            playerShells[i] = new Projectile(playerX + playerGunX[gunIndex], playerY + playerGunY[gunIndex], (byte) type, 
                  shellParams[type][0], shellParams[type][1] * 100, direction, true);
            ++playerShellCount;
            return i;
         }
      }

      return 8;
   }

   /**
    * Same as fireShell, but uses the enemy pool and gun points and passes false. It also returns 8
    * when the pool is full.
    */
   private int fireEnemyShell(int gunIndex, int shellType, int direction, int firstSlot) {
      for (int i = firstSlot; i < enemyShells.length; ++i) {
         if (enemyShells[i] == null) {
            enemyShells[i] = new Projectile(enemyX + enemyGunX[gunIndex], enemyY + enemyGunY[gunIndex], (byte) shellType, 
                  shellParams[shellType][0], shellParams[shellType][1] * 100, direction, false);
            ++enemyShellCount;
            return i;
         }
      }

      return 8;
   }
}
