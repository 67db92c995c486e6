package unnamed;

public final class GameState {
   static boolean loaded = false;
   static int[][] grid;
   static int[] counts;
   static int[][] entries;
   static boolean paused;
   static boolean ready;
   static int score = 0;
   static boolean soundOn = false;
   static boolean gameOver = false;
   static short[] levels;
   static String playerName = "";
   public static byte difficulty = 0;
   public static byte speed = 0;
   public static boolean flagA = false;
   public static boolean flagB = false;
   public static boolean flagC = false;

   public static void reset() {
      loaded = false;
      ready = false;
      grid = null;
      counts = null;
      entries = null;
      paused = false;
      score = 0;
      soundOn = false;
      gameOver = false;
      levels = null;
      playerName = "";
      difficulty = 0;
      speed = 0;
      flagA = false;
      flagB = false;
      flagC = false;
   }
}
