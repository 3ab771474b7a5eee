package org.newdawn.stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Stand-in for the browser's applet host, which these machines lack. It does the host's
 * part and no more: a window holding the applet at the game's size (480x320), the
 * parameters of its tag (given as name=value arguments, such as game.class and mayscript),
 * its sounds, links and bases, and the calls to init and start.
 */
public class AppletHost implements AppletStub, AppletContext {
	/** The applet hosted */
	private Applet applet;
	/** The parameters of the applet's tag */
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * Host the game's applet in a window
	 * 
	 * @param args The applet's parameters, as name=value pairs
	 * @throws Exception Indicates a failure to start the applet
	 */
	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			host.params.put(arg.substring(0, equals), arg.substring(equals + 1));
		}
		host.applet = (Applet) Class.forName("org.newdawn.touchapi.applet.TouchApplet").newInstance();
		host.applet.setStub(host);
		host.applet.setPreferredSize(new Dimension(480, 320));

		JFrame frame = new JFrame("Applet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.add(host.applet);
		frame.pack();
		frame.setVisible(true);
		host.applet.init();
		host.applet.start();
	}

	/**
	 * @see java.applet.AppletStub#isActive()
	 */
	public boolean isActive() {
		return true;
	}

	/**
	 * @see java.applet.AppletStub#getDocumentBase()
	 */
	public URL getDocumentBase() {
		return getCodeBase();
	}

	/**
	 * @see java.applet.AppletStub#getCodeBase()
	 */
	public URL getCodeBase() {
		try {
			return new File(".").toURI().toURL();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see java.applet.AppletStub#getParameter(java.lang.String)
	 */
	public String getParameter(String name) {
		return params.get(name);
	}

	/**
	 * @see java.applet.AppletStub#getAppletContext()
	 */
	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * @see java.applet.AppletStub#appletResize(int, int)
	 */
	public void appletResize(int width, int height) {
	}

	/**
	 * @see java.applet.AppletContext#getAudioClip(java.net.URL)
	 */
	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	/**
	 * @see java.applet.AppletContext#getImage(java.net.URL)
	 */
	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	/**
	 * @see java.applet.AppletContext#getApplet(java.lang.String)
	 */
	public Applet getApplet(String name) {
		return null;
	}

	/**
	 * @see java.applet.AppletContext#getApplets()
	 */
	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	/**
	 * @see java.applet.AppletContext#showDocument(java.net.URL)
	 */
	public void showDocument(URL url) {
		System.out.println("Show document: " + url);
	}

	/**
	 * @see java.applet.AppletContext#showDocument(java.net.URL, java.lang.String)
	 */
	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	/**
	 * @see java.applet.AppletContext#showStatus(java.lang.String)
	 */
	public void showStatus(String status) {
	}

	/**
	 * @see java.applet.AppletContext#setStream(java.lang.String, java.io.InputStream)
	 */
	public void setStream(String key, InputStream stream) {
	}

	/**
	 * @see java.applet.AppletContext#getStream(java.lang.String)
	 */
	public InputStream getStream(String key) {
		return null;
	}

	/**
	 * @see java.applet.AppletContext#getStreamKeys()
	 */
	public Iterator<String> getStreamKeys() {
		return null;
	}
}
