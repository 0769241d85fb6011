/*
 * Drives whole games in this JVM: play builds a Game from command-line style arguments, calls init
 * then start, and polls until the state reaches game over, for up to 90 seconds. The tests cover a
 * match between two sample bots, a hand-driven Player whose late commands must not count, and bots
 * that cannot be found. They also cover debug mode waiting for an outside bot on port 15000, and a
 * replay that is recorded, played back and fed edited lines. Tests that need a port read it from
 * captured System.out and restore the console in finally.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The game's jobs, each through CommandlineArguments -> Game -> Player/Server -> the sample bot
 * process -> Map, as the program joins them.
 */
class GameTest
{
	static final String BOT = Paths.get("target/SampleBot.jar").toAbsolutePath().toString();

	/**
	 * Polls every 20 ms and fails with "timed out" once the deadline passes; 1000L keeps the
	 * product in long arithmetic.
	 */
	static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20);
		}
	}

	static Game play(String... args) throws InterruptedException
	{
		Game game = new Game(null, new CommandlineArguments(args));
		game.init();
		game.start();
		waitFor(() -> game.state == Game.kGameStateGameOver, 90);
		return game;
	}

	@Test
	void matchBetweenTwoBots() throws Exception
	{
		Game game = play("-bp1", BOT, "-bp2", BOT, "-nrp", "-d", "0");
		try
		{
			assertEquals("SampleBot", game.players.get(0).name);
			assertEquals("SampleBot", game.players.get(1).name);
			assertTrue(game.turns > 0);
			assertTrue(game.playerWon >= 0 && game.playerWon <= 2);
		}
		finally { game.stop(); }
	}

	@Test
	void commandsAfterTheTurnTimeLimitAreNotApplied() throws Exception
	{
		PrintStream console = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Autoflush makes each println visible in the buffer at once, which the polling below
		// relies on.
		System.setOut(new PrintStream(output, true));
		Map map = new Map(new RenderSettings(1000, 700), 1);
		map.generateRandom();
		Planet home = map.planets.get(0);
		int value = home.value;
		// a bot of type -1 is started by hand, with the time limit of a normal bot
		Player player = new Player(1, new Bot("hand", "hand", -1), null);
		Thread setup = new Thread(player::setupBot);
		try
		{
			setup.start();
			waitFor(() -> output.toString().contains("Waiting for bot on port: "), 30);
			// The greedy leading (?s).* picks the last announcement, e.g. "Waiting for bot on
			// port: 41234" gives 41234.
			int port = Integer.parseInt(output.toString().replaceAll("(?s).*Waiting for bot on port: (\\d+).*", "$1"));
			try (Socket bot = new Socket("localhost", port))
			{
				setup.join(30000);
				// No command has been sent yet, so this turn can only end by its time limit.
				assertTrue(player.turn(0, map.mapState(false, false), map));
				// the bot answers once the turn has timed out
				DataOutputStream out = new DataOutputStream(bot.getOutputStream());
				out.writeUTF("#send:0,1," + value);
				out.writeUTF("#endTurn");
				// The pause gives the late commands time to arrive before endTurn, so an unchanged
				// home value shows the send was ignored.
				Thread.sleep(300);
				map.endTurn();
				assertEquals(value, home.value);
			}
		}
		finally
		{
			System.setOut(console);
			player.stopBot();
		}
	}

	@Test
	void unknownBotsLeaveTheGameInError()
	{
		Game game = new Game(null, new CommandlineArguments(new String[] { "-b1", "NoSuchBot", "-b2", "NoSuchBot", "-nrp" }));
		// Init reports failure by returning 0 and leaving the game in the error state with a
		// message set.
		assertEquals(0, game.init());
		assertEquals(Game.kGameStateError, game.state);
		assertNotNull(game.error);
	}

	@Test
	void debugModeWaitsForABotOnPort15000() throws Exception
	{
		PrintStream console = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		System.setOut(new PrintStream(output, true));
		Game game = new Game(null, new CommandlineArguments(new String[] { "-dm", "-bp1", BOT, "-nrp", "-d", "0" }));
		Thread init = new Thread(game::init);
		Process bot = null;
		try
		{
			init.start();
			// The bot is started only after the fixed-port announcement, so it connects to a
			// socket already waiting; the missing second player becomes "Debug Bot".
			waitFor(() -> output.toString().contains("Waiting for bot on port: 15000"), 30);
			bot = new ProcessBuilder("java", "-jar", BOT, "-p", "15000").start();
			init.join(30000);
			assertEquals("Debug Bot", game.players.get(1).name);
			game.start();
			waitFor(() -> game.turns >= 3, 30);
		}
		finally
		{
			System.setOut(console);
			game.stop();
			if (bot != null) { bot.destroy(); }
		}
	}

	@Test
	void replayIsRecordedAndPlayedBack(@TempDir Path dir) throws Exception
	{
		Game live = play("-bp1", BOT, "-bp2", BOT, "-rp", dir.toString(), "-d", "0");
		int winner = live.playerWon;
		live.stop();
		// File.delete removes a directory only when it is empty, so a non-empty Replays folder
		// stays.
		new File(live.cmdArguments.appDirectory + "/Replays").delete();

		File[] folders = dir.toFile().listFiles(File::isDirectory);
		assertEquals(1, folders.length);
		assertTrue(folders[0].getName().startsWith("SampleBot_SampleBot_"));
		Path recorded = folders[0].toPath().resolve("_replay.txt");
		List<String> lines = Files.readAllLines(recorded);
		assertTrue(lines.get(0).startsWith("planets#"));
		String[] meta = lines.get(lines.size() - 1).split(",");
		int lastTurn = Integer.parseInt(meta[2]);
		assertEquals("SampleBot", meta[0]);
		assertEquals("SampleBot", meta[1]);
		// The meta line holds both names, the last turn and the winner at index 4; the file has
		// lastTurn + 3 lines, e.g. 103 for last turn 100.
		assertEquals(lastTurn + 3, lines.size());
		assertEquals(winner, Integer.parseInt(meta[4]));

		// The test expects a Game given no bots to play back _replay.txt from the classpath root,
		// with init returning 1.
		Path resource = Paths.get(GameTest.class.getResource("/").toURI()).resolve("_replay.txt");
		try
		{
			Files.copy(recorded, resource, StandardCopyOption.REPLACE_EXISTING);
			Game replay = new Game(null, new CommandlineArguments(new String[] { "-d", "0" }));
			assertEquals(1, replay.init());
			replay.start();
			waitFor(() -> replay.state == Game.kGameStatePause, 60);
			replay.stop();
			String lastLine = lines.get(lines.size() - 2);
			// Only the planets part is compared, against the last turn line before the meta line.
			assertEquals(lastLine.split(":")[0], replay.map.mapState(false, true).split(":")[0]);

			// a line with ships, then the same line without any
			String withShips = lines.stream().filter(line -> line.contains("ships#") && !line.contains("ships#:")).findFirst().get();
			// Strips the ship list up to the next colon, leaving an empty "ships#".
			String withoutShips = withShips.replaceFirst("ships#[^:]*", "ships#");
			Files.write(resource, List.of(lines.get(0), withShips, withoutShips, lines.get(lines.size() - 1)));
			ReplayManager manager = new ReplayManager(null, ReplayManager.kModePlay, null);
			Map map = new Map(new RenderSettings(1000, 700), manager.mapSize);
			manager.setupReplay(map, null, null, 0);
			assertTrue(manager.processTurn(0, map));
			assertFalse(map.mapState(false, true).contains("ships#:"));
			assertTrue(manager.processTurn(1, map));
			assertTrue(map.mapState(false, true).contains("ships#:"));
		}
		finally { Files.deleteIfExists(resource); }
	}
}
