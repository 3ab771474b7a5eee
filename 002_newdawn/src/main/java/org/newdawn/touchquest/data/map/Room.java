package org.newdawn.touchquest.data.map;

import java.util.ArrayList;

import org.newdawn.touchquest.data.Location;

/**
 * A room placed by the dungeon generator. The bounds are the floor inside the
 * room, the walls lie one tile outside them.
 */
public class Room {
	/** The x coordinate of the top left floor tile */
	private int x;
	/** The y coordinate of the top left floor tile */
	private int y;
	/** The width of the floor in tiles */
	private int width;
	/** The height of the floor in tiles */
	private int height;
	/** True if this room is behind the locked door */
	private boolean locked;
	/** True if this room has been merged with a neighbour */
	private boolean joined;
	/** The rooms connected to this one */
	private ArrayList<Room> rooms = new ArrayList<Room>();
	/** The doors leading to the connected rooms, in the same order */
	private ArrayList<Location> doors = new ArrayList<Location>();
	
	/**
	 * Create a new room
	 * 
	 * @param x The x coordinate of the top left floor tile
	 * @param y The y coordinate of the top left floor tile
	 * @param width The width of the floor in tiles
	 * @param height The height of the floor in tiles
	 */
	public Room(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Get the x coordinate of the top left floor tile
	 * 
	 * @return The x coordinate of the room
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Get the y coordinate of the top left floor tile
	 * 
	 * @return The y coordinate of the room
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * Get the width of the floor in tiles
	 * 
	 * @return The width of the room
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Get the height of the floor in tiles
	 * 
	 * @return The height of the room
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Get the x coordinate of the centre tile
	 * 
	 * @return The x coordinate of the centre of the room
	 */
	public int getCenterX() {
		return x + (width / 2);
	}
	
	/**
	 * Get the y coordinate of the centre tile
	 * 
	 * @return The y coordinate of the centre of the room
	 */
	public int getCenterY() {
		return y + (height / 2);
	}
	
	/**
	 * Check if a tile lies on the floor of this room
	 * 
	 * @param tx The x coordinate of the tile
	 * @param ty The y coordinate of the tile
	 * @return True if the tile is inside the room
	 */
	public boolean contains(int tx, int ty) {
		return (tx >= x) && (ty >= y) && (tx < x + width) && (ty < y + height);
	}
	
	/**
	 * Connect this room to another through a door. The connection is
	 * recorded on both rooms. A null room is ignored.
	 * 
	 * @param other The room on the other side of the door (or null)
	 * @param doorX The x coordinate of the door
	 * @param doorY The y coordinate of the door
	 */
	public void connect(Room other, int doorX, int doorY) {
		if (other == null) {
			return;
		}
		
		Location door = new Location(doorX, doorY);
		rooms.add(other);
		doors.add(door);
		other.rooms.add(this);
		other.doors.add(door);
	}
	
	/**
	 * Get the doors connecting this room to others
	 * 
	 * @return The list of doors, one for each connection
	 */
	public ArrayList<Location> connected() {
		return doors;
	}
	
	/**
	 * Get the rooms connected to this one
	 * 
	 * @return The list of connected rooms
	 */
	public ArrayList<Room> connectedRooms() {
		return rooms;
	}
	
	/**
	 * Get the door leading to a connected room
	 * 
	 * @param other The connected room
	 * @return The location of the door tile
	 */
	public Location getDoor(Room other) {
		return doors.get(rooms.indexOf(other));
	}
	
	/**
	 * Indicate whether this room is behind the locked door
	 * 
	 * @param locked True if this room is behind the locked door
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	/**
	 * Check if this room is behind the locked door
	 * 
	 * @return True if this room is behind the locked door
	 */
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * Indicate whether this room has been merged with a neighbour
	 * 
	 * @param joined True if this room has been merged with a neighbour
	 */
	public void setJoined(boolean joined) {
		this.joined = joined;
	}
	
	/**
	 * Check if this room has been merged with a neighbour
	 * 
	 * @return True if this room has been merged with a neighbour
	 */
	public boolean isJoined() {
		return joined;
	}
	
	/**
	 * Replace one tile with another across the floor of this room
	 * 
	 * @param map The map the room is on
	 * @param fromTile The tile to replace
	 * @param toTile The tile to put in its place
	 */
	public void convert(Map map, int fromTile, int toTile) {
		for (int xp=x;xp<x+width;xp++) {
			for (int yp=y;yp<y+height;yp++) {
				if (map.getTile(xp, yp) == fromTile) {
					map.setTile(xp, yp, toTile);
				}
			}
		}
	}
}
