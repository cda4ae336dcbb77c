/*
 * Static helpers and shared game state. Sine and cosine come from a quarter-wave table scaled by
 * 10000, random numbers are non-negative, images and UTF-16 help texts are loaded from resources,
 * and one byte array is saved to or loaded from a named record store. It also draws on a 128-pixel
 * square screen and looks up fixed label and message strings. Projectile reads slots and enemyHp
 * during battle. The help texts are read once, at class initialisation, because the helpTexts
 * initializer calls loadHelpText.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameUtil {
   public static byte[] options;
   /**
    * Projectile uses slots[0] as the row of BattleScreen.PLAYER_SHIPS for the player's ship, and
    * tests hits only while slots[2] is positive.
    */
   public static int[] slots;
   public static int enemyHp;
   public static byte tick;
   public static final byte[] indices = new byte[]{0, 1, 3, 4, 5};
   /**
    * Read by position through getLabel, so the empty entries still occupy indices and keep the
    * later strings at their numbers.
    */
   private static String[] labels = new String[]{"新游戏", "继续游戏", "游戏排行", "选项设置", "帮助说明", "退出游戏", "", "", "", "", "", "按任意键确定", "", "", "", "", "", "声音", "请稍候...", "确定", "返回", "请输入姓名：", "选择", "后退", "", "开", "关", "难度", "简单", "中等", "骨灰"};
   // sin(0..90 degrees) scaled by 10000
   private static final short[] sineTable = new short[]{0, 175, 349, 524, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2924, 3090, 3255, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6156, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9902, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000};
   private static Random random = new Random();
   /**
    * Each entry holds the lines of one help resource, indexed 0 to 3.
    */
   public static String[][] helpTexts = new String[][]{loadHelpText("/help0.txt"), loadHelpText("/help1.txt"), loadHelpText("/help2.txt"), loadHelpText("/help3.txt")};
   /**
    * Read as messages[group][index] through getMessage. The groups hold 2, 7, 7, 6 and 4 entries,
    * so an index valid in one group can be out of range in another.
    */
   public static String[][] messages = new String[][]{{"因剿灭海盗夺回港口，可以进行商贸活动了", "海盗终于被清除了，这片海域又迎来了安宁。"}, {"您要修理船吗？按５键购买，按０键离开", "您的船已经完全修理好了，按０键离开商店", "您的金币不足修理，按０键离开商店", "您的船不用修理！", "您的船没有完全修复，您有了钱再来吧。", "您还没有船，去船厂买一艘先吧！", "10耐久需要200金币，也许会花光你的钱！"}, {"要招募水手吗？按５键购买，按０键离开", "招募成功，多谢光临。按０键离开酒馆", "您的钱不够雇满水手的，按０键离开酒馆", "您的船雇不了更多的水手了！", "您还没有船，去船厂买一艘先吧！", "您的船没有武器，不能雇佣水手！", "每批需要500金币，他们可以加快开火速度！"}, {"我这有最好的武器，按５键购买，按０键离开", "购买成功。感谢惠顾。按０键离开商店", "您的金币不足，按０键离开商店", "您已经拥有本店的配备了！", "您的船不能配备这种炮弹！", "您需要买艘船才能配备武器！"}, {"需要更强的战船吗？按５键购买，按０键离开", "购买成功，感谢惠顾。按０键离开商店", "您的金币不足，按０键离开商店", "您已经拥有本店的配备了！"}};

   /**
    * Folds the angle into 0..360, then maps it by quadrant onto the 0..90 table. For example,
    * getSin(210) returns -sineTable[30] = -5000. getSin(-30) first becomes 330 and also gives
    * -5000. Exactly 360 is not reduced and yields -sineTable[0], which is 0.
    */
   public static final short getSin(int degrees) {
      if (degrees > 360) {
         degrees %= 360;
      }

      if (degrees < 0) {
         degrees = 360 - -degrees % 360;
      }

      if (degrees < 180) {
         if (degrees < 90) {
            return sineTable[degrees];
         } else {
            return sineTable[180 - degrees];
         }
      } else {
         return (short) (degrees < 270 ? -sineTable[degrees - 180] : -sineTable[360 - degrees]);
      }
   }

   /**
    * Uses the same folding as getSin, with cos(d) = sin(90-d) in each quadrant. For example,
    * getCos(120) returns -sineTable[30] = -5000, and getCos(360) returns sineTable[90] = 10000.
    */
   public static final short getCos(int degrees) {
      if (degrees > 360) {
         degrees %= 360;
      }

      if (degrees < 0) {
         degrees = 360 - -degrees % 360;
      }

      if (degrees < 180) {
         if (degrees < 90) {
            return sineTable[90 - degrees];
         } else {
            return (short) (-sineTable[degrees - 90]);
         }
      } else {
         return (short) (degrees < 270 ? -sineTable[270 - degrees] : sineTable[degrees - 270]);
      }
   }

   public static final String getLabel(int index) {
      return labels[index];
   }

   /**
    * Returns null when the image cannot be created, so callers must check the result.
    */
   public static final Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println(new StringBuffer().append("Image :\"").append(path).append("\" load fail.").toString());
      }

      return image;
   }

   public static int nextRandom() {
      // Shifting left and then unsigned-right by one clears the sign bit, so the result is always
      // in 0..2^31-1.
      return random.nextInt() << 1 >>> 1;
   }

   /**
    * Both ends are inclusive. For example, randomRange(3, 5) takes a non-negative value modulo 3
    * and adds 3, giving 3, 4 or 5.
    */
   public static int randomRange(int min, int max) {
      return nextRandom() % (max - min + 1) + min;
   }

   // Reads record 1 when load is true, otherwise replaces the store's content with bytes.
   public static final byte[] accessRecordStore(boolean load, byte[] bytes, String storeName) {
      byte[] result = null;
      if (bytes == null && !load) {
         return null;
      } else {
         if (!load) {
            try {
               // Deleting first makes a save replace any old content. The exception when the store
               // does not exist yet is ignored.
               RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
         }

         RecordStore store = null;
         try {
            // After a successful delete the reopened store is empty, so a save goes through
            // addRecord and the data becomes record 1. Loading from an empty store leaves result
            // null.
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() == 0) {
               if (!load) {
                  store.addRecord(bytes, 0, bytes.length);
               }
            } else if (load) {
               result = store.getRecord(1);
            } else {
               store.setRecord(1, bytes, 0, bytes.length);
            }
         } catch (Exception e) {
         } finally {
            // The store is closed whatever happened. Any error while reading or writing just
            // leaves result null, and a save always returns null.
            if (store != null) {
               try {
                  store.closeRecordStore();
               } catch (Exception e) {
               }
            }
         }

         return result;
      }
   }

   public static void fillScreen(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, 128, 128);
   }

   /**
    * Draws the text one pixel left, right, up and down in the outline color, then once on top in
    * the text color, so the outline shows around every glyph.
    */
   public static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor) {
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.setColor(textColor);
      g.drawString(text, x, y, anchor);
   }

   // Reads a UTF-16 text resource line by line; the end of the stream ends the loop via the exception.
   private static String[] loadHelpText(String path) {
      char[][] lines = new char[30][40];
      int lineCount = 0;
      int column = 0;
      int[] lineLengths = new int[30];
      InputStream input = (new Object()).getClass().getResourceAsStream(path);
      DataInputStream stream = new DataInputStream(input);

      // skip the byte order mark
      try {
         stream.readChar();
      } catch (IOException e) {
      }

      while (true) {
         try {
            char c;
            // readChar reads two bytes in big-endian order, so the resource must be UTF-16 in that
            // order with lines ending in CR LF.
            if ((c = stream.readChar()) != '\r') {
               lines[lineCount][column++] = c;
               continue;
            }

            // A line is stored only when its CR is seen, so text after the last CR LF is never
            // returned.
            lineLengths[lineCount++] = column;
            column = 0;
            // skip the '\n' after '\r'
            stream.readChar();
         } catch (Exception e) {
            // Any exception ends reading, whether at the end of the stream or at an index past the
            // 30-line, 40-character buffers. The lines completed so far are returned.
            try {
               stream.close();
            } catch (IOException ce) {
            }

            String[] result = new String[lineCount];

            for (int line = 0; line < lineCount; ++line) {
               result[line] = String.valueOf(lines[line], 0, lineLengths[line]);
            }

            return result;
         }
      }
   }

   public static final String getMessage(int group, int index) {
      return messages[group][index];
   }

   /**
    * Cuts the text into consecutive pieces of width characters, with the last piece holding the
    * rest; width must be positive for the loop to advance. For example, 10 characters with width 4
    * give pieces of 4, 4 and 2, 8 characters give two pieces with no empty tail, and empty text
    * gives one empty string.
    */
   public static String[] splitText(String text, int width) {
      Vector parts = new Vector();
      int start = 0;

      for (int end = width; end < text.length() && end != -1; end += width) {
         parts.addElement(text.substring(start, end));
         start = end;
      }

      parts.addElement(text.substring(start));
      String[] result = new String[parts.size()];

      for (int index = 0; index < parts.size(); ++index) {
         result[index] = (String) parts.elementAt(index);
      }

      return result;
   }
}
