/*
 * Runs a MIDP game on a Canvas. A loop thread repaints about every 50 ms, key events are folded
 * into bit masks, and per-state paint methods read those masks, update shared fields and draw.
 * setState switches screens: it loads or drops the image groups each screen needs, stops music
 * outside state 4 and clears keys. Progress lives in the static GameUtil.slots array and settings
 * in GameUtil.options; they are serialized to the record stores "player" and "option", and a
 * one-byte message count goes to "sms". The port menu and the four shop screens share phase,
 * cursorPos, selectedItem, purchaseStep, confirmChoice and messageTimer: the menu picks a port and
 * a shop, and each shop runs a confirm-then-buy flow.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Abstract Canvas that is also its own Runnable loop. commandAction is empty, so input arrives
 * only through keyPressed and keyReleased.
 */
public abstract class GameCanvasBase extends Canvas
  implements CommandListener, Runnable
{
  /**
   * Counts frames for the whole app. Once it passes 100,000,000 it drops back to 9999 rather than
   * 0, so it stays positive.
   */
  public static int frameCounter = 0;

  /**
   * Enables main-menu item 1. hideNotify clears it when the canvas is hidden in state 1.
   */
  public boolean battleRunning = false;
  public GameMIDlet midlet = null;
  public Font font;
  /**
   * Current screen id. It is written only through setState, so image loading, the music stop and
   * key clearing happen on every change.
   */
  private byte state = 0;
  long frameTime;
  /**
   * Identity of the loop thread. run keeps looping only while this field still names the running
   * thread, so clearing or replacing it ends the old loop. It is volatile so the loop thread sees
   * the change.
   */
  private volatile Thread gameThread;
  // Bit flags of keys currently held down and of keys pressed since last read
  int keysHeld = 0;
  int keysPressed = 0;
  protected Image backImage = null;
  protected Image stageImage = null;

  protected boolean[] flags = new boolean[5];

  /**
   * Options-screen row: 0 edits options[0] and 1 edits options[1].
   */
  public byte cursorRow = 0;
  private Image menuBackground = null;
  private Sprite menuSprite = null;
  private Image selectImage = null;
  /**
   * Highlighted main-menu item. prevMenuIndex holds the item before it, and both are drawn while
   * slideOffset animates the swap.
   */
  protected byte menuIndex = 0;
  private byte prevMenuIndex = 0;

  /**
   * Menu slide progress from 0 to 58 pixels, growing by 2 per frame. The value 58 means settled,
   * and only then is a confirm accepted.
   */
  byte slideOffset = 0;
  public byte loadingStep = 0;
  public boolean assetsLoaded = false;
  /**
   * Port chosen on the port menu, from 0 to 3 + difficulty. The shops map port n above 1 to item
   * index n - 1, and ports 0 and 1 to index 0.
   */
  public static byte selectedItem = 0;
  boolean confirmChoice = false;
  boolean purchaseDone = false;
  boolean notEnoughMoney = false;
  boolean noShip = false;
  Image shopBackground = null;
  Sprite arrowSprite = null;
  Image mapImage = null;
  Image cursorImage = null;
  Image confirmBackground = null;
  Image confirmImage = null;
  Image enemyTalkImage;
  Image playerTalkImage;
  Image[] buyImages = new Image[4];
  Sprite[] playerSprites = new Sprite[4];
  /**
   * Port-menu step: 0 chooses a port, 1 chooses a shop on the map, 2 shows the confirm dialog and
   * 3 acts on the choice.
   */
  byte phase = 0;
  /**
   * Map cursor, 0..4 in phase 1. It is also passed to GameUtil.getMessage and picks the boss
   * image.
   */
  byte cursorPos = 0;
  boolean continueMode = false;
  boolean startNew = false;
  Image bossImage = null;
  /**
   * 0 while a shop waits for the first confirm, 1 while its yes/no dialog is open.
   */
  byte purchaseStep;
  /**
   * Frames left to show a shop result message. The value 40 lasts about two seconds at the 50 ms
   * frame target.
   */
  byte messageTimer;
  boolean purchaseOk = false;
  String[] textLines = null;
  /**
   * Frames left for the not-ready warning on the port menu.
   */
  byte warnTimer = 0;
  byte skipTimer = 0;
  /**
   * Ranges 0..2 and is raised by paintShopMenu from progress slots. It widens the port range to 3
   * + difficulty.
   */
  public static byte difficulty;
  /**
   * Arrow x,y for each port index. The six rows cover the largest port index, 3 + 2 = 5.
   */
  final int[][] menuPositions = { { 2, 81 }, { 8, 48 }, { 26, 63 }, { 54, 90 }, { 77, 75 }, { 110, 46 } };
  boolean unlocked;
  Image[] arrowImages = new Image[2];
  Image titleImage;
  /**
   * Sender used by the title screen's background thread, which calls send with message numbers
   * from unlockCount + 1 up to 4.
   */
  private SmsSender imageLoader;
  /**
   * Tab titles of the four help pages, indexed by pageIndex.
   */
  String[] menuTitles = { "游戏说明", "游戏规则", "操作说明", "客服信息" };

  /**
   * Help page 0..3, wrapping at both ends. scrollOffset is the first visible line and pageLines
   * the current page's text.
   */
  byte pageIndex = 0;
  byte scrollOffset = 0;
  String[] pageLines = null;
  Player midiPlayer = null;
  /**
   * Messages sent so far, persisted in the "sms" record. A value of 4 or more opens the main menu
   * from the title and from hideNotify.
   */
  int unlockCount;
  /**
   * True while fewer than 4 messages are recorded. It picks the title image and decides whether a
   * key press starts sending.
   */
  boolean canContinue = true;

  /**
   * The message count is read first, so canContinue is set before the first state draws. Options
   * default to {0, 0} when no record exists. A saved player with slots[10] == 1 marks the game
   * unlocked.
   */
  public GameCanvasBase(GameMIDlet paramGameMIDlet)
  {
    loadUnlockCount();
    this.imageLoader = new SmsSender(paramGameMIDlet, "/h.png");
    setFullScreenMode(true);
    this.midlet = paramGameMIDlet;
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    loadSound();
    if (!loadOptions()) {
      GameUtil.options = new byte[] { 0, 0 };
    }
    difficulty = 0;
    // loadPlayer also replaces GameUtil.slots with the stored record when one exists.
    boolean bool = loadPlayer();
    if ((bool) && (GameUtil.slots[10] == 1)) {
      this.unlocked = true;
    }
    // Starts in state 11, the same state the send thread returns to when fewer than 4 messages
    // went through.
    setState((byte)11);
    GameUtil.tick = 0;
    // Builds the two 5x9 help-page arrows. For i = 0, column j spans rows 4 - j to 4 + j, so the
    // triangle widens to the right and points left. For i = 1, column j spans rows j to 8 - j, so
    // it points right. The fill colour matches the help-page background.
    for (int i = 0; i < 2; i++)
    {
      this.arrowImages[i] = Image.createImage(5, 9);
      Graphics localGraphics = this.arrowImages[i].getGraphics();
      localGraphics.setColor(10736540);
      localGraphics.fillRect(0, 0, 5, 9);
      localGraphics.setColor(0);
      for (int j = 0; j < 5; j++)
      {
        if (i == 0)
          localGraphics.drawLine(j, 4 - j, j, 4 + j);
        else
          localGraphics.drawLine(j, j, j, 8 - j);
      }
    }
    for (int i = 0; i < this.flags.length; i++)
      this.flags[i] = false;
  }

  /**
   * Stops music on every change except into state 4, then loads or drops image groups. State 1
   * drops map images, 3 loads menu images, 5 swaps talk images for map images, 8/13/15/16 swap map
   * images for talk images, 4 drops all three groups, and 17 arms the skip timer. Keys are cleared
   * last, so the key that caused the change does not act on the new screen.
   */
  public final void setState(byte paramByte)
  {
    this.state = paramByte;
    if (this.state != 4)
      stopMusic();
    switch (this.state)
    {
    case 1:
      clearMapImages();
      break;
    case 3:
      loadMenuImages();
      break;
    case 5:
      clearTalkImages();
      loadMapImages();
      break;
    // loadTalkImages reads cursorPos, so it must already hold the map choice when these states are
    // entered, as paintShopMenu ensures.
    case 8:
    case 13:
    case 15:
    case 16:
      clearMapImages();
      loadTalkImages();
      break;
    case 4:
      clearMapImages();
      clearMenuImages();
      clearTalkImages();
      break;
    case 17:
      this.skipTimer = 100;
      break;
    default:
      break;
    }
    clearKeys();
  }

  private void clearMenuImages()
  {
    this.selectImage = null;
    this.menuBackground = null;
    this.menuSprite = null;
  }

  /**
   * Each image is loaded only when its field is null, so re-entering the menu reuses images still
   * held.
   */
  private void loadMenuImages()
  {
    if (this.menuBackground == null)
      this.menuBackground = GameUtil.loadImage("/menu.png");
    if (this.selectImage == null)
      this.selectImage = GameUtil.loadImage("/menuselect.png");
    if (this.menuSprite == null)
      this.menuSprite = new Sprite("/menuword.png", 6, 0, 0);
  }

  /**
   * The confirm dialog images are left in place here, because the shop screens opened from the map
   * still draw them. clearTalkImages drops them instead.
   */
  private void clearMapImages()
  {
    this.shopBackground = null;
    this.arrowSprite = null;
    this.mapImage = null;
    this.cursorImage = null;
  }

  private void loadMapImages()
  {
    if (this.shopBackground == null)
      this.shopBackground = GameUtil.loadImage("/selectback.png");
    if (this.arrowSprite == null)
      this.arrowSprite = new Sprite("/arrow.png", 1, 0, 0);
    if (this.mapImage == null)
      this.mapImage = GameUtil.loadImage("/mapmap.png");
    if (this.cursorImage == null)
      this.cursorImage = GameUtil.loadImage("/mapa.png");
    if (this.confirmBackground == null)
      this.confirmBackground = GameUtil.loadImage("/confirback.png");
    if (this.confirmImage == null)
      this.confirmImage = GameUtil.loadImage("/confirm.png");
  }

  /**
   * Also drops the confirm dialog images, which loadMapImages reloads right after when state 5 is
   * entered.
   */
  private void clearTalkImages()
  {
    this.bossImage = null;
    this.playerTalkImage = (this.enemyTalkImage = this.confirmImage = this.confirmBackground = null);
    for (int i = 0; i < this.buyImages.length; i++)
    {
      this.buyImages[i] = null;
      this.playerSprites[i] = null;
    }
  }

  /**
   * The boss image file follows cursorPos - 1, so cursorPos 2 loads /boss1.png. buyImages[0] and
   * [1] both come from buyb1.png, and entries 2 and 3 come from buyb2 and buyb3. playerSprites
   * holds the four ship sprites indexed by slots[0].
   */
  private void loadTalkImages()
  {
    this.enemyTalkImage = GameUtil.loadImage("/enemytalk.png");
    this.bossImage = GameUtil.loadImage("/boss" + (this.cursorPos - 1) + ".png");
    this.playerTalkImage = GameUtil.loadImage("/playertalk.png");
    GameUtil.loadImage("/mark.png");
    new Sprite("/num.png", 10, 0, 0);
    for (int i = 0; i < this.buyImages.length; i++)
      if (i == 0)
        this.buyImages[i] = GameUtil.loadImage("/buyb1.png");
      else
        this.buyImages[i] = GameUtil.loadImage("/buyb" + i + ".png");
    this.playerSprites[0] = new Sprite("/player0.png", 1, 18, 33);
    this.playerSprites[1] = new Sprite("/player1.png", 1, 19, 35);
    this.playerSprites[2] = new Sprite("/enemy2.png", 1, 18, 42);
    this.playerSprites[3] = new Sprite("/enemy3.png", 1, 19, 38);
  }

  public final byte getState()
  {
    return this.state;
  }

  /**
   * Starts a new loop thread. It is synchronized with stopGameLoop so the two never interleave on
   * gameThread.
   */
  public final synchronized void startGameLoop()
  {
    this.gameThread = new Thread(this);
    this.gameThread.start();
  }

  /**
   * Only clears the field. The running loop exits after its current frame, when it next compares
   * itself with gameThread.
   */
  public final synchronized void stopGameLoop()
  {
    this.gameThread = null;
  }

  /**
   * Each frame bumps the counters, repaints synchronously when shown, then waits out the rest of a
   * 50 ms budget. A 12 ms frame waits 38 ms; a frame of 50 ms or more only yields. Exceptions
   * thrown while painting are swallowed, so one bad frame does not end the loop.
   */
  public final void run()
  {
    Thread localThread = Thread.currentThread();
    while (localThread == this.gameThread)
    {
      frameCounter += 1;
      if (frameCounter > 100000000)
        frameCounter = 9999;
      try
      {
        // GameUtil.tick cycles through 0..119 and drives every blink and bounce effect. For
        // example, tick / 2 % 2 toggles every two frames.
        if (++GameUtil.tick == 120)
          GameUtil.tick = 0;
        this.frameTime = System.currentTimeMillis();
        if (isShown())
        {
          repaint();
          serviceRepaints();
        }
        this.frameTime = (System.currentTimeMillis() - this.frameTime);
        // wait needs this object's monitor, hence the synchronized block. It also lets a notify on
        // this object cut the pause short.
        if (this.frameTime < 50L)
          synchronized (this)
          {
            wait(50L - this.frameTime);
          }
        else
          Thread.yield();
      }
      catch (Exception localException)
      {
      }
    }
  }

  /**
   * Sets bits in keysHeld. Digits 0..9 (codes 48..57) use bits 0..9; LEFT 10, UP 11, RIGHT 12,
   * DOWN 13, FIRE 14; '*' 15, '#' 16; codes ±21 bit 17, ±22 bit 18, ±20 bit 19. One key can set
   * both a raw bit and a game-action bit: '2' may also map to UP and set bits 2 and 11.
   */
  protected final void keyPressed(int paramInt)
  {
    switch (paramInt)
    {
    case -22:
    case 22:
      this.keysHeld |= 262144;
      break;
    case -21:
    case 21:
      this.keysHeld |= 131072;
      break;
    case -20:
    case 20:
      this.keysHeld |= 524288;
      break;
    case 35:
      this.keysHeld |= 65536;
      break;
    case 42:
      this.keysHeld |= 32768;
      break;
    case 48:
      this.keysHeld |= 1;
      break;
    case 49:
      this.keysHeld |= 2;
      break;
    case 50:
      this.keysHeld |= 4;
      break;
    case 51:
      this.keysHeld |= 8;
      break;
    case 52:
      this.keysHeld |= 16;
      break;
    case 53:
      this.keysHeld |= 32;
      break;
    case 54:
      this.keysHeld |= 64;
      break;
    case 55:
      this.keysHeld |= 128;
      break;
    case 56:
      this.keysHeld |= 256;
      break;
    case 57:
      this.keysHeld |= 512;
    }
    switch (getGameAction(paramInt))
    {
    case Canvas.UP:
      this.keysHeld |= 2048;
      break;
    case Canvas.LEFT:
      this.keysHeld |= 1024;
      break;
    case Canvas.RIGHT:
      this.keysHeld |= 4096;
      break;
    case Canvas.DOWN:
      this.keysHeld |= 8192;
      break;
    case Canvas.FIRE:
      this.keysHeld |= 16384;
    }
    // keysPressed becomes a copy of every bit held now, not only the new key, so a key already
    // held also counts as freshly pressed.
    this.keysPressed = this.keysHeld;
  }

  /**
   * Clears the same bits keyPressed set, using the complement of each bit (-2049 is ~2048).
   * keysPressed is left alone, so a quick tap still registers until it is consumed or cleared.
   */
  protected final void keyReleased(int paramInt)
  {
    switch (paramInt)
    {
    case -22:
    case 22:
      this.keysHeld &= -262145;
      break;
    case -21:
    case 21:
      this.keysHeld &= -131073;
      break;
    case -20:
    case 20:
      this.keysHeld &= -524289;
      break;
    case 35:
      this.keysHeld &= -65537;
      break;
    case 42:
      this.keysHeld &= -32769;
      break;
    case 48:
      this.keysHeld &= -2;
      break;
    case 49:
      this.keysHeld &= -3;
      break;
    case 50:
      this.keysHeld &= -5;
      break;
    case 51:
      this.keysHeld &= -9;
      break;
    case 52:
      this.keysHeld &= -17;
      break;
    case 53:
      this.keysHeld &= -33;
      break;
    case 54:
      this.keysHeld &= -65;
      break;
    case 55:
      this.keysHeld &= -129;
      break;
    case 56:
      this.keysHeld &= -257;
      break;
    case 57:
      this.keysHeld &= -513;
    }
    switch (getGameAction(paramInt))
    {
    case Canvas.UP:
      this.keysHeld &= -2049;
      break;
    case Canvas.LEFT:
      this.keysHeld &= -1025;
      break;
    case Canvas.RIGHT:
      this.keysHeld &= -4097;
      break;
    case Canvas.DOWN:
      this.keysHeld &= -8193;
      break;
    case Canvas.FIRE:
      this.keysHeld &= -16385;
    }
  }

  /**
   * Returns true and clears the pressed bit when the key was pressed since the last read.
   * Otherwise it reports whether the key is still held, so holding a key answers true every frame;
   * holding DOWN on a help page scrolls one line per frame.
   */
  public final boolean consumePressed(byte paramByte)
  {
    if ((this.keysPressed >>> paramByte & 0x1) == 1)
    {
      this.keysPressed &= -1 - (1 << paramByte);
      return true;
    }
    if ((this.keysHeld >>> paramByte & 0x1) == 1)
      return true;
    return false;
  }

  /**
   * Reports only a fresh press and clears the bit in both masks, so a held key fires once. It
   * fires again only after the next keyPressed event.
   */
  public final boolean consumeKeyBoth(byte paramByte)
  {
    if ((this.keysPressed >>> paramByte & 0x1) == 1)
    {
      this.keysPressed &= -1 - (1 << paramByte);
      this.keysHeld &= -1 - (1 << paramByte);
      return true;
    }
    return false;
  }

  public final void clearKeys()
  {
    this.keysPressed = 0;
    this.keysHeld = 0;
  }

  /**
   * Handles input, then draws a four-tab help page with 6 visible lines. Exit keys (bits 17, 19,
   * 18 and FIRE) return to state 3. LEFT and RIGHT flip pages once per press, wrapping 0 and 3 and
   * resetting the scroll. UP and DOWN scroll while held. pageLines must be non-null on entry,
   * which activateMenuItem sets up.
   */
  protected final void paintPageMenu(Graphics paramGraphics)
  {
    if ((consumeKeyBoth((byte)17)) || (consumeKeyBoth((byte)19)) || (consumeKeyBoth((byte)18)) || (consumeKeyBoth((byte)14)))
    {
      this.pageLines = null;
      clearKeys();
      setState((byte)3);
      return;
    }
    if (consumeKeyBoth((byte)10))
    {
      this.pageIndex = (byte)(this.pageIndex - 1);
      if (this.pageIndex < 0)
        this.pageIndex = 3;
      this.scrollOffset = 0;
      this.pageLines = GameUtil.helpTexts[this.pageIndex];
    }
    else if (consumeKeyBoth((byte)12))
    {
      this.pageIndex = (byte)(this.pageIndex + 1);
      if (this.pageIndex > 3)
        this.pageIndex = 0;
      this.scrollOffset = 0;
      this.pageLines = GameUtil.helpTexts[this.pageIndex];
    }
    else if (consumePressed((byte)11))
    {
      if (this.scrollOffset > 0)
        this.scrollOffset = (byte)(this.scrollOffset - 1);
    }
    else if ((consumePressed((byte)13)) && (this.scrollOffset < this.pageLines.length - 6))
      this.scrollOffset = (byte)(this.scrollOffset + 1);
    paramGraphics.setColor(10736540);
    paramGraphics.fillRect(0, 0, 128, 149);
    // The active tab spans x from i = 19 + 4 * pageIndex to j = i + 66; page 2 gives 27..93.
    int i = (short)(20 + this.pageIndex * 4 - 1);
    int j = (short)(i + 64 + 2);
    paramGraphics.setColor(13487565);
    paramGraphics.fillRect(20, 10, 76, 20);
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(i, 5, j - i, 20);
    paramGraphics.fillRect(5, 25, 118, 119);
    if (this.pageLines.length > 6)
    {
      // Scrollbar: k lines are hidden and the thumb is m = 110 / (k + 1) tall. With 10 lines, k =
      // 4 and m = 22, so offset 2 puts the thumb at y 74. At the last offset the thumb is pinned
      // to the track bottom, y 140 - m, so integer rounding leaves no gap below it.
      int k = (byte)(this.pageLines.length - 6);
      int m = (byte)(110 / (k + 1));
      paramGraphics.setColor(10987431);
      paramGraphics.fillRect(114, 30, 6, 110);
      paramGraphics.setColor(65535);
      if (this.scrollOffset >= k)
        paramGraphics.fillRect(114, 140 - m, 6, m);
      else
        paramGraphics.fillRect(114, 30 + this.scrollOffset * m, 6, m);
    }
    // Arrow bounce: tick % 4 runs 0,1,2,3 and the offset used is 0,1,2,1, moving each arrow up to
    // two pixels inward and back.
    int n = (byte)(GameUtil.tick % 4);
    paramGraphics.drawImage(this.arrowImages[0], 3 + (n < 3 ? n : 1) * 1, 12, 20);
    paramGraphics.drawImage(this.arrowImages[1], 113 - (n < 3 ? n : 1) * 1, 12, 20);
    paramGraphics.setColor(0);
    paramGraphics.drawLine(i, 5, j, 5);
    paramGraphics.drawLine(i, 5, i, 25);
    paramGraphics.drawLine(j, 5, j, 25);
    paramGraphics.drawLine(5, 25, i, 25);
    paramGraphics.drawLine(j, 25, 123, 25);
    // Edges of the other tabs are stacked 4 pixels apart: tabs before pageIndex at x 20 + 4 * i1,
    // tabs after it at 84 + 4 * i1.
    if (this.pageIndex > 0)
      paramGraphics.drawLine(20, 10, i, 10);
    if (this.pageIndex < 3)
      paramGraphics.drawLine(j, 10, 96, 10);
    for (int i1 = 0; i1 < 4; i1++)
      if (i1 < this.pageIndex)
        paramGraphics.drawLine(20 + i1 * 4, 10, 20 + i1 * 4, 25);
      else if (i1 > this.pageIndex)
        paramGraphics.drawLine(84 + i1 * 4, 10, 84 + i1 * 4, 25);
    paramGraphics.drawLine(5, 25, 5, 144);
    paramGraphics.drawLine(123, 25, 123, 144);
    paramGraphics.drawLine(5, 144, 123, 144);
    if (this.pageLines.length > 6)
      paramGraphics.drawRect(113, 29, 7, 111);
    paramGraphics.setColor(16711680);
    // Title in red, centred over the active tab with anchor 17 (TOP|HCENTER).
    paramGraphics.drawString(this.menuTitles[this.pageIndex], 20 + this.pageIndex * 4 + 32, 10, 17);
    paramGraphics.setColor(0);
    // End index of the visible window: scrollOffset + 6 for long pages, otherwise the whole page.
    // Lines are drawn 18 pixels apart from y 33.
    int i2 = (byte)(this.pageLines.length > 6 ? this.scrollOffset + 6 : this.pageLines.length);
    int i3 = this.scrollOffset;
    int i4 = 0;
    while ((i3 < i2) && (i4 < 6))
    {
      paramGraphics.drawString(this.pageLines[i3], 13, 33 + i4 * 18, 20);
      i4++;
      i3++;
    }
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
  }

  /**
   * Runs when the canvas leaves the screen. In state 4 the menu is preset to item 1, fully slid
   * in. In state 1 battleRunning is cleared, so item 1 draws as frame 5 and stops responding. With
   * 4 or more messages recorded, the canvas then moves to state 3.
   */
  protected final void hideNotify()
  {
    if (getState() == 4)
    {
      this.slideOffset = 58;
      this.menuIndex = 1;
      this.prevMenuIndex = 1;
    }
    else if (getState() == 1)
    {
      this.battleRunning = false;
    }
    if (this.unlockCount >= 4)
      setState((byte)3);
  }

  /**
   * Input runs first, and if it switched screens nothing is drawn this frame. The previous item's
   * bar slides left to -58 while the current one slides in from -58 to 0, 2 pixels per frame, so a
   * change takes 29 frames. Rows are 23 pixels apart from y 13.
   */
  protected final void paintMainMenu(Graphics paramGraphics)
  {
    if (handleMenuInput())
      return;
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(0, 0, 128, 128);
    if (this.slideOffset < 58)
      this.slideOffset = (byte)(this.slideOffset + 2);
    paramGraphics.drawImage(this.menuBackground, 0, 149, 36);
    // Every row gets its bar at x -58, the resting place of an unselected row. The two moving bars
    // are drawn over them.
    for (int i = 0; i < this.menuSprite.frameCount - 1; i++)
      paramGraphics.drawImage(this.selectImage, -58, 13 + i * 23, 20);
    paramGraphics.drawImage(this.selectImage, 0 - this.slideOffset, 13 + this.prevMenuIndex * 23, 20);
    paramGraphics.drawImage(this.selectImage, -58 + this.slideOffset, 13 + this.menuIndex * 23, 20);
    // While battleRunning is false, item 1 is drawn with sprite frame 5 instead of frame 1.
    if ((!this.battleRunning) && (this.prevMenuIndex == 1))
      this.menuSprite.drawFrame(5, paramGraphics, 5 - this.slideOffset, 38);
    else
      this.menuSprite.drawFrame(this.prevMenuIndex, paramGraphics, 5 - this.slideOffset, 15 + this.prevMenuIndex * 23);
    if ((!this.battleRunning) && (this.menuIndex == 1))
      this.menuSprite.drawFrame(5, paramGraphics, -53 + this.slideOffset, 38);
    else
      this.menuSprite.drawFrame(this.menuIndex, paramGraphics, -53 + this.slideOffset, 15 + this.menuIndex * 23);
  }

  /**
   * Returns true only when a confirm actually left the menu, so paintMainMenu can skip drawing.
   * With nothing pressed it returns at once and leaves held bits alone. Confirm is ignored until
   * the slide finishes. UP/LEFT and DOWN/RIGHT move with wraparound over GameUtil.indices.length
   * items, and each move restarts the slide. Keys are then cleared whether or not one was used.
   */
  private boolean handleMenuInput() {
    if (this.keysPressed == 0)
      return false;
    boolean bool = false;
    if ((consumePressed((byte)14)) || (consumePressed((byte)17)))
    {
      if (this.slideOffset == 58)
      {
        activateMenuItem();
        if ((this.menuIndex != 1) || (this.battleRunning))
          bool = true;
      }
    }
    else if ((consumePressed((byte)10)) || (consumePressed((byte)11)))
    {
      this.slideOffset = 0;
      this.prevMenuIndex = this.menuIndex;
      this.menuIndex = (byte)(this.menuIndex - 1);
      if (this.menuIndex < 0)
        this.menuIndex = (byte)(GameUtil.indices.length - 1);
    }
    else if ((consumePressed((byte)12)) || (consumePressed((byte)13)))
    {
      this.slideOffset = 0;
      this.prevMenuIndex = this.menuIndex;
      this.menuIndex = (byte)(this.menuIndex + 1);
      if (this.menuIndex == GameUtil.indices.length)
        this.menuIndex = 0;
    }
    clearKeys();
    return bool;
  }

  /**
   * Static text screen telling the player that four text messages will be sent. Key bit 18 exits
   * the MIDlet. Anchor 65 (BASELINE|HCENTER) centres each line on x 64.
   */
  protected final void paintIntro(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 128, 128);
    paramGraphics.setGrayScale(255);
    paramGraphics.drawString("系统将发送四次文", 64, 34, 65);
    paramGraphics.drawString("字短信请连续按确", 64, 49, 65);
    paramGraphics.drawString("认键，即开始精彩", 64, 64, 65);
    paramGraphics.drawString("游戏！要有耐心哦", 64, 79, 65);

    if (consumePressed((byte)18))
      this.midlet.exitGame();
  }

  /**
   * Bit 18 exits. Any other key either opens the main menu when all messages are recorded, or
   * switches to state 18 and sends the remaining messages on a separate thread so painting carries
   * on. Both images load lazily and only once.
   */
  protected final void paintTitle(Graphics paramGraphics)
  {
    if (this.backImage == null)
      this.backImage = GameUtil.loadImage("/menu.png");
    if (this.titleImage == null)
      if (this.canContinue)
        this.titleImage = GameUtil.loadImage("/zifei0.png");
      else
        this.titleImage = GameUtil.loadImage("/zifei1.png");
    if (consumePressed((byte)18))
    {
      stopGameLoop();
      this.midlet.exitGame();
      return;
    }
    if (this.keysPressed != 0)
      if (!this.canContinue)
      {
        if (this.unlockCount >= 4)
          setState((byte)3);
        this.slideOffset = 58;
        this.backImage = null;
        return;
      }
      else
      {
        setState((byte)18);
        // Sends the remaining messages in the background, then moves on
        new Thread() {
          public final void run() {
            // Sends message unlockCount + 1 until 4 have succeeded or one send returns false.
            // Starting from 1, a failure on message 3 leaves unlockCount at 2.
            while ((GameCanvasBase.this.unlockCount < 4)
                && (GameCanvasBase.this.imageLoader.send(GameCanvasBase.this.unlockCount + 1, true))) {
              GameCanvasBase.this.unlockCount += 1;
            }
            // The count is saved even after a failure, so a later attempt resumes from the next
            // unsent message.
            GameCanvasBase.this.saveUnlockCount();
            // With fewer than 4, the canvas returns to state 11 with canContinue set, ready for
            // another key press.
            if (GameCanvasBase.this.unlockCount < 4) {
              GameCanvasBase.this.canContinue = true;
              GameCanvasBase.this.setState((byte)11);
              return;
            }
            GameCanvasBase.this.setState((byte)3);
            GameCanvasBase.this.slideOffset = 58;
            GameCanvasBase.this.backImage = null;
          }
        }.start();
      }
    if (this.backImage != null)
      paramGraphics.drawImage(this.backImage, 0, 149, 36);
    // tick / 2 % 4 is 0 for two of every eight frames, so the text shows for six frames out of
    // eight.
    if (GameUtil.tick / 2 % 4 != 0)
    {
      GameUtil.drawOutlinedText(paramGraphics, GameUtil.getLabel(11), 64, 40, 16777215, 0, 17);

      GameUtil.drawOutlinedText(paramGraphics, "马上开启猎艳航程", 64, 60, 16777215, 0, 17);

    }
    // The clip is widened to 149 rows so the title image can sit against the bottom edge at y 149.
    paramGraphics.setClip(0, 0, 128, 149);
    if (this.titleImage != null)
      paramGraphics.drawImage(this.titleImage, 0, 149 - this.titleImage.getHeight(), 20);
  }

  /**
   * Maps items to screens: 0 opens the start/continue choice (state 12), 1 goes to state 4 when
   * battleRunning, 2 to state 7, 3 to the help pages (state 6), 4 exits.
   */
  private void activateMenuItem() {
    switch (this.menuIndex)
    {
    case 0:
      clearMenuImages();
      // The choice opens on "continue" only when a save exists, slots[5] is nonzero and the game
      // is not unlocked.
      boolean bool = loadPlayer();
      if ((bool) && (GameUtil.slots[5] != 0) && (!this.unlocked))
        this.continueMode = true;
      else
        this.continueMode = false;
      setState((byte)12);
      break;
    case 1:
      // Item 1 acts only while battleRunning is true. Otherwise it does nothing.
      if (this.battleRunning)
      {
        clearMenuImages();
        setState((byte)4);
      }
      break;
    case 2:
      setState((byte)7);
      break;
    case 3:
      this.pageIndex = 0;
      this.scrollOffset = 0;
      this.pageLines = GameUtil.helpTexts[this.pageIndex];
      setState((byte)6);
      break;
    case 4:
      stopGameLoop();
      this.midlet.exitGame();
    }
  }

  protected final void paintStartOptions(Graphics paramGraphics)
  {
    // Confirm keys clear the port-menu state and go to state 5.
    if ((consumePressed((byte)17)) || (consumePressed((byte)18)) || (consumePressed((byte)14)))
    {
      this.phase = 0;
      this.warnTimer = 0;
      this.unlocked = false;
      this.backImage = null;
      // When startNew is true, slots are reset to new-game values before saving. These are no ship,
      // no cannon, no durability (all -1), 0 sailors and 24 coins, shown as "2400". Otherwise the
      // loaded record is saved back unchanged.
      if (this.startNew)
      {
        GameUtil.slots = new int[] { -1, -1, -1, 0, 24, 0, 0, 0, 0, 0, 0 };
        setState((byte)5);
      }
      else
      {
        setState((byte)5);
      }
      // Saved after the state change, so the record holds either the reset slots or the loaded
      // ones.
      savePlayer();
      return;
    }
    // UP and DOWN (bits 11 and 13) toggle which option is highlighted.
    if ((consumePressed((byte)13)) || (consumePressed((byte)11)))
      this.continueMode = (!this.continueMode);
    this.assetsLoaded = false;
    clearKeys();
    GameUtil.fillScreen(paramGraphics, 3232881);
    this.backImage = GameUtil.loadImage("/sback.png");
    // Anchor 3 centres each button. The unhighlighted one is drawn 3 pixels left and 2 up, and its
    // label is grey instead of white.
    paramGraphics.drawImage(this.backImage, 64 + (this.continueMode ? 0 : -3), 64 - 14 + (this.continueMode ? 0 : -2), 3);
    paramGraphics.drawImage(this.backImage, 64 + (this.continueMode ? -3 : 0), 64 + 26 + (this.continueMode ? -2 : 0), 3);

    GameUtil.drawOutlinedText(paramGraphics, "新的开始", 64 + (this.continueMode ? 0 : -3), 64 - 20 + (this.continueMode ? 0 : -2), !this.continueMode ? 16777215 : 8947848, 0, 17);

    GameUtil.drawOutlinedText(paramGraphics, "继续游戏", 64 + (this.continueMode ? -3 : 0), 64 + 20 + (this.continueMode ? -2 : 0), this.continueMode ? 16777215 : 8947848, 0, 17);

    // loadPlayer runs every frame while "continue" is highlighted and replaces GameUtil.slots with
    // the stored record. The stored slots are kept only if a record exists and the game is not
    // unlocked (startNew false). In every other case the game resets on confirm.
    if (this.continueMode)
      if (!loadPlayer())
      {
        selectedItem = 0;
        this.startNew = true;
      }
      else if (this.unlocked)
      {
        this.startNew = true;
        selectedItem = 0;
      }
      else
      {
        this.startNew = false;
        selectedItem = 0;
      }
    else
    {
      selectedItem = 0;
      this.startNew = true;
    }
  }

  /**
   * Shown for at most 100 frames, armed by setState(17) and about five seconds at 50 ms each, or
   * until a skip key. The check runs before drawing, so the frame that switches still draws this
   * screen once. The skip label swaps white-on-black and black-on-white every two frames.
   */
  final void paintShowScreen(Graphics paramGraphics)
  {
    if ((this.skipTimer <= 0) || (consumePressed((byte)17)) || (consumePressed((byte)19)) || (consumePressed((byte)14)))
    {
      this.backImage = null;
      setState((byte)5);
    }
    GameUtil.fillScreen(paramGraphics, 0);
    this.backImage = GameUtil.loadImage("/show.png");
    paramGraphics.drawImage(this.backImage, 0, 0, 20);
    if (GameUtil.tick / 2 % 2 == 0)
      GameUtil.drawOutlinedText(paramGraphics, "跳过", 0, 128, 16777215, 0, 36);
    else
      GameUtil.drawOutlinedText(paramGraphics, "跳过", 0, 128, 0, 16777215, 36);
    this.skipTimer = (byte)(this.skipTimer - 1);
  }

  /**
   * Exit keys save options to the record store and return to state 3. DOWN selects row 1 and UP
   * row 0; LEFT and RIGHT change the selected row's value.
   */
  public final void paintOptions(Graphics paramGraphics)
  {
    if ((consumePressed((byte)17)) || (consumePressed((byte)18)) || (consumePressed((byte)14)))
    {
      saveOptions();
      setState((byte)3);
      clearKeys();
      return;
    }
    if (consumePressed((byte)13))
      this.cursorRow = 1;
    else if (consumePressed((byte)11))
      this.cursorRow = 0;
    else if (consumePressed((byte)10))
    {
      // options[0] is a two-way choice. Left sets 0 and right sets 1.
      if (this.cursorRow == 0)
        GameUtil.options[0] = 0;
      else if (this.cursorRow == 1)
      {
        // options[1] is kept in 0..2. Left lowers it and right raises it, with clamping at both ends.
        GameUtil.options[1] = (byte)(GameUtil.options[1] - 1);
        if (GameUtil.options[1] <= 0)
          GameUtil.options[1] = 0;
      }
    }
    else if (consumePressed((byte)12))
    {
      if (this.cursorRow == 0)
        GameUtil.options[0] = 1;
      else if (this.cursorRow == 1)
      {
        GameUtil.options[1] = (byte)(GameUtil.options[1] + 1);
        if (GameUtil.options[1] >= 2)
          GameUtil.options[1] = 2;
      }
    }
    clearKeys();
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 128, 128);

    // A selected row is drawn yellow, the others grey. The current value of each row is white,
    // with value columns at x 34, 64 and 94.
    paramGraphics.setColor(this.cursorRow == 0 ? 16776960 : 8947848);
    paramGraphics.drawString(GameUtil.getLabel(17), 64, 7, 17);

    paramGraphics.setColor(GameUtil.options[0] == 0 ? 16777215 : 8947848);
    paramGraphics.drawString(GameUtil.getLabel(25), 34, 27, 17);

    paramGraphics.setColor(GameUtil.options[0] == 1 ? 16777215 : 8947848);
    paramGraphics.drawString(GameUtil.getLabel(26), 94, 27, 17);

    paramGraphics.setColor(this.cursorRow == 1 ? 16776960 : 8947848);
    paramGraphics.drawString(GameUtil.getLabel(27), 64, 47, 17);

    paramGraphics.setColor(GameUtil.options[1] == 0 ? 16777215 : 8947848);
    paramGraphics.drawString(GameUtil.getLabel(28), 34, 67, 17);

    paramGraphics.setColor(GameUtil.options[1] == 1 ? 16777215 : 8947848);
    paramGraphics.drawString(GameUtil.getLabel(29), 64, 67, 17);

    paramGraphics.setColor(GameUtil.options[1] == 2 ? 16777215 : 8947848);
    paramGraphics.drawString(GameUtil.getLabel(30), 94, 67, 17);
  }

  /**
   * Reads the "option" record as bytes into a fresh two-entry array. It returns true whenever the
   * record exists; if reading stops early, the unread entries stay 0.
   */
  private static boolean loadOptions() {
    byte[] arrayOfByte;
    if ((arrayOfByte = GameUtil.accessRecordStore(true, null, "option")) != null)
    {
      GameUtil.options = new byte[2];
      try
      {
        ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
        DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
        for (int i = 0; i < GameUtil.options.length; i++)
          GameUtil.options[i] = localDataInputStream.readByte();
        localByteArrayInputStream.close();
        localDataInputStream.close();
      }
      catch (Exception localException1)
      {
      }
      return true;
    }
    return false;
  }

  /**
   * Writes options one byte each, matching the two bytes loadOptions reads back. Any error is
   * ignored.
   */
  private static void saveOptions() {
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      for (int i = 0; i < GameUtil.options.length; i++)
        localDataOutputStream.writeByte(GameUtil.options[i]);
      GameUtil.accessRecordStore(false, localByteArrayOutputStream.toByteArray(), "option");
      localDataOutputStream.close();
      localByteArrayOutputStream.close();
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * The "player" record holds 11 big-endian ints, read into a fresh slots array. Uses in this
   * class: 0 ship (-1 none), 1 cannon (-1 none), 2 durability, 3 sailors, 4 coins (shown times
   * 100), 5..8 port and difficulty flags, 10 unlocked. It returns true whenever the record exists.
   */
  private static boolean loadPlayer() {
    byte[] arrayOfByte;
    if ((arrayOfByte = GameUtil.accessRecordStore(true, null, "player")) != null)
    {
      GameUtil.slots = new int[11];
      try
      {
        ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
        DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
        for (int i = 0; i < GameUtil.slots.length; i++)
          GameUtil.slots[i] = localDataInputStream.readInt();
        localByteArrayInputStream.close();
        localDataInputStream.close();
      }
      catch (Exception localException1)
      {
      }
      return true;
    }
    return false;
  }

  /**
   * Writes every slot as a 4-byte int, so 11 slots make a 44-byte record. Being static, it saves
   * whatever GameUtil.slots currently holds.
   */
  protected static void savePlayer() {
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      for (int i = 0; i < GameUtil.slots.length; i++)
        localDataOutputStream.writeInt(GameUtil.slots[i]);
      GameUtil.accessRecordStore(false, localByteArrayOutputStream.toByteArray(), "player");
      localDataOutputStream.close();
      localByteArrayOutputStream.close();
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Bit 17 goes to the main menu with item 1 highlighted, and bit 18 returns to state 4. Keys are
   * cleared every frame. The pause text blinks every two frames, and the two labels are anchored
   * bottom-left and bottom-right (anchors 36 and 40).
   */
  protected final void paintPause(Graphics paramGraphics)
  {
    if (consumePressed((byte)17))
    {
      setState((byte)3);
      this.menuIndex = 1;
    }
    else if (consumePressed((byte)18))
    {
      setState((byte)4);
    }
    clearKeys();
    paramGraphics.setColor(6710988);
    paramGraphics.fillRect(44, 62, 40, 20);
    paramGraphics.fillRect(0, 109, 128, 1);
    paramGraphics.setColor(12303291);
    paramGraphics.fillRect(0, 110, 128, 18);
    paramGraphics.setColor(0);
    if (GameUtil.tick / 2 % 2 == 0)
      paramGraphics.drawString("暂停中", 64, 66, 17);
    paramGraphics.drawString("退出", 0, 126, 36);
    paramGraphics.drawString("继续", 128, 126, 40);
  }

  /**
   * Port menu and shop map share one state and are driven by phase. Difficulty is derived from
   * progress every frame: 1 when slots 5, 6 and 7 are all 1, and 2 when slot 8 is 1, which is
   * checked second and so wins. Port 0 is always open; port n above 0 needs slots[n + 4] to be
   * nonzero.
   */
  protected final void paintShopMenu(Graphics paramGraphics)
  {
    if ((GameUtil.slots[5] == 1) && (GameUtil.slots[6] == 1) && (GameUtil.slots[7] == 1))
      difficulty = 1;
    if (GameUtil.slots[8] == 1)
      difficulty = 2;
    if ((consumePressed((byte) 17)) || (consumePressed((byte)14)) || (consumePressed((byte)19)))
    {
      // For a port that is not open, confirm skips the map. It goes straight to battle (state 1)
      // when a ship and a cannon are owned; otherwise it warns for 40 frames and moves back to
      // port 0.
      if ((selectedItem == 0) || (GameUtil.slots[(selectedItem + 4)] != 0))
        switch (this.phase)
        {
        case 0:
          this.phase = 1;
          this.warnTimer = 0;
          // Port 0 opens the map with the cursor on 4, any other port on 0.
          if (selectedItem == 0)
            this.cursorPos = 4;
          else
            this.cursorPos = 0;
          break;
        case 1:
          this.phase = 2;
          this.confirmChoice = true;
          break;
        case 2:
          if (this.confirmChoice)
            this.phase = 3;
          else
            this.phase = 1;
          break;
        default:
          break;
        }
      else if ((GameUtil.slots[0] != -1) && (GameUtil.slots[1] != -1))
      {
        savePlayer();
        setState((byte)1);
      }
      else
      {
        this.warnTimer = 40;
        selectedItem = 0; }
    }
    else if ((consumePressed((byte)18)) || (consumePressed((byte) 0)))
    {
      if (this.phase <= 0)
      {
        clearMapImages();
        loadMenuImages();
        savePlayer();
        setState((byte)3);
      }
      else if (this.phase == 3)
      {
        this.phase = 1;
      }
      else
      {
        this.phase = (byte)(this.phase - 1);
      }
    }
    if ((consumePressed((byte) 10)) || (consumePressed((byte) 11)))
    {
      switch (this.phase)
      {
      case 0:
        if (selectedItem > 0)
          selectedItem = (byte)(selectedItem - 1);
        else
          selectedItem = (byte)(3 + difficulty);
        break;
      case 1:
        // At port 0 the cursor cannot go below 1, so slot 0 (battle) is out of reach there.
        if (selectedItem > 0)
        {
          if (this.cursorPos > 0)
            this.cursorPos = (byte)(this.cursorPos - 1);
        }
        else if (this.cursorPos > 1)
          this.cursorPos = (byte)(this.cursorPos - 1);
        break;
      case 2:
        this.confirmChoice = true;
        break;
      default:
        break;
      }
    }
    else if ((consumePressed((byte) 12)) || (consumePressed((byte) 13)))
    {
      switch (this.phase)
      {
      case 0:
        if (selectedItem < (byte)(3 + difficulty))
          selectedItem = (byte)(selectedItem + 1);
        else
          selectedItem = 0;
        break;
      case 1:
        if (this.cursorPos < 4)
          this.cursorPos = (byte)(this.cursorPos + 1);
        break;
      case 2:
        this.confirmChoice = false;
        break;
      default:
        break;
      }
    }
    // Acts on the map choice. Slot 0 battles if a ship and a cannon are owned, otherwise it warns
    // and returns to phase 1. Slots 1..4 open states 13, 16, 15 and 8. Purchase flags are reset
    // first so each shop opens with no message pending, and the player is saved in every case.
    if ((this.phase == 3) && (this.confirmChoice))
    {
      this.purchaseStep = 0;
      this.messageTimer = 0;
      this.purchaseDone = false;
      this.notEnoughMoney = false;
      this.noShip = false;
      switch (this.cursorPos)
      {
      case 0:
        if ((GameUtil.slots[0] != -1) && (GameUtil.slots[1] != -1))
        {
          savePlayer();
          setState((byte)1);
        }
        else
        {
          this.warnTimer = 40;
          this.phase = 1;
        }
        break;
      case 1:
        setState((byte)13);
        break;
      case 2:
        setState((byte)16);
        break;
      case 3:
        setState((byte)15);
        break;
      case 4:
        setState((byte)8);
      }
      savePlayer();
    }
    clearKeys();

    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 128, 128);
    paramGraphics.drawImage(this.shopBackground, 0, 0, 20);
    if (this.phase > 0)
    {
      // The map's top is at 129 - height, which puts its bottom edge at y 129.
      paramGraphics.drawImage(this.mapImage, 0, 128 - this.mapImage.getHeight() - 4 + 5, 20);
      // Cursor x is cursorPos * 28 plus a per-slot nudge of 7, 5, 2, -2 or -4; slot 3 lands at x
      // 82.
      switch (this.cursorPos)
      {
      case 0:
        paramGraphics.drawImage(this.cursorImage, this.cursorPos * 28 + 7, 104, 20);
        break;
      case 1:
        paramGraphics.drawImage(this.cursorImage, this.cursorPos * 28 + 5, 104, 20);
        break;
      case 2:
        paramGraphics.drawImage(this.cursorImage, this.cursorPos * 28 + 2, 104, 20);
        break;
      case 3:
        paramGraphics.drawImage(this.cursorImage, this.cursorPos * 28 - 2, 104, 20);
        break;
      case 4:
        paramGraphics.drawImage(this.cursorImage, this.cursorPos * 28 - 4, 104, 20);
      }

      paramGraphics.setClip(0, 0, 128, 149);
      paramGraphics.setColor(255, 255, 255);
      paramGraphics.drawString("购买补给后战斗", 64, 128, 17);
      if (this.phase == 2)
      {
        paramGraphics.drawImage(this.confirmBackground, 64, 64, 3);
        // The dialog marker sits at y 55 for yes and y 73 for no.
        paramGraphics.drawImage(this.confirmImage, 64, this.confirmChoice ? 55 : 73, 3);
      }
    }
    paramGraphics.setColor(0);
    // The two labels move up from y 123 to y 105 while the map is shown.
    paramGraphics.drawString("确定", 5, this.phase > 0 ? 105 : 123, 36);
    paramGraphics.drawString("返回", 123, this.phase > 0 ? 105 : 123, 40);
    if (this.warnTimer > 0)
    {
      this.warnTimer = (byte)(this.warnTimer - 1);
      GameUtil.drawOutlinedText(paramGraphics, "您目前准备不足", 64, this.phase == 0 ? 118 : 88, 16777215, 0, 33);
    }
    // The port arrow is drawn at menuPositions[selectedItem].
    this.arrowSprite.draw(paramGraphics, this.menuPositions[selectedItem][0], this.menuPositions[selectedItem][1]);
    if (this.phase <= 0)
    {
      paramGraphics.setClip(0, 0, 128, 149);
      paramGraphics.setColor(255, 255, 255);
      paramGraphics.drawString("方向键选港口", 64, 128, 17);
    }
  }

  /**
   * Ship shop for the current port: ports 0 and 1 sell ship 0, and port n above 1 sells ship n -
   * 1. The first FIRE opens the yes/no dialog unless that ship is already owned. LEFT/RIGHT flip
   * the choice, and a second FIRE with yes buys when coins cover the price. Back keys save and
   * return to state 5 at phase 1. Results show for 40 frames: message 3 already owned, 1 bought, 2
   * not bought.
   */
  public final void paintBoatShop(Graphics paramGraphics) {
    int price = 0;
    int durability = 0;
    int speed = 0;
    int guns = 0;
    // Ports 0 and 1 sell the same ship. Prices are shown with "00" appended, so 20 reads "2000".
    switch (selectedItem)
    {
    case 0:
    case 1:
      price = 20;
      durability = 50;
      speed = 3;
      guns = 2;
      break;
    case 2:
      price = 25;
      durability = 100;
      speed = 6;
      guns = 4;
      break;
    case 3:
      price = 30;
      durability = 250;
      speed = 4;
      guns = 5;
      break;
    case 4:
      price = 45;
      durability = 400;
      speed = 3;
      guns = 6;
    }

    if ((consumePressed((byte) 0)) || (consumePressed((byte)18)))
    {
      savePlayer();
      this.phase = 1;
      setState((byte)5);
    }
    else
    {
      if (consumePressed((byte)14))
        switch (this.purchaseStep)
        {
        case 0:
          if (GameUtil.slots[0] != (selectedItem > 1 ? selectedItem - 1 : 0))
          {
            this.purchaseStep = 1;
            this.confirmChoice = true;
          }
          else
          {
            this.messageTimer = 40;
            this.purchaseDone = true;
          }
          break;
        default:
          if (this.confirmChoice)
          {
            this.messageTimer = 40;
            // A purchase takes the price from slots[4], sets the ship and restores full
            // durability: 50, 100, 250 or 400.
            if (GameUtil.slots[4] >= price)
            {
              this.purchaseOk = true;
              GameUtil.slots[4] -= price;
              // Ship index follows the same port mapping, so port 3 gives ship 2.
              GameUtil.slots[0] = (byte)(selectedItem < 1 ? 0 : selectedItem - 1);
              switch (selectedItem)
              {
              case 2:
                GameUtil.slots[2] = 100;
                break;
              case 3:
                GameUtil.slots[2] = 250;
                break;
              case 4:
                GameUtil.slots[2] = 400;
                break;
              default:
                GameUtil.slots[2] = 50;
              }
            }
            else
            {
              this.purchaseOk = false;
            }
            this.purchaseStep = 0;
          }
          else
          {
            this.purchaseStep = 0;
          }
        }
      else if ((consumePressed((byte) 10)) || (consumePressed((byte) 12)))
        this.confirmChoice = (!this.confirmChoice);
    }
    clearKeys();

    GameUtil.fillScreen(paramGraphics, 0);

    paramGraphics.drawImage(this.enemyTalkImage, 128 - this.enemyTalkImage.getWidth(), 0, 20);

    paramGraphics.drawImage(this.bossImage, 230 - this.enemyTalkImage.getWidth(), 14, 20);

    paramGraphics.drawImage(this.playerTalkImage, 0, 128, 36);
    // The owned cannon image and ship sprite are drawn only when their slot is not -1, since -1
    // would be an invalid index.
    if (GameUtil.slots[1] != -1)
      paramGraphics.drawImage(this.buyImages[GameUtil.slots[1]], 57, 97, 20);
    if (GameUtil.slots[0] != -1)
      this.playerSprites[GameUtil.slots[0]].drawFrame(0, paramGraphics, 111, 134);
    // The ship on offer is drawn at 25, 90, and the owned one, if any, at 111, 134.
    this.playerSprites[(selectedItem > 1 ? selectedItem - 1: 0)].drawAnchored(paramGraphics, 25, 90, 4);
    // The greeting, message 0 split at width 7, is drawn only while no result message is showing,
    // so the two never overlap.
    this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 0), 7);
    paramGraphics.setClip(0, 0, 128, 128);
    for (int n = 0; n < this.textLines.length; n++)
    {
      paramGraphics.setColor(16777215);
      if (this.messageTimer == 0)
        paramGraphics.drawString(this.textLines[n], 0, 2 + 14 * n, 20);
    }

    paramGraphics.setColor(16777215);
    paramGraphics.drawString(new StringBuffer().append("航速：").append(speed).append("节").toString(), 30, 45, 20);
    paramGraphics.drawString(new StringBuffer().append("耐久：").append(durability).toString(), 30, 60, 20);
    paramGraphics.drawString(new StringBuffer().append("武器：").append(guns).append("门").toString(), 30, 75, 20);
    paramGraphics.setColor(16762157);
    paramGraphics.drawString("价格", 0, 45, 20);
    // Prices and coins are shown with "00" appended, so 45 shows as 4500.
    paramGraphics.drawString(new StringBuffer().append(price).append("00").toString(), 0, 75, 20);
    paramGraphics.drawString("金币", 34, 94, 20);
    paramGraphics.drawString(new StringBuffer().append(GameUtil.slots[4]).append("00").toString(), 32, 109, 20);
    if (this.messageTimer > 0)
    {
      this.messageTimer = (byte)(this.messageTimer - 1);
      if (this.purchaseDone)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 3), 7);
        for (int n = 0; n < this.textLines.length; n++)
          paramGraphics.drawString(this.textLines[n], 0, 2 + 14 * n, 20);
      }
      else if (this.purchaseOk)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 1), 7);
        for (int n = 0; n < this.textLines.length; n++)
          paramGraphics.drawString(this.textLines[n], 0, 2 + 14 * n, 20);
      }
      else
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 2), 7);
        for (int n = 0; n < this.textLines.length; n++)
        {
          paramGraphics.drawString(this.textLines[n], 0, 2 + 14 * n, 20);
        }
      }
    }
    paramGraphics.setClip(0, 0, 128, 128);
    if (this.purchaseStep == 1)
    {
      paramGraphics.drawImage(this.confirmBackground, 64, 64, 3);
      paramGraphics.drawImage(this.confirmImage, 64, this.confirmChoice ? 55 : 73, 3);
    }
  }

  /**
   * Refills durability toward the ship's maximum, BattleScreen.PLAYER_SHIPS[ship][4], at 2 coins
   * per 10 points. The first FIRE shows message 5 with no ship and message 3 at full durability;
   * otherwise it opens the dialog. Yes with fewer than 2 coins fails with message 2.
   */
  public final void paintRepairShop(Graphics paramGraphics) {
    int steps = 0;
    // The number of 10-point repair steps up to the ship's maximum, rounded up. For example, a
    // maximum of 100 and a current value of 73 give 27 / 10 + 1 = 3 steps. It stays 0 with no
    // ship.
    if (GameUtil.slots[0] != -1)
      if (GameUtil.slots[2] % 10 == 0)
        steps = (byte)((BattleScreen.PLAYER_SHIPS[GameUtil.slots[0]][4] - GameUtil.slots[2]) / 10);
      else
        steps = (byte)((BattleScreen.PLAYER_SHIPS[GameUtil.slots[0]][4] - GameUtil.slots[2]) / 10 + 1);
    if ((consumePressed((byte) 0)) || (consumePressed((byte)18)))
    {
      savePlayer();
      this.phase = 1;
      setState((byte)5);
    }
    else
    {
      if (consumePressed((byte)14))
        switch (this.purchaseStep)
        {
        case 0:
          if (GameUtil.slots[0] == -1)
          {
            this.messageTimer = 40;
            this.noShip = true;
          }
          else if (GameUtil.slots[2] != BattleScreen.PLAYER_SHIPS[GameUtil.slots[0]][4])
          {
            this.purchaseStep = 1;
            this.confirmChoice = true;
          }
          else
          {
            this.messageTimer = 40;
            this.purchaseDone = true;
          }
          break;
        default:
          if (this.confirmChoice)
          {
            this.messageTimer = 40;
            // Full repair when coins cover steps * 2; otherwise coins / 2 whole steps are bought.
            // At 73 of 100, 3 steps cost 6 coins; with 5 coins it adds 20 to reach 93, leaves 1
            // coin and shows message 4. Because steps rounds up, a partial repair never passes the
            // maximum.
            if (GameUtil.slots[4] >= 2)
            {
              this.purchaseOk = true;
              if (GameUtil.slots[4] >= steps * 2)
              {
                this.notEnoughMoney = false;
                GameUtil.slots[4] -= steps * 2;
                GameUtil.slots[2] = BattleScreen.PLAYER_SHIPS[GameUtil.slots[0]][4];
              }
              else
              {
                this.notEnoughMoney = true;
                GameUtil.slots[2] += GameUtil.slots[4] / 2 * 10;
                GameUtil.slots[4] -= GameUtil.slots[4] / 2 * 2;
              }
            }
            else
            {
              this.purchaseOk = false;
            }
            this.purchaseStep = 0;
          }
          else
          {
            this.purchaseStep = 0;
          }
        }
      else if ((consumePressed((byte) 10)) || (consumePressed((byte) 12)))
        this.confirmChoice = (!this.confirmChoice);
    }
    clearKeys();
    GameUtil.fillScreen(paramGraphics, 0);
    paramGraphics.drawImage(this.enemyTalkImage, 128 - this.enemyTalkImage.getWidth(), 0, 20);
    paramGraphics.drawImage(this.bossImage, 230 - this.enemyTalkImage.getWidth(), 14, 20);
    paramGraphics.drawImage(this.playerTalkImage, 0, 128, 36);
    if (GameUtil.slots[1] != -1)
      paramGraphics.drawImage(this.buyImages[GameUtil.slots[1]], 57, 97, 20);
    paramGraphics.setColor(16762157);
    paramGraphics.drawString("金币", 34, 94, 20);
    paramGraphics.drawString(new StringBuffer().append(GameUtil.slots[4]).append("00").toString(), 32, 109, 20);
    paramGraphics.setColor(16777215);
    // Message 6 is split at width 9 and drawn from y 45 down, below the greeting area.
    this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 6), 9);
    for (int j = 0; j < this.textLines.length; j++)
      paramGraphics.drawString(this.textLines[j], 0, 45 + 14 * j, 20);
    // Current and maximum durability, shown as 0 and 0 with no ship.
    if (GameUtil.slots[0] == -1)
    {
      GameUtil.drawOutlinedText(paramGraphics, "0", 106, 170, 16777215, 0, 17);
      GameUtil.drawOutlinedText(paramGraphics, "0", 146, 170, 16777215, 0, 17);
    }
    else
    {
      GameUtil.drawOutlinedText(paramGraphics, new StringBuffer().append(GameUtil.slots[2]).append("").toString(), 106, 170, 16777215, 0, 17);
      GameUtil.drawOutlinedText(paramGraphics, new StringBuffer().append(BattleScreen.PLAYER_SHIPS[GameUtil.slots[0]][4]).append("").toString(), 146, 170, 16777215, 0, 17);
    }
    this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 0), 7);
    for (int j = 0; j < this.textLines.length; j++)
    {
      paramGraphics.setColor(16777215);
      if (this.messageTimer == 0)
        paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
    }
    if (this.messageTimer > 0)
    {
      this.messageTimer = (byte)(this.messageTimer - 1);
      if (this.noShip)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 5), 7);
        for (int j = 0; j < this.textLines.length; j++)
          paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
      }
      else if (this.purchaseDone)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 3), 7);
        for (int j = 0; j < this.textLines.length; j++)
          paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
      }
      else if (this.purchaseOk)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, this.notEnoughMoney ? 4 : 1), 7);
        for (int j = 0; j < this.textLines.length; j++)
          paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
      }
      else
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 2), 7);
        for (int j = 0; j < this.textLines.length; j++)
        {
          paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
        }
      }
    }
    paramGraphics.setClip(0, 0, 128, 128);
    if (this.purchaseStep == 1)
    {
      paramGraphics.drawImage(this.confirmBackground, 64, 64, 3);
      paramGraphics.drawImage(this.confirmImage, 64, this.confirmChoice ? 55 : 73, 3);
    }
    if (GameUtil.slots[0] != -1)
      this.playerSprites[GameUtil.slots[0]].drawFrame(0, paramGraphics, 111, 134);
  }

  /**
   * Cannon index follows the port mapping. Buying needs the price in coins and an owned ship index
   * at least the cannon index, so ship 1 can take cannon 0 or 1 but not 2. A missing or too-small
   * ship sets notEnoughMoney and takes no coins.
   */
  public final void paintCannonShop(Graphics paramGraphics) {
    int price = 0;
    int power = 0;
    int range = 0;
    int speed = 0;
    switch (selectedItem)
    {
    case 0:
    case 1:
      power = 5;
      range = 1;
      speed = 2;
      price = 3;
      break;
    case 2:
      power = 10;
      range = 2;
      speed = 3;
      price = 5;
      break;
    case 3:
      power = 15;
      range = 3;
      speed = 3;
      price = 10;
      break;
    case 4:
      power = 20;
      range = 4;
      speed = 2;
      price = 15;
    }

    if ((consumePressed((byte) 0)) || (consumePressed((byte)18)))
    {
      savePlayer();
      this.phase = 1;
      setState((byte)5);
    }
    else
    {
      if (consumePressed((byte)14))
        switch (this.purchaseStep)
        {
        case 0:
          if (GameUtil.slots[1] != (selectedItem > 1 ? selectedItem - 1 : 0))
          {
            this.purchaseStep = 1;
            this.confirmChoice = true;
          }
          else
          {
            this.messageTimer = 40;
            this.purchaseDone = true;
          }
          break;
        default:
          if (this.confirmChoice)
          {
            this.messageTimer = 40;
            if (GameUtil.slots[4] >= price)
            {
              this.purchaseOk = true;
              // No ship (-1) is below every cannon index, so this test fails whenever slots[0] is
              // -1.
              if (GameUtil.slots[0] >= (byte)(selectedItem < 1 ? 0 : selectedItem - 1))
              {
                GameUtil.slots[4] -= price;
                GameUtil.slots[1] = (byte)(selectedItem < 1 ? 0 : selectedItem - 1);
              }
              else
              {
                this.notEnoughMoney = true;
                this.messageTimer = 40;
              }
            }
            else
            {
              this.purchaseOk = false;
            }
            this.purchaseStep = 0;
          }
          else
            this.purchaseStep = 0;
        }
      else if ((consumePressed((byte) 10)) || (consumePressed((byte) 12)))
        this.confirmChoice = (!this.confirmChoice);
    }
    clearKeys();
    GameUtil.fillScreen(paramGraphics, 0);
    paramGraphics.drawImage(this.enemyTalkImage, 128 - this.enemyTalkImage.getWidth(), 0, 20);
    paramGraphics.drawImage(this.bossImage, 230 - this.enemyTalkImage.getWidth(), 14, 20);
    paramGraphics.drawImage(this.playerTalkImage, 0, 128, 36);
    // Item image: ports 0 and 1 show buyImages[1], and port n above 1 shows buyImages[n - 1].
    paramGraphics.drawImage(this.buyImages[(selectedItem > 1 ? selectedItem - 1 : 1)], 8, 54, 20);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString(new StringBuffer().append("威力：").append(power).toString(), 30, 45, 20);
    paramGraphics.drawString(new StringBuffer().append("范围：").append(range).append("米").toString(), 30, 60, 20);
    paramGraphics.drawString(new StringBuffer().append("速度：").append(speed).append("米/秒").toString(), 30, 75, 20);
    paramGraphics.setColor(16762157);
    paramGraphics.drawString("价格", 0, 45, 20);
    paramGraphics.drawString(new StringBuffer().append(price).append("00").toString(), 0, 75, 20);
    paramGraphics.drawString("金币", 34, 94, 20);
    paramGraphics.drawString(new StringBuffer().append(GameUtil.slots[4]).append("00").toString(), 32, 109, 20);
    if (GameUtil.slots[1] != -1)
      paramGraphics.drawImage(this.buyImages[GameUtil.slots[1]], 57, 97, 20);
    this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 0), 7);
    for (int n = 0; n < this.textLines.length; n++)
    {
      paramGraphics.setColor(16777215);
      if (this.messageTimer == 0)
        paramGraphics.drawString(this.textLines[n], 0, 2 + 14 * n, 20);
    }
    if (this.messageTimer > 0)
    {
      this.messageTimer = (byte)(this.messageTimer - 1);
      if (this.purchaseDone)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 3), 7);
        for (int n = 0; n < this.textLines.length; n++)
          paramGraphics.drawString(this.textLines[n], 0, 2 + 14 * n, 20);
      }
      else if (this.notEnoughMoney)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, GameUtil.slots[0] == -1 ? 5 : 4), 7);
        for (int n = 0; n < this.textLines.length; n++)
          paramGraphics.drawString(this.textLines[n], 0, 2 + 14 * n, 20);
      }
      else if (this.purchaseOk)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 1), 7);
        for (int n = 0; n < this.textLines.length; n++)
          paramGraphics.drawString(this.textLines[n], 0, 2 + 14 * n, 20);
      }
      else
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 2), 7);
        for (int n = 0; n < this.textLines.length; n++)
        {
          paramGraphics.drawString(this.textLines[n], 0, 2 + 14 * n, 20);
        }
      }
    }
    if (GameUtil.slots[0] != -1)
      this.playerSprites[GameUtil.slots[0]].drawFrame(0, paramGraphics, 111, 134);
    paramGraphics.setClip(0, 0, 128, 128);
    if (this.purchaseStep == 1)
    {
      paramGraphics.drawImage(this.confirmBackground, 64, 64, 3);
      paramGraphics.drawImage(this.confirmImage, 64, this.confirmChoice ? 55 : 73, 3);
    }
  }

  /**
   * Fills the crew, slots[3], up to the ship's capacity at 5 coins per sailor. The first FIRE
   * checks the ship, then the cannon, then whether the crew is already full (message 3); otherwise
   * it opens the dialog.
   */
  public final void paintSailorShop(Graphics paramGraphics) {
    byte capacity = 0;
    // The sailor capacity of ships 0..3: 1, 2, 4 or 6. With no ship it stays 0.
    switch (GameUtil.slots[0])
    {
    case 0:
      capacity = 1;
      break;
    case 1:
      capacity = 2;
      break;
    case 2:
      capacity = 4;
      break;
    case 3:
      capacity = 6;
    }

    if ((consumePressed((byte) 0)) || (consumePressed((byte)18)))
    {
      savePlayer();
      this.phase = 1;
      setState((byte)5);
    }
    else
    {
      if (consumePressed((byte)14))
        switch (this.purchaseStep)
        {
        case 0:
          // Hiring needs both a ship and a cannon. A missing ship shows message 4 and a missing
          // cannon message 5.
          if (GameUtil.slots[0] == -1)
          {
            this.messageTimer = 40;
            this.noShip = true;
          }
          else if (GameUtil.slots[1] == -1)
          {
            this.messageTimer = 40;
            this.notEnoughMoney = true;
          }
          else if (GameUtil.slots[3] < capacity)
          {
            this.purchaseStep = 1;
            this.confirmChoice = true;
          }
          else
          {
            this.messageTimer = 40;
            this.purchaseDone = true;
          }
          break;
        default:
          if (this.confirmChoice)
          {
            this.messageTimer = 40;
            // Each missing sailor costs 5 coins. For example, ship 2 holding 1 sailor costs (4 - 1)
            // * 5 = 15.
            if (GameUtil.slots[4] >= (capacity - GameUtil.slots[3]) * 5)
            {
              this.purchaseOk = true;
              GameUtil.slots[4] -= (capacity - GameUtil.slots[3]) * 5;
              GameUtil.slots[3] = capacity;
            }
            else
            {
              this.purchaseOk = false;
            }
            this.purchaseStep = 0;
          }
          else
          {
            this.purchaseStep = 0;
          }
        }
      else if ((consumePressed((byte) 10)) || (consumePressed((byte) 12)))
        this.confirmChoice = (!this.confirmChoice);
    }
    clearKeys();
    GameUtil.fillScreen(paramGraphics, 0);
    paramGraphics.drawImage(this.enemyTalkImage, 128 - this.enemyTalkImage.getWidth(), 0, 20);
    paramGraphics.drawImage(this.bossImage, 230 - this.enemyTalkImage.getWidth(), 14, 20);
    paramGraphics.drawImage(this.playerTalkImage, 0, 128, 36);
    paramGraphics.setColor(16777215);
    this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 6), 9);
    for (int j = 0; j < this.textLines.length; j++)
      paramGraphics.drawString(this.textLines[j], 0, 45 + 14 * j, 20);
    // Current crew and capacity, drawn with outlined white text.
    GameUtil.drawOutlinedText(paramGraphics, new StringBuffer().append(GameUtil.slots[3]).append("").toString(), 106, 170, 16777215, 0, 17);
    GameUtil.drawOutlinedText(paramGraphics, new StringBuffer().append(capacity).append("").toString(), 146, 170, 16777215, 0, 17);
    paramGraphics.setColor(16762157);
    paramGraphics.drawString("金币", 34, 94, 20);
    paramGraphics.drawString(new StringBuffer().append(GameUtil.slots[4]).append("00").toString(), 32, 109, 20);
    if (GameUtil.slots[1] != -1)
      paramGraphics.drawImage(this.buyImages[GameUtil.slots[1]], 57, 97, 20);
    this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 0), 7);
    for (int j = 0; j < this.textLines.length; j++)
    {
      paramGraphics.setColor(16777215);
      if (this.messageTimer == 0)
        paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
    }
    if (this.messageTimer > 0)
    {
      this.messageTimer = (byte)(this.messageTimer - 1);
      if (this.noShip)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 4), 7);
        for (int j = 0; j < this.textLines.length; j++)
          paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
      }
      else if (this.notEnoughMoney)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 5), 7);
        for (int j = 0; j < this.textLines.length; j++)
          paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
      }
      else if (this.purchaseDone)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 3), 7);
        for (int j = 0; j < this.textLines.length; j++)
          paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
      }
      else if (this.purchaseOk)
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 1), 7);
        for (int j = 0; j < this.textLines.length; j++)
          paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
      }
      else
      {
        paramGraphics.setColor(16777215);
        this.textLines = GameUtil.splitText(GameUtil.getMessage(this.cursorPos, 2), 7);
        for (int j = 0; j < this.textLines.length; j++)
          paramGraphics.drawString(this.textLines[j], 0, 2 + 14 * j, 20);
      }
    }
    if (GameUtil.slots[0] != -1)
      this.playerSprites[GameUtil.slots[0]].drawFrame(0, paramGraphics, 111, 134);
    paramGraphics.setClip(0, 0, 128, 128);
    if (this.purchaseStep == 1)
    {
      paramGraphics.drawImage(this.confirmBackground, 64, 64, 3);
      paramGraphics.drawImage(this.confirmImage, 64, this.confirmChoice ? 55 : 73, 3);
    }
  }

  /**
   * Builds one MIDI player from /sound.mid and realizes and prefetches it once. If creation fails,
   * midiPlayer stays null, which playMusic and stopMusic both check.
   */
  private void loadSound()
  {
    InputStream localInputStream = null;
    try {
      localInputStream = getClass().getResourceAsStream("/sound.mid");
      this.midiPlayer = Manager.createPlayer(localInputStream, "audio/midi");
      this.midiPlayer.realize();
      this.midiPlayer.prefetch();
      localInputStream.close();
    }
    catch (Exception localException)
    {
      System.out.println("sound create fail");
      if (localInputStream != null)
        try
        {
          localInputStream.close();
        }
        catch (Exception localException2)
        {
        }
    }
  }

  /**
   * Starts from the current media time. stopMusic rewinds to 0, so each restart begins at the top.
   */
  public final void playMusic()
  {
    if (this.midiPlayer == null)
      return;
    // Calling playMusic again while music plays does nothing.
    if (this.midiPlayer.getState() != Player.STARTED)
      try
      {
        this.midiPlayer.start();
      }
      catch (MediaException localMediaException)
      {
      }
  }

  /**
   * Stops only a started player and rewinds it. setState calls this on every change except into
   * state 4.
   */
  public final void stopMusic()
  {
    if (this.midiPlayer == null)
      return;
    if (this.midiPlayer.getState() == Player.STARTED)
      try
      {
        this.midiPlayer.stop();
        this.midiPlayer.setMediaTime(0L);
      }
      catch (MediaException localMediaException)
      {
      }
  }

  /**
   * Reads the first byte of the "sms" record. With no record, unlockCount stays 0 and canContinue
   * stays true.
   */
  private void loadUnlockCount()
  {
    byte[] arrayOfByte;
    if ((arrayOfByte = GameUtil.accessRecordStore(true, null, "sms")) != null)
    {
      this.unlockCount = arrayOfByte[0];
      if (this.unlockCount >= 4)
        this.canContinue = false;
      else
        this.canContinue = true;
    }
  }

  /**
   * Stores the count as a single byte, the layout loadUnlockCount reads. Errors are ignored.
   */
  protected final void saveUnlockCount()
  {
    try
    {
      GameUtil.accessRecordStore(false, new byte[] { (byte)this.unlockCount }, "sms");
    }
    catch (Exception localException)
    {
    }
  }
}
