/*
 * Stands in for the applet host (a browser's Java plug-in or appletviewer), which JDK 17 no longer
 * has. It does the host's part and no more: java AppletFrame [name=value ...] hands the applet the
 * name=value pairs as the applet tag's parameters, sizes it width x height (600 x 400 when absent),
 * calls init() and start(), and ends the program when its window is closed.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletFrame extends Frame implements AppletStub {
  private final Map<String, String> params = new HashMap<>();
  final Applet applet;

  AppletFrame(Applet applet, String[] args) {
    super("sound");
    this.applet = applet;
    for (String arg : args) {
      int i = arg.indexOf('=');
      if (i > 0) params.put(arg.substring(0, i).toLowerCase(), arg.substring(i + 1));
    }
    applet.setStub(this);
    applet.setPreferredSize(
        new Dimension(sizeParameter("width", 600), sizeParameter("height", 400)));
    add("Center", applet);
    // pack() gives the applet its size and a peer, which init() needs for createImage; hidden, it
    // is not painted before init() ends.
    pack();
    applet.setVisible(false);
    applet.init();
    applet.setVisible(true);
    validate();
    // A listener, as the input method adds its own to the window, which then gets no old events.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
  }

  private int sizeParameter(String name, int absent) {
    String value = getParameter(name);
    return value == null ? absent : Integer.parseInt(value);
  }

  public static void main(String[] args) {
    AppletFrame frame = new AppletFrame(new sound(), args);
    frame.setVisible(true);
    frame.applet.start();
  }

  public String getParameter(String name) {
    return params.get(name.toLowerCase());
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return null;
  }

  public URL getCodeBase() {
    return null;
  }

  public AppletContext getAppletContext() {
    return null;
  }

  public void appletResize(int width, int height) {
  }
}
