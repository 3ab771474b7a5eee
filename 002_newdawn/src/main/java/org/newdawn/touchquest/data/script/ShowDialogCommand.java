/*
 * Script command that shows a dialog with a name, text, portrait and options, then waits for the
 * player to pick one. Each option is paired by index with a response script, either parsed from
 * the option element or passed in. init shows the dialog and clears complete. run does nothing, so
 * the owning script stays on this command until optionSelected invokes the chosen response through
 * the model and marks it complete.
 */
package org.newdawn.touchquest.data.script;

import java.util.ArrayList;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.game.Dialog;
import org.newdawn.touchquest.game.DialogListener;

public class ShowDialogCommand implements Command, DialogListener {
	private String name;
	private int portrait;
	private String text;
	private String[] options;
	private Script[] responses;
	private boolean complete;
	private ObjectActor invoker;
	private Model model;
	
	public ShowDialogCommand(XMLElement element) {
		name = element.getAttribute("name");
		text = element.getAttribute("text");
		portrait = element.getIntAttribute("portrait");
		
		// options and responses are built to the same length, so option i always has responses[i]
		// as its reaction.
		ArrayList<XMLElement> children = element.getChildrenNamed("option");
		options = new String[children.size()];
		responses = new Script[children.size()];
		
		for (int i=0;i<children.size();i++) {
			XMLElement option = children.get(i);
			
			options[i] = option.getAttribute("name");
			responses[i] = ScriptParser.parse(option);
		}
	}
	
	/**
	 * The two arrays must match in length, because optionSelected and toXML index responses by
	 * option position.
	 */
	public ShowDialogCommand(String name, String text, int portrait, String[] options, Script[] responses) {
		this.name = name;
		this.portrait = portrait;
		this.text = text;
		this.options = options;
		this.responses = responses;
	}
	
	public boolean isComplete() {
		return complete;
	}
	
	public String getOption(int i) {
		return options[i];
	}
	
	public void run(ModelContext context, Model model, ObjectActor invoker) {
	}

	public void init(ModelContext context, Model model, ObjectActor invoker) {
		this.model = model;
		this.invoker = invoker;
		complete = false;
		
		context.showDialog(new Dialog(name, text, options, portrait, this));
	}
	
	/**
	 * The index picks the response; choosing the second option, index 1, invokes responses[1] with
	 * the original invoker.
	 */
	public void optionSelected(Dialog dialog, String selected, int index) {
		model.invoke(invoker, responses[index]);
		complete = true;
	}

	public String toString() {
		return "[ShowDialogCommand "+text+"]";
	}
	
	public String toXML() {
		String result = "<showDialog name=\""+name+"\" text=\""+text+"\" portrait=\""+portrait+"\" >";
		
		for (int i=0;i<options.length;i++) {
			result += "<option name=\""+options[i]+"\">";
			result += responses[i].toXML(false);
			result += "</option>";
		}
		result += "</showDialog>";
		
		return result;
	}
}
