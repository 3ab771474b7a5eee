package org.newdawn.touchquest.game;

import java.io.IOException;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Sound;

/**
 * The sounds used within the game
 *
 */
public class Sounds {
	/** True if sound is turned on */
	private static boolean soundOn;
	public static Sound FOCUS;
	public static Sound HIT;
	public static Sound DIE;
	public static Sound BUTTON;
	public static Sound DOOR;
	public static Sound DUNGEON;
	public static Sound TOWN;
	public static Sound TITLE;
	
	/**
	 * Fetches the three music tracks as remote resources. Failures propagate as IOException.
	 */
	public static void doRemotes(GameContext context) throws IOException {
		context.getRemoteResource("http://www.game-data.example/data/town.ogg");
		context.getRemoteResource("http://www.game-data.example/data/dungeon.ogg");
		context.getRemoteResource("http://www.game-data.example/data/title.ogg");
	}
	
	/**
	 * Configure the sounds used within the game
	 * 
	 * @param context The main game context
	 * @throws IOException Indicates a failure to load the sounds
	 */
	public static void setup(GameContext context) throws IOException {
		// Each music track falls back to music.ogg when its own file loads empty.
		FOCUS = context.loadSound("focus.wav");
		TOWN = context.loadSound("town.ogg");
		if (TOWN.isEmpty()) {
			System.out.println("Load alternative ogg for town");
			TOWN = context.loadSound("music.ogg");
		}
		DUNGEON = context.loadSound("dungeon.ogg");
		if (DUNGEON.isEmpty()) {
			System.out.println("Load alternative ogg for dungeon");
			DUNGEON = context.loadSound("music.ogg");
		}
		TITLE = context.loadSound("title.ogg");
		if (TITLE.isEmpty()) {
			System.out.println("Load alternative ogg for title");
			TITLE = context.loadSound("music.ogg");
		}
		HIT = context.loadSound("hit.wav");
		DIE = context.loadSound("die.wav");
		BUTTON = context.loadSound("button.wav");
		DOOR = context.loadSound("door.wav");
	}
	
	/**
	 * Set the sound mode (on / off)
	 * 
	 * @param on
	 *            True if sounds should be played
	 */
	public static void setSoundOn(boolean on) {
		// soundOn starts false, so nothing plays until this is called with true.
		soundOn = on;
	}

	
	/**
	 * Play a particular sound
	 * 
	 * @param sound The sound to be played
	 */
	public static void playSound(Sound sound) {
		// A null sound is ignored, so callers may pass sounds that were never loaded.
		if (sound == null) {
			return;
		}
		if (soundOn) {
			sound.play();
		}
	}
	
}
