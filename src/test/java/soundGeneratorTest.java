/*
 * Checks the static mu-law coder int2ulaw against a fixed table. Also checks that a soundGenerator
 * at base 1000 with only cos 0 set yields a flat 0.5 period and drops index 20.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class soundGeneratorTest {
  @Test
  public void int2ulawCodesSegmentsSignAndClamp() {
    // Inputs pair up across each segment edge. 8160 and 100000 code like 8159, and every negative
    // lands below 0x80.
    int[] in = {0, 31, 32, 95, 96, 1000, 4063, 4064, 8159, 8160, 100000, -1, -1000, -100000};
    int[] out = {0xff, 0xf0, 0xef, 0xe0, 0xdf, 0xaf, 0x90, 0x8f, 0x80, 0x80, 0x80, 0x7f, 0x2f, 0x00};
    for (int i = 0; i < in.length; i++)
      assertEquals("int2ulaw(" + in[i] + ")", (byte) out[i], soundGenerator.int2ulaw(in[i]));
  }

  @Test
  public void constantTermIsHalfOfCos0AndHighIndicesAreIgnored() {
    soundGenerator g = new soundGenerator();
    g.changeBaseFrequency(1000);
    g.setCosCoeff(0, 1.0);
    g.setCosCoeff(20, 1.0);
    g.setSinCoeff(20, 1.0);
    g.update();
    assertEquals(8, g.yVal().length);
    for (double y : g.yVal()) assertEquals(0.5, y, 1e-12);
    assertEquals(0.0, g.getCosCoeff(20), 0.0);
    assertEquals(0.0, g.getSinCoeff(20), 0.0);
  }
}
