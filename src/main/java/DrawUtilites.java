/*
 * Draws a string centered on a point in Arial at the given size and color, and leaves that font
 * and color set on the Graphics. The width comes from the font's string bounds; the baseline is
 * moved down by 45% of the bound height.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class DrawUtilites {	
	public static void drawString(Graphics g, int posX, int posY, String string, int fontSize, Color color)
	{
		Graphics2D context = (Graphics2D)g; 
		Font font = new Font("Arial",  Font.PLAIN, fontSize);
    	context.setFont(font);
        
        Rectangle2D bounds = font.getStringBounds(string, context.getFontRenderContext());
        
        context.setColor(color);
        int stringWidth = (int)bounds.getWidth();
        // For example, bounds of 100x20 centered on (400, 300) draw at (350, 309).
        int stringHeight = (int)(bounds.getHeight() * 0.9);
        
        int drawX = (int)(posX - stringWidth / 2.0);
        int drawY = (int)(posY + stringHeight / 2.0);
        
        context.drawString(string, drawX, drawY);
	}

}
