/*
 * Runs the packaged game jar in battle mode as a separate JVM, with its working directory set to
 * one temporary folder while the game jar and the sample bot jar are copied into another. Each
 * test calls battle, which launches the process and reads its merged output. It then checks for
 * exit code 0, the announced matchup and a result marker. The tests then look for an "rpl:" line
 * naming a replay jar, or for a bare _replay.txt left in the game folder.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Battle mode through the packaged jar, started from another working directory than the game
 * folder, with the bots picked at random from that folder.
 */
class BattleIT
{
	@TempDir Path gameFolder;
	@TempDir Path workingDirectory;
	/**
	 * While null, the child inherits this JVM's PATH; a test sets it before calling battle to
	 * replace PATH entirely.
	 */
	String path = null;

	String battle(String... options) throws Exception
	{
		Files.copy(Paths.get("target/Assimilation.jar"), gameFolder.resolve("Assimilation.jar"));
		Files.copy(Paths.get("target/SampleBot.jar"), gameFolder.resolve("SampleBot.jar"));
		ProcessBuilder builder = new ProcessBuilder("java", "-jar", gameFolder.resolve("Assimilation.jar").toString(), "-btl");
		for (String option : options) { builder.command().add(option); }
		if (path != null) { builder.environment().put("PATH", path); }
		// Output is read to the end before waitFor, so the child can never stall on a full pipe.
		Process process = builder.directory(workingDirectory.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
		assertTrue(output.contains("Battle started: SampleBot vs SampleBot"), output);
		// (?s) lets .* span lines; the marker is "->:", digits, ":" and 0, 1 or -1, then "<-",
		// e.g. "->:57:-1<-".
		assertTrue(output.matches("(?s).*->:\\d+:-?[01]<-.*"), output);
		return output;
	}

	@Test
	void battlePacksItsReplay() throws Exception
	{
		Matcher replay = Pattern.compile("rpl:(.*)").matcher(battle());
		assertTrue(replay.find());
		// trim drops trailing whitespace such as a carriage return caught by the greedy group.
		try (JarFile jar = new JarFile(new File(replay.group(1).trim())))
		{
			assertNotNull(jar.getEntry("_replay.txt"));
		}
	}

	@Test
	void battleKeepsItsReplayWhenJarIsNotOnThePath() throws Exception
	{
		Path bin = Files.createDirectory(workingDirectory.resolve("bin"));
		// PATH then holds only a link to this JVM's java, so no other tool from that bin directory
		// is found by name.
		Files.createSymbolicLink(bin.resolve("java"), Paths.get(System.getProperty("java.home"), "bin", "java"));
		path = bin.toString();
		assertFalse(battle().contains("rpl:"));
		assertTrue(Files.exists(gameFolder.resolve("_replay.txt")));
	}

	@Test
	void battleWithoutReplay() throws Exception
	{
		assertFalse(battle("-nrp").contains("rpl:"));
	}
}
