/*
 * Stands in for sun.audio.AudioData, which the JDK no longer has: one sound, as 8-bit mu-law
 * bytes at 8000 samples a second, mono.
 */
package sun.audio;

public class AudioData {
  final byte[] buffer;

  public AudioData(byte[] buffer) {
    this.buffer = buffer;
  }
}
