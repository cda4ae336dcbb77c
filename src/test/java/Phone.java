import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

/**
 * Starts GameMIDlet in MicroEmulator, in this JVM, with the keypad and the suite's descriptor.
 * The game loop is stopped and frame() paints one frame, so each key acts in a known frame.
 */
final class Phone {
   static final int LEFT_SOFT = -21, RIGHT_SOFT = -22, SELECT = -20, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

   BattleScreen screen;
   final Image image = Image.createImage(128, 149);
   private final Graphics graphics = this.image.getGraphics();

   static Phone start() {
      Connection.allowMessages(0);
      Connection.sent.removeAllElements();
      Headless.main(new String[] {"--appclassloader", "system", "--device", "org/microemu/device/default/keypad.xml",
            "--propertiesjad", "GameMIDlet.jad", "GameMIDlet"});
      Phone phone = new Phone();
      phone.attach();
      return phone;
   }

   /** Starts the game and buys it as the title's SMS thread does, ending at the main menu. */
   static Phone atMainMenu() {
      Phone phone = start();
      Connection.allowMessages(4);
      phone.press(SELECT);
      phone.waitFor(3);
      // The SMS thread clears the title's image last, after the main menu is set up.
      await(5000, () -> phone.screen.backImage == null);
      return phone;
   }

   /** Starts a new game from the main menu, ending on the port map with the new-game slots. */
   static Phone atMap() {
      Phone phone = atMainMenu();
      phone.choose(0);
      phone.frame();
      phone.press(SELECT);
      return phone;
   }

   /** Moves the main menu's cursor down count items, lets the slide finish and confirms. */
   void choose(int count) {
      for (int i = 0; i < count; ++i) {
         this.press(DOWN);
      }
      this.frames(29);
      this.press(SELECT);
   }

   /** Ends the running MIDlet and starts it again in the same emulator and record stores. */
   void restart() {
      this.screen.stopGameLoop();
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      this.attach();
   }

   private void attach() {
      await(10000, () -> display().getCurrent() instanceof BattleScreen);
      this.screen = (BattleScreen) display().getCurrent();
      this.screen.stopGameLoop();
      // Showing the screen makes the emulator paint the title once, in its event thread; the
      // keys pressed after that paint has begun reach the frames this class paints.
      await(10000, () -> this.screen.titleImage != null);
   }

   DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   /** One frame of the game loop. */
   void frame() {
      if (++GameUtil.tick == 120) {
         GameUtil.tick = 0;
      }
      this.screen.paint(this.graphics);
   }

   int pixel(int x, int y) {
      int[] rgb = new int[1];
      this.image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   /** The text of the message the shop screen shows now. */
   String shown() {
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < this.screen.textLines.length; ++i) {
         text.append(this.screen.textLines[i]);
      }
      return text.toString();
   }

   void frames(int count) {
      for (int i = 0; i < count; ++i) {
         this.frame();
      }
   }

   /** Presses and releases a key, waits until the emulator has delivered both, then paints the frame that reads it. */
   void press(int keyCode) {
      display().keyPressed(keyCode);
      display().keyReleased(keyCode);
      await(5000, () -> this.screen.keysPressed != 0 && this.screen.keysHeld == 0);
      this.frame();
   }

   void waitFor(int state) {
      await(10000, () -> this.screen.getState() == state);
      // lets the thread that set the state finish setting it up
      pause();
   }

   /** Waits until done holds, or at most millis. */
   private static void await(long millis, BooleanSupplier done) {
      long end = System.currentTimeMillis() + millis;
      while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
         pause();
      }
   }

   private static void pause() {
      try {
         Thread.sleep(20);
      } catch (InterruptedException e) {
      }
   }
}
