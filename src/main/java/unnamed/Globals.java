package unnamed;

import java.util.Vector;

/**
 * Static game state shared by the scenes: the story chapter, game mode, the pending map action,
 * play time and the values carried into a new game.
 */
public final class Globals {
   public static int chapter;
   public static int gameMode;
   public static int pendingAction;
   public static byte slotIndex;
   public static Vector savedData;
   public static Vector bonusItems;
   // The party limit; the SMS item 精灵上限 raises it to 8.
   public static int fairyMax = 6;
   public static boolean refreshHud;
   public static boolean cardObtained;
   public static long startTime;
   public static long lastElapsed;
   public static long playTime;
}
