/*
 * Holds an ordered list of commands and steps through them one command per call, driven by update.
 * run installs this script on the model, keeps whatever setScript returns, initialises the first
 * command and takes a first step. Each later step runs the current command; once it reports
 * complete, the index moves on and the next command is initialised but not run until the following
 * step. Past the last command, the kept script is put back on the model.
 */
package org.newdawn.touchquest.data.script;

import java.util.ArrayList;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

public class Script {
	private ArrayList<Command> commands = new ArrayList<Command>();
	private int commandIndex;
	private ModelContext context;
	private Model model;
	private ObjectActor invoker;
	private Script previous;

	public void update() {
		continueExecution();
	}
	
	public void addCommand(Command command) {
		commands.add(command);
	}
	
	public void run(ModelContext context, Model model, ObjectActor invoker) {
		previous = model.setScript(this);
		this.context = context;
		this.model = model;
		this.invoker = invoker;
		
		commandIndex = 0;
		// With no commands nothing is initialised, so the following step goes straight to
		// restoring the previous script.
		if (commandIndex < commands.size()) {
			commands.get(commandIndex).init(context, model, invoker);
		}
		
		continueExecution();
	}
	
	public void continueExecution() {
		if (commandIndex < commands.size()) {
			commands.get(commandIndex).run(context, model, invoker);
			if (commands.get(commandIndex).isComplete()) {
				commandIndex++;
				if (commandIndex < commands.size()) {
					commands.get(commandIndex).init(context, model, invoker);
				}
			}
		} else {
			// all commands done, hand control back to the script that was running before
			model.setScript(previous);
		}
	}

	/**
	 * Nested response scripts are written with wrapper false so their commands sit directly inside
	 * the enclosing element.
	 */
	public String toXML(boolean wrapper) {
		String result = "";
		
		if (wrapper) {
			result += "<script>";
		}
		for (int i=0;i<commands.size();i++) {
			Command command = commands.get(i);
			result += command.toXML();
		}
		if (wrapper) {
			result += "</script>";
		}
		
		return result;
	}
	
	public Command getCommand(int i) {
		return commands.get(i);
	}
	
	public int getCommandCount() {
		return commands.size();
	}
}
