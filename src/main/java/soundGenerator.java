/*
 * Holds sine and cosine coefficients, builds one period of their sum as doubles for plotting and
 * as mu-law bytes, and plays those bytes as a repeating stream. Setters only clear soundSetup;
 * update recomputes when it is false, and Play calls update before starting a stream.
 * changeBaseFrequency resizes both buffers and restarts playback if a stream exists.
 */
import java.io.InputStream;

import sun.audio.AudioData;
import sun.audio.AudioPlayer;
import sun.audio.ContinuousAudioDataStream;

class soundGenerator {
  private int maxK = 20;
  public int period = 220;
  private byte[] record = new byte[period];
  private double [] Y = new double[period];
  private static double SAMPLE_RATE = 8000;
  private double omega;
  public double [] cosCoeff = new double[maxK], sinCoeff = new double[maxK];
  private InputStream soundStream;
  private boolean soundSetup = false;
  private double amplitude;
   soundGenerator(){
     omega = 2.0*Math.PI/period;
     soundSetup=false;
   }
   public void changeBaseFrequency(double base){
      // With base 220 this gives (int)(8000/220) = 36 samples per period.
      period = (int) (SAMPLE_RATE/base);
      record = new byte[period];
      Y = new double[period];
      omega = 2.0*Math.PI/period;
      // the buffers were replaced, so they must be recomputed
      soundSetup = false;
      update();
      // Stop sets soundStream to null, so only a tone that is playing is restarted.
      if(soundStream != null){
        Stop();
        Play();
      }
   }

   double[] yVal(){
      return Y;
   }
   double baseFrequency(){
     return SAMPLE_RATE/period;
   }

   /**
    * Indices at or above maxK are ignored, but the flag is still cleared.
    */
   void setCosCoeff(int i,double b){
      if(i< maxK)cosCoeff[i] = b;
      soundSetup=false;
   }

   void setSinCoeff(int i,double a){
      if(i< maxK) sinCoeff[i] = a;
      soundSetup=false;
   }
   double getCosCoeff(int i){
      if(i< maxK)return cosCoeff[i];
      return 0.0;
   }

   double getSinCoeff(int i){
      if(i< maxK) return  sinCoeff[i];
      return 0.0;
   }


  /**
   * Stops any earlier stream before starting one built on the current record array.
   */
  public void Play() {
      update();

      try{
         if (soundStream != null)
             AudioPlayer.player.stop(soundStream);
         soundStream =
                new ContinuousAudioDataStream(new AudioData(record));
         AudioPlayer.player.start(soundStream);
      } catch (SecurityException e) {
         // no permission to play audio; ignore
      }
    }


  public void Stop() {
      if(soundStream != null)
         try{
            AudioPlayer.player.stop(soundStream);
            soundStream = null;
         }
         catch (SecurityException e) {
            // no permission to stop audio; ignore
         }
  }

  public void update(){
     if(!soundSetup) Calc();
  }
  double maxY;


/**************
  Fills the waveform and the mu-law sound buffer from the Fourier coefficients.
***************/
  public void Calc() {
    // sinCoeff[0] sets the volume, since sin(0) adds nothing to the sum: 0 gives 1000 and 1 gives
    // 2000.
    amplitude= 1000*(sinCoeff[0]+1);
    for (int i = 0; i < period; i++) {
        double arg = i*omega,
            y = 0.0;
        // Half the zeroth cos coefficient is a constant offset; harmonics 1 to maxK-1 are summed
        // below.
        y += (cosCoeff[0]/2.0);
        for(int j = 1;j < maxK;j++){
            y+= cosCoeff[j]*Math.cos(arg*j) +sinCoeff[j]*Math.sin(arg*j);
        }
        record[i] = int2ulaw((int)(amplitude*y));
        Y[i] = y;
    }
    soundSetup = true;
  }

/**************
  Converts a linear sample to an 8-bit mu-law byte (.au format).
***************/
    public static byte int2ulaw(int aInt) {
        int pos, ulaw;
        // Negative input uses mask 127, which clears the top bit. For example, -10 gives ulaw
        // 0xf0|10 = 0xfa and a byte of 0x7a.
        if (aInt < 0) {
           aInt = -aInt;
           pos = 127;
        } else { pos = 255; }
        if (aInt < 32) ulaw = 0xf0 | (15-aInt/2);
        else if (aInt < 96) ulaw = 0xe0 | (15-(aInt-32)/4);
        else if (aInt < 224) ulaw = 0xd0 | (15-(aInt-96)/8);
        else if (aInt < 480) ulaw = 0xc0 | (15-(aInt-224)/16);
        else if (aInt < 992) ulaw = 0xb0 | (15-(aInt-480)/32);
        else if (aInt < 2016) ulaw = 0xa0 | (15-(aInt-992)/64);
        else if (aInt < 4064) ulaw = 0x90 | (15-(aInt-2016)/128);
        else if (aInt < 8160) ulaw = 0x80 | (15-(aInt-4064)/256);
        else ulaw = 0x80;
        return (byte) (pos & ulaw);
    }
}
