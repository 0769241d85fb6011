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
		assertFalse(new CommandlineArguments(new String[] { "-dm", "-b1", "a", "-bp2", "/bots/b.jar" }).debugMode);
	}
}
