package org.newdawn.touchquest.data.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.player.Statistics;

/**
 * A repository of actor types
 * 
 */
public class ActorTypes {
	/** The list of loaded types */
	private static ArrayList<ActorType> TYPES = new ArrayList<ActorType>();
	/** The list of loaded rares */
	private static ArrayList<Rare> RARES = new ArrayList<Rare>();
	/** The list of achivements */
	private static ArrayList<Tracked> ACHIEVEMENTS = new ArrayList<Tracked>();
	/** The list of legends */
	private static ArrayList<Legend> LEGENDS = new ArrayList<Legend>();
	
	/**
	 * Load a set of actor types from an xml file, along with the rares,
	 * legends and tracked achievements
	 * 
	 * @param context The context in which we're loading
	 * @param ref The reference to the xml inside resources
	 * @param hardcore True if hardcore is enabled
	 * @throws IOException Thown if we're unable to read the resource file
	 */
	public static void load(GameContext context, String ref, boolean hardcore) throws IOException {
		// load(root) replaces TYPES, and the rares, legends and achievements below are replaced
		// too, so a second call does not add duplicates of them.
		XMLElement root = XMLUtil.parse(context, context.getResourceContents(ref));
		load(root, hardcore);
		RARES = new ArrayList<Rare>();
		LEGENDS = new ArrayList<Legend>();
		ACHIEVEMENTS = new ArrayList<Tracked>();
		
		// These three resource names are fixed and do not depend on ref.
		XMLElement raresRoot = XMLUtil.parse(context, context.getResourceContents("rares.xml"));
		ArrayList<XMLElement> raresElements = raresRoot.getChildren();
		for (int i=0;i<raresElements.size();i++) {
			XMLElement rareElement = raresElements.get(i);
			
			String in = rareElement.getAttribute("in");
			String out = rareElement.getAttribute("out");
			int chance = rareElement.getIntAttribute("chance");
			int id = rareElement.getIntAttribute("id");
			
			Rare rare = new Rare(id, in, out, chance);
			RARES.add(rare);
		}
		
		XMLElement legendsRoot = XMLUtil.parse(context, context.getResourceContents("legends.xml"));
		ArrayList<XMLElement> legendsElements = legendsRoot.getChildren();
		for (int i=0;i<legendsElements.size();i++) {
			XMLElement legendElement = legendsElements.get(i);
			
			String name = legendElement.getAttribute("name");
			int id = legendElement.getIntAttribute("id");
			
			Legend legend = new Legend(id, name);
			LEGENDS.add(legend);
		}

		XMLElement tracksRoot = XMLUtil.parse(context, context.getResourceContents("track.xml"));
		ArrayList<XMLElement> tracksElements = tracksRoot.getChildren();
		for (int i=0;i<tracksElements.size();i++) {
			XMLElement trackElement = tracksElements.get(i);
			
			int id = trackElement.getIntAttribute("id");
			int aim = trackElement.getIntAttribute("aim");
			String name = trackElement.getAttribute("achievement");
			
			// The element name picks the tracked kind. Any other name is logged and skipped, so it
			// adds no achievement.
			if (trackElement.getName().equals("kill")) {
				String monster = trackElement.getAttribute("name");
				ACHIEVEMENTS.add(new TrackedMonsterKill(id, monster, aim, name));
			} else if (trackElement.getName().equals("act")) {
				String event = trackElement.getAttribute("event");
				ACHIEVEMENTS.add(new TrackedEvent(id, event, aim, name));
			} else {
				System.out.println("Unknown trackedElement: "+trackElement.getName());
			}
		}
	}
	
	/**
	 * Get the number of achievements avaiable
	 * 
	 * @return The number of achievements avaiable
	 */
	public static int getAchievementCount() {
		return ACHIEVEMENTS.size();
	}
	
	/**
	 * Inform all the achivements that an event took place
	 * 
	 * @param model The model in which we'e playing
	 * @param player The player that did it
	 * @param eventName The name of the event that took place
	 */
	public static void event(Model model, Actor player, String eventName) {
		// Every achievement receives every event and does its own filtering.
		for (int i=0;i<ACHIEVEMENTS.size();i++) {
			ACHIEVEMENTS.get(i).event(model, player, eventName);
		}
	}
	
	/**
	 * Inform all the achievements that as killed has taken place
	 * 
	 * @param model The model in which we're playing
	 * @param player The player that was invovled
	 * @param type The type of actor killed
	 */
	public static void killed(Model model, Actor player, ActorType type) {
		for (int i=0;i<ACHIEVEMENTS.size();i++) {
			ACHIEVEMENTS.get(i).killed(model, player, type);
		}
	}
	
	/**
	 * The achievement based of a given index
	 * 
	 * @param index The index of the achivement to retireve
	 * @return The achivement retireved
	 */
	public static Tracked getAchievement(int index) {
		return ACHIEVEMENTS.get(index);
	}
	
	/**
	 * Get the Legend ID for the type specified
	 * 
	 * @param type The type we're looking a legend for
	 * @return The is of the legend or -1 if there isnt one
	 */
	public static int getLegendID(ActorType type) {
		for (int i=0;i<LEGENDS.size();i++) {
			Legend legend = LEGENDS.get(i);
			
			// Legend names are matched exactly and case-sensitively, unlike getByName; the first
			// match wins.
			if (legend.getName().equals(type.getName())) {
				return legend.getID();
			}
		}
		
		return -1;
	}
	
	/**
	 * Load a set of actor types from an xml document
	 * 
	 * @param root The root element of the xml to retrieve
	 * @param hardcore True if hardcore is enabled
	 */
	static public void load(XMLElement root, boolean hardcore) {
		// The list is replaced, not cleared, so reloading with another hardcore setting does not
		// pile up types.
		TYPES = new ArrayList<ActorType>();
		ArrayList<XMLElement> types = root.getChildren();
		for (int i=0;i<types.size();i++) {
			XMLElement type = types.get(i);
			
			// The element's shape decides the kind. No children gives a statless type. Children
			// without a portrait give a monster. Children with a portrait give a playable type.
			if (type.getChildren().size() == 0) {
				ActorType container = new ActorType(type.getIntAttribute("id"), type.getAttribute("name"),
													type.getIntAttribute("tile"),
													type.getIntAttribute("width"), type.getIntAttribute("height"),
													type.getIntAttribute("portrait"), type.getBoolAttribute("blocks"),
													false);
				container.setDescription(type.getAttribute("description"));
				TYPES.add(container);
			} else if (type.getAttribute("portrait") == null) {
				// evil actor
				XMLElement stats = type.getChildrenNamed("statistics").get(0);
				int attack = stats.getIntAttribute("attack");
				int defence = stats.getIntAttribute("defence");
				if (hardcore) {
					// Only monster dice are scaled, and truncated. Attack 4 becomes 10, and
					// defence 3 becomes 7 (7.5 cut down).
					double hardModifier = 2.5;
					attack = (int) (attack * hardModifier);
					defence = (int) (defence * hardModifier);
				}
				
				Statistics monsterStats = new Statistics(stats.getIntAttribute("health"),
															stats.getIntAttribute("charge"),
															stats.getIntAttribute("level"),
															attack,
															defence,
															stats.getIntAttribute("zen"),
															stats.getIntAttribute("rage"));
				ArrayList<XMLElement> itemChances = type.getChildrenNamed("itemChance");
				ItemChance[] chances = new ItemChance[itemChances.size()];
				for (int j=0;j<chances.length;j++) {
					XMLElement chance = itemChances.get(j);
					// A stack size of 1 is used when min or max is missing.
					chances[j] = new ItemChance(ItemTypes.getByName(chance.getAttribute("name")), 
														chance.getIntAttribute("chance"),
														chance.getAttribute("validFor"),
														chance.getIntAttribute("min", 1),
														chance.getIntAttribute("max", 1));
				}
				// Monsters always block movement, and they are evil unless the data says
				// otherwise.
				ActorType monster = new ActorType(type.getIntAttribute("id"), type.getAttribute("name"),
													type.getIntAttribute("tile"), type.getIntAttribute("width"), type.getIntAttribute("height"),
													monsterStats, type.getIntAttribute("minItems"),
													type.getIntAttribute("maxItems"), chances,
													true, type.getIntAttribute("exp"),
													type.getAttribute("description"), type.getAttribute("kingdom"),
													type.getIntAttribute("updateInterval", 1),
													type.getIntAttribute("healAt", 0),
													type.getIntAttribute("wimpOut", 0),
													type.getBoolAttribute("evil", true),
													type.getBoolAttribute("flying", false),
													
													type.getIntAttribute("resist", 0),
													type.getIntAttribute("poisonPower", 0),
													type.getIntAttribute("poisonChance", 0));
				ArrayList<XMLElement> options = type.getChildrenNamed("options");
				// Only the first options element is read. Without one, the all-false default from
				// ActorType stays.
				if (options.size() > 0) {
					XMLElement optionElement = options.get(0);
					ActorEventOptions eventOptions = new ActorEventOptions(optionElement.getBoolAttribute("drain", false),
															optionElement.getBoolAttribute("ghost", false),
															optionElement.getBoolAttribute("poisonBlood", false),
															optionElement.getBoolAttribute("explode", false),
															optionElement.getAttribute("spawn"),
															optionElement.getBoolAttribute("teleport", false),
															optionElement.getBoolAttribute("static", false));
					monster.setActorEventOptions(eventOptions);
				}
				ArrayList<XMLElement> items = type.getChildrenNamed("item");
				for (int j=0;j<items.size();j++) {
					XMLElement itemType = items.get(j);
					
					monster.addItemType(ItemTypes.getByName(itemType.getAttribute("name")), itemType.getIntAttribute("onein", 1));
				}
				
				TYPES.add(monster);
			} else {
				// good actor
				XMLElement stats = type.getChildren().get(0);
				Statistics playerStats = new Statistics(stats.getIntAttribute("health"),
															stats.getIntAttribute("charge"),
															stats.getIntAttribute("level"),
															stats.getIntAttribute("attack"),
															stats.getIntAttribute("defence"),
															stats.getIntAttribute("zen"),
															stats.getIntAttribute("rage"));
				// The short constructor is used, so playable types carry no item chances, exp 0,
				// and the evil flag set to true.
				ActorType player = new ActorType(type.getIntAttribute("id"), type.getAttribute("name"),
													type.getIntAttribute("tile"), type.getIntAttribute("width"), type.getIntAttribute("height"),
													type.getIntAttribute("portrait"), true, false);
				player.setStats(playerStats);
				ArrayList<XMLElement> items = type.getChildrenNamed("item");
				for (int j=0;j<items.size();j++) {
					XMLElement itemType = items.get(j);
					
					player.addItemType(ItemTypes.getByName(itemType.getAttribute("name")), itemType.getIntAttribute("onein", 1));
				}
				
				TYPES.add(player);
			}
		}
	}

	/**
	 * Get the ID of the rare whose output is the given actor type
	 * 
	 * @param in The actor we're looking up
	 * @return The ID of the rare or -1
	 */
	public static int getRareIndex(ActorType in) {
		for (int i=0;i<RARES.size();i++) {
			Rare rare = RARES.get(i);
			
			// The match is on the rare's output name, so this answers whether the given type is
			// itself a rare.
			if (rare.getOut().equals(in.getName())) {
				return rare.getID();
			}
		}
		
		return -1;
	}
	
	/**
	 * Get a rare counter part for a light fellow
	 * 
	 * @param in The actor type whose rare we want
	 * @return The rare actor type or the given actor type if no rare
	 */
	public static ActorType getRare(ActorType in) {
		// A fresh unseeded Random is used, so rare rolls do not follow any seeded game generator.
		// Each chance must be positive. The first rule whose roll succeeds and whose output
		// resolves wins.
		Random random = new Random();
		
		for (int i=0;i<RARES.size();i++) {
			Rare rare = RARES.get(i);
			
			if (rare.getIn().equals(in.getName())) {
				if (random.nextInt(rare.getChance()) == 0) {
					ActorType out = ActorTypes.getByName(rare.getOut());
					if (out != null) {
						return out;
					}
				}
			}
		}
		
		return in;
	}
	
	/**
	 * Get a actor type by name
	 * 
	 * @param type The name of the type
	 * @return The actor type or null if it can't find one
	 */
	static public ActorType getByName(String type) {
		if (type == null) {
			return null;
		}
		
		for (int i=0;i<TYPES.size();i++) {
			// Names are case-insensitive; if two types share a name, the first loaded wins.
			if (TYPES.get(i).getName().equalsIgnoreCase(type)) {
				return TYPES.get(i);
			}
		}
		
		// "none" is a quiet way to ask for no type.
		if (!"none".equals(type)) {
			System.out.println("Actor type: '"+type+"' not found");
		}
		
		return null;
	}

	/**
	 * Get a actor type by ID
	 * 
	 * @param id The ID of the type to retrieve
	 * @return The actor type or null if it can't find one
	 */
	static public ActorType getByID(int id) {
		for (int i=0;i<TYPES.size();i++) {
			if (TYPES.get(i).getID() == id) {
				return TYPES.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Get a specific rare that's been loaded
	 * 
	 * @param index The index of the rare to retrieve
	 * @return The rare retireved or null if the index is out of range
	 */
	static public Rare getRare(int index) {
		// The index is the list position, not the rare's id. A negative index still reaches
		// ArrayList.get and throws.
		if (index >= RARES.size()) {
			return null;
		}
		
		return RARES.get(index);
	}
}
