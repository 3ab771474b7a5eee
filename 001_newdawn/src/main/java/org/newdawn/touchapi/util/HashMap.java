/*
 * Maps keys to values by scanning a list of Pair entries and matching keys by reference, so two
 * equal but distinct strings count as different keys.
 */
package org.newdawn.touchapi.util;

public class HashMap {
	private ArrayContainer<Pair> objects = new ArrayContainer<Pair>();

	public void remove(Object key) {
		for (int i=0;i<objects.size();i++) {
			Pair pair = objects.get(i);
			
			if (pair.getKey() == key) {
				objects.remove(i);
				return;
			}
		}
	}
	
	public void put(Object key, Object value) {
		for (int i=0;i<objects.size();i++) {
			Pair pair = objects.get(i);
			
			// A matching key has its value replaced instead of gaining a second entry, so each key
			// appears at most once.
			if (pair.getKey() == key) {
				pair.setValue(value);
				return;
			}
		}
		
		Pair pair = new Pair();
		pair.setKey(key);
		pair.setValue(value);
		
		objects.add(pair);
	}
	
	public Object get(Object key) {
		for (int i=0;i<objects.size();i++) {
			Pair pair = objects.get(i);
			if (pair == null) {
				continue;
			}
			if (pair.getKey() == key) {
				return pair.getValue();
			}
		}
		
		return null;
	}
}
