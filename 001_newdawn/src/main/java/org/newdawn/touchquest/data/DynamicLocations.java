package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;

/**
 * The definitions of the dynamic message locations for the map
 * 
 */
public class DynamicLocations {
	/** The loc data we pulled down */
	private static ArrayList<Loc> LOCS = new ArrayList<Loc>();
	/** The data we read in */
	private static String data;
	/** True if we failed */
	private static boolean fail;
	
	/**
	 * Initialise the dynamic location data
	 */
	public static void init(final GameContext context) {
		try {
			// The download runs on its own thread, so init can stop waiting after the time limit
			// below while the fetch carries on.
			Thread t = new Thread() {
				public void run() {
					try {
						// data is assigned before decode runs, so the wait loop in init can end
						// while LOCS still holds the old list.
						data = context.getContentFromURL("http://www.rpg-host.example/data/dynamic.dat");
						
						if (data == null) {
							fail = true;
						} else {
							decode(context, data);
						}
					} catch (IOException e) {
						e.printStackTrace();
						fail = true;
					}
				}
			};
			t.start();
			
			// wait up to roughly five seconds for the download to finish
			int counter = 0;
			// Each pass sleeps 100 ms before checking counter, and the loop breaks once counter
			// exceeds 50: 52 sleeps, about 5.2 seconds. After a timeout the thread keeps running
			// and may still fill LOCS later.
			while ((data == null) && (fail == false)) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
				
				if (counter > 50) {
					break;
				}
				counter++;
			}
			if (data == null) {
				System.out.println("Dynamic Downloading failed");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decode and parse the dynamic data
	 * 
	 * @param context The context giving access to the XML parsers
	 * @param data The data read from the source
	 */
	private static void decode(GameContext context, String data) {
		String result = "";
		
		int random = 3;
		int next = random;
		
		for (int i=0;i<data.length();i++) {
			int c = data.charAt(i);
			// Each character is shifted back by an offset that cycles with its position. At i = 0
			// the offset is -5, so 5 is added, and at i = 7 it is 2. At i = 5 the offset would be
			// 0, so it becomes 1.
			int offset = -5 + (i % 10);
			if (offset == 0) {
				offset = 1;
			}
			
			if (next == 0) {
				i++;
				random++;
				if (random > 5) {
					random = 3;
				}
				next = random;
			}
			
			char r = (char) (c - offset);
			result += r;
		}
		
		try {
			XMLElement element = context.getXMLUtil().parseImpl(result);
			
			ArrayList<Loc> locs = new ArrayList<Loc>();
			// Every child of the root becomes a Loc, whatever its element name. A missing x or y
			// reads as 0.
			for (int i=0;i<element.getChildren().size();i++) {
				XMLElement l = element.getChildren().get(i);
				Loc loc = new Loc();
				loc.x = l.getIntAttribute("x");
				loc.y = l.getIntAttribute("y");
				loc.txt = l.getAttribute("txt");
				loc.id = l.getAttribute("loc");
				locs.add(loc);
			}
			
			// LOCS is swapped only after the whole list is built, so a parse failure leaves the
			// previous list in place.
			LOCS = locs;
		} catch (IOException e) {
			System.out.println("Failed to parse");
		}
	}
	
	/** 
	 * Get the message that is at a given location
	 * 
	 * @param id The list of the dynamic locations to check
	 * @param x The x coordinate of the location
	 * @param y The y coordinate of the location
	 * @return The message at this location or null
	 */
	public static String getMessage(String id, int x, int y) {
		// The first Loc that matches the id and both coordinates wins.
		for (int i=0;i<LOCS.size();i++) {
			Loc loc = LOCS.get(i);
			if (loc.isAt(id, x,y)) {
				return loc.txt;
			}
		}
		
		return null;
	}
	
	/**
	 * A place where there may be a dynamic message
	 */
	private static class Loc {
		/** The ID of dynamic spots */
		private String id;
		/** The x coordinate of the location */
		private int x;
		/** The y coordinate of the location */
		private int y;
		/** The text to be displayed */
		private String txt;
		
		/**
		 * Check if there is a message on the location
		 * 
		 * @param id The list of the dynamic locations to check
		 * @param x The x coordinate of the location
		 * @param y The y coordinate of the location
		 * @return True if there is a message at the location
		 */
		private boolean isAt(String id, int x, int y) {
			return (this.x == x) && (this.y == y) && (this.id.equals(id));
		}
	}
}
