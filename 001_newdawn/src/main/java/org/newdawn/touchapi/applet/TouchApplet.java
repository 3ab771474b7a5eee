/*
 * Runs the game inside a browser applet and acts as its container. start builds the GameCanvas,
 * takes the game class from the "game.class" parameter or a default, adds the canvas and starts
 * it. Saves go into browser cookies through the JavaScript bridge; when the bridge throws, they
 * fall back to the in-memory localSave properties. getRemoteResource downloads nothing: it maps a
 * file name to its URL in cache, and loadSound, getCachedResource and resourceExists look names up
 * there.
 */
package org.newdawn.touchapi.applet;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

import org.newdawn.touchapi.EmptySound;
import org.newdawn.touchapi.GameContextConstants;
import org.newdawn.touchapi.Sound;

public class TouchApplet extends Applet implements GameCanvasContainer {
	/** The game canvas rendering and collecting events within this applet */
	private GameCanvas canvas;
	/** The local save - not like cookies but needed for when we're running locally */
	private Properties localSave = new Properties();
	/** The cache of available resources */
	private HashMap<String,URL> cache = new HashMap<String,URL>();
	
	public void start() {
		canvas = new GameCanvas(this, false);
		setFocusable(true);
		requestFocusInWindow();
		requestFocus();
		
		// Default game class, used when the page gives no "game.class" parameter.
		String className = "org.newdawn.touchquest.game.TouchQuest";
		if (getParameter("game.class") != null) {
			className = getParameter("game.class");
		}
		// Screenshots are enabled only when the applet context's class name shows it runs in the
		// JDK applet viewer, not a browser.
		boolean enabledScreenShot = getAppletContext().toString().startsWith("sun.applet.AppletViewer");
		// With a null layout no layout manager resizes the canvas; the applet bounds go to
		// canvas.start instead.
		setLayout(null);
		add(canvas);
		
		canvas.start(className, getBounds(), enabledScreenShot);
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#loadSound(java.lang.String)
	 */
	public Sound loadSound(String ref) {
		try {
			// The classpath is checked before cache, so a bundled sound wins over a registered
			// remote one of the same name.
			URL url = Thread.currentThread().getContextClassLoader().getResource(ref);
			if (url == null) {
				url = cache.get(ref);
				if (url == null) {
					return new EmptySound();
				}
			}
			// Non-ogg files use the applet's own audio clips; ogg files are decoded by OggSound
			// from the canvas resource stream.
			if (!ref.endsWith(".ogg")) {
				AudioClip clip = getAppletContext().getAudioClip(url);
				return new AppletSound(clip);
			}
			try {
				return new OggSound(canvas.getResource(ref));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} catch (Throwable e) {
			// Any failure, including the wrapped IOException above, yields a silent EmptySound, so
			// callers never get null.
			return new EmptySound();
		}
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getCookie(java.lang.String)
	 */
	public String getCookie(String name){
		try {
			JSObject browser = JSObject.getWindow(this);
			JSObject document = (JSObject) browser.getMember("document");
			
			String cookies = (String) document.getMember("cookie");
			if(cookies.length() < 0) {
				return "";
			}
			// Only a whole name matches: one at the start or after "; ". The "; " put in front
			// keeps the offsets those of cookies.
			String search = name + "=";
			// Example: cookies "a=1; _save=xyz", name "_save": "; _save=" is at 5 in the prefixed
			// string, which is where the name starts in cookies. Adding 6 gives 11, and with no
			// later ";" the value runs to length 14, giving "xyz".
			int offset = ("; " + cookies).indexOf("; " + search);

			if (offset == -1) {
				return "";
			}
			offset += search.length();

			int end = cookies.indexOf(";", offset);
			if (end == -1) {
				end = cookies.length();
			}
			return cookies.substring(offset, end);
		} catch (Exception e) {
			// May return null when the key was never stored locally.
			return localSave.getProperty(name);
		}
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#setCookie(java.lang.String, java.lang.String)
	 */
	public void setCookie(String key, String value) {
		try {
			Calendar c = Calendar.getInstance();
       		// Cookies expire one month from now.
       		c.add(Calendar.MONTH, 1);
       		String expires = "; expires="+c.getTime().toString();
			JSObject browser = JSObject.getWindow(this);
			JSObject myDocument = (JSObject) browser.getMember("document");

			if (value == null) {
				value = "";
			}
			myDocument.setMember("cookie", key + "=" + value + expires); 
			
			// Reads the cookie back; a mismatch means the browser refused it.
			if (!getCookie(key).equals(value)) {
				JOptionPane.showMessageDialog(this, "Cookies must be enabled for saves to work correctly");
			}
		} catch (Exception e) {
			localSave.setProperty(key, value);
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#save(java.lang.String, java.lang.String)
	 */
	public void save(String key, String contents) {
		// Modded sessions never save anything.
		if (canvas.modded()) {
			return;
		}
		// The "_" prefix also used by load keeps save keys apart from other cookies.
		setCookie("_" + key, contents);
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#load(java.lang.String)
	 */
	public String load(String key) {
		return getCookie("_"+key);
	}

	/*
	 * (non-Javadoc)
	 * @see java.applet.Applet#stop()
	 */
	public void stop() {
		if (canvas != null) {
			canvas.stop();
		}
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getUUID()
	 */
	public String getUUID() {
		return "applet";
	}
	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#keyPressed(java.awt.event.KeyEvent)
	 */
	public boolean keyPressed(KeyEvent e) {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getRemoteResource(java.lang.String)
	 */
	public void getRemoteResource(String address) {
		try {
			URL url = new URL(address);
			
			String[] segments = url.getPath().split("/");
			String filename = segments[segments.length - 1];
			cache.put(filename, url);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Failed downloading: "+address);
		}
	}
	
	/**
	 * Retreive a cache resource
	 * 
	 * @param ref The reference to the cached resource
	 * @return The resource loaded from the cache
	 */
	public InputStream getCachedResource(String ref) {
		URL url = cache.get(ref);
		if (url != null) {
			try {
				return url.openStream();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Failed downloading: "+url);
			}
		}
		
		// Null when the name was never registered or the stream could not be opened.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#resourceExists(java.lang.String)
	 */
	public boolean resourceExists(String ref) {
		// Looks in the classpath through the GameCanvas class loader, while loadSound uses the
		// thread's context class loader.
		InputStream in = GameCanvas.class.getClassLoader().getResourceAsStream(ref);
		boolean inClasspath = in != null;
		boolean inCache = cache.get(ref) != null;
		
		return inClasspath || inCache;
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#setResolution(int, int)
	 */
	public void setResolution(int width, int height) {
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#getPlatform()
	 */
	public int getPlatform() {
		return GameContextConstants.APPLET;
	}
	
	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#show(java.lang.String)
	 */
	public void show(String address) {
		try {
			getAppletContext().showDocument(new URL(address));
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#isFullScreen()
	 */
	public boolean isFullScreen() {
		return false;
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#setFullScreen(boolean)
	 */
	public void setFullScreen(boolean fullScreen) {
		
	}

	/**
	 * @see org.newdawn.touchapi.applet.GameCanvasContainer#exit()
	 */
	public void exit() {
	}
}
