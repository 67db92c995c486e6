/*
 * Builds a fixed table of integer rows, each starting with an id. lookupStat scans the rows in
 * order and returns the entry at a given column of the first row whose id matches. Rows range from
 * 9 to 21 entries, so the valid columns depend on the row.
 */
package unnamed;

public final class StatTable 
{
	
	/**
	 * Rows are ordered by slot. Column 0 holds the id that lookupStat matches on.
	 */
	int[][] rows;
	
	public StatTable()
	{
		// All 29 slots are filled below. lookupStat reads rows[i][0] for every slot, so an empty
		// slot would throw a NullPointerException.
		int[][] table = new int[29][];
		
		int[] wolf0 	=			 { 0,0,0,100,12,0,10,0,5,1,35,600,5};
		
		int[] wolf1 	=			 { 1,0,0,200,18,3,15,0,8,1,35,11,15,600,10};
		int[] wolf2 =		 		 { 2,0,0,325,23,7,25,0,12,1,35,6,25};
		
		int[] liumang3 = 		 { 3,0,4,125,15,3,12,0,10,6,20};
		int[] liumang4 = 			 { 4,0,4,280,30,5,18,0,15,6,25,11,20};
		
		int[] liumang5 =				 { 5,1,4,450,35,8,200,0,250,22,100,2,50,2,50,7,50,7,50};
		int[] hudie6 = 		 	 { 6,0,7,275,30,6,20,0,18,1,40,1,40};
		
		int[] hudie7 =				 { 7,0,7,550,40,12,26,0,25,2,30,2,30};
		int[] hudie8 =			 { 8,0,7,825,50,18,32,0,35,3,20,3,20};
		
		int[] man9 = 				 { 9,0,1,650,45,10,25,0,24,2,30};
		int[] man10 = 		 	 { 10,0,1,1750,65,16,32,0,30,2,35};
		int[] man11 = 	 		 { 11,0,1,2250,95,22,48,0,36,3,20};
		int[] man12 =			 { 12,0,1,3000,130,30,64,0,42,3,25};		
		
		int[] shuyao13 = 	 			 { 13,0,6,1150,95,8,24,0,32,3,30,8,30};
		int[] shuyao14 = 	 		 { 14,0,6,1700,120,16,42,0,48,3,35,8,35};
		int[] shuyao15 = 		 	 { 15,0,6,2250,150,24,58,0,64,3,40,8,40};

		int[] shelong16 = 		 { 16,1,5,2000,80,25,999,0,999,15,100,16,100,22,100,20,100,20,100,22,50};
		int[] shelong17 =			 { 17,0,5,2450,155,30,100,0,100,4,40,18,20,5,20,9,20};
		int[] huoyaojing18 =		 { 18,1,9,3200,110,30,999,0,999,22,100,19,5,13,100,10,100,22,50};
		int[] huoyaojing19 =			 { 19,0,9,3500,120,15,200,0,155,13,40,19,20,12,20};
		int[] yaojing20 =		 { 20,1,8,3600,155,40,999,0,999,21,100,16,50,5,50,15,50,22,50};
		int[] yaojing21 = 	 	 { 21,0,8,3000,185,30,220,0,188,21,20,16,20,5,30};
		
		int[] lion22 = 		 		 { 22,0,2,1000,80,15,56,0,55,3,30,13,10,8,20};	
		int[] lion23 = 		 		 { 23,0,2,2250,125,25,96,0,99,3,35,8,25,13,20};	
		int[] lion24 = 		 	     { 24,0,2,3500,170,35,144,0,166,15,5,5,20,13,20};
		
		int[] blackDragon25 =			 	 { 25,1,10,25555,300,50,999,0,999};
		int[] shenv26 =			 { 26,1,3,20000,255,40,999,0,999,22,100,16,100,17,50,18,50,15,50};
		int[] shenv27 =			 { 27,0,3,10000,225,30,999,0,255,21,15,17,21,14,20,5,40,14,30};
		// This id does not match its slot: id 100 is stored in slot 28. Lookup relies on column 0,
		// not on the position.
		int[] lion100 =			 { 100,0,2,250,1,0,1,0,1};
		
		// Set the stats in the table!
		table[0] = wolf0;
		table[1] = wolf1;
		table[2]= wolf2;
		table[3] = liumang3;
		table[4] = liumang4;
		table[5] = liumang5;
		table[6] = hudie6;
		table[7] = hudie7;
		table[8] = hudie8;
		table[9] = man9;
		table[10] = man10;
		table[11] = man11;
		table[12] = man12;
		table[13] = shuyao13;
		table[14] = shuyao14;
		table[15] = shuyao15;
		table[16] = shelong16;
		table[17] = shelong17;
		table[18] = huoyaojing18;
		table[19] = huoyaojing19;
		table[20] = yaojing20;
		table[21] = yaojing21;
		table[22] = lion22;
		table[23] = lion23;
		table[24] = lion24;
		table[25] = blackDragon25;
		table[26] = shenv26;
		table[27] = shenv27;
		table[28] = lion100;
		
		rows = table;
	}
	
	/**
	 * For example, lookupStat(100, 3) scans to slot 28 and returns 250. An index past the row's
	 * length throws an ArrayIndexOutOfBoundsException; index 9 on the 9-entry row for id 25 is one
	 * case.
	 */
	public final int lookupStat(int id, byte index)
	{
		for ( int i = 0; i < rows.length; i++ )
			if (rows[i][0] == id)
				return rows[i][index];
			
		// An unknown id returns 0, which cannot be told apart from a stored 0, such as column 7 in
		// every row.
		return 0;
	}
}
