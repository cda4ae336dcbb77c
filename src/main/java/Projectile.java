/*
 * Models one shot in a battle. A shot starts in state 1 and moves by its velocity on each update.
 * A player shot is tested against the enemy ship and an enemy shot against the player; a hit sets
 * state 2 and passes the damage to BattleScreen, while leaving the field sets state 3. In state 1,
 * draw picks a flight frame by distance, and in states 2 and 3 it plays an explosion that ends in
 * state 0. In state 0 update returns at once and draw draws nothing.
 */
import javax.microedition.lcdui.Graphics;

// Positions, hit extents and velocities are kept in hundredths of a pixel.
public final class Projectile {
   int posX;
   int posY;
   /**
    * These extents are margins in the bounds and hit tests. Only types 0 to 3 set them, to 500.
    */
   short hitWidth;
   short hitHeight;
   /**
    * Added to the position on each update; setVelocity derives them from angle and speed.
    */
   short velX;
   short velY;
   byte type;
   byte state;
   byte damage;
   public boolean fromPlayer;
   /**
    * Explosion frame counter, advanced by draw in states 2 and 3.
    */
   public byte frame = 0;
   public byte animIndex;

   /**
    * The field spans x 0 to 12800 and y 7500 to 15100, that is 128 pixels wide and from pixel 75
    * to 151. The extents let a shot fully leave before it counts as out, except at the right edge,
    * where no margin is added.
    */
   private boolean isOutOfBounds() {
      if (this.posX + this.hitWidth < 0) {
         return true;
      } else if (this.posX > 12800) {
         return true;
      } else if (this.posY + hitHeight < 7500) {
         return true;
      } else if (this.posY - hitHeight > 15100) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Types other than 0 to 3 keep zero hit extents.
    */
   public Projectile(int x, int y, byte type, byte damage, int speed, int angle, boolean fromPlayer) {
      this.posX = x;
      this.posY = y;
      this.fromPlayer = fromPlayer;
      this.state = 1;
      this.setVelocity(angle, speed);
      this.damage = damage;
      this.type = type;
      this.animIndex = 0;
      switch (type) {
         case 0:
         case 1:
         case 2:
         case 3:
            this.hitWidth = 500;
            this.hitHeight = 500;
            return;
         default:
      }
   }

   // The trigonometric tables are scaled by 10000.
   private void setVelocity(int angle, int speed) {
      // Integer division truncates toward zero. With speed 300 and angle 60, cos is 5000 and sin
      // is 8660, giving velX 150 and velY 259. Angles from 181 to 359 give a negative velY, which
      // moves the shot up the screen.
      this.velX = (short) (speed * GameUtil.getCos(angle) / 10000);
      this.velY = (short) (speed * GameUtil.getSin(angle) / 10000);
   }

   public final void update() {
      if (this.state != 1) {
         return;
      } else {
         this.posX += this.velX;
         this.posY += this.velY;
         if (this.fromPlayer) {
            // Hits are tested only while slots[2] and enemyHp are both positive; otherwise the
            // shot is cleared without exploding.
            if (GameUtil.slots[2] > 0 && GameUtil.enemyHp > 0) {
               this.tryHitTarget();
            } else {
               this.state = 0;
            }
         } else if (GameUtil.enemyHp > 0 && GameUtil.slots[2] > 0) {
            this.tryHitPlayer();
         } else {
            this.state = 0;
         }

         // The bounds test runs after the hit test. A shot that is already off the field ends in
         // state 3 even if the same step set 2 or 0.
         if (this.isOutOfBounds()) {
            this.state = 3;
         }

      }
   }

   public final void draw(Graphics g, Sprite sprite) {
      switch (state) {
         case 1:
            // The frame depends on how far the shot has travelled from its origin ship.
            if (this.fromPlayer) {
               // For player shots the distance is playerY - posY: up to 2500 uses frame 5, up to
               // 5000 frame 4, up to 6500 frame 3, and beyond that nothing is drawn. For example,
               // posY 12000 with playerY 15000 gives 3000, so frame 4.
               if (BattleScreen.playerY - posY <= 2500) {
                  sprite.drawFrame(5, g, posX / 100 - 10, posY / 100 - 60);
                  return;
               }

               if (BattleScreen.playerY - posY > 2500 && BattleScreen.playerY - posY <= 5000) {
                  sprite.drawFrame(4, g, posX / 100 - 10, posY / 100 - 60);
                  return;
               }

               if (BattleScreen.playerY - posY > 5000 && BattleScreen.playerY - posY <= 6500) {
                  sprite.drawFrame(3, g, posX / 100 - 10, posY / 100 - 60);
                  return;
               }
            } else {
               // For enemy shots the distance is posY - enemyY. Frames 0 to 4 cover the bands up
               // to 800, 1600, 2400, 4000 and 5500, and farther shots are not drawn.
               if (posY - BattleScreen.enemyY <= 800) {
                  sprite.drawFrame(0, g, posX / 100 - 6, posY / 100 - 40);
                  return;
               }

               if (posY - BattleScreen.enemyY > 800 && posY - BattleScreen.enemyY <= 1600) {
                  sprite.drawFrame(1, g, posX / 100 - 6, posY / 100 - 2 - 40);
                  return;
               }

               if (posY - BattleScreen.enemyY > 1600 && posY - BattleScreen.enemyY <= 2400) {
                  sprite.drawFrame(2, g, posX / 100 - 6, posY / 100 - 3 - 40);
                  return;
               }

               if (posY - BattleScreen.enemyY > 2400 && posY - BattleScreen.enemyY <= 4000) {
                  sprite.drawFrame(3, g, posX / 100 - 6, posY / 100 - 4 - 40);
                  return;
               }

               if (posY - BattleScreen.enemyY > 4000 && posY - BattleScreen.enemyY <= 5500) {
                  sprite.drawFrame(4, g, posX / 100 - 6, posY / 100 - 2 - 40);
                  return;
               }
            }
            break;
         case 2:
            if (this.fromPlayer) {
               BattleScreen.explosionSprites[this.animIndex].drawFrame(this.frame++, g, this.posX / 100 - 5, this.posY / 100 - 45);
            } else {
               BattleScreen.explosionSprites[this.animIndex].drawFrame(this.frame++, g, this.posX / 100 - 5, this.posY / 100 - 50);
            }

            // When the counter reaches the sprite's frameCount, the last frame has been drawn and
            // the shot becomes inactive.
            if (this.frame == BattleScreen.explosionSprites[this.animIndex].frameCount) {
               this.state = 0;
            }
            break;
         case 3:
            if (this.fromPlayer) {
               // An off-field shot ignores animIndex and uses explosion sprite 1 for player shots
               // and 2 for enemy shots.
               BattleScreen.explosionSprites[1].drawFrame(this.frame++, g, this.posX / 100, this.posY / 100 - 32);
            } else {
               BattleScreen.explosionSprites[2].drawFrame(this.frame++, g, this.posX / 100, this.posY / 100 - 10 - 63);
            }

            if (this.frame == BattleScreen.explosionSprites[this.fromPlayer ? 1 : 2].frameCount) {
               this.state = 0;
            }
         default:
      }
   }

   private boolean hitsPlayer() {
      int dx = Math.abs(this.posX - BattleScreen.playerX);
      // Subtracting 1200 widens the vertical hit window by 12 pixels on each side, since dy <
      // reachY means the raw distance is below reachY + 1200.
      int dy = Math.abs(this.posY - BattleScreen.playerY) - 1200;
      // Ship dimensions are in pixels and are scaled by 100 to match position units. For example,
      // hitWidth 500 and a ship width of 20 give reachX 2500, so a hit needs the positions less
      // than 25 pixels apart horizontally.
      int reachX = this.hitWidth + BattleScreen.PLAYER_SHIPS[GameUtil.slots[0]][0] * 100;
      int reachY = this.hitHeight + BattleScreen.PLAYER_SHIPS[GameUtil.slots[0]][1] * 100;
      if (dx >= reachX) {
         return false;
      } else {
         return dy < reachY;
      }
   }

   private boolean hitsTarget() {
      int dx = Math.abs(this.posX - BattleScreen.enemyX);
      int dy = Math.abs(this.posY - BattleScreen.enemyY) - 1200;
      // selectedItem, the stage, counts from 1 here.
      int reachX = this.hitWidth + BattleScreen.ENEMY_SHIPS[BattleScreen.selectedItem - 1][0] * 100;
      int reachY = this.hitHeight + BattleScreen.ENEMY_SHIPS[BattleScreen.selectedItem - 1][1] * 100;
      if (dx >= reachX) {
         return false;
      } else {
         return dy < reachY;
      }
   }

   private boolean tryHitPlayer() {
      if (GameUtil.slots[2] < 0) {
         return false;
      } else if (this.hitsPlayer()) {
         // Leaving state 1 stops further movement and hit tests; draw then plays the explosion
         // chosen by animIndex.
         this.state = 2;
         BattleScreen.damagePlayer(this.damage);
         return true;
      } else {
         return false;
      }
   }

   private boolean tryHitTarget() {
      if (GameUtil.enemyHp < 0) {
         return false;
      } else if (this.hitsTarget()) {
         this.state = 2;
         // Mirrors tryHitPlayer, passing the damage to the enemy side.
         BattleScreen.damageEnemy(this.damage);
         return true;
      } else {
         return false;
      }
   }
}
