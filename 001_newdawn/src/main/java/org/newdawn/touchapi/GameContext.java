package org.newdawn.touchapi;

import java.io.IOException;
import java.io.InputStream;

import org.newdawn.touchapi.http.HttpPoster;
import org.newdawn.touchapi.util.TileSet;
import org.newdawn.touchapi.xml.XMLUtil;

/**
 * A wrapper around the library support code allowing the game to request 
 * iport physical resources, such as images and sound. 
 * 
 *
 */
public interface GameContext {
	/**
	 * Get the local platform
	 * 
	 * @return APPLET, ANDROID, IOS, DESKTOP, GWT or PLAYBOOK
	 */
	public int getPlatform();
	
	/**
	 * Retrive a resource from a URL and save it locally
	 * 
	 * @param ref The reference to the resource
	 * @throws IOException Indicates a failure to access the resource
	 */
	public void getRemoteResource(String ref) throws IOException;
	
	/**
	 * Check if a resource can already be found
	 * 
	 * @param ref The reference to the resource to check
	 * @return True if we can find the resource
	 */
	public boolean resourceExists(String ref);
	
	/**
	 * Draw an image from a given reference
	 * 
	 * @param image The reference to the image to draw
	 * @param x The xosition to drawthe image at
	 * @param y The yposition to drawthe image at
	 */
	public void drawImage(Image image,float x,float y);
	
	/**
	 * Draw an image scaled from a given reference
	 * 
	 * @param image The reference to the image to draw
	 * @param x The x position to draw the image at
	 * @param y The y position to draw the image at
	 * @param w The width at which to draw the image
	 * @param h The height at which to draw the image
	 */
	public void drawScaledImage(Image image,float x,float y, float w, float h);
	
	/**
	 * Draw an image rotated from a given reference
	 * 
	 * @param image The reference to the image to draw
	 * @param x The x position at which to rotate the image
	 * @param y The y position at which to rotate the image
	 * @param angle The angle ttodraw the image at (in degrees)
	 */
	public void drawRotatedImage(Image image,float x,float y,float angle);
	
	/**
	 * Draw an image scaled and rotated from a given reference
	 * 
	 * @param image The reference to the image to draw
	 * @param x The x position to draw the rotated image at
	 * @param y The y position to draw the rotated image at
	 * @param w The width at which to draw the unscaled image
	 * @param h The height at which to draw the unscaled image
	 * @param angle The angle to draw the rotated image at (in degrees)
	 */
	public void drawScaledRotatedImage(Image image,int x,int y, int w, int h, float angle);
	
	/**
	 * Load font from an internal resource
	 * 
	 * @param resource The font resource name
	 * @param size The size of the font to load
	 * @return The loaded font
	 */
	public Font loadFont(String resource, float size);
	
	/**
	 * Load an image from a given reference
	 * 
	 * @param ref The reference to the image to load
	 * @return The image loaded
	 */
	public Image loadImage(String ref);
	
	/**
	 * Load an image from a given URL and cache it up
	 * 
	 * @param ref The repository reference to image to load (full URL)
	 * @return The image loaded from the repository or null if not available
	 * @throws IOException Indicates a fail to retrieve the remote image
	 */
	public Image loadImageFromURL(String ref) throws IOException;
	
	/**
	 * Load an image from a given reference and support transparency
	 * 
	 * @param ref The reference to the image to load
	 * @param type The type of supported transparency
	 * @return The image loaded
	 */
	public Image loadImageWithTransparency(String ref, int type);
	
	/**
	 * Load a resource from a URL
	 * 
	 * @param ref The URL of the text
	 * @throws IOException Indicate a failure to read from the URL
	 * @return The content of the resource as a string
	 */
	public String getContentFromURL(String ref) throws IOException;
	
	/**
	 * Get the UUID for this device
	 * 
	 * @return The UUID for this device
	 */
	public String getUUID();
	
	/**
	 * Load an sound from a given reference
	 * 
	 * @param ref The reference to the sound to load
	 * @return A sound played from the loaded reference
	 */
	public Sound loadSound(String ref);
	
	/**
	 * Get the width of the screen
	 * 
	 * @return The width of the screen
	 */
	public int getScreenWidth();

	/**
	 * Get the height of the screen
	 * 
	 * @return The height of the screen
	 */
	public int getScreenHeight();

	/**
	 * Fill a given rectangle with a colour
	 * 
	 * @param x The x position to start the rect
	 * @param y The y positinon to start the rect
	 * @param w The width of the rectangle
	 * @param h The height of the rectangle
	 * @param c The colour to fill in with
	 */
	public void fillRect(float x, float y, float w,float h, int c);

	/**
	 * Draw a string at a given location
	 * 
	 * @param s The string to draw
	 * @param x The x position to draw the string at
	 * @param y The y position to draw the string at
	 * @param f The font to draw the string in
	 * @param c The colour to draw the font in
	 */
	public void drawString(String s, float x, float y, Font f,int c);

	/**
	 * Get an input stream to loading an internal resource
	 * 
	 * @param ref The resource reference to load
	 * @return The input stream from the resource
	 */
	public InputStream getResource(String ref);
	
	/**
	 * Get the contents of an internal resource
	 * 
	 * @param ref The reference to the resources
	 * @return The resource content
	 */
	public String getResourceContents(String ref);

	/**
	 * Save an string to the local device
	 * 
	 * @param name The name to save the resource under
	 * @param content The content to be saved
	 */
	public void save(String name, String content);
	
	/**
	 * Set a local property (a non-saved property)
	 * 
	 * @param name The name of the property
	 * @param value The value of the property
	 */
	public void setLocalProperty(String name, String value);
	
	/**
	 * Load a string form the local device
	 * 
	 * @param name The name of the store
	 * @return The content of the store
	 */
	public String load(String name);
	
	/**
	 * Get a local property (a non-saved property)
	 * 
	 * @param  name The name of the property
	 * @param defaultValue The value to use if the property isn't set
	 * @return The value of the local property
	 */
	public String getLocalProperty(String name, String defaultValue);
	
	/**
	 * Get true if audio is enabled
	 * 
	 * @return True if audio is enabled
	 */
	public boolean isSoundOn();
	
	/**
	 * Set the status of audio
	 * 
	 * @param on True if audio should be on
	 */
	public void setSoundOn(boolean on);
	
	/**
	 * Set a property
	 * 
	 * @param property The name of the property to set
	 * @param value The value to assign to the property
	 */
	public void setProperty(int property, int value);
	
	/**
	 * Draw an empty rectangle of a given size
	 * 
	 * @param x The x position to draw the rectangle at
	 * @param y The y position to draw the rectangle at
	 * @param w The width of the rectangle
	 * @param h The height of the rectangle
	 * @param c The colour to draw the rectangle in
	 */
	public void drawRect(int x, int y, int w, int h, int c);
	
	/**
	 * Raise a notification (as on andriod)
	 * 
	 * @param text the text to display in the notification bar
	 * @param notificationAt The time at which to raise the notification
	 */
	public void raiseNotification(String text, long notificationAt);
	
	/**
	 * Cancel any notifications currently pending
	 */
	public void cancelNotification();
	
	/**
	 * Log some text
	 * 
	 * @param text The text to log
	 */
	public void log(String text);
	
	/**
	 * Log some text from a throwable
	 * 
	 * @param text The text to log
	 * @param t The stack to log
	 */
	public void logThrowable(String text, Throwable t);

	/**
	 * Get a new Http poster
	 * 
	 * @return The HTTP poster
	 */
	public HttpPoster getHttpPoster();
	
	/**
	 * Show a login/password prompt and allow the user to input their
	 * details.
	 * 
	 * @param listener The listener to notify when we get the login details
	 * @param title The title to show in the box
	 * @param message The message to show in the box
	 */
	public void showLoginPrompt(LoginPromptListener listener, String title, String message);

	/**
	 * Transform the canvas
	 * 
	 * @param x The amount to shift the canvas in the horizontal axis 
	 * @param y The amount to shift the canvas in the vertical axis
	 */
	public void translate(int x, int y);
	
	/**
	 * Scale the canvas
	 * 
	 * @param x The amount to scale by on the horizontal axis 
	 * @param y The amount to scale by on the vertical axis
	 */
	public void scale(float x, float y);
	
	/**
	 * Get the current FPS reading
	 * 
	 * @return The current FPS reading
	 */
	public int getFPS();
	
	/**
	 * Request a short vibration
	 */
	public void vibrate();
	
	/**
	 * Get the utility that supports XML parsing
	 * 
	 * @return The XML Util
	 */
	public XMLUtil getXMLUtil();
	
	/**
	 * Check if we've got billing running
	 * 
	 * @return True if we've got billing running on tghe platform
	 */
	public boolean billingSupported();
	
	/**
	 * Set the purchase listener for this session. This will need to be called
	 * after the activity has been restarted.
	 * 
	 * @param listener The listener to be informed of purchases.
	 */
	public void setPurchaseListener(PurchaseListener listener);
	
	
	/**
	 * Purchase a producy
	 * 
	 * @param productId The id of the prodict to purchase
	 */
	public void purchase(String productId);
	
	/**
	 * Get a secure setting from the device (device specific)
	 * 
	 * @param key The key to query
	 * @return True if the setting is enabled
	 */
	public boolean getSecureSetting(String key);
	
	/**
	 * Set a local flag
	 * 
	 * @param key The key to set
	 * @param value The value to set
	 */
	public void setSecureSetting(String key, boolean value);
	
	/**
	 * Get an unique id of this installation of the game
	 * 
	 * @return The unique installation id
	 */
	public String getID();
	
	/**
	 * Set the game resolution
	 * 
	 * @param width The width of the resolution
	 * @param height The height of the resolution
	 */
	public void setResolution(int width, int height);
	
	/**
	 * Checkin to this device
	 */
	public void checkin();
	
	/**
	 * Activate this session
	 * 
	 * @param checkinCode The code that the user has been given on checkin
	 * @param email The email the user is using
	 */
	public void activate(String checkinCode, String email);
	
	/**
	 * Show a web resource
	 * 
	 * @param url The URL of the resource to show
	 */
	public void show(String url);
	
	/**
	 * Check if we're running full screen
	 * 
	 * @return True if we're full screen
	 */
	public boolean isFullScreen();
	
	/**
	 * Allow the UI to change this if it owns full screen
	 * 
	 * @param fullScreen True if this we're making fullscreen
	 */
	public void setFullScreen(boolean fullScreen);
	
	/**
	 * Sets whather we should show the battery level or not
	 * 
	 * @param show True if we show the battery level
	 */
	public void setShowBattery(boolean show);
	
	/**
	 * Set the IJKL controls
	 * 
	 * @param ijkl True if the IJKL controls
	 */
	public void setIJKL(boolean ijkl);
	
	/**
	 * Check if IJKL should be used
	 * 
	 * @return True if IJKL should be used
	 */
	public boolean useIJKL();
	
	/**
	 * Allow the UI to notify that people still want flip
	 * 
	 * @param flip True if people want flip
	 */
	public void setFlipSupported(boolean flip);
	
	/**
	 * Get the current level of battery life
	 * 
	 * @return The life left in the battery
	 */
	public int getBattery();
	
	/**
	 * Exit from the application
	 */
	public void exit();

	/**
	 * Notify the UI that we've been updated
	 */
	public void forceUpdate();

	/**
	 * Returns true if this device supports the battery level
	 * 
	 * @return True if this device supports the battery level
	 */
	public boolean supportsBattery();
	
	/**
	 * Indicate that we expect to need connections to this URL
	 * so they can be allowed in a sandbox
	 * 
	 * @param url The URL that we expect to see requests from
	 */
	public void registerRequiredURL(String url);
	
	/**
	 * Checks if the modded flag was set
	 * 
	 * @return True if the modded flag was set
	 */
	public boolean modded();
	
	/**
	 * Show a prompt to the user and allow them to input a value
	 * 
	 * @param message The message to show with the prompt
	 * @param listener The listener to notify when the user has set a value
	 * @param defaultValue The default value 
	 */
	public void showPrompt(String message, PromptListener listener, String defaultValue);
	
	/**
	 * Set flag indicating only to run the update/draw if we have focus
	 * 
	 * @param onlyRunActive True if only to run when we've got focus
	 */
	public void setOnlyRunActive(boolean onlyRunActive);
	
	/**
	 * Show a message dialog
	 * 
	 * @param message The message to show 
	 */
	public void showMessageDialog(String message);
	
	/**
	 * Request the user input some text (i.e. pop up an android keyboard)
	 * 
	 * @param listener The listener to get the text after it's input
	 * @param defaultText The default text in the box
	 */
	public void requestInput(TextInputListener listener, String defaultText);
	
	/**
	 * Load image data from bytes
	 * 
	 * @param data The data containing the image 
	 * @return The image read from the data
	 */
	public Image loadImageData(byte[] data);
	
	/**
	 * Create a tile set for use within this bit of technology
	 * 
	 * @return A tile set for use here
	 */
	public TileSet createTileSet();
}
