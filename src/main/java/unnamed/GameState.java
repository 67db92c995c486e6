/*
 * Holds the state of the current map and battle as static fields that the rest of the program
 * shares, and reset puts every field back to its starting value.
 */
package unnamed;

public final class GameState {
   static boolean mapBannerDone = false;
   static int[][] mapMonsters;
   static int[] battleEnemies;
   static int[][] mapChests;
   static boolean escapeForbidden;
   static boolean battleActive;
   static int enemiesLeft = 0;
   static boolean mapPopulated = false;
   static boolean gameOver = false;
   static short[] toggledNpcIds;
   static String mapName = "";
   public static byte encounterState = 0;
   public static byte npcToggleMode = 0;
   public static boolean battleIntro = false;
   public static boolean flagB = false;
   public static boolean taskCompleted = false;

   /**
    * Matches each initializer, and gives the fields declared without one the Java defaults of
    * false, null or 0.
    */
   public static void reset() {
      mapBannerDone = false;
      battleActive = false;
      mapMonsters = null;
      battleEnemies = null;
      mapChests = null;
      escapeForbidden = false;
      enemiesLeft = 0;
      mapPopulated = false;
      gameOver = false;
      toggledNpcIds = null;
      mapName = "";
      encounterState = 0;
      npcToggleMode = 0;
      battleIntro = false;
      flagB = false;
      taskCompleted = false;
   }
}
