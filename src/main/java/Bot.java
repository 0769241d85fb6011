/**
 * Stores a bot's path, type and file name; the display name drops the extension, and a null name
 * gives "Debug Bot" with type -1.
 */
public class Bot
{
	public String filePath;
	public String name;
	public String fileName;
	public int type;
	
	Bot(String _path, String _name, int _type)
	{
		filePath = _path;
		type = _type;
		fileName = _name;
		if (_name != null)
		{
			name = _name;
			int index = _name.lastIndexOf('.');
			if (index > 0)
			{
				name = _name.substring(0, index);
			}
		}
		else
		{
			name = "Debug Bot";
			type = -1;
		}
	}
}
