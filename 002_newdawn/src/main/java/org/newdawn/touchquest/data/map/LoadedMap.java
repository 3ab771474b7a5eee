/*
 * Parses a text map into header definitions and character rows, applies the rows to a Map as tiles
 * and actors, and edits rows in place for saving. The text is split on ';' and line breaks are
 * removed. Header lines, up to one starting with "end", define numbered actor types and a portal
 * target, and dataStart marks the first row. apply turns digits into actors from the header and
 * other characters into tile numbers, while setTile goes the other way through tileToChar. A
 * missing resource leaves the instance empty, so apply does nothing.
 */
package org.newdawn.touchquest.data.map;

import java.io.IOException;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Location;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.map.towns.ContentAccess;
import org.newdawn.touchquest.data.player.Inventory;

public class LoadedMap {
	public static final int PORTAL = 10001;
	public static final int CHEST = 10002;
	
	/**
	 * Indexed by the single digit that stands for the definition in map rows, which is why there
	 * are ten slots.
	 */
	private ActorType[] actorTypes = new ActorType[10];
	private String[] lines;
	
	private int dataStart;
	private String[] def = new String[10];
	private String[] data = new String[10];
	
	private String portalTargetMap;
	private int portalTargetX;
	private int portalTargetY;

	/**
	 * Set only when the resource is missing; lines then stays null.
	 */
	private boolean empty = false;
	
	public LoadedMap(GameContext context, String ref) {
		if (!context.resourceExists(ref)) {
			empty = true;
			return;
		}
		String contents = context.getResourceContents(ref);
		load(contents);
	}
	
	public LoadedMap(String contents) {
		load(contents);
	}
	
	// definition lines come first, up to an "end" line; map rows follow
	public void load(String contents) {
		lines = contents.split(";");
		dataStart = 0;
		
		for (int i=0;i<lines.length;i++) {
			lines[i] = clean(lines[i]);
		}
		
		// Each header line is "index type args". For example "3 A Cave Bat" stores def[3] = "A"
		// and the type found under the name "Cave Bat", built from the third word onward joined by
		// single spaces.
		while (!lines[dataStart].equals("end") && !lines[dataStart].startsWith("end")) {
			String[] parts = lines[dataStart].split(" ");
			int index = Integer.parseInt(parts[0]);
			String defType = parts[1];
			def[index] = defType;
			
			if (defType.equals("A")) {
				String name = "";
				for (int i=2;i<parts.length;i++) {
					if (i > 2) {
						name += " ";
					}
					name += parts[i];
				}
				
				actorTypes[index] = ActorTypes.getByName(name);
			}
			if (defType.equals("P")) {
				// All portals share one target, so a later P line replaces an earlier one.
				portalTargetMap = parts[2];
				portalTargetX = Integer.parseInt(parts[3]);
				portalTargetY = Integer.parseInt(parts[4]);
			}
			if (defType.equals("O")) {
				String name = parts[2];
				int icon = Integer.parseInt(parts[3]);
				boolean blocks = "true".equals(parts[4]);
				
				ActorType type = new ActorType(-1, name, icon, 1, 1, icon, blocks, false);
				actorTypes[index] = type;
				
				data[index] = parts[5];
			}
			
			dataStart++;
		}
		// Steps past the end line so dataStart points at the first map row.
		dataStart++;
	}
	
	public String clean(String in) {
		String out = "";
		for (int i=0;i<in.length();i++) {
			char c = in.charAt(i);
			// Only line breaks are removed; spaces stay because ' ' is a floor tile in the rows.
			if ((c == '\n') || (c == '\r')) {
				continue;
			}
			out += c;
		}
		
		return out;
	}

	/**
	 * Reverses apply's character mapping for tiles setTile can write. Tile 7 comes back as 'F',
	 * never 'S', and any tile without a case, such as 25, becomes ' '.
	 */
	public char tileToChar(int tile) {
		switch (tile) {
		case 0: return '!';
		case 1: return ' ';
		case 3: return 'D';
		case 5: return '#';
		case 6: return 's';
		case 7: return 'F';
		case 8: return '|';
		case 9: return 'o';
		case 10: return 'W';
		case 11: return 'L';
		case 13: return 'X';
		case 14: return 'B';
		case 15: return 'b';
		case 22: return 'U';
		case 23: return 'E';
		case 24: return 'e';
		case 26: return '_';
		case 27: return '+';
		case 28: return '=';
		case 29: return '&';
		case 30: return 'n';
		case 51: return 'c';
		case 62: return 'T';
		case 64: return '@';
		case 66: return 'd';
		case 67: return 'R';
		case 68: return 'a';
		case 70: return 'f';
		case PORTAL: return 'P';
		case CHEST: return 'C';
		}
		
		return ' ';
	}
	
	public ActorType getType(char c) {
		if ((c >= '0') && (c <= '9')) {
			// Subtracting 48, the code of '0', turns '0'..'9' into 0..9.
			int index = c - 48;
			return actorTypes[index];
		}
		
		return null;
	}

	public char getTile(int x, int y) {
		int yp = dataStart+y;
		// Out-of-range rows and columns read as '!', as does every tile of an empty map.
		if ((lines == null) || (yp < 0) || (yp >= lines.length)) {
			return '!';
		}
		
		String line = lines[yp];
		if ((x < 0) || (x >= line.length())) {
			return '!';
		}
		
		return line.charAt(x);
	}
	
	public void apply(Model model, Map map) {
		if (empty) {
			return;
		}
		
		for (int n=dataStart;n<lines.length;n++) {
			// Row y counts from the first line after the header, so header lines never become
			// tiles.
			int y = n - dataStart;
			int len = lines[n].length();
			
			for (int x=0;x<len;x++) {
				char c = lines[n].charAt(x);
				
				// digits refer to actor definitions from the header
				if ((c >= '0') && (c <= '9')) {
					int index = c - 48;
					Actor actor;
					// Digits defined as "O" become ObjectActors; every other definition type, such
					// as "A", becomes a plain Actor.
					if (def[index].equals("O")) {
						actor = new ObjectActor(model, actorTypes[index]);
					} else {
						actor = new Actor(model, actorTypes[index]);
					}

					map.addActor(actor);
					actor.setLocation(x, y);
					// The tile under an actor is set to plain floor, tile 1.
					map.setTile(x,y,1);
						
					continue;
				}
				
				switch (c) {
					case 'S':
						map.setTile(x,y,7);
						map.setStart(x,y);
						break;
					case 'U':
						map.setTile(x,y,22);
						map.setStart(x,y);
						break;
					case ' ': map.setTile(x,y,1); break;
					case 'X': map.setTile(x,y,13); break;
					case '@': map.setTile(x,y,64); break;
					case 'B': map.setTile(x,y,14); break;
					case 'W': map.setTile(x,y,10); break;
					case '_': map.setTile(x,y,26); break;
					case 'L': map.setTile(x,y,11); break;
					case '=': map.setTile(x,y,28); break;
					case '+': map.setTile(x,y,27); break;
					case '&': map.setTile(x,y,29); break;
					case '#': map.setTile(x,y,5); break;
					case 'n': map.setTile(x,y,30); break;
					case 'T': map.setTile(x,y,62); break;
					case 'd': map.setTile(x,y,66); break;
					case 'R': map.setTile(x,y,67); break;
					case 'b': map.setTile(x,y,15); break;
					case 'f': map.setTile(x,y,70); break;
					case 'o': map.setTile(x,y,9); break;
					case '*': map.setTile(x,y,9); break;
					case 's': map.setTile(x,y,6); map.setEnd(x,y); break;
					// Each portal is a blocking object actor whose user data carries the header's
					// portal map and coordinates.
					case 'P': {
						map.setTile(x,y,1);
						
						ActorType type = new ActorType(-1, "Green Portal", 99, 1, 1, 99, true, false);
						type.setDescription("");
						ObjectActor portal = new ObjectActor(model, type);
						portal.setUserData(new Location(portalTargetMap, portalTargetX, portalTargetY));
						
						map.addActor(portal);
						portal.setLocation(x, y);
						} break;
					case 'C': {
						map.setTile(x,y,1);
						
						// Chests get a 10-slot inventory and are given the "Open Chest" type as
						// their next type.
						Inventory invent = new Inventory(10, false);
						ActorType originalType = ActorTypes.getByName("Chest");
						ActorType nextType = ActorTypes.getByName("Open Chest");
						
						ObjectActor actor = new ObjectActor(model, originalType, invent, nextType);
						map.addActor(actor);
						actor.setLocation(x, y);
						} break;
					case 'a': map.setTile(x,y,68); break;
					case 'c': map.setTile(x,y,51); break;
					case 'F': map.setTile(x,y,7); break;
					case 'D': map.setTile(x,y,3); break;
					case 'E': map.setTile(x,y,23); break;
					case 'e': map.setTile(x,y,24); break;
					case '^': map.setTile(x,y,25); break;
					case '|': map.setTile(x,y,8); break;
					// Any other character, including '!', becomes floor tile 1.
					default: map.setTile(x,y,1);
				}
			}
		}
	}

	public void setTile(String ref, int x, int y, int tile, ContentAccess access) throws IOException {
		setTile(x,y,tile);
		// The whole line array is saved under ref after the in-memory change, so a failed save
		// still leaves the edit in memory.
		access.save(ref, lines);
	}
	
	public void setTile(int x, int y, int tile) {
		if (lines == null) {
			// A map with no content starts from a lone end line, so rows begin at index 1.
			lines = new String[] {"end;"};
			dataStart = 1;
		}
		
		if (y + dataStart >= lines.length) {
			// Missing rows are added as ";" so every row keeps its terminator.
			String[] newLines = new String[y+dataStart+1];
			for (int i=0;i<newLines.length;i++) {
				newLines[i] = ";";
			}
			for (int i=0;i<lines.length;i++) {
				newLines[i] = lines[i];
			}
			lines = newLines;
		}
		
		String line = lines[dataStart + y];
		// Pads with '!' up to column x, dropping a trailing ';' first so the padding goes before
		// it: row ";" with x=2 becomes "!!!".
		while (x > line.length()-1) {

			if (line.equals(";")) {
				line = "";
			} else if (line.endsWith(";")) {
				line = line.substring(0, line.length()-1);
			}
			
			line += "!";
		}
		
		// Restores the terminator. When x is the ';' position itself, an extra ';' is appended
		// first so the tile overwrites the old one: "ab;" with x=2 becomes "ab;;" and then "abT;"
		// for tile 62.
		if (!line.endsWith(";") || (x == line.length()-1)) {
			line += ";";
		}
		
		StringBuffer buffer = new StringBuffer(line);
		char c = tileToChar(tile);
		buffer.setCharAt(x, c);
		lines[dataStart + y] = buffer.toString();
	}
}
