/*
 * Models a fleet moving between planets on a map whose coordinates run from 0 to 1, scaled to
 * pixels only when drawing. A ship is built from its source and target planets or parsed from a
 * comma-separated description, and description() writes it back out. Each turn, beginTurn
 * re-derives the turn count from the current distance, then endTurn steps toward the target and
 * posts to it on arrival.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class Ship extends MapObject
{
	/**
	 * Shared by all ships; the constructor pre-increments it, so the first ship gets id 1.
	 */
	private static int globalShipId = 0;
	private Color fillColor = null;
	private Color strokeColor = null;

	private Planet _from;
	private Planet _to;
	private double _speed;
	private int _numberOfTurns;

	private boolean turnStarted;
	private MathVector vector;
	
	private int shipId;

	public Ship(double objX, double objY, int count, Planet from, Planet to)
	{
		super(objX, objY);

		setOwn(0);

		type = 2;
		value = count;
		_from = from;
		_to = to;

		_speed = speed();
		turnStarted = false;
		vector = normVector(new MathVector(_to.x - x, _to.y - y));
		double length = vector.length();

		// the distance in MathUnit - speed in mu/turn -> turn
		_numberOfTurns = (int) (length / _speed);

		shipId = ++globalShipId;
	}

	public Ship(String shipDesc)
	{
		super(shipDesc);

		String[] components = shipDesc.split(",");

		if (components.length > 0) {
			// Fields are read as x, y, value and owner, in that order.
			x = Double.parseDouble(components[0]); y = Double.parseDouble(components[1]);
			value = Integer.parseInt(components[2]);
			int own = Integer.parseInt(components[3]);

			setOwn(own);

			type = 2;
		}
	}

	@Override
	public void setOwn(int own) {
		this.own = own;
		fillColor = Player.colorForPlayerID(own);
		// The stroke is a lighter shade of the fill; a fill with red above 235, or green or blue
		// above 245, makes the Color constructor throw.
		strokeColor = new Color(fillColor.getRed() + 20, fillColor.getGreen() + 10, fillColor.getBlue() + 10);
	}

	public void setToPlanet(Planet toPlanet) {
		_to = toPlanet;
		vector = normVector(new MathVector(_to.x - x, _to.y - y));
	}

	public static double speed()
	{
		// Distance per turn in map units, so crossing one full unit takes 25 turns.
		return 4.0 * 0.01;
	}

	private MathVector normVector(MathVector v) {
		double length = v.length();
		return new MathVector(v.dX / length, v.dY / length);
	}

	@Override
	public void render(Graphics g, RenderSettings renderSettings)
	{
		Graphics2D context = (Graphics2D)g;
		context.setStroke(new BasicStroke(1.5f));

		final int centerX = (int)(renderSettings.width * x);
		final int centerY = (int)(renderSettings.height * y);

		final int toCenterX = (int)(renderSettings.width * _to.x);
		final int toCenterY = (int)(renderSettings.height * _to.y);

		context.setColor(strokeColor);

		// draw arrow head
		double scale = renderSettings.height / 60.0;
		MathVector vr = new MathVector(-vector.dY, vector.dX);
		MathVector vl = new MathVector(vector.dY, -vector.dX);
		MathVector vd = new MathVector(-vector.dX, -vector.dY);

		// v1 and v2 point back-left and back-right at 135 degrees from the heading; with height
		// 600 the scale is 10, so the tip lies 10 px ahead of the centre and each barb ends 7 px
		// out.
		MathVector v1 = normVector(new MathVector(vl.dX + vd.dX, vl.dY + vd.dY));
		MathVector v2 = normVector(new MathVector(vr.dX + vd.dX, vr.dY + vd.dY));

		context.drawLine((int)(centerX + vector.dX * scale), (int)(centerY + vector.dY * scale), (int)(centerX + v1.dX * scale * 0.7), (int)(centerY + v1.dY * scale * 0.7));
		context.drawLine((int)(centerX + vector.dX * scale), (int)(centerY + vector.dY * scale), (int)(centerX + v2.dX * scale * 0.7), (int)(centerY + v2.dY * scale * 0.7));

		drawValue(context, renderSettings, (int) (centerX + vd.dX * (scale * 0.5)), (int) (centerY + vd.dY * (scale * 0.5)), 1.0, (int) (1.1 * scale));
	}

	public String description(boolean inverted, int planetsCount, boolean replay)
	{
		if (true == replay) {
			return String.format("%.3f",x) + ',' + String.format("%.3f",y) + ',' + value + ',' + getOwn(inverted) + ',' + shipId + ',' + _to.planetId;
		} else {
			// When inverted, the map is mirrored: coordinates become 1 - x and planet ids are
			// reversed, so with 10 planets id 2 becomes 7.
			return type + "," + (inverted ? 1.0 - x : x) + "," + (inverted ? 1.0 - y : y) + "," + value + "," + getOwn(inverted) + "," + (inverted ? (planetsCount - _from.planetId - 1) : _from.planetId) + "," + (inverted ? (planetsCount - _to.planetId - 1) : _to.planetId) + "," + _numberOfTurns;
		}
	}

	@Override
	public void beginTurn(RenderSettings renderSettings)
	{
		turnStarted = true;

		// Uses the real remaining distance, e.g. 0.1 units at 0.04 per turn gives 2 turns.
		MathVector _vector = new MathVector(_to.x - x, _to.y - y);
		double length = _vector.length();

		// distance in MathUnit / moving speed in mu/turn -> turn
		_numberOfTurns = (int) (length / _speed);
	}

	@Override
	public int endTurn(RenderSettings renderSettings, Map map)
	{
		if (true == turnStarted)
		{
			// Moving the ship
			MathVector vector = new MathVector(_to.x - x, _to.y - y);
			MathVector normVector = vector.normalize();

			x += normVector.dX * _speed;
			y += normVector.dY * _speed;

			// Arrival is judged by the count from beginTurn rather than by position, so the ship
			// may post its value and owner to the target before reaching its exact point.
			if (_numberOfTurns <= 1) {
				// Ship arrived to the new planet
				_to.postCommand(1, value, own, -1);
				return 1;
			}
		}

		return 0;
	}
}
