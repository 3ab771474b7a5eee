/*
 * Declares the platform services a game works through. These cover drawing shapes, images and
 * text, and loading fonts, images, sounds and resources from local or remote sources. They also
 * cover local, secure and saved storage, HTTP posting, XML, notifications, billing, screen, sound
 * and battery state, and exit. getPlatform reports one of five platform codes.
 */
package org.newdawn.touchapi;

import java.io.IOException;
import java.io.InputStream;

import org.newdawn.touchapi.http.HttpPoster;
import org.newdawn.touchapi.xml.XMLUtil;

public interface GameContext {
	/**
	 * Image transparency modes, matching the int argument of the three-argument loadImage.
	 */
	public static final int BITMASK = 1;
	public static final int TRANSPARENT = 2;
	/**
	 * Platform codes 1 to 5 reuse the values of BITMASK and TRANSPARENT, so an int alone does not
	 * tell the two groups apart.
	 */
	public final static int APPLET = 1; 
	public final static int ANDROID = 2; 
	public final static int IOS = 3; 
	public final static int DESKTOP = 4; 
	public final static int GWT = 5; 
	int getPlatform();
	void getRemoteResource(String string) throws IOException;
	boolean resourceExists(String ref);
	/**
	 * The five-float overload also takes dx and dy, where this one takes only a position.
	 */
	void drawImage(Image image, float x, float y);
	void drawImage(Image image, 
			float x,float y, float dx,float dy);
	void drawRotatedImage(Image image, float x, float y, 
			float theta) ;
	Font loadFont(String ref, float size) ;
	Image loadImage(String string);
	Image loadImageFromURL(String string) throws IOException;
	Image loadImage(String string, int transparent);

	String getContentFromURL(String string) throws IOException;
	String getUUID();

	Sound loadSound(String string);

	int getScreenWidth();

	int getScreenHeight();

	/**
	 * fillRect takes float coordinates, while drawRect further down takes ints, so callers convert
	 * differently for each.
	 */
	void fillRect(float tx, float ty, float dx, float dy, int i);

	void drawString(String string, float tx, float ty, Font f, int i);

	InputStream getResource(String string);

	String getResourceContents(String string);
	
	/**
	 * Save and load are keyed by an identifier string, separately from the local property methods
	 * below.
	 */
	void save(String devID, String string);
	void setLocalProperty(String ref, String string);
	String load(String devID);
	String getLocalProperty(String ref, String def);

	boolean isSoundOn();

	void setSoundOn(boolean b);

	void setProperty(int fullScreen, int fsAntiAliasing);

	void drawRect(int tx, int ty, int dx, int dy, int i);

	/**
	 * This overload takes integer position and extent, unlike the float-position drawRotatedImage
	 * above.
	 */
	void drawRotatedImage(Image heroImage, int tx, int ty, int idx, int idy,
			float theta);

	void raiseNotification(String message, long duration);

	void cancelNotification();

	void log(String string);

	void log(String string, Throwable ex);

	HttpPoster getHttpPoster();

	void showLoginPrompt(LoginPromptListener listener, String url, String title);
	
	void translate(int x, int y);

	int getFPS();
	void vibrate();

	XMLUtil getXMLUtil();

	boolean billingSupported();
	void setPurchaseListener(PurchaseListener listener);
	void purchase(String sku);

	/**
	 * Secure settings hold only booleans, unlike local properties, which hold strings with a
	 * default.
	 */
	boolean getSecureSetting(String key);

	void setSecureSetting(String string, boolean b);

	String getID();

	void setResolution(int targetWidth, int targetHeight);

	void checkin();

	void activate(String string, String string2);

	void show(String url);

	boolean isFullScreen();
	void setFullScreen(boolean fs);

	int getBattery();
	boolean supportsBattery();

	void setShowBattery(boolean b);

	void setIJKL(boolean b);
	boolean useIJKL();

	void setFlipSupported(boolean b);

	void forceUpdate();

	void registerRequiredURL(String url);
	
	void exit();
}
