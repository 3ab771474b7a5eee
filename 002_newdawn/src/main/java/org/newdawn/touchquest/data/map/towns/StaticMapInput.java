/*
 * Applies a LoadedMap named by the element's "ref" attribute onto the definition when generate
 * runs. If a ContentAccess was given, the text is read once at construction. Otherwise, or if that
 * read failed, a LoadedMap is built from the game context on each generate call. Player movement
 * and NPC invocation do nothing here.
 */
package org.newdawn.touchquest.data.map.towns;

import java.io.IOException;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.map.LoadedMap;

public class StaticMapInput implements MapInput {
	private LoadedMap loaded;
	private String ref;
	private ContentAccess loadStatics;
	
	public StaticMapInput(XMLElement element, GameContext context, ContentAccess loadStatics) {
		this.loadStatics = loadStatics;
		this.ref = element.getAttribute("ref");
		if (loadStatics != null) {
			try {
				// An IOException is printed and leaves loaded null, so generate falls back to
				// loading through the game context.
				String text = loadStatics.getContent(ref);
				this.loaded = new LoadedMap(text);
			} catch (IOException e) {
				e.printStackTrace();
				loaded = null;
			}
		}
	}
	
	public void playerMovedTo(int x, int y,
			OverlandMapDefinition overlandMapDefinition, Model model) {
	}

	public void generate(OverlandMapDefinition overlandMapDefinition, Model model, GameContext gameContext) {
		// This path builds a new LoadedMap on every generate call instead of caching it.
		if (loaded == null) {
			LoadedMap map = new LoadedMap(gameContext,ref);
			map.apply(model, overlandMapDefinition);
			return;
		}
			
		// may not have been loaded
		if (loaded != null) {
			loaded.apply(model, overlandMapDefinition);
		}
	}
	
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		return false;
	}

}
