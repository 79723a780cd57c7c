/*
 * Stands in for sun.audio.ContinuousAudioDataStream, which the JDK no longer has: a stream that
 * repeats the bytes of an AudioData without end.
 */
package sun.audio;

import java.io.InputStream;

public class ContinuousAudioDataStream extends InputStream {
  private final byte[] buffer;
  private int pos = 0;

  public ContinuousAudioDataStream(AudioData data) {
    buffer = data.buffer;
  }

  public int read() {
    int b = buffer[pos] & 0xff;
    pos = (pos + 1) % buffer.length;
    return b;
  }
}
