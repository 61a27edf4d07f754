/*
 * Color helpers that blend a color toward white and pick from a fixed palette of eight colors by
 * cluster index.
 */
package Utils;

import java.awt.Color;

public class GraphicUtils {
    
    private static Color[] mClusterColors = {Color.blue, Color.red, Color.yellow, Color.green, Color.cyan, Color.magenta, Color.orange, Color.pink};
            
    /**
     * A level of 1 returns the color unchanged and 0 returns white, so red at 0.5 becomes
     * (255,127,127).
     */
    public static Color GetBrighterColor(Color inColor, double brightnessLevel)
    {
        return new Color((int)(inColor.getRed()*brightnessLevel +  (1.0-brightnessLevel)* 255.0),
                         (int)(inColor.getGreen()*brightnessLevel +  (1.0-brightnessLevel)* 255.0),
                         (int)(inColor.getBlue()*brightnessLevel +  (1.0-brightnessLevel)* 255.0));
    }
    
    public static Color GetColorForCluster(int index)
    {
        return mClusterColors[index];
    }
}
