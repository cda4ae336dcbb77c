/*
 * Checks the main menu and the screens it opens, and reads back what the game saves. storedPlayer
 * decodes the player record as eleven big-endian ints, the layout TitleTest writes, and NEW_GAME
 * is the slot set a new game must give. Phone.choose moves the cursor from wherever it is, so one
 * test can chain several choices.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
   static final int[] NEW_GAME = {-1, -1, -1, 0, 24, 0, 0, 0, 0, 0, 0};

   /**
    * A record shorter than 44 bytes makes readInt throw EOFException and fails the calling test.
    */
   static int[] storedPlayer() throws Exception {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameUtil.accessRecordStore(true, null, "player")));
      int[] slots = new int[11];
      for (int i = 0; i < slots.length; ++i) {
         slots[i] = in.readInt();
      }
      return slots;
   }

   @Test
   public void menuWrapsTakesChoicesAfterTheSlideAndOpensEachItem() {
      Phone phone = Phone.atMainMenu();
      // Five items: UP from 0 wraps to 4 and DOWN from 4 back to 0.
      phone.press(Phone.UP);
      assertEquals(4, phone.screen.menuIndex);
      phone.press(Phone.DOWN);
      assertEquals(0, phone.screen.menuIndex);
      // SELECT before the slide ends, which choose waits 29 frames for, is ignored and the menu
      // stays in state 3.
      phone.press(Phone.SELECT);
      assertEquals(3, phone.screen.getState());
      phone.choose(0);
      assertEquals(12, phone.screen.getState());
      phone.press(Phone.SELECT);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(3, phone.screen.getState());
      // The cursor keeps its place, so choose(2) from 0 opens options (7), choose(1) then help
      // (6), and the last choose(1) reaches item 4, which ends the MIDlet.
      phone.choose(2);
      assertEquals(7, phone.screen.getState());
      phone.press(Phone.RIGHT_SOFT);
      phone.choose(1);
      assertEquals(6, phone.screen.getState());
      phone.press(Phone.RIGHT_SOFT);
      GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
      phone.choose(1);
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
      // The screen still holds the MIDlet after it has ended.
      assertSame(midlet, phone.screen.midlet);
   }

   @Test
   public void newGameResetsThePlayerAndContinueKeepsIt() throws Exception {
      Phone phone = Phone.atMainMenu();
      phone.choose(0);
      phone.frame();
      phone.press(Phone.SELECT);
      assertEquals(5, phone.screen.getState());
      assertArrayEquals(NEW_GAME, GameUtil.slots);
      assertArrayEquals(NEW_GAME, storedPlayer());

      // With gold and a won stage in the slots, the keys that reset a fresh game keep the player,
      // and 77 gold is saved.
      GameUtil.slots[4] = 77;
      GameUtil.slots[5] = 1;
      phone.press(Phone.RIGHT_SOFT);
      phone.choose(0);
      phone.frame();
      phone.press(Phone.SELECT);
      assertEquals(5, phone.screen.getState());
      assertEquals(77, GameUtil.slots[4]);
      assertEquals(77, storedPlayer()[4]);
   }

   @Test
   public void optionsStayInRangeAndAreReadBackOnANewStart() {
      Phone phone = Phone.atMainMenu();
      phone.choose(2);
      // Option 0 takes only 0 and 1; option 1 stays 0 on LEFT and stops at 2 after three RIGHTs.
      phone.press(Phone.RIGHT);
      assertEquals(1, GameUtil.options[0]);
      phone.press(Phone.LEFT);
      assertEquals(0, GameUtil.options[0]);
      phone.press(Phone.DOWN);
      phone.press(Phone.LEFT);
      assertEquals(0, GameUtil.options[1]);
      for (int i = 0; i < 3; ++i) {
         phone.press(Phone.RIGHT);
      }
      assertEquals(2, GameUtil.options[1]);
      phone.press(Phone.UP);
      phone.press(Phone.RIGHT);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(3, phone.screen.getState());
      // Nulling the options makes the restart read them from the record store, not keep the old
      // array.
      GameUtil.options = null;
      phone.restart();
      assertArrayEquals(new byte[] {1, 2}, GameUtil.options);
   }

   @Test
   public void helpFlipsWrapsScrollsAndReturns() {
      Phone phone = Phone.atMainMenu();
      phone.choose(3);
      assertEquals(6, phone.screen.getState());
      assertSame(GameUtil.helpTexts[0], phone.screen.pageLines);
      for (int i = 0; i < 5; ++i) {
         phone.press(Phone.DOWN);
      }
      // Five DOWNs reach the last scroll position, length − 6, and UP steps back one.
      assertEquals(GameUtil.helpTexts[0].length - 6, phone.screen.scrollOffset);
      phone.press(Phone.UP);
      assertEquals(GameUtil.helpTexts[0].length - 7, phone.screen.scrollOffset);
      phone.press(Phone.RIGHT);
      assertSame(GameUtil.helpTexts[1], phone.screen.pageLines);
      assertEquals(0, phone.screen.scrollOffset);
      // Four pages wrapping both ways: LEFT twice from page 1 gives 3, RIGHT from 3 gives 0; a
      // page turn sets the scroll back to 0.
      phone.press(Phone.LEFT);
      phone.press(Phone.LEFT);
      assertSame(GameUtil.helpTexts[3], phone.screen.pageLines);
      phone.press(Phone.RIGHT);
      assertEquals(0, phone.screen.pageIndex);
      phone.press(Phone.LEFT_SOFT);
      assertEquals(3, phone.screen.getState());
   }
}
