import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone starts: it shows the one game screen and runs its loop.
public final class GameMIDlet extends MIDlet {
   private BattleScreen screen;

   protected void startApp() {
      if (this.screen == null) {
         this.screen = new BattleScreen(this);
      }

      Display.getDisplay(this).setCurrent(this.screen);
      this.screen.startGameLoop();
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   public final void exitGame() {
      this.notifyDestroyed();
   }
}
