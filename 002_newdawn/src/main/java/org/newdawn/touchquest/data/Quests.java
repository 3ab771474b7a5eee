package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.player.Session;
import org.newdawn.touchquest.data.script.ScriptParser;

/**
 * A container of all the quests in the game
 * 
 */
public class Quests {
	/** A list of all the quests in the game - sorted from easiest to hardest */
	public static ArrayList<Quest> QUESTS = new ArrayList<Quest>();
	
	/**
	 * Parse a single quest from an XML node
	 * 
	 * @param questNode The node we're parsing
	 * @return The quest created
	 */
	private static Quest parse(XMLElement questNode) {
		// grab the args that describe the quest to the player
		String id = questNode.getAttribute("id");
		String location = questNode.getAttribute("location");
		String targetLocation = questNode.getAttribute("targetLocation");
		String title = questNode.getAttribute("title");
		String summary = questNode.getAttribute("summary");
		int level = questNode.getIntAttribute("level");
		
		Quest quest = new Quest(id, title, level, summary, location, targetLocation);
		
		// check for properties
		ArrayList<XMLElement> propNodes = questNode.getChildrenNamed("property");
		for (int j=0;j<propNodes.size();j++) {
			XMLElement propNode = propNodes.get(j);
			QuestProperty property = new QuestProperty(propNode.getAttribute("name"),propNode.getAttribute("type"),propNode.getIntAttribute("index"));
			
			quest.addProperty(property);
		}
		
		// grab the start quest script if there is one
		ArrayList<XMLElement> startNodes = questNode.getChildrenNamed("start");
		// Only the first start child is used; any further ones are ignored.
		if (startNodes.size() > 0) {
			quest.setStart(ScriptParser.parse(startNodes.get(0)));
		}
		// grab the cancel quest script if there is one
		ArrayList<XMLElement> cancelNodes = questNode.getChildrenNamed("cancel");
		// Only the first cancel child is used; any further ones are ignored.
		if (cancelNodes.size() > 0) {
			quest.setCancel(ScriptParser.parse(cancelNodes.get(0)));
		}
		
		// check for events 
		ArrayList<XMLElement> eventNodes = questNode.getChildrenNamed("event");
		for (int j=0;j<eventNodes.size();j++) {
			XMLElement eventNode = eventNodes.get(j);
			String type = eventNode.getAttribute("type");
			String param = eventNode.getAttribute("param");
			
			EventHandler event = new EventHandler(type, param, ScriptParser.parse(eventNode));
			quest.addEvent(event);
		}
		
		return quest;
	}
	
	/**
	 * Load quests from the quest semantic data file
	 * 
	 * @param context The context we need to access resources etc
	 * @param ref A reference to resource for quest data
	 * @throws IOException Indicated a failure to resolve the data file
	 */
	public static void load(GameContext context, String ref) throws IOException {
		// unordered items
		ArrayList<Quest> loaded = new ArrayList<Quest>();
		
		// clear current set
		QUESTS.clear();
		
		// parse the quest data and get all quests defined in the file
		XMLElement root = XMLUtil.parse(context, context.getResourceContents(ref));
		ArrayList<XMLElement> questNodes = root.getChildrenNamed("quest");
		
		for (int i=0;i<questNodes.size();i++) {
			XMLElement questNode = questNodes.get(i);
			loaded.add(parse(questNode));
		}
		
		// grab quests defined outside of the main data file
		ArrayList<XMLElement> questRefNodes = root.getChildrenNamed("questRef");
		for (int i=0;i<questRefNodes.size();i++) {
			XMLElement refNode = questRefNodes.get(i);
			String name = refNode.getAttribute("name");
			
			try {
				// The root element of a referenced resource is parsed as the quest node itself.
				XMLElement questNode = XMLUtil.parse(context, context.getResourceContents(name));
				loaded.add(parse(questNode));
			} catch (IOException e) {
				e.printStackTrace();
				// One unreadable questRef aborts the whole load. QUESTS was already cleared and is
				// filled only at the end, so it stays empty after the failure.
				throw new IOException("Failed to process: "+name);
			}
		}
		
		// now parse them so they are in the correct order they
		// need to be displayed to the player
		for (int i=0;i<200;i++) {
			// Only levels 0 to 199 are copied into QUESTS, so a quest with any other level is
			// silently dropped. Within one level, quests keep load order: main file entries first,
			// then questRef files.
			for (int n=0;n<loaded.size();n++) {
				if (loaded.get(n).getLevel() == i) {
					QUESTS.add(loaded.get(n));
				}
			}
		}
	}
	
	/**
	 * Check if a specific quest is complete
	 * 
	 * @param session The session that we're considering
	 * @param questName The ID of the quest that we're looking at
	 * @return True if the player has completed the quest
	 */
	public static boolean isComplete(Session session, String questName) {
		// A quest that was never started has no session data, so it counts as neither complete nor
		// active.
		return (session.hasData(questName) && (!session.isActive(questName)));
	}
	
	/**
	 * Check if a specific quest is complete or active
	 * 
	 * @param session The session that we're considering
	 * @param questName The ID of the quest that we're looking at
	 * @return True if the player has started or completed the quest
	 */
	public static boolean isCompleteOrActive(Session session, String questName) {
		return (session.hasData(questName));
	}
	
	/**
	 * Check to see if there is a new quest for the player to look at
	 * 
	 * @param session The session that we'll consider quests for
	 * @param model The model from which to retrieve data
	 * @return The new unstarted quest based on location
	 */
	public static Quest getNextQuest(Session session, Model model) {
		String id = model.getOverlandMap().getID();
		
		for (int i=0;i<QUESTS.size();i++) {
			Quest quest = QUESTS.get(i);
			// QUESTS is ordered by level, so this returns the lowest-level quest at this map that
			// has not been started.
			if (quest.getLocation().equals(id)) {
				if (!isCompleteOrActive(session, quest.getID())) {
					return quest;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Get a quest by its ID
	 * 
	 * @param id The ID of the quest that we should retrieve
	 * @return The quest retrieved or null if no such quest exists
	 */
	public static Quest getByID(String id) {
		for (int i=0;i<QUESTS.size();i++) {
			// If two quests share an ID, the first in level order wins.
			if (QUESTS.get(i).getID().equals(id)) {
				return QUESTS.get(i);
			}
		}
		
		return null;
	}
}
