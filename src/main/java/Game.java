/*
 * Runs one match between two bots on a generated map, or plays back a recorded match, and asks a
 * weakly held delegate to render after each step. init() chooses between a fresh game and replay
 * playback depending on whether a replay resource is bundled. The fresh path finds bot files in
 * the application directory, starts two players, builds the map and, unless disabled, sets up
 * recording. start() launches run() on a new thread. run() waits for both bots (except in
 * playback), advances turns through the map and players or through the replay, paces each
 * iteration, and settles a timeout by comparing totals. stop() ends the loop and shuts down the
 * replay and the bots.
 */
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

public class Game implements Runnable
{
	/**
	 * Values of state. run() advances turns only in kGameStateGame and steps exactly one turn
	 * forward or back in the NextFrame and PrewFrame states before dropping to kGameStatePause. In
	 * the other states the loop only renders and waits.
	 */
	public static final int kGameStateSetup = 0;
	public static final int kGameStateSplash = 1;
	public static final int kGameStateGame = 2;
	public static final int kGameStatePause = 3;
	public static final int kGameStateNextFrame = 4;
	public static final int kGameStatePrewFrame = 5;
	public static final int kGameStateGameOver = 6;
	public static final int kGameStateError = 7;
	
	public Map				    map;
	public ArrayList<Player> 	players;
	public					 	RenderSettings renderSettings = null;
	public int 					state;
	/**
	 * Index of the current turn; run() starts it at -1 so the first game iteration processes turn
	 * 0.
	 */
	public int					turns;
	/**
	 * Winner: 0 while undecided or on a draw, otherwise 1 or 2. The value also selects
	 * players.get(playerWon-1) for the printed name.
	 */
	public int					playerWon;
	/**
	 * Minimum length of one loop iteration in milliseconds, parsed from the delay argument; a
	 * non-numeric value makes the constructor throw NumberFormatException.
	 */
	private int					_turnDelay;
	
	public String				error;
	public String				description;
	
	/**
	 * Volatile so that a stop() call from a thread other than the loop's is seen by the while
	 * condition in run().
	 */
	public volatile boolean 	isRunning;
	public ReplayManager 	replayManager;
	
	/**
	 * Held weakly so the game does not keep the delegate alive; it stays null when no delegate is
	 * given, and render() then does nothing.
	 */
	private WeakReference<Assimilation> _delegate = null; 
	private String appName = "Assimilation.jar";
	CommandlineArguments cmdArguments;

	public Game(Assimilation delegate, CommandlineArguments arguments)
	{
		if (delegate != null) { _delegate = new WeakReference<>(delegate); }	
		cmdArguments = arguments;
		isRunning = false;
		_turnDelay = Integer.parseInt(cmdArguments.delay);
		setupRenderSettings();
		state = kGameStateSetup;
	}
	
//
// Init Functions
//
	public int init()
	{
		// A bundled /_replay.txt resource switches the whole session to playback; the return value
		// reports the path taken, 0 for a new game and 1 for a replay.
		URL url = this.getClass().getResource("/_replay.txt");
		if (url == null)
		{
			initGame();
			return 0;
		}
		intiReplay(url);
		return 1;
	}
	
	private void render()
	{
		if (_delegate != null)
		{
			_delegate.get().render();
		}		
	}
	
	private void initGame()
	{
		if (cmdArguments.noReplay == false)
		{
			replayManager = new ReplayManager(cmdArguments.appDirectory, ReplayManager.kModeRecord, cmdArguments.replayPath);
		}
		else
		{
			replayManager = null;
		}
		
		boolean success = setupPlayers(cmdArguments.botPath1, cmdArguments.botPath2, null);
		
		if(success)
		{
			Random random = new Random();
			// nextInt(3) yields 0 to 2, so mapSize is 1 to 3. Map turns this into scaleFactor
			// 1/mapSize, and generateRandom makes 5/scaleFactor placement attempts, e.g. 10 for
			// size 2.
			int mapSize = 1 + random.nextInt(3);	//Map size 1, 2, 3
			map = new Map(renderSettings, mapSize);
			map.generateRandom();
			if (replayManager != null)
			{
				// Players are handed over in list order, which matches IDs 1 and 2 because
				// setupPlayers only succeeds with exactly two, added first then second.
				replayManager.setupReplay(map, players.get(0), players.get(1), mapSize);
			}
			
			state = kGameStateSplash;
			playerWon = 0;
		}
		else
		{
			state = kGameStateError;
		}
		render();
	}
	
	private void intiReplay(URL url)
	{
		try
		{
			// Playback takes the map size from the replay itself. players stays null, which run()
			// tolerates because the readiness wait and the live-turn branch are skipped in
			// kModePlay.
			replayManager = new ReplayManager(cmdArguments.appDirectory, ReplayManager.kModePlay, null);
			map = new Map(renderSettings, replayManager.mapSize);
			replayManager.setupReplay(map, null, null, 0);
			
			state = kGameStateSplash;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		render();
	}
	
//
// Bot Functions
//
	boolean setupPlayers(String bot1Name, String bot2Name, CommandlineArguments arguments)
	{
		boolean result = true;
		
		ArrayList<Bot> bots = new ArrayList<Bot>();
		// Scans only the top level of appDirectory (depth 1). .jar files become type 1, and
		// executable files with no extension or .exe become type 2. The launcher itself, matched
		// by appName, is left out, and an IOException from opening the walk is swallowed, leaving
		// no candidates.
		try (Stream<Path> faileList = Files.walk(Paths.get(cmdArguments.appDirectory), 1).filter(path -> Files.isRegularFile(path)))
	    {
			faileList.forEach(filePath-> 
			{ 
				if (Files.isRegularFile(filePath))
				{
					File file = filePath.toFile();
					String fileName = file.getName();
					String extension = "";
					int dotIndex = fileName.lastIndexOf('.');
					if (dotIndex >= 0) { extension = fileName.substring(dotIndex+1); }
					int botType = 0;
					if (extension.equals("jar"))
					{
						botType = 1;
					}
					if ((extension.equals("") || extension.equals("exe")) && file.canExecute())
					{
						botType = 2;
					}
					if (!fileName.equals(appName) && botType > 0)
					{
						Bot newBot = new Bot(filePath.toString(), fileName, botType); 
						bots.add(newBot);
					}
				}
			});
	    } 
		catch (IOException e) { }
		
		// Rebuilt on every call, so players from an earlier setup are dropped.
		players = new ArrayList<Player>();
		
		if (cmdArguments.debugMode == false)
		{
			setupRandomBots(bots, bot1Name, bot2Name);
		}
		else
		{
			setupBotsDebug(bots, bot1Name, bot2Name);
		}
		
		// Anything but two started players fails setup; when addPlayer has already written a load
		// error, this message replaces it.
		if (players.size() != 2)
		{
			error = "Ошибка инициализации игроков";
			description = "Для случайного выбора игроков поместите в папку с игрой ботов в формате .jar";
			result = false;
		}
		
		return result;
	}
	
	/**
	 * The part after the last '/' is compared with each file name minus its extension, so a path
	 * such as C:/bots/alpha matches alpha.jar or alpha.py in C:/bots. A path without '/' makes
	 * substring throw, and when several files share the base name the one visited last is kept.
	 */
	private Bot createBotWithPath(String path) //path example - C:/path/bot.jar
	{
		String folderPath = path.substring(0, path.lastIndexOf("/"));
		String botName = path.substring(path.lastIndexOf("/")+1);
		
		// AtomicReference only serves as a mutable holder the lambda can assign to.
		AtomicReference<Bot> result = new AtomicReference<>(null);
		try (Stream<Path> faileList = Files.walk(Paths.get(folderPath), 1).filter(currentPath -> Files.isRegularFile(currentPath)))
	    {
			faileList.forEach(filePath-> 
			{ 
				{
					File file = filePath.toFile();
					String fileName = file.getName();
					String extension = "";
					String fileFirstPartName = fileName;
					int dotIndex = fileName.lastIndexOf('.');
					if (dotIndex >= 0)
					{
						extension = fileName.substring(dotIndex+1);
						fileFirstPartName = fileName.substring(0, dotIndex);
					}
					// Besides the jar and executable types, .py, .js, .dll and .rb map to types 3
					// to 6; files with any other extension are not matched.
					int botType = 0;
					if (extension.equals("jar"))
					{
						botType = 1;
					}
					if ((extension.equals("") || extension.equals("exe")) && file.canExecute())
					{
						botType = 2;
					}
					if (extension.equals("py"))
					{
						botType = 3;
					}
					if (extension.equals("js"))
					{
						botType = 4;
					}
					if (extension.equals("dll"))
					{
						botType = 5;
					}
					if (extension.equals("rb"))
					{
						botType = 6;
					}
					
					if (!fileName.equals(appName) && botName.equals(fileFirstPartName) && botType > 0)
					{
						String completePath = folderPath + "/" + fileName;
						result.set(new Bot(completePath, fileFirstPartName, botType));
					}
				}
			});
	    } 
		catch (IOException e) { }
		
		return result.get();
	}
	/**
	 * Returns null for an empty list; otherwise it picks uniformly, and two calls may return the
	 * same bot, so both players can run one file.
	 */
	private Bot getRandomBot(ArrayList<Bot> bots)
	{
		Random random = new Random();
		int index = -1;
		if (bots.size() > 0)
		{
			index = random.nextInt(bots.size());
		}
		if (index >= 0)
		{
			return bots.get(index);
		}
		else
		{
			return null;
		}

	}
	
	/**
	 * A given name always takes precedence over random choice. A side whose bot cannot be found
	 * gets no player, which setupPlayers then reports.
	 */
	private void setupRandomBots(ArrayList<Bot> bots, String bot1Name, String bot2Name)
	{
		Bot bot1 = null;
		Bot bot2 = null;
		
		if (bot1Name != null)
		{
			bot1 = createBotWithPath(bot1Name);
		}
		else
		{
			bot1 = getRandomBot(bots);
		}
	
		if (bot2Name != null)
		{
			bot2 = createBotWithPath(bot2Name);
		}
		else
		{
			bot2 = getRandomBot(bots);
		}
		
		if (bot1 != null) { addPlayer(bot1, 1); }
		if (bot2 != null) { addPlayer(bot2, 2); }
	}
	
	/**
	 * With no names, only the first side gets a random bot. Once either bot exists, both addPlayer
	 * calls run, so a missing side is passed to Player as null.
	 */
	private void setupBotsDebug(ArrayList<Bot> bots, String bot1Name, String bot2Name)
	{
		Bot bot1 = null;
		Bot bot2 = null;
		
		if (bot1Name == null && bot2Name == null)
		{
			bot1 = getRandomBot(bots);
		}
		else
		{
			if (bot1Name != null)
			{
				bot1 = createBotWithPath(bot1Name);
			}
		
			if (bot2Name != null)
			{
				bot2 = createBotWithPath(bot2Name);
			}
		}
		
		if (bot1 != null || bot2 != null)
		{
			addPlayer(bot1, 1);
			addPlayer(bot2, 2);
		}
	}
	
	/**
	 * Player IDs come from the caller's order. A bot whose setupBot fails is not added and leaves
	 * an error message naming it.
	 */
	private void addPlayer(Bot bot, int playerID)
	{
		Player player = new Player(playerID, bot, cmdArguments);
		boolean success = player.setupBot();
		if (success)
		{
			players.add(player);
		}
		else
		{
			error = "Ошибка загрузки бота";
			description = "Бот " + player.name + " не отвечает";
		}
	}
	
//
// Game Loop
//	
	public void run()
	{
		// turns begins at -1 so the first increment in kGameStateGame yields turn 0.
		state = kGameStateGame;
		isRunning = true;
		turns = -1;
		render();
		
		boolean isReady = false;
		if (replayManager != null && replayManager.mode == ReplayManager.kModePlay)
		{
			isReady = true;
		}
		
		// Polls every 10 ms until both bots report ready, with no timeout; playback skips the wait
		// entirely.
		while(isReady == false)
		{
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException e) { }
			isReady = (players.get(0).isReady() && players.get(1).isReady());
		}
		
		LocalDateTime gameStart = LocalDateTime.now();
		long seconds = 0;
		// Live games stop after 60 seconds of wall time. Playback and debug mode run until stop()
		// clears isRunning, even after the game is over.
		while (isRunning && (seconds < 60 || (replayManager != null && replayManager.mode == ReplayManager.kModePlay) || cmdArguments.debugMode == true))
		{	
			if (state == kGameStateGame)
			{
				turns++;
			}
			
			// A single-step request moves one turn forward or back, never below 0, and is turned
			// back into a pause at the end of the iteration.
			if (state == kGameStateNextFrame || state == kGameStatePrewFrame)
			{
				if (state == kGameStateNextFrame)
				{
					turns++;
				}
				else
				{ 
					turns--; 
					if (turns < 0) { turns = 0; }
				}
			}
			
			LocalDateTime start = LocalDateTime.now();
			if (state == kGameStateGame || state == kGameStateNextFrame || state == kGameStatePrewFrame)
			{
				// Any mode other than recording replays stored turns. A failed turn pauses and
				// undoes the increment, so the same turn is tried again on resume.
				if (replayManager != null && replayManager.mode != ReplayManager.kModeRecord)
				{
					boolean success = replayManager.processTurn(turns, map);
					if (success == false)
					{
						state = kGameStatePause;
						turns--;
					}
				}
				else
				{
					// Both snapshots are taken before beginTurn and before either player moves, so
					// both bots see the same position; player 2 gets the mirrored view in which it
					// appears as player 1.
					String mapState = map.mapState(false, false);
					String invertedMapState = map.mapState(true, false);
					map.beginTurn();
					boolean success1 = players.get(0).turn(turns, mapState, map);
					boolean success2 = players.get(1).turn(turns, invertedMapState, map);
	
					// A bot whose turn fails loses: success1 false and success2 true gives
					// playerWon 2 whatever the map says. If both fail, the loop breaks with state
					// still kGameStateGame, so the block after the loop decides by totals.
					playerWon = map.endTurn();

					if (success1 == false) { playerWon = 2; }
					if (success2 == false) { playerWon = 1; }
					if (success1 == false && success2 == false) { playerWon = 0; break; }
					
					if (replayManager != null)
					{
						// The recorder stores the turn after it has been resolved.
						replayManager.processTurn(turns, map);
					}
					
					if (playerWon != 0)
					{
						state = kGameStateGameOver;
						String name = players.get(playerWon-1).name;
						System.out.println("[Assimilation]: " + name + " Wins");
					}
				}
			}
			
			render();
			
			LocalDateTime now = LocalDateTime.now();
			Duration dur = Duration.between(start, now);
			long milliseconds = dur.toMillis();
			Duration gameDur = Duration.between(gameStart, now);
			seconds = gameDur.toMillis()/1000;
			
			if (state == kGameStateNextFrame || state == kGameStatePrewFrame) { state = kGameStatePause; }

			// Pads each iteration to _turnDelay: with a delay of 100 and an iteration of 30 ms,
			// the thread sleeps 70 ms.
			if (milliseconds < _turnDelay)
			{
				try
				{
					Thread.sleep(_turnDelay-milliseconds);
				}
				catch(InterruptedException e) { }
			}
		}
		
		// Only reached in kGameStateGame, when time ran out or both bots failed; a paused or
		// finished game is left as is. The side with the larger total value wins.
		if (state == kGameStateGame)
		{
			playerWon = map.calculateDrawWinnder();
			state = kGameStateGameOver;
			if (playerWon == 0)
			{
				System.out.println("[Assimilation]: Game over with Draw");
			}
			else
			{
				System.out.println("[Assimilation]: Walkover: " + playerWon);
			}

			render();
		}
	}
	
	public void start()
	{
		// Set before the thread runs, so a paint that follows the splash does not start a second
		// game loop.
		state = kGameStateGame;
		new Thread(this).start();
	}

	/**
	 * Acts only while the loop is active; the loop thread sees isRunning false at its next check.
	 * The replay is closed with the current winner before the bots are stopped and the list
	 * emptied.
	 */
	public void stop()
	{
		if(isRunning)
		{
			isRunning = false;
			if (replayManager != null)
			{
				replayManager.stop(playerWon);
			}
			if(players != null) 
			{
				for(Player player : players)
				{
					player.stopBot();
				}
				players.clear();
			}		
		}
	}
	private void setupRenderSettings()
	{
		// Base design size 1000 by 700; the Map constructor later writes scaleFactor into this
		// same object.
		renderSettings = new RenderSettings(1000, 700); //base design size	
	}
	
	
}
