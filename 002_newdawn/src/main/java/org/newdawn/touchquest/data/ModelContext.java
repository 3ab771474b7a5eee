package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.map.LoadedMap;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.game.Dialog;
import org.newdawn.touchquest.game.Screen;
import org.newdawn.touchquest.game.ShopDefinition;

/**
 * Notifications and requests made by the model back to the context in which it is 
 * running
 *
 */
public interface ModelContext {
	/**
	 * The colours are packed as 0xRRGGBB with no alpha byte. They fit the int color argument of
	 * displayMessage.
	 */
	public static final int YELLOW = 0xffff00;
	public static final int WHITE = 0xffffff;
	public static final int RED = 0xff0000;
	public static final int CHARGE = 1;
	
    /**
     * Get the range in which to check for updates from dynamic events
     * @return The range in which the game should honour dynamic events sent from the server
     */
    public int getUpdateRange();

    /**
     * Tell the content that the view has been updated
     */
    public void viewUpdated();

    /**
     * Display a message that should be displayed in the "interface"
     * 
     * @param text The text to be displayed
     * @param fade True if the text should fade 
     * @param color The color to show the text in 
     */
    public void displayMessage(String text, int color, boolean fade);

    /**
     * Show a container to the player  
     * 
     * @param containerType The type of con tainer to show 
     * @param msg The message based on the container type 
     * @param inventory The inventory contained in the container
     */
    public void showContainer(int containerType, String msg, Inventory inventory);

    /**
     * Notify the model controller that the player has moved into 
     * a new map
     * 
     * @param map The map the player has now entered
     * @param index The index of the level being shown
     * @param message The message to report when saving
     * @param save True if the game should be saved 
     */
    public void movedTo(Map map, int index, String message, boolean save);

    /**
     * Request that the model controller show the given dialog
     * 
     * @param dialog The dialog that should be shown
     */
    public void showDialog(Dialog dialog);

    /**
     * Notification that an attack has occured and queries based on that. For example
     * show a missile. 
     * 
     * @param attacker The attacker involved
     * @param target The target of the attack
     * @param weapon The weapon used if any null if not
     * @param x The x coordinate targeted by the attack
     * @param y The y coordinate targeted by the attack
     * @param damage The damage done by the attack
     */
    public void attackOccured(Actor attacker, Actor target, Item weapon, int x, int y, int damage);

    /**
     * Show a message dialog to the user 
     * 
     * @param icon The icon to show in the dialog 
     * @param name The name of the speaker
     * @param message The message to be displayed
     */
    public void showMessageDialog(int icon, String name, String message);

    /**
     * Show a shop to the user
     * 
     * @param definition The definition of the shop to show
     */
    public void showShop(ShopDefinition definition);

    /**
     * Show a trainer to the user
     * 
     * @param actor The actor being used as the trainer
     * @param name The name of the trainer
     */
    public void showTrainer(Actor actor, String name);

    /**
     * Save the game 
     * 
     * @param index The index of the level at which the game was saved
     * @param saveMessage The message to report to the user
     * @param col The colour to report the save in
     * @param fade True if the message should fade
     * @param force True to force the save no matter the state of the game
     */
    public void saveGame(int index, String saveMessage, int col, boolean fade, boolean force);

    /**
     * Switch the screen
     * 
     * @param screen The next screen to show
     */
    public void changeScreen(Screen screen);

    /**
     * Load a map and return it
     * 
     * @param mapName The name of the map to load
     * @return The map that has been loaded
     */
    public LoadedMap loadMap(String mapName);

    /**
     * Notification that an event has occured in the dungeon
     */
    public void dungeonEventOccured();

    /**
     * The player has levelled up
     * 
     * @param index The index of the level the player is on
     */
    public void levelUp(int index);

    /**
     * Get the game to show a shake which occurs when the player was attacked
     */
    public void shake();

    /**
     * Show a players stash to them
     * 
     * @param stash The player stash
     * @param invent The player's inventory
     */
    public void showStash(Inventory stash, Inventory invent);

    /**
     * Show the upgrade screen for the player
     */
    public void showUpgradeScreen();

    /**
     * Notification that an event has occured in the inventory
     */
	public void inventoryEventOccured();

	/**
	 * Returns whether the game should stop on a hit.
	 */
	public boolean shouldStopOnHit();

	/**
	 * Shows maps for the given actor, with the given name.
	 */
	public void showMaps(Actor actor, String name);

	/**
	 * Shows pets for the given actor, with the given name.
	 */
	public void showPets(Actor actor, String name);

	public void popOccured(int x, int y);

	/**
	 * Shows crafting for the given actor, with the given name.
	 */
	public void showCraft(Actor actor, String name);

	/**
	 * Returns whether junk items should be ignored.
	 */
	public boolean ignoreJunkItems();

	/**
	 * Reports an effect of the given type from one coordinate pair to another.
	 */
	public void effectOccured(int type, int fromX, int fromY, int toX, int toY);

	/**
	 * True if we should allow perma death
	 * @return True if perma death is enabled
	 */
	public boolean isPermadeath();

	/**
	 * Deletes the saved game.
	 */
	public void deleteGame();

	/**
	 * Returns the dialog showing at present.
	 */
	public Dialog getDialogShowing();
	
}
