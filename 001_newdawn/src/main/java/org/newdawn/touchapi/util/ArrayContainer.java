/*
 * Keeps an ordered list in a fixed array of 10000 slots, with count marking how many leading slots
 * are in use. Every lookup and removal compares items by reference (==), not by equals.
 */
package org.newdawn.touchapi.util;

public class ArrayContainer<T> {
	private Object[] data = new Object[10000];
	private int count;
	
	public int size() {
		return count;
	}
	@SuppressWarnings("unchecked")
	public T get(int i) {
		if (i >= count) {
			return null;
		}
		return (T) data[i];
	}
	public void remove(int i) {
		for (int n=i;n<count-1;n++) {
			data[n] = data[n+1];
		}
		count--;
	}
	
	public void add(T value) {
		data[count] = value;
		count++;
	}
	
	public void removeObject(T other) {
		for (int i=0;i<count;i++) {
			if (data[i] == other) {
				remove(i);
				// Steps back so the item just shifted into slot i is checked too, which removes
				// every occurrence rather than only the first.
				i--;
			}
		}
	}
	
	public void removeAll(ArrayContainer<T> removeList) {
		for (int i=0;i<removeList.size();i++) {
			removeObject(removeList.get(i));
		}
	}
	
	public boolean contains(T item) {
		for (int i=0;i<size();i++) {
			if (get(i) == item) {
				return true;
			}
		}
		
		return false;
	}
	
	public void addAll(ArrayContainer<T> other) {
		for (int i=0;i<other.size();i++) {
			add(other.get(i));
		}
	}
	
	public int indexOf(T item) {
		for (int i=0;i<size();i++) {
			if (get(i) == item) {
				return i;
			}
		}
		return -1;
	}
	public void removeItem(T item) {
		int index = indexOf(item);
		if (index >= 0) {
			remove(index);
		}
	}
	
	public void clear() {
		// Only the count is reset, so old references stay in the array until later adds overwrite
		// them.
		count = 0;
	}
}
