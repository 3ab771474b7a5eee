package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.newdawn.touchquest.data.Quests;
import org.newdawn.touchquest.data.player.Session;

/**
 * The Elder's quest, offered, taken and rewarded through the window
 */
public class QuestTest extends AriaPlay {
	/**
	 * The Elder offers the rat quest and it starts on "Yes"; back with no rat slain he sends the
	 * player off again; a rat slain in the vault is counted and the Elder then pays 50 gold and
	 * completes the quest
	 * 
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void ratCatcher() throws Exception {
		newGame();
		Session session = player().getSession();
		tile(12, 6);
		choose(1);
		assertEquals("Rats infest the cellar below our town. Will you kill one for me?", said());
		choose(0);
		assertEquals("ratcatcher", session.getActiveQuestID());
		tile(12, 6);
		choose(1);
		assertEquals("The rats still roam the cellar below.", said());
		choose(0);
		assertEquals("ratcatcher", session.getActiveQuestID());

		cheat("down");
		cheat("down");
		slay(nearest("Rat"));
		assertEquals(1, session.getProperty("ratcatcher", 1));
		cheat("go aria");
		int gold = gold();
		long xp = player().getStats().getXP();
		tile(12, 6);
		choose(1);
		assertEquals("You slew a rat! Take this gold as your reward.", said());
		choose(0);
		assertEquals(gold + 50, gold());
		assertEquals(xp + 500, player().getStats().getXP());
		assertTrue(Quests.isComplete(session, "ratcatcher"));
	}
}
