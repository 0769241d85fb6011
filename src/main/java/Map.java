/*
 * Holds the planets and ships of one match and resolves turns on them. generateRandom builds a
 * point-symmetric layout in which planet i and planet n-1-i mirror each other. mapState and send
 * rely on that pairing to show player 2 the board as if it were player 1. A live turn runs
 * beginTurn, then the players act, then endTurn, which launches, moves and resolves ships and
 * reports a winner. Replay playback instead overwrites state through updatePlanets and
 * updateShips, and render draws the current objects through an offscreen image.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Random;

public class Map
{
	public ArrayList<Planet> planets = null;
	private ArrayList<Ship> 	  ships = null;
	
	private RenderSettings _renderSettings = null;

	private	Rectangle offSize;
	private BufferedImage bufferedImage; 
	private Graphics2D offGraphics;
	
	/**
	 * Writes scaleFactor = 1/mapSize into the shared settings, e.g. 0.5 for size 2; drawing code
	 * and generateRandom read it from there.
	 */
	public Map(RenderSettings renderSettings, double mapSize)
	{
		_renderSettings = renderSettings;
		_renderSettings.scaleFactor = 1.0/mapSize;
		
		planets = new ArrayList<Planet>();
		ships = new ArrayList<Ship>();
	}

//
// Render
//
	public void render(Graphics g, String winMessage, int x, int y)
	{	
		Rectangle d = ((Graphics2D)g).getDeviceConfiguration().getBounds();
		// The offscreen image is rebuilt only when the device bounds change. The clear covers the
		// design width and height from the settings, not the whole image.
		if (offGraphics == null || d.width != offSize.width || d.height != offSize.height)
		{
			offSize = d;
			bufferedImage = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB); 
			offGraphics = bufferedImage.createGraphics();
		}
		offGraphics.setBackground(new Color(30, 40, 50));
		offGraphics.clearRect(0, 0, _renderSettings.width, _renderSettings.height);
		
		for(Planet planet : planets) { planet.render(offGraphics, _renderSettings); }
		
		ArrayList<Ship> shipsToDraw = new ArrayList<Ship>(ships);
		for(Ship ship : shipsToDraw) { ship.render(offGraphics, _renderSettings); }
			
		if (winMessage != null)
		{
			DrawUtilites.drawString(offGraphics, x, y, winMessage, 40, Color.white);
		}
		
		Graphics2D screenContext = (Graphics2D)g;
		screenContext.drawImage(bufferedImage, null, 0, 0);
	}
	
//
// Map Builder
//
	
	public void generateRandom()
	{
		//Home
		Planet p = new Planet(0.1, 0.5, 2);
		// Player 1's home sits at (0.1, 0.5) with id 0; its mirror becomes the last planet, which
		// is given to player 2 at the end.
		p.planetId = planets.size();
		p.setOwn(1);
		addPlanet(p);
		
		Random random = new Random();
		// 5/scaleFactor placement attempts, i.e. 5, 10 or 15 for map sizes 1 to 3. Candidates are
		// drawn in x 0.05 to 0.45 and y 0.1 to 0.9 before the edge nudges.
		int pCount = (int)(5/_renderSettings.scaleFactor);
		int size = 1;
		for (int i = 0; i < pCount; i++)
		{
			double x = 0.5;
			double y = 0.5;
			
			// Tries up to 1000 spots for one that clears every planet with a 1.2 distance margin;
			// with no space left the planet is skipped.
			for (int tries = 0; tries < 1000; tries++)
			{
				boolean found = true;
				size = random.nextInt(2)+1;
				int drawSize = Planet.drawRadius(size, _renderSettings);
				double drawSizeFactor = drawSize/_renderSettings.height;
			
				x = 0.05 + random.nextDouble()*0.40; //to half
				if (x < drawSizeFactor) { x += drawSizeFactor; }
				if (x > 0.49-drawSizeFactor) { x -= drawSizeFactor; }
				y = 0.1 + random.nextDouble()*0.80;
				if (y < drawSizeFactor) { y += drawSizeFactor; }
				if (y > 0.5 - drawSizeFactor) { y -= drawSizeFactor; }
				
				found = true;
				for (Planet planet : planets)
				{
					// The separation check works in pixels: the distance in normalized units times
					// height, inflated by 1.2, must reach the sum of both draw radii.
					MathVector vector = new MathVector(planet.x - x, planet.y - y);
					double length = vector.length() * _renderSettings.height * 1.2;
					double distance = Planet.drawRadius(planet.size, _renderSettings) + drawSize;
					if (length < distance)
					{
						found = false;
						break;
					}
				}
			
				if (found)
				{
					p = new Planet(x, y, size);
					p.planetId = planets.size();
					addPlanet(p);
					break;
				}
			}
		}
		
		//Copy back planets
		int count = planets.size();
		// Walking backwards, the copy of planet i gets id 2*count-1-i. For example, with 6
		// originals planet 0's copy is 11 and planet 5's copy is 6, so every pair (i, n-1-i) is
		// symmetric about the centre.
		for (int i = count-1; i >= 0; i--)
		{
			Planet origo = planets.get(i);
			Planet copy = new Planet(1.0-origo.x, 1.0-origo.y, origo.size);
			copy.value = origo.value;
			copy.planetId = planets.size();
			addPlanet(copy);
		}
		
		//Enemy
		p = planets.get(planets.size()-1);
		p.setOwn(2);
	}
	
	public void addPlanet(Planet planet)
	{
		planets.add(planet);
	}
	
	
//
// State
//	
	public void updatePlanets(String planetsString)
	{
		// Expects one value,own entry per planet in id order. Fewer entries than planets throws
		// ArrayIndexOutOfBoundsException, and extra entries are ignored.
		String[] planetsDesc = planetsString.split(";");
		for(int i = 0; i < planets.size(); i++)
		{
			Planet planet = planets.get(i);
			String planetDesc = planetsDesc[i];

			String[] components = planetDesc.split(",");				
			planet.value = Integer.parseInt(components[0]);
			
			int own = Integer.parseInt(components[1]);
			planet.setOwn(own);
		}
	}

	public void updateShips(String shipsString)
	{
		// A turn with no ships in flight leaves the map with none.
		if (shipsString == null) { ships.clear(); }
		if (shipsString != null)
		{
			// Entries are x,y,value,own, a fifth field not read here, then an optional target
			// planet id. Existing Ship objects are reused by position, new ones are appended and
			// surplus ones are removed from the end. An empty string still yields one empty entry,
			// which fails to parse.
			String[] shipsDesc = shipsString.split(";");
			int length = shipsDesc.length;
			int shipsCount = ships.size();
			for(int i = 0; i < length; i++)
			{
				String shipDesc = shipsDesc[i];
		
				String[] components = shipDesc.split(",");
				Ship ship;
				if (shipsCount > i)
				{
					ship = ships.get(i);
				}
				else
				{
					ship = new Ship(shipDesc);
					ships.add(ship);
				}
	
				ship.x = Double.parseDouble(components[0]);
				ship.y = Double.parseDouble(components[1]);			
				ship.value = Integer.parseInt(components[2]);
			
				int own = Integer.parseInt(components[3]);
				ship.setOwn(own);
			
				if (components.length > 5)
				{
					int toId = Integer.parseInt(components[5]);
					// A target id outside the planet list is ignored.
					if (planets.size() > toId && toId >= 0)
					{
						Planet toPlanet = planets.get(toId);
						ship.setToPlanet(toPlanet);
					}
				}
			}
			if(ships.size() > length)
			{
				for(int i = ships.size()-1; i >= length; i--)
				{
					ships.remove(i);
				}		
			}
		}
	}
	
//
// States
//
	public String mapState(boolean inverted, boolean replay)
	{
		// Produces planets#...:ships#...:meta# followed by the ship speed, with entries separated
		// by ';'. In the inverted view both lists are walked backwards, so index k in player 2's
		// view is n-1-k on the map, matching the mirroring in send.
		String state = "planets#";
		int pCount = planets.size();
		for (int i = 0; i < pCount; i++)
		{
			int index = inverted ? pCount-i-1 : i;
			Planet planet = planets.get(index);
			state += planet.description(inverted, replay);
			if(i < pCount-1) { state += ";";  }
		}
		state += ":";
		
		state += "ships#";
		int sCount = ships.size();
		for(int i = 0; i < sCount; i++)
		{
			int index = inverted ? sCount-i-1 : i;
			Ship ship = ships.get(index);
			state += ship.description(inverted, pCount, replay);
			if (i < sCount-1) { state += ";"; }
		}
		state += ":";
		
		state += "meta#" + Ship.speed();
		
		return state;
	}

	public void beginTurn()
	{
		for(Ship ship : ships) { ship.beginTurn(_renderSettings); }
		for(Planet planet : planets) { planet.beginTurn(_renderSettings); }
	}
	
	public int endTurn()
	{
		// Order matters: pending sends are processed first, then ships move and those whose
		// endTurn returns 1 are removed, then attacks and planet upkeep run before the count.
		// Walking ships backwards keeps removals from shifting indices not yet visited.
		for(Planet planet : planets) { planet.processSend(this); }
		
		//Move Process
		int count = ships.size();
		for (int i = count-1; i >= 0; i--)
		{
			Ship ship = ships.get(i);
			int result = ship.endTurn(_renderSettings, this);
			if (result == 1)
			{
				ships.remove(i);
			}
		}

		//Attack process
		for(Planet planet : planets) { planet.processAttack(); }
		
		for (Planet planet : planets) { planet.endTurn(_renderSettings, this); }
			
		// Counts objects per owner, assuming own is 0, 1 or 2. Only a side with something left
		// while the other has nothing wins, e.g. counts {3, 0, 4} give 2; both or neither present
		// give 0.
		int[] pFound = {0, 0, 0};
		for(Planet planet : planets) { pFound[planet.own]++; }
		for(Ship ship : ships) { pFound[ship.own]++; }
		
		if (pFound[1] != 0 && pFound[2] == 0) { return 1; }
		if (pFound[1] == 0 && pFound[2] != 0) { return 2; }
		
		return 0;
	}
	
	public int calculateDrawWinnder()
	{
		// Sums planet and ship values per player, skipping neutral planets; the larger total wins,
		// and a tie returns 0.
		int[] ships = {0, 0}; // 0 - player1 1 - player2
		for(Planet planet : planets)
		{
			if (planet.own != 0)
			{
				ships[planet.own-1] += planet.value;
			}
		}
		for(Ship ship : this.ships)
		{
			ships[ship.own-1] += ship.value;
		}
		if (ships[0] > ships[1])
		{
			return 1;
		}
		else if (ships[0] < ships[1])
		{
			return 2;
		}
		return 0;
	}
	
	public void createShip(Planet fromPlanet, int toPlanetId, int count)
	{
		// An invalid target id creates no ship, without any report.
		if (toPlanetId >= 0 && toPlanetId < planets.size())
		{
			Planet toPlanet = planets.get(toPlanetId);
			Ship ship = new Ship(fromPlanet.x, fromPlanet.y, count, fromPlanet, toPlanet);
			ship.setOwn(fromPlanet.own);
			ships.add(ship);
		}
	}
	
	public void send(String command, int playerId)
	{
		// The command is from,to,count in the sender's own view, and player 2's ids are mirrored:
		// with 12 planets its 0 becomes 11. Non-numbers or fewer than three fields throw.
		String[] arr = command.split(",");

		int from = Integer.parseInt(arr[0]);
		int to = Integer.parseInt(arr[1]);
		int count = Integer.parseInt(arr[2]);
		
		if (playerId == 2)
		{
			to = planets.size()-to-1;
			from = planets.size()-from-1;			
		}
		// Zero or negative counts, out-of-range ids, a source the player does not own, and a count
		// above the source's value are all dropped. A valid order is posted to the source planet
		// rather than acted on at once.
		if (count > 0)
		{
			Planet fromPlanet = null;
			Planet toPlanet = null;
			if (planets.size() > from && planets.size() > to && from >= 0 && to >= 0)
			{
				fromPlanet = planets.get(from);
				toPlanet = planets.get(to);
				if (fromPlanet.own == playerId && fromPlanet.value >= count)
				{
					fromPlanet.postCommand(0, count, playerId, toPlanet.planetId);
				}
			}
		}
	}

}
