import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of equal width side by side in one image. A frame is placed by its reference point
 * (refX, refY), so (x, y) names the same spot of the picture whatever its size.
 */
public final class Sprite {
   public int frameCount;
   private Image image;
   private int frameWidth;
   private int refX;
   private int refY;
   private int frame = 0;

   public Sprite(String path, int frameCount, int refX, int refY) {
      this.image = GameUtil.loadImage(path);
      this.frameCount = frameCount;
      this.frameWidth = this.image.getWidth() / frameCount;
      this.refX = refX;
      this.refY = refY;
   }

   public final void drawFrame(int frame, Graphics g, int x, int y) {
      this.drawAnchored(frame, g, x - this.refX, y - this.refY, Graphics.TOP | Graphics.LEFT);
   }

   public final void draw(Graphics g, int x, int y) {
      this.drawFrame(0, g, x, y);
   }

   public final void draw(Graphics g, int x, int y, int anchor) {
      this.drawAnchored(0, g, x - this.refX, y - this.refY, anchor);
   }

   // Places the frame by the anchor alone, without the reference point.
   public final void drawAnchored(Graphics g, int x, int y, int anchor) {
      this.drawAnchored(0, g, x, y, anchor);
   }

   // Draws the current frame, then steps to the next one, wrapping after the last.
   public final void drawAnimated(Graphics g, int x, int y) {
      this.drawFrame(this.frame, g, x, y);
      this.frame = (this.frame + 1) % this.frameCount;
   }

   private void drawAnchored(int frame, Graphics g, int x, int y, int anchor) {
      // An anchor with only a horizontal or only a vertical part, such as LEFT (4), throws in
      // drawRegion; the missing part is taken as TOP or LEFT.
      if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER | Graphics.BASELINE)) == 0) {
         anchor |= Graphics.TOP;
      }

      if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
         anchor |= Graphics.LEFT;
      }

      g.drawRegion(this.image, frame * this.frameWidth, 0, this.frameWidth, this.image.getHeight(), 0, x, y, anchor);
   }
}
