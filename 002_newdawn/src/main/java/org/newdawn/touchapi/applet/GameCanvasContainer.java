/*
 * Declares what a host, such as TouchApplet, provides to the game canvas. This covers graphics,
 * sound loading, keyed save and load, key handling, remote and cached resources, platform code,
 * showing a URL, full-screen state and exit.
 */
package org.newdawn.touchapi.applet;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.InputStream;

import org.newdawn.touchapi.Sound;

public interface GameCanvasContainer {

	void setResolution(int scaledWidth, int scaledHeight);

	Graphics getGraphics();

	Sound loadSound(String ref);
	void save(String devID, String string);
	String load(String devID);
	void addKeyListener(KeyListener keyListener);
	boolean isVisible();
	boolean isActive();
	String getUUID();
	boolean keyPressed(KeyEvent e);
	void getRemoteResource(String string);
	InputStream getCachedResource(String ref);
	boolean resourceExists(String name);
	int getPlatform();
	void show(String url);
	boolean isFullScreen();
	void setFullScreen(boolean fs);
	void exit();

}
