/*
 * Checks the title screen and the purchase by text message. Connection.allowMessages sets how many
 * sends succeed and Connection.sent records each one. storedCount reads the first byte of the sms
 * record, which the tests expect to count the messages sent so far.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

public class TitleTest {
   static byte storedCount() {
      return GameUtil.accessRecordStore(true, null, "sms")[0];
   }

   @Test
   public void startShowsTitleAndReadsStoredOptionsAndPlayer() throws Exception {
      Phone phone = Phone.atMainMenu();
      int[] player = {2, 1, 180, 3, 55, 1, 1, 0, 0, 0, 1};
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < player.length; ++i) {
         out.writeInt(player[i]);
      }
      // Writes a player and options in the game's own layout, then nulls the statics so the
      // restart can only get them from the stores.
      GameUtil.accessRecordStore(false, bytes.toByteArray(), "player");
      GameUtil.accessRecordStore(false, new byte[] {1, 2}, "option");
      GameUtil.options = null;
      GameUtil.slots = null;
      phone.restart();
      assertEquals(11, phone.screen.getState());
      assertArrayEquals(new byte[] {1, 2}, GameUtil.options);
      assertArrayEquals(player, GameUtil.slots);
      assertTrue(phone.screen.unlocked);
   }

   @Test
   public void rightSoftKeyOnTitleEndsTheMidlet() {
      Phone phone = Phone.atMainMenu();
      phone.restart();
      phone.press(Phone.RIGHT_SOFT);
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
   }

   @Test
   public void unpaidFailsThenPartialPurchaseResumesAtMessageThree() {
      Phone phone = Phone.start();
      synchronized (Connection.class) {
         // The SMS thread waits on this lock inside send, so the SMS screen stays up.
         phone.press(Phone.SELECT);
         // State 18 is the sending screen; with every send failing it goes back to the title,
         // storing 0 and sending nothing.
         assertEquals(18, phone.screen.getState());
         phone.frame();
      }
      phone.waitFor(11);
      phone.frame();
      assertEquals(11, phone.screen.getState());
      assertEquals(0, storedCount());
      assertEquals(0, Connection.sent.size());

      // Two sends go out and the third fails, so 2 is stored.
      Connection.allowMessages(2);
      phone.press(Phone.SELECT);
      phone.waitFor(11);
      assertEquals(11, phone.screen.getState());
      assertEquals(2, storedCount());

      // The next try starts at message 3, whose payload ends in 3 since SmsSender appends n; its
      // success and the next failure leave 3 stored.
      Connection.allowMessages(1);
      phone.press(Phone.SELECT);
      phone.waitFor(11);
      assertEquals(3, storedCount());
      assertEquals("sms://5550100 SEABATTLE3", Connection.sent.lastElement());
      assertEquals(3, Connection.sent.size());
   }

   @Test
   public void fourSentOpensMenuAndNewStartSkipsSending() {
      Phone phone = Phone.atMainMenu();
      assertEquals(3, phone.screen.getState());
      assertEquals(4, storedCount());
      assertEquals("sms://5550100 SEABATTLE1", Connection.sent.firstElement());
      assertEquals(4, Connection.sent.size());
      // With 4 stored the title no longer sends: SELECT goes straight to the menu and no message
      // is added.
      phone.restart();
      assertEquals(11, phone.screen.getState());
      phone.press(Phone.SELECT);
      assertEquals(3, phone.screen.getState());
      assertEquals(4, Connection.sent.size());
   }
}
