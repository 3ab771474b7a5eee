package org.newdawn.touchapi.applet;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Sound;

public class TouchFrame implements GameCanvasContainer {
	/** The timeout to allow for doing downloads */
	private final static int TIMEOUT = 3000;

	/** The canvas onto which all the painting goes */
	private GameCanvas canvas;
	/** The properties associated with the current user */
	private Properties save = new Properties();
	/** The class to be loaded to play the game */
	private String className;
	/** The width of the application window */
	private int width;
	/** The height of the application window */
	private int height;
	/** True if cheat mode is enabled */
	private boolean cheat;
	/** The properties loaded from run.properties */
	private Properties props;
	/** True if downloading failed */
	private boolean downloadingFailed = false;
	/** The connection being used for a download */
	private volatile URLConnection connection;
	/** The total amount left to download */
	private volatile int total;
	
	/** The signature files that must be present in the jar */
	private String[] check = {"SIGNER.DSA", "SIGNER.SF", "MANIFEST.MF", "INDEX.LIST"};
	/** True if the application is running in full screen mode */
	private boolean fullscreen;
	/** The display mode we had before switching to fullscreen */
	private DisplayMode originalMode;

	/** The Java frame hosting the application */
	private JFrame frame;
	/** The title of the application */
	private String title;
	
	/**
	 * Create a new game frame
	 * 
	 * @param props The properties loaded from run.properties
	 * @param title The tittle of the application window
	 * @param className The className of the game
	 * @param big True if we want to use 800x600 resolution
	 * @param cheat True if we want to enable cheat mode
	 */
	public TouchFrame(Properties props, String title, String className, boolean big, boolean cheat) {
		this.title = title;
		// Captured before any switch so that leaving full screen can restore the mode the desktop
		// had at start-up.
		originalMode = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		
		this.props = props;
		this.cheat = cheat;
		
		// check for the signature files in the jar to
		// determine if this is a valid copy of the game
		if (!cheat) {
			// Without cheat mode, each listed META-INF entry must be found and must come from a
			// jar, or the process exits silently with status 0.
			for (int i=0;i<check.length;i++) {
				URL url = TouchFrame.class.getClassLoader().getResource("META-INF/"+check[i]);
				if (url == null) {
					System.exit(0);
				}
				if (!url.getProtocol().equals("jar")) {
					System.exit(0);
				}
			}
		}
		
		this.className = className;
		canvas = new GameCanvas(this,cheat);
		
		width = 480;
		height = 320;
		if (big) {
			width = 800;
			height = 600;
		}
		// Portrait is checked last, so it overrides the big size: 320x480 wins even when big is
		// true.
		if ("true".equals(props.getProperty("game.portrait"))) {
			width = 320;
			height = 480;
		}
		// Minimum, maximum and preferred sizes are all pinned so that pack() sizes the frame to
		// exactly width x height.
		canvas.setMinimumSize(new Dimension(width,height));
		canvas.setSize(new Dimension(width,height));
		canvas.setMaximumSize(new Dimension(width,height));
		canvas.setPreferredSize(new Dimension(width,height));

		loadProperties();
		
		createFrame();
	}
	
	/**
	 * Create the frame that will be display the canvas.
	 */
	private void createFrame() {
		// the key listeners added to the old frame move to the new one
		KeyListener[] keys = new KeyListener[0];
		if (frame != null) {
			keys = frame.getKeyListeners();
			frame.setVisible(false);
			frame.dispose();
		}
		
		frame = new JFrame(title);
		for (int i=0;i<keys.length;i++) {
			frame.addKeyListener(keys[i]);
		}
		frame.setBackground(Color.black);
		Image im = Toolkit.getDefaultToolkit().getImage("icon.png");
		frame.setIconImage(im);
		frame.getContentPane().add(canvas);
		// Closing is routed through the confirm dialog below; only YES exits, while NO, Cancel or
		// dismissing it keeps the window open.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		//add a window listener which will be notified when 
		//the window is closing. 
		frame.addWindowListener(new WindowAdapter() {
			/**
			 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
			 */
			public void windowClosing(WindowEvent e) {
				int resp = JOptionPane.showConfirmDialog(frame,"Are you sure you want to quit?");
				if (resp == JOptionPane.YES_OPTION) {
					System.exit(0);
				}
			}
		});
	}
	
	/**
	 * Intialise the frame - the packing and positioning parts
	 */
	private void initFrame() {
		frame.pack();
		
		frame.setResizable(false);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		// Runs after setVisible, so the canvas is already displayable when its strategy is
		// created.
		canvas.createStrategy();
	}
	
	/**
	 * Start things running - frame should already be created,
	 * canvas injected and anything else set up
	 */
	public void start() {
		boolean enabledScreenShot = true;
		initFrame();
		
		canvas.start(className, new Rectangle(width,height), enabledScreenShot);
	}

	/**
	 * Load a sound effect
	 * 
	 * @param ref The reference to the sound within the classpath
	 * @return A sound effect
	 * @throws RuntimeException if the sound effect can't be loaded
	 */
	public Sound loadSound(String ref) {
		if (ref.endsWith(".ogg")) {
			try {
				return new OggSound(canvas.getResource(ref));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		try {
			return new ApplicationSound(ref);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}

	/**
	 * Load the properties file
	 */
	private void loadProperties() {
		try {
			FileInputStream fin = new FileInputStream("save.properties.dat");

			// The first of the three header bytes written by store() is the version; the other two
			// are skipped. Both methods must stay in step.
			int ver = fin.read();
			fin.read();
			fin.read();
			
			// The properties follow the header as a gzip stream.
			GZIPInputStream zin = new GZIPInputStream(fin);
			save.load(zin);
			zin.close();
			fin.close();

			// Only version 1 files are checked against this machine's id. If the stored "__u"
			// differs, "__a" is blanked and the file is rewritten at once.
			if (ver == 1) {
				String value = save.getProperty("__u");
				if (!getUUID().equals(value)) {
					save.setProperty("__a", "");
					store();
				}
			}
		} catch (Throwable e) {
			System.err.println("Failed to load/find save games");
		}
	}

	/**
	 * Store the properties to file
	 */
	private void store() {
		try {
			FileOutputStream out = new FileOutputStream("save.properties.dat");
			out.write(new byte[] {1,8,1});
			GZIPOutputStream zout = new GZIPOutputStream(out);
			
			// Every store stamps the current machine id, so the check in loadProperties passes on
			// the machine that last saved.
			save.setProperty("__u", getUUID());
			save.store(zout, "");
			
			zout.close();
			out.close();
		} catch (IOException e) {
			System.err.println("Failed to save to: save.properties");
			JOptionPane.showMessageDialog(frame, "Failed to save game!");
		}
	}

	/**
	 * Save a user property to disk
	 * 
	 * @param name The name of the property to save
	 * @param value The values of the property to save
	 */
	public void save(String name, String value) {
		// A null value deletes the key. Every call rewrites the whole file.
		if (value == null) {
			save.remove(name);
		} else {
			save.setProperty(name, value);
		}
		
		store();
	}
	
	/**
	 * Load a user property value
	 * 
	 * @param name The name of the user property value to load
	 * @return The value loaded
	 */
	public String load(String name) {
		return save.getProperty(name);
	}
	
	/**
	 * Entry point called when the game starts
	 * 
	 * @param argv The arguments passed to the application
	 */
	public static void main(String[] argv) {
		try {
			Properties properties = new Properties();
			properties.load(new FileInputStream("run.properties"));
			
			if ("true".equals(properties.getProperty("use.opengl"))) {
				// Must be set before any AWT or Swing object is created, because Java2D reads it
				// at start-up.
				System.setProperty("sun.java2d.opengl","true");
			}
			
			TouchFrame frame = new TouchFrame(properties, properties.getProperty("game.title"), 
							  				  properties.getProperty("game.class"),
							  				  "true".equals(properties.getProperty("game.big")),"true".equals(properties.getProperty("game.cheat")));
			frame.start();
		} catch (IOException e) {
			System.err.println("Unable to locate run.properties");
		}
	}
	
	/**
	 * Get a UUID for this machine (tries NIC to date)
	 * 
	 * @return The uuid for this machine (actually the first NIC)
	 */
	public String getUUID() {
		try {
			// Uses the first non-loopback interface that has a hardware address. The signed byte
			// values are joined with no separator, e.g. {0, -1, 16} gives "0-116".
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();
				if (!iface.isLoopback()) {
					byte[] data = iface.getHardwareAddress();
					if (data != null) {
						String value = "";
						for (int i=0;i<data.length;i++) {
							value += data[i];
						}
						return value;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			// With no usable interface, the total size of the working directory's partition stands
			// in as the id.
			return ""+new File(".").getTotalSpace();
		}
		
		return ""+new File(".").getTotalSpace();
	}
	
	/**
	 * Trap the event so we can convert to some buttons
	 * 
	 * @param event The key event trapped
	 * @return True if we've consumed the event
	 */
	public boolean keyPressed(KeyEvent event) {
		if ((cheat) && (event.getKeyCode() == KeyEvent.VK_MINUS)) {
			String input = JOptionPane.showInputDialog(null);
			canvas.getGame().inputCode(input);
			return true;
		}
		// Looks up the typed character, e.g. 'a' reads "key.a" from run.properties. Mapping names
		// ignore case; unmapped keys return false.
		String keyCode = "key."+event.getKeyChar();
		String mapping = props.getProperty(keyCode);
		if (mapping != null) {
			if (mapping.equalsIgnoreCase("LEFT")) {
				canvas.controlPressed(Game.CURSOR_LEFT);
				return true;
			}
			if (mapping.equalsIgnoreCase("RIGHT")) {
				canvas.controlPressed(Game.CURSOR_RIGHT);
				return true;
			}
			if (mapping.equalsIgnoreCase("UP")) {
				canvas.controlPressed(Game.CURSOR_UP);
				return true;
			}
			if (mapping.equalsIgnoreCase("DOWN")) {
				canvas.controlPressed(Game.CURSOR_DOWN);
				return true;
			}
		}
		return false;
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getRemoteResource(java.lang.String)
	 */
	public void getRemoteResource(String u) {
		// Once any download has failed, every later call returns at once for the rest of the run.
		if (downloadingFailed) {
			return;
		}
		
		File local = null;
		try {
			URL url = new URL(u);
			final String[] segments = url.getPath().split("/");
			

			// The file is saved in the working directory under the last path segment, e.g.
			// "/res/music.ogg" becomes "music.ogg". If that file already exists, nothing is
			// downloaded, whatever its size.
			final String filename = segments[segments.length - 1];
			local = new File(filename);
			
			if (local.exists()) {
				return;
			}
			
			System.out.println("Download: "+url);
			
			// -1 marks "not connected yet". If the connection throws or reports no content length,
			// total stays -1 and is treated as a timeout.
			total = -1;
			Thread t = new Thread() {
				public void run() {
					try {
						connection = url.openConnection();
						total = connection.getContentLength();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
			long startTime = System.currentTimeMillis();
			
			// wait for the connection to be established in case
			// we face a rather lengthy timeout
			while (total == -1) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
				if (System.currentTimeMillis() - startTime > TIMEOUT) {
					break;
				}
			}
			if (total == -1) {
				downloadingFailed = true;
				System.out.println("Download failed (timeout): "+u);
				return;
			}
			
			// download the file
			byte[] buffer = new byte[100000];
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(local);
			
			// Reads until the advertised length is used up. A length of 0 leaves an empty file. An
			// early end of stream deletes the partial file, so it is not taken as cached later.
			while (total > 0) {
				int count = in.read(buffer, 0, buffer.length);
				if (count < 0) {
					in.close();
					out.close();
					local.delete();
					
					downloadingFailed = true;
					System.out.println("Download failed: "+u);
					return;
				}
				out.write(buffer, 0, count);
				total -= count;
			}
			out.flush();
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// a file cut off part way is deleted, so it is not taken as cached later
			if (local != null) {
				local.delete();
			}
			downloadingFailed = true;
			System.out.println("Download failed: "+u);
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getCachedResource(java.lang.String)
	 */
	public InputStream getCachedResource(String ref) {
		try {
			File file = new File(ref);
			if (!file.exists()) {
				// A missing file gives null rather than an exception.
				return null;
			}
			
			return new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#resourceExists(java.lang.String)
	 */
	public boolean resourceExists(String ref) {
		// True if the resource is on the classpath or in the working directory.
		boolean existsInClassPath = (TouchFrame.class.getClassLoader().getResource(ref) != null);
		boolean existsInLocal = new File(ref).exists();
		
		return existsInClassPath || existsInLocal;
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#setResolution(int, int)
	 */
	public void setResolution(int w, int h) {
		width = w;
		height = h;
		canvas.setMinimumSize(new Dimension(width,height));
		canvas.setSize(new Dimension(width,height));
		canvas.setMaximumSize(new Dimension(width,height));
		canvas.setPreferredSize(new Dimension(width,height));
		frame.pack();
		frame.setLocationRelativeTo(null);
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getPlatform()
	 */
	public int getPlatform() {
		return GameContext.DESKTOP;
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#show(java.lang.String)
	 */
	public void show(String url) {
		try {
			BrowserLauncher launcher = new BrowserLauncher();
			launcher.openURLinBrowser(url);
		} catch (Throwable e) {
			e.printStackTrace();
			
			try {
				// Fallback used when BrowserLauncher fails. A non-zero exit shows the URL so the
				// user can open it by hand.
				Process process = Runtime.getRuntime().exec(new String[] {"open", url});
				if (process.waitFor() != 0) {
					JOptionPane.showMessageDialog(frame, "Failed to launch browser\n\nNavigate to:"+url);
				};
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Check if we're currently in full screen mode
	 * 
	 * @return True if we're in full screen mode
	 */
	public boolean isFullScreen() {
		return fullscreen;
	}
	
	/**
	 * Set full screen mode or not
	 * 
	 * @param full True if we're supposed to go fullscreen
	 */
	public void setFullScreen(boolean full) {
		GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		
		if (full) {
			try {
				DisplayMode[] modes = device.getDisplayModes();
				DisplayMode newMode = null;
				// The last 800x600 mode listed is used, whatever its bit depth or refresh rate.
				for (int i=0;i<modes.length;i++) {
					DisplayMode current = modes[i];
					if (current.getWidth() == 800) {
						if (current.getHeight() == 600) {
							newMode = current;
						}
					}
				}
				if (newMode == null) {
					JOptionPane.showMessageDialog(frame, "No 800x600 screen mode available!");
					return;
				}
				
				// setUndecorated only works before a frame is displayable, so a new frame is built
				// first.
				createFrame();
				frame.setUndecorated(true);
				canvas.setResolution(800, 600);
				canvas.createStrategy();
				
				device.setFullScreenWindow(frame);
				device.setDisplayMode(newMode);
				
				fullscreen = true;
			} catch (Throwable e) {
				e.printStackTrace();
				// Restores the original mode and a windowed frame before reporting the error.
				setFullScreen(false);
				JOptionPane.showMessageDialog(frame, "Failed to switch to fullscreen");
			}
		} else {
			device.setDisplayMode(originalMode);
			device.setFullScreenWindow(null);
			
			createFrame();
			frame.setUndecorated(false);
			// The windowed frame is rebuilt at 800x600, whatever size it had before full screen.
			canvas.setResolution(800, 600);
			initFrame(); 
			
			fullscreen = false;
		}
	}
	
	/**
	 * Get a graphics context for the underlying frame 
	 * 
	 * @return A graphics conext for the underlying frame 
	 */
	public Graphics getGraphics() {
		return frame.getGraphics();
	}

	/**
	 * Add a key listener to the frame
	 * 
	 * @param keyListener A key listener to be added to the frame
	 */
	public void addKeyListener(KeyListener keyListener) {
		frame.addKeyListener(keyListener);
	}

	/**
	 * Check if we can see the frame
	 * 
	 * @return True if we can see the frame
	 */
	public boolean isVisible() {
		return frame.isActive();
	}

	/**
	 * Check if there's an active window
	 * 
	 * @return True if there's an active window
	 */
	public boolean isActive() {
		return frame.isActive();
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#exit()
	 */
	public void exit() {
		System.exit(0);
	}
}
