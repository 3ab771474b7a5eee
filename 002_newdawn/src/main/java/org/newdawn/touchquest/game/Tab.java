package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;

/**
 * A tab of the in-game display
 * 
 */
public interface Tab {
    /** The color for health */
    static final public int HEALTH_COLOR = 0xAA0000;
    /** The color for charge */
    static final public int CHARGE_COLOR = 0xAA00;
    /** The color for xp */
    static final public int XP_COLOR = 0xAA;
    /** The color for zen */
    static final public int ZEN_COLOR = 0xAAAA00;
    /** The color for rage */
    static final public int RAGE_COLOR = 0xAA00AA;

    /**
     * Display a message to the user
     * 
     * @param message The message to be displayed
     */
    public void displayMessage(String message);
    
    /**
     * Setup the tab
     * 
     * @param model The model in use
     * @param context The game context that can be used to get resources
     */
    public void setup(Model model, GameContext context);

    /**
     * Perform any required logic for the tab
     * 
     * @param model The model in use
     */
    public void logic(Model model);
    
    /**
     * Draw this tab
     * 
     * @param model The model in use
     * @param context The game context that can be used to get resources
     */
    public void draw(Model model, GameContext context);
    
    /**
     * Notification of the mouse button being pressed
     * 
     * @param model The model in use
     * @param context The game context that can be used to get resources
     * @param x The x position of the mouse click
     * @param y The y position of the mouse click
     */
    public void mouseDown(GameContext context, Model model, int x, int y);
    
    /**
     * Notification of the mouse being dragged
     * 
     * @param context The game context that can be used to get resources
     * @param oldx The x coordinate prior to the move
     * @param oldy The y coordinate prior to the move
     * @param newx The new x coordinate
     * @param newy The new y coordinate
     */
    public void mouseDragged(GameContext context, int oldx, int oldy, int newx, int newy);
    
    /**
     * Notification of the mouse button being released
     * 
     * @param model The model in use
     * @param context The game context that can be used to get resources
     * @param x The x position of the mouse click
     * @param y The y position of the mouse click
     */
    public void mouseUp(GameContext context, Model model, int x, int y);
    
    /**
     * Check if a game control has been pressed
     * 
     * @param model The model in use
     * @param control The code of the control being check
     * @return True if the game control was processed
     */
    public boolean controlPressed(Model model, int control);
    
    /**
     * Get the icon index for this tab
     * 
     * @return The icon index
     */
    public int getIcon();
    
    /**
     * Notification of the model being changed
     * 
     * @param model The new model
     */
    public void show(Model model);
    
    /**
     * Check if this tab support a big screen size
     * 
     * @return True if a big screen size is supported
     */
    public boolean supportsBigScreen();
    
    /**
     * Notification that the back key has been pressed
     * 
     * @return True if the back key is actually used
     */
    public boolean back();
    
    /**
     * Notify the tab of the game for which it is part
     * 
     * @param game The game hosting this tab
     */
    public void setGame(TouchQuest game);
}
