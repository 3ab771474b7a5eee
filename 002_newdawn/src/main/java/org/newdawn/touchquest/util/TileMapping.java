package org.newdawn.touchquest.util;

/**
 * This defines the mappings from the old tile set to
 * the new tile set
 */
public class TileMapping {
	// map from old tiles to new tiles 
	public static int[] mapping = new int[100];
	
	// create the map
	public static void init() {
		// Entries not set here stay 0, so unmapped old tiles land on the same new tile as 5 and
		// 13.
		mapping[5] = 0;
		mapping[13] = 0;
		mapping[1] = 1;
		mapping[3] = 2;
		mapping[4] = 3;
		mapping[7] = 4;
		mapping[6] = 5;
		mapping[8] = 6;
		mapping[9] = 7;
		mapping[20] = 9;
		mapping[21] = 8;
		
		mapping[69] = 100;
		
		mapping[25] = 160;
		mapping[26] = 161;
		mapping[27] = 169;
		mapping[28] = 171;
		mapping[29] = 166;
		
		mapping[30] = 139;
		mapping[51] = 99;
		
		mapping[10] = 32;
		mapping[11] = 33;
		mapping[12] = 34;
		
		mapping[62] = 126;
		mapping[65] = 125;
		mapping[66] = 124;
		
		mapping[70] = 140;
		
		mapping[64] = 122;
		mapping[63] = 123;
		
		mapping[15] = 129;
		mapping[14] = 128;
		mapping[67] = 131;
		
		mapping[22] = 136;
		mapping[23] = 4;
		mapping[24] = 5;
		
		mapping[68] = 154;
		
		// Old tiles 52 to 61 map in order onto 48 to 57, e.g. 61 becomes 57.
		for (int i=0;i<10;i++) {
			mapping[52+i] = 48+i;
		}
	}
}
