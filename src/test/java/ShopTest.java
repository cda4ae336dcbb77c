/*
 * Exercises the port map and the four shops, checking the ship, cannon, hull, sailor and gold
 * slots and the message on screen. openShop walks from the map to a port, opens its list, moves
 * the list cursor and confirms twice; cursor 4 is the ship shop, 3 the cannon, 1 repair and 2
 * sailors. reenter and buy assume the phone is already inside a shop. assertShown compares the
 * screen's joined lines with GameUtil.getMessage, so a test fixes which message of a shop appears,
 * not its text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
   /**
    * Key code of the 0 key in MIDP (Canvas.KEY_NUM0); in a shop it leaves for the port's list.
    */
   static final int KEY_0 = 48;

   /** From the map at port 0: opens the shop list, moves to shop cursor and answers yes. */
   static void openShop(Phone phone, int port, int cursor) {
      for (int i = 0; i < port; ++i) {
         phone.press(Phone.RIGHT);
      }
      phone.press(Phone.SELECT);
      // Moves the list cursor either way, so any start position works.
      while (phone.screen.cursorPos > cursor) {
         phone.press(Phone.LEFT);
      }
      while (phone.screen.cursorPos < cursor) {
         phone.press(Phone.RIGHT);
      }
      phone.press(Phone.SELECT);
      // The first SELECT picks the shop, the second answers yes in its box.
      phone.press(Phone.SELECT);
   }

   /** Leaves the shop for the list and enters it again, as a new visit. */
   static void reenter(Phone phone) {
      phone.press(KEY_0);
      phone.press(Phone.SELECT);
      phone.press(Phone.SELECT);
   }

   /** Confirms in the shop and answers yes in its box. */
   static void buy(Phone phone) {
      // The first SELECT opens the yes/no box (purchaseStep 1); a refusal before the box, as with
      // no ship, shows its message on that SELECT instead.
      phone.press(Phone.SELECT);
      assertEquals(1, phone.screen.purchaseStep);
      phone.press(Phone.SELECT);
   }

   static void assertShown(Phone phone, int shop, int message) {
      assertEquals(GameUtil.getMessage(shop, message), phone.shown());
   }

   @Test
   public void portMapChoosesPortsOpensListsAndSteps() throws Exception {
      Phone phone = Phone.atMap();
      assertEquals(5, phone.screen.getState());
      for (int port = 1; port <= 4; ++port) {
         phone.press(Phone.RIGHT);
         // A new game shows four ports, so RIGHT wraps from 3 to 0 and UP from 0 goes to 3.
         assertEquals(port % 4, GameCanvasBase.selectedItem);
      }
      phone.press(Phone.UP);
      assertEquals(3, GameCanvasBase.selectedItem);
      assertEquals(0xC82828, phone.pixel(54 + 4, 90 + 4));
      // port 3 is not won and no ship is owned
      phone.press(Phone.SELECT);
      // Refused: the warning timer runs, the cursor goes back to port 0 and the map stays.
      assertEquals(39, phone.screen.warnTimer);
      assertEquals(0, GameCanvasBase.selectedItem);
      assertEquals(5, phone.screen.getState());
      phone.press(Phone.SELECT);
      assertEquals(1, phone.screen.phase);
      assertEquals(4, phone.screen.cursorPos);
      for (int i = 0; i < 4; ++i) {
         phone.press(Phone.LEFT);
      }
      assertEquals(1, phone.screen.cursorPos);
      phone.press(Phone.SELECT);
      assertEquals(2, phone.screen.phase);
      // RIGHT moves the box to no, so SELECT closes it back to the list.
      phone.press(Phone.RIGHT);
      phone.press(Phone.SELECT);
      assertEquals(1, phone.screen.phase);
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(0, phone.screen.phase);
      GameUtil.slots[4] = 60;
      // Leaving the map for the menu saves the player, as the stored 60 gold shows.
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(3, phone.screen.getState());
      assertEquals(60, MenuTest.storedPlayer()[4]);
   }

   @Test
   public void wonPortsGrowTheMapAndOpenTheirListsOthersStartBattle() {
      Phone phone = Phone.atMap();
      GameUtil.slots[5] = GameUtil.slots[6] = GameUtil.slots[7] = 1;
      // Three won stages add port 4, reached by LEFT wrapping from 0; a fourth win adds port 5.
      phone.press(Phone.LEFT);
      assertEquals(4, GameCanvasBase.selectedItem);
      GameUtil.slots[8] = 1;
      phone.press(Phone.RIGHT);
      assertEquals(5, GameCanvasBase.selectedItem);
      phone.press(Phone.RIGHT);
      assertEquals(0, GameCanvasBase.selectedItem);
      phone.press(Phone.RIGHT);
      phone.press(Phone.RIGHT);
      phone.press(Phone.SELECT);
      assertEquals(1, phone.screen.phase);
      assertEquals(0, phone.screen.cursorPos);
      phone.press(Phone.RIGHT_SOFT);
      // A ship, cannon and hull are set so that SELECT on unwon port 5 starts loading (state 1)
      // rather than the warning.
      GameUtil.slots[0] = 0;
      GameUtil.slots[1] = 0;
      GameUtil.slots[2] = 50;
      for (int i = 0; i < 3; ++i) {
         phone.press(Phone.RIGHT);
      }
      phone.press(Phone.SELECT);
      assertEquals(1, phone.screen.getState());
      assertEquals(5, GameCanvasBase.selectedItem);
   }

   @Test
   public void shipShopSellsRefusesAndReturnsToTheList() {
      Phone phone = Phone.atMap();
      openShop(phone, 0, 4);
      assertEquals(8, phone.screen.getState());
      buy(phone);
      // Ship 0 costs 20 of the 24 gold and comes with 50 hull.
      assertEquals(4, GameUtil.slots[4]);
      assertEquals(0, GameUtil.slots[0]);
      assertEquals(50, GameUtil.slots[2]);
      assertShown(phone, 4, 1);
      phone.press(Phone.SELECT);
      assertShown(phone, 4, 3);
      phone.press(KEY_0);
      assertEquals(5, phone.screen.getState());
      assertEquals(1, phone.screen.phase);

      // At won port 2 the ship shop refuses with message 2 and takes nothing.
      GameUtil.slots[6] = 1;
      phone.press(Phone.RIGHT_SOFT);
      openShop(phone, 2, 4);
      buy(phone);
      assertShown(phone, 4, 2);
      assertEquals(4, GameUtil.slots[4]);
      assertEquals(0, GameUtil.slots[0]);
   }

   @Test
   public void cannonShopNeedsAShipOfItsClass() {
      Phone phone = Phone.atMap();
      openShop(phone, 0, 3);
      assertEquals(15, phone.screen.getState());
      buy(phone);
      assertShown(phone, 3, 5);
      assertEquals(24, GameUtil.slots[4]);
      GameUtil.slots[0] = 0;
      reenter(phone);
      buy(phone);
      assertShown(phone, 3, 1);
      // Cannon 0 costs 3 gold: 24 − 3 = 21.
      assertEquals(21, GameUtil.slots[4]);
      assertEquals(0, GameUtil.slots[1]);
      phone.press(Phone.SELECT);
      assertShown(phone, 3, 3);

      GameUtil.slots[6] = 1;
      phone.press(Phone.RIGHT_SOFT);
      phone.press(Phone.RIGHT_SOFT);
      openShop(phone, 2, 3);
      buy(phone);
      // Port 2's cannon is refused for ship 0 with message 4, and no gold is taken.
      assertShown(phone, 3, 4);
      assertEquals(21, GameUtil.slots[4]);
      assertEquals(0, GameUtil.slots[1]);
   }

   @Test
   public void repairShopRepairsInStepsAndPartly() {
      Phone phone = Phone.atMap();
      openShop(phone, 0, 1);
      assertEquals(13, phone.screen.getState());
      phone.press(Phone.SELECT);
      // Repair refusals come on the first SELECT, without the box: no ship gives message 5, a full
      // hull message 3.
      assertShown(phone, 1, 5);
      GameUtil.slots[0] = 0;
      GameUtil.slots[2] = 50;
      reenter(phone);
      phone.press(Phone.SELECT);
      assertShown(phone, 1, 3);
      GameUtil.slots[2] = 43;
      reenter(phone);
      buy(phone);
      assertShown(phone, 1, 1);
      // Seven missing points are one step: the hull fills only to 50 and 24 − 22 = 2 gold is paid,
      // so a step costs 2.
      assertArrayEquals(new int[] {50, 22}, new int[] {GameUtil.slots[2], GameUtil.slots[4]});
      // 45 missing of 50 are 5 steps
      GameUtil.slots[2] = 5;
      reenter(phone);
      buy(phone);
      // Five steps at 2 gold cost 10: 22 − 10 = 12.
      assertArrayEquals(new int[] {50, 12}, new int[] {GameUtil.slots[2], GameUtil.slots[4]});
      // ship 1 holds 100: 60 missing are 6 steps, 5 gold buy 2 of them
      GameUtil.slots[0] = 1;
      GameUtil.slots[2] = 40;
      GameUtil.slots[4] = 5;
      reenter(phone);
      buy(phone);
      assertShown(phone, 1, 4);
      // Two steps add 20 hull, 40 to 60, for 4 of the 5 gold; message 4 marks the partial repair,
      // and with 1 gold left the next try gets message 2 and no change.
      assertArrayEquals(new int[] {60, 1}, new int[] {GameUtil.slots[2], GameUtil.slots[4]});
      buy(phone);
      assertShown(phone, 1, 2);
      assertEquals(60, GameUtil.slots[2]);
   }

   @Test
   public void sailorsShopFillsTheShipsCapacity() {
      Phone phone = Phone.atMap();
      openShop(phone, 0, 2);
      assertEquals(16, phone.screen.getState());
      phone.press(Phone.SELECT);
      // No ship gives message 4, a ship with no cannon message 5, both on the first SELECT.
      assertShown(phone, 2, 4);
      GameUtil.slots[0] = 1;
      reenter(phone);
      phone.press(Phone.SELECT);
      assertShown(phone, 2, 5);
      GameUtil.slots[1] = 0;
      reenter(phone);
      GameUtil.slots[4] = 9;
      buy(phone);
      // Filling ship 1's two places costs 10, so 9 gold buys none: the fill is all or nothing,
      // unlike repair.
      assertShown(phone, 2, 2);
      assertEquals(0, GameUtil.slots[3]);
      GameUtil.slots[4] = 24;
      buy(phone);
      assertShown(phone, 2, 1);
      // With 24 gold both sailors are bought at 5 each, leaving 14.
      assertArrayEquals(new int[] {2, 14}, new int[] {GameUtil.slots[3], GameUtil.slots[4]});
      phone.press(Phone.SELECT);
      assertShown(phone, 2, 3);
      assertTrue(phone.screen.purchaseDone);
   }
}
