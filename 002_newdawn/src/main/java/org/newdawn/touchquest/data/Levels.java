package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.ItemChance;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.ChestConfig;
import org.newdawn.touchquest.data.map.MapStats;
import org.newdawn.touchquest.data.map.MonsterChance;
import org.newdawn.touchquest.data.map.MonsterDef;

/**
 * A set of levels supported in the game
 *
 */
public class Levels {
    /** The levels sorted in the correct order - i.e. the order they appear in the table */
    public static ArrayList<MapStats> LEVELS = new ArrayList<MapStats>();
    
    /**
     * Load the levels from a resource
     * 
     * @param context The context in which we're currently running
     * @param ref The reference to the levels file to load from
     * @throws IOException Indicates a failure to parse all the required entities from the ref
     */
    public static void load(GameContext context, String ref) throws IOException {
        // Levels are appended to LEVELS and never cleared, so loading twice lists every level
        // twice.
        XMLElement root = XMLUtil.parse(context, context.getResourceContents(ref));
        
        load(root);
    }
    
    /**
     * Load the levels from an XML element
     * 
     * @param levels The element containing the levels
     * @throws IOException Indicates a failure to parse all the required entities from the ref
     */
    private static void load(XMLElement levels) throws IOException {
        // The order of the child elements sets the order of LEVELS, and that order is what
        // getLevelIndexByID returns.
        ArrayList<XMLElement> children = levels.getChildren();
        
        for (int i=0;i<children.size();i++) {
            XMLElement level = children.get(i);
            
            int minMonsters = level.getIntAttribute("minMonsters");
            int maxMonsters = level.getIntAttribute("maxMonsters");
            int rooms = level.getIntAttribute("rooms");
            int width = level.getIntAttribute("width");
            int height = level.getIntAttribute("height");
            boolean key = level.getBoolAttribute("key");
            String legend = level.getAttribute("legend");
            int chests = level.getIntAttribute("chests");
            int tileset = level.getIntAttribute("tileset");
            int crackChance = level.getIntAttribute("crackChance");
            // Only aggroChance and locked have defaults, 5 and false. The other attributes are
            // read without a default.
            int aggroChance = level.getIntAttribute("aggroChance", 5);
            boolean locked = level.getBoolAttribute("locked", false);
            
            String id = level.getAttribute("id");
            String ref = level.getAttribute("ref");

            ArrayList<XMLElement> chances = level.getChildren();
            // The array is sized for all children, so the slot of any child that is not a
            // monsterChance stays null. Monster types here are not checked for null.
            MonsterChance[] monsterChances = new MonsterChance[chances.size()];
            for (int j=0;j<chances.size();j++) {
                XMLElement chance = chances.get(j);
                if (chance.getName().equals("monsterChance")) {
                    String type = chance.getAttribute("type");
                    int prob = chance.getIntAttribute("chance");
                    monsterChances[j] = new MonsterChance(ActorTypes.getByName(type), prob);
                }
            }
            ChestConfig chestConfig = null;
            // If several chest elements exist, the last one wins. With none, chestConfig stays
            // null.
            for (int j=0;j<chances.size();j++) {
                XMLElement chance = chances.get(j);
                if (chance.getName().equals("chest")) {
                    int min = chance.getIntAttribute("minItems");
                    int max = chance.getIntAttribute("maxItems");
                    chestConfig = new ChestConfig(min, max, chance.getIntAttribute("trapChance",0));
                    
                    ArrayList<XMLElement> items = chance.getChildren();
                    for (int k=0;k<items.size();k++) {
                        XMLElement item = items.get(k);
                        // validFor is read without a default. The item amount range defaults to 1
                        // to 1.
                        ItemChance itemChance = new ItemChance(ItemTypes.getByName(item.getAttribute("name")), item.getIntAttribute("chance"), 
                                item.getAttribute("validFor"), 
                                item.getIntAttribute("min", 1),
                                item.getIntAttribute("max", 1));
                        chestConfig.addChance(itemChance);
                    }
                }
            }
            MapStats stats = new MapStats(id, ref, key, legend, chests, tileset, 
                                          width, height, rooms, minMonsters, maxMonsters, 
                                          monsterChances, chestConfig, crackChance, aggroChance, locked);
            for (int j=0;j<chances.size();j++) {
                XMLElement mon = chances.get(j);
                if (mon.getName().equals("monster")) {
                    String type = mon.getAttribute("type");
                    int count = mon.getIntAttribute("count");
                    
                    ActorType monsterType = ActorTypes.getByName(type);
                    // An unknown monster type stops the whole load. Levels already added to LEVELS
                    // stay there.
                    if (monsterType == null) {
                        throw new IOException("Can't find monster type: "+type+" referenced from level: "+id);
                    }
                    stats.addDef(new MonsterDef(monsterType, count));
                }
            }
            
            LEVELS.add(stats);
        }
    }
    
    /**
     * Retrieve the index of the level based on its ID
     * 
     * @param ID The id of the level to retrieve index for
     * @return The index of the level
     */
    public static int getLevelIndexByID(String ID) {
        // The match ignores case, and the first match wins.
        for (int i=0;i<LEVELS.size();i++) {
            if (LEVELS.get(i).getID().equalsIgnoreCase(ID)) {
                return i;
            }
        }
        
        // An unknown ID gives index 0, the same as the first level, so callers cannot tell a miss
        // from a real match.
        System.out.println("Level Not Found: "+ID);
        return 0;
    }
}
