///////////////////////////////////////////////////////////////////////////////RenderSettings

public class RenderSettings {
  
  /////////////V a r i a b l e s
  public int width;
  /**
   * Planet coordinates are multiplied by width and height, so both must be set before rendering.
   */
  public int height;
  /**
   * Not set by the constructor, so it stays 0.0 until assigned, and planets then draw with radius
   * 0.
   */
  public double scaleFactor;

  public RenderSettings (int windowW, int windowH) {
    width = windowW;
    height = windowH;
  }
 
}
