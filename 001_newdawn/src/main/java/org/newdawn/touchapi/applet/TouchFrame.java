/*
 * Hosts a game canvas in a desktop window: it reads run.properties, picks the canvas size, loads a
 * compressed save file and shows the frame. Game code calls back through the container methods to
 * save and load values, load sounds, fetch or cache remote files, map keys to cursor controls,
 * open links and switch full screen. The save file lives in the working directory and is rewritten
 * in full on every save. Construction must come before start(), which packs and shows the frame
 * and only then starts the canvas. The frame can be disposed and rebuilt, so anything that touches
 * it reads the current frame field.
 */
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
import java.io.FileNotFoundException;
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

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContextConstants;
import org.newdawn.touchapi.Sound;

/**
 * The frame container for the game.
 *
 */
public class TouchFrame implements GameCanvasContainer {
	/**
	 * Milliseconds to wait for a download's content length, polled every 100 ms, so about 30 polls
	 * before giving up.
	 */
	private static final int TIMEOUT = 3000;
	
	/** The actual game canvas */
	private GameCanvas canvas;
	
	/** The properties used to save */
	private Properties save = new Properties();
	/** The name of the class to be loaded as the touch API implementation */
	private String className;
	/** The requested width of the game */
	private int width;
	/** The requested height of the game */
	private int height;
	/** True if cheats are enabled */
	private boolean cheat;
	/** The properties use to configure the game */
	private Properties props;
	
	/** True if downloading resources fails */
	private boolean downloadingFailed = false;
	/** The connection being used to download resources */
	private volatile URLConnection connection;
	/** The content length of the resource being downloaded, -1 until known */
	private volatile int total;
	
	/**
	 * Create a new TouchAPI container
	 * 
	 * @param props The properties to configure the game 
	 * @param title The title of the frame
	 * @param className The name of the class to load as the actual game
	 * @param big True to set a preferred big size
	 * @param cheat True if cheats are enabled
	 */
	public TouchFrame(Properties props, String title, String className, boolean big, boolean cheat) {
		// The display mode is captured here, before any full-screen switch, so that leaving full
		// screen can restore it.
		this.title = title;
		originalMode = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		this.props = props;
		this.cheat = cheat;
// Unless cheats are on, each of the four META-INF names in check must resolve on the class path
// and come from a jar URL; otherwise the process exits with status 0 and no message.
if (!cheat) {
// Check the security	
for (int i=0;i<check.length;i++) {
	URL url = getClass().getClassLoader().getResource("META-INF/"+check[i]);
	
	if (url == null) {
		System.exit(0);
	}
	if (!url.getProtocol().equals("jar")) {
		System.exit(0);
	}
}
}
		this.className = className;
		
		// The canvas is built before sizing because the size calls below are applied to it.
		canvas = new GameCanvas(this, cheat);
		// Later rules win: 800x480 by default, 320x480 if game.portrait is true, then both custom
		// values if game.screensize.custom is true. With portrait and a custom 640x360, the result
		// is 640x360. A missing custom width or height makes parseInt throw, and the constructor
		// fails.
		width = 800;
		height = 480;
		
		if (big) {
			width = 800;
			height = 480;
		}

		if ("true".equals(props.getProperty("game.portrait"))) {
			width = 320;
			height = 480;
		}
		
		if ("true".equals(props.getProperty("game.screensize.custom"))) {
			width = Integer.parseInt(props.getProperty("game.screensize.width"));
			height = Integer.parseInt(props.getProperty("game.screensize.height"));
		}
		// All four sizes are pinned so that pack() fits the frame exactly around the canvas.
		canvas.setMinimumSize(new Dimension(width,height));
		canvas.setSize(new Dimension(width,height));
		canvas.setMaximumSize(new Dimension(width,height));
		canvas.setPreferredSize(new Dimension(width,height));
		
		// On a first run there is no save file, so the failure is only logged and the game starts
		// with empty save data.
		try {
			loadProperties();
		} catch (Exception e) {
			System.err.println("error loading properties");
			e.printStackTrace();
		}
		
		// The frame is built but not shown here; start() packs and shows it.
		createFrame();
	}
	
	/**
	 * Create the frame itself. Kept as separate method to enable re-creation of the frame
	 */
	private void createFrame() {
		// The shared canvas is moved into the new frame, so the old frame is hidden and disposed
		// first.
		if (frame != null) {
			frame.setVisible(false);
			frame.dispose();
		}
		
		frame = new JFrame(title);
		frame.setBackground(Color.black);
		Image im = Toolkit.getDefaultToolkit().getImage("icon.png");
		frame.setIconImage(im);
		
		frame.getContentPane().add(canvas);
		// The close button does nothing by itself; only YES in the confirm dialog exits, while NO
		// or Cancel keeps the game running.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				int resp = JOptionPane.showConfirmDialog(frame, "Are you sure you want to quit?");
				if (resp == JOptionPane.YES_OPTION) {
					System.exit(0);
				}
			}
		});
	}
	
	/**
	 * Pack and show the frame itself. Kept as a separate method to enable the
	 * re-creation of the frame
	 */
	private void initFrame() {
		// The strategy is created only after the frame is visible, and this method is used both at
		// start and when leaving full screen.
		frame.pack();
		frame.setResizable(false);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		canvas.createStrategy();

	}
	
	/**
	 * Start a canvas
	 */
	public void start() {	
		boolean enabledScreenShot = true;
			initFrame();
			// Screenshots are always enabled here, and the canvas receives the size chosen in the
			// constructor.
			canvas.start(className, new Rectangle(width,height),enabledScreenShot);
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#loadSound(java.lang.String)
	 */
	public Sound loadSound(String ref) {
		// .ogg files are decoded from the canvas resource stream; any other ref goes to
		// ApplicationSound. Failures are rethrown unchecked, so a bad sound stops the caller.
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
	 * Load the saved game properties
	 * 
	 * @throws FileNotFoundException Indicates no file was found
	 * @throws IOException Indicates a read error
	 */
	private void loadProperties() throws FileNotFoundException, IOException {
		// The file starts with three raw bytes: the first is kept as the version and the other two
		// are skipped before the gzip data begins.
		FileInputStream fin = new FileInputStream(canvas.modded() ? "local.properties.dat" : "save.properties.dat");
		int ver = fin.read();
		fin.read();
		fin.read();
		GZIPInputStream zin = new GZIPInputStream(fin);
		
		// In modded mode the first decompressed byte must be 11; if it is not, loading stops and
		// save stays empty.
		if (canvas.modded()) {
			int value = zin.read();
			if (value != 11) {
				zin.close();
				fin.close();
				return;
			}
		}
		
		try {
			save.load(zin);
			zin.close();
			fin.close();
			

// For version 1 files the stored __u must match this machine's getUUID(); if it differs, __a is
// blanked and the file is rewritten with the current id.
if (ver == 1) {
	String value = save.getProperty("__u");
	if (!getUUID().equals(value)) {
		save.setProperty("__a","");
		store();
	}
}
		} catch (Throwable e) {
			System.err.println("Failed to load/find save games");
		}
	}

	
	/**
	 * Store the requested properties file
	 */
	private void store() {
		// This writes the layout loadProperties expects: header 1,8,1 (so the version read back is
		// 1), a gzip stream, the 11 marker when modded, then the properties.
		try {
			FileOutputStream out = new FileOutputStream(canvas.modded() ? "local.properties.dat" : "save.properties.dat");
			out.write(new byte[]{1,8,1});
			GZIPOutputStream zout = new GZIPOutputStream(out);
			if (canvas.modded()) {
				zout.write(11);
			}
			// __u is restamped on every write, so a rewritten file always carries this machine's
			// id.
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
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#save(java.lang.String, java.lang.String)
	 */
	public void save(String name, String value) {
		// A null value deletes the key. Every call rewrites the whole file at once.
		if (value == null) {
			save.remove(name);
		} else {
			save.setProperty(name, value);
		}
		
		store();
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#load(java.lang.String)
	 */
	public String load(String name) {
		// Reads only the in-memory copy; nothing is reread from disk after the constructor.
		return save.getProperty(name);
	}
	
	/**
	 * The main class
	 * 
	 * @param argv The arguments passed to the JVM
	 */
	public static void main(String[] argv) {
		System.err.println("in main");
		try {
			Properties properties = new Properties();
			properties.load(new FileInputStream("run.properties"));
			
			String osname = System.getProperty("os.name");
			// newWindows stays true only for Windows names without the listed suffixes, for
			// example "Windows 7". "Windows XP" or any non-Windows name clears it, so use.opengl
			// is honoured.
			boolean newWindows = osname.startsWith("Windows");
			
			if (osname.endsWith("95") || osname.endsWith("98") || osname.endsWith("XP")) {
				newWindows = false;
			}
			if (osname.endsWith("NT") || osname.endsWith("2000") || osname.endsWith("ME")) {
				newWindows = false;
			}
			
			if (!newWindows) {
				if ("true".equals(properties.getProperty("use.opengl"))) {
					// Set before any window is created, because it is read when Java2D starts up.
					System.setProperty("sun.java2d.opengl","true");
				}
			}
			
			TouchFrame frame = new TouchFrame(properties, 
					properties.getProperty("game.title"), 
					properties.getProperty("game.class"),
					"true".equals(properties.getProperty("game.big")),
					"true".equals(properties.getProperty("game.cheat")));
			
			frame.start();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Unable to locate run.properties");
		}
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getUUID()
	 */
	public String getUUID() {
		try {
			// Uses the first non-loopback interface that reports a hardware address, joining its
			// signed bytes as decimals with no separator: bytes 0,-1,16 give "0-116". With no such
			// interface, or on error, the total space of the current directory's partition is
			// used.
			Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
				
				if (iface.isLoopback()) {
					continue;
				}
				
				byte[] data = iface.getHardwareAddress();
				if (data != null) {
					String value = "";
					for (int i=0;i<data.length;i++) {
						value += data[i];
					}
					return value;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			return ""+new File(".").getTotalSpace();
		}
		
		return ""+new File(".").getTotalSpace();
	}

	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#keyPressed(java.awt.event.KeyEvent)
	 */
	public boolean keyPressed(KeyEvent event) {
		if (cheat) {
			// In cheat mode the minus key opens a dialog and passes the text to the game; a
			// cancelled dialog passes null.
			if (event.getKeyCode() == KeyEvent.VK_MINUS) {
				String input = JOptionPane.showInputDialog(null);
				
				canvas.getGame().inputCode(input);
				return true;
			}
		}
		
		// Looks up "key." plus the typed character, so pressing a with key.a=left sends
		// CURSOR_LEFT. true tells the caller the key was consumed.
		String keyCode = "key."+event.getKeyChar();
		String mapping = props.getProperty(keyCode);
		if (mapping != null) {
			if (mapping.equalsIgnoreCase("LEFT")) {
				canvas.controlPressed(GameConstants.CURSOR_LEFT);
				return true;
			}
			if (mapping.equalsIgnoreCase("RIGHT")) {
				canvas.controlPressed(GameConstants.CURSOR_RIGHT);
				return true;
			}
			if (mapping.equalsIgnoreCase("UP")) {
				canvas.controlPressed(GameConstants.CURSOR_UP);
				return true;
			}
			if (mapping.equalsIgnoreCase("DOWN")) {
				canvas.controlPressed(GameConstants.CURSOR_DOWN);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getRemoteResource(java.lang.String)
	 */
	public void getRemoteResource(String u) {
		// After one failure, every later call returns at once for the rest of the run.
		if (downloadingFailed) {
			return;
		}
		
		URL url;
		File local;
		try {
			url = new URL(u);
			// The file is saved under its last path segment in the working directory. An existing
			// file of that name is never downloaded again.
			String[] segments = url.getPath().split("/");
			String filename = segments[segments.length-1];
			local = new File(filename);
			if (local.exists()) {
				return;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			downloadingFailed = true;
			System.out.println("Download failed: "+u);
			return;
		}
		System.out.println("Download: "+url);
		
		// The connection is opened on another thread while this one polls. total stays -1 if
		// opening fails, times out or the server reports no length, and each of these counts as a
		// failure.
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
		while (total == -1) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
			if ((System.currentTimeMillis() - startTime) > TIMEOUT) {
				break;
			}
		}
		
		if (total == -1) {
			downloadingFailed = true;
			System.out.println("Download failed (timeout): "+u);
			return;
		}
		
		// Data is copied in chunks of up to 100000 bytes. An immediate end of stream deletes the
		// empty file and marks failure.
		try {
			byte[] buffer = new byte[100000];
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(local);
			
			int count = in.read(buffer, 0, buffer.length);
			if (count < 0) {
				in.close();
				out.close();
				local.delete();
				
				downloadingFailed = true;
				System.out.println("Download failed: "+u);
				return;
			}
			while (count >= 0) {
				out.write(buffer, 0, count);
				total -= count;
				count = in.read(buffer, 0, buffer.length);
			}
			out.flush();

			in.close();
			out.close();
		} catch (Exception exe) {
			exe.printStackTrace();
			// a download cut off part way is not kept as if it were whole
			local.delete();
			downloadingFailed = true;
			System.out.println("Download failed: "+u);
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getCachedResource(java.lang.String)
	 */
	public InputStream getCachedResource(String ref) {
		// Returns null when the file is missing or cannot be opened. The caller owns and must
		// close the returned stream.
		File file = new File(ref);
		
		if (!file.exists()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#resourceExists(java.lang.String)
	 */
	public boolean resourceExists(String ref) {
		// True if the ref is found on the class path or as a local file, in either place.
		boolean existsInClassPath = TouchFrame.class.getClassLoader().getResourceAsStream(ref) != null;
		boolean existsInLocal = new File(ref).exists();
		
		if (!existsInClassPath && !existsInLocal) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#setResolution(int, int)
	 */
	public void setResolution(int w, int h) {
		// Resizes the canvas, repacks the frame and centres it again.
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
		return GameContextConstants.DESKTOP;
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#show(java.lang.String)
	 */
	public void show(String url) {
		// Tries BrowserLauncher first and falls back to the "open" command. The URL is shown in a
		// dialog only if that command exits nonzero; if it cannot be run at all, the error is just
		// logged.
		try {
			BrowserLauncher launcher = new BrowserLauncher();
			launcher.openURLinBrowser(url);
		} catch (Throwable e) {
			e.printStackTrace();
			
			try {
				Process process = Runtime.getRuntime().exec(new String[] {"open", url});
				if (process.waitFor() != 0) {
					JOptionPane.showMessageDialog(frame, "Failed to launch browser\n\nNavigate to:"+url);
				}
			} catch (IOException e1) { 
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		}
		
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#isFullScreen()
	 */
	public boolean isFullScreen() {
		return fullscreen;
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#setFullScreen(boolean)
	 */
	public void setFullScreen(boolean full) {
		GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		DisplayMode newMode;

		// Full screen needs an 800x480 mode; if several match, the last one listed is used.
		if (full) {
			try {
				DisplayMode[] modes = device.getDisplayModes();
				newMode = null;
				for (int i=0;i<modes.length;i++) {
					DisplayMode current = modes[i];

					if ((current.getWidth() == 800) && (current.getHeight() == 480)) {
						newMode = current;
					}
				}
		
				if (newMode == null) {
					JOptionPane.showMessageDialog(frame, "No 800x480 screen mode available!");
					return;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				setFullScreen(false);
				JOptionPane.showMessageDialog(frame, "Failed to switch to fullscreen");
				return;
			}
		
			// A fresh frame is required because setUndecorated is allowed only while a frame is
			// not displayable, and the new one has not been packed or shown.
			createFrame();
			frame.setUndecorated(true);
			canvas.setResolution(800, 480);
		
			canvas.createStrategy();

		    // The window is made full screen before the mode change, since display mode changes
		    // apply to the full-screen window.
		    device.setFullScreenWindow(frame);
		    device.setDisplayMode(newMode);
		    fullscreen = true;
		} else {
			// The saved mode is restored and the window released first, then a decorated frame is
			// rebuilt and shown through initFrame.
			device.setDisplayMode(originalMode);
			device.setFullScreenWindow(null);
		
			createFrame();
			frame.setUndecorated(false);
			canvas.setResolution(800, 480);
			initFrame();
		
			fullscreen = false;
		}
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getGraphics()
	 */
	public Graphics getGraphics() {
		// Returns the current frame's graphics, so it follows any rebuilt frame.
		return frame.getGraphics();
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#addKeyListener(java.awt.event.KeyListener)
	 */
	public void addKeyListener(KeyListener keyListener) {
		// The listener is added to the current frame only, and a frame rebuilt by a full-screen
		// switch does not carry it over.
		frame.addKeyListener(keyListener);
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#isVisible()
	 */
	public boolean isVisible() {
		return frame.isActive();
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#isActive()
	 */
	public boolean isActive() {
		return frame.isActive();
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#exit()
	 */
	public void exit() {
		// Ends the process at once, without the quit confirmation.
		System.exit(0);
	}

	/** Detect patching */
	private String[] check = new String[] {"SIGNER.DSA","SIGNER.SF","MANIFEST.MF","INDEX.LIST"};
	
	/** True if the game is currently fullscreen */
	private boolean fullscreen;
	/** The original mode of the screen before switching */
	private DisplayMode originalMode;
	/** The frame through which the game is launched - kept as a member to enable switching full screen */
	private JFrame frame;
	/** The title to give to the frame */
	private String title;
}
