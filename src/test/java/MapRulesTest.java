import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The rules the matches rest on: sends, growth, ship travel and arrival, the end of a turn, the
 * draw winner, the mirrored view for player 2 and the random map.
 */
class MapRulesTest
{
	Map map = new Map(new RenderSettings(1000, 700), 1);

	Planet planet(double x, double y, int value, int own)
	{
		Planet planet = new Planet(x, y, 1);
		// planetId equals the index in map.planets, which FROM and TO in a send refer to.
		planet.planetId = map.planets.size();
		planet.value = value;
		planet.setOwn(own);
		map.addPlanet(planet);
		return planet;
	}

	int turn(String command, int playerId)
	{
		map.beginTurn();
		if (command != null) { map.send(command, playerId); }
		return map.endTurn();
	}

	String ships()
	{
		return map.mapState(false, false).split(":")[1];
	}

	@Test
	void sendsOnlyFromAnOwnPlanetWithEnoughUnitsAndOwnedPlanetsGrow()
	{
		Planet own = planet(0.1, 0.5, 20, 1);
		Planet enemy = planet(0.9, 0.5, 20, 2);
		Planet neutral = planet(0.5, 0.5, 20, 0);

		// 21 from a planet of 20 is refused, and so is sending from planet 1, which player 1 does
		// not own. Owned planets grow by 1 a turn and neutral ones do not: 20 becomes 22.
		turn("0,2,21", 1);
		turn("1,2,5", 1);
		assertEquals("ships#", ships());
		assertEquals(22, own.value);
		assertEquals(22, enemy.value);
		assertEquals(20, neutral.value);

		// All 22 units may be sent. That leaves 0, and growth brings it to 1.
		turn("0,2,22", 1);
		assertEquals(1, own.value);
		assertTrue(ships().startsWith("ships#2,0.1,0.5,22,1,0,2,"));
	}

	@Test
	void shipsTravelAndReinforceOrCapture()
	{
		planet(0.1, 0.5, 50, 1);
		Planet target = planet(0.4, 0.5, 10, 2);
		Planet own = planet(0.1, 0.52, 3, 1);

		turn("0,1,30", 1);
		turn("0,2,5", 1);
		// 0.3 away at 0.04 a turn, the first ship lands on its seventh move; the second, 0.02 away,
		// less than one move, on its first
		for (int i = 0; i < 5; i++) { turn(null, 1); }
		assertEquals(3 + 7 + 5, own.value);
		assertEquals(2, target.own);
		turn(null, 1);
		assertEquals(1, target.own);
		// The defender grew in each of the 8 turns, so 30 against 10 + 8 leaves 12 for the new
		// owner.
		assertEquals(30 - (10 + 8), target.value);
		assertEquals("ships#", ships());
	}

	@Test
	void captureNeedsMoreUnitsThanTheDefender()
	{
		planet(0.1, 0.5, 20, 1);
		Planet target = planet(0.15, 0.5, 8, 2);
		turn("0,1,10", 1);
		turn(null, 1);
		// After two turns of growth the defender holds 10, equal to the 10 sent. The tie leaves 0
		// and keeps the owner.
		assertEquals(2, target.own);
		assertEquals(0, target.value);
	}

	@Test
	void endTurnNamesTheWinnerWhenTheOtherSideHasNothingLeft()
	{
		Planet one = planet(0.1, 0.5, 10, 1);
		Planet two = planet(0.9, 0.5, 10, 2);
		// endTurn gives 0 while both sides still hold something, and otherwise the id of the side
		// left.
		assertEquals(0, turn(null, 1));

		two.setOwn(0);
		assertEquals(1, turn(null, 1));

		one.setOwn(0);
		two.setOwn(2);
		assertEquals(2, turn(null, 1));

		// a ship in flight keeps its side in the game
		one.setOwn(1);
		map.beginTurn();
		map.send("0,1,5", 1);
		map.endTurn();
		one.setOwn(0);
		assertEquals(0, turn(null, 1));
	}

	@Test
	void drawWinnerHasMoreUnitsOnPlanetsAndShips()
	{
		Planet one = planet(0.1, 0.5, 20, 1);
		planet(0.9, 0.5, 25, 2);
		planet(0.5, 0.5, 100, 0);
		// Neutral planets do not count: 20 against 25.
		assertEquals(2, map.calculateDrawWinnder());

		one.value = 30;
		turn("0,1,20", 1);
		assertEquals(30 - 20 + 1, one.value);
		// 11 on the planet plus 20 in flight makes 31, against 25 grown once to 26.
		assertEquals(1, map.calculateDrawWinnder());

		one.value = 6;
		// 6 + 20 = 26 equals player 2's 26, and equal totals give 0.
		assertEquals(0, map.calculateDrawWinnder());
	}

	@Test
	void playerTwoSeesTheMirroredMapAndItsIdsMapBack()
	{
		planet(0.1, 0.3, 10, 1);
		planet(0.4, 0.6, 7, 0);
		Planet home = planet(0.9, 0.7, 12, 2);

		String mirrored = map.mapState(true, false);
		// Player 2 sees x and y as 1 - x and 1 - y, owners 1 and 2 swapped, and planet order
		// reversed. Id i there is id count - 1 - i here, so the ids 0 and 1 sent below are planets
		// 2 and 1.
		assertEquals("planets#1,0.09999999999999998,0.30000000000000004,12,1,1;1,0.6,0.4,7,0,1;1,0.9,0.7,10,2,1:ships#:meta#0.04", mirrored);

		map.beginTurn();
		map.send("0,1,6", 2);
		map.endTurn();
		assertEquals(12 + 1 - 6, home.value);
		assertTrue(map.mapState(false, false).contains("ships#2,0.9,0.7,6,2,2,1,"));
		assertTrue(map.mapState(true, false).contains("ships#2,0.09999999999999998,0.30000000000000004,6,1,0,1,"));
	}

	@Test
	void randomMapsAreFinishedWhenAHalfHasNoSpaceLeft()
	{
		// about one in 150 maps of size 1 leaves no spot for a later planet
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			for (int i = 0; i < 2000; i++)
			{
				Map random = new Map(new RenderSettings(1000, 700), 1);
				random.generateRandom();
				// Over 2000 maps a crowded one is all but certain to come up. Generation must
				// still end, with the last planet going to player 2.
				assertEquals(2, random.planets.get(random.planets.size() - 1).own);
			}
		});
	}
}
