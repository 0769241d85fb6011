/*
 * Checks how CommandlineArguments turns options into fields. Bot names from -b1/-b2 become paths
 * under appDirectory, while full paths from -bp1/-bp2 lose only the file name's extension. Battle
 * mode overrides delay and debug mode.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CommandlineArgumentsTest
{
	@Test
	void botNamesBecomePathsInTheGameFolderWithoutExtension()
	{
		CommandlineArguments arguments = new CommandlineArguments(new String[] { "-b1", "first.jar", "-b2", "second" });
		assertEquals(arguments.appDirectory + "/first", arguments.botPath1);
		assertEquals(arguments.appDirectory + "/second", arguments.botPath2);
	}

	@Test
	void onlyTheFileNameLosesItsExtensionInADottedFolder()
	{
		// Dots in folder names stay; "execbot" has no extension and is kept whole.
		CommandlineArguments arguments = new CommandlineArguments(new String[] { "-bp1", "/home/john.doe/games.v1/execbot", "-bp2", "/home/john.doe/games.v1/bot.py" });
		assertEquals("/home/john.doe/games.v1/execbot", arguments.botPath1);
		assertEquals("/home/john.doe/games.v1/bot", arguments.botPath2);
	}

	@Test
	void battleModeForcesNoDelayAndNoDebugMode()
	{
		CommandlineArguments arguments = new CommandlineArguments(new String[] { "-d", "500", "-dm", "-btl" });
		assertEquals("0", arguments.delay);
		assertFalse(arguments.debugMode);
	}

	@Test
	void debugModeNeedsABotLeftOut()
	{
		assertTrue(new CommandlineArguments(new String[] { "-dm", "-b1", "a" }).debugMode);
		// Once both bots are given, -dm no longer holds.
		assertFalse(new CommandlineArguments(new String[] { "-dm", "-b1", "a", "-bp2", "/bots/b.jar" }).debugMode);
	}
}
