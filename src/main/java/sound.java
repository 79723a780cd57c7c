/*
 * Draws and edits a set of sine and cosine harmonic coefficients and plays the resulting tone
 * through a soundGenerator. init lays out a control panel. It splits the area below that panel
 * into a left half of vertical sliders, a sin row over a cos row for harmonics 0 to maxN, and a
 * right half showing the summed waveform, each drawn into its own off-screen image. The wave-type
 * selector fills the coefficients through setupSound, the mouse handlers move or toggle single
 * coefficients, and update copies both images below the panel. The slider geometry computed at the
 * end of init is shared by the mouse handlers and drawLevel.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class sound extends Applet {
  /**
   * Height kept at the top for the control panel; every mouse handler subtracts it, so y is
   * measured from the top of the images.
   */
  int yOffset = 50;
  Dimension d;
  Dimension plotArea;
  Dimension controlArea;
  /**
   * levelWidth is a left margin before the first slider. y1 and y2 become the tops of the sin and
   * cos slider bands in init.
   */
  private int levelWidth = 20, dy = 5, x1 = levelWidth, x2, x0, y1, y2;
  Image img1, img2;
  Graphics g1, g2;
  private FontMetrics fm;
  private int stringHeight;
  soundGenerator s;


  private Label labelID,labelId;
  private TextField tBase,tVal;
  private Choice choice;
  /**
   * The selected index, not its text, picks the shape in setupSound, so a wtype parameter only
   * relabels entries.
   */
  String[] type = {"Sin", "Cos", "Sawtooth","Square","Rectifier", "User"};
  private int nType = type.length;
  private final Color bgColor = Color.lightGray;
  private double base = 220.0;


  String rts;
  /**
   * Each text can be replaced by the applet parameter of the same name; action finds the buttons
   * by comparing against these strings.
   */
  String[] STR = {"Play", "Stop", "MSG1", "MSG2"};

  Checkbox cb;


  public void init() {
	   // パラメータ名をWWWファイル側から読み込む
    for (int i = 0; i < STR.length; i++) {
      if ((rts = getParameter(STR[i])) != null)
        STR[i] = rts;
    }

    setBackground(bgColor);

    Panel panel = new Panel();
    panel.add(new Label(STR[2]));
    panel.add(tBase = new TextField(String.valueOf(base), 3));
    panel.add(new Label(STR[3]));
    panel.add(labelID = new Label("Sin(  1f ) ="));
    panel.add( tVal = new TextField("0.0", 5));
    tVal.setEditable(false);
    panel.add(choice = new Choice());
    if ((rts = getParameter("wtype")) != null) {
      int n = rts.length();
      // Splits wtype on commas: "A,B" gives "A" (i=0, j=1), then indexOf returns -1 < i, so j=n
      // and "B" is added; an empty string adds nothing.
      for (int j, i = 0; i < n; i = j + 1) {
        j = rts.indexOf(',', i);
        if (j < i)j = n;
        choice.addItem(rts.substring(i, j));
      }

    } else {
      for (int i = 0; i < nType; i++)
        choice.addItem(type[i]);

    }

    panel.add(new Button(STR[0]));
    panel.add(new Button(STR[1]));
    panel.add(cb = new Checkbox());
    add("North", panel);



    s = new soundGenerator();

    // For a 600x400 applet: x2=300, h=350, plotArea is 300x350, controlArea is 280x172, and the
    // cos band starts at y2=177.
    d = size();
    x2 = d.width / 2;
    h = d.height - yOffset;
    plotArea = new Dimension(d.width / 2, h);
    controlArea = new Dimension(d.width / 2 - levelWidth, (h - dy) / 2);
    y2 = (y1 = 0) + controlArea.height + dy;
    img1 = createImage(plotArea.width, plotArea.height);
    g1 = img1.getGraphics();
    fm = g1.getFontMetrics();
    stringHeight = fm.getHeight();


    img2 = createImage(plotArea.width, plotArea.height);
    g2 = img2.getGraphics();

    pX = new int[plotArea.width];
    pY = new int[plotArea.width];
    pY2 = new int[plotArea.width];
    for (int i = 0; i < plotArea.width; i++) {
      pX[i] = i;
    }


    // Continuing the example with a 15-pixel font: w=18, x0=2, h=137, h2=68, ya=10, yb=147,
    // yac=78, yc=187, yd=324, ycc=255, xmax=289.
    w = controlArea.width / maxN;
    w2 = w / 2;
    x0 = x1 - w;
    // h held the plot height above; from here on it is the slider track length, and h2 is the
    // number of pixels per unit of coefficient.
    h = controlArea.height - 2 * dh - stringHeight;
    h2 = h / 2;
    ya = y1 + dh;
    ya1 = ya - size;

    yb = ya + h;
    yb1 = yb + size;
    yac = (ya + yb) / 2;
    yc = y2 + dh;
    yc1 = yc - size;
    yd = yc + h;
    yd1 = yd + size;
    ycc = (yc + yd) / 2;
    xmax = controlArea.width + w / 2;
    pyc = plotArea.height / 2;
    pw = plotArea.width;
    // Loops only fill indices 1 to width-2, so both ends stay on the axis and the closing edge of
    // each polygon runs along it.
    pY[pw - 1] = pY[0] = pyc;
    pY2[pw - 1] = pY2[0] = pyc;
    // The generator needs its period before reset fetches yVal, because drawPlot indexes that
    // array modulo the period.
    s.changeBaseFrequency(base);
    reset();

  }
  private int maxN = 15;
  private int w, w2, ya, yb, yc,  yd, yac, ycc, dh = 10,
            h, h2, pyc, pw;
  private int[] pX, pY, pY2;
  double[] yVal;
  private int ya1, yb1, yc1, yd1;
  private double soundLevel = .5;
  /**
   * Refetches yVal after setupSound because changeBaseFrequency replaces the generator's array.
   * Clearing row drops any hover selection.
   */
  void reset() {
    row = -1;
    setupSound();
    yVal = s.yVal();
    clear();
    repaint();

  }
/****************************************************************************
Type: sin, cos, sawtooth, square, rectifier, user
*****************************************************************************/
  boolean square = false;
  /**
   * Only indices 0 to maxN are written, so generator entries above maxN keep their values. Index 5
   * and any later entries fall to default and leave every coefficient as edited.
   */
  void setupSound() {
    switch (choice.getSelectedIndex()) {
    case 0: //sin
      for (int i = 0; i <= maxN; i++) {
        s.setSinCoeff(i, 0.0);
        s.setCosCoeff(i, 0.0);
      }
      s.setSinCoeff(1, 1.0);
      funString = "";
      break;
    case 1: //cos
      for (int i = 0; i <= maxN; i++) {
        s.setSinCoeff(i, 0.0);
        s.setCosCoeff(i, 0.0);
      }
      s.setCosCoeff(1, 1.0);
      funString = "";
      break;
    case 2: //sawtooth
      {
/**************************************************************************
 * f(t) = SUM(n=1 to N) (-1)^(n+1)/n * sin(n omega t)
 **************************************************************************/
        double sign = 1.0;
        s.setSinCoeff(0, 0.0);
        s.setCosCoeff(0, 0.0);
        // Alternating signs give sin coefficients 1, -0.5, 0.333, -0.25 and so on.
        for (int i = 1; i <= maxN; i++) {
          s.setSinCoeff(i, sign / i);
          sign *= -1.0;
          s.setCosCoeff(i, 0.0);
        }
        funString = "1/n, all";
      }
      break;
    case 3: //square
      /*
       f(t) = (3/pi) * SUM(n == odd, 1 to N)(1/n) * sin(n omega t)
       */
      dtmp = 0.954929658551372;
      // Only odd harmonics get dtmp / n; every cos term and every even sin term is zeroed.
      for (int i = 0; i <= maxN; i++) {
          if (i % 2 == 1)
            s.setSinCoeff(i, dtmp / i);
          else
            s.setSinCoeff(i, 0.0);
        s.setCosCoeff(i, 0.0);
      }
      funString = "1/n,odd";
      break;
    case 4: //rectifier
      dtmp = 0.954929658551372;
      s.setCosCoeff(0, dtmp);
      s.setSinCoeff(0, 0.0);
      // Even n gives dtmp / (1 - n*n), so n=2 gives dtmp / -3 and n=4 gives dtmp / -15; odd cos
      // terms and all sin terms are zero.
      for (int i = 1; i <= maxN; i++) {
          if (i % 2 == 0)
            s.setCosCoeff(i, dtmp / (1.0 - i * i));
          else
            s.setCosCoeff(i, 0.0);
          s.setSinCoeff(i, 0.0);
      }
      funString = "1/(1-n*n),even";
      break;
    default:
    }
  }
  private boolean soundOn = false;
  private int harmonic, xmax, ids;
  public boolean action(Event evt, Object what) {


    if (evt.target instanceof Button) {
      String msg = (String) what;
      if(msg.equals(STR[0])){
        soundOn = true;
        s.Play();
      }else
        if(msg.equals(STR[1])){
          s.Stop();
          soundOn=false;
        }

    } else if (evt.target instanceof Choice)
      reset();

    else if (evt.target instanceof TextField) {
      try {
        // On bad input base keeps its old value, and the clamp and regeneration below still run.
        base = Double.valueOf(tBase.getText()).doubleValue();
      } catch (NumberFormatException e) {
        // A field that holds no number goes back to the base in use.
        tBase.setText(String.valueOf(base));
      }

       // The clamp keeps the generator period, (int)(8000 / base) samples, between 8 and 400.
       if (base > 1000)  {
         base = 1000;
         tBase.setText(String.valueOf(base));
       }
       else if(base <20) {
         base = 20;
         tBase.setText(String.valueOf(base));
       }
      // changeBaseFrequency replaces the sample array, so reset has to follow to refetch it.
      s.changeBaseFrequency(base);
      reset();
    }else if(evt.target instanceof Checkbox){
        square = cb.getState();
        drawPlot();
        repaint();
    }

    return true;
  }

  private int row = -1;
  public boolean mouseMove(Event evt, int x, int y){
    y -= yOffset;
    // While dragging, row and harmonic stay as they were set at the press.
    if(dragging) return false;
    if (y < 0) return false;
    // Points at or beyond xmax are outside the sliders and leave row unchanged.
    if (x < xmax) {
      x -= x0;
      if (y > ya1 && y < yb1) /* sin f */{
         row = SIN;
         // Slider i is centred at 11 + 18i in the example. With x0=2 and w=18, x from 2+18i to
         // 19+18i gives harmonic i.
         harmonic = x / w;
         labelID.setText("Sin( "+String.valueOf(harmonic)+"f ) =");
         tVal.setText(String.valueOf(s.getSinCoeff(harmonic)));
       }
      else if (y > yc1 && y < yd1) /* cos f */ {
         row = COS;
         harmonic = x / w;
         labelID.setText("Cos( "+String.valueOf(harmonic)+"f ) =");
         tVal.setText(String.valueOf(s.getCosCoeff(harmonic)));
      }
      else
        row = -1;
    }
    return true;
  }
  private boolean dragging = false, rightClick = false;
  private double dtmp;
  public boolean mouseDown(Event evt, int x, int y){

     y -= yOffset;
    if (y < 0) return false;
    // Only a press whose modifiers equal exactly META_MASK counts as a right click.
    if (evt.modifiers == Event.META_MASK)
        rightClick = true;
    switch(row){
    case SIN: /* sin(harmonic f): */
         if(rightClick){
           // Erasing has to come before the change, because drawLevel places the knob from the
           // current coefficient.
           drawLevel(harmonic,SIN, bgColor);
           if(s.getSinCoeff(harmonic)== 0.0)
              s.setSinCoeff(harmonic,1.0);
           else
              s.setSinCoeff(harmonic,0.0);
           drawLevel(harmonic, SIN, Color.blue);

         }else{
            // The knob centre is yac - coefficient*h2, so a drag starts only when the press lands
            // within size pixels of it vertically.
            if(Math.abs(yac - y-s.getSinCoeff(harmonic)*h2) < size)
               dragging = true;
         }
         // A hand edit moves the selector to entry nType-1, "User" in the built-in list, whose
         // setup leaves the coefficients untouched; a shorter wtype list has no such entry.
         if (nType <= choice.countItems()) choice.select(nType-1);
         break;
    case COS: /* cos(harmonic f) */
         if(rightClick){
           drawLevel(harmonic,COS, bgColor);
           if(s.getCosCoeff(harmonic)== 0.0)
              s.setCosCoeff(harmonic,1.0);
           else
              s.setCosCoeff(harmonic,0.0);
           drawLevel(harmonic, COS, Color.green);
         }else{
           if(Math.abs(ycc - y -s.getCosCoeff(harmonic)*h2)<size)
              dragging = true;
         }
         if (nType <= choice.countItems()) choice.select(nType-1);
         break;
    default: break;
    }
    return true;
  }

  public boolean mouseDrag(Event evt, int x, int y){
    y -= yOffset;
    if (y < 0) return false;
    if(!dragging) return false;
    switch(row){
       case SIN: /* sin(harmonic f): */
            // The coefficient becomes (yac - y) / h2, truncated to three decimals: with yac=78 and
            // h2=68, y=44 gives 0.5.
            if(y > ya && y < yb){
              drawLevel(harmonic,SIN, bgColor);
              s.setSinCoeff(harmonic,
                    dtmp=(int)(1000.0*(yac -y)/h2)/1000.0);
              tVal.setText(String.valueOf(dtmp));
              drawLevel(harmonic, SIN, Color.blue);
              repaint();
            }
            break;
       case COS: /* cos(harmonic f) */
            if(y > yc && y < yd){
              drawLevel(harmonic, COS, bgColor);
              s.setCosCoeff(harmonic,
                 dtmp=(int)(1000.0*(ycc-y)/h2)/1000.0);
              tVal.setText(String.valueOf(dtmp));
              drawLevel(harmonic, COS, Color.green);
              repaint();
           }
        break;
        default: break;
    }
    return true;
  }
  public boolean mouseUp(Event evt, int x, int y){
    y -= yOffset;
    // A press on a slider ends here even when the mouse is released above the sliders.
    if (y < 0 && !dragging && !rightClick) return false;
    dragging = false;
    rightClick = false;
    repaint();

    // Play recomputes the buffers and replaces the running stream, so an edit is heard once the
    // mouse is released.
    if(soundOn) s.Play();
    row =-1;
    return true;
  }

  /**
   * label[0] is empty because harmonic 0 carries no frequency label.
   */
  String[] label = {"", "f", "2f", "3f", "4f", "5f", "6f", "7f", "8f", "9f",
    "10f", "11f", "12f", "13f", "14f", "15f"}; int size = 6, size2 = 2 * size;
/****************************************************************************/
  private final int SIN = 0;
  private final int COS = 1;
  private int xi, yyc;
  private double amplitude, yPixels;
/****************************************************************************/
  void clear() {
    g1.setColor(bgColor);
    g1.fillRect(0, 0, plotArea.width, plotArea.height);
    g1.setColor(Color.black);
    // x follows the same slider centres that drawLevel computes.
    int x = x1 - w / 2;
    for (int i = 0; i <= maxN; i++) {
       drawLevel(i, SIN, Color.blue);
       drawLevel(i, COS, Color.green);
       g1.setColor(Color.black);
       // Even harmonics are labelled under the sin track and odd ones above the cos track, so
       // neighbouring labels never share a line.
       if (i % 2 == 0) {
          g1.drawString(label[i],
              x - fm.stringWidth(label[i]) / 2, yb+stringHeight);
       } else {
          g1.drawString(label[i], x - fm.stringWidth(label[i]) / 2, yc - 5);
       }
       x += w;
    }
    g1.setColor(Color.red);
    g1.drawString("sin", 2, yb+stringHeight);
    g1.drawString("cos", 2, yc - size);
  }

  /**
   * Drawing with bgColor erases the knob without redrawing its track; the other colours redraw the
   * track and a red zero mark at its centre.
   */
  void drawLevel(int i, int type, Color c) {
    g1.setColor(Color.black);
    xi = x1 - w / 2 + i * w;
    if (type == SIN) {
      // yyc is the knob's top edge, size pixels above its centre, which is offset from the zero
      // line by coefficient*h2.
      yyc = yac - size - (int) (s.getSinCoeff(i) * h2);
      if (c != bgColor) {
        g1.draw3DRect(xi - 1, ya, 2, h, false);
        g1.setColor(Color.red);
        g1.drawLine(xi - 2, yac, xi + 2, yac);
      }
    } else if (type == COS) {
      yyc = ycc - size - (int) (s.getCosCoeff(i) * h2);
      if (c != bgColor) {
        g1.setColor(bgColor);
        g1.draw3DRect(xi - 1, yc, 2, h, false);
        g1.setColor(Color.red);
        g1.drawLine(xi - 2, ycc, xi + 2, ycc);
      }
    }
    g1.setColor(c);
    g1.fillOval(xi - size, yyc, size2, size2);
  }

  String funString;
  private double scale = 1./40.;
  void drawPlot() {
     g2.setColor(bgColor);
     g2.fillRect(0,0,plotArea.width, plotArea.height);
     g2.setColor(Color.black);
     g2.drawRect(0,0,plotArea.width-1, plotArea.height-1);
     g2.drawLine(0, pyc, pw, pyc);
     g2.drawString(funString, 5, 2*stringHeight);
     s.update();

     // sinCoeff[0] scales the curve: 0 gives 50 pixels per unit and 1 gives 100.
     amplitude= 50.0*(s.getSinCoeff(0)+1);
     for(int i=1;i< plotArea.width-1;i++){
        // The modulo repeats one stored period across the whole plot width.
        pY[i] = pyc -(int)(yPixels=(amplitude*yVal[i % s.period]));
        // The squared curve is scaled by 1/40; yPixels = 50 gives 62 pixels.
        pY2[i] = pyc - (int)(yPixels*yPixels*scale);
      }
      g2.setColor(Color.yellow);
      if(square) g2.drawPolygon(pX, pY2, plotArea.width);
      g2.setColor(Color.red);
      g2.drawPolygon(pX, pY, plotArea.width);

      g2.setColor(Color.blue);
      // One tick at the end of each period, at multiples of s.period pixels.
      for(int i = s.period;i< plotArea.width;i+= s.period){
         g2.drawLine(i, pyc - 5, i, pyc + 5);
      }

  }
  /**
   * clear redraws every slider; update only rebuilds the plot and copies both images.
   */
  public void paint(Graphics g) {
    clear();
    update(g);
  }

  public void update(Graphics g) {
    if (g1 != null)drawPlot();
    g.drawImage(img1,0, yOffset, this);
    g.drawImage(img2,x2, yOffset, this);
  }

  /**
   * Truncates toward zero to three decimals and adds ".0" to whole numbers: 0.33333 gives "0.333".
   */
  String d2String(double x){
     String s = String.valueOf((float ) (((int)(x*1000))/1000.0));
     if(s.indexOf(".") == -1) return s+".0";
     return s;
  }
  /**
   * Parses both strings, so bad input throws; the knob is erased before the coefficient changes.
   */
  public void setCos(String s, String val){
     harmonic = Integer.parseInt(s);
     drawLevel(harmonic, COS, bgColor);
     this.s.setCosCoeff(harmonic, Double.valueOf(val).doubleValue());
     drawLevel(harmonic, COS, Color.green);
  }
  public void setSin(String s, String val){
     harmonic = Integer.parseInt(s);
     drawLevel(harmonic, SIN, bgColor);
     this.s.setSinCoeff(harmonic, Double.valueOf(val).doubleValue());
     drawLevel(harmonic, SIN, Color.blue);
  }
  public String getCos(){
     String s = "";
     // Covers harmonics 0 to maxN, each value followed by a comma, the last one included.
     for(int i=0;i<=maxN;i++)
       s +=d2String(this.s.getCosCoeff(i))+(",");
     return s;
  }
  public String getSin(){
     String s = "";
     for(int i=0;i<=maxN;i++)
       s +=d2String(this.s.getSinCoeff(i))+(",");
     return s;
  }

}
