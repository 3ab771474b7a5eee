package org.newdawn.touchquest.data.player;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In game session data managed with data records defined by quest IDs and
 * arbitrary numbers of properties.
 * 
 */
public class Session {
	/** The records held in this session */
	private HashMap<String, SessionRecord> records = new HashMap<String, SessionRecord>();
	/** The records held in this session as an ordered list*/
	private ArrayList<SessionRecord> recordsList = new ArrayList<SessionRecord>();
	
	/**
	 * Get the active quest ID
	 * 
	 * @return The active quest ID or null if there is no active quest
	 */
	public String getActiveQuestID() {
		// The first active record in list order wins.
		for (int i=0;i<recordsList.size();i++) {
			SessionRecord record = recordsList.get(i);
			if (record.active) {
				return record.id;
			}
		}
		
		return null;
	}
	
	/**
	 * Set a property within a session record. Note records are created on the fly
	 * 
	 * @param id The ID of the quest in which the property is being set
	 * @param index The index of the property to set
	 * @param value The value to assign to the property
	 */
	public void setProperty(String id, int index, int value) {
		// A record created here starts inactive and is appended to the list.
		SessionRecord record = records.get(id);
		if (record == null) {
			record = new SessionRecord(id);
			records.put(id, record);
			recordsList.add(record);
		}
		record.setProperty(index, value);
	}
	
	/**
	 * Get the property from a session record.
	 * 
	 * @param id The ID of the quest whose property is read
	 * @param index The index of the property to get
	 * @return The value of the requested property or -1 if there is no record
	 */
	public int getProperty(String id, int index) {
		SessionRecord record = records.get(id);
		if (record == null) {
			// A missing record gives -1, while a missing index in an existing record gives 0, so
			// callers can tell the two cases apart.
			return -1;
		}
		
		return record.getProperty(index);
	}
	
	/**
	 * Delete a whole record
	 * 
	 * @param id The ID of the record to be deleted
	 */
	public void delete(String id) {
		records.remove(id);
		// Decrementing i after a removal rechecks the element that shifted into place. Every list
		// entry with this ID is removed.
		for (int i=0;i<recordsList.size();i++) {
			SessionRecord record = recordsList.get(i);
			if (record.id.equals(id)) {
				recordsList.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Get the number of properties that have been assigned to this 
	 * information record
	 * 
	 * @param id The ID of the quest record to check
	 * @return The number of properties contained in that record
	 */
	public int getPropertyCount(String id) {
		SessionRecord record = records.get(id);
		if (record == null) {
			return 0;
		}
		
		return record.values.length;
	}
	
	/**
	 * Decode serialised information from a string array
	 * 
	 * @param parts The parts used to construct the session
	 * @param n The offset within the parts used for decoding
	 * @return The offset within the tokens on completion of parsing
	 */
	public int decode(String[] parts, int n) {
		// Existing records are cleared before reading. If the input is truncated, the records
		// parsed so far are kept and the offset reached is returned. A non-numeric count throws
		// NumberFormatException.
		records.clear();
		recordsList.clear();
		
		if (n >= parts.length) {
			return n;
		}
		// Format: the record count, then for each record its ID, an active flag, the value count
		// and the values. For example, the tokens 1,q1,1,2,5,0 give one active record q1 with
		// values [5, 0].
		int count = Integer.parseInt(parts[n++]);
		for (int i=0;i<count;i++) {
			if (n >= parts.length) {
				return n;
			}
			SessionRecord record = new SessionRecord(parts[n++]);
			n = record.decode(parts, n);
			records.put(record.id, record);
			recordsList.add(record);
		}
		
		return n;
	}
	
	/**
	 * Encode this session into a string
	 * 
	 * @return The string encoding of this session
	 */
	public String encode() {
		// IDs must not contain commas, or the encoded tokens would no longer line up when decoded.
		String result = "";
		result += recordsList.size()+",";
		for (int i=0;i<recordsList.size();i++) {
			result += recordsList.get(i).encode();
		}
		
		return result;
	}
	
	/**
	 * A single record held within the session containing property values
	 * for a single quest.
	 * 
	 */
	private class SessionRecord {
		/** The ID of the quest this record applies to */
		private String id;
		/** The property values held within this record */
		private int[] values = new int[0];
		/** True if the quest is active */
		private boolean active;
		
		/**
		 * Create a new record for a given quest
		 * 
		 * @param id The ID of the quest to which the record applies
		 */
		public SessionRecord(String id) {
			this.id = id;
		}
		
		/**
		 * Load this session record data from the string encoding 
		 * 
		 * @param parts The parts of the session encoding
		 * @param n The offset part within the encoding
		 * @return The offset part on completion of parsing
		 */
		public int decode(String[] parts, int n) {
			if (n >= parts.length) {
				return n;
			}
			active = "1".equals(parts[n++]);
			if (n >= parts.length) {
				return n;
			}
			int size = Integer.parseInt(parts[n++]);
			values = new int[size];
			for (int i=0;i<size;i++) {
				if (n >= parts.length) {
					return n;
				}
				values[i] = Integer.parseInt(parts[n++]);
			}
			
			return n;
		}
		
		/**
		 * Get the value of a property
		 * 
		 * @param index The index of the property requested
		 * @return The value of the property
		 */
		public int getProperty(int index) {
			if ((index < 0) || (index >= values.length)) {
				return 0;
			}
			
			return values[index];
		}
		
		/**
		 * Set the value of a property
		 * 
		 * @param index The index of the property thats being set
		 * @param value The value of the property
		 */
		public void setProperty(int index, int value) {
			// The array grows to index+1 and the gaps are filled with zeros: setting index 3 on an
			// empty record gives [0, 0, 0, value]. A negative index throws.
			if (index >= values.length) {
				int[] oldValues = values;
				values = new int[index+1];
				for (int i=0;i<oldValues.length;i++) {
					values[i] = oldValues[i];
				}
			}
			values[index] = value;
		}
		
		/**
		 * Encode this quest record into a file string
		 * 
		 * @return The string encoded version of this quest record
		 */
		public String encode() {
			String result = "";
			result += id+",";
			result += (active?"1":"0")+",";
			result += values.length+",";
			for (int i=0;i<values.length;i++) {
				result += values[i]+",";
			}
			
			return result;
		}
	}

	/**
	 * Check if the session has any data recorded for a particular
	 * quest.
	 * 
	 * @param id The ID of the quest being checked
	 * @return True if the session contains data for that quest
	 */
	public boolean hasData(String id) {
		return records.get(id) != null;
	}

	/**
	 * Activate a given quest and begin storing data for that quest
	 * 
	 * @param id The ID of the quest being activated
	 */
	public void activate(String id) {
		// Replaces any record with the same ID by a fresh active one that has no properties.
		clear(id);
		
		SessionRecord record = new SessionRecord(id);
		record.active = true;
		records.put(id, record);
		recordsList.add(record);
	}

	/**
	 * Clear any data associated with a particular quest
	 * 
	 * @param id The ID of the quest to clear
	 */
	public void clear(String id) {
		// Removes from the list only the record that the map held for this ID.
		SessionRecord record = records.remove(id);
		if (record != null) {
			recordsList.remove(record);
		}
	}
	
	/**
	 * Check if the session is currently active for the
	 * quest with the given ID.
	 * 
	 * @param id The ID of the quest to check
	 * @return True if the quest is currently active
	 */
	public boolean isActive(String id) {
		SessionRecord record = records.get(id);
		if (record != null) {
			return record.active;
		}
		
		return false;
	}

	/**
	 * Reject the given quest and prevent it from being accepted
	 * 
	 * @param id The ID of the quest to reject
	 */
	public void reject(String id) {
		clear(id);
		
		SessionRecord record = new SessionRecord(id);
		record.active = false;
		// A rejected record is inactive and has property 0 set to 1. A deactivated record has no
		// properties.
		record.setProperty(0, 1);
		
		records.put(id, record);
		recordsList.add(record);
	}

	/**
	 * The the given quest as unactive but still record it as 
	 * having been done
	 * 
	 * @param id The ID of the quest to deactivate
	 */
	public void deactivate(String id) {
		clear(id);
		
		SessionRecord record = new SessionRecord(id);
		record.active = false;
		
		records.put(id, record);
		recordsList.add(record);
	}
}
