import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/**
 * Records a match into _replay.txt and packs it into a copy of the jar, or plays back the
 * _replay.txt packed into the running jar.
 */
public class ReplayManager {

  /////////////V a r i a b l e s
  public static int kModeRecord = 0;
  public static int kModePlay   = 1;

  public int mode;
  public String player1Name;
  public String player2Name;
  public int mapSize;
  
  private String _directory;
  private String _appDirectory;
  private String _filePath;   // _replay.txt file
  private int lastTurn;
  private PrintWriter _out;
  private ArrayList<String> _commands;
  
  public String replayPath;
  public String replayFilePath;
  private String _replayFolderName;


  
  //////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////// ReplayManager constructor
  public ReplayManager( String appDirectory, int _mode, String replayPath) {

    this.replayPath = replayPath;
    mode = _mode;
    _appDirectory = appDirectory;
    replayFilePath = null;
    if (mode == kModeRecord) {
      _directory = appDirectory + "/Replays";
      File file = new File(_directory);
      if (!file.exists()) {
        file.mkdir();
      }
    } else {    // mode == kModePlay
      // In play mode the replay is read from the classpath, that is, from inside the jar built by
      // copyPlayer.
      URL url = getClass().getResource("/_replay.txt");
        if ( url == null ) {
          System.out.println("_replay is null");
        } else {
          System.out.println( url);
        }

        try {
          // A missing resource makes url null; the exception this causes is caught below, and
          // _commands then stays null.
          BufferedReader streamReader = new BufferedReader( new InputStreamReader( url.openStream()));
          _commands = new ArrayList<String>();
          for (String line = streamReader.readLine(); line != null; line = streamReader.readLine()) {
            _commands.add(line);
        }
        streamReader.close();
        if(_commands.size() > 0) {
          // the last line holds the meta data
          String meta = _commands.get(_commands.size() - 1);
          String[] metaComponents = meta.split(",");
          // The meta line has five fields, the fifth being the winner index. It is not read back
          // here.
          if (metaComponents.length >= 4) {
            player1Name = metaComponents[0];
            player2Name = metaComponents[1];
            lastTurn = Integer.parseInt( metaComponents[2]);
            mapSize = Integer.parseInt( metaComponents[3] );
          }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } 
      }  
    }

    //////////////////////////////////////////////////// ReplayManager setup Replay
    public void setupReplay(Map map, Player player1, Player player2, int mapSize) {
      if (mode == kModeRecord) {
        lastTurn = 0;
        player1Name = player1.name;
        player2Name = player2.name;
        this.mapSize = mapSize;
        
        String fileName = "_replay.txt";
        // With no replay path, the file goes into the app directory and is deleted after packing.
        // Otherwise each match gets its own timestamped folder.
        if (replayPath == null) {
          _filePath = _appDirectory + "/" + fileName;
        } else {
          // folder name: <player1>_<player2>_yy_MM_dd.HH_mm_ss
          DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yy_MM_dd.HH_mm_ss");
          LocalDateTime date = LocalDateTime.now();
          String formattedDateTime = date.format(formatter);
          _replayFolderName = player1Name + "_" + player2Name + "_" + formattedDateTime;
          String folderName = replayPath + "/" + _replayFolderName;

          File file = new File(folderName);
          if (!file.exists()) {
            file.mkdirs();
          }
          _filePath = folderName + "/" + fileName;

        }

        File file = new File(_filePath);
        // Clears a leftover file so the replay holds one match only.
        file.delete();
        
        try {
          _out = new PrintWriter(_filePath);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Line 0 is the full initial state. Later lines use the shorter replay form.
        String initialState = map.mapState(false, false);
        _out.println( initialState );

      } else {
        // Planets are rebuilt from the planet part of line 0, between "#" and ":", split on ";".
        if(_commands.size() > 0) {
          String initialState = _commands.get(0);
          String[] ps = initialState.split(":");
          if (ps.length > 0) {
            String[] planets = ps[0].split("#");
            if (planets.length > 1) {
              String planetsDesc = planets[1];
              String[] planetsParts = planetsDesc.split(";");
              for (int i = 0; i < planetsParts.length; i++) {
                String planetDesc = planetsParts[i];
                Planet planet = new Planet(planetDesc);
                if (planet != null) {
                  map.addPlanet(planet); // only in playing mode
                }
              }
            }
          }
        }
      }
    } // setupReplay

    /////////////////////////////////////////////////ReplayManager void executeShellCommand
    // true when the command ran and exited with 0
    private boolean executeShellCommand(String[] command) {
      try {
        Process p = Runtime.getRuntime().exec(command);
        return p.waitFor() == 0;
      } catch ( Exception e) {
        e.printStackTrace();
      }
      return false;
    } // executeShellCommand
    
    /////////////////////////////////////////////////ReplayManager private void copyPlayer
    // copies Assimilation.jar and packs the replay file into the copy
    private void copyPlayer() {
      // Overwrites an existing jar with the same name.
      CopyOption[] options = new CopyOption[]{ StandardCopyOption.REPLACE_EXISTING };
      Path fromPath = Paths.get( _appDirectory + "/Assimilation.jar" );

      if (replayPath == null) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yy_MM_dd.HH_mm_ss");
        LocalDateTime date = LocalDateTime.now();
        String formattedDateTime = date.format(formatter);
        String name = player1Name + "_" + player2Name + "_" + formattedDateTime + ".jar";
        replayFilePath = _directory + "/" + name;
      } else {
          String name = _replayFolderName + ".jar";
          replayFilePath = replayPath + "/" + _replayFolderName + "/" + name;
      }
      Path toPath = Paths.get(replayFilePath);
       
      try {
        Files.copy(fromPath, toPath,options);
      } catch (Exception e) {
        e.printStackTrace();
        // no replay jar, and the recorded _replay.txt is kept
        replayFilePath = null;
        return;
      }
      
      String jarCommand = "jar";
      if (replayPath == null) {
        // -u   update an existing jar file
        // -f   specify jar file name
        // -C   take _replay.txt from the app directory, whatever the working directory
        // the recorded _replay.txt is deleted only once it is packed
        if (executeShellCommand(new String[] { jarCommand, "-uf", toPath.toString(), "-C", _appDirectory, "_replay.txt" })) {
          File file = new File(_filePath);

          file.delete();
        } else {
          replayFilePath = null;
        }
      } else {
          // adds _replay.txt from the replay folder to the jar
          String gotoPath = replayPath + "/" + _replayFolderName + "/.";    
          // -C changes into the replay folder first, so the entry is stored as _replay.txt at the
          // jar root where the play mode looks for it.
          String[] command = new String[] { jarCommand, "-uf", toPath.toString(), "-C", gotoPath, "_replay.txt" };
          if (!executeShellCommand(command)) {
            replayFilePath = null;
          }

      }
    } // copyPlayer

    /////////////////////////////////////////////////boolean processTurn
    public boolean processTurn(int turn, Map map) {
      boolean success = true;
      if (mode == kModeRecord) {
        lastTurn = turn;
        String mapState = map.mapState(false, true);
        _out.println(mapState); // writes to _replay.txt

      } else {    // mode == kModePlay
          // line 0 is the initial state, then one line per turn, the last line is meta data
          int currentTurn = turn + 1;
          // Stops before the last line, the meta line, and playback then ends with false.
          if (_commands.size() - 1 > currentTurn) {
            String mapState = _commands.get(currentTurn);
            String[] components = mapState.split(":");
            String[] planetsComponents = components[0].split("#");
            String[] shipsComponents = components[1].split("#");
            String planets = planetsComponents[1];
            String ships = null;
            // A line with ships "#" yields an empty first element, so the ship list is at index 1.
            // Without ships, null is passed and the map then holds none.
            if (shipsComponents.length > 1) { // first component is always empty
              ships = shipsComponents[1];    
            }
            map.updatePlanets(planets);
            map.updateShips(ships);
          } else {
            success = false;
          }
      }
      return success;
    } // end processTurn
    
    /////////////////////////////////////////////////void stop
    public void stop(int winIndex) {
      // winIndex: which player has won
      if (mode == kModeRecord) {
        // The meta line must be written last. Play mode reads it from the end of the file.
        String meta = player1Name + "," + player2Name + "," + lastTurn + "," + mapSize + "," + winIndex;
        _out.println(meta);
        _out.flush();
        _out.close();
        // The writer must be closed before copying so the packed file is complete.
        copyPlayer();
      }
    } // stop
  //////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////
  
} // ReplayManager class
