package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * An input derived from an overland map definition in the XML file
 * that places a bookcase.
 *
 */
public class BookcaseMapInput implements MapInput {
	/** The x location of the event */
	private int x;
	/** The y location of the event */
    private int y;
    /** True if the bookcase is moveable */
    private boolean moveable;
	
    /**
     * Create a new bookcase map input from XML data
     * 
     * @param xml The XML element to parse data from
     */
    public BookcaseMapInput(XMLElement xml) {
    	this.x = xml.getIntAttribute("x");
    	this.y = xml.getIntAttribute("y");
    	this.moveable = xml.getBoolAttribute("moveable");
	}
    
    /* (non-Javadoc)
     * @see org.newdawn.touchquest.data.map.towns.MapInput#playerMovedTo(int, int, org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model)
     */
    public void playerMovedTo(int x, int y, OverlandMapDefinition overlandMapDefinition, Model model) {}
    
    /* (non-Javadoc)
     * @see org.newdawn.touchquest.data.map.towns.MapInput#generate(org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
     */
    public void generate(OverlandMapDefinition overlandMapDefinition, Model model, GameContext gameContext) {
    	// createBookcase builds a new ActorType on every call, so setting moveability here changes
    	// only this bookcase, not any other on the map.
    	ObjectActor bookcase = (ObjectActor) overlandMapDefinition.createBookcase();
    	bookcase.getType().setMoveable(moveable);
    	
        overlandMapDefinition.add(bookcase, x, y);
    }

    /* (non-Javadoc)
     * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
     */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		// A bookcase never answers an NPC invocation, so the map goes on to ask its other inputs.
		return false;
	}
}
