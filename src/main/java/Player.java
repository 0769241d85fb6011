/*
 * Stands for one side of a match: it runs a Server on its own port, starts the bot program for the
 * bot's type as a child process, and relays each turn. setupBot must run first. It creates the
 * Server, starts this object as the thread that runs Server.start, waits until that thread is
 * about to accept, and then launches the bot process, or in debug mode waits for a manual
 * connection. turn sends the map state and blocks until the server thread calls endTurn, 100 ms
 * pass outside debug mode, or the connection drops. Commands gathered through send reach the map
 * only from endTurn.
 */
import java.awt.Color;
import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;

public class Player implements Runnable {

    /////////////V a r i a b l e s
  public int playerID; 
  public String name;   // bot name, or "Debug Bot"
  public boolean debugMode;
  
  private CommandlineArguments cmdArguments;

  private Process _botProcess = null;
  private Server _server;
  private volatile boolean _turnFinished;  // set on #endTurn, after 100 ms (not in debug mode) or on disconnect
  /**
   * turn replaces this list on the game thread, and send fills it from the server thread.
   */
  private volatile ArrayList<String> _commands;
  private Map _map;
  private Bot _bot;
  
  
  /////////////////////////////////////////////////Player public Player constructor. If bot == null -> debugBot
   public Player(int playerID, Bot bot, CommandlineArguments cmdarg) {
    // debugMode fixes the Server's port at 15000 and lifts the time limit in turn; a null bot
    // selects it.
    this.playerID = playerID;
    cmdArguments = cmdarg;
    if (bot != null) {
      _bot = bot;
      name = bot.name;
      debugMode = false;
    } else  {
      _bot = null;
      name = "Debug Bot";
      debugMode = true;
    }
  }

  /////////////////////////////////////////////////Player boolean setupBot 
  public boolean setupBot() {
    boolean result = false;
    _server = new Server(this);   // new Server()
    if (!_server.isListening()) { // the port could not be bound, so no bot can connect
      return false;
    }
    (new Thread(this)).start();   // creates and starts a thread
    // The bot is launched only after the server thread has set readyForAccept just before accept,
    // so start is already running when the bot tries to connect.
    while ( !_server.readyForAccept ) {
      try {
        // An interruption is ignored and the loop simply checks again.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        
      }
    }
    if (_bot != null) { // if bot != null choose a runMethod
      // The codes launch, in order, a manual debug wait, a jar, a plain executable, a Python, a
      // Node, a dotnet and a Ruby bot; any other code leaves result false.
      switch (_bot.type) {
        case -1:
          result = runDebugBot();
          break;
        case 1:
          result = runJavaBot();
          break;
        case 2:
          result = runExecBot();
          break;
        case 3:
          result = runPyBot();
          break;
        case 4:
          result = runJSBot();
          break;
        case 5:
          result = runDotnetBot();
          break;
        case 6:
          result = runRubyBot();
      }
    } else {
      result = runDebugBot();
    }
    return result;
  }

  /////////////////////////////////////////////////Player private boolean runJavaBot
  private boolean runJavaBot() {
    try {
      // The jar bot gets the port through the -p option.
      ProcessBuilder pb = new ProcessBuilder("java", "-jar", _bot.filePath, "-p", Integer.toString( _server.port) );

      // stderr is merged into stdout so that all of the bot's output reaches the LogStreamReader
      // through one stream.
      pb.redirectErrorStream(true);
      
      try {
        _botProcess = pb.start();
        LogStreamReader lsr = new LogStreamReader(_botProcess.getInputStream(), name);
        Thread thread = new Thread(lsr, "LogStreamReader");
        thread.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
      
      return true;
    } catch (Exception e) {
      System.out.println("[Assimilation]: Bot not started: " + _bot.name);
      e.printStackTrace();
      return false;
    }
  } // boolean runJavaBot

  /////////////////////////////////////////////////Player private boolean runPyBot
  private boolean runPyBot() {
    try {
      // pythonPath is joined directly onto "python3", so it must be empty or end with a path
      // separator; the bot gets the host and port as -h and -p.
      ProcessBuilder pb = new ProcessBuilder( cmdArguments.pythonPath + "python3", _bot.filePath, "-h", "localhost", "-p"  , Integer.toString( _server.port ));
      
      pb.redirectErrorStream(true);
      
      try {
        _botProcess = pb.start();
        LogStreamReader lsr = new LogStreamReader(_botProcess.getInputStream(), name);
        Thread thread = new Thread(lsr, "LogStreamReader");
        thread.start();
      } catch (Exception e) {
        e.printStackTrace();
      } 
      
      return true;
    } catch (Exception e) {
      System.out.println("[Assimilation]: Bot not started: " + _bot.name);
      e.printStackTrace();
      return false;
    }
   } // boolean runPyBot


   /////////////////////////////////////////////////Player private boolean runJSBot
   private boolean runJSBot() {
     try {
       // the port is passed to the node bot through the environment
       ProcessBuilder pb = new ProcessBuilder( cmdArguments.nodePath + "node" , _bot.filePath);
       java.util.Map<String, String> env = pb.environment();
       // The Node bot takes its port from NODE_PORT, not from the command line.
       env.put("NODE_PORT", Integer.toString( _server.port));

      pb.redirectErrorStream(true);

      try {
        _botProcess = pb.start();
        LogStreamReader lsr = new LogStreamReader(_botProcess.getInputStream(), name);
        Thread thread = new Thread(lsr, "LogStreamReader");
        thread.start();
      } catch (Exception e) {
        e.printStackTrace();
      } 

      return true;
    } catch (Exception e) {
      System.out.println("[Assimilation]: Bot not started: " + _bot.name);
      e.printStackTrace();
      return false;
    }
   } // boolean runJSBot
   
   /////////////////////////////////////////////////Player private boolean runDotnetBot
   private boolean runDotnetBot() {
     try {
  
       // The dotnet bot gets the port as a single positional argument.
       ProcessBuilder pb = new ProcessBuilder( "dotnet" , _bot.filePath, Integer.toString( _server.port));
      
       // The child runs in the app directory, so a relative filePath is resolved by the child from
       // there.
       pb.directory(new File(cmdArguments.appDirectory + "/"));

       pb.redirectErrorStream(true);

       try {
         _botProcess = pb.start();
         LogStreamReader lsr = new LogStreamReader(_botProcess.getInputStream(), name);
         Thread thread = new Thread(lsr, "LogStreamReader");
         thread.start();
       } catch (Exception e) {
         e.printStackTrace();
       } 

       return true;
     } catch (Exception e) {
       System.out.println("[Assimilation]: Bot not started: " + _bot.name);
       e.printStackTrace();
       return false;
     }
   } // boolean runDotnetBot

   /////////////////////////////////////////////////Player private boolean runRubyBot
   private boolean runRubyBot() {
     try {
       // The Ruby bot takes the host and the port as positional arguments.
       ProcessBuilder pb = new ProcessBuilder ("ruby", _bot.filePath, "localhost", Integer.toString( _server.port));
      
       pb.directory(new File(cmdArguments.appDirectory + "/"));
       pb.redirectErrorStream(true);

       try {
         _botProcess = pb.start();
         LogStreamReader lsr = new LogStreamReader(_botProcess.getInputStream(), name);
         Thread thread = new Thread(lsr, "LogStreamReader");
         thread.start();
       } catch (Exception e) {
         e.printStackTrace();
       } 

       return true;
     } catch (Exception e) {
       System.out.println("[Assimilation]: Bot not started: " + _bot.name);
       e.printStackTrace();
       return false;
     }
   } // boolean runRubyBot
   
  

  /////////////////////////////////////////////////Player private boolean runExecBot
  private boolean runExecBot() {
    try {
      // filePath is run directly as the program, with the port given through -p.
      ProcessBuilder pb = new ProcessBuilder(_bot.filePath, "-p", Integer.toString( _server.port) );
            
      pb.redirectErrorStream(true);
      
      try {
        _botProcess = pb.start();
        
         LogStreamReader lsr = new LogStreamReader(_botProcess.getInputStream(), name);
         Thread thread = new Thread(lsr, "LogStreamReader");
         thread.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
      
      return true;
    } catch (Exception e) {
      System.out.println("[Assimilation]: Bot not started: " + _bot.name);
      e.printStackTrace();
      return false;
    }
  } // boolean runExecBot

  /////////////////////////////////////////////////Player private boolean runDebugBot

  private boolean runDebugBot() {
    // The printed port is the fixed debug port from Server, so the bot can be started by hand
    // against it; the wait below has no timeout.
    System.out.println("[Assimilation]: Waiting for bot on port: " +  _server.port);
    
    // waits until a bot has connected
    while (!_server.connected) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        
      }
    }
    
    return true;
  } // boolean runDebugBot

  /////////////////////////////////////////////////Player void stopBot
  public void stopBot() {
    // The server sends "stop" and closes its sockets before the bot process is killed.
    _server.stop();
    if (_botProcess != null) {
      _botProcess.destroy();

    }
  } // stopBot

  public boolean isReady() {
    // True only after accept has returned and both streams exist, and while no read or write has
    // failed.
    return _server.isReadyForOutput() && _server.connected;
  }

  @Override
  public void run() {
    // Server.start blocks in accept and then reads until the connection ends, so this thread lives
    // for the whole connection.
    _server.start();
  }
  
  /////////////////////////////////////////////////Player boolean turn
  public boolean turn(int turnNumber, String mapState, Map map) {

    // endTurn needs the map to forward this turn's commands.
    _map = map;
    _turnFinished = false;
    // Both resets happen before the state is sent, so a reply from the server thread lands in this
    // turn's fresh list.
    _commands = new ArrayList<String>();
    // The bot receives the map state followed by ";" and the turn number, for example "...;12".
    _server.sendLine( mapState + ";" + turnNumber);

    LocalDateTime start = LocalDateTime.now();
    
    // The loop polls every 10 ms. Outside debug mode it gives the bot 100 ms, while a lost
    // connection ends the wait in any mode.
    while (!_turnFinished) {
      try {
        Thread.sleep(10);
        LocalDateTime now = LocalDateTime.now();
        Duration dur = Duration.between( start, now );
        long milliseconds = dur.toMillis();
        if ( (milliseconds > 100 && !(debugMode)) || !_server.connected) {
          // The lock is shared with endTurn, so a timeout cannot fall between its check and its
          // forwarding; once set, a late endTurn forwards nothing.
          synchronized (this) { _turnFinished = true; }
        }
      } catch (InterruptedException e) {
        System.out.println("[Assimilation]: Bot not started: " + _bot.name);
        e.printStackTrace();
      }
    }
    // The caller uses this to tell a dropped connection from a normal end of turn.
    return _server.connected;
  }
  /////////////////////////////////////////////////Player void endTurn
  public synchronized void endTurn() {
 
    // Runs on the server thread when #endTurn arrives. Commands are forwarded to the map only
    // here, and only while the turn is open, so commands after the time limit are not applied.
    if (_commands != null && !_turnFinished) {
      for (String command : _commands) {
        // Each command is forwarded with this player's id, in the order it arrived.
        _map.send(command, playerID);
      }
    }
    _turnFinished = true;
  }

  /////////////////////////////////////////////////Player void send
  public void send(String command) {
    // Runs on the server thread for each "#send:" line; the list is read only by endTurn.
    _commands.add(command);
  }
  /////////////////////////////////////////////////Player public colorForPlayerID
   public static Color colorForPlayerID(int playerID) {
    // Any id other than 1 or 2, such as 0 for a neutral planet, gets this grey.
    Color result = new Color(120, 100, 100);
    switch (playerID) {
      case 1: 
        result =new Color(180, 30, 30);  // RGB for red
        break;
      case 2: 
        result = new Color(30, 180, 30); // RGB for green
        break;
    }
    return result;
   } // Color for PlayerID
   

  //////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////
  
} // player class
