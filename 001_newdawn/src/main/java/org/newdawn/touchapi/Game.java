package org.newdawn.touchapi;

/**
 * An interface to be implemented by any game using the provided 
 * libraries. The name of the class used should be provided to the
 * library to be instantiated.
 * 
 *
 */
public interface Game {
	/**
	 * Set up the game display on the end of the supplied context. Basically this
	 * allows the game to stash a ref of the context and use it during rendering calls
	 * 
	 * @param context The context on which the game is being rendered
	 */
	public void setup(GameContext context);
	
	/**
	 * Update the game. We don't pass anything in here, so frames simply slow down
	 * on less powerful devices.
	 */
	public void update();
	
	/**
	 * Render the game
	 */
	public void draw();
	
	/**
	 * Notification that the mouse was pressed
	 * 
	 * @param x The x position of the click
	 * @param y The y poisiton of the click
	 */
	public void mouseDown(int x, int y);
	
	/**
	 * Notification that the mouse was released
	 * 
	 * @param x The x position of the click
	 * @param y The y poisiton of the click
	 */
	public void mouseUp(int x, int y);
	
	/**
	 * Notification that the alternate key (right of left click) was pressed. Only the
	 * press is raised, there is no matching release.
	 * 
	 * @param x The x position of the alternate click
	 * @param y The y position of the alternate click
	 */
	public void mouseAltPressed(int x, int y);
	
	/**
	 * Notification that the mouse clicks have outgone and we're dragging
	 * 
	 * @param oldX The last x position the click happend
	 * @param oldY The last y position the click happend
	 * @param newX The current x position the click happend
	 * @param newY The current y position the click happend
	 */
	public void mouseDragged(int oldX, int oldY, int newX, int newY);

	/**
	 * Notification the mouse has moved (without clicks). This will only really happen for desktop platforms.
	 * 
	 * @param oldX The last x position the mouse happens
	 * @param oldY The last y position the mouse happens
	 * @param newX The current x position the mouse happens
	 * @param newY The current y position the mouse happens
	 */
	public void mouseMoved(int oldX, int oldY, int newX, int newY);
	
	/**
	 * Notification that a control has been pressed
	 * 
	 * @param control The control that has been pressed to match one of constants defined in GameConstants
	 * @return True if a command was executed
	 */
	public boolean controlPressed(int control);

	/**
	 * Deactive this game and release any resources that we've got a hold of
	 */
	public void deactivate();
	
	/**
	 * Get the additional debug display content, i.e. touch number
	 * 
	 * @return The additional debug display content
	 */
	public String getDebugContent();
	
	/**
	 * Notification that some input code has been entered
	 * 
	 * @param code The code the users has typed
	 */
	public void inputCode(String code);
	
	/**
	 * Get a flag indicating if the update had some complex result that requires us
	 * to run it again this frame.
	 * 
	 * @return True if we should update again
	 */
	public boolean updateAgain();
}
