/*
 * Runs a two-player game either in a window or, with battle mode set on the command line, headless
 * with the result printed to standard output. In windowed mode the frame owns a Game and redraws
 * it from paint(), which picks the splash, board or error screen from the game's state field. The
 * pause and step buttons change that same field directly. Window resizes are copied into the
 * game's renderSettings, which every drawing method reads. Battle mode builds a Game with no
 * window, polls it until it reaches game over, then prints the result and exits.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Locale;

import javax.swing.JFrame;

public class Assimilation extends JFrame implements ActionListener{
	
	private Game _game;
    private Panel _playPanel;
	private Button _playButton;
	private Button _nextButton;
    private Button _prewButton;
	private static CommandlineArguments cmdArguments;

	public static void main(String[] args) {
        
        // Fixes the default locale for the whole process so that locale-dependent formatting and
        // parsing behave the same on every machine.
        Locale.setDefault(Locale.US);

        cmdArguments = new CommandlineArguments(args);
        if (!cmdArguments.battleMode)
		{
            
			Assimilation window = new Assimilation(cmdArguments);
            // AWT ignores paint requests from the operating system for this frame, so drawing
            // happens mainly through render().
            window.setIgnoreRepaint(true);
            window.setBackground(new Color(30, 40, 50));
            
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                	window.stop();
                	window.dispose();
                    System.exit(0);
                }
            });
            // The hook runs on any JVM exit, including the System.exit calls made after a finished
            // game, so the game is stopped even when the window is not closed.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                	window.stop();
                }
            });
            window.addComponentListener(new ComponentListener() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // Keeps renderSettings in step with the frame so the next frame is drawn and
                    // laid out at the new size.
                    window.resize();
                }

                @Override
                public void componentHidden(ComponentEvent e) {}

                @Override
                public void componentShown(ComponentEvent e) {}

                @Override
                public void componentMoved(ComponentEvent e) {}
            });
		}
		else
		{
			runBattleMode(cmdArguments);
		}
	}

	private static void runBattleMode(CommandlineArguments arguments)
	{
		// No window is passed in, so this Game has nothing to draw on.
		final Game game = new Game(null, arguments);
		game.init();
		// The first two entries of players are taken as the two contestants.
		String player1Name = game.players.get(0).name;
		String player2Name = game.players.get(1).name;
		System.out.println("[Assimilation]: Battle started: " + player1Name + " vs " + player2Name);
		LocalDateTime start = LocalDateTime.now();
		game.start();
		// wait until the game reaches the finished state
		while (game.state != Game.kGameStateGameOver)
		{
			try {
				// Polls every 30 ms. An interrupt is ignored and the loop simply checks the state
				// again.
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}
		}
		LocalDateTime now = LocalDateTime.now();
		Duration dur = Duration.between(start, now);
		// Truncated to whole seconds, so 2999 ms reports 2.
		long seconds = dur.toMillis() / 1000; 
		String playerWins = "Draw";
		// A playerWon of 0 means a draw; otherwise it is a 1-based player number, so 2 selects
		// players.get(1).
		if (game.playerWon != 0)
		{
			playerWins = game.players.get(game.playerWon - 1).name + " Wins";
		}
		
		System.out.println("[Assimilation]: Battle finished with " + seconds + " sec (" + game.turns + " turns). " + playerWins);
		// A line meant for parsing: turn count and zero-based winner index, -1 for a draw; for
		// example "->:120:0<-" means the first player won in 120 turns.
		System.out.println("->:" + game.turns + ":" + (game.playerWon - 1)+ "<-");
		game.stop();
		// The replay path is printed only when a replay manager exists and has a file path,
		// checked after game.stop().
		if (game.replayManager != null && game.replayManager.replayFilePath != null)
		{
			System.out.println("rpl:" + game.replayManager.replayFilePath);
		}
		// The exit status is 0 whatever the outcome.
		System.exit(0);
	}
	
	public Assimilation(CommandlineArguments arguments) {
		super("Assimilation");
		_game = new Game(this, arguments);
        // The frame is sized and shown from renderSettings before init() runs, so those values
        // must already be set by the Game constructor.
        setupWindow();
		// The value returned by init() decides the UI; only mode 1 adds the control buttons.
		int mode = _game.init();
		
		// playback controls only in the interactive mode
		if (mode == 1) {
			setupUIForPlayer();
		}
	}

	private void setupWindow()
    {	
		setSize(_game.renderSettings.width, _game.renderSettings.height);
        setVisible(true);
    }
	
	private void setupUIForPlayer() {
		_playPanel = new Panel();
		// The panel and its buttons get explicit bounds from updateControls(), which is called at
		// the end of this method.
		add(_playPanel);   

		_playButton = new Button("||");
		_playButton.addActionListener(this);
		_playPanel.add(_playButton);
        
        _prewButton = new Button("<-");
        _prewButton.addActionListener(this);
        _playPanel.add(_prewButton);    

        _nextButton = new Button("->"); 
		_nextButton.addActionListener(this);
        _playPanel.add(_nextButton);
		
		updateControls();
	}

	// toggles between running and paused
	private void actionPlay() {
		// In any other state, including a pending step, splash, game over or error, a click
		// changes neither the state nor the label.
		if (_game.state == Game.kGameStatePause) {
			_game.state = Game.kGameStateGame;
			_playButton.setLabel("||");
		} else if (_game.state == Game.kGameStateGame) {
			_game.state = Game.kGameStatePause;
			_playButton.setLabel(">");
		}
	}

    /**
     * kGameStatePrewFrame steps back and kGameStateNextFrame steps forward; both show ">" because
     * stepping leaves playback paused.
     */
    private void actionPrewStep(){
        _game.state = Game.kGameStatePrewFrame;
        _playButton.setLabel(">");
    }

	private void actionNextStep() {
		_game.state = Game.kGameStateNextFrame;
        _playButton.setLabel(">");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each button is matched by identity, and a source can match at most one of the three
		// checks.
		Object sender = e.getSource();
		if (sender == _playButton)
		{
			actionPlay();
		}
        if (sender == _prewButton)
        {
            actionPrewStep();
        }
		if (sender == _nextButton)
		{
			actionNextStep();
		}
	}

	private void updateControls() {
		// The panel is null when no controls were built, so resizing then changes only
		// renderSettings.
		if (_playPanel != null) {
			// A 20-pixel strip placed 42 pixels above the frame height, which includes the window
			// decorations; at height 600 it starts at y = 558.
			_playPanel.setBounds(0, _game.renderSettings.height - 42,  _game.renderSettings.width, 20);
			_playButton.setBounds(10, 1, 25, 18);
            // Buttons are placed left to right with a 2-pixel gap: play at x = 10, back at x = 37,
            // forward at x = 64.
            _prewButton.setBounds(_playButton.getBounds().x + _playButton.getBounds().width + 2, 1, 25, 18);
            _nextButton.setBounds(_prewButton.getBounds().x + _prewButton.getBounds().width + 2, 1, 25, 18);
		}
	}

	private void resize() {
		// getWidth() and getHeight() give the frame's outer size, decorations included.
		_game.renderSettings.width = getWidth();
		_game.renderSettings.height = getHeight();
		updateControls();
	}

	private void stop() {
		_game.stop();
	}
	private void renderGame(Graphics g) {
		// A null message lets the map draw without any end-of-game text.
		String winMessage = null;
		
		if (_game.state == Game.kGameStateGameOver)
		{
			if (_game.playerWon == 0)
			{
				winMessage = "Draw";
			}
			else
			{
				winMessage = _game.players.get(_game.playerWon - 1).name + " Wins";
			}
		}
		
		if (_game.map != null)
		{
			// The message anchor is centered horizontally and 40% of the way down; an 800x600
			// frame gives (400, 240).
			int x = _game.renderSettings.width / 2;
			int y = (int)(_game.renderSettings.height * 0.4);
			
			_game.map.render(g, winMessage, x, y);
		}
		
		// With the close-after-finish flag the program exits as soon as the final board has been
		// drawn.
		if (_game.state == Game.kGameStateGameOver && _game.cmdArguments.closeAfterFinish)
		{
			stop();
			dispose();
			System.exit(0);
		}
	}
	
	private void renderError(Graphics g)
	{
		Graphics2D context = (Graphics2D)g;
		context.setBackground(new Color(30, 40, 50));
        // The whole area is cleared to the frame's background color, then the error is drawn
        // centered and its description below it at 60% of the height.
        context.clearRect(0, 0, _game.renderSettings.width, _game.renderSettings.height);
        DrawUtilites.drawString(g, _game.renderSettings.width / 2, _game.renderSettings.height / 2, _game.error, 40, Color.white);
        DrawUtilites.drawString(g, _game.renderSettings.width / 2, (int)(_game.renderSettings.height * 0.6), _game.description, 20, Color.white);
	}
	
	private void renderSplash(Graphics g)
    {
        Graphics2D context = (Graphics2D)g;
        context.setBackground(new Color(30, 40, 50));
        
        context.clearRect(0, 0, _game.renderSettings.width, _game.renderSettings.height);
        
        String player1Name = "";
        String player2Name = "";
        
        // During a live or recorded game the names come from the players list; during replay
        // playback they come from the replay manager.
        if (_game.replayManager == null || _game.replayManager.mode == ReplayManager.kModeRecord )
        {
            player1Name = _game.players.get(0).name;
            player2Name = _game.players.get(1).name;
        }
        else
        {
            player1Name = _game.replayManager.player1Name;
            player2Name = _game.replayManager.player2Name;
        }
        
        // Names and "VS" are centered at 30%, 50% and 70% of the height.
        DrawUtilites.drawString(g, _game.renderSettings.width / 2, (int)(_game.renderSettings.height * 0.3), player1Name, 60, Color.red);
        DrawUtilites.drawString(g, _game.renderSettings.width / 2, (int)(_game.renderSettings.height * 0.5), " VS ", 40, Color.white);
        DrawUtilites.drawString(g, _game.renderSettings.width / 2, (int)(_game.renderSettings.height * 0.7), player2Name, 60, Color.green);
        
		try {
			// Holds the splash inside paint() for about three seconds before the screen is
			// cleared.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}

		//CLS
		context.clearRect(0, 0, _game.renderSettings.width, _game.renderSettings.height);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		
		// The game is started only after the splash has been shown, so kGameStateSplash leads into
		// kGameStateGame from here.
		_game.start();
    }

	@Override
	public void paint(Graphics g) {
		// Locks on the frame so paint calls run one at a time.
		synchronized(this) {
			switch(_game.state)
			{
				// splash
				case Game.kGameStateSplash:
					renderSplash(g);
				break;

				// running, paused, stepping, finished
				case Game.kGameStateGame:
				case Game.kGameStatePause:
				case Game.kGameStateNextFrame:
                case Game.kGameStatePrewFrame:
				case Game.kGameStateGameOver:
					renderGame(g);
				break;

				// error
				case Game.kGameStateError:
					renderError(g);
				break;

				// States not listed above draw nothing.
				default:
				break;
			}
		}
	}
	
	public void render()
	{
		// repaint() only queues a paint request; the drawing itself happens later in paint().
		repaint();
	}
}
