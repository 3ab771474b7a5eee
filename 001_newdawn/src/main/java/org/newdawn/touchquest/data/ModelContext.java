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
 * A description of the carrier of a model
 * 
 * 
 */
public interface ModelContext {
	/**
	 * Get the range of updating in the current context (The size of the viewport)
	 * 
	 * @return the range to which updating is needed (Sqr)
	 */
	public abstract int getUpdateRange();

	/** 
	 * Notification the view needs to be updated becuase of some 
	 * non-objective change to the view effects
	 */
	public abstract void viewUpdated();

	/**
	 * Inform the context that we need to display a message to the user
	 * 
	 * @param word Teh word/message to display
	 * @param colour The colour of the text
	 * @param slow True if the word shoud take some time to appear
	 */
	public abstract void displayMessage(String word, int colour, boolean slow);

	/**
	 * Cause the context to show the user a container 
	 * and allow them to manage the inventory
	 * 
	 * @param id The ID of the container
	 * @param title The title of the container
	 * @param inventory The inventory of the container
	 */
	public abstract void showContainer(int id, String title, Inventory inventory);

	/**
	 * Inform the consumer that the model has moved from a given location
	 * on a specified map to a new location on a different map
	 * 
	 * @param map The map that it has moved to
	 * @param dir The direction of the movement
	 * @param mapName The name of the map in question
	 * @param full True if they should see every inside dungeon tile
	 */
	public void movedTo(Map map, int dir, String mapName, boolean full);

	/**
	 * Show a dialog description to the user
	 * 
	 * @param dialog The dialog to be shown with information on how it is be shown
	 */
	public void showDialog(Dialog dialog);
	
	/**
	 * Cause an attack to show on the screen from one actor to another
	 * 
	 * @param by The actor who is attacking
	 * @param at The actor who is being attacked
	 * @param item The item being used to perform the attack
	 * @param damage The amount of damage done (or attempted)
	 * @param type The type of attack
	 * @param verbIndex The index of the attack verb being used
	 */
	public void attackOccured(Actor by, Actor at, Item item, int damage, int type, int verbIndex);

	/**
	 * Show a message to the user in a dialog box
	 * 
	 * @param image The ID of the image to display
	 * @param title The title to be shown on the dialog
	 * @param message The message to display
	 */
	public abstract void showMessageDialog(int image, String title, String message);

	/**
	 * Show the screen describing the shop
	 * 
	 * @param def The definition of the shop to be displayed
	 */
	public void showShop(ShopDefinition def);

	/**
	 * Display the screen with a trainer on it
	 * 
	 * @param trainer The actor the player is trading with
	 * @param name The name to show as the trainer
	 */
	public void showTrainer(Actor trainer, String name);
	
	/**
	 * Cause the game to be saved with the details of this
	 * screen
	 * 
	 * @param slot The slot the game will be save into
	 * @param map The map the game is being saved on
	 * @param picture The picture to show in the game slot
	 * @param names True if the player has used names to remember things
	 * @param updateScore True if the score should be updated
	 */
	public abstract void saveGame(int slot, String map, int picture, boolean names, boolean updateScore);
	
	/**
	 * Change the screen currently being displayed
	 * 
	 * @param screen The screen to change to
	 */
	public abstract void changeScreen(Screen screen);

	/**
	 * Load the map information by the 
	 * internal name of that map
	 * 
	 * @param mapName The name of the map to load
	 * @return The map loaded, or null if the map couldn't
	 * be loaded
	 */
	public LoadedMap loadMap(String mapName);
	
	/**
	 * Indicate that an event has occured in the dungeon view
	 */
	public abstract void dungeonEventOccured();

	/**
	 * Indicate that a level up has occurred with the details of the new
	 * level
	 * 
	 * @param newLevel The new level the player has achieved
	 */
	public abstract void levelUp(int newLevel);

	/**
	 * Indicate the screen should be shaken
	 */
	public abstract void shake();

	/**
	 * Show the stash of items to the player and allow them
	 * to make chages
	 * 
	 * @param stash The stash definition
	 * @param playerInventory The inventory of the player
	 */
	public abstract void showStash(Inventory stash, Inventory playerInventory);

	/**
	 * Show the screen to allow the player to upgrade their equipment
	 */
	public abstract void showUpgradeScreen();

	/**
	 * Inform the context the inventory has been updated.
	 */
	public abstract void inventoryEventOccured();

	/**
	 * True if we should stop on a hit and get confirmation
	 * 
	 * @return True if we should stop on a hit
	 */
	public boolean shouldStopOnHit();

	/**
	 * Show the maps list
	 * 
	 * @param actor The actor viewing the maps (the player)
	 * @param name The name of the screen to show above
	 */
	public void showMaps(Actor actor, String name);

	/**
	 * Show the pets list screen
	 * 
	 * @param actor An representation of the player
	 * @param name The name to be shown on the screen
	 */
	public void showPets(Actor actor, String name);

	/**
	 * Indicate that a "pop" action occured at giving location
	 * 
	 * @param x The x coordinate of the "pop"
	 * @param y The y coordinate of the "pop"
	 */
	public void popOccured(int x, int y);
	
	/**
	 * Show the craft screen 
	 * @param actor The representation of the player
	 * @param name The name of the player
	 */
	public void showCraft(Actor actor, String name);

	/**
	 * A flag to indicate if junk items should be filtered out
	 * 
	 * @return True if junk items should be filtered out
	 */
	public boolean ignoreJunkItems();

	/**
	 * Indicate that a special effect has occured 
	 * 
	 * @param effectType The type of the effect
	 * @param startX The x coordinate the effect is starting at
	 * @param startY The y coordinate the effect is starting at
	 * @param endX The x coordinate the effect is ending at
	 * @param endY The y coordinate the effet is ending at
	 */
	public void effectOccured(int effectType, int startX, int startY, int endX, int endY);

	/**
	 * Check if we are in permadeath mode
	 * 
	 * @return True if we are in permadeath mode
	 */
	public boolean isPermadeath();

	/**
	 * Complete delete the current game
	 */
	public void deleteGame();
	
	/**
	 * Get the currently showing dialogue
	 * 
	 * @return The currently showing dialogue (or null)
	 */
	public Dialog getDialogShowing();
}
