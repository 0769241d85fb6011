/*
 * Carries strings between the game and one bot over a single TCP connection, using the
 * length-prefixed UTF format of DataInputStream and DataOutputStream. The constructor binds a
 * ServerSocket on a random free port from 10000 to 19999, or on 15000 in debug mode. start runs on
 * the Player's thread: it accepts one client, then reads messages until a read fails, passing
 * "#endTurn" to Player.endTurn and "#send:<command>" to Player.send. sendLine writes from the game
 * thread, and any failed read or write, or stop, clears connected.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

public class Server {
  private ServerSocket _socket;
  private DataInputStream _in;
  private DataOutputStream _out;
  private Player _player;
  public int port;
  public boolean connected;
  public boolean readyForAccept;

  public Server ( Player player) {
    
      _player = player;  
      Random random = new Random();
      if (!player.debugMode) { //-> normal Bot -> port = random Number
        do {
          // nextInt(10000) yields 0 to 9999, so ports run from 10000 to 19999, and a new port is
          // drawn until available reports that nothing answers on it.
          port = 10000 + random.nextInt ( 10000);
        } while (!available( port));
      } else {  //-> Debug Bot -> static port
        port = 15000;
      }
      
    try { 
      // If binding fails, _socket stays null, and isListening reports this to setupBot.
      _socket = new ServerSocket(port);
    }  
    catch (Exception x) {
      x.printStackTrace();
    }
    readyForAccept = false;  
    connected = false;
  }
  ///////////////////////////////////////////////// runs in the thread started by Player.run()
  public void start() {
    try {
      // waits for the bot to connect
      readyForAccept = true;
      // Only one client is ever accepted; later connection attempts get no reader.
      Socket socket = _socket.accept(); 
      InputStream sin = socket.getInputStream();
      OutputStream sout = socket.getOutputStream();
      _in = new DataInputStream(sin);
      _out = new DataOutputStream(sout);
      // connected is set only once both streams exist, so isReadyForOutput and connected agree
      // after this point.
      connected = true;
    } 
    catch (Exception x) {
      connected = false; 
      x.printStackTrace();
    }
    String line = null;
    while (connected) {
      try { 
        line = _in.readUTF();
        if ( line.equals("#endTurn") ) {
          _player.endTurn();
        } else {
          String[] arr = line.split(":");
          // A line must split into exactly two parts, so a command that itself contains a colon is
          // ignored.
          if ( arr.length == 2 && arr[0].equals("#send")) {
            _player.send( arr[1]);
          } 
        }
      } 
      catch ( Exception x ) {
        // Any read failure, including the client closing the stream, ends the loop and with it the
        // Player's thread.
        connected = false; 
        System.out.println( 
        "Client disconnected at read: " + _player.name);
      }
    }
  }
  ///////////////////////////////////////////////// void stop class server
  public void stop() {
    connected = false;
    // "stop" is still written if the output stream is open, because sendLine does not check
    // connected.
    sendLine( "stop" ); 
    try {
      // closing the stream closes the bot's socket
      if (_out != null) { _out.close(); }
      // Closing the listening socket releases the port and makes a pending accept throw, which
      // ends start.
      _socket.close();
    }
    catch (Exception x) {
      x.printStackTrace();
    }
  }
  ///////////////////////////////////////////////// void public sendLine
  public void sendLine (String line) {
    try { 
      // Before a client has connected, _out is null; the exception is caught and the link is
      // marked as disconnected.
      _out.writeUTF (line);
    } 
    catch(Exception x) {
      connected = false;
      System.out.println( 
      "Client disconnected at write: " +  _player.name );
      x.printStackTrace();
    }
  } // void sendLine
  
  ///////////////////////////////////////////////// boolean private static available
  // a port is available if nothing accepts a connection on it
  private static boolean available ( int port ) {
    Socket s = null;
    try {
      s = new Socket ("localhost", port );
      return false;
    } 
    catch (Exception x) {
      return true; 
    } 
    finally {
      if( s != null ) {
        try {
          s.close();
        }
        catch (Exception x) {    
          x.printStackTrace();
        }
      }
    }
  } // boolean private static available
  ////////////////////////////////////////////////// boolean isReadyForOutput
  boolean isReadyForOutput () {
    // The output stream exists only after accept has returned.
    return (_out != null);
  }
  ////////////////////////////////////////////////// boolean isListening
  boolean isListening () {
    return (_socket != null);
  }
      
} // class server
