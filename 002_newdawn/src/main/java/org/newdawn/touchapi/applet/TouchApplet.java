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
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Sound;

/**
 * Applet host for GameCanvas. Saves go to browser cookies through JSObject. When that bridge fails
 * they go to an in-memory Properties, which is lost when the applet is unloaded.
 */
public class TouchApplet extends Applet implements GameCanvasContainer {
	private GameCanvas canvas;
	private Properties localSave = new Properties();
	private HashMap<String, URL> cache = new HashMap<String, URL>();

	public void start() {
		// Every start builds and adds a new canvas, in place of the one an earlier stop stopped.
		if (canvas != null) {
			remove(canvas);
		}
		canvas = new GameCanvas(this, false);
		
		setFocusable(true);
		requestFocusInWindow();
		requestFocus();

		// Default game class, replaced by the "game.class" applet parameter when one is given.
		String className = "org.newdawn.touchquest.game.TouchQuest";
		if (getParameter("game.class") != null) {
			className = getParameter("game.class");
		}
		// Screenshots are enabled only under the JDK applet viewer, detected from the context's
		// class name.
		boolean enabledScreenShot = this.getAppletContext().toString().startsWith("sun.applet.AppletViewer");
		
		setLayout(null);
		add(canvas);
		canvas.start(className, getBounds(), enabledScreenShot);
	}

	public Sound loadSound(String ref) {
		try {
			// The classpath is tried first, then URLs that getRemoteResource recorded under their
			// file name.
			URL url = Thread.currentThread().getContextClassLoader().getResource(ref);
			if (url == null) {
				url = cache.get(ref);
				if (url == null) {
					return new EmptySound();
				}
			}

			// Non-Ogg files go through the applet's AudioClip, and .ogg files through OggSound.
			// Any failure, including the IOException wrapped below, ends in an EmptySound.
			if (!ref.endsWith(".ogg")) {
				AudioClip clip = getAppletContext().getAudioClip(url);
				return new AppletSound(clip);
			} else {
				try {
					return new OggSound(canvas.getResource(ref));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		} catch (Throwable e) {
			return new EmptySound();
		}
	}

	/**
	 * Returns "" when the name is absent. If the JavaScript bridge throws, the value comes from
	 * the in-memory fallback, which can be null.
	 */
	public String getCookie(String name) {
		JSObject browser;

		try {
			browser = JSObject.getWindow(this);
			JSObject document = (JSObject) browser.getMember("document");
			String cookies = (String) document.getMember("cookie");

			if (cookies.length() < 0) {
				return "";
			}

			String search = name + "=";
			// Only a whole name matches: one at the start or after "; ", so "_a=" is not found
			// inside "x_a=1". The "; " put in front keeps the offsets those of cookies.
			int offset = ("; " + cookies).indexOf("; " + search);
			if (offset == -1) {
				return "";
			}
			offset += search.length();
			// The value runs to the next ';' or to the end of the string.
			int end = cookies.indexOf(";", offset);
			if (end == -1) {
				end = cookies.length();
			}

			return cookies.substring(offset, end);
		} catch (Exception e) {
			return localSave.getProperty(name);
		}
	}

	/**
	 * Save a cookie on the client's machine. The cookie will total to an
	 * existance of 1 month from the time it was set.
	 * 
	 * @param name
	 *            The name for the cookie
	 * @param value
	 *            the value for the cookie
	 */
	public void setCookie(String name, String value) {
		// Null is written as an empty value, to the cookie or the fallback, so the read-back below
		// compares against "".
		if (value == null) {
			value = "";
		}
		try {
			// the cookie will expire from the original creation date
			// the total length of its life will be 1 month
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, 1);
			String expires = "; expires=" + c.getTime().toString();

			JSObject browser = JSObject.getWindow(this);
			JSObject myDocument = (JSObject) browser.getMember("document");
			myDocument.setMember("cookie", name + "=" + value + expires);
			// A failed read-back only shows a dialog. Nothing is stored in the fallback.
			if (!getCookie(name).equals(value)) {
				// the cookie wasn't written, inform the user
				JOptionPane.showMessageDialog(this, "Cookies must be enabled for saves to work correctly");
			}
		} catch (Exception e) {
			localSave.setProperty(name, value);
		}
	}

	/**
	 * Keys get a "_" prefix: save("slot1", d) writes cookie "_slot1". load adds the same prefix,
	 * so the two must stay in step.
	 */
	public void save(String name, String data) {
		setCookie("_" + name, data);
	}

	public String load(String name) {
		return getCookie("_" + name);
	}

	public void stop() {
		if (canvas != null) {
			canvas.stop();
		}
	}

	public String getUUID() {
		return "applet";
	}

	public boolean keyPressed(KeyEvent e) {
		return false;
	}

	public void getRemoteResource(String u) {
		try {
			URL url = new URL(u);
			String[] segments = url.getPath().split("/");
			String filename = segments[segments.length-1];
			
			cache.put(filename, url);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Failed downloading: "+u);
		}
	}

	/**
	 * Opens the recorded URL on every call. Returns null when the name was never recorded or the
	 * open fails.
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
		
		return null;
	}

	/**
	 * True if the name is on the classpath or was recorded by getRemoteResource. A recorded URL is
	 * not checked for reachability.
	 */
	public boolean resourceExists(String ref) {
		boolean inClasspath = GameCanvas.class.getClassLoader().getResource(ref) != null;
		boolean inCache = cache.get(ref) != null;
		
		return inClasspath || inCache;
	}

	public void setResolution(int width, int height) {
		// not implemented for applet
	}

	public int getPlatform() {
		return GameContext.APPLET;
	}

	public void show(String url) {
		try {
			this.getAppletContext().showDocument(new URL(url));
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isFullScreen() {
		return false;
	}

	public void setFullScreen(boolean b) {
	}

	public void exit() {
	}
}
