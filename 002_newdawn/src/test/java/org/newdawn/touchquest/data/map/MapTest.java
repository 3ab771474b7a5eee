package org.newdawn.touchquest.data.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.map.towns.OverlandMap;
import org.newdawn.touchquest.game.GameDriver;

/**
 * Tests of the map package called directly: path finding, generation, houses and the rows of a
 * loaded map as the editor sets them. The game is started once so the types are loaded.
 */
public class MapTest {
	/** The model of the running game */
	private static Model model;

	/**
	 * Start the game, which loads the actor types the maps use
	 * 
	 * @throws Exception Indicates a failure to start
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		model = GameDriver.start().game.getModel();
	}

	/**
	 * Create an actor of a plain one tile type
	 * 
	 * @param map The map to place it on
	 * @param x The x position of the actor
	 * @param y The y position of the actor
	 * @return The actor placed
	 */
	private Actor place(Map map, int x, int y) {
		Actor actor = new Actor(model, new ActorType(-1, "Thing", 1, 1, 1, 1, true, false));
		map.addActor(actor);
		actor.setLocation(x, y);
		return actor;
	}

	/**
	 * An actor two tiles along a discovered corridor from what it runs from steps one tile
	 * further away with the flood path finder
	 */
	@Test
	public void runsAwayAlongCorridor() {
		Map map = new Map(model, 7, 1);
		for (int x = 0; x < 7; x++) {
			map.setTile(x, 0, Map.FLOOR);
		}
		Arrays.fill(map.discovered, true);
		place(map, 0, 0);
		Actor mover = place(map, 2, 0);

		Path path = new FloodPathFinder(map).findPath(mover, 0, 0, 5, true, true);
		assertEquals(2, path.getLength());
		assertEquals(2, path.getX(0));
		assertEquals(3, path.getX(1));
	}

	/**
	 * A level with a key, no legend and no chests, so nothing that could hold the key, is
	 * generated with its exit door left unlocked
	 */
	@Test
	public void keyWithoutHolderUnlocksDoor() {
		MapStats stats = new MapStats("keyless", null, true, null, 0, 0, 40, 40, 5, 0, 0,
		        new MonsterChance[0], null, 0, 0, false);
		Map map = new Map(model, stats);
		map.generate(1, false, true);
		assertNotNull(map.find(Map.STAIRS_DOWN));
		assertNull(map.find(Map.CLOSED_LOCKED_DOOR));
	}

	/**
	 * A house built on a discovered town hides its inside and nothing else
	 */
	@Test
	public void houseHidesItsInside() {
		OverlandMap map = new OverlandMap(null, 10, 10, 0, 0) {
			public void generate(long seed, boolean up, boolean generateExit) {
				house(1, 1, 4, 4, 0, 0, null);
			}
			public String getID() {
				return "house";
			}
			public void regenerateMonsters() {
			}
			public String getTownMapID() {
				return "house";
			}
			public String getName() {
				return "house";
			}
		};
		Arrays.fill(map.discovered, true);
		map.generate(0, false, false);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				boolean inside = (x >= 2) && (x <= 3) && (y >= 2) && (y <= 3);
				assertEquals(x + "," + y, !inside, map.discovered(x, y));
			}
		}
	}

	/**
	 * Setting tiles past the end of a row, and on the end of a row set before, pads the row with
	 * '!' and keeps it ended by ';'
	 */
	@Test
	public void setTileKeepsRowEnd() {
		LoadedMap loaded = new LoadedMap("end;ab");
		loaded.setTile(2, 0, Map.WALL);
		loaded.setTile(4, 0, Map.WALL);
		assertEquals('#', loaded.getTile(2, 0));
		assertEquals('!', loaded.getTile(3, 0));
		assertEquals('#', loaded.getTile(4, 0));
		assertEquals(';', loaded.getTile(5, 0));
		assertEquals('!', loaded.getTile(6, 0));

		loaded.setTile(5, 0, Map.WALL);
		assertEquals('#', loaded.getTile(5, 0));
		assertEquals(';', loaded.getTile(6, 0));
	}
}
