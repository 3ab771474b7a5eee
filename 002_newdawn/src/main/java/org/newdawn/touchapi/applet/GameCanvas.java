package org.newdawn.touchapi.applet;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.newdawn.touchapi.EmptySound;
import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;
import org.newdawn.touchapi.LoginPromptListener;
import org.newdawn.touchapi.Options;
import org.newdawn.touchapi.PurchaseListener;
import org.newdawn.touchapi.Sound;
import org.newdawn.touchapi.http.HttpCallback;
import org.newdawn.touchapi.http.HttpPoster;
import org.newdawn.touchapi.xml.XMLUtil;

/**
 * A game canvas which will be the main location of game elements
 */
public class GameCanvas extends Canvas implements GameContext {
	/** The constant frame rate we're allowing */
	public static final int FPS = 30;
	/** The minimum delay between frames in milliseconds */
	public static final int DELAY = 30;
	/** The time after which a click is a long click */
	public static final long LONG_PRESS_TIME = 250;
	/** True if sound is enabled (applied to all sounds) */
	public static boolean soundOn = true;
	
	/** The thread in which the game runs */
	private volatile Thread thread;
	/** The buffer strategy to get a fast screen */
	private BufferStrategy strategy;
	/** The 2D graphics context */
	private Graphics2D g;
	/** The game being executed in this canvas */
	private Game game;
	/** The list of events to be processed since the last loop */
	private ArrayList<MouseEvent> events = new ArrayList<MouseEvent>();
	/** The list of Runnables that should be executed before the next update */
	private ArrayList<Runnable> runlist = new ArrayList<Runnable>();
	/** The last recorded username */
	private String lastUser = "0";
	/** The last recorded password */
	private String lastPass = "0";
	/** The current frame per second */
	private int fps;
	/** The next time to checkin the FPS */
	private long nextFPS;
	/** The number of frames counted */
	private int frames;
	/** True if we should take a screen shot on the next update */
	private boolean screenshot;
	/** The name of the game - the class minus the package */
	private String gameName;
	/** The x coordinate of the last mouse press or drag */
	private int lastx;
	/** The y coordinate of the last mouse press or drag */
	private int lasty;

	/** The container holding this canvas */
	private static GameCanvasContainer container;
	/** True if the cheat options are enabled */
	private boolean cheat;
	/** The XML utility provided to games */
	private XMLUtil xmlUtil = new JavaXMLUtil();
	/** The listener interested in purchases */
	private PurchaseListener purchaseListener;
	/** The frame used to gather details for a secure login */
	private JFrame secureLoginFrame;
	/** True if the IJKL movement is the preferred option */
	private boolean ijkl;
	/** The count of mouse events processed in the last update */ 
	private int processedEvents;
	/** The number of frames to update for */
	private int forceUpdate;
	/** True if we're running on linux */
	private boolean linux;
	
	/**
	 * Create a new game canvas
	 * 
	 * @param container The container that will house this canvas
	 * @param cheat True if cheats should be enabled
	 */
	public GameCanvas(GameCanvasContainer container, boolean cheat) {
		GameCanvas.container = container;
		this.cheat = cheat;
		
		if (System.getProperty("os.name") != null) {
			System.out.println(System.getProperty("os.name"));
			linux = System.getProperty("os.name").indexOf("Linux") >= 0;
		}
		
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				forceUpdate();
			}
			public void focusLost(FocusEvent e) {
				forceUpdate();
			}
			
		});
	}
	
	/**
	 * @see java.awt.Canvas#update(java.awt.Graphics)
	 */
	public void update(Graphics g) {
		forceUpdate();
	}
	
	/**
	 * @see java.awt.Canvas#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		forceUpdate();
	}
	
	/**
	 * Record the details of an error
	 * 
	 * @param e The exception that was thrown
	 */
	private void recordError(Throwable e) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			PrintStream pout = new PrintStream(bout);
			e.printStackTrace(pout);
			
			String trace = new String(bout.toByteArray(), "UTF-8");	
			trace = URLEncoder.encode(trace);
			
			trace = "\n\n" + trace;
			trace = game.getDebugContent() + trace;
			trace = "content="+trace;
			
			getHttpPoster().postASync("http://www.reports.example/trace.php", trace, null);
		} catch (Throwable x) {
			System.err.println("Failed to log trace report");
			x.printStackTrace();
		}
	}
	
	/**
	 * Start the game in this canvas
	 * 
	 * @param className The name of the class to instantiate the game from
	 * @param bounds The bounds of the canvas we're running in
	 * @param enableScreenshot True if screen shot support should be enabled
	 */
	public void start(String className, Rectangle bounds, boolean enableScreenshot) {
		String[] parts = className.split("\\.");
		gameName = parts[parts.length-1];
		
		try {
			game = (Game) Class.forName(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		start(game, bounds, enableScreenshot);
	}
	
	/**
	 * Check if another update is wanted straight away
	 * 
	 * @return True if there is pending input or the game requests another update
	 */
	private boolean updateAgain() {
		synchronized (events) {
			if (events.size() > 0) return true;
		}
		synchronized (runlist) {
			if (runlist.size() > 0) return true;
		}
		
		if (game.updateAgain()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Start a pre create game
	 * 
	 * @param g The game to be run
	 * @param bounds The bounds of the canvas on which this game is running
	 * @param enableScreenshot True if screen shot support should be enabled
	 */
	public void start(Game g, final Rectangle bounds, final boolean enableScreenshot) {
		game = g;

		thread = new Thread() {
			public void run() {
				initGame(bounds, enableScreenshot);
				while (thread != null) {
					try {
						gameLoop();
					} catch (Throwable e) {
						if (thread != null) {
							recordError(e);
							
							e.printStackTrace();
							JOptionPane.showMessageDialog(GameCanvas.this, "Sorry, the game has crashed. Please send the java logs to the developer.");
							return;
						}
					}
					
					long nextFrame = System.currentTimeMillis() + DELAY;
					// wait until the frame time has passed and an update is wanted, unless forced
					while ((!updateAgain() || System.currentTimeMillis() < nextFrame) && forceUpdate == 0) {
						try {
							Thread.sleep(1);
						} catch (Exception e) { }
					}
					forceUpdate--;
					if (forceUpdate < 0) {
						forceUpdate = 0;
					}
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * @see org.newdawn.touchapi.GameContext#stop()
	 */
	public void stop() {
		game.deactivate();
		thread = null;
	}
	
	/**
	 * Initialise the game
	 * 
	 * @param bounds The bounds of the canvas we're being controlled by 
	 * @param enableScreenshot True if screen shot support should be enabled
	 */
	private void initGame(Rectangle bounds, boolean enableScreenshot) {
		setBounds(bounds);
		addMouseListener(new MouseHandler());
		addMouseMotionListener(new MouseHandler());
		KeyListener listener = new KeyListener() {
			public void keyPressed(KeyEvent event)  {
				if (container.keyPressed(event)) {
					return;
				}
				
				if (event.getKeyCode() == KeyEvent.VK_M) {
					controlPressed(Game.MAP);
				}
				if (event.getKeyCode() == KeyEvent.VK_O) {
					controlPressed(Game.OPTIONS);
				}
				if (event.getKeyCode() == KeyEvent.VK_P) {
					controlPressed(Game.PET);
				}
				
				if (ijkl) {
					if (event.getKeyCode() == KeyEvent.VK_I) {
						controlPressed(Game.CURSOR_UP);
					}
					if (event.getKeyCode() == KeyEvent.VK_J) {
						controlPressed(Game.CURSOR_LEFT);
					}
					if (event.getKeyCode() == KeyEvent.VK_K) {
						controlPressed(Game.CURSOR_DOWN);
					}
					if (event.getKeyCode() == KeyEvent.VK_L) {
						controlPressed(Game.CURSOR_RIGHT);
					}
				} else {
					if (event.getKeyCode() == KeyEvent.VK_I) {
						controlPressed(Game.INVENT);
					}
					if (event.getKeyCode() == KeyEvent.VK_K) {
						controlPressed(Game.MAIN);
					}
					if (event.getKeyCode() == KeyEvent.VK_L) {
						controlPressed(Game.STATS);
					}					
				}
				
				if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					controlPressed(Game.DELETE);
				}
				if (event.getKeyCode() == KeyEvent.VK_DELETE) {
					controlPressed(Game.DELETE);
				}
				if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
					controlPressed(Game.BACK);
				}
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					controlPressed(Game.SELECT);
				}
				if (event.getKeyCode() == KeyEvent.VK_T) {
					controlPressed(Game.TARGET);
				}
				if ((event.getKeyCode() == KeyEvent.VK_LEFT) || (event.getKeyCode() == KeyEvent.VK_A)) {
					controlPressed(Game.CURSOR_LEFT);
				}
				if ((event.getKeyCode() == KeyEvent.VK_RIGHT) || (event.getKeyCode() == KeyEvent.VK_D)) {
					controlPressed(Game.CURSOR_RIGHT);
				}
				if ((event.getKeyCode() == KeyEvent.VK_UP) || (event.getKeyCode() == KeyEvent.VK_W)) {
					controlPressed(Game.CURSOR_UP);
				}
				if ((event.getKeyCode() == KeyEvent.VK_DOWN) || (event.getKeyCode() == KeyEvent.VK_S)) {
					controlPressed(Game.CURSOR_DOWN);
				}
				
				if (event.getKeyCode() == KeyEvent.VK_F1) {
					controlPressed(Game.F1);
				}
				if (event.getKeyCode() == KeyEvent.VK_F2) {
					controlPressed(Game.F2);
				}
				if (event.getKeyCode() == KeyEvent.VK_F3) {
					controlPressed(Game.F3);
				}
				if (event.getKeyCode() == KeyEvent.VK_F4) {
					controlPressed(Game.F4);
				}
				if (event.getKeyCode() == KeyEvent.VK_F5) {
					controlPressed(Game.F5);
				}
				if (event.getKeyCode() == KeyEvent.VK_F6) {
					controlPressed(Game.F6);
				}
				if (event.getKeyCode() == KeyEvent.VK_F7) {
					controlPressed(Game.F7);
				}
				if (event.getKeyCode() == KeyEvent.VK_F8) {
					controlPressed(Game.F8);
				}
				if (event.getKeyCode() == KeyEvent.VK_F9) {
					controlPressed(Game.F9);
				}
				
				if (event.getKeyCode() == KeyEvent.VK_1) {
					controlPressed(Game.F1);
				}
				if (event.getKeyCode() == KeyEvent.VK_2) {
					controlPressed(Game.F2);
				}
				if (event.getKeyCode() == KeyEvent.VK_3) {
					controlPressed(Game.F3);
				}
				if (event.getKeyCode() == KeyEvent.VK_4) {
					controlPressed(Game.F4);
				}
				if (event.getKeyCode() == KeyEvent.VK_5) {
					controlPressed(Game.F5);
				}
				if (event.getKeyCode() == KeyEvent.VK_6) {
					controlPressed(Game.F6);
				}
				if (event.getKeyCode() == KeyEvent.VK_7) {
					controlPressed(Game.F7);
				}
				if (event.getKeyCode() == KeyEvent.VK_8) {
					controlPressed(Game.F8);
				}
				if (event.getKeyCode() == KeyEvent.VK_9) {
					controlPressed(Game.F9);
				}
				
				if ((event.getKeyCode() == KeyEvent.VK_SHIFT)) {
					controlPressed(Game.TOGGLE);
				}
				if ((event.getKeyCode() == KeyEvent.VK_SPACE)) {
					controlPressed(Game.SPACE);
				}
			}

			public void keyReleased(KeyEvent event)  {
			}
			public void keyTyped(KeyEvent event)  {
			}
		};
		addKeyListener(listener);
		createStrategy();
		game.setup(this);
	}
	
	/**
	 * Create a strategy to get the screen quicker
	 */
	public void createStrategy() {
		createBufferStrategy(2);
		strategy = getBufferStrategy();
	}
	
	/**
	 * Queue a control press to be passed to the game before the next update
	 * 
	 * @param code The code of the control pressed
	 */
	public void controlPressed(final int code) {
		synchronized (runlist) {
			runlist.add(new Runnable() {
				public void run() {
					game.controlPressed(code);
				}
			});
		}
	}
	
	/**
	 * A single execution of the game loop
	 */
	private void gameLoop() {
		if (!container.isActive()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
			return;
		}
		
		synchronized (runlist) {
			while (runlist.size() > 0) {
				runlist.remove(0).run();
			}
		}
		
		synchronized (events) {
			processedEvents = events.size();
			for (int i=0;i<events.size();i++) {
				MouseEvent event = events.get(i);
				
				int x = event.getX();
				int y = event.getY();
				
				if (event.getID() == MouseEvent.MOUSE_RELEASED) {
					if ((event.getButton() == MouseEvent.BUTTON1) && (event.getSource() != null)) {
						game.mouseUp(x, y);
					} else {
						game.mouseAltPressed(x, y);
					}
				} else if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
					game.mouseDragged(lastx, lasty, x, y);
					lastx = x;
					lasty = y;
				} else {
					game.mouseDown(x, y);
					lastx = x;
					lasty = y;
				}
			}
			events.clear();
		}
		
		game.update();
	    g = (Graphics2D) strategy.getDrawGraphics();
	    g.setColor(Color.black);
	    g.fill(getBounds());
	    game.draw();
	    
	    if (screenshot) {
	    	screenshot = false;
		    BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		    Graphics2D old = g;
		    g = (Graphics2D) image.getGraphics();
		    g.setColor(Color.black);
		    g.fill(getBounds());
		    game.draw();
		    g = old;

		    Date date = new Date();
		    String name = "shot"+date.getDate()+""+date.getMonth()+""+date.getYear()+"-"+(date.getTime() / 1000);
		    try {
		    	File file = new File(name+".png");
		    	System.out.println("Writing: "+file.getAbsolutePath());
		    	ImageIO.write(image, "PNG", file);
		    } catch (Throwable e) {
		    	System.out.println("Failed to write screenshot");
		    	e.printStackTrace();
		    }
	    }
	    
	    frames++;
	    if (nextFPS < System.currentTimeMillis()) {
	    	nextFPS = System.currentTimeMillis() + 1000; 	
	    	fps = frames;
	    	frames = 0;
	    }
	    g.dispose();
	    strategy.show();
	    g = null;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#drawImage(org.newdawn.touchapi.Image, float, float)
	 */
	public void drawImage(Image image, float x, float y) {
		Java2DImage j2d = (Java2DImage) image;
		j2d.draw(g, x, y, linux);
	}
	
	/**
	 * @see org.newdawn.touchapi.GameContext#drawImage(org.newdawn.touchapi.Image, float, float, float, float)
	 */
	public void drawImage(Image image, float x, float y, float width, float height) {
		Java2DImage j2d = (Java2DImage) image;
		j2d.draw(g, x, y, width, height, linux);
	}
	
	/**
	 * @see org.newdawn.touchapi.GameContext#loadImage(java.lang.String)
	 */
	public Image loadImage(String ref) {
		return loadImage(ref, TRANSPARENT);
	}
	
	/**
	 * Load a file from the resources or throw a runtime exception
	 * 
	 * @param ref The reference to the resource to be loaded
	 * @return The stream in which the resource can be read
	 */
	public static InputStream getResourceStream(String ref) {
		InputStream in = GameCanvas.class.getClassLoader().getResourceAsStream(ref);
		if (in == null) {
			in = container.getCachedResource(ref);
			if (in == null) {
				throw new RuntimeException("Unable to find resource: "+ref);
			}
		}
		
		return in;
	}
	
	/**
	 * Load a file from the resources or throw a runtime exception
	 * 
	 * @param ref The reference to the resource to be loaded
	 * @return The stream in which the resource can be read
	 */
	public InputStream getResource(String ref) {
		return getResourceStream(ref);
	}
	
	/**
	 * A listener that queues mouse events for the game loop
	 */
	private class MouseHandler extends MouseAdapter {
		/** The x coordinate of the last press */
		int downx;
		/** The y coordinate of the last press */
		int downy;
		/** The time of the last press */
		private long lastPress;
		
		/**
		 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		public void mouseDragged(MouseEvent event) {
			synchronized (GameCanvas.this.events) {
		    	GameCanvas.this.events.add(event);
		    }
		}

		/**
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent event) {
		    downx = event.getX();
		    downy = event.getY();
		    lastPress = System.currentTimeMillis();
		    synchronized (GameCanvas.this.events) {
		    	GameCanvas.this.events.add(event);
		    }
		}
		
		/**
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent event) {
			synchronized (GameCanvas.this.events) {
				if ((Math.abs(downx - event.getX()) < 8) && (Math.abs(downy - event.getY()) < 8) && (System.currentTimeMillis() - lastPress > LONG_PRESS_TIME)) {
				}

				GameCanvas.this.events.add(event);
			}
		}
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#fillRect(float, float, float, float, int)
	 */
	public void fillRect(float x, float y, float width, float height, int col) {
		g.setColor(new Color(col,col >> 24 != 0));
		g.fillRect((int) x, (int) y, (int) width, (int) height);
	}
	
	/**
	 * @see org.newdawn.touchapi.GameContext#loadFont(java.lang.String, float)
	 */
	public Font loadFont(String ref, float size) {
		try {
			java.awt.Font loaded = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, getResource(ref));
			loaded = loaded.deriveFont(size);
			
			return new Java2DFont(this,loaded);
		} catch (Exception e) {
			throw new RuntimeException("Unable to load font: "+ref,e);
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.GameContext#drawString(java.lang.String, float, float, org.newdawn.touchapi.Font, int)
	 */
	public void drawString(String str, float x, float y, Font font, int col) {
		g.setFont(((Java2DFont) font).getFont());
		g.setColor(new Color(col,col >> 24 != 0));
		g.drawString(str, x, y);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getScreenWidth()
	 */
	public int getScreenWidth() {
		return getWidth();
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getScreenHeight()
	 */
	public int getScreenHeight() {
		return getHeight();
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#save(java.lang.String, java.lang.String)
	 */
	public void save(String name, String value) {
		if (container == null) {
			return;
		}
		
		container.save(name, value);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#load(java.lang.String)
	 */
	public String load(String name) {
		if (container == null) {
			return "";
		}
		
		return container.load(name);
	}
	
	/**
	 * @see org.newdawn.touchapi.GameContext#drawRotatedImage(org.newdawn.touchapi.Image, float, float, float)
	 */
	public void drawRotatedImage(Image img, float x, float y, float angle) {
		BufferedImage sub = ((Java2DImage) img).getSub();
		
		g.translate(x,y);
		g.rotate(angle);
		g.translate(-sub.getWidth()/2,-sub.getHeight()/2);
		g.drawImage(sub, 0, 0, null);
		g.translate(sub.getWidth()/2, sub.getHeight()/2);
		g.rotate(-angle);
		g.translate(-x,-y);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#loadSound(java.lang.String)
	 */
	public Sound loadSound(String ref) {
		if (!resourceExists(ref)) {
			System.out.println(ref+" does not exist");
			return new EmptySound();
		}
		return container.loadSound(ref);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#isSoundOn()
	 */
	public boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#setSoundOn(boolean)
	 */
	public void setSoundOn(boolean sound) {
		soundOn = sound;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#setProperty(int, int)
	 */
	public void setProperty(int property, int value) {
		switch (property) {
		case Options.APPLET_SMOOTHING:
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
	                (Options.APPLET_SMOOTHING_ON == value) ? RenderingHints.VALUE_INTERPOLATION_BICUBIC :  RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	                (Options.APPLET_SMOOTHING_ON == value) ? RenderingHints.VALUE_ANTIALIAS_ON :   RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_RENDERING,
	                (Options.APPLET_SMOOTHING_ON == value) ? RenderingHints.VALUE_RENDER_QUALITY :  RenderingHints.VALUE_RENDER_SPEED);
			break;
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.GameContext#drawRect(int, int, int, int, int)
	 */
	public void drawRect(int x, int y, int width, int height, int colour) {
		fillRect(x,y,1,height, colour);
		fillRect(x+width,y,1,height, colour);
		fillRect(x,y,width,1, colour);
		fillRect(x,y+height,width,1, colour);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#drawRotatedImage(org.newdawn.touchapi.Image, int, int, int, int, float)
	 */
	public void drawRotatedImage(Image img, int x, int y, int width, int height, float angle) {
		BufferedImage sub = ((Java2DImage) img).getSub();

		g.translate(x,y);
		g.rotate(angle);
		g.translate(-width/2,-height/2);
		g.drawImage(sub, 0, 0, width, height, null);
		g.translate(width/2, height/2);
		g.rotate(-angle);
		g.translate(-x,-y);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#raiseNotification(java.lang.String, long)
	 */
	public void raiseNotification(String notification, long time) {
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#cancelNotification()
	 */
	public void cancelNotification() {
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#log(java.lang.String)
	 */
	public void log(String string) {
		System.out.println(string);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#log(java.lang.String, java.lang.Throwable)
	 */
	public void log(String string, Throwable e) {
		System.out.println(string);
		e.printStackTrace();
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getPlatform()
	 */
	public int getPlatform() {
		return container.getPlatform();
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getHttpPoster()
	 */
	public HttpPoster getHttpPoster() {
		return new AppletHttpPoster();
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#showLoginPrompt(org.newdawn.touchapi.LoginPromptListener, java.lang.String, java.lang.String)
	 */
	public void showLoginPrompt(final LoginPromptListener listener, String user, String pass) {
		if (container.isFullScreen()) {
			setFullScreen(false);
		}
		// a new frame each time, so the listeners of an earlier prompt are not called again
		if (secureLoginFrame != null) {
			secureLoginFrame.dispose();
		}
		secureLoginFrame = new JFrame("Secure Login");
		if (container instanceof TouchFrame) {
			secureLoginFrame.setAlwaysOnTop(true);
		}
		
		JPanel panel = new JPanel();
		panel.setLayout(null);
		final JTextField userField = new JTextField();
		final JPasswordField passField = new JPasswordField();
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		JLabel label1 = new JLabel("Username");
		JLabel label2 = new JLabel("Password");

		label1.setBounds(10,5,200,25);
		userField.setBounds(50,30,200,25);
		
		label2.setBounds(10,55,200,25);
		passField.setBounds(50,80,200,25);
		
		ok.setBounds(180,140,100,25);
		cancel.setBounds(75,140,100,25);
		
		userField.setText(user);
		passField.setText(pass);
		
		panel.add(label1);
		panel.add(userField);
		panel.add(label2);
		panel.add(passField);
		panel.add(ok);
		panel.add(cancel);
		
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				secureLoginFrame.setVisible(false);
				secureLoginFrame.dispose();
				listener.loginRequested(userField.getText(), passField.getText());
			}
		});
		
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				secureLoginFrame.setVisible(false);
				secureLoginFrame.dispose();
				listener.loginCancelled();
			}
		});
		
		secureLoginFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				secureLoginFrame.setVisible(false);
				secureLoginFrame.dispose();
				listener.loginCancelled();
			}
		});
		
		secureLoginFrame.setContentPane(panel);
		secureLoginFrame.setSize(300,200);
		secureLoginFrame.setResizable(false);
		secureLoginFrame.setLocationRelativeTo(this);
		secureLoginFrame.setVisible(true);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getResourceContents(java.lang.String)
	 */
	public String getResourceContents(String ref) {
		try {
			InputStream in = getResource(ref);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String contents = "";
			String separator = "";
			
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				
				contents += separator + line;
				separator = "\n";
			}
			in.close();
			
			return contents;
		} catch (Throwable e) {
			throw new RuntimeException("Unable to find: "+ref, e);
		}
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getFPS()
	 */
	public int getFPS() {
		return FPS;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#translate(int, int)
	 */
	public void translate(int x, int y) {
		g.translate(x, y);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#vibrate()
	 */
	public void vibrate() {
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#loadImage(java.lang.String, int)
	 */
	public Image loadImage(String ref, int type) {
		try {
			BufferedImage loaded = ImageIO.read(getResource(ref));
			int trans = type == BITMASK ? Transparency.BITMASK : Transparency.TRANSLUCENT;
			GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
			
			BufferedImage compatibleImage = gc.createCompatibleImage(loaded.getWidth(), loaded.getHeight(), trans);
			compatibleImage.getGraphics().drawImage(loaded,0,0,null);
			
			return new Java2DImage(compatibleImage, type);
		} catch (IOException e) {
			throw new RuntimeException("Unable to load image: "+ref, e);
		}
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getUUID()
	 */
	public String getUUID() {
		return container.getUUID();
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getXMLUtil()
	 */
	public XMLUtil getXMLUtil() {
		return xmlUtil;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#billingSupported()
	 */
	public boolean billingSupported() {
		return true;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#purchase(java.lang.String)
	 */
	public void purchase(String id) {
		purchaseListener.purchaseFailed(id, false);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getSecureSetting(java.lang.String)
	 */
	public boolean getSecureSetting(String key) {
		return false;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#setSecureSetting(java.lang.String, boolean)
	 */
	public void setSecureSetting(String key, boolean value) {
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#setPurchaseListener(org.newdawn.touchapi.PurchaseListener)
	 */
	public void setPurchaseListener(PurchaseListener listener) {
		purchaseListener = listener;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getID()
	 */
	public String getID() {
		return "";
	}

	/**
	 * Get the actual game being run in this context 
	 * 
	 * @return The game being run in this context
	 */
	public Game getGame() {
		return game;
	}
	
	/**
	 * @see org.newdawn.touchapi.GameContext#getRemoteResource(java.lang.String)
	 */
	public void getRemoteResource(String url) throws IOException {
		container.getRemoteResource(url);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#resourceExists(java.lang.String)
	 */
	public boolean resourceExists(String ref) {
		return container.resourceExists(ref);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#setLocalProperty(java.lang.String, java.lang.String)
	 */
	public void setLocalProperty(String name, String value) {
		container.save("local."+name, value);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getLocalProperty(java.lang.String, java.lang.String)
	 */
	public String getLocalProperty(String name, String def) {
		String value = container.load("local."+name);
		if (value == null) {
			return def;
		}
		
		return value;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#setResolution(int, int)
	 */
	public void setResolution(int width, int height) {
		container.setResolution(width, height);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#checkin()
	 */
	public void checkin() {
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#activate(java.lang.String, java.lang.String)
	 */
	public void activate(String user, String pass) {
		String input = JOptionPane.showInputDialog("Enter Activation Code");
		if ((input != null) && (input.length() > 0)) {
			String url = "https://activation.example/activate";
			getHttpPoster().postASync(url, input+":"+user+":"+pass, new HttpCallback() {
				public void error(String message) {
					JOptionPane.showMessageDialog(GameCanvas.this, "Activation failed");
				}
				public void response(String result) {
					int count = Integer.parseInt(result);
					save("__a","" + count);
				}
			});
		}
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#show(java.lang.String)
	 */
	public void show(String url) {
		container.show(url);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#isFullScreen()
	 */
	public boolean isFullScreen() {
		return container.isFullScreen();
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#setFullScreen(boolean)
	 */
	public void setFullScreen(boolean b) {
		container.setFullScreen(b);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getBattery()
	 */
	public int getBattery() {
		return 0;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#setShowBattery(boolean)
	 */
	public void setShowBattery(boolean show) {
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#setIJKL(boolean)
	 */
	public void setIJKL(boolean ijkl) {
		this.ijkl = ijkl;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#useIJKL()
	 */
	public boolean useIJKL() {
		return ijkl;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#loadImageFromURL(java.lang.String)
	 */
	public Image loadImageFromURL(String url) throws IOException {
		URL u = new URL(url);
		return new Java2DImage(ImageIO.read(u), BITMASK);
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#getContentFromURL(java.lang.String)
	 */
	public String getContentFromURL(String url) throws IOException {
		URL u = new URL(url);
		URLConnection con = u.openConnection();
		int total = con.getContentLength();
		InputStream in = con.getInputStream();
		
		// a server may give no length, so the content is read until the stream ends
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		int read = 0;
		
		while ((read = in.read(data)) >= 0) {
			bout.write(data, 0, read);
		}
		in.close();
		if (bout.size() < total) {
			throw new EOFException("Content ended early: "+url);
		}
		
		return new String(bout.toByteArray());
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#setFlipSupported(boolean)
	 */
	public void setFlipSupported(boolean supported) {
	}
	
	/**
	 * @see org.newdawn.touchapi.GameContext#forceUpdate()
	 */
	public void forceUpdate() {
		forceUpdate = 5;
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#supportsBattery()
	 */
	public boolean supportsBattery() {
		return false;
	}
	
	/**
	 * @see org.newdawn.touchapi.GameContext#registerRequiredURL(java.lang.String)
	 */
	public void registerRequiredURL(String url) {
	}

	/**
	 * @see org.newdawn.touchapi.GameContext#exit()
	 */
	public void exit() {
		container.exit();
	}
	
}
