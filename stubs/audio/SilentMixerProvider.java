// Stand-in for the phone's audio device, which these machines don't have: a Java Sound mixer
// whose one kind of line takes the bytes at the pace of their format and drops them, so that
// the MIDI player can be created and play.
package audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
   static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "An audio device that drops the sound", "1.0") {
   };
   static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat(44100, 16, 2, true, false));

   public Mixer.Info[] getMixerInfo() {
      return new Mixer.Info[] {INFO};
   }

   public Mixer getMixer(Mixer.Info info) {
      if (info != INFO) {
         throw new IllegalArgumentException("not this provider's mixer");
      }
      return new SilentMixer();
   }

   /** Methods that a mixer and a line share: opening, closing and no controls. */
   abstract static class SilentDevice implements Line {
      boolean open;

      public void open() {
         this.open = true;
      }

      public void close() {
         this.open = false;
      }

      public boolean isOpen() {
         return this.open;
      }

      public Control[] getControls() {
         return new Control[0];
      }

      public boolean isControlSupported(Control.Type type) {
         return false;
      }

      public Control getControl(Control.Type type) {
         throw new IllegalArgumentException("no controls");
      }

      /**
       * Listeners are dropped, so no LineEvent ever reaches them, where a Java Sound line sends
       * one on open, close, start and stop.
       */
      public void addLineListener(LineListener listener) {
      }

      public void removeLineListener(LineListener listener) {
      }
   }

   static final class SilentMixer extends SilentDevice implements Mixer {
      public Mixer.Info getMixerInfo() {
         return INFO;
      }

      public Line.Info getLineInfo() {
         return new Line.Info(Mixer.class);
      }

      public Line.Info[] getSourceLineInfo() {
         return new Line.Info[] {LINE};
      }

      public Line.Info[] getTargetLineInfo() {
         return new Line.Info[0];
      }

      public Line.Info[] getSourceLineInfo(Line.Info info) {
         return this.isLineSupported(info) ? this.getSourceLineInfo() : new Line.Info[0];
      }

      public Line.Info[] getTargetLineInfo(Line.Info info) {
         return new Line.Info[0];
      }

      public boolean isLineSupported(Line.Info info) {
         return info.getLineClass().isAssignableFrom(SourceDataLine.class);
      }

      public Line getLine(Line.Info info) {
         if (!this.isLineSupported(info)) {
            throw new IllegalArgumentException("only source data lines");
         }
         return new SilentLine();
      }

      public int getMaxLines(Line.Info info) {
         return AudioSystem.NOT_SPECIFIED;
      }

      /**
       * Empty even while lines from getLine are open, unlike a Java Sound mixer, which lists its
       * open source lines.
       */
      public Line[] getSourceLines() {
         return new Line[0];
      }

      public Line[] getTargetLines() {
         return new Line[0];
      }

      public void synchronize(Line[] lines, boolean maintainSync) {
         throw new IllegalArgumentException("no synchronization");
      }

      public void unsynchronize(Line[] lines) {
      }

      public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
         return false;
      }
   }

   static final class SilentLine extends SilentDevice implements SourceDataLine {
      private AudioFormat format = LINE.getFormats()[0];
      private int bufferSize;
      private boolean running;
      private long frames;

      public void open(AudioFormat format, int bufferSize) {
         this.format = format;
         this.bufferSize = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() * format.getFrameSize() / 2;
         this.open();
      }

      public void open(AudioFormat format) {
         this.open(format, AudioSystem.NOT_SPECIFIED);
      }

      // Takes as long as playing the bytes would, then drops them.
      public int write(byte[] bytes, int offset, int length) {
         int count = length / this.format.getFrameSize();
         try {
            Thread.sleep((long) (count * 1000L / this.format.getFrameRate()));
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
         this.frames += count;
         return length;
      }

      public Line.Info getLineInfo() {
         return LINE;
      }

      /**
       * Returns at once, while a Java Sound line's drain waits until queued data has played.
       */
      public void drain() {
      }

      public void flush() {
      }

      public void start() {
         this.running = true;
      }

      public void stop() {
         this.running = false;
      }

      public boolean isRunning() {
         return this.running;
      }

      public boolean isActive() {
         return this.running;
      }

      public AudioFormat getFormat() {
         return this.format;
      }

      public int getBufferSize() {
         return this.bufferSize;
      }

      /**
       * Always the whole buffer size, since no bytes are queued; a Java Sound line reports only
       * the free space.
       */
      public int available() {
         return this.bufferSize;
      }

      public int getFramePosition() {
         return (int) this.frames;
      }

      public long getLongFramePosition() {
         return this.frames;
      }

      public long getMicrosecondPosition() {
         return (long) (this.frames * 1000000L / this.format.getFrameRate());
      }

      public float getLevel() {
         return AudioSystem.NOT_SPECIFIED;
      }
   }
}
