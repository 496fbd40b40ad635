import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Canvas that owns screen state, input mapping and the game thread; nearly all state is static, so
 * every instance shares it.
 */
public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Starts at 0, so the first press always clears the 300 ms debounce window in keyPressed.
    */
   public static long lastKeyTime = 0L;
   public static boolean active = true;
   public static boolean paused;
   public static boolean selected;
   public static boolean running = true;
   public static int stageIndex = 0;
   public static int columnCount = 2;
   public static int panelHeight = 156;
   /**
    * Computed once at class load as 204 - 156 = 48; later changes to panelHeight do not update it.
    */
   public static int bottomOffset = 204 - panelHeight;
   public static int rowHeight = 12;
   public static int boxInset = 13;
   public static int textMarginX = 6;
   public static int textMarginY = 10;
   public static int buttonTop = 43;
   public static int buttonLeft = 44;
   public static int baseY = 183;
   public static int difficulty = 2;
   public static boolean paused2 = false;
   public static boolean fastMode = false;
   public static boolean answered = false;
   public static boolean bonusMusicPlayed = false;
   public static boolean quitRequested = false;
   private static Sprite frameSprite;
   public static int frameCounter = 0;
   public static boolean redrawNeeded;
   public static boolean clearPending;
   public static boolean musicPlaying;
   public static boolean pendingMenu;
   public static boolean menuOpen;
   public static boolean dirtyHud;
   public static boolean dirtyMap;
   public static boolean soundEnabled = true;
   private static boolean gameOver;
   private static boolean cpuReady;
   public static String[] playerNames = new String[]{"", "", "", "", "", "", "", ""};
   public static int[] counters = new int[]{0, 0, 0};
   public static int textLength = 0;
   public static int scrollY = 0;
   public static int[] playerScores = new int[]{0, 0};
   public static int[] totalPoints = new int[]{0, 0};
   public static long startTime = 0L;
   public static long elapsedTime = 0L;
   public static String enteredText = "";
   public static String acceptedText = "";
   public static String alternateWord = "";
   public static boolean bonusTenA;
   public static int attackStep = 0;
   public static boolean bonusReady;
   public static int defendStep = 0;
   public static boolean cpuGameOver;
   public static int cpuStrikes = 0;
   public static boolean bonusReadyB;
   public static int itemStep = 0;
   public static String[] equationTexts;
   public static int equationCount = 0;
   public static int currentIndex = 0;
   public static int lastSelection = -1;
   public static int[] counters2 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
   public static int frameX;
   public static int round;
   public static int difficulty2;
   public static String currentEntry;
   public static int hitCount;
   public static String inputText;
   public static int stage;
   public static long phaseDuration;
   public static boolean inputActive;
   public static int animFrame;
   public static int[] bestResult;
   public static int[] cardValues;
   public static boolean[] letterUsed;
   public static boolean[] flags3;
   public static boolean animating;
   public static char[] operators;
   public static int[] ballotIndex;
   public static int animTicks;
   public static int[][] equationSlots;
   public static int[][] answerTable;
   public static boolean hasExtra;
   public static int[] spawnXs;
   public static int[] leftDeck;
   public static int[] rightDeck;
   public static int[] blockedIndices;
   public static int bannerY;
   public static int score;
   public static int cursorPos;
   public static boolean[] cellFilled;
   private static Random randomSource;
   public static boolean bonusPending2;
   public static int cursorLock;
   public static int cursorIndex;
   public static boolean exitPending;
   public int letterIndex = 0;
   public static char currentChar;
   public static String typedText;
   public static String displayText;
   public static int letterCount;
   public static int cursorColumn;
   public static int bonusTimer;
   public static int lastKeyIndex;
   public static long lastKeyTime2;
   public static boolean inputFull;
   public static final char[][] alphabetTable;
   public int choice;
   public boolean exitRequested = false;
   public static int cycleIndex;
   public String guess = "";
   public boolean finished = false;
   public static boolean introPlayed;
   public static boolean finished2;
   public static boolean resultShown;
   public int[] choiceIndices;
   public int rowOffset = 0;
   public int colOffset = 0;
   public int roundStep = 0;
   public int colTotal = 0;
   public int pageTotal = 0;
   public boolean pairAssigned = false;
   public boolean awaitingChoice = false;
   public boolean forcedSwitch = false;
   public boolean solvedJ = false;
   public boolean consonantRequested = false;
   public int animationStep = 0;
   public static Random random;
   public int[] numbers;
   public String[] lines;
   public static int lineCount;
   public static int baseScore;
   public static int answerStep;
   public String[] operatorSymbols = new String[]{"+", "*", "-", "/"};
   public int displayRound = 1;
   public static int cycleIndex2;
   public static int lastDictIndex;
   public String[] optionLabels;
   public String[] descriptions;
   public String[] choices;
   public static String statusText;
   public static boolean hintShown;
   public static int hintIndex;
   public static boolean vowelRequested;
   public static boolean letterRequested;
   public static char[] vowels;
   public static char[] consonants;
   public static char[] letterPool;
   public int animationTick;
   public static int menuBaseX;
   public static int menuBaseY;
   private static Sprite titleAnim;
   private static Sprite introAnim;
   private static Image logoImage;
   private static Image fontImage;
   private static Sprite bgAnim;
   private static Sprite confirmView;
   private static Sprite iconSprite;
   private static Sprite backgroundSprite;
   private static Sprite[] cardSprites;
   private static Sprite titleSprite;
   private static Sprite background;
   private static Sprite tileSprite;
   private static Sprite arrowSprite;
   private static Sprite buttonSprite;
   public static Sprite textFont;
   private static Sprite smallFont;
   private static Sprite helpSprite;
   private static Sprite layoutTable;
   private static Sprite arrowSprite2;
   private static Sprite bigFont;
   private static Sprite digitFont;
   public static String[] aboutLines;
   public static int layoutX;
   public static int layoutY;
   public boolean canRestart = true;
   public static int[] menuItems;
   public static final int[] fireFrames;
   public static final int[] jumpFrames;
   public static final int[] menuItemsD;
   public static final int[] pageOffsets;
   public static final int[] confirmKeys;
   public static final int[] backKeys;
   public static final int[] sectionIds;
   public static final int[] sectionTitleIds;
   public static final int[] spinFrames;
   public static final int[] castFrames;
   public static final int[] animIndexMap;
   private static boolean isScrolling;
   private static int scrollOffset;
   private static int scrollStep;
   public static boolean clearInput;
   public static boolean bonusPending;
   public static boolean bonusApplied;
   public static int[] bonusSlots;
   public static int headerY;
   public static int hintCount;
   public static int atkBonus;
   public static int defBonus;
   public static int playCount;
   public static int headerLine;
   public static int expBonus;
   public static int goldBonus;
   public static int itemBonus;
   public static String[] enemyNames;
   public static int[] enemyLevels;
   public static int[] enemyRewards;
   public static String playerName;
   public static boolean confirmed;
   public static int bestSlot;
   public static int[] levelScores;
   public static byte[][] messageBytes;
   public static int keyCode;
   public static int fadeStep;
   public static int animFrame2;
   public static int bannerSlot;
   public static int[] pathIndices;
   public static byte[][] levelData;
   public static InputStream resourceStream;
   public static Graphics graphics;
   public static boolean dirty;
   public static boolean forceRefresh;
   public static int currentScreen;
   public static int lastCommand;
   public static int menuState;
   public static boolean gameLoopRunning;
   public static byte[] keyStateA;
   public static byte[] keyStateB;
   public static String[] messages;
   public static String[] aboutSource;
   public static String[] levelTitles;
   public static String[] answerPairs;
   public static String[] configValues;
   public boolean restartPending = false;
   public int[] sectionOrder = new int[]{11, 2, 10, 8, 4, 12};
   public int sectionCursor = 0;
   public static long appStartTime;
   public static long sessionStartTime;
   public static int tickCount;
   public static int elapsedTicks;
   public static boolean timerRunning;
   public static final int[] directionTable;
   public static Player musicPlayer;
   public static int backScreen;
   public static boolean audioReady;

   static {
      int[] scratchCounters = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
      frameX = 1;
      round = 1;
      difficulty2 = 1;
      currentEntry = "";
      hitCount = 0;
      inputText = "";
      stage = 0;
      phaseDuration = 0L;
      animFrame = 0;
      bestResult = new int[]{0, 0};
      cardValues = new int[12];
      letterUsed = new boolean[]{true, true, true, true, true, true, false, false, false, false, false};
      flags3 = new boolean[]{true, false, false, false, false, false, false, false, false};
      // Order differs from operatorSymbols: index 1 is '-' here but "*" there, so an index means a
      // different operator in each array.
      operators = new char[]{'+', '-', '/', '*'};
      ballotIndex = new int[]{0, 0, 1};
      animTicks = 0;
      equationSlots = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
      int[] rowPattern = new int[]{2, 2, 2, 2, 1, 2, 2, 2, 2, 1, 2, 2, 2, 1, 3};
      answerTable = new int[][]{{2, 2, 2, 2, 1, 4}, {2, 2, 2, 2, 1, 4}, {2, 2, 2, 1, 3, 5}};
      spawnXs = new int[]{0, 1, 1, 2, 0, 1, 0, 2};
      leftDeck = new int[]{0, 4, 6};
      rightDeck = new int[]{1, 2, 5};
      blockedIndices = new int[]{3, 7};
      cursorPos = 0;
      cellFilled = new boolean[9];
      randomSource = new Random();
      bonusPending2 = true;
      cursorLock = 0;
      cursorIndex = -1;
      currentChar = ' ';
      typedText = "";
      displayText = " ";
      letterCount = 0;
      cursorColumn = 0;
      bonusTimer = 0;
      lastKeyIndex = -1;
      lastKeyTime2 = -1L;
      // Multi-tap letters for the keys 0 to 9
      alphabetTable = new char[][]{{'0'}, {'_', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
            {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
            {'W', 'X', 'Y', 'Z', '9'}};
      introPlayed = false;
      String[] modeLabels = new String[]{"V", "C", ""};
      lineCount = 3;
      baseScore = 0;
      answerStep = 0;
      cycleIndex2 = 0;
      lastDictIndex = 0;
      hintShown = false;
      hintIndex = 0;
      vowelRequested = false;
      letterRequested = false;
      menuBaseX = 0;
      menuBaseY = 176;
      layoutX = 154;
      layoutY = 0;
      // Eight entries; startGame swaps in a seven-entry list without item 6 when the ad banner is
      // disabled.
      menuItems = new int[]{20, 3, 2, 4, 6, 5, 7, 8};
      fireFrames = new int[]{16, 17, 18};
      jumpFrames = new int[]{12, 13, 14, 15};
      menuItemsD = new int[]{21, 22, 23};
      pageOffsets = new int[]{182, 183, 24, 185, 186};
      confirmKeys = new int[]{24, 26};
      backKeys = new int[]{9, 10};
      sectionIds = new int[]{147, 153, 159};
      sectionTitleIds = new int[]{146, 152, 158};
      spinFrames = new int[]{228, 230, 232, 234, 236, 238, 240, 242};
      castFrames = new int[]{249, 250, 251};
      animIndexMap = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
      isScrolling = false;
      scrollOffset = 0;
      scrollStep = 3;
      clearInput = false;
      bonusPending = false;
      bonusApplied = false;
      bonusSlots = new int[4];
      playerName = "";
      bestSlot = -1;
      levelScores = new int[]{-1, -1, -1, -1, -1, -1, -1};
      // -1 is the same "no key" value that mapKeyCode returns for unused keys and keyReleased
      // stores.
      keyCode = -1;
      fadeStep = 0;
      animFrame2 = 0;
      graphics = null;
      dirty = true;
      currentScreen = 0;
      lastCommand = -1;
      menuState = 0;
      gameLoopRunning = false;
      keyStateA = new byte[50];
      keyStateB = new byte[50];
      // Taken when the class loads, which is before startGame records sessionStartTime.
      appStartTime = System.currentTimeMillis();
      sessionStartTime = 0L;
      tickCount = 0;
      elapsedTicks = 0;
      // 38 entries: ten 0s, four 1s, two 0s, five 1s, then seventeen -1s.
      directionTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1};
      int[] frameGroups = new int[]{1, 1, 1, 1, 1, 1, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2};
      int[] frameOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0};
      musicPlayer = null;
      backScreen = -1;
      audioReady = true;
   }

   /**
    * Sets up the canvas and starts the game thread; call it once, since each call starts another
    * thread.
    */
   public final void startGame() {
      this.setFullScreenMode(true);
      // The banner has to be initialised before AdBanner.enabled is read below.
      AdBanner.init(GloftCTDN.midlet);
      if (!AdBanner.enabled) {
         // Same list as the default minus item 6, so every later index past that point shifts down
         // by one.
         menuItems = new int[]{20, 3, 2, 4, 5, 7, 8};
      }

      currentScreen = 0;
      sessionStartTime = System.currentTimeMillis();
      // Set before the thread starts, not after.
      gameLoopRunning = true;
      (new Thread(this)).start();

      int i;
      for(i = 0; i < keyStateA.length; ++i) {
         // Every slot gets -128, the lowest byte value, rather than the default 0.
         keyStateA[i] = -128;
      }

      for(i = 0; i < keyStateB.length; ++i) {
         keyStateB[i] = -128;
      }

   }

   /**
    * Runs on the platform's event thread; maps the key and acts on it at once, with no queue.
    */
   public final void keyPressed(int code) {
      // Debounce key presses on these screens
      if (currentScreen == 9 || currentScreen == 48 || currentScreen == 10 || currentScreen == 20 || currentScreen == 11 || currentScreen == 63) {
         // Presses under 300 ms after the last accepted one are dropped. lastKeyTime moves only on
         // accepted presses, so fast tapping still gets one press through every 300 ms.
         if (System.currentTimeMillis() - lastKeyTime < 300L) {
            return;
         }

         lastKeyTime = System.currentTimeMillis();
      }

      // While a fade runs, presses are ignored outright and keyCode keeps its previous value.
      if (fadeStep <= 0) {
         this.storeKeyCode(code);
         this.handleInput();
      }

   }

   /**
    * Clears the held key whatever key was released, so letting go of one key while another is
    * still down leaves no key recorded.
    */
   public final void keyReleased(int code) {
      keyCode = -1;
   }

   private void storeKeyCode(int code) {
      // Always overwrites the previous value, so an unmapped key clears a held one by storing -1.
      keyCode = mapKeyCode(code);
   }

   // Maps a device key code to the game's key index; -1 for keys that are not used
   private static int mapKeyCode(int code) {
      byte action = -1;
      switch(code) {
      // Each negative code and its positive counterpart map to the same action, e.g. -1 and 1 both
      // give 13, and -6 and 6 both give 14.
      case -22:
         action = 18;
         break;
      case -21:
         action = 19;
         break;
      case -20:
         action = 17;
         break;
      case -6:
         action = 14;
         break;
      case -5:
         action = 16;
         break;
      case -2:
         action = 15;
         break;
      case -1:
         action = 13;
         break;
      case 1:
         action = 13;
         break;
      case 2:
         action = 15;
         break;
      case 5:
         action = 16;
         break;
      case 6:
         action = 14;
         break;
      case 20:
         action = 17;
         break;
      case 21:
         action = 19;
         break;
      case 22:
         action = 18;
         break;
      // 35 and 42 are the MIDP KEY_POUND and KEY_STAR codes, giving 12 and 11.
      case 35:
         action = 12;
         break;
      case 42:
         action = 11;
         break;
      // 48 to 57 are the character codes for '0' to '9', and each maps to its digit plus one: '0'
      // gives 1, '7' (55) gives 8, '9' gives 10.
      case 48:
         action = 1;
         break;
      case 49:
         action = 2;
         break;
      case 50:
         action = 3;
         break;
      case 51:
         action = 4;
         break;
      case 52:
         action = 5;
         break;
      case 53:
         action = 6;
         break;
      case 54:
         action = 7;
         break;
      case 55:
         action = 8;
         break;
      case 56:
         action = 9;
         break;
      case 57:
         action = 10;
      }

      // The byte widens to int; all values fit, from -1 to 19.
      return action;
   }
}
