/*
 * SampleBot: a stand-in for a user's bot. Bots are the users' own programs and none ships with
 * the game, so this one is here to play against. The build packs it into target/SampleBot.jar.
 *
 * Started as `java -jar SampleBot.jar -p PORT`, it connects to localhost:PORT, reads one map a
 * turn ("planets#P;P;...:ships#S;...:meta#SPEED;TURN", P = type,x,y,value,owner,size, owner 1 =
 * this bot) and answers "#send:FROM,TO,COUNT" commands followed by "#endTurn", until it reads
 * "stop" or the connection closes. From each own planet with enough units it sends half of them
 * to the nearest planet that is not its own.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SampleBot
{
	public static void main(String[] args) throws IOException
	{
		int port = 15000;
		for (int i = 0; i + 1 < args.length; i++)
		{
			if (args[i].equals("-p")) { port = Integer.parseInt(args[i + 1]); }
		}

		try (Socket socket = new Socket("localhost", port))
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			System.out.println("Connected on port " + port);

			int turns = 0;
			while (true)
			{
				String message;
				try { message = in.readUTF(); } catch (IOException e) { break; }
				if (message.equals("stop")) { break; }

				String planetsPart = message.split(":")[0];
				String[] planets = planetsPart.substring(planetsPart.indexOf('#') + 1).split(";");
				int count = planets.length;
				double[] x = new double[count];
				double[] y = new double[count];
				int[] value = new int[count];
				int[] owner = new int[count];
				for (int i = 0; i < count; i++)
				{
					String[] components = planets[i].split(",");
					x[i] = Double.parseDouble(components[1]);
					y[i] = Double.parseDouble(components[2]);
					value[i] = Integer.parseInt(components[3]);
					owner[i] = Integer.parseInt(components[4]);
				}

				for (int from = 0; from < count; from++)
				{
					if (owner[from] != 1 || value[from] < 10) { continue; }
					int to = -1;
					double best = Double.MAX_VALUE;
					for (int i = 0; i < count; i++)
					{
						double distance = Math.hypot(x[i] - x[from], y[i] - y[from]);
						if (owner[i] != 1 && distance < best)
						{
							best = distance;
							to = i;
						}
					}
					if (to >= 0)
					{
						out.writeUTF("#send:" + from + "," + to + "," + value[from] / 2);
					}
				}
				out.writeUTF("#endTurn");
				turns++;
			}
			System.out.println("Stopped after " + turns + " turns");
		}
	}
}
