import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains a bot's merged stdout/stderr line by line until the stream ends, printing each line
 * tagged with the bot's name, so the bot's pipe never fills.
 */
public class LogStreamReader implements Runnable
{
	private BufferedReader _reader;
	private String _name;

	public LogStreamReader(InputStream inputStream, String name)
	{
		_reader = new BufferedReader(new InputStreamReader(inputStream));
		_name = name;
	}

	public void run()
	{
		// The loop ends only when readLine gives null at the end of the stream. Any exception,
		// from reading or closing, ends the thread without a message.
		try
		{
			for (String line = _reader.readLine(); line != null; line = _reader.readLine())
			{
				System.out.println("[" + _name + "]: " + line);
			}
			_reader.close();
		}
		catch (Exception e) { }
	}
}
