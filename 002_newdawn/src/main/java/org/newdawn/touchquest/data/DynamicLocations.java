package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;

/**
 * A list of locations for which we have dynamic messages
 *
 */
public class DynamicLocations {
    /** The locations we have dynamic data for */
	private static volatile ArrayList<Loc> LOCS = new ArrayList<Loc>();

    	/** A data response back from the server */
	private static volatile String data;
	/** True if the fetching failed */
	private static volatile boolean fail;

    /**
     * Initialise the locations  
     * 
     * @param context The context we're running in
     */
    public static void init(GameContext context) {
		// The download runs on its own thread. It sets data only after decoding, so the caller
		// stops waiting once LOCS is replaced.
		Thread t = new Thread() {
			public void run() {
				try {
					String content = context.getContentFromURL("http://www.game-host.example/data/dynamic.dat");
					decode(context, content);
					data = content;
				} catch (IOException e) {
		            fail = true;
				}
			}
		};
		t.start();
		// Polls every 100 ms and breaks when counter passes 50, which is about 5.2 seconds. The
		// thread is not stopped on timeout, so a late reply still replaces LOCS.
		int counter = 0;
		while ((data == null) && (!fail)) {
			try { Thread.sleep(100); } catch (Exception e) {}
			if (counter > 50) {
				break;
			}
			counter++;
		}
		
		if (data == null) {
			System.out.println("Dynamic Downloading failed");
		}
    }

    /**
     * Decode the encoded data
     * 
     * @param context The context to load with
     * @param output The encoded data
     */
    private static void decode(GameContext context, String output) {
        String result = "";
        
        int random = 3;
        int next = random;
        // Each character is shifted down by an offset from -5 to 4 that repeats every 10
        // characters. An offset of 0 is used as 1.
        for (int i=0;i<output.length();i++) {
            int c = output.charAt(i);
            
            // unshift
            int offset = -5 + (i % 10);
            if (offset == 0) {
                offset = 1;
            }
            
            // duplication
            if (next == 0) {
                i++;
                if (++random > 5) {
                    random = 3;
                }
                next = random;
            }
            char r = (char) (c-offset);
            
            result += r;
        }
        
        try {
            XMLElement element = context.getXMLUtil().parseImpl(result);
            
            ArrayList<Loc> locs = new ArrayList<Loc>();
            for (int i=0;i<element.getChildren().size();i++) {
                XMLElement l = element.getChildren().get(i);
                
                Loc loc = new Loc();
                loc.x = l.getIntAttribute("x");
                loc.y = l.getIntAttribute("y");
                loc.txt = l.getAttribute("txt");
                loc.id = l.getAttribute("loc");
                
                locs.add(loc);
            }
            // The new list replaces the old one only after every entry has parsed. A parse failure
            // leaves the previous locations in place.
            LOCS = locs;
        } catch (IOException e) {
            System.out.println("Failed to parse");
        }
    }
    
    /**
     * Get the message for a given location
     * 
     * @param id The ID of the location to retrieve ID for
     * @param x The x location of the event
     * @param y The y location of the event
     * @return The message to be shown or null if no message is valid
     */
    public static String getMessage(String id, int x, int y) {
        // The first matching location wins, and null is returned when none match.
        for (int i=0;i<LOCS.size();i++) {
            Loc loc = LOCS.get(i);
            if (loc.isAt(id, x, y)) {
                return loc.txt;
            }
        }
        
        return null;
    }
    
    /**
     * A dynamic location
     */
    private static class Loc {
        /** The id of the level */
        private String id;
        /** The x location */
        private int x;
        /** The y location */
        private int y;
        /** The text message */
        private String txt;
        
        /**
         * Check if the location is at the given coordinates
         * 
         * @param id The ID of the level being checked
         * @param x The x location to check
         * @param y The y location to check
         * @return True if this location is at the check coordinates
         */
        private boolean isAt(String id, int x, int y) {
            return (this.x == x) && (this.y == y) && (this.id.equals(id));
        }
    }
}
