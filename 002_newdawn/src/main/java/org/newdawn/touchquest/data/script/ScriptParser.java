package org.newdawn.touchquest.data.script;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.VerboseRuntimeException;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;

/**
 * Builds scripts from XML, one command for each child element
 */
public class ScriptParser {
	/**
	 * Parse a script from a resource. The children of the root element are the commands.
	 * 
	 * @param context The context used to read the resource
	 * @param ref The reference to the script file
	 * @return The script read
	 */
	public static Script parse(GameContext context, String ref) {
		try {
			return parse(XMLUtil.parse(context, context.getResourceContents(ref)));
		} catch (IOException e) {
			throw new VerboseRuntimeException("Unable to load script: "+ref, e);
		}
	}
	
	/**
	 * Parse a script from an XML element. Each child element becomes one command, in document
	 * order; an element with an unknown name is logged and skipped.
	 * 
	 * @param element The element whose children are the commands
	 * @return The script read
	 */
	public static Script parse(XMLElement element) {
		Script script = new Script();
		ArrayList<XMLElement> children = element.getChildren();
		
		for (int i=0;i<children.size();i++) {
			Command command = parseCommand(children.get(i));
			if (command != null) {
				script.addCommand(command);
			}
		}
		
		return script;
	}
	
	/**
	 * Create the command described by an element
	 * 
	 * @param element The element describing the command
	 * @return The command, or null if the element name is unknown
	 */
	private static Command parseCommand(XMLElement element) {
		String name = element.getName();
		
		if (name.equals("showDialog")) {
			return new ShowDialogCommand(element);
		}
		if (name.equals("if")) {
			return new IfCommand(element);
		}
		if (name.equals("getItem")) {
			return new GetItemCommand(element);
		}
		if (name.equals("takeItem")) {
			return new TakeItemCommand(element);
		}
		if (name.equals("getExp")) {
			return new GetExpCommand(element);
		}
		if (name.equals("startQuest")) {
			return new StartQuestCommand(element);
		}
		if (name.equals("completeQuest")) {
			return new CompleteQuestCommand();
		}
		if (name.equals("clear")) {
			return new ClearEventCommand(element);
		}
		if (name.equals("increment")) {
			return new IncrementCommand(element);
		}
		if (name.equals("set")) {
			return new SetCommand(element);
		}
		if (name.equals("moveToMap")) {
			return new MoveToMapCommand(element);
		}
		if (name.equals("setIcon")) {
			return new SetIconCommand(element);
		}
		if (name.equals("setScript")) {
			return new SetScriptCommand(element);
		}
		if (name.equals("setTile")) {
			return new SetTileCommand(element);
		}
		// "updateState" is the name UpdateStatCommand writes for itself
		if (name.equals("updateStat") || name.equals("updateState")) {
			return new UpdateStatCommand(element);
		}
		if (name.equals("showUpgradeDialog")) {
			return new ShowUpgradeDialogCommand();
		}
		
		System.out.println("Unknown script command: "+name);
		return null;
	}
}
