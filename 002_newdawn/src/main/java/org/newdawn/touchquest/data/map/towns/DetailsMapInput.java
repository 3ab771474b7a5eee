package org.newdawn.touchquest.data.map.towns;

import java.util.Random;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * An input that just adds some rocks in to a map
 * 
 */
public class DetailsMapInput implements MapInput {
	/**
	 * @see MapInput#invokeNPC(String, ModelContext, Model)
	 */
	public boolean invokeNPC(String id, ModelContext context, Model model) {
		return false;
	}

	/**
	 * @see MapInput#playerMovedTo(int, int, OverlandMapDefinition, Model)
	 */
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
		// nothing to do
	}

	/**
	 * @see MapInput#generate(OverlandMapDefinition, Model, GameContext)
	 */
	public void generate(OverlandMapDefinition map, Model model, GameContext gc) {
		// Unseeded, so the scatter differs on every generate.
		Random rand = new Random();
		for (int x=0;x<map.getWidth();x++) {
			for (int y=0;y<map.getHeight();y++) {
				if (map.getTile(x, y) == 1) {
					// About 2% of tile-1 cells change; of those about 70% become 20 and 30% become
					// 21. On 10,000 tile-1 cells that is roughly 140 and 60.
					if (rand.nextDouble() > 0.98) {
						if (rand.nextDouble() > 0.3f) {
							map.setTile(x,y,20);
						} else {
							map.setTile(x,y,21);
						}
					}
				}
			}
		}
	}
}
