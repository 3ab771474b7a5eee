/*
 * Loads overland map definitions from XML resources and keeps them for lookup by ID or by load
 * order. init reads the root resource "overland.xml". Each mapRef element names a separate
 * resource, which is parsed, generated and left. Each inline map element is parsed together with
 * its children and then generated. parseChildren turns child elements into map inputs or spawns on
 * a definition. The static ContentAccess set through setLoadStaticFiles is shared by every
 * instance and handed to each StaticMapInput when it is created, so it has to be set before
 * parsing for static content to be read through it.
 */
package org.newdawn.touchquest.data.map.towns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.Model;

public class OverlandMaps {
	/**
	 * Keyed by definition ID; a later definition with the same ID replaces the earlier one here,
	 * while both stay in ALL_MAPS.
	 */
	private HashMap<String, OverlandMap> MAPS = new HashMap<String, OverlandMap>();
	/**
	 * Holds definitions in load order: every mapRef definition first, then inline maps.
	 * getMap(int) indexes into this list.
	 */
	private ArrayList<OverlandMap> ALL_MAPS = new ArrayList<OverlandMap>();
	/**
	 * Static, so it is shared across instances; it stays null until setLoadStaticFiles is called.
	 */
	private static ContentAccess loadStatics = null;

	/**
	 * Builds a definition from an inline map element and adds its children as inputs. Missing mx
	 * and my default to 0, and missing rebuild and hidden default to false.
	 */
	public static OverlandMapDefinition parse(GameContext context, Model model, XMLElement map) {
		int width = map.getIntAttribute("width");
		int height = map.getIntAttribute("height");
		int mx = map.getIntAttribute("mx",0);
		int my = map.getIntAttribute("my",0);
		OverlandMapDefinition def = new OverlandMapDefinition(context, model, width, height, map.getBoolAttribute("rebuild", false), mx, my);
		def.configure(map.getAttribute("id"), map.getIntAttribute("tileset"), 
		map.getAttribute("townMapID"), map.getAttribute("name"), map.getBoolAttribute("closeEdge"), map.getAttribute("dungeonBase"), map.getIntAttribute("dungeonCount"), map.getAttribute("description"), map.getBoolAttribute("hidden",false));
		parseChildren(map, context, def);
		
		return def;
	}
	
	/**
	 * Configures a definition the same way as the other overload but does not call parseChildren,
	 * so no inputs come from this element's children. It records the resource name through setRef.
	 */
	public static OverlandMapDefinition parse(GameContext context, Model model, XMLElement map, String name) {
		int width = map.getIntAttribute("width");
		int height = map.getIntAttribute("height");
		int mx = map.getIntAttribute("mx",0);
		int my = map.getIntAttribute("my",0);
		OverlandMapDefinition def = new OverlandMapDefinition(context, model, width, height, map.getBoolAttribute("rebuild", false), mx, my);
		def.configure(map.getAttribute("id"), map.getIntAttribute("tileset"), 
		map.getAttribute("townMapID"), map.getAttribute("name"), map.getBoolAttribute("closeEdge"), map.getAttribute("dungeonBase"), map.getIntAttribute("dungeonCount"), map.getAttribute("description"), map.getBoolAttribute("hidden",false));
		def.setRef(name);
		
		return def;
	}
	
	/**
	 * Reads the named resource and appends its children to an existing definition without touching
	 * the attributes already configured.
	 */
	public static void parseInto(GameContext context, OverlandMapDefinition def, String name) throws IOException {
		XMLElement map = XMLUtil.parse(context, context.getResourceContents(name));
		parseChildren(map, context, def);
	}
	
	/**
	 * Children are handled in document order, and each recognised name appends one input. A
	 * "spawn" element goes to addSpawn instead, and unknown names are printed and skipped. A
	 * "details" element passes nothing from the element to its input.
	 */
	public static void parseChildren(XMLElement map, GameContext context, OverlandMapDefinition def) {
		ArrayList<XMLElement> children = map.getChildren();
		for (int n=0;n<children.size();n++) {
			XMLElement child = children.get(n);
			
			if (child.getName().equals("center")) {
				def.addInput(new CenterMapInput(child));
			} else if (child.getName().equals("sign")) {
				def.addInput(new SignMapInput(child));
			} else if (child.getName().equals("actor")) {
				def.addInput(new ActorMapInput(child));
			} else if (child.getName().equals("npc")) {
				def.addInput(new NpcMapInput(child));
			} else if (child.getName().equals("house")) {
				def.addInput(new HouseMapInput(child));
			} else if (child.getName().equals("chair")) {
				def.addInput(new ChairMapInput(child));
			} else if (child.getName().equals("table")) {
				def.addInput(new TableMapInput(child));
			} else if (child.getName().equals("bookcase")) {
				def.addInput(new BookcaseMapInput(child));
			} else if (child.getName().equals("start")) {
				def.addInput(new StartMapInput(child));
			} else if (child.getName().equals("setTile")) {
				def.addInput(new SetTileMapInput(child));
			} else if (child.getName().equals("graves")) {
				def.addInput(new GravesMapInput(child));
			} else if (child.getName().equals("trees")) {
				def.addInput(new TreesMapInput(child));
			} else if (child.getName().equals("exit")) {
				def.addInput(new ExitMapInput(child));
			} else if (child.getName().equals("static")) {
				// Passes the loadStatics value current at parse time, so a later
				// setLoadStaticFiles call does not reach inputs already created.
				def.addInput(new StaticMapInput(child, context, loadStatics));
			} else if (child.getName().equals("details")) {
				def.addInput(new DetailsMapInput());
			} else if (child.getName().equals("stash")) {
				def.addInput(new StashMapInput(child));
			} else if (child.getName().equals("spawn")) {
				def.addSpawn(new Spawn(child));
			} else {
				System.out.println("Unknown map input: "+child.getName());
			}
		}
	}
	
	public void init(GameContext context, Model model) throws IOException {
		XMLElement root = XMLUtil.parse(context, context.getResourceContents("overland.xml"));
		ArrayList<XMLElement> mapRefs = root.getChildrenNamed("mapRef");
		for (int i=0;i<mapRefs.size();i++) {
			XMLElement ref = mapRefs.get(i);
			
			String name = ref.getAttribute("name");
			XMLElement map = XMLUtil.parse(context, context.getResourceContents(name));
			OverlandMapDefinition def = parse(context, model, map, name);
			// Only referenced maps are left after generation; inline maps below are generated but
			// not left.
			def.generate(0, false, false);
			def.leave();
			
			MAPS.put(def.getID(), def);
			ALL_MAPS.add(def);
		}
		
		ArrayList<XMLElement> maps = root.getChildrenNamed("map");
		for (int i=0;i<maps.size();i++) {
			XMLElement map = maps.get(i);
			
			OverlandMapDefinition def = parse(context, model, map);
			def.generate(0, false, false);
			MAPS.put(def.getID(), def);
			
			ALL_MAPS.add(def);
		}
	}
	
	public OverlandMap getMap(int index) {
		// Only the upper bound is checked, so a negative index makes ArrayList.get throw.
		if (index >= ALL_MAPS.size()) {
			return null;
		}
		return ALL_MAPS.get(index);
	}

	public OverlandMap getMap(String id) {
		return MAPS.get(id);
	}

	/**
	 * An instance method that writes the static field, so it affects every OverlandMaps.
	 */
	public void setLoadStaticFiles(ContentAccess access) {
		loadStatics = access;
	}
}
