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
     * @param bold True if the text should be made bold 
     * @param color The color to show the text in 
     */
    public void displayMessage(String text, int color, boolean bold);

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
     * @param id The ID of the level being shown
     * @param title The title of the level being shown
     * @param town True if the level is a town 
     */
    public void movedTo(Map map, int id, String title, boolean town);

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
     * @param type The type of attack rendered as the index into a list of attack animations
     * @param sx The x coordinate of the start of the attack
     * @param sy The y coordinate of the start of the attack
     */
    public void attackOccured(Actor attacker, Actor target, Item weapon, int type, int sx, int sy);

    /**
     * Show a message dialog to the user 
     * 
     * @param severity The severity of the message 
     * @param title The title of the message
     * @param message The message to be displayed
     */
    public void showMessageDialog(int severity, String title, String message);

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
     * @param trainType The type of training
     */
    public void showTrainer(Actor actor, String trainType);

    /**
     * Save the game 
     * 
     * @param level The level of the player
     * @param locationName The name of the location on the map
     * @param pos The position of the player on the map
     * @param force True to force the save no matter the state of the game
     * @param trapped True if the save is being trapped
     */
    public void saveGame(int level, String locationName, int pos, boolean force, boolean trapped);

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
     * @param level The level the player is now at
     */
    public void levelUp(int level);

    /**
     * Get the game to show a shake which occurs when the player was attacked
     */
    public void shake();

    /**
     * Show a players stash to them
     * 
     * @param stash The player stash
     * @param characterStash The players character stash
     */
    public void showStash(Inventory stash, Inventory characterStash);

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
	 * Shows maps for the given actor, with the given string.
	 */
	public void showMaps(Actor actor, String string);

	/**
	 * Shows pets for the given actor, with the given string.
	 */
	public void showPets(Actor actor, String string);

	public void popOccured(int i, int j);

	/**
	 * Shows crafting for the given actor, with the given message.
	 */
	public void showCraft(Actor actor, String msg);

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
