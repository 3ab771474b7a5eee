/*
 * Holds the settings for building one map level: size, room count, tileset, chest setup, a monster
 * count range and a weighted table of monster types. The constructor expands each MonsterChance
 * into repeated list entries, so getActorType can draw uniformly from that list. getMonsterCount
 * draws a count from the inclusive range. Monster definitions are added afterwards through addDef.
 */
package org.newdawn.touchquest.data.map;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchquest.data.common.ActorType;

public class MapStats {

	private int width;
	private int height;
	private int roomCount;
	
	/**
	 * Holds one entry per point of chance, so the list size is the sum of all chances.
	 */
	private ArrayList<ActorType> types = new ArrayList<ActorType>();
	private ArrayList<MonsterDef> defs = new ArrayList<MonsterDef>();
	private int minMonsters;
	private int maxMonsters;
	private boolean key;
	private String legend;
	private int chests;
	private int tileset;
	private ChestConfig chestConfig;
	private String id;
	private String mapRef;
	private int crackChance = 1;
	private int aggroChance;
	private boolean locked;
	private int attackLevel = 0;
	
	public MapStats(String id, String mapRef, boolean key, String legend,
	        int chests, int tileset, int width, int height, int roomCount,
	        int minMonsters, int maxMonsters, MonsterChance[] chances,
	        ChestConfig chestConfig, int crackChance, int aggroChance,
	        boolean locked) {
		// A null map reference is stored as an empty string.
		if (mapRef == null) {
			mapRef = "";
		}
		this.mapRef = mapRef;
		this.locked = locked;
		this.id = id;
		this.width = width;
		this.legend = legend;
		this.chestConfig = chestConfig;
		this.height = height;
		this.tileset = tileset;
		this.chests = chests;
		this.key = key;
		this.roomCount = roomCount;
		this.minMonsters = minMonsters;
		this.maxMonsters = maxMonsters;
		this.crackChance = crackChance;
		this.aggroChance = aggroChance;
		
		// each type is added once per point of chance to weight random selection
		for (int i=0;i<chances.length;i++) {
			MonsterChance chance = chances[i];
			if (chance != null) {
				if (chance.getType() != null) {
					// Overwritten for each chance that has a type, so it ends as the attack dice
					// of the last such entry.
					attackLevel = chance.getType().getStats().getAttackDice();
				}
				// Chances of 3 for one type and 1 for another give a four-entry list, so the first
				// type is drawn 3 times in 4; a chance whose type is null still adds null entries.
				for (int k=0;k<chance.getChance();k++) {
					types.add(chance.getType());
				}
			}
		}
	}
	
	public int getAttackLevel() {
		return attackLevel;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public int getAggroChance() {
		return aggroChance;
	}
	
	public int getCrackChance() {
		return crackChance;
	}
	
	public String getMapRef() {
		return mapRef;
	}
	
	public String getID() {
		return id;
	}
	
	public String getLegend() {
		return legend;
	}
	
	public ChestConfig getChestConfig() {
		return chestConfig;
	}
	
	public int getChests() {
		return chests;
	}

	public int getTileset() {
		return tileset;
	}
	
	public boolean hasKey() {
		return key;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getRoomCount() {
		return roomCount;
	}
	
	public int getMonsterCount(Random random) {
		// Inclusive range: min 2 and max 5 give delta 4, and nextInt(4) yields 0..3, so results
		// run 2..5; a max below min makes delta zero or less, and Random.nextInt then throws
		// IllegalArgumentException.
		int delta = maxMonsters+1-minMonsters;
		
		return minMonsters + random.nextInt(delta);
	}
	
	public ActorType getActorType(Random random) {
		// Returns null when no chances were given; entries whose chance type was null can also
		// come back as null.
		if (types.size() == 0) {
			return null;
		}
		int index = random.nextInt(types.size());
		return types.get(index);
	}

	public void addDef(MonsterDef monsterDef) {
		defs.add(monsterDef);
	}
	
	/**
	 * Returns the live list, so changes made by the caller affect this object.
	 */
	public ArrayList<MonsterDef> getMonsterDefs() {
		return defs;
	}
}
