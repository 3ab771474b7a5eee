package org.newdawn.touchquest.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Random;

import org.junit.Test;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.applet.JavaXMLUtil;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.ItemChance;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.player.Session;
import org.newdawn.touchquest.data.script.ScriptParser;

/**
 * The game's data records on their own, without a running game: drops, modifiers, the
 * session's quest records, saved scripts and the loaded achievements.
 */
public class DataTest {
	/**
	 * A drop of 1 to 2 items gives 2 items as well as 1
	 */
	@Test
	public void dropReachesItsMaximum() {
		ItemChance chance = new ItemChance(null, 1, null, 1, 2);
		Random random = new Random(1);
		boolean max = false;
		for (int i = 0; i < 100; i++) {
			int stack = chance.getStack(random);
			assertTrue((stack >= 1) && (stack <= 2));
			max |= (stack == 2);
		}
		assertTrue(max);
	}

	/**
	 * A magic modifier asked with no type, and a modifier of an unknown type code, answer
	 * instead of failing
	 */
	@Test
	public void modifierWithoutType() {
		assertFalse(new Modifier("magic", null, 5, false).applys(null, "def"));
		Modifier unknown = new Modifier(99, 1, 2, false);
		assertTrue(unknown.applys(null, "atk"));
		assertFalse(unknown.applys("undead", "atk"));
	}

	/**
	 * A quest activated twice and then deactivated is no longer the active quest, and the
	 * session keeps one record of it
	 */
	@Test
	public void questActivatedTwice() {
		Session session = new Session();
		session.activate("q");
		session.activate("q");
		session.deactivate("q");
		assertNull(session.getActiveQuestID());
		assertEquals("1,q,0,0,", session.encode());
	}

	/**
	 * A set command saved to XML and read back is still a set command of the same quest, or of
	 * the current quest when it names none
	 * 
	 * @throws Exception Indicates a failure to parse
	 */
	@Test
	public void setCommandSavedAndRead() throws Exception {
		String xml = "<script><set id=\"q\" index=\"1\" value=\"3\"/></script>";
		assertEquals(xml, ScriptParser.parse(new JavaXMLUtil().parseImpl(xml)).toXML(true));
		String current = "<script><set id=\"\" index=\"1\" value=\"3\"/></script>";
		assertEquals(current, ScriptParser.parse(new JavaXMLUtil().parseImpl("<script><set index=\"1\" value=\"3\"/></script>")).toXML(true));
	}

	/**
	 * Loading the actor types again, as switching hardcore does, keeps one copy of each
	 * achievement
	 * 
	 * @throws Exception Indicates a failure to load
	 */
	@Test
	public void achievementsLoadedTwice() throws Exception {
		GameContext context = (GameContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GameContext.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("getXMLUtil")) {
					return new JavaXMLUtil();
				}
				if ("track.xml".equals(args[0])) {
					return "<track><kill id=\"1\" name=\"Rat\" aim=\"1\" achievement=\"Rat Slayer\"/></track>";
				}
				return "<list/>";
			}
		});
		ActorTypes.load(context, "actortypes.xml", false);
		ActorTypes.load(context, "actortypes.xml", true);
		assertEquals(1, ActorTypes.getAchievementCount());
	}
}
