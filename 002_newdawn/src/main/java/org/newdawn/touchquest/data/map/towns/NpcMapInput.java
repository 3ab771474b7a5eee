package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.Shops;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.script.Script;
import org.newdawn.touchquest.data.script.ScriptParser;
import org.newdawn.touchquest.data.script.Scripts;

/**
 * An input derived from an overland map definition in the XML file
 * that creates an NPC.
 *
 */
public class NpcMapInput implements MapInput {
	/** The script associated with this NPC */
	private Script script;
	/** The name of the NPC to create */
	private String name;
	/** The type of NPC created */
	private String type;
	/** The town NPCs that is associated with this one */
	private String town;
	/** The name of the shop associate with this NPC */
	private String shop;
	/** The index of the tile to use to render the NPC */
	private int tile;
	/** The index of the portrait to use for the NPC */
	private int portrait;
	/** The x position at which the NPC should be added */
	private int x;
	/** The y position at which the NPC should be added */
	private int y;
	/** The message to show when the player says hello to the NPC */
	private String message;
	/** The range at which the NPC can be activated by the player */
	private int range;
	/** The file to load the script for this NPC from */
	private String file;
	/** The actual NPC created */
	private Actor npc;
	/** True if the NPC should start wandering */
	private boolean wandering;

	/**
	 * Create an input from the XML description
	 * 
	 * @param element The element describing the input to be created
	 */
	public NpcMapInput(XMLElement element) {
		// Range defaults to 3 and wandering defaults to off. The inline script is parsed for every
		// type, but only the fallback branch in generate() uses it.
		name = element.getAttribute("name");
		range = element.getIntAttribute("range",3);
		type = element.getAttribute("type");
		town = element.getAttribute("town");
		shop = element.getAttribute("shop");
        message = element.getAttribute("message");
 		
        script = ScriptParser.parse(element);
        
		tile = element.getIntAttribute("tile");
		portrait = element.getIntAttribute("portrait");
		x = element.getIntAttribute("x");
		y = element.getIntAttribute("y");
		file = element.getAttribute("file");
		wandering = element.getBoolAttribute("wandering",false);
	}
	
	/**
	 * Get the name of the NPC to be created
	 * 
	 * @return The name of the NPC to be created
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the type of the NPC
	 * 
	 * @return The type of the NPC
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Get the index of the tile to use to render the NPC
	 * 
	 * @return The tile index to render this NPC with
	 */
	public int getTile() {
		return tile;
	}
	
	/**
	 * Get the message that this NPC will deliver to the player
	 * 
	 * @return The message the NPC will deliver
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Get the name of the shop associated with this NPC
	 * 
	 * @return The name of the shop provide by this NPC
	 */
	public String getShop() {
		return shop;
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#playerMovedTo(int, int, org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model)
	 */
	public void playerMovedTo(int x, int y, OverlandMapDefinition overlandMapDefinition, Model model) {
	}	
	

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#generate(org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void generate(OverlandMapDefinition overlandMapDefinition, Model model, GameContext gameContext) {
		if ("elder".equals(type)) {
			npc = overlandMapDefinition.createNPC(name, Scripts.getElderScript(name, town, portrait), tile, portrait);
		} else if ("message".equals(type)) {
	        npc = overlandMapDefinition.createNPC(name, message, tile, portrait);	
		} else if ("shop".equals(type)) {
	        // Shop NPCs carry an empty message; the shop itself is opened in invokeNPC.
	        npc = overlandMapDefinition.createNPC(name, "", tile, portrait);		
		} else if ("tips".equals(type)) {
			npc = overlandMapDefinition.createNPC(name, Scripts.TIPS , tile, portrait);	        
		} else if ("scriptfile".equals(type)) {
	        // The file script replaces the inline one, and it is parsed again on every generate()
	        // call.
	        script = ScriptParser.parse(gameContext, file);
			npc = overlandMapDefinition.createNPC(name, script, tile, portrait);	        			
		} else {
			// Types without a branch here, such as trainer, maps, pets and craft, get the inline
			// script. Their extra behaviour comes from invokeNPC.
			npc = overlandMapDefinition.createNPC(name, script, tile, portrait);	
		}
		((ObjectActor) npc).setActivateRange(range);
		npc.setWandering(wandering);
		
		
		
        overlandMapDefinition.add(npc, x, y);
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		// Both the type and the name must match. npc is the actor made by the last generate(), so
		// it is null if generate() has not run yet.
		if ("shop".equals(type) && name.equals(this.name)) {
			context.showShop(Shops.getShop(shop));
			return true;
		} else if ("trainer".equals(type) && name.equals(this.name)) {
			context.showTrainer(npc, name);
			return true;
		} else if ("maps".equals(type) && name.equals(this.name)) {
			context.showMaps(npc, name);
			return true;			
		} else if ("pets".equals(type) && name.equals(this.name)) {
			context.showPets(npc, name);
			return true;			
		} else if ("craft".equals(type) && name.equals(this.name)) {
			context.showCraft(npc, name);
			return true;			
		}
		
		return false;
	}
}
