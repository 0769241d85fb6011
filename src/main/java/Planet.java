/*
 * Models one map planet with a unit count (value), an owner and a size, and settles each turn
 * through a queue of command strings. beginTurn clears the queue and, for an owned planet, queues
 * a growth entry of size units. processSend then spends units on ship launches, and processAttack
 * totals every type 1 entry, handing the planet to whichever owner ends with a positive count.
 * description writes the comma format that the string constructor reads back, and render draws the
 * planet as a filled circle scaled to the window.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Random;

public class Planet extends MapObject {
  
  

  ///////////////////////////////////////////////////implementation
  
  /////////////V a r i a b l e s
  public int size;       // 1: small, 2: large
  public int planetId;
  private Color fillColor = null;
  private Color strokeColor = null;
  /**
   * Type 0 entries are send orders handled by processSend, and type 1 entries are arrivals or
   * growth handled by processAttack; each entry is parsed back with split(":").
   */
  private ArrayList<String> _commands;  // "type:count:owner:toPlanetId"
  
  /////////////////////////////////////////////////Planet Assimilation Planet
  public Planet(double objX, double objY, int planetSize) {
    super(objX, objY);
    size = planetSize;
    // The type is written as the first field of description, and the string constructor always
    // resets it to 1.
    type = 1;
    // Owner 0 gets no growth in beginTurn and the default grey from colorForPlayerID; calling
    // setOwn here also sets the colours that render needs.
    setOwn(0); 
    _commands = new ArrayList<String>();
    // generateValue switches on size, so size must be assigned before this call.
    generateValue();
  }
  ///////////////////////////////////////////////////Planet public Planet
  // from planet.description()
  public Planet(String planetDesc) {
    super(planetDesc);
    // Index 0 is the type and is skipped; for example "1,0.25,0.5,12,2,1" gives x 0.25, y 0.5,
    // value 12, owner 2 and size 1.
    String[] components = planetDesc.split(",");
    if (components.length > 0) {
      x = Double.parseDouble( components[1] );
      y = Double.parseDouble( components[2] );
      value = Integer.parseInt( components[3] );
      int own = Integer.parseInt( components[4] );
      size = Integer.parseInt( components[5] );
      setOwn( own );
      type = 1;
      _commands = new ArrayList<String>();
    }
  }
  
   /////////////////////////////////////////////////planet void generateValue
  private void generateValue() {
    
    int baseValue = 0;
    
    switch (size) {
      case 1:  
        baseValue = 10;
        break;
      case 2: 
        baseValue = 30;
        break;
    } 
    
    Random random = new Random();
    // nextInt(10) - 5 ranges from -5 to 4, so a small planet starts with 5 to 14 units and a large
    // one with 25 to 34.
    baseValue += random.nextInt(10) - 5;
    value = baseValue;
  }
  
  /////////////////////////////////////////////////Planet void setOwn
  @Override
  public void setOwn(int own) {
    this.own = own;
    fillColor = Player.colorForPlayerID(own);
    // The outline is a lighter shade of the fill; player 1's (180,30,30) becomes (200,40,40).
    strokeColor = new Color(fillColor.getRed() + 20,
                            fillColor.getGreen() + 10,
                            fillColor.getBlue() + 10);
  }

  /////////////////////////////////////////////////int public int drawRadius
  public static int drawRadius (int size, RenderSettings renderSettings) {
    
    int _radius = 0;
    
    switch (size) {
      case 1:
        // For a height of 600 and a scaleFactor of 1.0, a small planet gets 60 and a large one
        // 108; any other size gives 0. render uses the result as the oval's width and height.
        _radius = (int) ( renderSettings.height*0.1*renderSettings.scaleFactor);
        break;
      case 2:
        _radius = (int) ( renderSettings.height*0.18*renderSettings.scaleFactor);
        break;
    }
      
    return _radius;
  } 
 
  /////////////////////////////////////////////////void render
  @Override
  public void render (Graphics g, RenderSettings renderSettings) {
    
    int drawRadius = drawRadius( size, renderSettings);
     
    Graphics2D context = (Graphics2D)g;
    context.setStroke(new BasicStroke(2));
    context.setColor(fillColor);
    
    
    // x and y are fractions of the window, so x 0.25 in an 800-wide window puts the centre at 200.
    int centerX =(int)(renderSettings.width * x);
    int centerY =(int)(renderSettings.height * y);
    
    
    //place where the ball will be drawn
    int drawX = centerX - (drawRadius / 2);
    // Subtracting half the drawn size moves the oval's bounding box so that it is centred on the
    // planet.
    int drawY = centerY - (drawRadius/2);
    
  
    // draws the ball
    context.fillOval(drawX, drawY, drawRadius , drawRadius);
    context.setColor(strokeColor);
    // The outline is drawn after the fill so that the fill does not cover it.
    context.drawOval(drawX, drawY, drawRadius , drawRadius);
  
    drawValue(context, renderSettings, centerX, centerY, 1.0, -1);
  }
    

  
  /////////////////////////////////////////////////void public description
  @Override
  public String description(boolean inverted, boolean replay) {
    
    String result = "";

    // Replay lines carry only value and owner; position and size come from the initial state line,
    // which ReplayManager turns into planets through the string constructor.
    if(replay)  {
     
      result = "" + value + "," + getOwn(false);
      
    }  else {

    // inverted mirrors the coordinates through 1.0 - x, so 0.2 becomes 0.8, and it also passes the
    // flag on to getOwn.
    result = "" + type + "," + (inverted ? 1.0 - x : x );
    
    result += "," + (inverted ? 1.0 - y : y) ;
    
    result += "," + value + "," + getOwn(inverted) + "," + size;
    }  
    
    return result;
  }

  /////////////////////////////////////////////////void public beginTurn
  @Override
  public void beginTurn(RenderSettings renderSettings) {
    // Clearing first drops any leftover entries from the previous turn.
    _commands.clear();
    if (own != 0) {
      // Growth is queued as an arrival from the owner, so a small planet gains 1 unit and a large
      // one 2 when processAttack runs. The -1 fills the unused target field.
      postCommand(1, size, own, -1);
    }
  }

  /////////////////////////////////////////////////void public processSend
  public void processSend(Map map) {
    for (int i = 0; i < _commands.size(); i++) {
      String strCommand = _commands.get(i);
      String[] strCommand_arr = strCommand.split(":");
      int type = Integer.parseInt(strCommand_arr[0]);
      int size = Integer.parseInt(strCommand_arr[1]);
      int own = Integer.parseInt(strCommand_arr[2]);
      int toPlanetId = Integer.parseInt(strCommand_arr[3]);
      // Orders are honoured in queue order, and only those from the current owner with enough
      // units. With a value of 10, orders of 6 and 6 send the first ship and skip the second,
      // because 4 - 6 < 0.
      if (type == 0 && own == this.own) {
        if (value - size >= 0) {
          value -= size;
          map.createShip(this, toPlanetId, size);
        }
      }
    }
    // The loop walks backwards so that remove(i) never shifts an entry that has not been visited
    // yet. Rejected send orders are removed as well.
    for (int i = _commands.size() - 1; i >= 0 ; i--) {
      String strCommand = _commands.get(i);
      String[] strCommand_arr = strCommand.split(":");
      int type = Integer.parseInt(strCommand_arr[0]);
      if (type == 0) {
        _commands.remove(i);
      }
    }
  }
  
  /////////////////////////////////////////////////void public processAttack
  public void processAttack() {
    // The running total starts from the defending units under the current owner.
    int sum = value;
    int _own = own;
    for (int i = 0; i < _commands.size(); i++) {
      String strCommand = _commands.get(i);
      String[] strCommand_arr = strCommand.split(":");
      int type = Integer.parseInt(strCommand_arr[0]);
      int size = Integer.parseInt(strCommand_arr[1]);
      int own = Integer.parseInt(strCommand_arr[2]);
      if (type == 1) {
        if (own == _own) {
          sum += size;
        } else {
          // If value is 10 under owner 1 and player 2 brings 15, the sum is -5, so owner 2 takes
          // over with 5. A later entry of 1 from player 1 then counts against owner 2, leaving 4.
          // A sum of exactly 0 keeps the old owner.
          sum -= size;
          
          if (sum < 0) {
            _own = own;
            sum = -sum;
          }
        }
      }
    }
    value = sum;
    // setOwn also recolours the planet for the new owner.
    setOwn(_own);
    for (int i = _commands.size() - 1; i >= 0 ; i--) {
      String strCommand = _commands.get(i);
      String[] strCommand_arr = strCommand.split(":");
      int type = Integer.parseInt(strCommand_arr[0]);
      if (type == 1) {
        _commands.remove(i);
      }
    }
   }

  /////////////////////////////////////////////////void public  endTurn
  @Override
  public int endTurn(RenderSettings renderSettings, Map map) {
    // Planets have no end-of-turn work and always return 0.
    return 0;
  }
  
  /////////////////////////////////////////////////void public postCommand
  public void postCommand(int type, int size, int own, int toPlanetId) {
    // A toPlanetId of -1 is written as ":-1", and split(":") still yields four parts.
    String strCommand = String.format("%d:%d:%d:%d", type, size, own , toPlanetId);
    _commands.add(strCommand);
  }
  
  
} // Planet class
