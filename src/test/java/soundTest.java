/*
 * Runs the sound applet end to end. Each test builds an AppletFrame on the event thread, finds
 * controls by index in the applet's first panel, and sends them synthetic AWT events, waiting
 * until each is handled. Results are read from the getSin and getCos strings, from pixels of a 600
 * x 400 off-screen repaint, and from the bytes reaching target/out.ul. The @After hook tears each
 * frame down so no test inherits another's playback.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the applet as its host starts it (600 x 400), with the events a user makes. The sound goes
 * to target/out.ul, where the test run's .asoundrc points ALSA's default device.
 */
public class soundTest {
  /**
   * Indices into the control bar in add order. Indices 0, 2 and 3 are labels read by number.
   */
  private static final int BASE = 1, VALUE = 4, CHOICE = 5, PLAY = 6, STOP = 7, SQUARE = 8;
  /**
   * SIN_1F is the x of the sin 1f slider, with harmonics 18 pixels apart, so 11 is sin 0 and 47 is
   * sin 2. SIN_ROW and COS_ROW lie inside the sin and cos slider bands. AXIS = 225 is the middle
   * of the plot's 50..400 rows.
   */
  private static final int SIN_1F = 29, SIN_ROW = 70, COS_ROW = 300, AXIS = 50 + 175;
  private static final File OUT = new File("target/out.ul");
  private AppletFrame frame;
  private sound applet;

  private void start(String... args) throws Exception {
    // init() runs inside the constructor. The frame stays hidden and start() is never called, as
    // only AppletFrame.main does those.
    EventQueue.invokeAndWait(() -> frame = new AppletFrame(new sound(), args));
    applet = (sound) frame.applet;
  }

  @After
  public void close() throws Exception {
    EventQueue.invokeAndWait(() -> {
      applet.s.Stop();
      frame.dispose();
    });
  }

  private Component bar(int i) {
    // Component 0 of the applet is the Panel holding the controls, indexed in add order.
    return ((Panel) applet.getComponent(0)).getComponent(i);
  }

  private String text(int i) {
    Component c = bar(i);
    return c instanceof Label ? ((Label) c).getText()
        : c instanceof Button ? ((Button) c).getLabel() : ((TextField) c).getText();
  }

  private void on(AWTEvent e) throws Exception {
    // invokeAndWait returns only after the listeners ran, so the next assertion sees their effect.
    EventQueue.invokeAndWait(() -> ((Component) e.getSource()).dispatchEvent(e));
  }

  private void click(int button) throws Exception {
    on(new ActionEvent(bar(button), ActionEvent.ACTION_PERFORMED, ""));
  }

  private void choose(String item) throws Exception {
    Choice choice = (Choice) bar(CHOICE);
    // select() changes the Choice without firing an ItemEvent, so the event a user's pick makes is
    // sent by hand.
    choice.select(item);
    on(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
  }

  private void enterBase(String base) throws Exception {
    ((TextField) bar(BASE)).setText(base);
    // The text goes in first, then the action event that Enter would raise, with the text as its
    // command.
    on(new ActionEvent(bar(BASE), ActionEvent.ACTION_PERFORMED, base));
  }

  private void mouse(int id, int x, int y, int button) throws Exception {
    on(new MouseEvent(applet, id, 0, 0, x, y, 1, false, button));
  }

  private void move(int x, int y) throws Exception {
    mouse(MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON);
  }

  private void rightClick(int x, int y) throws Exception {
    move(x, y);
    mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3);
    mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON3);
  }

  /** The applet as a repaint shows it. */
  private BufferedImage shot() throws Exception {
    BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
    // update() paints into the image instead of the screen, so a repaint's pixels can be read back
    // at once.
    EventQueue.invokeAndWait(() -> applet.update(img.getGraphics()));
    return img;
  }

  private static int count(BufferedImage img, int rgb, int x0, int x1, int y0, int y1) {
    int n = 0;
    for (int x = x0; x < x1; x++)
      for (int y = y0; y < y1; y++)
        if ((img.getRGB(x, y) & 0xffffff) == rgb) n++;
    return n;
  }

  /** The topmost red row of each plot column. */
  private static int[] curve(BufferedImage img) {
    int[] top = new int[300];
    for (int x = 0; x < 300; x++)
      for (int y = 399; y > 50; y--)
        if ((img.getRGB(300 + x, y) & 0xffffff) == 0xff0000) top[x] = y;
    return top;
  }

  /** Checks that the blue ticks stand every period pixels and the curve repeats with them. */
  private static void assertPeriod(BufferedImage img, int period) {
    List<Integer> ticks = new ArrayList<>(), expected = new ArrayList<>();
    for (int x = 0; x < 300; x++) {
      if ((img.getRGB(300 + x, AXIS - 3) & 0xffffff) == 0x0000ff) ticks.add(x);
      // Expected ticks are the positive multiples of period below 300, so x = 0 is excluded.
      // Period 36 gives 36, 72, ..., 288.
      if (x > 0 && x % period == 0) expected.add(x);
    }
    assertEquals(expected, ticks);
    int[] top = curve(img);
    for (int x = 1; x + period < 299; x++)
      assertEquals("column " + x, top[x], top[x + period]);
  }

  /** Runs action, which starts a sound, and returns the first bytes that reach the device. */
  private byte[] heard(Task action) throws Exception {
    OUT.delete();
    action.run();
    // Deleting OUT first makes its length count only new bytes. Polling every 10 ms for about 5 s
    // collects 720 bytes, which is 20 periods of 36 or 40 of 18. Too few bytes fail assertRepeats
    // on length.
    for (int i = 0; i < 500 && OUT.length() < 720; i++) Thread.sleep(10);
    try (InputStream in = new FileInputStream(OUT)) {
      return in.readNBytes(720);
    }
  }

  private interface Task {
    void run() throws Exception;
  }

  private static void assertRepeats(byte[] b, int period) {
    assertEquals(720, b.length);
    for (int i = 0; i + period < b.length; i++)
      assertEquals("byte " + i, b[i], b[i + period]);
  }

  private void assertStops() throws Exception {
    click(STOP);
    // Length is sampled after Stop returns. At 8000 bytes a second, 100 ms more playback would add
    // about 800 bytes.
    long length = OUT.length();
    Thread.sleep(100);
    assertEquals(length, OUT.length());
  }

  private static String zeros(int n) {
    // Matches the coefficient strings, where every value ends with a comma: zeros(2) is 0.0,0.0,
    // with no space.
    return "0.0,".repeat(n);
  }

  @Test
  public void startShowsTheControlsSlidersAndSinPlot() throws Exception {
    start();
    // The first Sin label has two spaces before 1f, while hovering rewrites it with one.
    assertEquals(Arrays.asList("MSG1", "220.0", "MSG2", "Sin(  1f ) =", "0.0", "Play", "Stop"),
        Arrays.asList(text(0), text(1), text(2), text(3), text(4), text(PLAY), text(STOP)));
    assertFalse(((TextField) bar(VALUE)).isEditable());
    Choice choice = (Choice) bar(CHOICE);
    assertEquals("Sin", choice.getSelectedItem());
    assertEquals("User", choice.getItem(5));
    assertTrue(bar(SQUARE) instanceof Checkbox);
    assertEquals("0.0,1.0," + zeros(14), applet.getSin());
    BufferedImage img = shot();
    // Blue at (29, 60) shows the sin 1f knob at the top of its slider for the value 1.0.
    assertEquals(0x0000ff, img.getRGB(SIN_1F, 60) & 0xffffff);
    assertTrue(count(img, 0x00ff00, 0, 300, 50, 400) > 0);
    // The expected 36 samples per period is 8000 / 220 = 36.36 with the fraction dropped.
    assertPeriod(img, 36);
  }

  @Test
  public void presetsSetTheCoefficientsAndReplot() throws Exception {
    start();
    BufferedImage img = shot();
    int[] sin = curve(img);
    // Counts black pixels in the upper left of the plot. The count is 0 for the sine and nonzero
    // after Sawtooth, which shows the redraw.
    assertEquals(0, count(img, 0, 302, 420, 52, 90));
    choose("Cos");
    assertEquals(zeros(16), applet.getSin());
    assertEquals("0.0,1.0," + zeros(14), applet.getCos());
    choose("Sawtooth");
    // Values are cut to three decimals, not rounded: -1/6 = -0.1666 shows as -0.166, and 1/7 shows
    // as 0.142.
    assertEquals("0.0,1.0,-0.5,0.333,-0.25,0.2,-0.166,0.142,-0.125,0.111,-0.1,0.09,-0.083,0.076,"
        + "-0.071,0.066,", applet.getSin());
    assertEquals(zeros(16), applet.getCos());
    img = shot();
    assertFalse(Arrays.equals(sin, curve(img)));
    assertTrue(count(img, 0, 302, 420, 52, 90) > 0);
    choose("Square");
    assertEquals("0.0,0.954,0.0,0.318,0.0,0.19,0.0,0.136,0.0,0.106,0.0,0.086,0.0,0.073,0.0,0.063,",
        applet.getSin());
    assertEquals(zeros(16), applet.getCos());
    choose("Rectifier");
    assertEquals(zeros(16), applet.getSin());
    String rectifier = "0.954,0.0,-0.318,0.0,-0.063,0.0,-0.027,0.0,-0.015,0.0,-0.009,0.0,-0.006,"
        + "0.0,-0.004,0.0,";
    assertEquals(rectifier, applet.getCos());
    choose("User");
    assertEquals(rectifier, applet.getCos());
  }

  @Test
  public void baseFrequencySetsThePeriodAndRestartsTheSound() throws Exception {
    start();
    // Play comes first, so the new base must restart the sound for bytes to reach the freshly
    // deleted file.
    click(PLAY);
    byte[] b = heard(() -> enterBase("440"));
    // 8000 / 440 = 18.18, which gives 18 samples.
    assertRepeats(b, 18);
    // An in-range base stays as typed, while a clamped one is rewritten as a double.
    assertEquals("440", text(BASE));
    assertPeriod(shot(), 18);
  }

  @Test
  public void baseFrequencyOutOfRangeIsClamped() throws Exception {
    start();
    enterBase("2000");
    assertEquals("1000.0", text(BASE));
    // Clamped to 1000, the period is 8000 / 1000 = 8 samples.
    assertPeriod(shot(), 8);
    enterBase("10");
    assertEquals("20.0", text(BASE));
    // Clamped to 20, the period is 8000 / 20 = 400, wider than the 300-pixel plot. So no tick is
    // expected and no column pair is compared.
    assertPeriod(shot(), 400);
    enterBase("abc");
    assertEquals("20.0", text(BASE));
    assertPeriod(shot(), 400);
  }

  @Test
  public void playSendsTheLoopedWaveformAndStopEndsIt() throws Exception {
    start();
    byte[] b = heard(() -> click(PLAY));
    assertRepeats(b, 36);
    // mu-law of 1000 sin(2 pi i / 36): zero at 0, +1000 at 9, -1000 at 27
    assertEquals((byte) 0xff, b[0]);
    assertEquals((byte) 0xaf, b[9]);
    assertEquals((byte) 0x2f, b[27]);
    // Toggling sin 0, the gain, to 1 doubles the amplitude: 2000 at 9.
    b = heard(() -> rightClick(11, SIN_ROW));
    assertRepeats(b, 36);
    assertEquals((byte) 0xa0, b[9]);
    assertStops();
  }

  @Test
  public void mouseOverASliderShowsItsCoefficient() throws Exception {
    start();
    move(SIN_1F, SIN_ROW);
    assertEquals("Sin( 1f ) =", text(3));
    assertEquals("1.0", text(VALUE));
    move(SIN_1F, COS_ROW);
    assertEquals("Cos( 1f ) =", text(3));
    assertEquals("0.0", text(VALUE));
  }

  /** The row of the red centre mark of the sin 1f slider, visible while its knob is away. */
  private int centre() throws Exception {
    BufferedImage img = shot();
    // The scan starts below the knob, which covers the top near y = 60 for 1.0, and walks down.
    // With no red in the column, getRGB throws once y reaches 400.
    int y = 70;
    while ((img.getRGB(SIN_1F - 2, y) & 0xffffff) != 0xff0000) y++;
    return y;
  }

  @Test
  public void draggingAKnobSetsItsCoefficient() throws Exception {
    start();
    // h2 is the pixel distance from the slider top at y = 60, where the value is 1.0, down to the
    // centre mark, where it is 0.0.
    int centre = centre(), h2 = centre - 60;
    int[] sin = curve(shot());
    // A press away from the knob, at the top for 1.0, drags nothing.
    move(SIN_1F, centre);
    // The press hits the centre row, not the knob at the top, so dragging to y = 100 moves
    // nothing.
    mouse(MouseEvent.MOUSE_PRESSED, SIN_1F, centre, MouseEvent.BUTTON1);
    mouse(MouseEvent.MOUSE_DRAGGED, SIN_1F, 100, MouseEvent.NOBUTTON);
    mouse(MouseEvent.MOUSE_RELEASED, SIN_1F, 100, MouseEvent.BUTTON1);
    assertEquals("0.0,1.0,", applet.getSin().substring(0, 8));

    move(SIN_1F, 60);
    mouse(MouseEvent.MOUSE_PRESSED, SIN_1F, 60, MouseEvent.BUTTON1);
    mouse(MouseEvent.MOUSE_DRAGGED, SIN_1F, 61, MouseEvent.NOBUTTON);
    // One pixel below the top gives (h2 - 1) / h2, cut to three decimals. For h2 = 100 that is
    // 0.99.
    assertEquals(String.valueOf((int) (1000.0 * (h2 - 1) / h2) / 1000.0), text(VALUE));
    mouse(MouseEvent.MOUSE_DRAGGED, SIN_1F, centre, MouseEvent.NOBUTTON);
    mouse(MouseEvent.MOUSE_RELEASED, SIN_1F, centre, MouseEvent.BUTTON1);
    assertEquals("0.0", text(VALUE));
    assertEquals(zeros(16), applet.getSin());
    assertEquals("User", ((Choice) bar(CHOICE)).getSelectedItem());
    BufferedImage img = shot();
    assertEquals(0x0000ff, img.getRGB(SIN_1F, centre) & 0xffffff);
    assertTrue((img.getRGB(SIN_1F - 4, 60) & 0xffffff) != 0x0000ff);
    assertFalse(Arrays.equals(sin, curve(img)));
  }

  @Test
  public void rightClickTogglesACoefficient() throws Exception {
    start();
    // SIN_1F + 18 is the sin 2 slider. One right click sets it from 0.0 to 1.0, and a second sets
    // it back.
    rightClick(SIN_1F + 18, SIN_ROW);
    assertEquals("0.0,1.0,1.0,", applet.getSin().substring(0, 12));
    assertEquals("User", ((Choice) bar(CHOICE)).getSelectedItem());
    rightClick(SIN_1F + 18, SIN_ROW);
    assertEquals("0.0,1.0,0.0,", applet.getSin().substring(0, 12));
    // Released above the sliders, the right-click still ends: a left click then toggles nothing.
    move(SIN_1F + 18, SIN_ROW);
    mouse(MouseEvent.MOUSE_PRESSED, SIN_1F + 18, SIN_ROW, MouseEvent.BUTTON3);
    mouse(MouseEvent.MOUSE_RELEASED, SIN_1F + 18, 20, MouseEvent.BUTTON3);
    move(SIN_1F + 36, SIN_ROW);
    mouse(MouseEvent.MOUSE_PRESSED, SIN_1F + 36, SIN_ROW, MouseEvent.BUTTON1);
    mouse(MouseEvent.MOUSE_RELEASED, SIN_1F + 36, SIN_ROW, MouseEvent.BUTTON1);
    // The right press and release toggled sin 2 to 1.0 although the release lay off the sliders,
    // while sin 3 stayed 0.0.
    assertEquals("0.0,1.0,1.0,0.0,", applet.getSin().substring(0, 16));
  }

  @Test
  public void checkboxAddsTheSquaredCurve() throws Exception {
    start();
    Checkbox box = (Checkbox) bar(SQUARE);
    // setState fires no ItemEvent, so the event is sent by hand.
    box.setState(true);
    on(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.SELECTED));
    assertTrue(count(shot(), 0xffff00, 300, 600, 50, 400) > 0);
    box.setState(false);
    on(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.DESELECTED));
    assertEquals(0, count(shot(), 0xffff00, 300, 600, 50, 400));
  }

  @Test
  public void pageParametersReplaceTextsAndChoices() throws Exception {
    // AppletFrame lowercases parameter names, so STOP matches stop. The comma list in wtype
    // replaces the Choice items.
    start("play=Start", "STOP=Halt", "MSG1=Base", "MSG2=Coef", "wtype=A,B,C");
    assertEquals(Arrays.asList("Base", "Coef", "Start", "Halt"),
        Arrays.asList(text(0), text(2), text(PLAY), text(STOP)));
    Choice choice = (Choice) bar(CHOICE);
    assertEquals(Arrays.asList("A", "B", "C"),
        Arrays.asList(choice.getItem(0), choice.getItem(1), choice.getItem(2)));
    assertEquals(3, choice.getItemCount());
    // With no "User" entry, a hand edit leaves the selection where it is.
    rightClick(SIN_1F + 18, SIN_ROW);
    assertEquals("0.0,1.0,1.0,", applet.getSin().substring(0, 12));
    assertEquals("A", choice.getSelectedItem());
    // With sin 2 also on, bytes still repeat every 36, since the second harmonic's period of 18
    // divides 36.
    assertRepeats(heard(() -> click(PLAY)), 36);
    assertStops();
  }

  @Test
  public void pageScriptSetsAndGetsCoefficients() throws Exception {
    start();
    int centre = centre(), h2 = centre - 60;
    EventQueue.invokeAndWait(() -> {
      applet.setSin("1", "0.12345");
      applet.setCos("2", "-0.5555");
      applet.setSin("0", "2");
    });
    // Values are cut to three decimals: 0.12345 reads back as 0.123 and -0.5555 as -0.555, while
    // sin 0 takes 2.0.
    assertEquals("2.0,0.123," + zeros(14), applet.getSin());
    assertEquals("0.0,0.0,-0.555," + zeros(13), applet.getCos());
    BufferedImage img = shot();
    assertTrue((img.getRGB(SIN_1F - 4, 60) & 0xffffff) != 0x0000ff);
    // The sin 1f knob sits 0.12345 * h2 pixels, truncated to whole pixels, above the centre mark.
    assertEquals(0x0000ff, img.getRGB(SIN_1F, centre - (int) (0.12345 * h2)) & 0xffffff);
  }
}
