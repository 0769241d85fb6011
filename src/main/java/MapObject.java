/*
 * Base state shared by map objects: a position in normalized 0 to 1 coordinates, a value, an owner
 * and a type code. It also flips owners and coordinates for the second player's view and draws the
 * value centred on a point. render and beginTurn are empty here, and endTurn returns 0.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;

public class MapObject
{
	public double 		x;
	public double  		y;
	public int 			type;
	public int 			value;
	
	public int 			own = 0; //0 - Neutral; 1 - Player; 2 - Enemy
	
	public MapObject(double objX, double objY)
	{
		x = objX;
		y = objY;
		setOwn(0);
	}
	
	/**
	 * The description argument is not read; the object starts neutral at (0, 0).
	 */
	public MapObject(String desc)
	{
		x = 0;
		y = 0;
		setOwn(0);
	}
	
	public void setOwn(int own)
	{
		this.own = own;
	}
	
	/**
	 * For the inverted view, players 1 and 2 swap through (2-own)+1, which maps 1 to 2 and 2 to 1;
	 * neutral stays 0.
	 */
	public int getOwn(boolean inverted)
	{
		if (inverted == false)
		{
			return own;
		}
		else if (own == 0) // Neutral
		{
			return 0;
		}
		else
		{
			return (2-own) + 1;
		}
	}
	
//
// Render
//

	public void render(Graphics g, RenderSettings renderSettings)
	{
		
	}

	public void drawValue(Graphics g, RenderSettings renderSettings,
								int posX, int posY, double fontScale, int fontSize)
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		java.util.Map desktopHints = (java.util.Map)tk.getDesktopProperty("awt.font.desktophints");
		Graphics2D context = (Graphics2D)g;
		if (desktopHints != null)
		{
			context.addRenderingHints(desktopHints);
		}
		String title = String.valueOf(value);
		// A fontSize of -1 derives the size from the settings, e.g. height 700, scaleFactor 0.5
		// and fontScale 1 give 14.
		if (fontSize == -1) { fontSize = (int)(renderSettings.height * 0.04 * renderSettings.scaleFactor * fontScale); }
		Font font = new Font("serif", Font.PLAIN, fontSize);
		context.setFont(font);
	    Rectangle2D bounds = font.getStringBounds(title, context.getFontRenderContext());
	    context.setColor(Color.white);
	    int stringWidth = (int)bounds.getWidth();
	    int stringHeight = (int)(bounds.getHeight() * 0.9);
	    // Centres the text on posX and shifts the baseline down by half of 90% of the text height,
	    // so the value sits roughly centred on posY.
	    int drawX = (int)(posX - stringWidth/2.0);
	    int drawY = (int)(posY + stringHeight/2.0);
	    context.drawString(title, drawX, drawY);
	}

//
// State
//	
	public String description(boolean inverted, boolean replay)
	{
		// Replay descriptions keep map coordinates and the real owner whatever inverted says;
		// otherwise the inverted view mirrors the position to (1-x, 1-y).
		if (replay == true)
		{
			return type + "," + x + "," + y + "," + value + "," + getOwn(false);
		}
		return type + "," + ((inverted == true) ? 1.0-x : x) + "," + ((inverted == true) ? 1.0-y : y) + "," + value + "," + getOwn(inverted);
	}
	
	public void beginTurn(RenderSettings renderSettings)
	{
		
	}
	public int endTurn(RenderSettings renderSettings, Map map)
	{
		return 0;
	}
	
}
