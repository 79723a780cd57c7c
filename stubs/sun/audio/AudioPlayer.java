/*
 * Stands in for sun.audio.AudioPlayer, which the JDK no longer has: plays streams of 8-bit mu-law
 * bytes, 8000 a second, mono, through Java Sound, each on a daemon thread until it is stopped.
 */
package sun.audio;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer {
  public static final AudioPlayer player = new AudioPlayer();

  private static final AudioFormat FORMAT =
      new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, false);
  private final Map<InputStream, SourceDataLine> playing = new HashMap<>();

  public synchronized void start(InputStream in) {
    SourceDataLine line;
    try {
      line = AudioSystem.getSourceDataLine(FORMAT);
      line.open(FORMAT);
    } catch (Exception e) {
      System.err.println("No audio line, nothing is played: " + e);
      return;
    }
    playing.put(in, line);
    line.start();
    Thread t = new Thread(() -> play(in, line));
    t.setDaemon(true);
    t.start();
  }

  public synchronized void stop(InputStream in) {
    SourceDataLine line = playing.remove(in);
    // Closing the line ends a blocked write, and no later write of the playing thread gets through.
    if (line != null) line.close();
  }

  private synchronized boolean isPlaying(InputStream in, SourceDataLine line) {
    return playing.get(in) == line;
  }

  private void play(InputStream in, SourceDataLine line) {
    byte[] buf = new byte[400];
    try {
      while (isPlaying(in, line)) {
        int n = in.read(buf);
        if (n < 0) break;
        line.write(buf, 0, n);
      }
    } catch (IOException e) {
      System.err.println("Sound stream failed: " + e);
    }
    line.close();
  }
}
