/*
 * Turns command-line flags into public fields, keeping the defaults for any flag that is absent.
 * The constructor scans the arguments once, then works out appDirectory from the location of the
 * running code, then calls process(). process() builds any missing bot path from the bot name and
 * appDirectory, strips the file extension from both paths and adjusts settings for battle mode.
 */
import java.net.URLDecoder;

public class CommandlineArguments {
	public String  bot1 = null;
	public String  bot2 = null;
	public String  botPath1 = null;
	public String  botPath2 = null;
	public String  delay = "150";
	public String  replayPath = null;
	public boolean closeAfterFinish = false;
	public boolean debugMode = false;
	public boolean battleMode = false;
	public boolean noReplay = false;
	public String pythonPath = "";
	public String nodePath = "";
	public String appDirectory;

	CommandlineArguments(String[] args)
	{
		if (args.length > 0)
		{
			for(int i = 0; i < args.length; i++)
			{
				String arg = args[i];
				
				// Each flag is tested by its own if. -b1, -b2 and -d skip past their value, while
				// -bp1, -bp2, -rp, -pyPath and -nodePath do not, so their value is tested as a
				// flag on the next pass.
				if (arg.equals("-b1") && i + 1 < args.length)
				{
					// Options that take a value are ignored when no value follows them.
					bot1 = args[i + 1];
	                i++;
				}
				if (arg.equals("-b2") && i + 1 < args.length)
				{
					bot2 = args[i + 1];
	                i++;
				}
				if (arg.equals("-d") && i + 1 < args.length)
				{
					delay = args[i + 1];
	                i++;
				}
				if (arg.equals("-c"))
				{
					closeAfterFinish = true;
				}
				if (arg.equals("-dm"))
				{
					debugMode = true;
				}
				if (arg.equals("-btl"))
				{
					battleMode = true;
				}
				if (arg.equals("-bp1") && i + 1 < args.length)
				{
					botPath1 = args[i + 1];
				}
				if (arg.equals("-bp2") && i + 1 < args.length)
				{
					botPath2 = args[i + 1];
				}
				if (arg.equals("-rp") && i + 1 < args.length)
				{
					replayPath = args[i + 1];
					// A trailing slash is dropped, so "replays/" becomes "replays".
					if (replayPath.endsWith("/"))
					{
						replayPath = replayPath.substring(0, replayPath.length() - 1);
					}
				}
				if (arg.equals("-nrp"))
				{
					noReplay = true;
				}
				if (arg.equals("-pyPath") && i + 1 < args.length)
				{
					pythonPath = args[i + 1];
				}
				if (arg.equals("-nodePath") && i + 1 < args.length)
				{
					nodePath = args[i + 1];
				}
			}
		}

		// This is the URL path of the jar or class directory the program was loaded from.
		String path = Assimilation.class.getProtectionDomain().getCodeSource().getLocation().getPath();

		String osName = System.getProperty("os.name").toLowerCase();
		// On Windows the URL path starts with a slash before the drive letter; this drops it.
		if (osName.startsWith("win") && path.startsWith("/")) {
			path = path.substring(1);
		}
		
		try {
			appDirectory = URLDecoder.decode(path, "UTF-8");
		} catch (Exception e) {
		}
		
		// When running from a jar, everything after the last slash is cut off, so
		// "/opt/app/game.jar" becomes "/opt/app/".
		int dotIndex = appDirectory.lastIndexOf('.');
		if (dotIndex >= 0)
		{
			String extention = appDirectory.substring(dotIndex + 1);
			
			if (extention.equals("jar"))
			{
				int slasIndex = appDirectory.lastIndexOf('/');
				appDirectory = appDirectory.substring(0, slasIndex + 1);
			}
		}

		process();
	}

	public void process()
	{
		// An explicit -bp1 path takes priority over a path built from the -b1 name.
		if (bot1 != null && botPath1 == null)
		{
			botPath1 = appDirectory + "/" + bot1;
		}
		
		if (bot2 != null && botPath2 == null)
		{
			botPath2 = appDirectory + "/" + bot2;
		}
		
		if (botPath1 != null)
		{
			// Everything from the last dot of the file name is removed, so "bots/a.py" becomes "bots/a".
			int index = botPath1.lastIndexOf('.');
			// A dot counts only if it comes after the last slash, so "./bots/a" is kept whole and
			// "bots/a.b.py" becomes "bots/a.b".
			if (index > botPath1.lastIndexOf('/'))
			{
				botPath1 = botPath1.substring(0, index);
			}
		}
		
		if (botPath2 != null)
		{
			int index = botPath2.lastIndexOf('.');
			if (index > botPath2.lastIndexOf('/'))
			{
				botPath2 = botPath2.substring(0, index);
			}
		}
		
		
		// Debug mode is turned off when both bot paths are known or in battle mode.
		if ((botPath1 != null && botPath2 != null) || battleMode)
		{
			debugMode = false;
		}
		
		if (battleMode)
		{
			delay = "0";
		}
	}
}
