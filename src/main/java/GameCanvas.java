import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that owns screen state, input mapping and the game thread; nearly all state is static, so
 * every instance shares it.
 */
public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Starts at 0, so the first press always clears the 300 ms debounce window in keyPressed.
    */
   public static long lastKeyTime = 0L;
   public static boolean optionOn = true;
   public static boolean resumed;
   public static boolean paused;
   public static boolean running = true;
   public static int scrollOffset = 0;
   public static int columnCount = 2;
   public static int panelHeight = 156;
   /**
    * Computed once at class load as 204 - 156 = 48; later changes to panelHeight do not update it.
    */
   public static int bottomOffset = 204 - panelHeight;
   public static int leftSoftKeyFrame = 12;
   public static int rightSoftKeyFrame = 13;
   public static int bannerX = 6;
   public static int bannerY2 = 10;
   public static int boxHeight = 43;
   public static int buttonSpacing = 44;
   public static int baseY = 183;
   public static int lineGap = 2;
   public static volatile boolean hidden = false;
   public static boolean fastMode = false;
   public static boolean answered = false;
   public static boolean bonusMusicPlayed = false;
   public static boolean inFinale = false;
   private static Sprite frameSprite;
   public static int frameCounter = 0;
   public static boolean redrawNeeded;
   public static boolean clearPending;
   public static boolean answerIsCorrect;
   public static boolean cpuAnswerCorrect;
   public static boolean active2;
   public static boolean dirtyHud;
   public static boolean dirtyMap;
   public static boolean active3 = true;
   // Numbers round: the target was reached or the time ran out. Conundrum: the player buzzed in.
   private static boolean clockStopped;
   private static boolean cpuBuzzed;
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
   public static int frameDelay;
   public static int round;
   public static int roundType;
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
   public static int[][] roundSchedule;
   public static boolean hasExtra;
   public static int[] spawnXs;
   public static int[] leftDeck;
   public static int[] rightDeck;
   public static int[] blockedIndices;
   public static int ladderPos;
   public static int score;
   public static int cursorPos;
   public static boolean[] cellFilled;
   private static Random randomSource;
   public static boolean bonusPending2;
   public static int cursorLock;
   public static int cursorIndex;
   public static boolean exitPending;
   public int keyRepeat = 0;
   public static char bulletChar;
   public static String typedText;
   public static String displayText;
   public static int letterCount;
   public static int cursorPos2;
   public static int bonusTimer;
   public static int combo;
   public static long lastKeyTime2;
   public static boolean inputFull;
   public static final char[][] alphabetTable;
   public int choice;
   public boolean exitRequested = false;
   public static int cycleIndex;
   public String guess = "";
   public boolean finished = false;
   public static boolean displayReady;
   public static boolean finished2;
   public static boolean introPlayed;
   public int[] choiceIndices;
   public int rowOffset = 0;
   public int colOffset = 0;
   public int consonantCount = 0;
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
   public static String alphabet;
   public static boolean isHelpDirty;
   public static int lastGameScreen;
   public static boolean altText;
   public static boolean helpFromMenu;
   public static char[] charWidths;
   public static char[] keyLabels;
   public static char[] maxSlotsB;
   public int hintMessageId;
   public static int loadStep;
   public static int menuBaseY;
   private static Sprite titleAnim;
   private static Sprite introAnim;
   private static Image logoImage;
   private static Image newMarkerImage;
   private static Sprite bgAnim;
   private static Sprite confirmView;
   private static Sprite arrowSprite;
   private static Sprite backgroundSprite;
   private static Sprite[] cardSprites;
   private static Sprite titleSprite;
   private static Sprite background;
   private static Sprite tileSprite;
   private static Sprite iconSprite;
   private static Sprite buttonSprite;
   public static Sprite textFont;
   private static Sprite smallFont;
   private static Sprite helpSprite;
   private static Sprite layoutTable;
   private static Sprite layout;
   private static Sprite bigFont;
   private static Sprite digitFont;
   public static String[] aboutLines;
   public static int layoutX;
   public static int layoutY;
   public boolean active = true;
   public static int[] lastMenu;
   public static final int[] roundTypeMenuItems;
   public static final int[] careerMenuItems;
   public static final int[] timeLimitMenuItems;
   public static final int[] pauseMenuItems;
   public static final int[] optionsMenuItems;
   public static final int[] helpMenuItems;
   public static final int[] sectionIds;
   public static final int[] sectionTitleIds;
   public static final int[] characterBioIds;
   public static final int[] cheatMenuItems;
   public static final int[] animIndexMap;
   private static boolean isScrolling;
   private static int selectedIndex;
   private static int timeLimitSetting;
   public static boolean practiceMode;
   public static boolean quickMatch;
   public static boolean bonusPending;
   public static int[] bonusSlots;
   public static int headerY;
   public static int rankX;
   public static int nameX;
   public static int pointsX;
   public static int scoreX;
   public static int ruleY;
   public static int firstRowY;
   public static int secondRowY;
   public static int rowGap;
   public static String[] tableNames;
   public static int[] tablePoints;
   public static int[] tableScores;
   public static String playerName;
   public static boolean moreGamesVisited;
   public static int bestSlot;
   public static int[] opponentLadder;
   public static byte[][] scoreRows;
   public static int keyCode;
   public static int resourceCount;
   public static int helpSection;
   public static int bannerSlot;
   public static int[] resourceOffsets;
   public static byte[][] resourceData;
   public static InputStream inputStream;
   public static Graphics graphics;
   public static boolean dirty;
   public static boolean forceRefresh;
   public static int currentScreen;
   public static int previousScreen;
   public static int menuState;
   public static boolean gameLoopRunning;
   public static byte[] wordHistory;
   public static byte[] conundrumHistory;
   public static String[] messages;
   public static String[] aboutSource;
   public static String[] levelTitles;
   public static String[] answerPairs;
   public static String[] configValues;
   public boolean canRestart = false;
   public int[] ringOrder = new int[]{11, 2, 10, 8, 4, 12};
   public int idleTicks = 0;
   public static long lastFrameTime;
   public static long frameMillis;
   public static int hideCount;
   public static int focusIndex;
   public static boolean gameLoaded;
   public static final int[] soundTypes;
   public static Player musicPlayer;
   public static int currentSound;
   public static boolean audioReady;

   static {
      int[] scratchCounters = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
      frameDelay = 1;
      round = 1;
      roundType = 1;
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
      roundSchedule = new int[][]{{2, 2, 2, 2, 1, 4}, {2, 2, 2, 2, 1, 4}, {2, 2, 2, 1, 3, 5}};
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
      bulletChar = ' ';
      typedText = "";
      displayText = " ";
      letterCount = 0;
      cursorPos2 = 0;
      bonusTimer = 0;
      combo = -1;
      lastKeyTime2 = -1L;
      // Multi-tap letters for the keys 0 to 9
      alphabetTable = new char[][]{{'0'}, {'_', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
            {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
            {'W', 'X', 'Y', 'Z', '9'}};
      displayReady = false;
      String[] modeLabels = new String[]{"V", "C", ""};
      lineCount = 3;
      baseScore = 0;
      answerStep = 0;
      cycleIndex2 = 0;
      lastDictIndex = 0;
      isHelpDirty = false;
      lastGameScreen = 0;
      altText = false;
      helpFromMenu = false;
      loadStep = 0;
      menuBaseY = 176;
      layoutX = 154;
      layoutY = 0;
      // Eight entries; startGame swaps in a seven-entry list without item 6 when the ad banner is
      // disabled.
      lastMenu = new int[]{20, 3, 2, 4, 6, 5, 7, 8};
      roundTypeMenuItems = new int[]{16, 17, 18};
      careerMenuItems = new int[]{12, 13, 14, 15};
      timeLimitMenuItems = new int[]{21, 22, 23};
      pauseMenuItems = new int[]{182, 183, 24, 185, 186};
      optionsMenuItems = new int[]{24, 26};
      helpMenuItems = new int[]{9, 10};
      sectionIds = new int[]{147, 153, 159};
      sectionTitleIds = new int[]{146, 152, 158};
      characterBioIds = new int[]{228, 230, 232, 234, 236, 238, 240, 242};
      cheatMenuItems = new int[]{249, 250, 251};
      animIndexMap = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
      isScrolling = false;
      selectedIndex = 0;
      timeLimitSetting = 3;
      practiceMode = false;
      quickMatch = false;
      bonusPending = false;
      bonusSlots = new int[4];
      playerName = "";
      bestSlot = -1;
      opponentLadder = new int[]{-1, -1, -1, -1, -1, -1, -1};
      // -1 is the same "no key" value that mapKeyCode returns for unused keys and keyReleased
      // stores.
      keyCode = -1;
      resourceCount = 0;
      helpSection = 0;
      graphics = null;
      dirty = true;
      currentScreen = 0;
      previousScreen = -1;
      menuState = 0;
      gameLoopRunning = false;
      wordHistory = new byte[50];
      conundrumHistory = new byte[50];
      // Taken when the class loads, which is before startGame records frameMillis.
      lastFrameTime = System.currentTimeMillis();
      frameMillis = 0L;
      hideCount = 0;
      focusIndex = 0;
      // One entry per sound id: 0 is a MIDI file, 1 a WAV file, -1 no sound. 38 entries: ten 0s,
      // four 1s, two 0s, five 1s, then seventeen -1s.
      soundTypes = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1};
      int[] frameGroups = new int[]{1, 1, 1, 1, 1, 1, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2};
      int[] frameOffsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0};
      musicPlayer = null;
      currentSound = -1;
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
         lastMenu = new int[]{20, 3, 2, 4, 5, 7, 8};
      }

      currentScreen = 0;
      frameMillis = System.currentTimeMillis();
      // Set before the thread starts, not after.
      gameLoopRunning = true;
      (new Thread(this)).start();

      int i;
      for(i = 0; i < wordHistory.length; ++i) {
         // Every slot gets -128, the lowest byte value, rather than the default 0.
         wordHistory[i] = -128;
      }

      for(i = 0; i < conundrumHistory.length; ++i) {
         conundrumHistory[i] = -128;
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

      // While a resource index is open (between loadResourceIndex and releaseResourceIndex),
      // presses are ignored outright and keyCode keeps its previous value.
      if (resourceCount <= 0) {
         this.storeKeyCode(code);
         this.processMenuInput();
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

    /**
     * Dispatches the pending keyCode for currentScreen. Nothing happens while paused is set. Most
     * transitions below set paused, so further keys are ignored until it is cleared. Cases that
     * break out of the switch fall through to the shared exit, help and back handling at the end.
     */
    private void processMenuInput() {
        if (!paused) {
            afterSwitch: {
                switch (currentScreen) {
                    case 0:
                        redrawNeeded = true;
                        return;
                    case 1:
                        return;
                    case 2:
                        return;
                    case 4:
                        // Keys 18 and 19 answer the sound prompt. Both set optionOn accordingly
                        // and go to screen 7. Only 18 starts sound 6.
                        if (keyCode == 18) {
                            optionOn = true;
                            dirty = true;
                            setState(7);
                            redrawNeeded = true;
                            paused = true;
                            playSound(6);
                        } else if (keyCode == 19) {
                            dirty = true;
                            optionOn = false;
                            setState(7);
                            redrawNeeded = true;
                            paused = true;
                        }
                        if (keyCode == 18 || keyCode == 19) {
                            drawNames(210, 210);
                        }
                        redrawNeeded = true;
                        return;
                    case 7:
                        if (keyCode != -1 && keyCode != 20) {
                            // The first key jumps the intro animation to its last frame. Only a
                            // key while it is already there moves on to screen 9.
                            if (introAnim.getAnimationFrame(0) != introAnim.getLastFrame(0)) {
                                introAnim.setFrame(0, introAnim.getLastFrame(0));
                            } else {
                                setState(9);
                            }
                            // The checked sound is started only if it is not already playing, so a
                            // skip does not restart it.
                            if (!isSoundPlaying(6)) {
                                playSound(6);
                            }
                            redrawNeeded = true;
                            titleAnim = null;
                            dirty = true;
                            paused = true;
                            graphics.setClip(0, 0, 176, 204);
                            return;
                        }
                        return;
                    case 9:
                        {
                            if (moveCursor(lastMenu)) {
                                playSound(11);
                                return;
                            }
                            // Keys other than 17, 6 and 18 never select on screen 9. Those in
                            // ringOrder feed the key sequence, and the rest are ignored.
                            if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                                // Typing the key sequence in ringOrder unlocks screen 81
                                if (keyCode != 11 && keyCode != 2 && keyCode != 10 && keyCode != 8 && keyCode != 4 && keyCode != 12 || canRestart) {
                                    return;
                                }
                                // Progress through ringOrder is counted in idleTicks. A wrong key
                                // from the set resets it to 0, and that key is not re-tested as a
                                // fresh first key. Keys outside the set return early above and
                                // leave hideCount untouched.
                                if (ringOrder[idleTicks] == keyCode) {
                                    idleTicks++;
                                    // Once the whole sequence matches, canRestart stays true. The
                                    // early return above then stops idleTicks from growing past
                                    // ringOrder.length, so ringOrder[idleTicks] can never go out
                                    // of bounds.
                                    if (idleTicks >= ringOrder.length) {
                                        canRestart = true;
                                        return;
                                    }
                                    return;
                                }
                                idleTicks = 0;
                                return;
                            }
                            if (introAnim != null) {
                                introAnim = null;
                            }
                            frameSprite.resetAnimation(1);
                            int menuIndex = selectedIndex;
                            // While isScrolling, menu entry 4 is skipped. For example,
                            // selectedIndex 4 reads lastMenu[5] and selectedIndex 5 reads
                            // lastMenu[6].
                            if (isScrolling && menuIndex >= 4) {
                                menuIndex++;
                            }
                            // The action depends on the menu entry's id, not its position, since
                            // lastMenu lists the ids shown.
                            switch (lastMenu[menuIndex]) {
                                case 2:
                                    setState(10);
                                    dirty = true;
                                    practiceMode = true;
                                    quickMatch = false;
                                    round = 1;
                                    cursorPos = 0;
                                    redrawNeeded = true;
                                    break;
                                case 3:
                                    {
                                        quickMatch = false;
                                        practiceMode = false;
                                        roundType = 2;
                                        resetGame(false);
                                        accessRecordStore(false);
                                        setState(11);
                                        dirty = true;
                                        redrawNeeded = true;
                                        break;
                                    }
                                case 4:
                                    setState(12);
                                    dirty = true;
                                    break;
                                case 5:
                                    setState(14);
                                    practiceMode = false;
                                    quickMatch = false;
                                    selectedIndex = 0;
                                    dirty = true;
                                    break;
                                case 6:
                                    {
                                        stopSoundIfPlaying(6);
                                        // The text load happens before the record store is written
                                        // and assets are released, ahead of leaving for screen 13.
                                        TextLoader.load(new StringBuffer().append("").append(messages[187]).toString(), 0);
                                        moreGamesVisited = true;
                                        accessRecordStore(true);
                                        releaseAssets();
                                        setState(13);
                                        dirty = true;
                                        break;
                                    }
                                case 7:
                                    setState(15);
                                    dirty = true;
                                    break;
                                case 8:
                                    stopSoundIfPlaying(6);
                                    setState(16);
                                    dirty = true;
                                    break;
                                case 20:
                                    resetRound2();
                                    quickMatch = true;
                                    // Both counters are reset before screen 49, as on screen 48
                                    // when a cell is chosen.
                                    counters[0] = 0;
                                    counters[1] = 0;
                                    setState(49);
                                    finished2 = true;
                                    dirty = true;
                                    round = 1;
                                    redrawNeeded = true;
                                    break;
                                default:
                                    break;
                            }
                            redrawNeeded = true;
                            return;
                        }
                    case 10:
                        if (moveCursor(roundTypeMenuItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            setState(9);
                            dirty = true;
                            redrawNeeded = true;
                            return;
                        }
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        frameSprite.resetAnimation(1);
                        redrawNeeded = true;
                        // The chosen row maps to roundType 1 and up. For example, selectedIndex 0
                        // gives type 1. Screen 80 later routes types 1, 2 and 3 to screens 55, 63
                        // and 62.
                        roundType = 1 + selectedIndex;
                        active3 = true;
                        setState(48);
                        redrawNeeded = true;
                        dirty = true;
                        finished2 = true;
                        dirty = true;
                        redrawNeeded = true;
                        return;
                    case 11:
                        if (moveCursor(careerMenuItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            setState(9);
                            dirty = true;
                            redrawNeeded = true;
                            return;
                        }
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        switch (selectedIndex) {
                            case 0:
                                // length() > 2 also ensures charAt(1) exists. Without a usable
                                // name the first item does nothing, though the sound and redraw
                                // below still run.
                                if (playerName.length() > 2 && playerName.charAt(1) != '#') {
                                    currentIndex = opponentLadder[ladderPos];
                                    setState(6);
                                    redrawNeeded = true;
                                    confirmView = null;
                                    arrowSprite = null;
                                    dirty = true;
                                }
                                break;
                            case 1:
                                // With a usable name the player goes to screen 35 first. Otherwise
                                // they go straight to name entry on screen 24.
                                if (playerName.length() > 2 && playerName.charAt(1) != '#') {
                                    setState(35);
                                    break;
                                }
                                setState(24);
                                break;
                            case 2:
                                setState(20);
                                // timeLimitSetting holds the chosen slot plus 3 (set on screen 20).
                                // Only values above 3 restore the selection, so slot 0 (stored as
                                // 3) is not restored here.
                                if (timeLimitSetting > 3) {
                                    selectedIndex = timeLimitSetting - 3;
                                }
                                break;
                            case 3:
                                setState(23);
                                break;
                            default:
                                break;
                        }
                        frameSprite.resetAnimation(1);
                        dirty = true;
                        redrawNeeded = true;
                        return;
                    case 12:
                        if (moveCursor(helpMenuItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            setState(9);
                            dirty = true;
                            redrawNeeded = true;
                            return;
                        }
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        frameSprite.resetAnimation(1);
                        if (selectedIndex == 0) {
                            setState(21);
                            return;
                        }
                        setState(22);
                        return;
                    case 14:
                        if (moveCursor(optionsMenuItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            // Back returns to the pause menu when options were opened from it, and
                            // to the main menu otherwise.
                            if (previousScreen != 32) {
                                setState(9);
                            } else {
                                setState(32);
                            }
                            dirty = true;
                            redrawNeeded = true;
                            paused = true;
                            selectedIndex = 0;
                            return;
                        }
                        if (keyCode != 18 && keyCode != 17 && keyCode != 6) {
                            return;
                        }
                        frameSprite.resetAnimation(1);
                        if (selectedIndex == 0) {
                            // Item 0 toggles sound. Turning it off stops the sound for currentSound,
                            // and turning it on plays sound 12.
                            if (!optionOn) {
                                optionOn = true;
                                playSound(12);
                            } else {
                                stopSoundIfPlaying(currentSound);
                                optionOn = false;
                            }
                        }
                        // The second item opens screen 35 only when there is a stored name (at
                        // least three characters, second not '#') or the first saved record's
                        // first byte is not -1.
                        if (selectedIndex == 1 && (playerName.length() >= 3 && playerName.charAt(1) != '#' || scoreRows[0][0] != -1)) {
                            setState(35);
                        }
                        dirty = true;
                        redrawNeeded = true;
                        paused = true;
                        return;
                    case 15:
                        break;
                    case 16:
                        break afterSwitch;
                    case 20:
                        if (moveCursor(timeLimitMenuItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            // While practiceMode is set, the slot screen was entered from screen 49,
                            // so back returns to the cell choice on 48.
                            if (practiceMode) {
                                setState(48);
                                resumed = false;
                            } else {
                                setState(11);
                            }
                            redrawNeeded = true;
                            dirty = true;
                            return;
                        }
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        frameSprite.resetAnimation(1);
                        // Stores the slot offset by 3. For example, slot 2 is stored as 5 and
                        // later restored as 5 - 3 = 2 on screens 11 and 49.
                        timeLimitSetting = selectedIndex + 3;
                        if (practiceMode) {
                            setState(6);
                            redrawNeeded = true;
                            confirmView = null;
                            arrowSprite = null;
                            dirty = true;
                        } else {
                            setState(11);
                        }
                        dirty = true;
                        redrawNeeded = true;
                        return;
                    case 21:
                    case 22:
                        if (keyCode == 18) {
                            // Cycles the view through 0, 1, 2 and back to 0, restarting the list
                            // at its top.
                            if (helpSection >= 2) {
                                helpSection = 0;
                            } else {
                                helpSection++;
                            }
                            dirty = true;
                            paused = true;
                            scrollOffset = 0;
                            return;
                        }
                        if (keyCode == 19) {
                            helpSection = 0;
                            // Returns only to 12 or 28. From any other previous screen the state
                            // is left as it was, and only the flags change.
                            if (previousScreen == 12) {
                                setState(12);
                            } else if (previousScreen == 28) {
                                setState(28);
                            }
                            dirty = true;
                            redrawNeeded = true;
                            paused = true;
                            scrollOffset = 0;
                            return;
                        }
                        if (keyCode != 13 && keyCode != 3) {
                            if (keyCode != 14 && keyCode != 9) {
                                return;
                            }
                            scrollOffset++;
                            // Scrolling down stops when scrollOffset + cursorLock would exceed the
                            // list size held in charWidths[0] (screen 21) or maxSlotsB[0] (screen
                            // 22). The char values act as numbers.
                            if (currentScreen == 21 && scrollOffset + cursorLock > charWidths[0]) {
                                scrollOffset--;
                            }
                            if (currentScreen == 22 && scrollOffset + cursorLock > maxSlotsB[0]) {
                                scrollOffset--;
                            }
                            dirty = true;
                            paused = true;
                            return;
                        }
                        // Scrolling up is clamped at 0.
                        scrollOffset--;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                        dirty = true;
                        paused = true;
                        return;
                    case 23:
                        if (inFinale) {
                            if (keyCode != 6 && keyCode != 17) {
                                return;
                            }
                            setState(15);
                            dirty = true;
                            redrawNeeded = true;
                            paused = true;
                            return;
                        }
                        break;
                    case 24:
                        if (keyCode == 19) {
                            // Back with text pending deletes instead of leaving. combo == -1
                            // means no multi-tap character is pending, so the last committed
                            // character is removed. Otherwise only the pending one is cancelled.
                            if (typedText.length() > 0) {
                                inputFull = false;
                                if (combo == -1) {
                                    typedText = typedText.substring(0, typedText.length() - 1);
                                    bonusTimer--;
                                }
                                combo = -1;
                                bulletChar = ' ';
                                cursorPos2 = 0;
                                // displayText is always typedText plus the pending character, with
                                // ' ' when none is pending.
                                displayText = new StringBuffer().append(typedText).append(bulletChar).toString();
                            } else {
                                if (practiceMode) {
                                    setState(10);
                                } else {
                                    setState(11);
                                }
                                resetInput();
                                dirty = true;
                                redrawNeeded = true;
                            }
                        } else if (keyCode == 18) {
                            // At least three committed characters are needed to accept. The stored
                            // name is displayText, which includes the trailing pending character.
                            if (typedText.length() >= 3) {
                                setState(48);
                                playerName = displayText;
                                resetInput();
                                redrawNeeded = true;
                                dirty = true;
                            }
                        } else if (keyCode != -1) {
                            handleKey(keyCode);
                        }
                        // Consumed here so the same key is not handled again on the next pass.
                        // Screens 48, 54, 56, 63, 64 and 69 do the same.
                        keyCode = -1;
                        return;
                    case 28:
                        active = true;
                        if (moveCursor(helpMenuItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            setState(32);
                            dirty = true;
                            redrawNeeded = true;
                            return;
                        }
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        if (selectedIndex == 0) {
                            setState(21);
                            return;
                        }
                        setState(22);
                        return;
                    case 32:
                        if (keyCode == 19) {
                            // lastGameScreen holds the screen to resume. Back and item 0 both return
                            // to it and mark the game as resumed.
                            setState(lastGameScreen);
                            resumed = true;
                            exitPending = true;
                            dirty = true;
                            paused = true;
                        } else if (keyCode == 13 || keyCode == 3) {
                            playSound(11);
                            selectedIndex--;
                            // The selection wraps at both ends of pauseMenuItems.
                            if (selectedIndex < 0) {
                                selectedIndex = pauseMenuItems.length - 1;
                            }
                            dirty = true;
                            paused = true;
                        } else if (keyCode == 14 || keyCode == 9) {
                            playSound(11);
                            selectedIndex++;
                            if (selectedIndex > pauseMenuItems.length - 1) {
                                selectedIndex = 0;
                            }
                            dirty = true;
                            paused = true;
                        } else if (keyCode == 17 || keyCode == 6 || keyCode == 18) {
                            paused = false;
                            int menuIndex;
                            if ((menuIndex = selectedIndex) == 0) {
                                setState(lastGameScreen);
                                resumed = true;
                                exitPending = true;
                            } else if (menuIndex == 1) {
                                setState(28);
                            } else if (menuIndex == 2) {
                                if (!optionOn) {
                                    optionOn = true;
                                    playSound(12);
                                } else {
                                    optionOn = false;
                                    stopSoundIfPlaying(currentSound);
                                }
                            } else if (menuIndex == 3) {
                                // Items 3 and 4 both open help (screen 16). They differ only in
                                // altText, which decides whether key 18 there leaves to screen
                                // 8.
                                altText = true;
                                setState(16);
                                helpFromMenu = true;
                            } else {
                                altText = false;
                                setState(16);
                                helpFromMenu = true;
                            }
                            dirty = true;
                            paused = true;
                        }
                        active = true;
                        return;
                    case 35:
                        if (keyCode == 19) {
                            // previousScreen 14 marks the sound/options route. Confirming there
                            // restores the saved game and returns to 14. From elsewhere,
                            // confirming starts fresh name entry on 24.
                            if (previousScreen != 14) {
                                setState(11);
                            } else {
                                setState(14);
                            }
                            dirty = true;
                        } else if (keyCode == 18) {
                            if (previousScreen != 14) {
                                // The record store is written after resetGame, so the reset state
                                // is what gets stored.
                                setState(24);
                                score = 0;
                                resetGame(false);
                                accessRecordStore(true);
                            } else {
                                score = 0;
                                resetGame(true);
                                initScoreTable();
                                accessRecordStore(true);
                                setState(14);
                            }
                        }
                        redrawNeeded = true;
                        return;
                    case 38:
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        if (stage == 1) {
                            // On stage 1 the record store is written only for key 18 and only when
                            // neither practiceMode nor quickMatch is set.
                            if (keyCode == 18 && !practiceMode && !quickMatch) {
                                accessRecordStore(true);
                            }
                            redrawNeeded = true;
                            return;
                        }
                        if (keyCode == 19) {
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 48:
                        if (keyCode == 19) {
                            // Back from the cell choice returns to name entry. While practiceMode is
                            // set, it instead clears the name and returns to the round type menu
                            // at its first item.
                            if (!practiceMode) {
                                setState(24);
                            } else {
                                playerName = "";
                                setState(10);
                                selectedIndex = 0;
                            }
                            redrawNeeded = true;
                        } else if (keyCode != 18 && keyCode != 17 && keyCode != 6) {
                            if (keyCode != 15 && keyCode != 5) {
                                if (keyCode != 16 && keyCode != 7) {
                                    if (keyCode != 13 && keyCode != 3) {
                                        if (keyCode == 14 || keyCode == 9) {
                                            playSound(11);
                                            // The 8 cells form two rows of four, so up and down
                                            // move by 4 with wraparound. For example, from 6: (6 +
                                            // 4) % 8 = 2.
                                            selectedIndex = (selectedIndex + 4) % 8;
                                            // A blocked index whose matching cellFilled flag (7 or
                                            // 8) is still false is stepped over once more in the
                                            // same direction. Only one extra step is taken, and
                                            // the new cell is not re-tested.
                                            if (blockedIndices[0] == selectedIndex && !cellFilled[7] || blockedIndices[1] == selectedIndex && !cellFilled[8]) {
                                                selectedIndex = (selectedIndex + 4) % 8;
                                            }
                                            clearPending = true;
                                            counters[1] = 0;
                                        }
                                    } else {
                                        playSound(11);
                                        // Adding 8 before subtracting keeps the operand
                                        // non-negative, so % stays in 0..7. For example, from 1:
                                        // (1 + 8 - 4) % 8 = 5.
                                        selectedIndex = (selectedIndex + 8 - 4) % 8;
                                        if (blockedIndices[0] == selectedIndex && !cellFilled[7] || blockedIndices[1] == selectedIndex && !cellFilled[8]) {
                                            selectedIndex = (selectedIndex + 8 - 4) % 8;
                                        }
                                        clearPending = true;
                                        counters[1] = 0;
                                    }
                                } else {
                                    playSound(11);
                                    selectedIndex = (selectedIndex + 1) % 8;
                                    if (blockedIndices[0] == selectedIndex && !cellFilled[7] || blockedIndices[1] == selectedIndex && !cellFilled[8]) {
                                        selectedIndex = (selectedIndex + 1) % 8;
                                    }
                                    clearPending = true;
                                    counters[1] = 0;
                                }
                            } else {
                                playSound(11);
                                // Same wraparound going back by one. For example, from 0: (0 + 8 -
                                // 1) % 8 = 7.
                                selectedIndex = (selectedIndex + 8 - 1) % 8;
                                if (blockedIndices[0] == selectedIndex && !cellFilled[7] || blockedIndices[1] == selectedIndex && !cellFilled[8]) {
                                    selectedIndex = (selectedIndex + 8 - 1) % 8;
                                }
                                clearPending = true;
                                counters[1] = 0;
                            }
                        } else if (!cellFilled[7] && selectedIndex == blockedIndices[0] || !cellFilled[8] && selectedIndex == blockedIndices[1]) {
                            // Locked entries open the URL-IGE link of the application descriptor
                            try {
                                // The MIDlet call may throw. The catch below swallows it, leaving
                                // cellFilled unchanged.
                                GloftCTDN.midlet.platformRequest(GloftCTDN.midlet.getAppProperty("URL-IGE"));
                                // Only reached if the platform request throws nothing.
                                // cellFilled[8] is set whichever of the two blocked cells was
                                // chosen.
                                cellFilled[8] = true;
                            } catch (Exception e) {}
                        } else {
                            playSound(20);
                            lastSelection = selectedIndex;
                            // The turn order is built from the chosen cell, except while practiceMode
                            // is set, where a random choice is made instead.
                            if (!practiceMode) {
                                buildTurnOrder();
                            } else {
                                pickRandomChoice();
                            }
                            redrawNeeded = true;
                            dirty = true;
                            counters[1] = 0;
                            clearPending = true;
                            clockStopped = false;
                            // In these modes the name shown is replaced by a fixed message entry,
                            // overwriting whatever the player typed.
                            if (practiceMode || quickMatch) {
                                playerName = messages[294];
                            }
                            counters[0] = 0;
                            counters[1] = 0;
                            setState(49);
                            finished2 = true;
                            forceRefresh = true;
                        }
                        keyCode = -1;
                        return;
                    case 49:
                        if (keyCode != 18 && keyCode != 6 && keyCode != 17) {
                            if (keyCode == 19) {
                                // bonusPending is single-use. It is cleared below, after the
                                // record store is written and the play menu reopened.
                                if (bonusPending) {
                                    accessRecordStore(true);
                                    setState(11);
                                } else if (quickMatch) {
                                    setState(9);
                                } else {
                                    setState(48);
                                }
                                resumed = false;
                                redrawNeeded = true;
                                dirty = true;
                                bonusPending = false;
                                return;
                            }
                            return;
                        }
                        // While practiceMode is set, confirming goes to slot choice with the last slot
                        // restored. Otherwise play begins on screen 6, storing the record first
                        // unless quickMatch is set.
                        if (practiceMode) {
                            setState(20);
                            if (timeLimitSetting > 3) {
                                selectedIndex = timeLimitSetting - 3;
                            }
                        } else {
                            if (!quickMatch && !practiceMode) {
                                accessRecordStore(true);
                            }
                            // Unless finished2 is set, the opponent is read again from the
                            // current place on the ladder.
                            if (!finished2) {
                                currentIndex = opponentLadder[ladderPos];
                            }
                            setState(6);
                            redrawNeeded = true;
                            dirty = true;
                        }
                        redrawNeeded = true;
                        return;
                    case 50:
                        // First confirm completes the text being revealed. A second confirm, once
                        // it is fully shown, ends the phase by zeroing phaseDuration. Screens 51,
                        // 52, 57, 58, 60, 61, 65, 67, 68 and 78 follow the same two-step rule.
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 51:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 52:
                        if (keyCode != 17 && keyCode != 6) {
                            if (keyCode == 19) {
                                setState(32);
                                // Backing out to the pause menu steps stage back one, so
                                // re-entering replays the current step.
                                stage--;
                                redrawNeeded = true;
                                return;
                            }
                            return;
                        }
                        if (textLength < inputText.length()) {
                            textLength = inputText.length();
                            return;
                        }
                        redrawNeeded = true;
                        phaseDuration = 0L;
                        return;
                    case 53:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                                // On stages 3 and 5, finishing the text also advances stage by
                                // one.
                                if (stage == 3 || stage == 5) {
                                    stage++;
                                }
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage--;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 54:
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                        } else if (keyCode != -1) {
                            handleKey3(keyCode);
                        }
                        keyCode = -1;
                        return;
                    case 55:
                        if (keyCode == 17 || keyCode == 6) {
                            stage = 1;
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage = 0;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 56:
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                        } else if (keyCode == 11) {
                            if (canRestart) {
                                setState(81);
                                redrawNeeded = true;
                            }
                        } else if (keyCode != -1) {
                            onKeyAction(keyCode);
                        }
                        keyCode = -1;
                        return;
                    case 57:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage--;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 58:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage--;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 59:
                        if (keyCode == 6 || keyCode == 18) {
                            // Two presses are needed. The first arms dirtyMap, and the
                            // second deducts 10000 from startTime and sets counters[2]. For example,
                            // 25000 becomes 15000.
                            if (dirtyMap) {
                                dirtyMap = false;
                                startTime -= 10000L;
                                counters[2] = 1;
                            } else {
                                dirtyMap = true;
                            }
                        }
                        if (keyCode == 19) {
                            // Leaving re-arms dirtyMap as true. The next 6 or 18 press here
                            // deducts at once without the arming step.
                            dirtyMap = true;
                            setState(32);
                            stage = 0;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 60:
                    case 68:
                        if (keyCode == 6 || keyCode == 18) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 61:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                                if (stage == 3 || stage == 5) {
                                    stage++;
                                }
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage--;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 62:
                        if (keyCode == 17 || keyCode == 6) {
                            stage = 1;
                            redrawNeeded = true;
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage = 0;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 63:
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                        } else if (keyCode != -1) {
                            handleAction(keyCode);
                        }
                        keyCode = -1;
                        return;
                    case 64:
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                        } else if (keyCode == 11) {
                            if (canRestart) {
                                setState(81);
                                redrawNeeded = true;
                            }
                        } else if (keyCode != -1) {
                            handleKey2(keyCode);
                        }
                        keyCode = -1;
                        return;
                    case 65:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            return;
                        }
                        return;
                    case 67:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                // Only stages 4, 7 and 10 mark the round finished when their text
                                // is dismissed.
                                if (stage == 4 || stage == 7 || stage == 10) {
                                    finished = true;
                                }
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            return;
                        }
                        return;
                    case 69:
                        if (keyCode == 19) {
                            setState(32);
                        } else if (keyCode != -1) {
                            handleKeyAction(keyCode);
                        }
                        keyCode = -1;
                        return;
                    case 78:
                        // Screen 78 clears paused on every pass, so keys keep being handled here
                        // even after transitions that set it.
                        paused = false;
                        if (keyCode != 17 && keyCode != 6) {
                            return;
                        }
                        if (textLength < inputText.length()) {
                            textLength = inputText.length();
                            return;
                        }
                        redrawNeeded = true;
                        phaseDuration = 0L;
                        return;
                    case 79:
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        redrawNeeded = true;
                        return;
                    case 80:
                        if (keyCode != 6 && keyCode != 17) {
                            if (keyCode == 19) {
                                setState(32);
                                stage = 0;
                                redrawNeeded = true;
                                return;
                            }
                            return;
                        }
                        // Type 2 has no return, but the type-3 and type-1 tests that follow are
                        // then false, so only screen 63 is entered.
                        if (roundType == 2) {
                            setState(63);
                            stage = -1;
                            redrawNeeded = true;
                            counters[2] = 0;
                        }
                        if (roundType == 3) {
                            setState(62);
                            stage = -1;
                            redrawNeeded = true;
                            counters[2] = 0;
                            return;
                        }
                        if (roundType == 1) {
                            setState(55);
                            stage = -1;
                            redrawNeeded = true;
                            counters[2] = 0;
                            return;
                        }
                        return;
                    // The cheat menu opened by the key sequence. Back returns to the screen saved
                    // in lastGameScreen.
                    case 81:
                        if (keyCode == 19) {
                            setState(lastGameScreen);
                            dirty = true;
                            paused = true;
                            return;
                        }
                        if (keyCode != 13 && keyCode != 3) {
                            if (keyCode != 14 && keyCode != 9) {
                                if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                                    return;
                                }
                                int menuIndex;
                                if ((menuIndex = selectedIndex) == 0) {
                                    // Each of the first two options sets one bonus 40 above the
                                    // other. For example, totalPoints[1] = 15 makes totalPoints[0]
                                    // = 55.
                                    totalPoints[0] = totalPoints[1] + 40;
                                    setState(78);
                                    cursorPos = 0;
                                } else if (menuIndex == 1) {
                                    totalPoints[1] = totalPoints[0] + 40;
                                    setState(78);
                                    cursorPos = 0;
                                } else if (menuIndex == 2) {
                                    stopSoundIfPlaying(currentSound);
                                    applyKeyBonus();
                                }
                                dirty = true;
                                paused = true;
                                return;
                            }
                            selectedIndex++;
                            // The selection wraps over cheatMenuItems at both ends.
                            if (selectedIndex > cheatMenuItems.length - 1) {
                                selectedIndex = 0;
                            }
                            dirty = true;
                            paused = true;
                            return;
                        }
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = cheatMenuItems.length - 1;
                        }
                        dirty = true;
                        paused = true;
                        return;
                    default:
                        return;
                }
                // Reached from screens 15 and 23 via break. Screen 16 jumps past this with break
                // afterSwitch. Screen 23 only gets here when inFinale is false, so the test
                // fails and the shared 18/19 handling below runs.
                if (inFinale && keyCode == 19) {
                    setState(8);
                    dirty = true;
                    redrawNeeded = true;
                    paused = true;
                    inFinale = false;
                    return;
                }
            }
            if (keyCode == 18) {
                // Given the last test, the earlier inequalities always hold. This branch is taken
                // only on screen 16.
                if (currentScreen != 10 && currentScreen != 14 && currentScreen != 13 && currentScreen != 15 && currentScreen == 16) {
                    // Help opened from the pause menu with altText (pause item 3) leaves to
                    // screen 8. Any other help entry only clears the overlay.
                    if (previousScreen == 32 && altText) {
                        setState(8);
                    } else {
                        gameLoopRunning = false;
                    }
                }
                redrawNeeded = true;
                return;
            }
            if (keyCode == 19) {
                aboutLines = null;
                if (currentScreen == 12) {
                    helpSection = 0;
                }
                // previousScreen decides the return target first. Screen 23 goes back to 11 only
                // when it was not entered from 9 or 32.
                if (previousScreen == 9) {
                    setState(9);
                } else if (previousScreen == 32) {
                    setState(32);
                } else if (currentScreen == 23) {
                    setState(11);
                }
                dirty = true;
                redrawNeeded = true;
                paused = true;
                return;
            }
        }
    }

    private static boolean moveCursor(int[] items) {
        // Keys 13 and 3 step back and keys 14 and 9 step forward, both wrapping around the list.
        // Any other key changes nothing and returns false.
        if (keyCode != 13 && keyCode != 3) {
            if (keyCode != 14 && keyCode != 9) {
                return false;
            }
            selectedIndex++;
            if (selectedIndex > items.length - 1) {
                selectedIndex = 0;
            }
            dirty = true;
            frameSprite.resetAnimation(1);
            redrawNeeded = true;
            return true;
        }
        selectedIndex--;
        // on currentScreen 11 the first entry is skipped while the input is short or has '#' as its second character
        if (selectedIndex == 0 && currentScreen == 11 && (playerName.length() < 3 || playerName.charAt(1) == '#')) {
            selectedIndex--;
        }
        if (selectedIndex < 0) {
            selectedIndex = items.length - 1;
        }
        dirty = true;
        frameSprite.resetAnimation(1);
        redrawNeeded = true;
        return true;
    }

    private static void drawNames(int rightLabel, int leftLabel) {
        // The right label index comes first in the parameter list. Labels of length 0 or 1 draw
        // nothing.
        String leftText = messages[leftLabel];
        String rightText = messages[rightLabel];
        smallFont.setPalette(3);
        if (leftText.length() > 1) {
            // label 208 is shown as an icon instead of text
            if (leftLabel == 208) {
                iconSprite.drawFrame(graphics, 6, 4, 204 - spriteHeight(iconSprite, 6), 0);
            } else {
                frameSprite.drawFrame(graphics, leftSoftKeyFrame, 0, 204, 0);
                // measureText sets the shared Sprite.textWidth, so it must run just before the
                // matching drawString.
                smallFont.measureText(leftText.getBytes());
                // Anchor 36 is bottom-left. The text is centred inside the left soft key frame.
                smallFont.drawString(leftText, (spriteWidth(frameSprite, leftSoftKeyFrame) - Sprite.textWidth) / 2, 203, 36);
            }
        }
        if (rightText.length() > 1) {
            if (rightLabel == 208) {
                iconSprite.drawFrame(graphics, 6, 167, 204 - spriteHeight(iconSprite, 6), 0);
                return;
            }
            frameSprite.drawFrame(graphics, rightSoftKeyFrame, 176, 204, 0);
            smallFont.measureText(rightText.getBytes());
            // Anchor 40 is bottom-right, so x is the text's right edge. With a frame width of 60
            // and text width of 20, x = 156 and the text spans 136..156, centred on 146.
            smallFont.drawString(rightText, 176 - spriteWidth(frameSprite, rightSoftKeyFrame) / 2 + Sprite.textWidth / 2, 203, 40);
        }
    }

    private void drawBanner(int mode) {
        drawBannerWithArrow(mode, 0);
    }

    private static void drawBannerWithArrow(int mode, int arrow) {
        // An arrow of 1 to 3 selects panel frame 22, 85 or 86 on a lighter fill. Any other
        // positive value draws only the banner.
        if (arrow > 0) {
            graphics.setColor(7149312);
            // The outline uses height - 1 and the fill height - 2, which keeps both inside panel
            // frame 21's height.
            graphics.drawRect(0, 0, 175, spriteHeight(background, 21) - 1);
            graphics.setColor(16381132);
            graphics.fillRect(1, 1, 174, spriteHeight(background, 21) - 2);
            switch (arrow) {
                case 1:
                    background.drawFrame(graphics, 22, 88, 38, 0);
                    break;
                case 2:
                    background.drawFrame(graphics, 85, 88, 38, 0);
                    break;
                case 3:
                    background.drawFrame(graphics, 86, 88, 38, 0);
                    break;
                default:
                    break;
            }
        } else {
            graphics.setColor(7149312);
            graphics.drawRect(0, 0, 175, spriteHeight(background, 21) + 0 - 1);
            graphics.setColor(16711620);
            graphics.fillRect(1, 1, 174, spriteHeight(background, 21) + 0 - 2);
        }
        if (mode == 3) {
            textFont.setPalette(2);
            // The ">>" is right-anchored at x = 175. The font mode goes back to 1 afterwards.
            textFont.drawString(">>", 175, 37, 40);
            textFont.setPalette(1);
        }
    }

    private static void drawTitle(String word) {
        String capitals = word.toUpperCase();
        tileSprite.setPalette(0);
        textFont.setPalette(0);
        // The word must have at least 9 characters. Tile x is 11 + i * (w + 3), so with w = 14 the
        // tiles start at 11, 28, 45 and so on.
        for (int i = 0; i < 9; i++) {
            tileSprite.drawFrame(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
            textFont.drawString("" + capitals.charAt(i),
                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), 3);
        }
    }

    // Shows the word built from the rack letters; returns true once the whole word is shown.
    private boolean animateWordMatch(String letters, String word, boolean instant) {
        String upperLetters = letters.toUpperCase();
        String upperWord = word.toUpperCase();
        if (!instant) {
            // Outside instant mode, the animation advances only on every 4th call. The other calls
            // draw nothing and return false.
            if (++counters[0] % 4 == 0) {
                switch (counters[1]) {
                    case 0:
                        tileSprite.setPalette(0);
                        textFont.setPalette(0);
                        // Step 0 draws the full rack and frees all 9 letters. The rack string and
                        // letterUsed must both cover at least 9 entries.
                        for (int i = 0; i < 9; i++) {
                            letterUsed[i] = true;
                            tileSprite.drawFrame(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                            textFont.drawString("" + upperLetters.charAt(i),
                                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), 3);
                        }
                        animTicks = 0;
                        counters[1]++;
                        return false;
                    case 1:
                        // Each advancing call reveals one more word letter and marks its rack tile
                        // as used. A word longer than the rack would index past the 9 tiles drawn
                        // here.
                        if (animTicks < upperWord.length()) {
                            letterUsed[findLetter(upperWord.charAt(animTicks), upperLetters, letterUsed)] = false;
                            for (int i = 0; i < 9; i++) {
                                if (i <= animTicks) {
                                    // The word row is drawn at y = 81 - h + 24, where h is the
                                    // tile height. The rack row stays at y = 81.
                                    tileSprite.drawFrame(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81 - spriteHeight(tileSprite, 26) - -24, 0);
                                    textFont.drawString("" + upperWord.charAt(i),
                                            11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1),
                                            80 - spriteHeight(tileSprite, 26) - -24 + (spriteHeight(tileSprite, 26) >> 1), 3);
                                }
                                // Used tiles are drawn with tile mode 1 and font mode 3. Both
                                // modes go back to 0 right after each tile, so the next tile is
                                // not drawn in the used style.
                                if (!letterUsed[i]) {
                                    tileSprite.setPalette(1);
                                    textFont.setPalette(3);
                                }
                                tileSprite.drawFrame(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                                textFont.drawString("" + upperLetters.charAt(i),
                                        11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), 3);
                                tileSprite.setPalette(0);
                                textFont.setPalette(0);
                            }
                            playSound(11);
                            animTicks++;
                            return false;
                        }
                        // Once the whole word is shown, letterUsed is rebuilt from scratch. That
                        // makes the final frame independent of what the step calls left behind.
                        finished = true;
                        for (int i = 0; i < 9; i++) {
                            letterUsed[i] = true;
                        }
                        for (int i = 0; i < upperWord.length(); i++) {
                            letterUsed[findLetter(upperWord.charAt(i), upperLetters, letterUsed)] = false;
                            tileSprite.drawFrame(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81 - spriteHeight(tileSprite, 26) - -24, 0);
                            textFont.drawString("" + upperWord.charAt(i),
                                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1),
                                    80 - spriteHeight(tileSprite, 26) - -24 + (spriteHeight(tileSprite, 26) >> 1), 3);
                        }
                        for (int i = 0; i < 9; i++) {
                            if (!letterUsed[i]) {
                                tileSprite.setPalette(1);
                                textFont.setPalette(3);
                            }
                            tileSprite.drawFrame(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                            textFont.drawString("" + upperLetters.charAt(i),
                                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), 3);
                            tileSprite.setPalette(0);
                            textFont.setPalette(0);
                        }
                        counters[1] = 0;
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }
        // Instant mode draws the finished state in one call and does not set finished.
        tileSprite.setPalette(0);
        textFont.setPalette(0);
        for (int i = 0; i < 9; i++) {
            letterUsed[i] = true;
        }
        for (int i = 0; i < upperWord.length(); i++) {
            letterUsed[findLetter(upperWord.charAt(i), upperLetters, letterUsed)] = false;
            tileSprite.drawFrame(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81 - spriteHeight(tileSprite, 26) - -24, 0);
            textFont.drawString("" + upperWord.charAt(i),
                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 - spriteHeight(tileSprite, 26) - -24 + (spriteHeight(tileSprite, 26) >> 1), 3);
        }
        for (int i = 0; i < 9; i++) {
            if (!letterUsed[i]) {
                tileSprite.setPalette(1);
                textFont.setPalette(3);
            }
            tileSprite.drawFrame(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
            textFont.drawString("" + upperLetters.charAt(i),
                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), 3);
            tileSprite.setPalette(0);
            textFont.setPalette(0);
        }
        counters[1] = 0;
        return true;
    }

    // Index of the first still free occurrence of the letter in the rack.
    private static int findLetter(char letter, String letters, boolean[] free) {
        // The loop ends only on a free slot. A miss from indexOf falls back to slot 0, so every
        // letter of the word needs a free occurrence in the rack. Searching from index + 1 skips
        // used duplicates: with rack "AAB", the word "AA" takes slot 0 and then slot 1.
        int index = -1;
        do {
            int found;
            index = (found = letters.indexOf(letter, index + 1)) > -1 ? found : 0;
        } while (!free[index]);
        if (index > -1) {
            return index;
        }
        return 0;
    }

    // Slides in the player avatars and counts the round scores up; returns true when finished.
    private boolean animateScores() {
        bigFont.setPalette(0);
        // Steps run by counters[1]: step 0 clears the currentScreen; steps 1-4 widen the clip by 44 px
        // per step to the full 176; steps 5-9 slide the avatars in; steps 10-12 drop the names and
        // old totals in; steps 13-22 hold; steps 23-44 count the scores up.
        if (counters[1] == 0) {
            graphics.setClip(0, 0, 176, 204);
            drawBackground(false);
            counters[0] = 0;
        } else if (counters[1] < 5) {
            graphics.setClip(0, 204 - (102 + spriteHeight(backgroundSprite, 5) >> 1) - 3 - bigFont.getLineHeight(0) - 3, counters[1] * 44,
                    spriteHeight(backgroundSprite, 5) + 9 + bigFont.getLineHeight(0) + bigFont.getLineHeight(0) + 3 + 10);
            drawBackground(false);
            drawScorePanel();
            graphics.setClip(0, 0, 176, 204);
        } else if (counters[1] < 10) {
            if (resumed) {
                drawBackground(false);
                drawScorePanel();
            }
            drawBackground(false);
            drawScorePanel();
            graphics.setClip(0, 0, 176, 204);
            // The offset (9 - step) * 22 is 88 px at step 5 and 0 at step 9. Because shift binds
            // looser than minus, the left x is (88 - w) >> 1, which centres the avatar in the left
            // half. With w = 40 that gives 24.
            backgroundSprite.drawFrame(graphics, lastSelection + 5, (88 - spriteWidth(backgroundSprite, 5) >> 1) - (9 - counters[1]) * 22, 204 - (102 + spriteHeight(backgroundSprite, 5) >> 1) - bigFont.getLineHeight(0) - 3, 0);
            backgroundSprite.drawFrame(graphics, currentIndex + 5, 176 - (88 + spriteWidth(backgroundSprite, 5) >> 1) + (9 - counters[1]) * 22,
                    204 - (102 + spriteHeight(backgroundSprite, 5) >> 1) - bigFont.getLineHeight(0) - 3, 0);
        } else if (counters[1] < 13) {
            graphics.setClip(0, 0, 176, 204);
            drawBackground(false);
            drawScorePanel();
            backgroundSprite.drawFrame(graphics, lastSelection + 5, 88 - spriteWidth(backgroundSprite, 5) >> 1, 204 - (102 + spriteHeight(backgroundSprite, 5) >> 1) - bigFont.getLineHeight(0) - 3, 0);
            // 176 - ((88 + w) >> 1) centres the avatar in the right half. With w = 40 that gives
            // 112, whose span of 112..152 sits evenly inside 88..176.
            backgroundSprite.drawFrame(graphics, currentIndex + 5, 176 - (88 + spriteWidth(backgroundSprite, 5) >> 1), 204 - (102 + spriteHeight(backgroundSprite, 5) >> 1) - bigFont.getLineHeight(0) - 3, 0);
            smallFont.setPalette(1);
            smallFont.drawString(enteredText.trim().toUpperCase(), 44,
                    204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3 - bigFont.getLineHeight(0) - 3 + 0, 17);
            smallFont.drawString(acceptedText.trim().toUpperCase(), 132,
                    204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3 - bigFont.getLineHeight(0) - 3 + 0, 17);
            bigFont.drawString("" + (totalPoints[0] - playerScores[0]), 44,
                    204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3 + (12 - counters[1]) * 12, 17);
            bigFont.drawString("" + (totalPoints[1] - playerScores[1]), 132,
                    204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3 + (12 - counters[1]) * 12, 17);
        } else if (counters[1] < 23) {
            graphics.setClip(0, 0, 176, 204);
            drawBackground(false);
            drawScorePanel();
            backgroundSprite.drawFrame(graphics, lastSelection + 5, 88 - spriteWidth(backgroundSprite, 5) >> 1, 204 - (102 + spriteHeight(backgroundSprite, 5) >> 1) - bigFont.getLineHeight(0) - 3, 0);
            backgroundSprite.drawFrame(graphics, currentIndex + 5, 176 - (88 + spriteWidth(backgroundSprite, 5) >> 1), 204 - (102 + spriteHeight(backgroundSprite, 5) >> 1) - bigFont.getLineHeight(0) - 3, 0);
            smallFont.setPalette(1);
            smallFont.drawString(enteredText.trim().toUpperCase(), 44,
                    204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3 - bigFont.getLineHeight(0) - 3 + 0, 17);
            smallFont.drawString(acceptedText.trim().toUpperCase(), 132,
                    204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3 - bigFont.getLineHeight(0) - 3 + 0, 17);
            bigFont.drawString("" + (totalPoints[0] - playerScores[0]), 44,
                    204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3, 17);
            bigFont.drawString("" + (totalPoints[1] - playerScores[1]), 132,
                    204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3, 17);
            // Reset here so the count-up phase starts its tick count at 1.
            counters[0] = 0;
        } else {
            graphics.setClip(0, 0, 176, 204);
            // The sound plays once, on the first count-up tick, and only if either player scored
            // this round.
            if (counters[0] == 0 && (playerScores[0] > 0 || playerScores[1] > 0)) {
                playSound(9);
            }
            drawBackground(false);
            drawScorePanel();
            backgroundSprite.drawFrame(graphics, lastSelection + 5, 88 - spriteWidth(backgroundSprite, 5) >> 1, 204 - (102 + spriteHeight(backgroundSprite, 5) >> 1) - bigFont.getLineHeight(0) - 3, 0);
            backgroundSprite.drawFrame(graphics, currentIndex + 5, 176 - (88 + spriteWidth(backgroundSprite, 5) >> 1), 204 - (102 + spriteHeight(backgroundSprite, 5) >> 1) - bigFont.getLineHeight(0) - 3, 0);
            smallFont.setPalette(1);
            smallFont.drawString(enteredText.trim().toUpperCase(), 44,
                    204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3 - bigFont.getLineHeight(0) - 3 + 0, 17);
            smallFont.drawString(acceptedText.trim().toUpperCase(), 132,
                    204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3 - bigFont.getLineHeight(0) - 3 + 0, 17);
            counters[0]++;
            // count each score up from its old total by the points of this round
            bigFont.drawString("" + (totalPoints[0] - playerScores[0] + (counters[0] > playerScores[0] ? playerScores[0] : counters[0])),
                    44, 204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3, 17);
            bigFont.drawString("" + (totalPoints[1] - playerScores[1] + (counters[0] > playerScores[1] ? playerScores[1] : counters[0])),
                    132, 204 - (102 - spriteHeight(backgroundSprite, 5) >> 1) + 3, 17);
        }
        // One call is one step. The method returns true after step 44 and leaves counters[1] at 0
        // for the next run.
        if (++counters[1] > 44) {
            counters[1] = 0;
            return true;
        }
        return false;
    }

    private static void drawScorePanel() {
        // The panel's y matches the avatar rows, 204 - ((102 + h) >> 1), less 3. With h = 40 that
        // is 130.
        frameSprite.drawFrame(graphics, 5, 88, 204 - (102 + spriteHeight(backgroundSprite, 5) >> 1) - 3, 0);
    }

    // Reveals the six tile values one by one, then counts up the bonus; returns true when finished.
    private static boolean animateTiles() {
        switch (counters[1]) {
            case 0:
                // Step 0 repaints the panel for 6 ticks before the tile reveal starts.
                if (counters[0] < 6) {
                    background.drawFrame(graphics, 21, 88, 40, 0);
                    counters[0]++;
                } else {
                    counters[0] = 0;
                    counters[1]++;
                    tileSprite.resetAnimation(0);
                    frameDelay = 0;
                }
                return false;
            case 1:
                if (resumed) {
                    background.drawFrame(graphics, 21, 88, 40, 0);
                    for (int i = 0; i < counters[0]; i++) {
                        tileSprite.drawFrame(graphics, 3, 5 + i * (spriteWidth(tileSprite, 3) + 1), 4, 0);
                        bigFont.setPalette(0);
                        // The value is drawn at the tile's x plus half of (w + 1), minus 1. Anchor
                        // 3 centres it both ways. cardValues needs at least 6 entries.
                        bigFont.drawString("" + cardValues[i],
                                5 + i * (spriteWidth(tileSprite, 3) + 1) + (spriteWidth(tileSprite, 3) + 1 >> 1) + 1 - 2, 4 + (spriteHeight(tileSprite, 3) >> 1) + 2, 3);
                    }
                }
                graphics.setColor(0);
                // This clears the bonus box to the right of the six tiles. Its x is 5 + 6 * (w +
                // 1) + 1, so with w = 24 it is 156.
                graphics.fillRect(5 + 6 * (spriteWidth(tileSprite, 3) + 1 + 0) + 1, 4, spriteWidth(tileSprite, 14), spriteHeight(tileSprite, 14));
                if (counters[0] < 6) {
                    // Frames up to getLastFrame play the flip animation. Frame last + 1 means it
                    // has finished and the value is shown.
                    if (tileSprite.getAnimationFrame(0) < tileSprite.getLastFrame(0) + 1) {
                        if (tileSprite.getAnimationFrame(0) == 0) {
                            playSound(19);
                        }
                        tileSprite.drawAnimation(0, graphics, 5 + counters[0] * (spriteWidth(tileSprite, 3) + 1), 4, false);
                    } else if (tileSprite.getAnimationFrame(0) == tileSprite.getLastFrame(0) + 1) {
                        if (resumed) {
                            tileSprite.drawFrame(graphics, 3, 5 + counters[0] * (spriteWidth(tileSprite, 3) + 1), 4, 0);
                        }
                        bigFont.setPalette(0);
                        bigFont.drawString("" + cardValues[counters[0]],
                                5 + counters[0] * (spriteWidth(tileSprite, 3) + 1) + (spriteWidth(tileSprite, 3) + 1 >> 1) + 1 - 2, 4 + (spriteHeight(tileSprite, 3) >> 1) + 2,
                                3);
                        // frameDelay is set to -1 and then incremented, so every tile starts again
                        // at 0. Each value is held for 5 ticks (frameDelay 0..4) before the next
                        // tile starts.
                        if (frameDelay > 3) {
                            counters[0]++;
                            tileSprite.resetAnimation(0);
                            frameDelay = -1;
                        }
                        frameDelay++;
                    }
                } else {
                    counters[0] = 0;
                    counters[1]++;
                    tileSprite.resetAnimation(1);
                }
                return false;
            case 2:
                if (resumed) {
                    background.drawFrame(graphics, 21, 88, 40, 0);
                    for (int i = 0; i < 6; i++) {
                        tileSprite.drawFrame(graphics, 3, 5 + i * (spriteWidth(tileSprite, 3) + 1), 4, 0);
                        bigFont.setPalette(0);
                        bigFont.drawString("" + cardValues[i],
                                5 + i * (spriteWidth(tileSprite, 3) + 1) + (spriteWidth(tileSprite, 3) + 1 >> 1) + 1 - 2, 4 + (spriteHeight(tileSprite, 3) >> 1) + 2, 3);
                    }
                } else {
                    // In the full-redraw branch the counter does not advance, so that tick only
                    // repaints.
                    if (counters[0] == 0) {
                        playSound(16);
                    }
                    bigFont.setPalette(1);
                    graphics.setColor(0);
                    graphics.fillRect(5 + 6 * (spriteWidth(tileSprite, 3) + 1 + 0) + 1, 4, spriteWidth(tileSprite, 14), spriteHeight(tileSprite, 14));
                    // Multiplying before dividing keeps the quarters exact in integers. With a
                    // bonus of 10 the box shows 0, 2, 5, 7, 10.
                    bigFont.drawString("" + (counters[0] * baseScore / 4),
                            5 + 6 * (spriteWidth(tileSprite, 3) + 1 + 0) + 1 + (spriteWidth(tileSprite, 14) >> 1), 4 + (spriteHeight(tileSprite, 14) >> 1) + 2, 3);
                    bigFont.setPalette(0);
                    if (++counters[0] > 4) {
                        counters[0] = 0;
                        counters[1]++;
                    }
                }
                return false;
            case 3:
                // One extra tick passes before the whole sequence resets and reports completion.
                if (counters[0] < 1) {
                    counters[0]++;
                    return false;
                }
                tileSprite.resetAnimation(1);
                counters[0] = 0;
                counters[1] = 0;
                return true;
            default:
                return false;
        }
    }

    /**
     * Intro sequence, one step per call. counters[1] is the phase, counters[0] is the step inside
     * it and animFrame is the hold timer. The method returns false only on the call that leaves
     * phase 3, which parks counters[1] at 4. Any later call skips the switch, restores the full
     * clip and returns true. Unlike animateWord and updateSelection, it never resets the counters
     * to 0.
     */
    private boolean updateIntro() {
        switch (counters[1]) {
            case 0:
                fillBlack();
                drawBackground(false);
                counters[1]++;
                counters[0] = 0;
                animFrame = 0;
                break;
            case 1:
                if (practiceMode) {
                    // Seven slide steps move the label 14 px right each, x = 0, 14 ... 84. The
                    // clip covers only the label row above y = 25, so each step repaints that
                    // strip alone.
                    if (counters[0] < 7) {
                        graphics.setClip(0, 25 - smallFont.getLineHeight(0), 176, smallFont.getLineHeight(0));
                        drawBackground(false);
                        smallFont.drawString(messages[42].toUpperCase() + " " + round, counters[0] * 14, 25, 33);
                        counters[0]++;
                    } else {
                        animFrame++;
                        if (animFrame > 16) {
                            drawBackground(false);
                            counters[1]++;
                            counters[0] = 0;
                            animFrame = 0;
                        } else if (counters[0] > 5) {
                            // Stepping back to 6 makes the next call redraw the label at x = 84
                            // and climb to 7 again. So the hold alternates redraw and wait, and
                            // animFrame rises only on the waiting calls: about 34 calls before
                            // phase 2.
                            counters[0]--;
                        }
                    }
                } else if (roundType == 2 && cursorPos == 1) {
                    if (counters[0] < 7) {
                        graphics.setClip(0, 25 - smallFont.getLineHeight(0), 176, smallFont.getLineHeight(0));
                        drawBackground(false);
                        smallFont.drawString(messages[41].toUpperCase() + " " + round, counters[0] * 14, 25, 33);
                        graphics.setClip(88 - (spriteWidth(buttonSprite, 4 + (round - 1)) >> 1) - 10, 153, spriteWidth(buttonSprite, 4 + (round - 1)) + 10,
                                spriteHeight(buttonSprite, 4 + (round - 1)));
                        drawBackground(false);
                        // The button frame round + 3 needs round >= 1. Its y runs from 153 -
                        // 6*(h/6) at step 0 to 153 at step 6: with h = 24 that is 129, 133 ...
                        // 153. The clip set just before starts at y 153, so only the part below
                        // that line shows.
                        buttonSprite.drawFrame(graphics, 4 + (round - 1), 88, 153 - (6 - counters[0]) * (spriteHeight(buttonSprite, 4 + (round - 1)) / 6), 0);
                        counters[0]++;
                    } else {
                        animFrame++;
                        if (animFrame > 16) {
                            graphics.setClip(0, 51, 176, smallFont.getLineHeight(0));
                            drawBackground(false);
                            counters[1]++;
                            counters[0] = 0;
                            animFrame = 0;
                        }
                    }
                } else {
                    animFrame++;
                    if (animFrame > 16) {
                        drawBackground(false);
                        counters[1]++;
                        counters[0] = 0;
                        animFrame = 0;
                    }
                }
                break;
            case 2:
                // animFrame was reset to 0 on entering this phase, so the sound plays only on the
                // second call of phase 2. A roundType outside 1..3 plays nothing and draws no
                // title.
                if (animFrame == 1) {
                    switch (roundType) {
                        case 1:
                            playSound(29);
                            break;
                        case 2:
                            playSound(27);
                            break;
                        case 3:
                            playSound(25);
                            break;
                    }
                }
                // the title text blinks while the counter runs
                if (animFrame % 4 < 2) {
                    smallFont.setPalette(0);
                    switch (roundType) {
                        case 1:
                            smallFont.drawString(messages[27], 88, 33, 17);
                            smallFont.drawString(messages[28], 88, 58, 17);
                            break;
                        case 2:
                            smallFont.drawString(messages[29], 88, 33, 17);
                            smallFont.drawString(messages[30], 88, 58, 17);
                            break;
                        case 3:
                            if (hasExtra) {
                                smallFont.drawString(messages[31], 88, 33, 17);
                                smallFont.drawString(messages[32], 88, 58, 17);
                            } else smallFont.drawString(messages[32], 88, 33, 17);
                            break;
                    }
                } else {
                    // On off frames the title area y 33..135 is repainted to erase the text. With
                    // animFrame % 4 the text is shown for two calls and hidden for two.
                    graphics.setClip(0, 33, 176, 102);
                    drawBackground(false);
                }
                animFrame++;
                // Phase 2 lasts 17 calls (animFrame 0..16).
                if (animFrame > 16) {
                    counters[1]++;
                    animFrame = 0;
                }
                break;
            case 3:
                counters[1]++;
                counters[0] = 0;
                return false;
        }
        // Every exit from the switch except phase 3 restores the full 176x204 clip, so the clips
        // set above never carry into the next frame.
        graphics.setClip(0, 0, 176, 204);
        return true;
    }

    // Draws n wrapped text entries starting at message index word, stacked below each other.
    private static void showTextRange(int word, int n) {
        // Entry i is placed at y = 36 + (lines wrapped so far) * (line height + lineGap) +
        // 6*i. With a 10 px line height and spacing 2, a first entry that wraps to 2 lines puts
        // the second at 36 + 24 + 6 = 66. n = 0 draws no entries but still draws the frame and the
        // labels.
        background.drawFrame(graphics, 1, 88, 102, 0);
        background.drawFrame(graphics, 4, 88, 102, 0);
        frameSprite.drawFrame(graphics, 6, 88, 102, 0);
        backgroundSprite.drawFrame(graphics, 2, 22, 1, 0);
        textFont.setPalette(0);
        textFont.lineSpacing = lineGap;
        int lines = 0;
        for (int i = 0; i < n; i++) {
            charWidths = textFont.wrapText(messages[word + i].trim().toUpperCase(), 128, textFont.getLineHeight(0) + lineGap);
            // The string drawn must be the same trimmed, upper-cased text given to wrapText,
            // because charWidths describes that exact text.
            textFont.drawWrappedText(graphics, messages[word + i].trim().toUpperCase().getBytes(), charWidths, 24, 36 + lines * (textFont.getLineHeight(0) + lineGap) + i * 6, 0, -1, 20);
            // the first entry holds the number of wrapped lines
            lines += charWidths[0];
        }
        smallFont.drawString(messages[91], 88, 203, 33);
        smallFont.setPalette(0);
        switch (roundType) {
            case 1:
                smallFont.drawString(messages[27], 105, 14, 17);
                smallFont.drawString(messages[28], 105, 26, 17);
                break;
            case 2:
                smallFont.drawString(messages[29], 105, 14, 17);
                smallFont.drawString(messages[30], 105, 26, 17);
                break;
            case 3:
                if (hasExtra) {
                    smallFont.drawString(messages[31], 105, 14, 17);
                    smallFont.drawString(messages[32], 105, 26, 17);
                } else smallFont.drawString(messages[32], 105, 14, 17);
                break;
        }
        drawNames(210, 208);
    }

    /**
     * Nine letter tiles. Each tile plays tileSprite animation 3 to its end, then its letter from
     * alphabet is drawn and the next tile starts, so alphabet needs at least 9 characters. Returns
     * true once, after one idle call, and resets both counters to 0.
     */
    private static boolean animateWord() {
        switch (counters[1]) {
            case 0:
                // resumed restarts the tile animation after a pause, and clearing it keeps the
                // restart to a single call.
                if (resumed) {
                    tileSprite.resetAnimation(3);
                    resumed = false;
                }
                if (counters[0] < 9) {
                    if (tileSprite.getAnimationFrame(3) < tileSprite.getLastFrame(3) + 1) {
                        tileSprite.drawAnimation(3, graphics, 11 + counters[0] * (spriteWidth(tileSprite, 30) + 2), 138, false);
                    } else {
                        bigFont.setPalette(0);
                        // Tile k sits at x = 11 + k*(w + 2), where w is the width of frame 30.
                        // With w = 16 the tiles start at 11, 29 ... 155, and the letter is centred
                        // on the tile.
                        bigFont.drawString(("" + alphabet.charAt(counters[0])).toUpperCase(), 11 + counters[0] * (spriteWidth(tileSprite, 30) + 2) + (spriteWidth(tileSprite, 30) >> 1),
                                138 + (spriteHeight(tileSprite, 30) >> 1), 3);
                        counters[0]++;
                        tileSprite.resetAnimation(3);
                    }
                } else {
                    counters[0] = 0;
                    counters[1]++;
                }
                return false;
            case 1:
                if (counters[0] < 1) {
                    counters[0]++;
                    return false;
                } else {
                    counters[0] = 0;
                    counters[1] = 0;
                    return true;
                }
        }
        return false;
    }

    /**
     * Fills n/max of the width w: n = 3, max = 4, w = 80 gives 60 px. Multiplying before dividing
     * keeps small fractions from truncating to 0. max = 0 throws ArithmeticException. An n above
     * max is cut off at w by the clip. The clip is left at full screen, not at the caller's clip.
     */
    private static void drawProgressBar(int x, int y, int w, int h, int n, int max, boolean clearBackground, boolean bloodMode) {
        if (clearBackground) {
            graphics.setColor(0);
            graphics.fillRect(x, y + 0, w, h);
        }
        graphics.setClip(x, y + 0, w, h + 3);
        if (bloodMode) graphics.setColor(0xff0000);
        else graphics.setColor(0xff);
        graphics.fillRect(x, y + 0, n * w / max, h);
        graphics.setClip(0, 0, 176, 204);
    }

    // Interlaced wipe: even and odd lines slide in from opposite sides over six steps.
    private boolean drawWipe(int x, int y, int w, int h, int n, boolean fromRight) {
        // Call with n = 1 ... 7. n == 1 also releases the player and plays sound 14 from the right
        // or 15 from the left. n*w/6 reaches w at n = 6; with w = 176 and n = 3 each set covers 88
        // px. Step 7 from the left redraws the background and returns true.
        graphics.setClip(0, 0, 176, 204);
        if (n == 1) {
            if (fromRight) {
                releasePlayer();
                playSound(14);
            } else {
                releasePlayer();
                playSound(15);
            }
        }
        if (n <= 6) {
            graphics.setColor(0x6610ff);
            // Even rows (y, y+2 ...) take the first colour and odd rows the second. The odd loop
            // stops at y + h - 1 so row i + 1 stays inside the box.
            for (int i = y; i < y + h; i += 2) {
                if (fromRight) graphics.drawLine(x + w - n * w / 6, i, x + w, i);
                else graphics.drawLine(x, i, x + w - n * w / 6, i);
            }
            graphics.setColor(0xfc78ff);
            for (int i = y; i < y + h - 1; i += 2) {
                if (fromRight) graphics.drawLine(x, i + 1, x + n * w / 6, i + 1);
                else graphics.drawLine(x + n * w / 6, i + 1, x + w, i + 1);
            }
        } else {
            if (!fromRight && n == 7) {
                graphics.setClip(0, 0, 176, 204);
                drawBackground(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Two rows of four slots with index 4*i + j (0..7). Column centres sit at 22, 66, 110 and 154,
     * 44 px apart. Row 0 ends 6 px above y = 61 and row 1 starts at y = 67. The selected slot
     * takes precedence over a lock: frames 1 and 15 go under its icon 5 + index.
     */
    private static void drawSlots() {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 4; j++) {
                if (4 * i + j >= 8) continue;
                if (4 * i + j == selectedIndex) {
                    if (i == 0) {
                        backgroundSprite.drawFrame(graphics, 1, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 61 - spriteHeight(backgroundSprite, 5) - 6 - 0, 0);
                        backgroundSprite.drawFrame(graphics, 15, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 61 - spriteHeight(backgroundSprite, 5) - 6 - 0, 0);
                        backgroundSprite.drawFrame(graphics, 5 + (4 * i + j), 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 61 - spriteHeight(backgroundSprite, 5) - 6 - 0, 0);
                    } else {
                        backgroundSprite.drawFrame(graphics, 1, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 67, 0);
                        backgroundSprite.drawFrame(graphics, 15, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 67, 0);
                        backgroundSprite.drawFrame(graphics, 5 + (4 * i + j), 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 67, 0);
                    }
                } else {
                    if (i == 0) {
                        // blockedIndices[0] is compared to the column j, which equals the index in
                        // row 0. blockedIndices[1] below is compared to the full index, so it must
                        // be 4..7 to match. While cellFilled[7] (row 0) or cellFilled[8] (row 1)
                        // is false, the blocked slot shows lock frame 16 or 17 with frameSprite
                        // frame 0 instead of its icon.
                        if (blockedIndices[0] == j) {
                            backgroundSprite.drawFrame(graphics, 0, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 61 - spriteHeight(backgroundSprite, 5) - 6, 0);
                            if (!cellFilled[7]) {
                                backgroundSprite.drawFrame(graphics, 16, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 61 - spriteHeight(backgroundSprite, 5) - 6, 0);
                                frameSprite.drawFrame(graphics, 0, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 61 - spriteHeight(backgroundSprite, 5) - 6, 0);
                            } else {
                                backgroundSprite.drawFrame(graphics, 5 + (4 * i + j), 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 61 - spriteHeight(backgroundSprite, 5) - 6, 0);
                            }
                        } else {
                            backgroundSprite.drawFrame(graphics, 0, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 61 - spriteHeight(backgroundSprite, 5) - 6, 0);
                            backgroundSprite.drawFrame(graphics, 5 + (4 * i + j), 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 61 - spriteHeight(backgroundSprite, 5) - 6, 0);
                        }
                    } else {
                        if (blockedIndices[1] == 4 * i + j) {
                            backgroundSprite.drawFrame(graphics, 0, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 67, 0);
                            if (!cellFilled[8]) {
                                backgroundSprite.drawFrame(graphics, 17, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 67, 0);
                                frameSprite.drawFrame(graphics, 0, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 67, 0);
                            } else {
                                backgroundSprite.drawFrame(graphics, 5 + (4 * i + j), 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 67, 0);
                            }
                        } else {
                            backgroundSprite.drawFrame(graphics, 0, 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 67, 0);
                            backgroundSprite.drawFrame(graphics, 5 + (4 * i + j), 22 - (spriteWidth(backgroundSprite, 5) >> 1) + j * 44, 67, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Four-phase selection redraw, one phase per call. Returns true after phase 3 and resets the
     * counters to 0. Phase 0 repaints the footer strip and both slot rows, each under its own
     * clip, leaving the rest of the screen as it is.
     */
    private static boolean updateSelection() {
        switch (counters[1]) {
            case 0:
                counters[0] = 0;
                backgroundSprite.resetAnimation(1);
                graphics.setClip(0, 184 - spriteHeight(frameSprite, 3), 176, spriteHeight(frameSprite, 3) + 4);
                drawBackground();
                graphics.setClip(0, 0, 176, 204);
                graphics.setClip(0, 61 - spriteHeight(backgroundSprite, 5) - 6 - 0, 176, spriteHeight(backgroundSprite, 1) + 0);
                drawBackground();
                graphics.setClip(0, 0, 176, 204);
                graphics.setClip(0, 67, 176, spriteHeight(backgroundSprite, 1) + 0);
                drawBackground();
                graphics.setClip(0, 0, 176, 204);
                drawSlots();
                drawFooter();
                // The left half of the bottom line is cleared and names pair 210 replaces 211 only
                // when row 0's blocked slot is selected and cellFilled[7] is false. Row 1's lock
                // changes only the description text.
                if (!cellFilled[7] && selectedIndex == blockedIndices[0]) {
                    graphics.setClip(0, 204 - smallFont.getLineHeight(0) - 3, 88, smallFont.getLineHeight(0) + 2);
                    drawBackground();
                    graphics.setClip(0, 0, 176, 204);
                    drawNames(210, 206);
                } else drawNames(211, 206);
                counters[0] = 0;
                counters[1]++;
                return false;
            case 1:
                if (counters[0] < 1) {
                    counters[0]++;
                    // counters[0] is 1 here, so the clip spans all 176 px. Phase 1 draws the
                    // footer on its first call and the description on its second.
                    graphics.setClip(0, 0, counters[0] * 176, 204);
                    drawFooter();
                    graphics.setClip(0, 0, 176, 204);
                    if (!cellFilled[7] && selectedIndex == blockedIndices[0]) {
                        graphics.setClip(0, 204 - smallFont.getLineHeight(0) - 3, 88, smallFont.getLineHeight(0) + 2);
                        drawBackground();
                        graphics.setClip(0, 0, 176, 204);
                        drawNames(210, 206);
                    } else drawNames(211, 206);
                } else {
                    if (!cellFilled[7] && selectedIndex == blockedIndices[0] || !cellFilled[8] && selectedIndex == blockedIndices[1]) {
                        textFont.setPalette(2);
                        // The wrap width leaves room for the card at x = 150: 150, minus half the
                        // card width, minus a 3 px gap. A locked slot shows messages[293]; any
                        // other slot shows messages[characterBioIds[selectedIndex]].
                        charWidths = textFont.wrapText(messages[293].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                        textFont.drawWrappedText(graphics, messages[293].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(arrowSprite, 7) / 2 - 8), 0, -1, 6);
                    } else {
                        textFont.setPalette(3);
                        charWidths = textFont.wrapText(messages[characterBioIds[selectedIndex]].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                        textFont.drawWrappedText(graphics, messages[characterBioIds[selectedIndex]].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(arrowSprite, 7) / 2 - 8), 0, -1, 6);
                    }
                    cardSprites[selectedIndex].drawFrame(graphics, 0, 150, 184, 0);
                    counters[0] = 0;
                    counters[1]++;
                }
                return false;
            case 2:
                // Repaints only the right half (x 88..176) of the footer strip.
                graphics.setClip(88, 184 - spriteHeight(frameSprite, 3) + 0, 88, spriteHeight(frameSprite, 3) + 2);
                drawBackground();
                drawFooter();
                if (!cellFilled[7] && selectedIndex == blockedIndices[0] || !cellFilled[8] && selectedIndex == blockedIndices[1]) {
                    textFont.setPalette(2);
                    charWidths = textFont.wrapText(messages[293].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                    textFont.drawWrappedText(graphics, messages[293].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(arrowSprite, 7) / 2 - 8), 0, -1, 6);
                } else {
                    textFont.setPalette(3);
                    charWidths = textFont.wrapText(messages[characterBioIds[selectedIndex]].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                    textFont.drawWrappedText(graphics, messages[characterBioIds[selectedIndex]].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(arrowSprite, 7) / 2 - 8), 0, -1, 6);
                }
                if (!cellFilled[7] && selectedIndex == blockedIndices[0]) {
                    graphics.setClip(0, 204 - smallFont.getLineHeight(0) - 3, 88, smallFont.getLineHeight(0) + 2);
                    drawBackground();
                    graphics.setClip(0, 0, 176, 204);
                    drawNames(210, 206);
                } else drawNames(211, 206);
                counters[0] = 0;
                counters[1]++;
                cardSprites[selectedIndex].drawFrame(graphics, 0, 150, 184, 0);
                graphics.setClip(0, 0, 176, 204);
                return false;
            case 3:
                if (!cellFilled[7] && selectedIndex == blockedIndices[0]) {
                    graphics.setClip(0, 204 - smallFont.getLineHeight(0) - 3, 88, smallFont.getLineHeight(0) + 2);
                    drawBackground();
                    graphics.setClip(0, 0, 176, 204);
                    drawNames(210, 206);
                } else drawNames(211, 206);
                if (!cellFilled[7] && selectedIndex == blockedIndices[0] || !cellFilled[8] && selectedIndex == blockedIndices[1]) {
                    textFont.setPalette(2);
                    charWidths = textFont.wrapText(messages[293].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                    textFont.drawWrappedText(graphics, messages[293].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(arrowSprite, 7) / 2 - 8), 0, -1, 6);
                } else {
                    textFont.setPalette(3);
                    charWidths = textFont.wrapText(messages[characterBioIds[selectedIndex]].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                    textFont.drawWrappedText(graphics, messages[characterBioIds[selectedIndex]].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(arrowSprite, 7) / 2 - 8), 0, -1, 6);
                }
                cardSprites[selectedIndex].drawFrame(graphics, 0, 150, 184, 0);
                counters[0] = 0;
                counters[1] = 0;
                return true;
        }
        return false;
    }

    private static void drawFooter() {
        arrowSprite.drawFrame(graphics, 7, 88, 184 - (spriteHeight(arrowSprite, 7) - 5), 0);
    }

    private void drawBackground(boolean hasNum) {
        drawDialog(hasNum, 0, true);
    }

    private static void drawDialog(boolean hasNum, int number, boolean longNum) {
        background.drawFrame(graphics, 24, 88, 102, 0);
        if (hasNum) titleSprite.drawAnimation(number, graphics, 88, 109, longNum);
        else titleSprite.drawFrame(graphics, 0, 88, 109, 0);
        iconSprite.drawFrame(graphics, 12, 88, 109, 0);
    }

    /**
     * With a number, only the left half (x 0..88, y 42..122) is repainted while the card animates.
     * The clip is reset before arrow frame 12 so that frame is drawn unclipped.
     */
    private static void drawLeftPanel(boolean withNumber, int number, boolean longNum) {
        if (withNumber) {
            graphics.setClip(0, 42, 88, 80);
            background.drawFrame(graphics, 1, 88, 102, 0);
            iconSprite.drawFrame(graphics, 1, 88, 129, 0);
            cardSprites[8].drawAnimation(number, graphics, 10, 135, longNum);
        } else {
            background.drawFrame(graphics, 1, 88, 102, 0);
            iconSprite.drawFrame(graphics, 1, 88, 129, 0);
            cardSprites[8].drawFrame(graphics, 0, 10, 135, 0);
        }
        graphics.setClip(0, 0, 176, 204);
        iconSprite.drawFrame(graphics, 12, 88, 109, 0);
    }

    /**
     * With a number, only the right half from y 38 is repainted while the card animates.
     */
    private static void drawRightPanel(boolean withNumber, int number, boolean longNum) {
        if (withNumber) {
            graphics.setClip(88, 38, 88, 180);
            background.drawFrame(graphics, 1, 88, 102, 0);
            iconSprite.drawFrame(graphics, 9, 88, 109, 0);
            cardSprites[8].drawAnimation(number, graphics, 160, 135, longNum);
        } else {
            background.drawFrame(graphics, 1, 88, 102, 0);
            iconSprite.drawFrame(graphics, 9, 88, 109, 0);
            cardSprites[8].drawFrame(graphics, 0, 160, 135, 0);
        }
        graphics.setClip(0, 0, 176, 204);
        iconSprite.drawFrame(graphics, 12, 88, 109, 0);
    }

    private void showPanel(int i) {
        drawPanel(i);
    }

    /**
     * arg 0 draws the card at rest and rewinds animations 0 and 1, so args 1 and 2 start from
     * their first frame. Args 1 and 2 repaint only the strip y 40..124. Any other arg draws only
     * the overlay, the name and the score, and the score is always totalPoints[1], whatever
     * currentIndex is.
     */
    private void drawPanel(int arg) {
        if (arg == 0) {
            background.drawFrame(graphics, 2, 88, 102, 0);
            iconSprite.drawFrame(graphics, 7, 88, 87, 0);
            cardSprites[currentIndex].drawFrame(graphics, 0, 88, 122, 0);
            cardSprites[currentIndex].resetAnimation(0);
            cardSprites[currentIndex].resetAnimation(1);
        } else if (arg == 1) {
            graphics.setClip(0, 40, 176, 84);
            background.drawFrame(graphics, 2, 88, 102, 0);
            iconSprite.drawFrame(graphics, 7, 88, 87, 0);
            cardSprites[currentIndex].drawAnimation(0, graphics, 88, 122, false);
        } else if (arg == 2) {
            graphics.setClip(0, 40, 176, 84);
            background.drawFrame(graphics, 2, 88, 102, 0);
            iconSprite.drawFrame(graphics, 7, 88, 87, 0);
            cardSprites[currentIndex].drawAnimation(1, graphics, 88, 122, false);
        }
        drawOverlay(88, 137);
        textFont.setPalette(1);
        textFont.drawString(playerNames[currentIndex].toUpperCase(), 88, 118, 17);
        textFont.setPalette(3);
        textFont.drawString(totalPoints[1] + "", 88, 136, 17);
        graphics.setClip(0, 0, 176, 204);
    }

    private static void drawOverlay(int centerX, int y) {
        iconSprite.drawFrame(graphics, 2, centerX, y, 0);
    }

    /**
     * When skip is set the method returns before the clip reset, so the caller's clip stays in
     * force.
     */
    private static void drawOverlayIf(boolean skip, int spriteIdx, int x, int y, int frame, int clipWidth, int clipHeight) {
        if (skip) return;
        iconSprite.drawFrame(graphics, spriteIdx, x, y, frame);
        graphics.setClip(0, 0, 176, 204);
    }

    // Draws the number right-aligned with digit sprites, lowest digit first.
    private static void drawNumber(int number, int right, int bottom, boolean withBackground) {
        // Digit d is frame 73 + d. Frame 73 goes into the tens slot first, so a one-digit number
        // keeps a leading zero: 7 with right = 100 draws 73 at x 69 and 80 at x 79. Each further
        // digit moves 10 px left and overwrites that zero.
        if (withBackground) background.drawFrame(graphics, 72, right, bottom, 0);
        int tens = number;
        int x = right - 13 - 8;
        background.drawFrame(graphics, 73, right - 13 - 8 - 10, bottom + 8, 0);
        for (; tens > 0; tens /= 10) {
            background.drawFrame(graphics, 73 + tens % 10, x, bottom + 8, 0);
            x -= 10;
        }
    }

    private static void resetGame() {
        counters[0] = 0;
        counters[1] = 0;
        playerScores[0] = 0;
        playerScores[1] = 0;

        for (int idx = 0; idx < 5; ++idx) {
            if (equationTexts != null) {
                equationTexts[idx] = "";
            } else {
                equationTexts = new String[5];
                equationTexts[idx] = "";
            }
        }

        equationCount = 0;

        for (int idx = 0; idx < 11; ++idx) {
            cardValues[idx] = idx < 6 ? 0 : -1;
            letterUsed[idx] = idx < 6;
        }

        cardValues[11] = 0;
        bestResult[0] = 0;
        bestResult[1] = 0;
        baseScore = 0;
        answerStep = 0;
        flags3[0] = false;
        flags3[1] = false;
        flags3[2] = false;
        ballotIndex[0] = -1;
        ballotIndex[1] = -1;
        ballotIndex[2] = -1;
        animTicks = 0;

        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 2; ++col) {
                equationSlots[row][col] = 0;
            }
        }

        animating = false;
        animFrame = 0;
        if (tileSprite != null) {
            tileSprite.resetAnimation(1);
            tileSprite.resetAnimation(0);
        }

        cycleIndex = 0;
    }

    private static void resetRoundState() {
        counters[0] = 0;
        counters[1] = 0;
        playerScores[0] = 0;
        playerScores[1] = 0;
        animFrame = 0;
        enteredText = "";
        acceptedText = "";

        for (int idx = 0; idx < 9; ++idx) {
            counters2[idx] = 0;
            letterUsed[idx] = true;
        }

        answerIsCorrect = false;
        cpuAnswerCorrect = false;
        tileSprite.resetAnimation(2);
    }

    private void setMessage(String text, int scrollPos) {
        inputText = text;
        inputText = replaceMarker(inputText, 'p', playerName.toUpperCase());

        if (currentIndex > -1 && currentIndex < 8) {
            inputText = replaceMarker(inputText, 'c', playerNames[currentIndex].toUpperCase());
        }

        inputText = replaceMarker(inputText, 'l', Integer.toString(enteredText.length()));
        inputText = replaceMarker(inputText, 'n', Integer.toString(acceptedText.length()));
        inputText = replaceMarker(inputText, 't', Integer.toString(totalPoints[0]));
        inputText = replaceMarker(inputText, 'u', Integer.toString(totalPoints[1]));
        inputText = replaceMarker(inputText, 'r', Integer.toString(playerScores[0]));
        inputText = replaceMarker(inputText, 'w', enteredText);
        inputText = replaceMarker(inputText, 'v', acceptedText);
        inputText = inputText.replace('|', ' ');

        textFont.lineSpacing = lineGap;
        charWidths = textFont.wrapText(inputText, 176 - scrollPos - columnCount, 38);
        hitCount = 0;
        scrollY = scrollPos;

        if (!resumed) {
            textLength = 0;
        }

        keyRepeat = 0;
    }

    // Replaces the first occurrence of the marker with the value; other markers become spaces.
    private static String replaceMarker(String s, char marker, String value) {
        int index;
        if ((index = s.indexOf(marker)) > 0) {
            String replaced = s.replace(marker, ' ');
            s = new StringBuffer().append(replaced.substring(0, index)).append(value).append(replaced.substring(index + 1, replaced.length())).toString();
        } else if (index == 0) {
            String replaced = s.replace(marker, ' ');
            s = new StringBuffer().append(value).append(replaced.substring(index + 1, replaced.length())).toString();
        }

        return s;
    }

    private void updateText() {
        if (resumed) {
            textFont.setPalette(1);
        }

        if (answered) {
            if (fastMode) {
                if (!isSoundPlaying(7)) {
                    playSound(30);
                    answered = false;
                }
            } else if (!isSoundPlaying(0)) {
                playSound(35);
                answered = false;
            }
        }

        if (bonusMusicPlayed && !isSoundPlaying(33)) {
            bonusMusicPlayed = false;
        }

        if (redrawNeeded) {
            textLength = inputText.length();
        }

        if (inputText.trim().length() > 0) {
            if (cursorIndex >= 0) {
                backgroundSprite.drawFrame(graphics, 18, 8, 2, 0);
                backgroundSprite.drawFrame(graphics, cursorIndex, 8, 2, 0);
            }

            if (textLength < inputText.length()) {
                textLength += 2;
            }

            if (textLength > inputText.length()) {
                textLength = inputText.length();
            }

            textFont.setPalette(1);
            if (resumed) {
                isHelpDirty = true;
            }

            if (isHelpDirty) {
                charWidths = textFont.wrapText(inputText, 176 - scrollY - columnCount, 38);
                isHelpDirty = false;
            }

            if (textLength == inputText.length()) {
                textFont.drawWrappedText(graphics, inputText.getBytes(), charWidths, scrollY, 5, 0, 3, 20);
            } else if (charWidths[hitCount * 2 + 1] >= textLength) {
                if (exitPending) {
                    graphics.setClip(0, 0, 176, 36);
                    drawBanner(3);
                    graphics.setClip(0, 0, 176, 204);

                    for (int slot = 0; slot < hitCount; ++slot) {
                        char from = slot > 0 ? charWidths[(slot - 1) * 2 + 1] : '\u0000';
                        char to = charWidths[slot * 2 + 1];
                        textFont.drawString(inputText.substring(from, to), scrollY, slot * (textFont.getLineHeight(0) + lineGap) + 5, 20);
                    }

                    keyRepeat = hitCount > 0 ? charWidths[(hitCount - 1) * 2 + 1] : 0;
                    exitPending = false;
                }

                textFont.drawString(inputText.substring(keyRepeat, textLength).trim(), scrollY, hitCount * (textFont.getLineHeight(0) + lineGap) + 5, 20);
            } else if (hitCount < charWidths[0]) {
                keyRepeat = textLength - 2;
                ++hitCount;
                if (hitCount >= 3) {
                    inputText = inputText.substring(keyRepeat).trim();
                    setMessage(inputText, scrollY);
                    graphics.setClip(0, 0, 176, 36);
                    drawBanner(3);
                    graphics.setClip(0, 0, 176, 204);
                }
            }
        }
    }

    private static int nextWordIndex(int min, int max) {
        int slot;
        if ((slot = findEmptySlot(wordHistory)) == -1) {
            for (int idx = 0; idx < wordHistory.length - 1; ++idx) {
                wordHistory[idx] = wordHistory[idx + 1];
            }
            slot = wordHistory.length - 1;
        }

        wordHistory[slot] = (byte) (pickUniqueSlot(wordHistory, min, max) - 127);
        return wordHistory[slot] + 127;
    }

    private static int nextConundrumIndex(int min, int max) {
        int slot;
        if ((slot = findEmptySlot(conundrumHistory)) == -1) {
            for (int idx = 0; idx < conundrumHistory.length - 1; ++idx) {
                conundrumHistory[idx] = conundrumHistory[idx + 1];
            }
            slot = conundrumHistory.length - 1;
        }

        conundrumHistory[slot] = (byte) (pickUniqueSlot(conundrumHistory, min, max) - 127);
        return conundrumHistory[slot] + 127;
    }

    // A slot holding -128 is free.
    private static int findEmptySlot(byte[] slots) {
        for (int idx = 0; idx < slots.length; ++idx) {
            if (slots[idx] == -128) {
                return idx;
            }
        }

        return -1;
    }

    private static int pickUniqueSlot(byte[] slots, int min, int max) {
        int candidate;
        do {
            candidate = randomInRange(min, max);
        } while (containsSlot(slots, candidate));

        return candidate;
    }

    private static boolean containsSlot(byte[] slots, int value) {
        for (int idx = 0; idx < slots.length; ++idx) {
            if (slots[idx] + 127 == value) {
                return true;
            }
        }

        return false;
    }

    private static int randomInRange(int min, int max) {
        int span;
        return (span = max - min) <= 0 ? min : min + Math.abs(randomSource.nextInt()) % span;
    }

    private static void drawGradient(int startR, int startG, int startB, int endR, int endG, int endB, int height) {
        int steps = (height + 10 - 1) / 10;

        for (int step = 0; step <= steps; ++step) {
            int r = startR + step * (endR - startR) / steps;
            int g = startG + step * (endG - startG) / steps;
            int b = startB + step * (endB - startB) / steps;
            graphics.setColor(r, g, b);
            graphics.fillRect(0, step * 10, 176, 10);
        }
    }

    private static void drawBackground() {
        arrowSprite.drawFrame(graphics, 0, 88, 102, 0);
    }

    private static void scoreHit(boolean hit) {
        if (hit) {
            if (playerScores[0] > 0) {
                cellFilled[roundType - 1] = true;
                if (roundType == 1 || roundType == 2) {
                    score += 10;
                    return;
                }

                if (roundType == 3) {
                    score += 20;
                    return;
                }
            }
        } else if (!finished2 && (!cellFilled[5] || !cellFilled[6])) {
            if (spawnXs[lastSelection] == 1) {
                if (spawnXs[opponentLadder[ladderPos + 1]] == 0 && !cellFilled[5]) {
                    cellFilled[5] = true;
                    cellFilled[7] = true;
                    score += 100;
                }
            } else if (spawnXs[opponentLadder[ladderPos + 1]] == 1 && !cellFilled[5]) {
                cellFilled[5] = true;
                cellFilled[7] = true;
                score += 100;
            }

            if (spawnXs[opponentLadder[ladderPos + 1]] == 2) {
                cellFilled[6] = true;
                cellFilled[8] = true;
                score += 100;
            }
        }
    }

    private static void advanceRound() {
        if (!practiceMode) {
            if (roundType == 3 && totalPoints[0] == totalPoints[1]) {
                hasExtra = true;
            } else {
                ++cursorPos;
                if (cursorPos > roundSchedule[round - 1].length) {
                    ++round;
                    cursorPos = 1;
                }

                roundType = roundSchedule[round - 1][cursorPos - 1];
            }
        } else {
            ++round;
            if (round > 8 && totalPoints[0] != totalPoints[1]) {
                setState(78);
            }
        }

        switch (roundType) {
            case 1:
                setState(53);
                break;
            case 2:
            case 3:
                setState(61);
                break;
            case 4:
                setState(38);
                break;
            case 5:
                setState(78);
        }

    }

    private static boolean isFinalRound() {
        return ladderPos == 6 && !finished2 && !practiceMode && !quickMatch;
    }

    private static void buildTurnOrder() {
        int pos = 0;

        int idx;
        if (spawnXs[lastSelection] == 0) {
            for (idx = 0; idx < leftDeck.length; ++idx) {
                if (leftDeck[idx] != lastSelection) {
                    opponentLadder[pos++] = leftDeck[idx];
                }
            }

            for (idx = 0; idx < rightDeck.length; ++idx) {
                opponentLadder[pos++] = rightDeck[idx];
            }

            opponentLadder[pos++] = blockedIndices[0];
            opponentLadder[pos] = blockedIndices[1];
            ladderPos = 0;
        }

        if (spawnXs[lastSelection] == 1) {
            for (idx = 0; idx < rightDeck.length; ++idx) {
                if (rightDeck[idx] != lastSelection) {
                    opponentLadder[pos++] = rightDeck[idx];
                }
            }

            for (idx = 0; idx < leftDeck.length; ++idx) {
                opponentLadder[pos++] = leftDeck[idx];
            }

            opponentLadder[pos++] = blockedIndices[0];
            opponentLadder[pos] = blockedIndices[1];
            ladderPos = 0;
        }

        if (spawnXs[lastSelection] == 2) {
            for (idx = 0; idx < leftDeck.length; ++idx) {
                opponentLadder[pos++] = leftDeck[idx];
            }

            for (idx = 0; idx < rightDeck.length; ++idx) {
                opponentLadder[pos++] = rightDeck[idx];
            }

            if (lastSelection == blockedIndices[0]) {
                opponentLadder[pos] = blockedIndices[1];
            } else {
                opponentLadder[pos] = blockedIndices[0];
            }

            ladderPos = 0;
        }

        currentIndex = opponentLadder[0];
    }

    private static void pickRandomChoice() {
        do {
            currentIndex = Math.abs(random.nextInt()) % 8;
        } while (currentIndex == lastSelection || !cellFilled[7] && currentIndex == blockedIndices[0] || !cellFilled[8] && currentIndex == blockedIndices[1]);
    }

    private static void updateScores() {
        if (roundType == 2) {
            if (enteredText.length() > acceptedText.length()) {
                if (answerIsCorrect) {
                    if (defendStep <= 2) {
                        ++defendStep;
                    } else {
                        defendStep = 0;
                        bonusReady = true;
                    }

                    if (enteredText.length() == 9) {
                        playerScores[0] = enteredText.length() * 2;
                    } else {
                        playerScores[0] = enteredText.length() > 2 ? enteredText.length() : 2;
                    }
                } else if (cpuAnswerCorrect) {
                    if (itemStep <= 2) {
                        ++itemStep;
                    } else {
                        itemStep = 0;
                        bonusReadyB = true;
                    }

                    if (acceptedText.length() == 9) {
                        playerScores[1] = acceptedText.length() * 2;
                    } else {
                        playerScores[1] = acceptedText.length() > 2 ? acceptedText.length() : 2;
                    }
                }
            } else if (acceptedText.length() > enteredText.length()) {
                if (cpuAnswerCorrect) {
                    if (acceptedText.length() == 9) {
                        playerScores[1] = acceptedText.length() * 2;
                    } else {
                        playerScores[1] = acceptedText.length() > 2 ? acceptedText.length() : 2;
                    }
                } else if (answerIsCorrect) {
                    if (enteredText.length() == 9) {
                        playerScores[0] = enteredText.length() * 2;
                    } else {
                        playerScores[0] = enteredText.length() > 2 ? enteredText.length() : 2;
                    }
                }
            } else if (answerIsCorrect && cpuAnswerCorrect) {
                int[] scores;
                int slot;
                int points;
                if (enteredText.length() == 9) {
                    scores = playerScores;
                    slot = 0;
                    points = enteredText.length() * 2;
                } else {
                    scores = playerScores;
                    slot = 0;
                    points = enteredText.length() > 2 ? enteredText.length() : 2;
                }

                scores[slot] = points;
                playerScores[1] = playerScores[0];
            } else if (answerIsCorrect) {
                if (enteredText.length() == 9) {
                    playerScores[0] = enteredText.length() * 2;
                } else {
                    playerScores[0] = enteredText.length() > 2 ? enteredText.length() : 2;
                }
            } else if (cpuAnswerCorrect) {
                if (acceptedText.length() == 9) {
                    playerScores[1] = acceptedText.length() * 2;
                } else {
                    playerScores[1] = acceptedText.length() > 2 ? acceptedText.length() : 2;
                }
            }
        } else if (enteredText.length() == 9 && answerIsCorrect) {
            playerScores[0] = 10;
        } else if (acceptedText.length() == 9 && cpuAnswerCorrect) {
            playerScores[1] = 10;
        }

    }

    private static void pickRandomSpecial() {
        do {
            lastSelection = Math.abs(random.nextInt()) % 8;
        } while (!cellFilled[7] && lastSelection == blockedIndices[0] || !cellFilled[8] && lastSelection == blockedIndices[1]);

    }

    private void resetRound2() {
        practiceMode = false;
        active3 = true;
        roundType = 1 + selectedIndex;
        pickRandomSpecial();
        pickRandomChoice();
        playerName = messages[294];
        opponentLadder[0] = currentIndex;
        totalPoints[0] = 0;
        totalPoints[1] = 0;
    }

    private static void resetInput() {
        bulletChar = 32;
        typedText = "";
        displayText = " ";
        letterCount = 0;
        cursorPos2 = 0;
        bonusTimer = 0;
        combo = -1;
        lastKeyTime2 = -1L;
        inputFull = false;
    }

    private static void drawScreen() {
        if (redrawNeeded) {
            fillBlack();
            if (!practiceMode && !quickMatch) {
                resetGame(false);
                bestSlot = -1;
                accessRecordStore(true);
            }

            smallFont.setPalette(0);
            smallFont.lineSpacing = lineGap;
            charWidths = smallFont.wrapText(messages[217], 176, 204);
            smallFont.setPalette(3);
            drawBackground();
            smallFont.drawString(messages[48], 88, 25, 3);
            redrawNeeded = false;
        }

        graphics.setClip(0, 143, 176, 20);
        drawBackground();
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(86, 161, 225);
        graphics.drawLine(0, 153 - Sprite.textHeight - 1, 176, 153 - Sprite.textHeight - 1);
        graphics.setColor(0, 105, 238);
        graphics.fillRect(0, 153 - Sprite.textHeight, 176, 2 * Sprite.textHeight);
        graphics.setColor(0, 32, 151);
        graphics.drawLine(0, 153 + Sprite.textHeight, 176, 153 + Sprite.textHeight);
        smallFont.drawString(displayText, 88, 153, 3);
        commitPendingChar();
        if (typedText.length() < 6) {
            smallFont.measureText(typedText.getBytes());
            graphics.setColor(16776960);
            // Blinking cursor underline
            if (frameCounter % 4 > 1) {
                if (typedText.equals(displayText)) {
                    graphics.drawLine(88 + Sprite.textWidth / 2, 153 + Sprite.textHeight / 2 + 2 + 0 - 1, 88 + Sprite.textWidth / 2 + smallFont.getCharWidth(2), 153 + Sprite.textHeight / 2 + 2 + 0 - 1);
                    graphics.drawLine(88 + Sprite.textWidth / 2, 153 + Sprite.textHeight / 2 + 3 + 0 - 1, 88 + Sprite.textWidth / 2 + smallFont.getCharWidth(2), 153 + Sprite.textHeight / 2 + 3 + 0 - 1);
                } else {
                    graphics.drawLine(88 + Sprite.textWidth / 2 - smallFont.getCharWidth(2) / 2, 153 + Sprite.textHeight / 2 + 2 + 0 - 1, 88 + Sprite.textWidth / 2 - smallFont.getCharWidth(2) / 2 + smallFont.getCharWidth(2), 153 + Sprite.textHeight / 2 + 2 + 0 - 1);
                    graphics.drawLine(88 + Sprite.textWidth / 2 - smallFont.getCharWidth(2) / 2, 153 + Sprite.textHeight / 2 + 3 + 0 - 1, 88 + Sprite.textWidth / 2 - smallFont.getCharWidth(2) / 2 + smallFont.getCharWidth(2), 153 + Sprite.textHeight / 2 + 3 + 0 - 1);
                }
            }
        }

        if (typedText.length() >= 3) {
            drawNames(203, 206);
        } else {
            graphics.setClip(88, 204 - smallFont.getLineHeight(0) - 4, 88, smallFont.getLineHeight(0) + 4);
            drawBackground();
            graphics.setClip(0, 0, 176, 204);
            drawNames(210, 206);
        }

        smallFont.setPalette(3);
        dirty = true;
    }

    // Accepts the pending multi-tap character once the key has been idle for a second.
    private static void commitPendingChar() {
        if (combo > -1 && System.currentTimeMillis() - lastKeyTime2 > 1000L && typedText.length() != 6) {
            cursorPos2 = 0;
            letterCount = 0;
            typedText = new StringBuffer().append(typedText).append(bulletChar).toString();
            bulletChar = 32;
            ++bonusTimer;
            combo = -1;
            if (bonusTimer > 5) {
                inputFull = true;
            }

            lastKeyTime2 = -1L;
            dirty = true;
        }

    }

    private static void handleKey(int key) {
        if ((keyCode == 15 || keyCode == 20) && typedText.length() > 0) {
            inputFull = false;
            if (combo == -1) {
                typedText = typedText.substring(0, typedText.length() - 1);
                --bonusTimer;
            }

            combo = -1;
            bulletChar = 32;
            cursorPos2 = 0;
        }

        if (!inputFull) {
            if (combo != key && combo > -1 && key >= 1 && key <= 10) {
                letterCount = 0;
                typedText = new StringBuffer().append(typedText).append(bulletChar).toString();
                ++bonusTimer;
                cursorPos2 = 0;
                lastKeyTime2 = -1L;
            }

            if (typedText.length() >= 6) {
                combo = -1;
                inputFull = true;
            } else {
                if (key >= 1 && key <= 10) {
                    combo = key;
                    lastKeyTime2 = System.currentTimeMillis();
                    if (letterCount == 0) {
                        letterCount = alphabetTable[key - 1].length;
                    }

                    try {
                        bulletChar = alphabetTable[key - 1][cursorPos2];
                    } catch (Exception ex) {
                        bulletChar = alphabetTable[key - 1][0];
                    }

                    ++cursorPos2;
                    if (cursorPos2 >= letterCount) {
                        cursorPos2 = 0;
                    }
                }

                displayText = new StringBuffer().append(typedText).append(bulletChar).toString();
            }
        }
    }

    // First intro screen: shows a message and slides in the caption bar, then moves to the next screen.
    private void runIntroFrame() {
        // On resume stage steps back one and a redraw is forced, so the phase that was showing is
        // drawn again. startTime is rebuilt from elapsedTime so the phase timer continues where it
        // stopped instead of restarting.
        if (resumed) {
            stage--;
            startTime = System.currentTimeMillis() - elapsedTime;
            redrawNeeded = true;
        }
        // A resume at stage 0 leaves stage at -1, which would fall to the default case and skip this
        // screen.
        if (stage < 0) {
            stage = 0;
        }
        if (redrawNeeded) {
            cursorIndex = -1;
            switch (stage) {
                case 0:

                    graphics.setClip(
                            0,
                            0,
                            176,
                            204);
                    drawBackground(
                            false);
                    drawBannerWithArrow(
                            3,
                            1);
                    bannerY2 = 0;
                    hasExtra = false;
                    setMessage(messages[69], 6);
                    if ((resumed) && (textLength == 0)) {
                        textLength = inputText.length();
                    }
                    if (practiceMode) {
                        totalPoints[0] = 0;
                        totalPoints[1] = 0;
                        playerScores[0] = 0;
                        playerScores[1] = 0;
                    }
                    // round must be at least 1 here unless practiceMode is set, because roundSchedule is
                    // indexed with round - 1.
                    if ((practiceMode)
                            || (cursorPos > roundSchedule[(round - 1)].length)) {
                        cursorPos = 0;
                        round = 0;
                    }
                    if (quickMatch) {
                        cursorPos = 0;
                    }
                    if (!resumed) {
                        startTime = System.currentTimeMillis();
                        playSound(33);
                    }
                    phaseDuration = 5000L;
                    break;
                default:
                    setState(currentScreen + 1);
                    // Set to -1 because the increment below makes it 0, so the next screen starts
                    // at its first phase.
                    stage = -1;
                    redrawNeeded = true;
                    // Clears the wipe counter so the next screen's wipe starts from its first
                    // stage.
                    counters[2] = 0;
            }
            stage += 1;
            redrawNeeded = false;
        } else if (inputText.trim().length() > 0) {
            graphics.setClip(
                    88 - spriteWidth(titleSprite, 0) / 2,
                    38 + spriteHeight(background, 22),
                    spriteWidth(titleSprite, 0),
                    166 + spriteHeight(background, 22));
            drawDialog(
                    true, 0, true);
            background.drawFrame(
                    graphics, 22,
                    88, 38, 0);

            // Restores the full 176 by 204 clip so later drawing this frame is not cut off.
            graphics.setClip(
                    0,
                    0,
                    176,
                    204);
        } else {
            graphics.setClip(
                    88 - spriteWidth(titleSprite, 0) / 2,
                    109 + titleSprite.frameOffsetY(0, 2) - 5,
                    spriteWidth(titleSprite, 0),
                    204 - (109 + titleSprite.frameOffsetY(0, 2) - 5));
            drawBackground(
                    false);
            background.drawFrame(
                    graphics, 22,
                    88, 38, 0);

            graphics.setClip(
                    0,
                    0,
                    176,
                    204);

        }
        // Kept every frame so a later resume can rebuild startTime.
        elapsedTime = (System.currentTimeMillis() - startTime);
        if (System.currentTimeMillis()
                - startTime > phaseDuration) {
            redrawNeeded = true;
        }
        updateText();

        graphics.setClip(
                0, baseY,
                bannerY2, spriteHeight(background, boxHeight));
        background.drawFrame(graphics, boxHeight,
                44, baseY, 0);
        // bannerY2 is the clip width of the caption bar, so it slides in a quarter of the frame
        // width per frame. A frame 176 wide gives 0, 44, 88, 132, and the caption text appears on
        // the fourth frame.
        if (bannerY2 < 132) {
            bannerY2 += spriteWidth(background, boxHeight) / 4;
        } else {
            graphics.setClip(0,
                    0,
                    176,
                    204);
            background.drawFrame(graphics,
                    buttonSpacing,
                    spriteWidth(background,
                            buttonSpacing) >> 1, 2 + baseY + 0, 0);

            smallFont.drawString(messages[279],
                    5 + spriteWidth(background,
                            buttonSpacing), 2 + baseY, 20);
        }

        // Cleared at the end so the resume-only branches run for a single frame.
        resumed = false;
        drawNames(210, 208);
    }

    // Second intro screen: shows a name caption and one of two randomly chosen messages.
    private void runTitleFrame() {
        if (resumed) {
            drawRightPanel(
                    false, 0,
                    false);

            // stage above 2 means the second message was showing, so its arrow banner is restored.
            // Otherwise the plain banner from the first message is restored. At stage 0 nothing
            // has run yet, so the screen starts from case 0.
            if (stage > 2) {
                drawBannerWithArrow(
                        3,
                        2);
            } else {
                drawBanner(3);
            }
            if (stage > 0) stage -= 1;
            redrawNeeded = true;
            startTime = (System.currentTimeMillis() - elapsedTime);
        }
        if (redrawNeeded) {
            switch (stage) {
                case 0:
                    drawRightPanel(
                            false, 0,
                            false);

                    drawBanner(3);

                    choice = randomInt(2);
                    stage += 1;
                // No break in case 0: after the pick it falls into case 1, so one redraw covers
                // both cases and the common increment leaves stage at 2. A resume replays case 1
                // only, so choice keeps its value.
                case 1:
                    bannerY2 = 0;
                    if (!resumed) {
                        startTime = System.currentTimeMillis();
                    }
                    cursorIndex = 2;
                    setMessage(messages[126], 42);
                    phaseDuration = 4000L;
                    break;
                case 2:
                    drawRightPanel(
                            true, 0,
                            false);

                    drawBannerWithArrow(
                            3,
                            2);
                    cursorIndex = -1;

                    if (!resumed) {
                        playSound(26);
                    }
                    setMessage(choice == 0 ? messages[127] : messages[128],
                            6);
                    phaseDuration = 7000L;
                    break;
                default:
                    setState(currentScreen + 1);
                    stage = -1;
                    redrawNeeded = true;
                    counters[2] = 0;
            }
            stage += 1;
            redrawNeeded = false;
        }

        // Captured only after a resume and only while still zero.
        if ((resumed) && (textLength == 0)) {
            textLength = inputText.length();
        }

        elapsedTime = (System.currentTimeMillis() - startTime);
        if (System.currentTimeMillis()
                - startTime > phaseDuration) {
            redrawNeeded = true;
        }
        updateText();

        background.drawFrame(graphics, boxHeight,
                44, baseY, 0);
        if (bannerY2 < 140) {
            bannerY2 += spriteWidth(background, boxHeight) / 4;
        } else {
            graphics.setClip(0,
                    0,
                    176,
                    204);
            background.drawFrame(graphics,
                    buttonSpacing,
                    spriteWidth(background,
                            buttonSpacing) >> 1, 2 + baseY + 0, 0);

            smallFont.drawString("CAROL VORDERMAN",
                    5 + spriteWidth(background,
                            buttonSpacing), 2 + baseY, 20);
        }
        drawNames(210, 208);
        if (resumed) {
            resumed = false;
        }
    }

    // Round intro screen: shows one of two random messages, then wipes the screen and advances the round.
    private void runRoundFrame() {
        if (redrawNeeded) {
            if (resumed) {
                showPanel(0);
                drawBanner(3);
                startTime = (System.currentTimeMillis() - elapsedTime);
            }
            switch (stage) {
                case 0:
                    showPanel(0);
                    drawBanner(3);
                    stage += 1;
                // Same fall-through as the title screen: case 0 draws the panel and banner, then
                // case 1 sets the first message in the same redraw.
                case 1:
                    cursorIndex = 2;
                    setMessage(messages[50], 42);

                    if (!resumed) {
                        startTime = System.currentTimeMillis();
                    }
                    phaseDuration = 3500L;
                    break;
                case 2:
                    drawBannerWithArrow(
                            3,
                            1);
                    cursorIndex = -1;

                    setMessage(
                            randomInt(2) == 0 ? messages[51]
                                    : messages[52],
                            6);
                    phaseDuration = 8000L;
                    break;
                default:
                    graphics.setClip(0,
                            0,
                            176,
                            204);
                    if (counters[2] <= 6) {
                        setMessage("", 42);
                        counters[2] += 1;
                        drawWipe(0, 0, 176, 204, counters[2], true);
                    } else {
                        // The wipe above runs while counters[2] goes 1 to 7. startTime is not
                        // reset in this branch, so the timer check stays true and one wipe stage
                        // runs per frame before the round advances.
                        advanceRound();
                        stage = -1;
                        redrawNeeded = true;
                        counters[2] = 0;
                        keyCode = -1;
                    }
            }
            stage += 1;
            redrawNeeded = false;
        }
        elapsedTime = (System.currentTimeMillis() - startTime);
        if (System.currentTimeMillis()
                - startTime >= phaseDuration) {
            redrawNeeded = true;
        }
        // After case 2 stage is 3. The banner is redrawn over the panel while the card animation
        // has not passed its last frame.
        if (stage == 3) {
            if (cardSprites[currentIndex].getAnimationFrame(0)
                    < cardSprites[currentIndex].getLastFrame(0) + 1) {
                showPanel(1);
                graphics.setClip(0,
                        38,
                        176,
                        86);
                drawBannerWithArrow(
                        3,
                        1);

                graphics.setClip(0,
                        0,
                        176,
                        204);
            }
        }

        if ((resumed) && (textLength == 0)) {
            textLength = inputText.length();
        }
        updateText();
        drawNames(210, 208);
        if (resumed) {
            resumed = false;
        }
    }

    // Game start screen: wipes in, announces the round, then waits before switching to screen 54.
    private void runGameFrame() {
        if (redrawNeeded) {
            cursorIndex = -1;

            if (resumed) {
                drawBackground(
                        false);

                if (stage < 2) {
                    drawBannerWithArrow(
                            3,
                            1);
                }
                // A zero duration lets the stage that is next run as soon as any time has passed
                // after the resume.
                phaseDuration = 0L;
                startTime = (System.currentTimeMillis() - elapsedTime);
                // Puts back the two lines of text that stage 4 draws, since the background was just
                // redrawn over them.
                if (stage > 3) {
                    smallFont.setPalette(0);
                    smallFont.drawString(messages[27], 88, 33, 17);
                    smallFont.drawString(messages[28], 88, 58, 17);
                }

            }
            if (stage < 0) {
                stage = 0;
            }
            switch (stage) {
                case 0:
                    graphics.setClip(0, 0, 176, 204);
                    startTime = System.currentTimeMillis();
                    drawBannerWithArrow(3, 1);
                    phaseDuration = 0L;
                    counters[0] = 0;
                    counters[1] = 0;
                    animFrame = 0;

                    // While counters[2] is 0 to 6 the wipe advances once per redraw. The decrement
                    // keeps stage at 0, and the zero phaseDuration lets the next wipe stage run on
                    // the following frame.
                    if (counters[2] <= 6) {
                        drawBackground(false);
                        setMessage("", 42);
                        counters[2] += 1;
                        drawWipe(0, 0, 176, 204, counters[2], false);
                        stage -= 1;
                    }
                    break;
                case 1:
                    counters[2] = 1;

                    String msg = messages[78];

                    if (!practiceMode) {
                        // Rounds 1 to 5 map to messages 79 to 83 and any other value to 84.
                        // cursorPos below uses the same table.
                        switch (round) {
                            case 1:
                                msg = msg + messages[79];
                                break;
                            case 2:
                                msg = msg + messages[80];
                                break;
                            case 3:
                                msg = msg + messages[81];
                                break;
                            case 4:
                                msg = msg + messages[82];
                                break;
                            case 5:
                                msg = msg + messages[83];
                                break;
                            default:
                                msg = msg + messages[84];
                                break;
                        }

                        msg = msg + messages[85];

                        switch (cursorPos) {
                            case 1:
                                msg = msg + messages[79];
                                break;
                            case 2:
                                msg = msg + messages[80];
                                break;
                            case 3:
                                msg = msg + messages[81];
                                break;
                            case 4:
                                msg = msg + messages[82];
                                break;
                            case 5:
                                msg = msg + messages[83];
                                break;
                            default:
                                msg = msg + messages[84];
                                break;
                        }

                        msg = msg + messages[87];
                    } else {
                        // In practice mode the text depends only on active3, not on round or
                        // cursorPos.
                        if (active3) {
                            msg = msg + messages[79];
                            msg = msg + " ";
                            msg = msg + messages[90];
                            msg = msg + messages[39];
                        } else {
                            msg = messages[77];
                            msg = msg + messages[84];
                            msg = msg + " ";
                            msg = msg + messages[90];
                            msg = msg + messages[39];
                        }
                    }
                    setMessage(msg, 6);
                    startTime = System.currentTimeMillis();
                    phaseDuration = 6000L;
                    break;
                // phaseDuration is still 6000 and startTime is not reset, so steps 2 and 3 follow
                // on consecutive frames once the message has run its time.
                case 2:
                    setMessage("", 42);
                    drawBackground(false);
                    break;
                case 3:
                    // Repeats stage 3 while updateIntro() returns true.
                    if (updateIntro()) {
                        setMessage("", 42);
                        stage -= 1;
                    }
                    break;
                case 4:
                    drawBackground(false);
                    setMessage("", 6);
                    smallFont.setPalette(0);
                    smallFont.drawString(messages[27], 88, 33, 17);
                    smallFont.drawString(messages[28], 88, 58, 17);
                    break;
                case 5:
                    // Blinks the prompt with a period of 9 frames: it is erased for 4 frames and
                    // drawn for 5.
                    if (frameCounter % 9 < 4) {
                        graphics.setClip(0, 152, 176,
                                smallFont.getLineHeight(1) + 4);
                        drawBackground(false);
                        graphics.setClip(0, 0, 176, 204);
                    } else {
                        smallFont.setPalette(3);
                        smallFont.drawString(messages[91], 88, 154, 17);
                    }
                    // Keeps stage at 5, so this method does not move past the blinking prompt on
                    // its own.
                    stage -= 1;
                    break;
                default:
                    setState(54);
                    animTicks = 0;
                    redrawNeeded = false;
            }
            stage += 1;
            // Default sets redrawNeeded to false so this flip leaves it true and screen 54 redraws
            // on its first frame; every other case leaves it true, which this flip clears.
            redrawNeeded = (!redrawNeeded);
        } else if (inputText.trim().length() > 0) {
            // Restricts the redraw to the area below the caption bar so the bar itself is not
            // repainted under the dialog.
            graphics.setClip(0,
                    38 + spriteHeight(background, 22),
                    176, 166 +
                    spriteHeight(background, 22));

            drawDialog(true, 1, true);

            background.drawFrame(graphics, 22,
                    88, 38, 0);

            graphics.setClip(0,
                    0,
                    176,
                    204);
        } else if (stage > 0) {
            graphics.setClip(0,
                    109 +
                    titleSprite.frameOffsetY(0, 2) - 5,
                    176, 204 - (109 +
                            titleSprite.frameOffsetY(0, 2) - 5));

            drawBackground(
                    false);

            background.drawFrame(graphics, 22,
                    88, 38, 0);

            graphics.setClip(0, 0, 176, 204);
        }

        elapsedTime = (System.currentTimeMillis() - startTime);
        if (System.currentTimeMillis()
                - startTime > phaseDuration) {
            redrawNeeded = true;
        }
        updateText();
        drawNames(210, 208);

        resumed = false;
    }

    // Runs the stage each frame and switches to screen 56 once it reports completion.
    private void runResultFrame() {
        if (redrawNeeded) {
            counters[2] = 1;
            // On a resume the counters keep their values, but the scores are still zeroed on every
            // redraw.
            if (!resumed) {
                counters[0] = 0;
                counters[1] = 0;
            }
            drawPanel(0);
            playerScores[0] = 0;
            playerScores[1] = 0;

            smallFont.setPalette(0);

            redrawNeeded = false;
        }

        // The screen also ends when stage is 1, even if animateTiles() reports it has not finished.
        if ((animateTiles())
                || (stage == 1)) {
            setState(56);
            stage = 0;
            redrawNeeded = true;
            counters[2] = 0;
        }

        drawNames(210, 208);

        resumed = false;
    }

	/**
	 * Draws one frame of the numbers round and advances its timer and turn state. It returns early
	 * when time runs out or the result cards are full.
	 */
	private void renderGame() {

			if(clearPending) {

				background.drawFrame(graphics, 21,
						88, 20 * 2, 0);
				clearPending = false;
			}

			if(redrawNeeded)
			{
				drawPanel(0);

				background.drawFrame(graphics, 21,
						88, 20 * 2, 0);
				
				displayReady = false;
				if(!resumed)
				{
					// the first six cards are available, the result slots start empty
					for (
						int i = 0;
						i < 11;
						i++) {
						// The six starting cards keep their values, while the result slots 6–10
						// are set to -1 and marked unavailable.
						if(i > 5) cardValues[i] = (-1);
						letterUsed[i] = i < 6;
					}
					
					// This must be false at turn start, or the letterUsed[10] check would end the
					// turn at once.
					letterUsed[10] =
						false;

					chooseSlots();

					animTicks = 0;
					animating = false;
					flags3[0] = false;flags3[1] = false;flags3[2] = false;

					ballotIndex[0] = (-1);
					ballotIndex[1] =(-1);
					ballotIndex[2] = (-1);

					startTime = System.currentTimeMillis();
					elapsedTime = System.currentTimeMillis() - startTime; 
					phaseDuration = 0;

					introPlayed = true;
					clockStopped = false;

					stage = 0;
					animFrame = 0;

					releasePlayer();
					playSound(3);

				}
				else
				{

					buttonSprite.resetAnimation(0);

					tileSprite.resetAnimation(5);

					// Shifts the start back by the time already used, so the countdown continues
					// rather than restarting.
					startTime = System.currentTimeMillis() - elapsedTime;
					playSound(3);

				}

				// Cards sit 1 px apart: card i is at x = 5 + i*(w+1).
				for (int i = 0; i < 6; i++) {
					tileSprite.drawFrame(
						graphics,
						3, 5 + (i * (
							spriteWidth(tileSprite, 3)+ 1))+0, 4, 0);
				}
				
				// The target box sits just right of the six cards. With a card width of 20, that
				// is 5 + 6*21 + 1 = 132.
				int baseSlotX =
					5 + (6 * ( spriteWidth(tileSprite, 3)+ 1))+ 0 +
						1;
				graphics.setColor(0);
				
				graphics.fillRect(baseSlotX, 4, spriteWidth(tileSprite, 14),
					spriteHeight(tileSprite, 14)+ 0);
				
				
				bigFont.setPalette(1);
				bigFont.drawString(baseScore + "",
					baseSlotX + (spriteWidth(tileSprite, 14)>> 1),
					4 + (spriteHeight(tileSprite, 14)>> 1)+ 2
					+ 0, 3);
				bigFont.setPalette(0);
				
				
				
				this.drawOverlayIf(false, 0, 88, 124, 0, 0, 0);
				
				textFont.setPalette(0);
				textFont.drawString("0: " + messages[205], 12, 130, 20);
				textFont.drawString("5: " + messages[203], 164,
					130,
					24);

				redrawNeeded = false;
				resumed = false ;
			}
			
			// Repaints only the text row and result card row for the current equation count, then
			// restores the full 176x204 clip.
			if(animating) {

				graphics.setClip(20,
					spriteHeight(background, 21)
						+ 4
						+ (equationCount * 18),
					110,
					digitFont.getLineHeight(2) + 4);

					drawPanel(0);

				graphics.setClip(
					134,
					spriteHeight(background, 21)
						+ (equationCount * (spriteHeight(tileSprite, 33)+ 0)),
					spriteWidth(tileSprite, 33) + 2 + 5,
					spriteHeight(tileSprite, 33)+ 1);
				
				drawPanel(0);

				graphics.setClip(0, 0, 176, 204);
				animating = false;
			}
			
			// The clip covers the equation slots plus the arrows above and below them.
			graphics.setClip(
				23,
				149 - (3 + spriteHeight(iconSprite, 5)),
				166,
				(6 + (2 * spriteHeight(iconSprite, 5)))
					+ spriteHeight(tileSprite, 14));

				this.drawOverlayIf(
					false,
					0,
					88,
					124,
					0,
					0,
					0);

			graphics.setClip(0, 0, 176, 204);
			
			tileSprite.drawFrame(
				graphics,
				14,
				24,
				149, 0);

			tileSprite.drawFrame(
				graphics,
				18,
				24
					+ (spriteWidth(tileSprite, 14) - 1)
					+ 4, 153, 0);
			
			tileSprite.drawFrame(
				graphics,
				14,
				24
					+ ((spriteWidth(tileSprite, 14) - 1)
						+ (spriteWidth(tileSprite, 18) - 1)) + (2 * 4),
				149, 0);
			
			// an empty slot blinks a animTicks while selected, otherwise shows "?"
			bigFont.drawString(
				(
				flags3[0]
					?  cardValues[ballotIndex[0]] + ""
					: (
						(
						animTicks
							== 0)
							?  (
								++frameCounter % 4)
									> 1
									? "_"
									: " "
								: "?")),
				24 + (spriteWidth(tileSprite, 14) >> 1),
				149 + (spriteHeight(tileSprite, 14) >> 1)+ 2, 3);

			bigFont.drawString(
				(
				flags3[1]
					?  operators[ballotIndex[1]] + ""
					: (
						(
						animTicks
							== 1)
							?  (
								++frameCounter % 4)
									> 1
									? "_"
									: " "
								: "?")),
				24
					+ (spriteWidth(tileSprite, 14) - 1)
					+ 4
					+ (spriteWidth(tileSprite, 18) >> 1),
				153 + (spriteHeight(tileSprite, 18) >> 1)+ 2, 3);

			bigFont.drawString(
				(
				flags3[2]
					?  cardValues[ballotIndex[2]] + ""
					: (
						(
						animTicks
							== 2)
							?  (
								++frameCounter % 4)
									> 1
									? "_"
									: " "
								: "?")),
				24
					+ ((spriteWidth(tileSprite, 14) - 1)
						+ (spriteWidth(tileSprite, 18) - 1)) + (2 * 4)
					+ (spriteWidth(tileSprite, 14) >> 1),
				149 + (spriteHeight(tileSprite, 14) >> 1)+ 2,
				3);
			
			bigFont.drawString(
				"=",
				23 + (spriteWidth(tileSprite, 18) - 1)
					+ ((spriteWidth(tileSprite, 14) - 1 + 4) << 1)+ 10,
				149 + (spriteHeight(tileSprite, 14) >> 1)+ 2, 3);
			
			if(flags3[0] && flags3[1] && flags3[2])
			{
				// slot 11 holds the result of the equation; differences and quotients are kept positive
				switch(operators[ballotIndex[1]])
				{
					case '+':
					cardValues[11] =
						cardValues[ballotIndex[0]]
							+ cardValues[ballotIndex[2]];
					break;

					case '-':
					cardValues[11] =
						cardValues[ballotIndex[0]]
							- cardValues[ballotIndex[2]];
					
					if(cardValues[11] < 0)
					{
						cardValues[11] =
							(-1)
								* cardValues[11];
					}
					break;

					case '*':
					cardValues[11] =
						cardValues[ballotIndex[0]]
							* cardValues[ballotIndex[2]];
					break;

					case '/':
					// A divisor of 0 or less gives 0, which the reversed division below then tries
					// to replace.
					if(cardValues[ballotIndex[2]] > 0)
					{
						cardValues[11] =
							cardValues[ballotIndex[0]]
								/ cardValues[ballotIndex[2]];
					}
					else
					{
						cardValues[11] = 0;
					}
				

				// Only division reaches here, since this case has no break. A quotient below 1
				// means the first operand was the smaller one, so the division is done the other
				// way round: 3/6 gives 0, then 6/3 gives 2. Integer division truncates, so 7/2
				// gives 3.
				if(cardValues[11] < 1)
				{
					if(cardValues[ballotIndex[0]] > 0)
					{
						cardValues[11] =
							cardValues[ballotIndex[2]]
								/ cardValues[ballotIndex[0]];
					}
					else
					{
						cardValues[11] = 0;
					}
				}
			}
			
			
			// startTime is reset every frame while the result matches. The elapsed time computed
			// later therefore stays near zero, and the countdown cannot run out during the success
			// animation.
			if(cardValues[11] == baseScore) {
				
				clockStopped = true;
				
					startTime = System.currentTimeMillis(); 
					if(frameCounter % 2 == 0) {
				bigFont.setPalette(1);
				} else {
					bigFont.setPalette(0);
				}
				
					tileSprite.drawAnimation(5,
						graphics,
						24
							+ (spriteWidth(tileSprite, 18) - 1)
							+ 2 * (spriteWidth(tileSprite, 14) - 1 + 4)
							+ 20,
						149,
						false);
				
				} else {
					
				
					tileSprite.drawFrame(
					graphics,
					14,
					24
						+ (spriteWidth(tileSprite, 18) - 1)
						+ 2 * (spriteWidth(tileSprite, 14) - 1 + 4)
						+ 20,
					149,
					0);}

				}
				else
				{
					tileSprite.drawFrame(
						graphics,
						14,
						24
							+ (spriteWidth(tileSprite, 18) - 1)
							+ 2 * (spriteWidth(tileSprite, 14) - 1 + 4)
							+ 20,
						149,
						0);
				}

			if(flags3[0] && flags3[1] && flags3[2])
			{
				bigFont.drawString(
					cardValues[11] + "",
					24
						+ (spriteWidth(tileSprite, 18) - 1)
							+ 2 * (spriteWidth(tileSprite, 14)- 1+ 4)
								+ 20 + (spriteWidth(tileSprite, 14)>> 1),
					149 + (spriteHeight(tileSprite, 14) >> 1)
						+ 2,
					3);
			}

			bigFont.setPalette(0);
			
			// Frame 5 is drawn above the selected slot and frame 6 below it. Both bob by
			// frameCounter % 3, so 0–2 px.
			switch(animTicks)
			{
				case 0:

				iconSprite.drawFrame(
					graphics,
					5,
					24 + (spriteWidth(tileSprite, 14)>> 1),
					149 - frameCounter % 3,
					0);

				iconSprite.drawFrame(
					graphics,
					6,
					24 + (spriteWidth(tileSprite, 14)>> 1),
					149
						+ spriteHeight(tileSprite, 14)
						+ frameCounter % 3,
					0);
				break;

				case 1:

				iconSprite.drawFrame(
					graphics,
					5,
					24
						+ (spriteWidth(tileSprite, 14) - 1)
						+ 4
						+ (spriteWidth(tileSprite, 18)>> 1),
					149 - frameCounter % 3,
					0);

				iconSprite.drawFrame(
					graphics,
					6,
					24
						+ (spriteWidth(tileSprite, 14) - 1)
						+ 4
						+ (spriteWidth(tileSprite, 18)>> 1),
					149
						+ spriteHeight(tileSprite, 14)
						+ frameCounter % 3,
					0);
				break;

				case 2:

				iconSprite.drawFrame(
					graphics,
					5,
					24
						+ (spriteWidth(tileSprite, 14) - 1)
						+ (spriteWidth(tileSprite, 18) - 1)
						+ (2 * 4)
						+ (spriteWidth(tileSprite, 14)>> 1),
					149 - frameCounter % 3,
					0);

				iconSprite.drawFrame(
					graphics,
					6,
					24
						+ (spriteWidth(tileSprite, 14) - 1)
						+ (spriteWidth(tileSprite, 18) - 1)
						+ (2 * 4)
						+ (spriteWidth(tileSprite, 14)>> 1),
					149
						+ spriteHeight(tileSprite, 14)
						+ frameCounter % 3,
					0);
				break;

			}

			graphics.setClip(
				5,
				6 - 2,
				(2 * 3)
					* (spriteWidth(tileSprite, 3) + 1) + 1,
				spriteHeight(tileSprite, 3)
					+ (2 * 2));
			
			background.drawFrame(graphics, 21,
				88, 20 * 2, 0);
			
			graphics.setClip(0, 0, 176, 204);
			
			if(inputActive)
			{

					graphics.setClip(
						0,
						0,
						176,
						38);

				textLength = inputText.length();

					graphics.setClip(0, 0, 176, 204);

				graphics.setClip(
					73,
					204
						- smallFont.getLineHeight(0)
							- 3,
					103,
					smallFont.getLineHeight(0)
						+ 3);

				this.drawOverlayIf(
					false,
					0,
					88,
					124,
					0,
					0,
					0);

				graphics.setClip(0, 0, 176, 204);

				drawNames(
					204,
					206 + 2);

				graphics.setClip(0, 0, 176, 204);

				drawTitle();
			}
			else
			{
				if(exitRequested)
				{
					graphics.setClip(0,
						0,
						176,
						39);
					drawPanel(0);

					background.drawFrame(graphics, 21,
						88, 20 * 2, 0);

					exitRequested = false;
				}
				
				// Palette 1 marks consumed or chosen cards. The palette is reset to 0 at the end
				// of each pass.
				for(int i = 0; i < 6; i++) {
					if(letterUsed[i]==false) {
						tileSprite.setPalette(1);
						bigFont.setPalette(0);

					}
					
					if(
						ballotIndex[0]
							== i
							|| ballotIndex[2] == i) {
						tileSprite.setPalette(1);
					
					bigFont.setPalette(0);
					
					}
					
					// the selected card is drawn lowered
					if(animTicks == 0 || animTicks == 2) {
						
						// Only the operand under the animTicks is lowered 4 px. While the operator is
						// selected, both chosen operands are lowered.
						if(ballotIndex[animTicks] == i) {
						tileSprite.drawFrame(
							graphics,
							3, 5 + (i * (
								spriteWidth(tileSprite, 3)+ 1)), 4 + (2 * 2), 0);
					} else {
						tileSprite.drawFrame(
							graphics,
							3, 5 + (i * (
								spriteWidth(tileSprite, 3)+ 1)), 4, 0);
						
					}
					}
					else {
						if(ballotIndex[0] == i || ballotIndex[2] == i )
						{
							tileSprite.drawFrame(
								graphics,
								3, 5 + (i * (
									spriteWidth(tileSprite, 3)+ 1)), 4 + (2 * 2), 0);	
						}
						else {
								tileSprite.drawFrame(
									graphics,
									3, 5 + (i * (
										spriteWidth(tileSprite, 3)+ 1)), 4, 0);	
							}
					
					}
					
					// Cards with a value of 0 or less are drawn without a number.
					if(  cardValues[i] > 0) {
						if(animTicks == 0 || animTicks == 2) {
							if(ballotIndex[animTicks] == i) {
							bigFont.drawString(cardValues[i]+ "",
							5 + (i * (
							spriteWidth(tileSprite, 3)
								+ 1))
								+ (
									(spriteWidth(tileSprite, 3)
										+ 1)
											>> 1)
									+ 1- 2,
									4 + (spriteHeight(tileSprite, 3)
										>> 1)+ 2
										+ (2 * 2), 3);
							} else {
								bigFont.drawString(cardValues[i]+ "",
								5 + (i * (
								spriteWidth(tileSprite, 3)
									+ 1))
									+ (
										(spriteWidth(tileSprite, 3)
											+ 1)
												>> 1)
										+ 1- 2,
										4 + (spriteHeight(tileSprite, 3)
											>> 1)+ 2, 3);
								}
						} else {
							
						
						if(
							ballotIndex[0]
								== i
								|| ballotIndex[2] == i) {
							bigFont.drawString(cardValues[i]+ "",
								5 + (i * (
								spriteWidth(tileSprite, 3)
									+ 1))
									+ (
										(spriteWidth(tileSprite, 3)
											+ 1)
												>> 1)
										+ 1- 2,
										4 + (spriteHeight(tileSprite, 3)
											>> 1)+ 2
											+ (2 * 2), 3);
							} else {
								bigFont.drawString(cardValues[i]+ "",
										5 + (i * (
										spriteWidth(tileSprite, 3)
											+ 1))
											+ (
												(spriteWidth(tileSprite, 3)
													+ 1)
														>> 1)
												+ 1- 2,
												4 + (spriteHeight(tileSprite, 3)
													>> 1)+ 2, 3);
								}
							}
						}
					tileSprite.setPalette(0);
					

					
					int baseSlotX =
						5 + (6 * ( spriteWidth(tileSprite, 3)+ 1))+ 0 +
							1;
					graphics.setColor(0);
					
					graphics.fillRect(baseSlotX, 4, spriteWidth(tileSprite, 14),
						spriteHeight(tileSprite, 14)+ 0);
					
					bigFont.setPalette(1);
					bigFont.drawString(baseScore + "",
						baseSlotX + (spriteWidth(tileSprite, 14)>> 1),
						4 + (spriteHeight(tileSprite, 14)>> 1)+ 2
						+ 0, 3);
					
					bigFont.setPalette(0);
				}
				
				// Names are drawn only while time remains.
				if(elapsedTime < (75 - (15 * (timeLimitSetting - 3))) * 1000)
				{

					drawNames(
							204,
							206 + 2);
				}
			}
			
			int swatchX = 135;
			
			// results of finished equations, shown as extra cards on the right
			for(int i = 0; i < 4; i++) {
				// A value of -1 means the result slot is still empty.
				if(letterUsed[6+i] == false && cardValues[6+i] >= 0) {
					tileSprite.setPalette(1);
					bigFont.setPalette(0);
				}
					
				if(cardValues[6 + i]>=0) { 

				graphics.setClip(swatchX + 0,
					spriteHeight(background, 21) + 0+ (i * (spriteHeight(tileSprite, 33)+ 0)),
					4 + spriteWidth(tileSprite, 33)+ 2,
					spriteHeight(tileSprite, 33)+ 1);

				drawPanel(0);

				graphics.setClip(0, 0, 176, 204);

	
					if(ballotIndex[0] == 6+i || ballotIndex[2] == 6+i)
					{
						tileSprite.setPalette(1);
						
						bigFont.setPalette(0);
					}
					
					// The selected result card is drawn 4 px further left than the others.
					if(ballotIndex[animTicks] == 6+i)
					{
						tileSprite.drawFrame(
							graphics,
							33,
							swatchX + 0,
							spriteHeight(background, 21) + 0+ 0+ (i * (spriteHeight(tileSprite, 33)+ 0)), 0);
						
						bigFont.drawString(cardValues[6+i] + "",
							swatchX + (
								(
									spriteWidth(
										tileSprite,
										14)
										- 0)
										>> 1),
							(spriteHeight(background, 21)-1) + 0
								+ (i * (
										spriteHeight(
											tileSprite,
											33)+ 0))
										+ (
											(
												spriteHeight(
													tileSprite,
													33)
													- 0)
													>> 1)
												+ 2+2,
												3);
					}
					else
					{
						tileSprite.drawFrame(
							graphics,
							33,
							swatchX + 0 + 4,
							spriteHeight(background, 21) + 0+ 0+ (i * (spriteHeight(tileSprite, 33)+ 0)), 0);
						
						bigFont.drawString(cardValues[6+i] + "",
							swatchX + (
								(
									spriteWidth(
										tileSprite,
										14)
										- 0)
										>> 1) + 4,
							(spriteHeight(background, 21)-1) + 0
								+ (i * (
										spriteHeight(
											tileSprite,
											33)+ 0))
										+ (
											(
												spriteHeight(
													tileSprite,
													33)
													- 0)
													>> 1)
												+ 2+2,
												3);
					}
				}
				tileSprite.setPalette(0);
				bigFont.setPalette(0);
			}
			
			// At most four equation lines are drawn, 18 px apart.
			for(int i = 0; i < equationTexts.length && i < 4; i++)
			{
				digitFont.drawString(equationTexts[i],
					20,
					4 + spriteHeight(background, 21)+ (i * 18), 20);
			}
			
			// A set gameLoaded skips one elapsed-time update, and it is cleared straight after.
			if(!gameLoaded)
			 {
				 elapsedTime = System.currentTimeMillis() - startTime;
			 }
				gameLoaded = false;
				
				// the round lasts 75 seconds, 15 seconds less per time-limit setting above 3; the bar
				// blinks in the last 10
				if(!clockStopped) {
				graphics.setClip(4, 118, 168, 4);
			// The bar blinks when 10 or fewer seconds are left. With a 60 s limit, that starts at
			// an elapsed time of 50 s.
			if((75 - (15 * (timeLimitSetting - 3))) - (int)(elapsedTime/1000) > 10) {
				drawProgressBar(4,
						117,
						168,
						0+ 3,
					(int) (elapsedTime/1000),
						75 - (15 * (timeLimitSetting - 3)),
						
						false, false);
			} else {
				drawProgressBar(4,
						117,
						168,
						0+ 3,
						(int) (elapsedTime/1000),
						75 - (15 * (timeLimitSetting - 3)),
						false, (++counters[2] % 4) > 1);
			}
			
					graphics.setClip(0, 0, 176, 204);
				}
				
			// Two seconds before the limit the music switches, once per round, because introPlayed
			// is cleared. With a 75 s limit this happens at 73000 ms.
			if(elapsedTime >= (75 - (15 * (timeLimitSetting - 3)) - 2) * 1000)
			{
				if(introPlayed) {

					stopSoundIfPlaying(
						3);
					playSound(5);
					introPlayed = false;
			}
			}
			
			// On the first frame past the limit, resumed is set so the next redraw restores
			// startTime from elapsedTime instead of starting a new turn. The early return skips
			// the turn-end and success checks below.
			if(elapsedTime > (75 - (15 * (timeLimitSetting - 3))) * 1000)
			{
				if(!clockStopped) {
					redrawNeeded = true;
					resumed = true;
				}
				clockStopped = true;

				// The button animation plays until it passes its last frame, then the game moves
				// to state 57.
				if(
					buttonSprite.getAnimationFrame(0)
						< buttonSprite.getLastFrame(0)
							+ 1)
				{


					this.drawOverlayIf(
						false,
						0,
						88,
						124,
						0,
						0,
						0);

					buttonSprite.drawAnimation(
						0,
						graphics,
						88,
						102,
						false);

					smallFont.drawString(messages[266],
						88, 222,
						17);

					graphics.setClip(0, 0, 176, 204);

				}
				else
				{
					buttonSprite.resetAnimation(0);

					this.drawOverlayIf(
						false,
						0,
						88,
						124,
						0,
						0,
						0);

					resetTurn();

					startTime = System.currentTimeMillis();
					setState(57);

					stage = 0;
					phaseDuration = 0L;
					redrawNeeded = true;
					inputActive = false;
					clearPending = true;

					stopSoundIfPlaying(
						3);
				}

				
				drawNames(
					210,
					206 + 2);

				return;
			}

			// Index 10 only becomes used when a result is stored while equationCount is 4. That is
			// a fifth finished equation, which ends the turn and opens input.
			if(letterUsed[10])
			{
				resetTurn();

				inputActive = true;
				clearPending = true;
				return;
			}
			
			if(clockStopped) {
				
				// once the success animation has finished, the result becomes a new card
				if(tileSprite.getAnimationFrame(5)
					> tileSprite.getLastFrame(5)
						- 1) {

					// letterUsed true means a card can still be picked, and chooseSlots only
					// selects such cards. The new result becomes pickable and both operands become
					// unavailable.
					cardValues[6+equationCount] = cardValues[11];
					letterUsed[6+equationCount] = true;
					letterUsed[ballotIndex[0]] = false;
					letterUsed[ballotIndex[2]] = false;
					
					
					
					equationSlots[equationCount][0] = ballotIndex[0];
					equationSlots[equationCount][1] = ballotIndex[2];
					
					
					
					// Builds text such as "6*4=24" for cards 6 and 4 with '*'.
					equationTexts[equationCount] = cardValues[ballotIndex[0]]
							+ "" + operators[ballotIndex[1]] + ""
							+ cardValues[ballotIndex[2]] + "" + "="
							+ cardValues[11]
							
							+ "";
					
					// The next result goes to the next slot. After four equations the next store
					// lands in index 10.
					equationCount++;
					
					resetTurn();
					
					startTime = System.currentTimeMillis(); 
					setState(57);

					stage = 0;
					phaseDuration = 0L;
					redrawNeeded = true;
					inputActive = false;
					clearPending = true;
					
					tileSprite.resetAnimation(5);

					stopSoundIfPlaying(
							3);
						playSound(
							13);
				}
			}
	}

	// preselects the first two available cards as operands
	private static void chooseSlots() {
		for(animFrame = 0;
			(letterUsed[animFrame]
				== false);
			animFrame =
				(animFrame
					+ 1)
					% 11) {
		}

		ballotIndex[0] = animFrame;

		animFrame =
			(animFrame + 1)
				% 11;
		
		for(;(letterUsed[animFrame]
			== false);
			animFrame =
				(animFrame + 1)
					% 11) {
		}
		
		ballotIndex[2] = animFrame;
		ballotIndex[1] = 0;
	}

    /** Handles key presses during gameplay */
    private void onKeyAction(int key)
    {
        // While inputActive is false, keys build equations; once clockStopped is set (target reached
        // or time up) they only advance the tile animation. Key 18 switches to the mode below,
        // where left/right toggles displayReady and a confirm key acts on it.
        if(!inputActive)
        {
            if(!clockStopped)
            {
                switch(key)
                {
                case 1: // '\001'
                    if(equationCount>0)
                    {
                        // Undoes the last equation: its operands become available again, its
                        // result slot is emptied to -1, and the selection is cleared. Nothing
                        // happens at equationCount 0.
                        equationCount = equationCount - 1;
                        equationTexts[equationCount] = "";
                        letterUsed[equationSlots[equationCount][0]] = true;
                        letterUsed[equationSlots[equationCount][1]] = true;
                        equationSlots[equationCount][0] = 0;
                        equationSlots[equationCount][1] = 0;
                        letterUsed[6 + equationCount] = false;
                        cardValues[6 + equationCount] = -1;
                        chooseSlots();
                        flags3[0] = false;
                        flags3[1] = false;
                        flags3[2] = false;
                        ballotIndex[0] = -1;
                        ballotIndex[1] = -1;
                        ballotIndex[2] = -1;
                        animating = true;
                        animTicks = 0;
                    }
                    break;

                case 5: // '\005'
                case 15: // '\017'
                    playSound(11);
                    // animTicks is the selected slot (0 left operand, 1 operator, 2 right
                    // operand), kept within 0-2.
                    animTicks = animTicks - 1;
                    if(animTicks < 0)
                    {
                        animTicks = 0;
                    }
                    break;

                case 7: // '\007'
                case 16: // '\020'
                    playSound(11);
                    animTicks = animTicks + 1;
                    if(animTicks > 2)
                    {
                        animTicks = 2;
                    }
                    break;

                case 3: // '\003'
                case 13: // '\r'
                    // step the selected slot backwards to the previous free card or operator
                    try
                    {
                        playSound(37);
                        flags3[animTicks] = true;
                        switch(animTicks)
                        {
                        case 0: // '\0'
                            // With letterUsed[9] set and no operator chosen, changing the left
                            // operand drops the right one.
                            if(letterUsed[9] && !flags3[1] && ballotIndex[2]!=-1)
                            {
                                ballotIndex[2] = -1;
                                flags3[2] = false;
                            }
                            animFrame = (ballotIndex[animTicks] + 10) % 11;
                            // (x + 10) % 11 is x - 1 wrapped over card indices 0-10, where
                            // letterUsed true means available. From an empty slot (-1) the search
                            // starts at 9. At least one entry must be true, or this loop never
                            // ends.
                            for(; !letterUsed[animFrame]; animFrame = (animFrame + 10) % 11);
                            // Skips the card chosen for the right operand. If it is the only
                            // available card, the second search comes back to it.
                            if(ballotIndex[2] == animFrame)
                            {
                                animFrame = (animFrame + 10) % 11;
                                for(; !letterUsed[animFrame]; animFrame = (animFrame + 10) % 11);
                            }
                            ballotIndex[0] = animFrame;
                            break;

                        case 1: // '\001'
                            // Pre-decrement, then wrap over four operators: from -1 the first
                            // press selects 2, and from 0 it selects 3.
                            ballotIndex[animTicks] = (--ballotIndex[animTicks] + 4) % 4;
                            break;

                        case 2: // '\002'
                            if(letterUsed[9] && !flags3[1] && ballotIndex[0]!=-1)
                            {
                                ballotIndex[0] = -1;
                                flags3[0] = false;
                            }
                            animFrame = (ballotIndex[animTicks] + 10) % 11;
                            for(; !letterUsed[animFrame]; animFrame = (animFrame + 10) % 11);
                            if(animFrame == ballotIndex[0])
                            {
                                animFrame = (animFrame + 10) % 11;
                                for(; !letterUsed[animFrame]; animFrame = (animFrame + 10) % 11);
                            }
                            ballotIndex[2] = animFrame;
                            break;
                        }
                        // These checks run after the slot is marked, so moving an operand can
                        // withdraw an accepted operator. A product above 9999 clears the operator
                        // mark, which blocks the commit on the confirm key.
                        if(ballotIndex[1]>-1 && operators[ballotIndex[1]] == '*' && ballotIndex[0]>-1 && ballotIndex[2]>-1 && cardValues[ballotIndex[0]] * cardValues[ballotIndex[2]] > 9999)
                        {
                            flags3[1] = false;
                        }
                        // Division passes only when exact and at least 1. A zero divisor, a
                        // dividend smaller than the divisor, or a remainder clears the operator
                        // mark; 7 / 2 * 2 is 6, not 7, so 7 / 2 fails. Zero is tested first, so
                        // the integer division never throws.
                        if(ballotIndex[1]>-1 && operators[ballotIndex[1]] == '/' && ballotIndex[0]>-1 && ballotIndex[2]>-1)
                        {
                            if(cardValues[ballotIndex[2]] == 0 || (cardValues[ballotIndex[0]] < cardValues[ballotIndex[2]] || cardValues[ballotIndex[0]] / cardValues[ballotIndex[2]] * cardValues[ballotIndex[2]] != cardValues[ballotIndex[0]]))
                            {
                                if(letterUsed[9] && cardValues[ballotIndex[0]] < cardValues[ballotIndex[2]])
                                {
                                    flags3[1] = false;
                                } else
                                {
                                    flags3[1] = false;
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // Any exception is printed and the key dropped; fields changed before it
                        // keep their new values.
                        e.printStackTrace();
                    }
                    break;

                case 9: // '\t'
                case 14: // '\016'
                    // step the selected slot forwards to the next free card or operator
                    try
                    {
                        playSound(37);
                        flags3[animTicks] = true;
                        switch(animTicks)
                        {
                        case 0: // '\0'
                            if(letterUsed[9] && !flags3[1] && ballotIndex[2]!=-1)
                            {
                                ballotIndex[2] = -1;
                                flags3[2] = false;
                            }
                            // From an empty slot the forward search starts at index 0; at least
                            // one available card is still required.
                            animFrame = (ballotIndex[animTicks] + 1) % 11;
                            for(; !letterUsed[animFrame]; animFrame = (animFrame + 1) % 11);
                            if(ballotIndex[2] == animFrame)
                            {
                                animFrame = (animFrame + 1) % 11;
                                for(; !letterUsed[animFrame]; animFrame = (animFrame + 1) % 11);
                            }
                            ballotIndex[0] = animFrame;
                            break;

                        case 1: // '\001'
                            // From -1 the first press selects operator 0; from 3 it wraps to 0.
                            ballotIndex[animTicks] = ++ballotIndex[animTicks] % 4;
                            break;

                        case 2: // '\002'
                            if(letterUsed[9] && !flags3[1] && ballotIndex[0]!=-1)
                            {
                                ballotIndex[0] = -1;
                                flags3[0] = false;
                            }
                            animFrame = (ballotIndex[animTicks] + 1) % 11;
                            for(; !letterUsed[animFrame]; animFrame = (animFrame + 1) % 11);
                            if(animFrame == ballotIndex[0])
                            {
                                animFrame = (animFrame + 1) % 11;
                                for(; !letterUsed[animFrame]; animFrame = (animFrame + 1) % 11);
                            }
                            ballotIndex[2] = animFrame;
                            break;
                        }
                        // Same limits as the backward step.
                        if(ballotIndex[1]>-1 && operators[ballotIndex[1]] == '*' && ballotIndex[0]>-1 && ballotIndex[2]>-1 && cardValues[ballotIndex[0]] * cardValues[ballotIndex[2]] > 9999)
                        {
                            flags3[1] = false;
                        }
                        if(ballotIndex[1]>-1 && operators[ballotIndex[1]] == '/' && ballotIndex[0]>-1 && ballotIndex[2]>-1)
                        {
                            if(cardValues[ballotIndex[2]] == 0 || (cardValues[ballotIndex[0]] < cardValues[ballotIndex[2]] || cardValues[ballotIndex[0]] / cardValues[ballotIndex[2]] * cardValues[ballotIndex[2]] != cardValues[ballotIndex[0]]))
                            {
                                if(letterUsed[9] && cardValues[ballotIndex[0]] < cardValues[ballotIndex[2]])
                                {
                                    flags3[1] = false;
                                } else
                                {
                                    flags3[1] = false;
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

                case 6: // '\006'
                case 17: // '\021'
                    if(animTicks < 2)
                    {
                        animTicks = animTicks + 1;
                    } else
                    if(animTicks == 2)
                    {
                        // A commit needs all three marks. The result in cardValues[11] goes to
                        // slot 6 + equationCount and becomes available as a card.
                        if(flags3[0] && flags3[1] && flags3[2])
                        {
                            playSound(13);
                            cardValues[6 + equationCount] = cardValues[11];
                            letterUsed[6 + equationCount] = true;
                            // Once letterUsed[10] is set, as when equationCount is 4, the
                            // operands, text and count are left unchanged.
                            if(!letterUsed[10])
                            {
                                // The operands become unavailable, and their indices are kept so
                                // undo can restore them.
                                letterUsed[ballotIndex[0]] = false;
                                letterUsed[ballotIndex[2]] = false;
                                equationSlots[equationCount][0] = ballotIndex[0];
                                equationSlots[equationCount][1] = ballotIndex[2];
                                // The leading "" turns every + into string concatenation; without
                                // it the int card value plus the operator char would be added as
                                // numbers. For cards 25 and 4, '*', and cardValues[11] of 100, the
                                // text is "25*4=100".
                                equationTexts[equationCount] = "" + "" + cardValues[ballotIndex[0]] + operators[ballotIndex[1]] + cardValues[ballotIndex[2]] + "=" + cardValues[11];
                                equationCount = equationCount + 1;
                                animTicks = 0;
                                chooseSlots();
                                flags3[0] = false;
                                flags3[1] = false;
                                flags3[2] = false;
                                ballotIndex[0] = -1;
                                ballotIndex[1] = -1;
                                ballotIndex[2] = -1;
                            }
                            break;
                        }
                        // With both operands but no operator, the cursor returns to the operator
                        // slot; with only the right operand, it returns to the left one.
                        if(flags3[0] && flags3[2])
                        {
                            animTicks = 1;
                        } else
                        if(!flags3[0] && flags3[2])
                        {
                            animTicks = 0;
                        }
                    }
                    break;

                case 18: // '\022'
                    inputActive = true;
                    clearPending = true;
                    break;
                }
            } else
            if(key == 6 || key==17)
            {
                tileSprite.setFrame(5, tileSprite.getLastFrame(5));
            }
        } else
        {
            switch(key)
            {
            case 3: // '\003'
            case 9: // '\t'
            case 13: // '\r'
            case 14: // '\016'
                displayReady = !displayReady;
                break;

            case 6: // '\006'
            case 17: // '\021'
            case 18: // '\022'
                if(displayReady)
                {
                    stopSoundIfPlaying(3);
                    stopSoundIfPlaying(1);
                    playSound(13);
                    resetTurn();
                    startTime = System.currentTimeMillis();
                    setState(57);
                    stage = 0;
                    phaseDuration = 0L;
                    redrawNeeded = true;
                } else
                {
                    exitRequested = true;
                    cpuBuzzed = true;
                }
                // Leaving this mode always clears letterUsed[10] and returns keys to equation
                // building.
                if(letterUsed[10])
                {
                    letterUsed[10] = false;
                }
                inputActive = false;
                clearPending = true;
                break;
            }
        }
    }

    /** Updates HUD and turn indicators during gameplay */
    private void updateFrame()
    {
        if(resumed)
        {
            showPanel(0);
            drawBanner(3);
            // Backdating startTime by the time already spent resumes the phase where it stopped.
            // With elapsedTime at 1200 ms, the phase continues 1.2 s in instead of restarting.
            startTime = System.currentTimeMillis() - elapsedTime;
        }
        if(redrawNeeded)
        {
            switch(stage)
            {
            case 0:
                showPanel(0);
                drawBanner(3);
                cursorIndex = 2;
                bestResult[1] = answerStep;
                // An exact bestResult[1] scores 10 and skips the closeness rules. Otherwise, if
                // bestResult[0] is not exact either, the nearer result scores 7 within 5 of the
                // target and 5 within 10, and a tie gives both the same. For a target of 500 with
                // results 497 and 510, the distances are 3 and 10, so playerScores[0] becomes 7.
                if(bestResult[1] == baseScore)
                {
                    playerScores[1] = 10;
                } else
                if(bestResult[0] != baseScore)
                {
                    if(Math.abs(bestResult[0] - baseScore) < Math.abs(bestResult[1] - baseScore))
                    {
                        if(Math.abs(bestResult[0] - baseScore) < 6)
                        {
                            playerScores[0] = 7;
                        } else
                        if(Math.abs(bestResult[0] - baseScore) < 11)
                        {
                            playerScores[0] = 5;
                        }
                    } else
                    if(Math.abs(bestResult[0] - baseScore) > Math.abs(bestResult[1] - baseScore))
                    {
                        if(Math.abs(bestResult[1] - baseScore) < 6)
                        {
                            playerScores[1] = 7;
                        } else
                        if(Math.abs(bestResult[1] - baseScore) < 11)
                        {
                            playerScores[1] = 5;
                        }
                    } else
                    if(Math.abs(bestResult[0] - baseScore) < 6)
                    {
                        playerScores[1] = playerScores[0] = 7;
                    } else
                    if(Math.abs(bestResult[0] - baseScore) < 11)
                    {
                        playerScores[1] = playerScores[0] = 5;
                    }
                }
                if(bestResult[0] == baseScore)
                {
                    playSound(7);
                    answered = true;
                    // attackStep counts 0 to 3. The exact answer that finds it at 3 sets bonusTenA
                    // and restarts the count, so every fourth exact answer counted here sets the
                    // flag.
                    if(attackStep <= 2) attackStep++;
                    else
                    {
                        attackStep = 0;
                        bonusTenA = true;
                    }
                    setMessage("" + playerName.toUpperCase() + messages[53], 42);
                } else
                {
                    playSound(0);
                    answered = true;
                    // Misses are counted the same way; the fourth sets cpuGameOver.
                    if(cpuStrikes <= 2) cpuStrikes++;
                    else
                    {
                        cpuStrikes = 0;
                        cpuGameOver = true;
                    }
                    setMessage("" + playerName.toUpperCase() + messages[54] + "[" + bestResult[0] + "]" + messages[39], 42);
                }
                startTime = System.currentTimeMillis();
                phaseDuration = 3200L;
                break;

            case 1:
                counters[2] = 1;
                drawBanner(3);
                cursorIndex = 2;
                setMessage("" + playerNames[currentIndex].toUpperCase() + messages[40], 42);
                // Stages 1 and 2 do not reset startTime, so their durations count from the start
                // of stage 0. Stage 1 ends 5.5 s after that start (2.3 s after stage 0's 3.2 s),
                // and stage 2 ends at 9 s.
                phaseDuration = 5500L;
                break;

            case 2:
                drawBannerWithArrow(3, 1);
                cursorIndex = -1;
                if(bestResult[1] == baseScore)
                    setMessage(messages[55], 6);
                else
                    setMessage(messages[56] + " " + "[" + bestResult[1] + "]" + messages[39], 6);
                phaseDuration = 9000L;
                break;

            default:
                totalPoints[0] += playerScores[0];
                totalPoints[1] += playerScores[1];
                setState(currentScreen + 1);
                // Set to -1 so the increment after the switch starts the next screen at stage 0.
                stage = -1;
                redrawNeeded = true;
                counters[2] = 0;
                break;
            }
            stage++;
            redrawNeeded = false;
        }
        elapsedTime = System.currentTimeMillis() - startTime;
        if(System.currentTimeMillis() - startTime > phaseDuration)
        {
            redrawNeeded = true;
        }
        // Stage 3 means stage 2 has run. While the card animation has not passed its last frame,
        // the panel is redrawn inside a clip. The clip is then set back to the full 176x204 area
        // so later text and names are not cut.
        if(stage == 3 && cardSprites[currentIndex].getAnimationFrame(0) < cardSprites[currentIndex].getLastFrame(0) + 1)
        {
            showPanel(1);
            graphics.setClip(0, 38, 176, 86);
            drawBannerWithArrow(3, 1);
            graphics.setClip(0, 0, 176, 204);
        }
        updateText();
        drawNames(210, 208);
        if(currentScreen == 58)
        {
            redrawNeeded = true;
        }
        resumed = false;
    }

    /** Draws the target number reveal screen */
    private void updateTargetReveal()
    {
        if(redrawNeeded)
        {
            if(resumed)
            {
                drawLeftPanel(false, 0, false);
                drawBannerWithArrow(3, 3);
                cardSprites[8].resetAnimation(3);
                startTime = System.currentTimeMillis() - elapsedTime;
            }
            switch(stage)
            {
            case 0:
                drawLeftPanel(false, 0, false);
                cardSprites[8].resetAnimation(3);
                textFont.setPalette(3);
                bigFont.setPalette(0);
                // Centres card i on its tile at x = 53 + i * (w + 4) + ((w - 1) >> 1) + 1 and y =
                // 74 + h / 2. With w = 20, card 2 lands at x = 111.
                for(int i = 0; i < 6; i++)
                    textFont.drawString("" + cardValues[i], 0 + 53 + i  * (spriteWidth(tileSprite, 28) + 4) + (spriteWidth(tileSprite, 28) - 1 >> 1) + 1, 61 + 13 + (spriteHeight(tileSprite, 28) >> 1), 3);

                bigFont.drawString("" + baseScore, 0 + 105, 64, 3);
                drawBannerWithArrow(3, 3);
                // Case 0 falls through into case 1 after this increment, and the increment after
                // the switch adds one more. So stages 0 and 1 run in the same call, and the next
                // timeout starts at stage 2.
                stage++;

            case 1:
                cursorIndex = -1;
                cardSprites[8].resetAnimation(3);
                textFont.setPalette(3);
                bigFont.setPalette(0);
                for(int i = 0; i < 6; i++)
                    textFont.drawString("" + cardValues[i], 0 + 53 + i  * (spriteWidth(tileSprite, 28) + 4) + (spriteWidth(tileSprite, 28) - 1 >> 1) + 1, 61 + 13 + (spriteHeight(tileSprite, 28) >> 1), 3);

                bigFont.drawString("" + baseScore, 0 + 105, 64, 3);
                if(bestResult[0] == baseScore && bestResult[1] == baseScore)
                    setMessage(messages[101], 6);
                else
                if(bestResult[0] != baseScore && bestResult[1] == baseScore)
                    setMessage(messages[102] + playerNames[currentIndex].toUpperCase() + messages[103], 6);
                else
                if(bestResult[0] == baseScore && bestResult[1] != baseScore)
                    setMessage(messages[102] + playerName.toUpperCase() + messages[103], 6);
                else
                if(bestResult[0] != baseScore && bestResult[1] != baseScore)
                    setMessage(messages[104], 6);
                startTime = System.currentTimeMillis();
                phaseDuration = 5000L;
                break;

            case 2:
                drawBannerWithArrow(3, 3);
                cursorIndex = -1;
                cardSprites[8].resetAnimation(3);
                textFont.setPalette(3);
                bigFont.setPalette(0);
                for(int i = 0; i < 6; i++)
                    textFont.drawString("" + cardValues[i], 0 + 53 + i  * (spriteWidth(tileSprite, 28) + 4) + (spriteWidth(tileSprite, 28) - 1 >> 1) + 1, 61 + 13 + (spriteHeight(tileSprite, 28) >> 1), 3);

                bigFont.drawString("" + baseScore, 0 + 105, 64, 3);
                if(bestResult[1] == baseScore)
                    setMessage(messages[105]+playerNames[currentIndex].toUpperCase()+messages[106], 6);
                else
                    setMessage(messages[107], 6);
                // startTime is not reset in this stage, so the 8000 ms counts from the start of
                // stage 1. Stage 2 therefore stays up about 3 s after stage 1's 5 s.
                phaseDuration = 8000L;
                break;

            default:
                setState(currentScreen + 1);
                startTime = System.currentTimeMillis();
                stage = -1;
                counters[2] = 0;
                redrawNeeded = false;
                break;
            }
            // Cases 0-2 enter with redrawNeeded true, so the toggle clears it. The default case
            // clears it first, so it flips to true and the next call starts the next screen at
            // stage 0 without waiting for a timeout.
            redrawNeeded = !redrawNeeded;
            stage++;
        }
        elapsedTime = System.currentTimeMillis() - startTime;
        if(System.currentTimeMillis() - startTime > phaseDuration)
        {
            redrawNeeded = true;
        }
        // From stage 1 on, the left panel and cards are redrawn on every call with the clip
        // narrowed to 88x80, then reset to the full screen.
        if(stage > 0)
        {
            drawLeftPanel(true, 3, false);
            graphics.setClip(0, 38, 88, 80);
            drawBannerWithArrow(3, 3);
            graphics.setClip(0, 0, 176, 204);
            textFont.setPalette(3);
            bigFont.setPalette(0);
            for(int i = 0; i < 6; i++)
                textFont.drawString("" + cardValues[i], 0 + 53 + i  * (spriteWidth(tileSprite, 28) + 4) + (spriteWidth(tileSprite, 28) - 1 >> 1) + 1, 61 + 13 + (spriteHeight(tileSprite, 28) >> 1), 3);

            bigFont.drawString("" + baseScore, 0 + 105, 64, 3);
        }
        updateText();
        drawNames(210, 208);
        resumed = false;
    }

    /** Scrolls the message lines in word by word, then moves on to the next screen */
    private void scrollMessage()
    {
        if(redrawNeeded)
        {
            cycleIndex = 0;
            drawLeftPanel(false, 0, false);
            smallFont.setPalette(3);
            if(bestResult[1] == baseScore)
            {
                smallFont.drawString(playerNames[currentIndex].toUpperCase() + messages[296], 105, 30, 17);
            }
            textFont.setPalette(3);
            bigFont.setPalette(0);
            for(int i = 0; i < 6; i++)
                textFont.drawString("" + cardValues[i], 0 + 53 + i  * (spriteWidth(tileSprite, 28) + 4) + (spriteWidth(tileSprite, 28) - 1 >> 1) + 1, 61 + 13 + (spriteHeight(tileSprite, 28) >> 1), 3);

            bigFont.drawString("" + baseScore, 0 + 105, 64, 3);
            bigFont.setPalette(0);
            startTime = System.currentTimeMillis();
            drawNames(207, 210);
            // This second reset makes both timers count from after the names are drawn.
            startTime = System.currentTimeMillis();
            counters[2] = 0;
            redrawNeeded = false;
            // Outside a resume the lines are always revealed word by word again. After a resume,
            // dirtyMap keeps its value, and when it is set all lines are drawn at once.
            if(!resumed)
            {
                dirtyMap = false;
            }
        }
        if(dirtyMap)
        {
            for(int i = 0; i < lineCount; i++)
                digitFont.drawString(lines[i].replace(' ', '\0'), 47, 13 + 48 + spriteHeight(backgroundSprite, 5) + i * (digitFont.getLineHeight(2) + 4), 20);

        } else
        if(counters[2] == 0 && System.currentTimeMillis() - startTime > 300L)
        {
            // Each step restarts startTime, so the 5 s check below counts from the last word
            // shown. When dirtyMap is set, no step runs, and the 5 s count from the redraw.
            startTime = System.currentTimeMillis();
            if(counters[2] == 0)
            {
                if(cycleIndex < lineCount)
                {
                    if(textLength < lines[cycleIndex].length())
                    {
                        int index;
                        // Advances to the next space; trim drops the space just passed. For "ADD
                        // THE CARDS" the steps show "ADD", then "ADD THE", then the whole line,
                        // because no space is left in "CARDS".
                        if((index = lines[cycleIndex].substring(textLength, lines[cycleIndex].length() - 1).trim().indexOf(' ')) > 0)
                            textLength += index;
                        else
                            textLength = lines[cycleIndex].length();
                    }
                    if(textLength > lines[cycleIndex].length())
                        textLength = lines[cycleIndex].length();
                    // The post-increment moves past the space after the drawn word. Once
                    // textLength reaches the line length, the next line starts at 0. An empty line
                    // is passed over in a single step.
                    digitFont.drawString(lines[cycleIndex].substring(0, textLength++).replace(' ', '\0'), 47, 13 + 48 + spriteHeight(backgroundSprite, 5) + cycleIndex * (digitFont.getLineHeight(2) + 4), 20);
                } else
                {
                    // All lines are shown; counters[2] = 1 stops the word-by-word reveal.
                    counters[2] = 1;
                    textLength = 0;
                }
                if(cycleIndex < lineCount && textLength >= lines[cycleIndex].length())
                {
                    cycleIndex++;
                    textLength = 0;
                }
            }
        }
        if(System.currentTimeMillis() - startTime > 5000L)
        {
            setState(60);
            stage = 0;
            counters[2] = 0;
            counters[1] = 0;
            redrawNeeded = true;
        }
        drawNames(210, 208);
        if(resumed)
            resumed = false;
    }

    /**
     * Runs one frame of the round sequence. Each step runs once when redrawNeeded is set, then
     * waits for phaseDuration to elapse. resumed is cleared on exit, so the step back after a
     * resume happens once.
     */
    private void updateState() {
        if (resumed) {
            // Steps back one stage so the stage shown before the resume is set up again. The clamp
            // below keeps a stage of 0 from going negative.
            --GameCanvas.stage;
            drawBackground(false);
            if (GameCanvas.stage < 2) {
                drawBannerWithArrow(3, 1);
            }
        }
        if (GameCanvas.stage < 0) {
            GameCanvas.stage = 0;
        }
        if (GameCanvas.redrawNeeded) {
            GameCanvas.cursorIndex = -1;
            switch (GameCanvas.stage) {
                case 0: {
                    // A full clip is restored because the non-redraw branch leaves a narrow one.
                    GameCanvas.graphics.setClip(0, 0, 176, 204);
                    drawBackground(false);
                    drawBannerWithArrow(3, 1);
                    GameCanvas.counters[1] = 0;
                    GameCanvas.clearPending = false;
                    if (!GameCanvas.practiceMode && !GameCanvas.quickMatch) {
                        scoreHit(true);
                    }
                    if (GameCanvas.roundType != 2) {
                        GameCanvas.enteredText = "";
                        GameCanvas.acceptedText = "";
                    }
                    // There is no break, so stage 0 falls into case 1 in the same pass. Together
                    // with the increment at the end, one pass leaves stage at 2.
                    ++GameCanvas.stage;
                }
                case 1: {
                    GameCanvas.answered = false;
                    if (GameCanvas.fastMode) {
                        if (GameCanvas.dirtyHud) {
                            playSound(23);
                            GameCanvas.dirtyHud = false;
                        }
                        else {
                            playSound(21);
                        }
                    }
                    else {
                        playSound(22);
                    }
                    // When both scores are positive the generic message 92 is used. When only one
                    // is positive, that player's name and score are shown in brackets.
                    if (GameCanvas.playerScores[0] > 0 && GameCanvas.playerScores[1] > 0) {
                        setMessage(GameCanvas.messages[92], 6);
                    }
                    else if (GameCanvas.playerScores[0] > 0) {
                        setMessage(String.valueOf(new StringBuffer().append(GameCanvas.playerName.toUpperCase()).append(GameCanvas.messages[95]).append("[").append(GameCanvas.playerScores[0]).append("]").append(GameCanvas.messages[94])), 6);
                    }
                    else if (GameCanvas.playerScores[1] > 0) {
                        setMessage(String.valueOf(new StringBuffer().append(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase()).append(GameCanvas.messages[95]).append("[").append(GameCanvas.playerScores[1]).append("]").append(GameCanvas.messages[94])), 6);
                    }
                    else if (GameCanvas.roundType == 3) {
                        setMessage(GameCanvas.messages[93], 6);
                    }
                    else {
                        setMessage(GameCanvas.messages[92], 6);
                    }
                    GameCanvas.startTime = System.currentTimeMillis();
                    // With the timeout check below, the message stays up for 3.2 s before stage 2
                    // runs.
                    GameCanvas.phaseDuration = 3200L;
                    break;
                }
                case 2: {
                    // Needs round >= 1, since it indexes roundSchedule[round - 1]. The message
                    // appears only once cursorPos has reached the row's length, and then waits 7.7
                    // s instead.
                    if (!GameCanvas.practiceMode && GameCanvas.cursorPos + 1 > GameCanvas.roundSchedule[GameCanvas.round - 1].length) {
                        drawBannerWithArrow(3, 1);
                        setMessage(GameCanvas.messages[96], 6);
                        GameCanvas.phaseDuration = 7700L;
                        break;
                    }
                    break;
                }
                default: {
                    // animateScores is retried on every frame until it returns true. The decrement
                    // cancels the increment at the end so this case runs again.
                    if (!GameCanvas.clearPending) {
                        setMessage("", 42);
                        GameCanvas.clearPending = animateScores();
                        // startTime is not reset in this case, so once the timeout has passed it
                        // keeps passing, and this case runs on every frame.
                        --GameCanvas.stage;
                        break;
                    }
                    // counters[2] goes 0 to 6 here, so drawWipe is called with steps 1 through 7
                    // on seven frames before the round ends.
                    if (GameCanvas.counters[2] <= 6) {
                        setMessage("", 42);
                        ++GameCanvas.counters[2];
                        drawWipe(0, 0, 176, 204, GameCanvas.counters[2], true);
                        break;
                    }
                    if (GameCanvas.practiceMode) {
                        setState(38);
                        // After round 14, unequal totals switch from state 38 to state 78.
                        if (GameCanvas.round > 14 && GameCanvas.totalPoints[0] != GameCanvas.totalPoints[1]) {
                            setState(78);
                            GameCanvas.cursorPos = 0;
                        }
                    }
                    else {
                        advanceRound();
                    }
                    // A lead of 40 or more either way also switches to state 78. For example,
                    // totals 95 and 50 differ by 45.
                    if (GameCanvas.practiceMode && !GameCanvas.quickMatch && (GameCanvas.totalPoints[0] - GameCanvas.totalPoints[1] >= 40 || GameCanvas.totalPoints[1] - GameCanvas.totalPoints[0] >= 40)) {
                        setState(78);
                        GameCanvas.cursorPos = 0;
                    }
                    GameCanvas.enteredText = "";
                    GameCanvas.acceptedText = "";
                    // -1 becomes 0 after the increment below. With redrawNeeded kept true, the
                    // next frame starts again at case 0.
                    GameCanvas.stage = -1;
                    GameCanvas.redrawNeeded = true;
                    GameCanvas.counters[2] = 0;
                    break;
                }
            }
            ++GameCanvas.stage;
            GameCanvas.redrawNeeded = false;
        }
        else {
            // inputText must not be null. Text made only of spaces counts as empty.
            if (GameCanvas.inputText.trim().length() > 0) {
                GameCanvas.graphics.setClip(88 - spriteWidth(GameCanvas.titleSprite, 0) / 2, 38 + spriteHeight(GameCanvas.background, 22), spriteWidth(GameCanvas.titleSprite, 0), 166 + spriteHeight(GameCanvas.background, 22));
                drawDialog(true, 2, false);
                GameCanvas.background.drawFrame(GameCanvas.graphics, 22, 88, 38, 0);
            }
            else {
                GameCanvas.graphics.setClip(88 - spriteWidth(GameCanvas.titleSprite, 0) / 2, 109 + GameCanvas.titleSprite.frameOffsetY(0, 2) - 5, spriteWidth(GameCanvas.titleSprite, 0), 204 - (109 + GameCanvas.titleSprite.frameOffsetY(0, 2) - 5));
                drawBackground(false);
                if (GameCanvas.stage < 3) {
                    GameCanvas.background.drawFrame(GameCanvas.graphics, 22, 88, 38, 0);
                }
            }
            GameCanvas.graphics.setClip(0, 0, 176, 204);
        }
        // This is the only place in this method that sets redrawNeeded outside the default case. A
        // step never advances before phaseDuration has elapsed.
        if (System.currentTimeMillis() - GameCanvas.startTime > GameCanvas.phaseDuration) {
            GameCanvas.redrawNeeded = true;
        }
        updateText();
        drawNames(210, 208);
        GameCanvas.resumed = false;
    }

    /**
     * Draws the eight-slot selection grid. A full redraw without resume resets the selection and
     * starts the pending animation. A resume skips it by setting counters[1] to 3.
     */
    private static void drawMenu() {
        if (GameCanvas.redrawNeeded) {
            fillBlack();
            drawBackground();
            GameCanvas.smallFont.setPalette(0);
            GameCanvas.smallFont.drawString(GameCanvas.messages[44], 88, 10, 3);
            if (!GameCanvas.resumed) {
                GameCanvas.selectedIndex = 0;
                GameCanvas.counters[0] = 0;
                GameCanvas.counters[1] = 0;
                GameCanvas.clearPending = true;
            }
            else {
                GameCanvas.clearPending = false;
                GameCanvas.counters[1] = 3;
            }
            drawSlots();
            // When cell 7 is not filled and the selection is on blockedIndices[0], the left half
            // of the footer strip is cleared and footer 210 is drawn instead of 211.
            if (!GameCanvas.cellFilled[7] && GameCanvas.selectedIndex == GameCanvas.blockedIndices[0]) {
                GameCanvas.graphics.setClip(0, 204 - GameCanvas.smallFont.getLineHeight(0) - 3, 88, GameCanvas.smallFont.getLineHeight(0) + 2);
                drawBackground();
                GameCanvas.graphics.setClip(0, 0, 176, 204);
                drawNames(210, 206);
            }
            else {
                drawNames(211, 206);
            }
        }
        // Only values of 8 or more are wrapped. For example, 9 becomes 1.
        if (GameCanvas.selectedIndex >= 8) {
            GameCanvas.selectedIndex %= 8;
        }
        if (GameCanvas.clearPending) {
            // Stays pending until updateSelection reports completion.
            GameCanvas.clearPending = !updateSelection();
        }
        if (GameCanvas.redrawNeeded) {
            // With nothing pending, the footer and selection are drawn at once in the same frame.
            if (!GameCanvas.clearPending) {
                drawFooter();
                updateSelection();
            }
            GameCanvas.redrawNeeded = false;
        }
        // Highlight the selected slot of the 2 x 4 grid
        for (int row = 0; row < 2; ++row) {
            for (int col = 0; col < 4 && 4 * row + col < 8; ++col) {
                if (4 * row + col == GameCanvas.selectedIndex) {
                    if (row == 0) {
                        // Row 0 ends 6 px above y = 61. Row 1 starts at y = 67.
                        GameCanvas.backgroundSprite.drawAnimation(1, GameCanvas.graphics, 22 - (spriteWidth(GameCanvas.backgroundSprite, 5) >> 1) + col * 44, 61 - spriteHeight(GameCanvas.backgroundSprite, 5) - 6 - 0, false);
                        GameCanvas.backgroundSprite.drawFrame(GameCanvas.graphics, 5 + (4 * row + col), 22 - (spriteWidth(GameCanvas.backgroundSprite, 5) >> 1) + col * 44, 61 - spriteHeight(GameCanvas.backgroundSprite, 5) - 6 - 0, 0);
                    }
                    else {
                        GameCanvas.backgroundSprite.drawAnimation(1, GameCanvas.graphics, 22 - (spriteWidth(GameCanvas.backgroundSprite, 5) >> 1) + col * 44, 67, false);
                        // The slot at blockedIndices[1] uses frame 17 with a frameSprite overlay
                        // until cell 8 is filled.
                        if (!GameCanvas.cellFilled[8] && GameCanvas.selectedIndex == GameCanvas.blockedIndices[1]) {
                            GameCanvas.backgroundSprite.drawFrame(GameCanvas.graphics, 17, 22 - (spriteWidth(GameCanvas.backgroundSprite, 5) >> 1) + col * 44, 67, 0);
                            GameCanvas.frameSprite.drawFrame(GameCanvas.graphics, 0, 22 - (spriteWidth(GameCanvas.backgroundSprite, 5) >> 1) + col * 44, 67, 0);
                        }
                        else {
                            GameCanvas.backgroundSprite.drawFrame(GameCanvas.graphics, 5 + (4 * row + col), 22 - (spriteWidth(GameCanvas.backgroundSprite, 5) >> 1) + col * 44, 67, 0);
                        }
                    }
                }
            }
        }
        GameCanvas.dirty = true;
        GameCanvas.resumed = false;
    }

    /**
     * Draws the face-off screen, either all at once or through the three-phase intro below, which
     * takes one step per frame.
     */
    private static void drawTurnScreen() {
        if (GameCanvas.redrawNeeded || GameCanvas.forceRefresh) {
            fillBlack();
            drawBackground();
            if (!GameCanvas.resumed) {
                GameCanvas.counters[1] = 0;
                GameCanvas.clearPending = true;
                GameCanvas.dirtyMap = false;
            }
            if (!GameCanvas.finished2) {
                // currentIndex is re-read from opponentLadder[ladderPos] on each full redraw, unless
                // finished2 is set.
                GameCanvas.currentIndex = GameCanvas.opponentLadder[GameCanvas.ladderPos];
            }
            GameCanvas.smallFont.setPalette(0);
            GameCanvas.smallFont.drawString(GameCanvas.messages[47], 88, 10, 3);
            drawNames(207, 206);
            GameCanvas.textFont.setPalette(0);
            GameCanvas.redrawNeeded = false;
            GameCanvas.forceRefresh = false;
        }
        // This reads as (resumed && !clearPending) || dirtyMap. A resume after the intro has
        // finished, or a dirtyMap request, repaints the final layout in one frame.
        if (GameCanvas.resumed && !GameCanvas.clearPending || GameCanvas.dirtyMap) {
            fillBlack();
            drawBackground();
            GameCanvas.smallFont.setPalette(0);
            GameCanvas.smallFont.drawString(GameCanvas.messages[47], 88, 10, 3);
            GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
            // lastSelection starts at -1 and must be set to a valid card index before this screen
            // or the score screen draws.
            GameCanvas.cardSprites[GameCanvas.lastSelection].drawFrame(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
            GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
            GameCanvas.cardSprites[GameCanvas.currentIndex].drawFrame(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
            GameCanvas.textFont.drawString(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 3) + 0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 3) + 0, 20);
            GameCanvas.textFont.drawString(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 5) + 0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 5) + 0, 20);
            GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 3, 88 + GameCanvas.layoutTable.frameOffsetX(0, 6), 102 + GameCanvas.layoutTable.frameOffsetY(0, 6) + 0, 0);
            GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, GameCanvas.bannerX, 88, 102, 0);
            // charWidths[0] is taken as the number of characters to draw. The width limit is 88
            // minus layout point 7's x.
            GameCanvas.charWidths = GameCanvas.textFont.wrapText(GameCanvas.messages[GameCanvas.characterBioIds[GameCanvas.currentIndex]].toUpperCase(), 88 - GameCanvas.layoutTable.frameOffsetX(0, 7), spriteHeight(GameCanvas.frameSprite, 3) - 2);
            GameCanvas.textFont.setPalette(3);
            for (int i = 0; i < GameCanvas.charWidths[0]; ++i) {
                // Character i is placed at layout point 7 plus i times the step from point 7 to
                // point 8. For example, if point 8 lies 6 right and 2 below point 7, then i = 2
                // lands 12 right and 4 below.
                GameCanvas.textFont.drawWrappedText(GameCanvas.graphics, GameCanvas.messages[GameCanvas.characterBioIds[GameCanvas.currentIndex]].toUpperCase().getBytes(), GameCanvas.charWidths, 88 + GameCanvas.layoutTable.frameOffsetX(0, 7) + i * (GameCanvas.layoutTable.frameOffsetX(0, 8) - GameCanvas.layoutTable.frameOffsetX(0, 7)) + 0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 7) + i * (GameCanvas.layoutTable.frameOffsetY(0, 8) - GameCanvas.layoutTable.frameOffsetY(0, 7)) + 0, i, 1, 20);
            }
            drawNames(207, 206);
            GameCanvas.clearPending = false;
            GameCanvas.dirtyMap = false;
        }
        else if (GameCanvas.clearPending) {
            // Intro animation, one step per frame: slide in, drop the banner, then flash
            switch (GameCanvas.counters[1]) {
                case 0: {
                    // Frames 0, 1 and 2 are drawn before moving to phase 1.
                    if (GameCanvas.counters[0] >= 3) {
                        GameCanvas.counters[0] = 0;
                        ++GameCanvas.counters[1];
                        break;
                    }
                    GameCanvas.graphics.setClip(0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 5) + 0, 176, GameCanvas.layoutTable.frameOffsetY(0, 3) - GameCanvas.layoutTable.frameOffsetY(0, 5) + GameCanvas.layoutTable.getModuleHeight(0, 5));
                    drawBackground();
                    GameCanvas.graphics.setClip(0, 0, 176, 204);
                    // The offset (2 - counters[0]) * 29 is 58, 29 and then 0. The left pieces move
                    // in from the left and the right pieces from the right, ending at their final
                    // positions.
                    GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1) - (2 - GameCanvas.counters[0]) * 29, 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                    GameCanvas.cardSprites[GameCanvas.lastSelection].drawFrame(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1) - (2 - GameCanvas.counters[0]) * 29, 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                    GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1) + (2 - GameCanvas.counters[0]) * 29, 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                    GameCanvas.cardSprites[GameCanvas.currentIndex].drawFrame(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1) + (2 - GameCanvas.counters[0]) * 29, 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                    GameCanvas.textFont.drawString(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 3) - (2 - GameCanvas.counters[0]) * 29 + 0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 3) + 0, 20);
                    GameCanvas.textFont.drawString(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 5) + (2 - GameCanvas.counters[0]) * 29 + 0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 5) + 0, 20);
                    ++GameCanvas.counters[0];
                    break;
                }
                case 1: {
                    // On resume, the pieces placed in phase 0 are drawn again at their final
                    // positions, because this phase repaints only the banner area.
                    if (GameCanvas.resumed) {
                        GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                        GameCanvas.cardSprites[GameCanvas.lastSelection].drawFrame(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                        GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        GameCanvas.cardSprites[GameCanvas.currentIndex].drawFrame(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        GameCanvas.textFont.drawString(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 3), 102 + GameCanvas.layoutTable.frameOffsetY(0, 3) + 0, 20);
                        GameCanvas.textFont.drawString(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 5), 102 + GameCanvas.layoutTable.frameOffsetY(0, 5) + 0, 20);
                    }
                    if (GameCanvas.counters[0] >= 2) {
                        GameCanvas.counters[0] = 0;
                        ++GameCanvas.counters[1];
                        break;
                    }
                    // Clears the spot 51 px below the banner's final y, where frame 0 drew it.
                    GameCanvas.graphics.setClip(88 + GameCanvas.layoutTable.frameOffsetX(0, 6), 102 + GameCanvas.layoutTable.frameOffsetY(0, 6) + 51 + 0, spriteWidth(GameCanvas.arrowSprite, 3), spriteHeight(GameCanvas.arrowSprite, 3));
                    drawBackground();
                    GameCanvas.graphics.setClip(0, 0, 176, 204);
                    GameCanvas.textFont.drawString(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 3) + 0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 3) + 0, 20);
                    GameCanvas.textFont.drawString(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 5) + 0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 5) + 0, 20);
                    // The y offset is 51 on frame 0 and 0 on frame 1, so the banner moves up 51
                    // px.
                    GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 3, 88 + GameCanvas.layoutTable.frameOffsetX(0, 6), 102 + GameCanvas.layoutTable.frameOffsetY(0, 6) + (1 - GameCanvas.counters[0]) * 51 + 0, 0);
                    ++GameCanvas.counters[0];
                    break;
                }
                case 2: {
                    if (GameCanvas.resumed) {
                        GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                        GameCanvas.cardSprites[GameCanvas.lastSelection].drawFrame(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                        GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        GameCanvas.cardSprites[GameCanvas.currentIndex].drawFrame(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        GameCanvas.textFont.drawString(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 3), 102 + GameCanvas.layoutTable.frameOffsetY(0, 3) + 0, 20);
                        GameCanvas.textFont.drawString(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 5), 102 + GameCanvas.layoutTable.frameOffsetY(0, 5) + 0, 20);
                        GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 3, 88 + GameCanvas.layoutTable.frameOffsetX(0, 6), 102 + GameCanvas.layoutTable.frameOffsetY(0, 6) + 0, 0);
                    }
                    // Frames 0 to 8 flash, and frame 9 draws the banner text and ends the intro by
                    // clearing clearPending.
                    if (GameCanvas.counters[0] >= 9) {
                        GameCanvas.textFont.setPalette(3);
                        GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, GameCanvas.bannerX, 88, 102, 0);
                        GameCanvas.charWidths = GameCanvas.textFont.wrapText(GameCanvas.messages[GameCanvas.characterBioIds[GameCanvas.currentIndex]].toUpperCase(), 88 - GameCanvas.layoutTable.frameOffsetX(0, 7), spriteHeight(GameCanvas.frameSprite, 3) - 2);
                        for (int i = 0; i < GameCanvas.charWidths[0]; ++i) {
                            GameCanvas.textFont.drawWrappedText(GameCanvas.graphics, GameCanvas.messages[GameCanvas.characterBioIds[GameCanvas.currentIndex]].toUpperCase().getBytes(), GameCanvas.charWidths, 88 + GameCanvas.layoutTable.frameOffsetX(0, 7) + i * (GameCanvas.layoutTable.frameOffsetX(0, 8) - GameCanvas.layoutTable.frameOffsetX(0, 7)) + 0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 7) + i * (GameCanvas.layoutTable.frameOffsetY(0, 8) - GameCanvas.layoutTable.frameOffsetY(0, 7)) + 0, i, 1, 20);
                        }
                        GameCanvas.counters[0] = 0;
                        GameCanvas.counters[1] = 0;
                        GameCanvas.clearPending = false;
                        break;
                    }
                    // Only even frames draw. Frames 0, 4 and 8 restore frame 4, and frames 2 and 6
                    // overlay frame 5, giving the flash.
                    if (GameCanvas.counters[0] % 2 == 0) {
                        if (GameCanvas.counters[0] / 2 % 2 == 0) {
                            GameCanvas.graphics.setClip(0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) - 2, 176, GameCanvas.layoutTable.frameOffsetY(0, 2) - GameCanvas.layoutTable.frameOffsetY(0, 4) + GameCanvas.layoutTable.getModuleHeight(0, 4) + 4);
                            drawBackground();
                            GameCanvas.graphics.setClip(0, 0, 176, 204);
                            GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                            GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                            GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 3, 88 + GameCanvas.layoutTable.frameOffsetX(0, 6), 102 + GameCanvas.layoutTable.frameOffsetY(0, 6) + 0, 0);
                        }
                        else {
                            GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 5, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                            GameCanvas.arrowSprite.drawFrame(GameCanvas.graphics, 5, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        }
                        GameCanvas.cardSprites[GameCanvas.lastSelection].drawFrame(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.frameOffsetX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                        GameCanvas.cardSprites[GameCanvas.currentIndex].drawFrame(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.frameOffsetX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.frameOffsetY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        GameCanvas.textFont.drawString(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 3) + 0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 3) + 0, 20);
                        GameCanvas.textFont.drawString(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.frameOffsetX(0, 5) + 0, 102 + GameCanvas.layoutTable.frameOffsetY(0, 5) + 0, 20);
                    }
                    ++GameCanvas.counters[0];
                    break;
                }
            }
        }
        GameCanvas.resumed = false;
    }

    /**
     * Shows the round score screen. Stage 0 draws it and stage 1 advances the round and loops back
     * to stage 0.
     */
    private static void drawScoreScreen() {
        if (GameCanvas.redrawNeeded) {
            if (GameCanvas.resumed) {
                // A resume steps back so stage 0 is drawn again.
                --GameCanvas.stage;
            }
            switch (GameCanvas.stage) {
                case 0: {
                    fillBlack();
                    GameCanvas.background.drawFrame(GameCanvas.graphics, 1, 88, 102, 0);
                    GameCanvas.smallFont.setPalette(1);
                    GameCanvas.background.drawFrame(GameCanvas.graphics, 4, 88, 102, 0);
                    GameCanvas.frameSprite.drawFrame(GameCanvas.graphics, 6, 88, 102, 0);
                    GameCanvas.tileSprite.drawFrame(GameCanvas.graphics, 6, 53, 102 - spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) * 2 / 3 - spriteHeight(GameCanvas.tileSprite, 6) - 2, 0);
                    GameCanvas.cardSprites[GameCanvas.lastSelection].drawFrame(GameCanvas.graphics, 0, 53, 102 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3, 0);
                    // The right card's x is 78 plus half of each card's width. For example, two
                    // 40-wide cards give 118.
                    GameCanvas.cardSprites[GameCanvas.currentIndex].drawFrame(GameCanvas.graphics, 0, 78 + spriteWidth(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 2 + spriteWidth(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) / 2, 102 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3, 0);
                    if (!GameCanvas.practiceMode) {
                        GameCanvas.smallFont.drawString(String.valueOf(new StringBuffer().append(GameCanvas.messages[41].toUpperCase()).append(" ").append(GameCanvas.round)), 88, -18, 3);
                    }
                    else {
                        GameCanvas.smallFont.drawString(String.valueOf(new StringBuffer().append(GameCanvas.messages[42].toUpperCase()).append(" ").append(GameCanvas.round)), 88, -18, 3);
                    }
                    GameCanvas.smallFont.drawString(GameCanvas.playerName.toUpperCase(), 53, 104 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3 + 3, 17);
                    GameCanvas.smallFont.drawString(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 78 + spriteWidth(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 2 + spriteWidth(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) / 2, 104 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3 + 3, 17);
                    GameCanvas.smallFont.setPalette(0);
                    GameCanvas.smallFont.drawString(String.valueOf(new StringBuffer().append("").append(GameCanvas.totalPoints[0])), 49, 102 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3 + 3 * GameCanvas.smallFont.getLineHeight(2), 3);
                    GameCanvas.smallFont.drawString(String.valueOf(new StringBuffer().append("").append(GameCanvas.totalPoints[1])), 127, 102 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3 + 3 * GameCanvas.smallFont.getLineHeight(2), 3);
                    GameCanvas.smallFont.setPalette(0);
                    if (!GameCanvas.practiceMode) {
                        // The count is 3 - round when that exceeds 1. For example, round 0 gives
                        // "3 " with message 254. From round 2 on it shows "1 " with message 253.
                        GameCanvas.charWidths = GameCanvas.smallFont.wrapText((3 - GameCanvas.round > 1) ? String.valueOf(new StringBuffer().append(3 - GameCanvas.round).append(" ").append(GameCanvas.messages[254])) : String.valueOf(new StringBuffer().append("1 ").append(GameCanvas.messages[253])), 88, 222);
                        GameCanvas.smallFont.drawWrappedText(GameCanvas.graphics, ((3 - GameCanvas.round > 1) ? String.valueOf(new StringBuffer().append(3 - GameCanvas.round).append(" ").append(GameCanvas.messages[254])) : String.valueOf(new StringBuffer().append("1 ").append(GameCanvas.messages[253]))).getBytes(), GameCanvas.charWidths, 88, 222, 0, -1, 3);
                    }
                    GameCanvas.smallFont.setPalette(0);
                    if (!GameCanvas.practiceMode && !GameCanvas.quickMatch) {
                        // The record store is written only outside practice mode and quick
                        // match.
                        accessRecordStore(true);
                    }
                    drawNames(207, 210);
                    break;
                }
                case 1: {
                    advanceRound();
                    // Becomes 0 after the increment below. Setting redrawNeeded false here makes
                    // the toggle below turn it true, so stage 0 redraws on the next frame.
                    GameCanvas.stage = -1;
                    GameCanvas.redrawNeeded = false;
                    break;
                }
            }
            ++GameCanvas.stage;
            GameCanvas.smallFont.setPalette(0);
            // Toggled rather than cleared. After stage 0 it becomes false and waits for an outside
            // request. After stage 1 it becomes true.
            GameCanvas.redrawNeeded = !GameCanvas.redrawNeeded;
        }
        if (GameCanvas.resumed) {
            GameCanvas.resumed = false;
        }
    }

    static {
        GameCanvas.bottomOffset = 204 - GameCanvas.panelHeight;
        GameCanvas.leftSoftKeyFrame = 12;
        GameCanvas.bannerX = 6;
        GameCanvas.bannerY2 = 10;
        GameCanvas.boxHeight = 43;
        GameCanvas.buttonSpacing = 44;
        GameCanvas.lineGap = 2;
        GameCanvas.hidden = false;
        GameCanvas.fastMode = false;
        GameCanvas.answered = false;
        // Eight entries, indexed by currentIndex, which also indexes cardSprites and characterBioIds.
        GameCanvas.playerNames = new String[] { "", "", "", "", "", "", "", "" };
        GameCanvas.counters = new int[] { 0, 0, 0 };
        GameCanvas.playerScores = new int[] { 0, 0 };
        GameCanvas.totalPoints = new int[] { 0, 0 };
        GameCanvas.startTime = 0L;
        GameCanvas.enteredText = "";
        GameCanvas.acceptedText = "";
        GameCanvas.currentIndex = 0;
        // -1 means no card is chosen yet. It is not a valid cardSprites index.
        GameCanvas.lastSelection = -1;
    }

	// Draws the screen with the two on/off options and highlights the active one
	private static void drawOptionsScreen() {
		if (redrawNeeded) {
			// After a resume the stage that was last shown is stepped back and drawn again,
			// because stage is advanced after every case.
			if (resumed) {
				stage--;
			}
			switch (stage) {
				case 0:
					fillBlack();
					background.drawFrame(graphics, 1, 88, 102, 0);
					background.drawFrame(graphics, 4, 88, 102, 0);
					frameSprite.drawFrame(graphics, 6, 88, 102, 0);
					textFont.setPalette(0);
					smallFont.setPalette(1);
					smallFont.drawString(messages[245], 88, 102 + layout.frameOffsetY(0, 1) + 0, 17);
					background.drawFrame(graphics, 10, 88, 102 + layout.frameOffsetY(0, 5), 0);
					if (!cellFilled[5]) {
						background.drawFrame(graphics, 9, 88, 102 + layout.frameOffsetY(0, 6), 0);
					} else {
						background.drawFrame(graphics, 10, 88, 102 + layout.frameOffsetY(0, 6), 0);
					}
					smallFont.drawString(messages[246], 88, 102 + layout.frameOffsetY(0, 2) + 0, 17);
					smallFont.drawString(messages[247], 88, 102 + layout.frameOffsetY(0, 3) + 0, 17);
					if (!cellFilled[6]) {
						background.drawFrame(graphics, 9, 88, 102 + layout.frameOffsetY(0, 7), 0);
					} else {
						background.drawFrame(graphics, 10, 88, 102 + layout.frameOffsetY(0, 7), 0);
					}
					smallFont.drawString(messages[248], 88, 102 + layout.frameOffsetY(0, 4), 17);
					background.drawFrame(graphics, 11, 88 + layout.frameOffsetX(0, 17), 102 + layout.frameOffsetY(0, 17) + 0, 0);
					textFont.drawString(new StringBuffer().append("").append(score).toString(), 88 + layout.frameOffsetX(0, 18),
							102 + layout.frameOffsetY(0, 18) + 0, 20);
					smallFont.drawString(messages[256], 88 + layout.frameOffsetX(0, 16), 102 + layout.frameOffsetY(0, 16) + 0, 20);
					drawNames(207, 210);
					break;
				case 1:
					if (previousScreen == 78) {
						setState(8);
					} else {
						setState(50);
					}
					stage = -1;
					redrawNeeded = false;
					break;
				default:
					break;
			}
			stage++;
			smallFont.setPalette(0);
			// Flips the flag rather than clearing it, so stage 0 ends with no redraw pending,
			// while stage 1, which set it false, ends with a redraw pending and stage back at 0.
			redrawNeeded = !redrawNeeded;
		}
		// Highlight the active option
		if (cellFilled[6]) {
			background.drawAnimation(10, graphics, 88, 102 + layout.frameOffsetY(0, 7), true);
			smallFont.drawString(messages[248], 88, 102 + layout.frameOffsetY(0, 4), 17);
		} else if (!cellFilled[5]) {
			background.drawAnimation(10, graphics, 88, 102 + layout.frameOffsetY(0, 5), true);
			smallFont.drawString(messages[246], 88, 102 + layout.frameOffsetY(0, 2), 17);
		} else {
			background.drawAnimation(10, graphics, 88, 102 + layout.frameOffsetY(0, 6), true);
			smallFont.drawString(messages[247], 88, 102 + layout.frameOffsetY(0, 3), 17);
		}
		if (resumed) {
			resumed = false;
		}
	}

	/**
	 * Each mode shows five lines, with the ranges six apart; any roundType other than 1 to 3
	 * shows nothing.
	 */
	private void showModeText() {
		if (roundType == 2) {
			showTextRange(147, 5);
			return;
		}
		if (roundType == 1) {
			showTextRange(153, 5);
			return;
		}
		if (roundType == 3) {
			showTextRange(159, 5);
		}
	}

	private void updateScreen() {
		if (resumed) {
			drawBackground(false);
			if (stage == 1) {
				drawBannerWithArrow(3, 1);
			}
			// A zero phase length lets the timer check below request the next redraw as soon as
			// any time has passed.
			phaseDuration = 0L;
			// Restores the start time from the saved elapsed time, so a resume continues the phase
			// timer instead of restarting it.
			startTime = System.currentTimeMillis() - elapsedTime;

			if (stage > 3) {
				if (roundType == 3) {
					smallFont.setPalette(0);
					smallFont.drawString(messages[31], 88, 33, 17);
					smallFont.drawString(messages[32], 88, 58, 17);
				} else {
					smallFont.setPalette(0);
					smallFont.drawString(messages[29], 88, 33, 17);
					smallFont.drawString(messages[30], 88, 58, 17);
				}
			}
		}

		if (stage < 0) stage = 0;
		if (redrawNeeded) {
			cursorIndex = -1;

			switch (stage) {

				case 0:     // Wipe the screen in, step by step
					graphics.setClip(0, 0, 176, 204);
					startTime = System.currentTimeMillis();
					drawBannerWithArrow(3, 1);
					phaseDuration = 0L;
					counters[0] = 0;
					counters[1] = 0;
					animFrame = 0;
					// Each call draws one wipe step and steps the stage back. Starting from 0,
					// steps 1 to 7 are drawn before the stage moves on.
					if (counters[2] <= 6) {
						drawBackground(false);
						setMessage("", 42);
						counters[2]++;
						drawWipe(0, 0, 176, 204, counters[2], false);
						stage--;
					}
					break;
			case 1:     // Build the result message
					counters[2] = 1;

					String result = messages[78];
					if (!practiceMode) {
						// Round and cursorPos values 1 to 5 pick messages 79 to 83; any other
						// value picks message 84.
						switch (round) {
							case 1: result = result+messages[79]; break;
							case 2: result = result+messages[80]; break;
							case 3: result = result+messages[81]; break;
							case 4: result = result+messages[82]; break;
							case 5: result = result+messages[83]; break;
							default: result = result+messages[84]; break;
						}
						result = result + messages[85];

						switch (cursorPos) {
							case 1: result = result+messages[79]; break;
							case 2: result = result+messages[80]; break;
							case 3: result = result+messages[81]; break;
							case 4: result = result+messages[82]; break;
							case 5: result = result+messages[83]; break;
							default: result = result+messages[84]; break;
						}
						if (roundType == 3) {
							result = result + messages[88];
						}  else {
							result = result + messages[86];
						}
					} else if (active3) {
						result = result+messages[79]+" "+messages[90]+messages[39];
					} else {
						result = messages[77]+messages[84]+" "+messages[90]+messages[39];
					}

					setMessage(result, 6);

					if (hasExtra)        setMessage(messages[89], 6);

					startTime = System.currentTimeMillis();
					phaseDuration = 7000L;
					break;

			case 2:
					setMessage("", 42);
					drawBackground(false);
					break;

			case 3:
					// Stays on this stage for as long as updateIntro returns true.
					if (updateIntro()) {
						setMessage("", 42);
						stage--;
					}
					break;

			case 4:
					drawBackground(false);
					setMessage("", 6);

					if (roundType == 3) {
						smallFont.setPalette(0);

						if (hasExtra) {
							smallFont.drawString(messages[31], 88, 33, 17);
							smallFont.drawString(messages[32], 88, 58, 17);
							break;
						}
						smallFont.drawString(messages[32], 88, 33, 17);
						break;
					}
					smallFont.setPalette(0);
					smallFont.drawString(messages[29], 88, 33, 17);
					smallFont.drawString(messages[30], 88, 58, 17);
					break;
			case 5:     // Flash the prompt until the stage changes
					// Of every nine frames, four clear the prompt area and five draw the prompt,
					// which gives the flashing.
					if (frameCounter % 9 < 4) {
						graphics.setClip(0, 152, 176, smallFont.getLineHeight(1) + 4);
						drawBackground(false);
						graphics.setClip(0, 0, 176, 204);
					} else {
						smallFont.setPalette(3);
						smallFont.drawString(messages[91], 88, 154,  17);
						smallFont.setPalette(0);
					}

					// Together with the increment below, this holds the prompt on stage 5.
					stage--;
					break;

			default:
					resetRoundState();

					resetRound();

					if (roundType == 3) {
						alphabet = pickWord();
						playerScores[0] = 0;
						playerScores[1] = 0;

						counters[0] = 0;
						counters[1] = 0;
						counters[2] = 1;
					}

					if (practiceMode && active3) {
						setState(80);
						active3 = false;
					} else if (!practiceMode && ((cursorPos == 1 && round == 1) || (cursorPos == 5 && round == 3))) {
						setState(80);
					} else if (roundType == 3) {
						setState(62);
					} else {
						setState(63);
					}
					// Becomes 0 after the increment below, so the next screen starts from its
					// first stage.
					stage = -1;
					redrawNeeded = true;

					// Resets the wipe counter so the next wipe starts again from step 1.
					counters[2] = 0;
					break;
			}

			stage++;
			redrawNeeded = false;
		} else if (inputText.trim().length() > 0) {

			graphics.setClip(88 - spriteWidth(titleSprite, 0) / 2, 38 + spriteHeight(background, 22), spriteWidth(titleSprite, 0), 166 + spriteHeight(background, 22));
			drawDialog(true, 1, true);
			background.drawFrame(graphics, 22, 88, 38, 0);
			// Later drawing expects the full 176x204 clip, so every partial draw restores it.
			graphics.setClip(0, 0, 176, 204);

		} else if (stage > 0) {
			graphics.setClip(88 - spriteWidth(titleSprite, 0) / 2, 109 + titleSprite.frameOffsetY(0, 2) - 5, spriteWidth(titleSprite, 0), 204 - (109 + titleSprite.frameOffsetY(0, 2) - 5));
			drawBackground(false);
			background.drawFrame(graphics, 22, 88, 38, 0);
			graphics.setClip(0, 0, 176, 204);
		}

		// Saved so that a resume can rebuild startTime from it.
		elapsedTime = System.currentTimeMillis() - startTime;
		if ((System.currentTimeMillis() - startTime) > phaseDuration) {
			redrawNeeded = true;
		}

		updateText();
		drawNames(210, 208);
		resumed = false;
	}

	private void drawLetterRow() {

		if (redrawNeeded) {
			drawPanel(0);
			drawOverlayIf(false, 11, 88, 124, 0, 0, 0);
			// Scores and counters are kept on a resume or at stage 1. Any other redraw starts a
			// fresh word.
			if (!resumed && stage != 1) {
				playerScores[0] = 0;
				playerScores[1] = 0;
				counters[0] = 0;
				counters[1] = 0;
				counters[2] = 1;
			}

			smallFont.setPalette(0);
			redrawNeeded = false;
		}

		// Letter cells entered so far
		if (resumed) {
			bigFont.setPalette(0);

			// Needs at least counters[0] characters in alphabet. Cells sit two pixels apart from x
			// = 11: with a 20-pixel tile, cell 3 starts at 11 + 3 * 22 = 77.
			for (int i = 0; i < counters[0]; i++) {

				tileSprite.drawFrame(graphics, 30, 11 + i * (spriteWidth(tileSprite, 30) + 2), 138, 0);

				bigFont.drawString(new StringBuffer().append("").append(alphabet.charAt(i)).toString().toUpperCase(),
					11 + i * (spriteWidth(tileSprite, 30) + 2) + (spriteWidth(tileSprite, 30) >> 1), 138 + (spriteHeight(tileSprite, 30) >> 1), 3);
			}
		}

		if (animateWord() || stage == 1) {
			clockStopped = false;
			cpuBuzzed = false;

			setState(69);
			stage = 0;
			redrawNeeded = true;
		}

		drawNames(210, 208);
	}

	private void updateGamePhase() {

		if (resumed) {

			showPanel(0);
			if (stage > 2)  	drawBannerWithArrow(3, 1);
			else	drawBanner(3);

			// On a resume, stage 4 waits for the timer instead of being replayed; every earlier
			// stage is stepped back so its setup runs again.
			if (stage == 4) 	redrawNeeded = false;
			else 					stage--;

			startTime = System.currentTimeMillis() - elapsedTime;
		}

		if (redrawNeeded) {
			switch (stage) {
			case 0:

					showPanel(0);
					drawBanner(3);
					cursorIndex = 2;

					if (!resumed) {

						if (roundType == 2) {
							if (!practiceMode) {
								acceptedText = selectClue(round, enteredText, choices);
							} else {
								// Keeps the index in 1 to 4. For example, 0 gives 1 and 4 gives 1 again.
								cycleIndex = (cycleIndex % 4) + 1;
								acceptedText = selectClue(cycleIndex, enteredText, choices);
							}
						}  else if(roundType == 3){
							if(cpuBuzzed)
								acceptedText = currentEntry.substring(0,randomInRange(currentEntry.length()-1,currentEntry.length()+1)) ;
						}
					}
					if (roundType == 2) {
						if(enteredText.length() == 0)
							setMessage(messages[59], 42);
						else if(enteredText.length() == 8)
							setMessage(messages[58], 42);
						else
							setMessage(messages[57], 42);
					} else {
						// The "p" or "c" prefix picks the player or the computer. Message 290 is
						// used while that side still has fewer than nine letters.
						String text = clockStopped && enteredText.length() < 9 ? "p"+messages[290] :    cpuBuzzed && acceptedText.length() < 9 ? "c"+messages[290]: (cpuBuzzed ? "c":"p") + messages[291];
						setMessage(text, 42);
						// After the increment below this becomes stage 4, so modes other than
						// roundType == 2 skip stages 1 and 2 and go to the default case once
						// 3200 ms have passed.
						stage = 3;
					}

					startTime = System.currentTimeMillis();
					phaseDuration = 3200L;
					break;

			case 1:
					counters[2] = 1;
					drawBanner(3);
					cursorIndex = 2;

					setMessage(messages[61], 42);

					phaseDuration = 5500L;
					break;

			case 2:
					drawBannerWithArrow(3,1);
					cursorIndex = -1;
					if (acceptedText.length() == 8)  setMessage(messages[63], 6);
					else                   setMessage(messages[62], 6);

					phaseDuration = 9000L;
					break;

			default:
					setMessage("", 42);
					// Keep playing while either side has fewer than nine letters
					if ( roundType == 3 && ((clockStopped && enteredText.length() < 9 ) || (cpuBuzzed && acceptedText.length() < 9))) {
						if(practiceMode) setState(38);
					    else advanceRound();

						enteredText = "";
						acceptedText = "";
						stage = -1;
						redrawNeeded = true;

					} else {
						setState(67);
						stage = -1;
						redrawNeeded = true;
					}

					counters[2] = 0;
			}
			stage++;
			redrawNeeded = false;
		}

		elapsedTime = System.currentTimeMillis() - startTime;
		if ((System.currentTimeMillis() - startTime) > phaseDuration)
			redrawNeeded = true;

		// Keeps showing the panel until the card animation has passed its last frame.
		if(stage >=3 && cardSprites[currentIndex].getAnimationFrame(0) < cardSprites[currentIndex].getLastFrame(0) + 1){
			showPanel(1);
		}

		// Limits the banner redraw to the band from y = 38 to y = 124.
		graphics.setClip(0, 38, 176, 86 );
		if(stage > 2){
			drawBannerWithArrow(3,1);
		 }else drawBanner(3);

			graphics.setClip(0, 0, 176, 204);

		updateText();
		drawNames(210, 208);
		resumed = false;
	}

    /**
     * Runs one step of the round's phase sequence, redrawing the current phase first when resuming
     * from a pause.
     */
    private void updateRound() {
        // names ending in S take only an apostrophe
        char lastChar = playerName.toUpperCase().charAt(playerName.length() - 1);

        if (resumed) {
            if (stage == 6 || stage == 9 || stage > 11) {
                // On resume these phases wait for their timer instead of advancing on the same
                // call.
                redrawNeeded = false;
            }
            if (stage != 5 && stage != 8 && stage != 11) {
                drawRightPanel(false, 0, false);
                if (stage != 6 && stage != 9 && stage <= 11) {
                    drawTitle(alphabet);
                } else {
                    smallFont.setPalette(3);
                    if (guess.equals(acceptedText)) {
                        smallFont.drawString(
                            playerNames[currentIndex].toUpperCase() + messages[296],
                            88, 50, 17);
                    } else if (guess.equals(enteredText)) {
                        if (lastChar == 'S') {
                            smallFont.drawString(
                                playerName.toUpperCase() + "' ANSWER", 88, 50, 17);
                        } else {
                            smallFont.drawString(
                                playerName.toUpperCase() + messages[296], 88, 50, 17);
                        }
                    }
                    animateWordMatch(alphabet, guess, true);
                }
                if (stage > 2) {
                    drawBannerWithArrow(3, 2);
                } else {
                    drawBanner(3);
                }
            } else {
                drawRightPanel(false, 0, false);
                drawTitle(alphabet);
            }
        }

        if (stage == 6 || stage == 9 || stage > 11) {
            animateWordMatch(alphabet, guess, true);
            String upper = guess.toUpperCase();
            textFont.setPalette(3);

            for (int i = 0; i < upper.length(); i++) {
                if (stage > 11
                        || (enteredText.length() == acceptedText.length()
                            && answerIsCorrect
                            && cpuAnswerCorrect)) {
                    // counters[2] rises by one per call, so frame 26 shows on ticks 3-5, 9-11 and
                    // 15-17, and from tick 18 on the other frame stays.
                    if (counters[2] % 6 > 2 && counters[2] < 18) {
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3),
                            81 - spriteHeight(tileSprite, 26) - -24, 0);
                    } else {
                        tileSprite.drawFrame(graphics, 38,
                            11 + i * (spriteWidth(tileSprite, 26) + 3),
                            81 - spriteHeight(tileSprite, 26) - -24, 0);
                    }
                } else {
                    if (counters[2] % 6 > 2 && counters[2] < 18) {
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3),
                            81 - spriteHeight(tileSprite, 26) - -24, 0);
                    } else {
                        tileSprite.drawFrame(graphics, 27,
                            11 + i * (spriteWidth(tileSprite, 26) + 3),
                            81 - spriteHeight(tileSprite, 26) - -24, 0);
                    }
                }
                textFont.drawString(
                    "" + upper.charAt(i),
                    11 + i * (spriteWidth(tileSprite, 26) + 3)
                       + (spriteWidth(tileSprite, 26) >> 1),
                    80 - spriteHeight(tileSprite, 26) - -24
                       + (spriteHeight(tileSprite, 26) >> 1),
                    3);
            }
            counters[2]++;

            // Restarts the blink count for the next time phase 6 or 9 is shown, since the phase is
            // about to advance.
            if (redrawNeeded && (stage == 6 || stage == 9)) {
                counters[2] = 0;
            }
        }

        if (resumed) {
            if (stage > 0 && stage != 6 && stage != 9 && stage <= 11) {
                // Steps back one phase, so when the switch next runs it replays the phase before
                // the current one and stage++ returns to it. Phases 6 and 9 and stages past 11 are
                // left as they are.
                stage--;
            }
            // Rebases the timer so time spent before the pause still counts toward phaseDuration.
            startTime = System.currentTimeMillis() - elapsedTime;
        }

        if (redrawNeeded) {
            // With roundType 3 both answers must equal currentEntry exactly; otherwise each is
            // checked on its own with isValidWord.
            if (roundType == 3) {
                answerIsCorrect = currentEntry.equals(enteredText);
                cpuAnswerCorrect     = currentEntry.equals(acceptedText);
            } else {
                answerIsCorrect = isValidWord(enteredText);
                cpuAnswerCorrect     = isValidWord(acceptedText);
            }

            // only phases 0 and 1 fall through to the shared banner below
            phase:
            {
                switch (stage) {
                case 0:
                    finished = false;
                    drawRightPanel(false, 0, false);
                    drawTitle(alphabet);
                    drawBanner(3);
                    counters[1] = 0;
                    // With the stage++ after the block, this takes phase 0 straight to phase 2,
                    // the same place phase 1 leads.
                    stage++;
                    break;

                case 1:
                    break;

                case 2:
                    drawRightPanel(false, 0, false);
                    drawTitle(alphabet);
                    drawBannerWithArrow(3, 2);
                    cursorIndex = -1;

                    // The longer word becomes guess; on equal length enteredText is kept and
                    // messages[144] is shown.
                    if (enteredText.length() > acceptedText.length()) {
                        guess = enteredText;
                        if (lastChar == 'S') {
                            setMessage(messages[130]
                                + playerName.toUpperCase() + "' ANSWER", 6);
                        } else {
                            setMessage(messages[130]
                                + playerName.toUpperCase() + messages[131], 6);
                        }
                    } else if (acceptedText.length() > enteredText.length()) {
                        guess = acceptedText;
                        if (playerNames[currentIndex].toUpperCase().endsWith("S")) {
                            setMessage(messages[130]
                                + playerNames[currentIndex].toUpperCase() + "' ANSWER", 6);
                        } else {
                            setMessage(messages[130]
                                + playerNames[currentIndex].toUpperCase() + messages[131], 6);
                        }
                    } else {
                        guess = enteredText;
                        setMessage(messages[144], 6);
                    }

                    // Phase 2 holds for 5000 ms before redrawNeeded moves it on.
                    phaseDuration = 5000L;
                    startTime = System.currentTimeMillis();
                    break phase;

                case 3:
                    drawRightPanel(false, 0, false);
                    drawTitle(alphabet);
                    smallFont.setPalette(3);
                    if (guess.equals(acceptedText)) {
                        smallFont.drawString(
                            playerNames[currentIndex].toUpperCase() + messages[296],
                            88, 50, 17);
                    } else if (guess.equals(enteredText)) {
                        if (lastChar == 'S') {
                            smallFont.drawString(
                                playerName.toUpperCase() + "' ANSWER",
                                88, 50, 17);
                        } else {
                            smallFont.drawString(
                                playerName.toUpperCase() + messages[296],
                                88, 50, 17);
                        }
                    }
                    finished = false;
                    break phase;

                case 4:
                    // Repeats phase 4 each call until animateWordMatch returns true.
                    if (!animateWordMatch(alphabet, guess, finished)) {
                        stage--;
                    }
                    break phase;

                case 5:
                    counters[2]++;
                    // stage-- below repeats this phase until counters[2] passes 10, that is on the
                    // eleventh call; the counter is then reset.
                    if (counters[2] > 10) {
                        counters[2] = 0;

                        drawRightPanel(false, 0, false);
                        smallFont.setPalette(3);
                        if (guess.equals(acceptedText)) {
                            smallFont.drawString(
                                playerNames[currentIndex].toUpperCase() + messages[296],
                                88, 50, 17);
                        } else if (guess.equals(enteredText)) {
                            if (lastChar == 'S') {
                                smallFont.drawString(
                                    playerName.toUpperCase() + "' ANSWER",
                                    88, 50, 17);
                            } else {
                                smallFont.drawString(
                                    playerName.toUpperCase() + messages[296],
                                    88, 50, 17);
                            }
                        }

                        animateWordMatch(alphabet, guess, true);
                        animationStep = 0;
                        drawBannerWithArrow(3, 2);
                        cursorIndex = -1;

                        if (enteredText.length() > acceptedText.length()) {
                            if (answerIsCorrect) {
                                playSound(7);
                                answered = true;
                                setMessage(messages[132], 6);
                                // With the stage++ after the block, 5 + 7 + 1 lands on 13, past
                                // 11, so the next pass takes the default case. stage += 3 lands on
                                // 9 instead, and every other branch goes on to 6.
                                stage += 7;
                            } else {
                                playSound(0);
                                answered = true;
                                if (roundType == 2) {
                                    setMessage(messages[133] + " "
                                        + messages[134]
                                        + playerNames[currentIndex].toUpperCase()
                                        + messages[135], 6);
                                } else {
                                    setMessage(messages[133] + " " + messages[107], 6);
                                    stage += 3;
                                }
                            }
                        } else if (acceptedText.length() > enteredText.length()) {
                            if (cpuAnswerCorrect) {
                                setMessage(messages[132], 6);
                                stage += 7;
                            } else {
                                if (roundType == 2) {
                                    setMessage(messages[133] + " "
                                        + messages[134]
                                        + playerName.toUpperCase()
                                        + messages[135], 6);
                                } else {
                                    setMessage(messages[133] + " " + messages[107], 6);
                                    stage += 3;
                                }
                            }
                        } else {
                            if (answerIsCorrect) {
                                if (enteredText.length() == acceptedText.length()) {
                                    if (!enteredText.equals(acceptedText) && cpuAnswerCorrect) {
                                        setMessage(messages[132] + " "
                                            + messages[134] + " "
                                            + playerNames[currentIndex].toUpperCase()
                                            + messages[135], 6);
                                    } else {
                                        setMessage(messages[132], 6);
                                        playSound(7);
                                        answered = true;
                                        stage += 7;
                                        phaseDuration = 8000L;
                                        startTime = System.currentTimeMillis();
                                        // Sets its own 8000 ms wait and leaves at once, skipping
                                        // the banner redraw and timer reset at the end of this
                                        // phase; stage still lands on 13.
                                        break phase;
                                    }
                                }
                                playSound(7);
                                answered = true;
                            } else {
                                playSound(0);
                                answered = true;
                                setMessage(messages[133] + " "
                                    + messages[134]
                                    + playerNames[currentIndex].toUpperCase()
                                    + messages[135], 6);
                            }
                        }

                        drawBannerWithArrow(3, 2);
                        phaseDuration = 8000L;
                        startTime = System.currentTimeMillis();
                    } else {
                        stage--;
                    }
                    break phase;

                case 6:
                    setMessage("", 42);
                    graphics.setClip(0, 0, 176, 204);
                    drawRightPanel(false, 0, false);

                    // animationStep is 0 only on the first call after phase 5 or 8 reset it, so
                    // the shown word is picked once per reveal.
                    if (animationStep < 2) {
                        if (enteredText.length() > acceptedText.length()) {
                            if (!answerIsCorrect) {
                                guess = acceptedText;
                            }
                        } else if (acceptedText.length() > enteredText.length()) {
                            if (!cpuAnswerCorrect) {
                                guess = enteredText;
                            }
                        } else if (!answerIsCorrect || enteredText.length() == acceptedText.length()) {
                            guess = acceptedText;
                        }
                    }

                    // alphabet must hold at least nine characters, or charAt throws.
                    String upperAlpha = alphabet.toUpperCase();
                    tileSprite.setPalette(1);
                    textFont.setPalette(3);
                    // The first pass draws all nine tiles in palette 1; the clipped pass below
                    // draws over them in palette 0.
                    for (int i = 0; i < 9; i++) {
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                        textFont.drawString(
                            "" + upperAlpha.charAt(i),
                            11 + i * (spriteWidth(tileSprite, 26) + 3)
                               + (spriteWidth(tileSprite, 26) >> 1),
                            80 + (spriteHeight(tileSprite, 26) >> 1),
                            3);
                    }

                    tileSprite.setPalette(0);
                    textFont.setPalette(0);
                    animationStep += 2;
                    // reveal each tile from the top as the clip grows
                    for (int i = 0; i < 9; i++) {
                        // animationStep counts revealed pixel rows, two more per call, capped at
                        // the tile height; a tile 20 pixels high takes ten calls.
                        animationStep = (animationStep > spriteHeight(tileSprite, 26))
                            ? spriteHeight(tileSprite, 26) : animationStep;
                        graphics.setClip(
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81,
                            spriteWidth(tileSprite, 26), animationStep);
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                        textFont.drawString(
                            "" + upperAlpha.charAt(i),
                            11 + i * (spriteWidth(tileSprite, 26) + 3)
                               + (spriteWidth(tileSprite, 26) >> 1),
                            80 + (spriteHeight(tileSprite, 26) >> 1),
                            3);
                    }

                    // Repeats phase 6 until every tile is fully revealed.
                    if (animationStep != spriteHeight(tileSprite, 26)) {
                        stage--;
                    }

                    smallFont.setPalette(3);
                    // The reveal loop leaves the clip on the last tile, so the full-screen clip
                    // must come back before the label is drawn.
                    graphics.setClip(0, 0, 176, 204);
                    if (guess.equals(acceptedText)) {
                        smallFont.drawString(
                            playerNames[currentIndex].toUpperCase() + messages[296],
                            88, 50, 17);
                    } else if (guess.equals(enteredText)) {
                        if (lastChar == 'S') {
                            smallFont.drawString(
                                playerName.toUpperCase() + "' ANSWER",
                                88, 50, 17);
                        } else {
                            smallFont.drawString(
                                playerName.toUpperCase() + messages[296],
                                88, 50, 17);
                        }
                    }
                    finished = false;
                    break phase;

                case 7:
                    if (!animateWordMatch(alphabet, guess, finished)) {
                        stage--;
                    }
                    break phase;

                case 8:
                    counters[2]++;
                    if (counters[2] > 10) {
                        counters[2] = 0;
                        drawRightPanel(false, 0, false);
                        smallFont.setPalette(3);
                        if (guess.equals(acceptedText)) {
                            smallFont.drawString(
                                playerNames[currentIndex].toUpperCase() + messages[296],
                                88, 50, 17);
                        } else if (guess.equals(enteredText)) {
                            if (lastChar == 'S') {
                                smallFont.drawString(
                                    playerName.toUpperCase() + "' ANSWER",
                                    88, 50, 17);
                            } else {
                                smallFont.drawString(
                                    playerName.toUpperCase() + messages[296],
                                    88, 50, 17);
                            }
                        }

                        animateWordMatch(alphabet, guess, true);
                        animationStep = 0;
                        drawBannerWithArrow(3, 2);
                        cursorIndex = -1;

                        if (enteredText.length() > acceptedText.length()) {
                            if (cpuAnswerCorrect) {
                                setMessage(messages[132], 6);
                                // From phase 8, 8 + 7 + 1 lands on 16 and reaches the default
                                // case; the other branches go on to phase 9.
                                stage += 7;
                            } else {
                                setMessage(messages[143] + " " + messages[107], 6);
                            }
                        } else if (acceptedText.length() > enteredText.length()) {
                            if (answerIsCorrect) {
                                setMessage(messages[132], 6);
                                stage += 7;
                                playSound(7);
                                answered = true;
                            } else {
                                setMessage(messages[143] + " " + messages[107], 6);
                            }
                        } else if (answerIsCorrect) {
                            if (cpuAnswerCorrect) {
                                setMessage(messages[132], 6);
                                stage += 7;
                            } else {
                                setMessage(messages[133], 6);
                                stage += 7;
                            }
                        } else if (cpuAnswerCorrect) {
                            setMessage(messages[132], 6);
                            stage += 7;
                        } else {
                            setMessage(messages[143] + " " + messages[107], 6);
                        }

                        drawBannerWithArrow(3, 2);
                        phaseDuration = 8000L;
                        startTime = System.currentTimeMillis();
                    } else {
                        stage--;
                    }
                    break phase;

                case 9:
                    setMessage("", 42);
                    drawRightPanel(false, 0, false);
                    String upperAlpha2 = alphabet.toUpperCase();
                    tileSprite.setPalette(1);
                    textFont.setPalette(3);
                    for (int i = 0; i < 9; i++) {
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                        textFont.drawString(
                            "" + upperAlpha2.charAt(i),
                            11 + i * (spriteWidth(tileSprite, 26) + 3)
                               + (spriteWidth(tileSprite, 26) >> 1),
                            80 + (spriteHeight(tileSprite, 26) >> 1),
                            3);
                    }
                    tileSprite.setPalette(0);
                    textFont.setPalette(0);
                    animationStep += 2;
                    for (int i = 0; i < 9; i++) {
                        animationStep = (animationStep > spriteHeight(tileSprite, 26))
                            ? spriteHeight(tileSprite, 26) : animationStep;
                        graphics.setClip(
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81,
                            spriteWidth(tileSprite, 26), animationStep);
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                        textFont.drawString(
                            "" + upperAlpha2.charAt(i),
                            11 + i * (spriteWidth(tileSprite, 26) + 3)
                               + (spriteWidth(tileSprite, 26) >> 1),
                            80 + (spriteHeight(tileSprite, 26) >> 1),
                            3);
                    }
                    graphics.setClip(0, 0, 176, 204);
                    if (animationStep != spriteHeight(tileSprite, 26)) {
                        stage--;
                    }
                    finished = false;
                    break phase;

                case 10:
                    if (roundType == 2) {
                        if (!animateWordMatch(alphabet, alternateWord, finished)) {
                            stage--;
                        }
                    } else {
                        if (!animateWordMatch(alphabet, currentEntry, finished)) {
                            stage--;
                        }
                    }
                    break phase;

                // Reached for stage 11 and above. After the same eleven-call wait, the round's
                // scores are added to the totals and the next screen starts.
                default:
                    counters[2]++;
                    if (counters[2] > 10) {
                        counters[2] = 0;
                        setMessage("", 42);
                        drawRightPanel(false, 0, false);
                        drawTitle(alphabet);
                        clearWordLists();
                        totalPoints[0]  += playerScores[0];
                        totalPoints[1]  += playerScores[1];
                        setState(currentScreen + 1);
                        stage = -1;
                        redrawNeeded = true;
                        counters[2] = 0;
                    } else {
                        stage--;
                    }
                    break phase;
                }

                // Phases 0 and 1 hold for 1500 ms.
                drawBanner(3);
                cursorIndex = 2;
                setMessage(messages[129], 42);
                updateScores();
                phaseDuration = 1500L;
                startTime = System.currentTimeMillis();
            }

            // Every pass through the switch ends with this step. A stage-- inside a case cancels
            // it, so that phase runs again on the next call; stage = -1 in the default case
            // becomes phase 0.
            stage++;
            redrawNeeded = false;
        }

        elapsedTime = System.currentTimeMillis() - startTime;
        // redrawNeeded doubles as the advance flag: once phaseDuration milliseconds have passed
        // since startTime, the next call runs the next phase.
        if (System.currentTimeMillis() - startTime > phaseDuration) {
            redrawNeeded = true;
        }

        // Animation and result phases skip updateText.
        if (stage != 4 && stage != 5 && stage != 7
                && stage != 8 && stage != 10) {
            updateText();
        }

        if (resumed) {
            resumed = false;
        }
        drawNames(204 + 6, 208);
    }

    /**
     * Draws the letter rack, the entered word and the timer bar, and ends the round when its time
     * limit passes.
     */
    private void renderFrame() {
        // stage is -1 right after the last phase of a round; it is clamped before anything reads
        // it.
        if (stage < 0) stage = 0;

        if (redrawNeeded) {
            drawPanel(0);
            smallFont.setPalette(1);
            bigFont.setPalette(0);
            displayReady = false;

            // A fresh round resets the nine letter slots, the timer and the entered word; a resume
            // only rebases startTime so paused time is not counted.
            if (!resumed) {
                for (int i = 0; i < 9; i++) {
                    counters2[i] = 0;
                    letterUsed[i] = true;
                }
                active2 = false;
                startTime = System.currentTimeMillis();
                elapsedTime = System.currentTimeMillis() - startTime;

                if (roundType == 3) {
                    drawNumber(0, 168, 8, true);
                }

                introPlayed = true;
                animFrame = 0;
                stage = 0;
                enteredText = "";

                releasePlayer();
                playSound(1);
            } else {
                startTime = System.currentTimeMillis() - elapsedTime;
                playSound(1);
            }

            drawOverlayIf(false, 11, 88, 124, 0, 0, 0);
            textFont.setPalette(0);
            textFont.drawString("0: " + messages[205], 12, 130, 20);
            textFont.drawString("5: " + messages[203], 164, 130, 24);
            redrawNeeded = false;
        }

        if (inputActive) {
            // Redraws only the top 38 rows so the banner does not overwrite the tiles during
            // input.
            graphics.setClip(0, 0, 176, 38);
            drawBanner(3);
            textLength = inputText.length();
            graphics.setClip(0, 0, 176, 204);
            drawNames(204, 208);
            graphics.setClip(0, 0, 176, 204);
            drawTitle();
        } else {
            if (clearPending) {
                graphics.setClip(0, 0, 176, 40);
                drawPanel(0);
                if (roundType == 3) {
                    drawNumber(0, 168, 8, true);
                }
                graphics.setClip(0, 0, 176, 204);
                clearPending = false;
            }
            if (animating) {
                // Clipped to the entered-word row, tile height plus 2, so only that row is
                // redrawn.
                graphics.setClip(9, 161, 158, spriteHeight(tileSprite, 30) + 2);
                drawOverlayIf(false, 11, 88, 124, 0, 0, 0);
                graphics.setClip(0, 0, 176, 204);
                animating = false;
            }
            drawNames(204, 208);
        }

        // Palettes return to 0 after each tile, so palette 1 applies only to slots whose
        // letterUsed is false.
        for (int i = 0; i < 9; i++) {
            if (!letterUsed[i]) {
                tileSprite.setPalette(1);
                bigFont.setPalette(0);
            }
            tileSprite.drawFrame(graphics, 30,
                11 + i * (spriteWidth(tileSprite, 30) + 2), 138, 0);
            bigFont.drawString(
                ("" + alphabet.charAt(i)).toUpperCase(),
                11 + i * (spriteWidth(tileSprite, 30) + 2)
                   + (spriteWidth(tileSprite, 30) >> 1),
                138 + (spriteHeight(tileSprite, 30) >> 1),
                3);
            tileSprite.setPalette(0);
            bigFont.setPalette(0);
        }

        tileSprite.drawAnimation(11, graphics,
            11 + animFrame * (spriteWidth(tileSprite, 30) + 2), 138, true);

        bigFont.setPalette(1);
        for (int i = 0; i < enteredText.length(); i++) {
            tileSprite.drawFrame(graphics, 30,
                11 + i * (spriteWidth(tileSprite, 30) + 2), 162, 0);
            bigFont.drawString(
                ("" + enteredText.charAt(i)).toUpperCase(),
                11 + i * (spriteWidth(tileSprite, 30) + 2)
                   + (spriteWidth(tileSprite, 30) >> 1),
                162 + (spriteHeight(tileSprite, 30) >> 1),
                3);
        }
        bigFont.setPalette(0);

        elapsedTime = System.currentTimeMillis() - startTime;
        if (!inputActive && roundType == 3) {
            // Whole seconds left out of 90, by integer division: 12500 ms elapsed shows 78.
            drawNumber((int)(90L - elapsedTime / 1000L), 168, 8, true);
        }

        // 60 seconds when timeLimitSetting is 3, 15 less for each step above and 15 more for each
        // below: 4 gives 45, 2 gives 75. roundType 3 uses 90.
        int timeLimit     = (roundType == 3) ? 90 : 60 - (timeLimitSetting - 3) * 15;
        int remainingTime = timeLimit - (int)(elapsedTime / 1000L);

        // the bar blinks during the last ten seconds
        if (remainingTime > 10) {
            drawProgressBar(4, 117, 168, 3,
                (int)(elapsedTime / 1000L),
                (roundType == 3) ? 90 : 60 - (timeLimitSetting - 3) * 15,
                false, false);
        } else {
            // The pre-increment with % 4 > 1 draws the alternate bar on two calls out of four.
            if (++counters[2] % 4 > 1) {
                drawProgressBar(4, 117, 168, 3,
                    (int)(elapsedTime / 1000L),
                    (roundType == 3) ? 90 : 60 - (timeLimitSetting - 3) * 15,
                    false, true);
            } else {
                drawProgressBar(4, 117, 168, 3,
                    (int)(elapsedTime / 1000L),
                    (roundType == 3) ? 90 : 60 - (timeLimitSetting - 3) * 15,
                    false, false);
            }
        }

        // Two seconds before the limit: 88000 ms of 90 s, or 58000 ms of a 60 s limit.
        int warningTime = (roundType == 3) ? 88000
            : (60 - (timeLimitSetting - 3) * 15 - 2) * 1000;

        // introPlayed lets the warning sound play once per round; it is set again when a fresh
        // round starts.
        if (elapsedTime >= warningTime && introPlayed) {
            stopSoundIfPlaying(1);
            playSound(4);
            introPlayed = false;
        }

        int gameOverTime = (roundType == 3) ? 90000
            : (60 - (timeLimitSetting - 3) * 15) * 1000;

        // Past the limit the round ends. With roundType 3 and fewer than nine letters entered the
        // state becomes 65, in every other case 66.
        if (elapsedTime > gameOverTime) {
            // Restarts the timer so the next screen counts from zero.
            startTime = System.currentTimeMillis();

            if (roundType == 3 && enteredText.length() < 9) {
                setState(65);
                stage = 0;
                redrawNeeded = true;
                inputActive  = false;
                clearPending = true;
            } else {
                setState(66);
                stage = 0;
                redrawNeeded = true;
                inputActive  = false;
                clearPending = true;
            }

            stopSoundIfPlaying(1);
        }

        // resumed holds for one frame only.
        resumed = false;
    }

    /**
     * This draws the two-option prompt, and displayReady picks which line gets style 2 and where
     * the bar sits. With getLineHeight(0) of 10 and lineGap 2, rows start at y 17 and 29 and the
     * bar at 22 or 34.
     */
    private void drawTitle() {
        drawBanner(0);
        
        textFont.setPalette(1);
        textFont.drawString(messages[66], 88, 5, Graphics.HCENTER | Graphics.TOP);
      
        if (displayReady) {
            background.drawFrame(graphics, 83, 58, textFont.getLineHeight(0) + lineGap + (textFont.getLineHeight(0) >> 1) + 5 + 0 + 0, 0);
            textFont.setPalette(2);
            textFont.drawString(messages[212], 88, textFont.getLineHeight(0) + lineGap + 5 + 0, Graphics.HCENTER | Graphics.TOP);
            textFont.setPalette(1);
            textFont.drawString(messages[213], 88, 2 * (textFont.getLineHeight(0) + lineGap) + 5 + 0, Graphics.HCENTER | Graphics.TOP);
        } else {
            background.drawFrame(graphics, 83, 58, 2 * (textFont.getLineHeight(0) + lineGap) + (textFont.getLineHeight(0) >> 1) + 5 + 0 + 0, 0);
            textFont.drawString(messages[212], 88, textFont.getLineHeight(0) + lineGap + 5 + 0, Graphics.HCENTER | Graphics.TOP);
            textFont.setPalette(2);
            textFont.drawString(messages[213], 88, 2 * (textFont.getLineHeight(0) + lineGap) + 5 + 0, Graphics.HCENTER | Graphics.TOP);
        }
        
        textFont.setPalette(2);
   }

    /**
     * These are the word-entry keys. Outside the prompt they move a cursor over the nine letters
     * of alphabet and place or remove them. With inputActive set they drive a two-option prompt.
     */
    private    void handleKey2(final int action) {
        if (!inputActive) {
            switch (action) {
                case 1:
                    if (stage > 0) {
                        --stage;
                        enteredText = enteredText.substring(0, enteredText.length() - 1);
                        // In letterUsed, false means the letter is already placed. Deleting puts
                        // the letter recorded at counters2[stage] back into the free set.
                        letterUsed[counters2[stage]] = true;
                        counters2[stage] = 0;
                    }
                
                animating = true;
                return;
                case 5:
                case 15:
                if (enteredText.length() < 8) {
                    playSound(11);
                          // (animFrame + 8) % 9 steps back one place with wrap-around, so 0 gives
                          // 8. The loop skips placed letters, so it ends only while some flag is
                          // still true.
                          animFrame = (animFrame + 8) % 9;
                          while (!letterUsed[animFrame]) {
                              animFrame = (animFrame + 8) % 9;
                          }
                }    
                break;
                case 6:
                case 17:
                playSound(36);
                    try {
                        if (enteredText.length() < 8) {
                            enteredText = enteredText + alphabet.charAt(animFrame);
                            letterUsed[animFrame] = false;
                            counters2[stage] = animFrame;
                            ++stage;
                            animFrame = (animFrame + 1) % 9;
                            while (!letterUsed[animFrame]) {
                                animFrame = (animFrame + 1) % 9;
                            }
                        } else if (enteredText.length() == 8) {
                            enteredText += alphabet.charAt(animFrame);
                            letterUsed[animFrame] = false;
                            counters2[stage] = animFrame;
                            ++stage;
                        } 
                    } catch (Exception exception) {
                        stage -= 2;
                    }
                return;
                case 7:
                case 16:
                if (enteredText.length() < 8) {
                    playSound(11);
                          animFrame = (animFrame + 1) % 9;
                          while (!letterUsed[animFrame]) {
                              animFrame = (animFrame + 1) % 9;
                          }
                }  
                       break;
                case 12:
                    if (canRestart) {
                        active2 = !active2;
                        return;
                    }
                    break;
                case 18:
                inputActive = true;
                clearPending = true;
        		break;
                default:
                    break;
            }
        } else {
            switch (action) {
                case 3:
                case 9:
                case 13:
                case 14:
                displayReady = !displayReady;
                break;
                case 6:    
                case 17:
                case 18:
                // Only the first option confirms and starts state 66. Either way the prompt
                // closes.
                if (displayReady) {
                    stopSoundIfPlaying(1);
                    playSound(13);
                    startTime = System.currentTimeMillis();
                    setState(66);
                    stage = 0;
                    redrawNeeded = true;
                }
                inputActive = false;
                clearPending = true;
                break;
                default:
                    break;
            }
        }
    }

    /**
     * This is the result screen of a round, stepped by stage. Stage 0 runs the opening wipe, 1
     * shows both players' totals for 6 seconds, and higher values play the win or loss sequence
     * and end the round.
     */
    private void updateGame() {
        if (resumed) {
            drawBackground(false);
            
            if (stage < 2) {
                drawBannerWithArrow(3, 1);
            }
        }
               
        if (stage < 0) {
            stage = 0;
        }
        
        if (redrawNeeded) {
            cursorIndex = -1;
            switch (stage) {
                case 0:
                drawBackground(false);
                drawBannerWithArrow(3, 1);
                    startTime = System.currentTimeMillis();
                    phaseDuration = 0L;
                    animFrame = 0;
                    introPlayed = true;
                    // The wipe runs in seven steps, with counters[2] going 1 to 7 while the
                    // decrement keeps stage at 0. A phaseDuration of 0 lets the timeout below
                    // re-arm each step.
                    if (counters[2] <= 6) {
                        setMessage("", 42);
                        drawWipe(0, 0, 176, 204, ++counters[2], false);
                        --stage;
                    }
                    break;
                case 1:
                    counters[2] = 1;
                    setMessage(String.valueOf(messages[99]) + "[" + playerName.toUpperCase() + "]" + messages[97] + "[" + 
                            totalPoints[0] + "]" + messages[98] + "[" + 
                            playerNames[currentIndex].toUpperCase() + "]" + messages[97] + "[" + totalPoints[1] + "]" + messages[94], 6);
                    startTime = System.currentTimeMillis();
                    phaseDuration = 6000L;
                    break;
                default:
                    setMessage("", 42);
                    // introPlayed makes the win or loss sound play once per round. Case 0 sets it
                    // again.
                    if (introPlayed) {
                        if (totalPoints[0] < totalPoints[1]) {
                            releasePlayer();
                            playSound(2);
                        } else {
                            releasePlayer();
                            playSound(8);
                        }
                        introPlayed = false;
                    }
                    // A plain break leaves the whole switch while the result is still being shown;
                    // leaving only this block ends the round.
                    roundEnd: {
                        // A tie counts as a win for the first player.
                        if (totalPoints[0] < totalPoints[1]) {
                            finished2 = true;
                            if (++animFrame < 21) {
                                // animFrame % 4 < 2 shows the text for two calls and erases it for
                                // the next two, a blink period of four calls.
                                if (animFrame % 4 < 2) {
                                    smallFont.setPalette(0);
                                    smallFont.drawString(messages[265], 88, 104, Graphics.HCENTER | Graphics.TOP);
                                    break;
                                }
                                drawBackground(false);
                                break;
                            }
                        } else {
                            finished2 = false;
                            // A win on the career's final round skips the blink and the score card
                            // and goes straight to state 33. The totals are kept, because the reset below
                            // is reached only when isFinalRound() is false.
                            if (isFinalRound()) {
                                setState(33);
                                animFrame = 0;
                                break roundEnd;
                            }
                            
                            // In the win branch every phase test increments animFrame again before
                            // comparing it. From 20 the calls give 22, 24 … 38 for the score card,
                            // then 41, 44 … 53 for the wait. The call after 53 falls through to
                            // the round end.
                            if (++animFrame < 21) {
                                if (animFrame % 4 < 2) {
                                    smallFont.setPalette(0);
                                    smallFont.drawString(messages[263], 88, 104, Graphics.HCENTER | Graphics.TOP);
                                    break;
                                }
                                // This erases only the message band from y 102 to 152, so the rest
                                // of the screen survives the blink.
                                graphics.setClip(0, 102, 176, 51);
                                drawBackground(false);
                                break;
                            }
                            if (++animFrame < 40) {
                                if (!practiceMode && ladderPos < 6 && !quickMatch) {
                                    graphics.setClip(0, 0, 176, 204);
                                    smallFont.setPalette(1);
                                    smallFont.drawString(messages[277], 44, 153, Graphics.HCENTER | Graphics.BOTTOM);
                                    backgroundSprite.drawFrame(graphics, 18, 132 - (spriteWidth(backgroundSprite, 5) >> 1), 153 - (spriteHeight(backgroundSprite, 5) >> 1), 0);
                                    backgroundSprite.drawFrame(graphics, opponentLadder[ladderPos + 1] + 5, 132 - (spriteWidth(backgroundSprite, 5) >> 1), 153 - (spriteHeight(backgroundSprite, 5) >> 1), 0);
                                }
                                break;
                            }
                            if (++animFrame < 55) {
                                break;
                            }
                        }
                        // Only a non-final round saves and clears the totals here. A win adds one
                        // to ladderPos before its points are stored, and a loss stores 0 points.
                        if (!isFinalRound()) {
                            cursorPos = 0;
                            round = 1;
                            if (practiceMode || quickMatch) {
                                setState(8);
                                buttonSprite = null;
                                startTime = System.currentTimeMillis();
                            } else {
                                scoreHit(false);
                                if (!finished2) {
                                    ++ladderPos;
                                    saveNamedEntry(playerName, totalPoints[0], score);
                                }
                                else
                                	saveNamedEntry(playerName, 0, score);
                                accessRecordStore(true);
                                bonusPending = true;
                                setState(79);
                                buttonSprite = null;
                                startTime = System.currentTimeMillis();
                            }
                            totalPoints[0] = 0;
                            totalPoints[1] = 0;
                        }
                    }
                    dirty = true;
                    stage = -1;
                    redrawNeeded = false;
                    counters[2] = 0;
                    break;
            }
            // This pairs with the stage = -1 reset above, so a finished round lands on stage 0.
            // Case 0's own decrement holds stage at 0 until the wipe has run.
            ++stage;
            // This is a toggle, not a clear. A case that leaves redrawNeeded true ends with it
            // false until the timeout re-arms it. The round-end path sets it false, so it becomes
            // true and the next call starts at stage 0 at once.
            redrawNeeded = (!redrawNeeded);
        } else if (inputText.trim().length() > 0) {
            // With text pending only the dialog area is redrawn, then the clip returns to the full
            // 176×204 screen.
            graphics.setClip(88 - spriteWidth(titleSprite, 0) / 2, 38 + spriteHeight(background, 22), spriteWidth(titleSprite, 0), 166 + spriteHeight(background, 22));
            drawDialog(true, 2, false);
            background.drawFrame(graphics, 22, 88, 38, 0);
            graphics.setClip(0, 0, 176, 204);
        } else if (stage > 0) {
            graphics.setClip(88 - spriteWidth(titleSprite, 0) / 2, 109 + titleSprite.frameOffsetY(0, 2) - 5, spriteWidth(titleSprite, 0), 204 - (109 + titleSprite.frameOffsetY(0, 2) - 5));
            drawBackground(false);
            background.drawFrame(graphics, 22, 88, 38, 0);
            graphics.setClip(0, 0, 176, 204);
        }
        // The result cases never renew startTime. Once case 1's 6000 ms have passed, this test
        // re-arms redrawNeeded on every frame, so the result sequence steps once per call.
        if (System.currentTimeMillis() - startTime > phaseDuration) {
            redrawNeeded = true;
        }
        updateText();
        resumed = false;
    }

        /**
         * This is the letter-selection screen. Each of nine slots in choiceIndices becomes 0 for a
         * vowel or 1 for a consonant, and while the current slot holds 2 nothing advances.
         */
        private void drawPlay() {
        
        if (redrawNeeded) {
            startTime = 0;
            playerScores[0] = 0;
            playerScores[1] = 0;
            smallFont.setPalette(3);
            
            background.drawFrame(graphics, 1, 88, 102, 0);
            smallFont.drawString(messages[295], 88, 50, Graphics.HCENTER | Graphics.TOP);
            
            iconSprite.drawFrame(graphics, 9, 88, 109, 0);
            
            redrawNeeded = false;
        }
        
        tileSprite.drawFrame(graphics, 29, 53, 112, 0);
        
        tileSprite.drawAnimation(9, graphics, 53, 112, false);
        
        tileSprite.drawFrame(graphics, 28, 79, 112, 0);
        
        tileSprite.drawAnimation(8, graphics, 79, 112, false);
        
        // Both button animations restart together once each has reached its frame count.
        if (tileSprite.getAnimationFrame(9) == tileSprite.getLastFrame(9) && tileSprite.getAnimationFrame(8) == tileSprite.getLastFrame(8)) {
            tileSprite.resetAnimation(9);
            tileSprite.resetAnimation(8);
        }
        
        textFont.setPalette(0);
        textFont.drawString("VOWEL", 51, 129, Graphics.HCENTER | Graphics.VCENTER);
        textFont.drawString("CONSONANT", 96, 129, Graphics.HCENTER | Graphics.VCENTER);
       
        graphics.setClip(0, 0, 176, 204);
       
        for (int i = 0; i < counters[0]; ++i) {
            if (choiceIndices[i] == 0) {
                tileSprite.drawFrame(graphics, 27, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
            } else {
                tileSprite.drawFrame(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
            }
        }
        
        // With all nine picked, a clip growing two pixels per frame reveals the tiles up to their
        // height. The sound plays only while animationStep is still 0, and state 64 follows once
        // the reveal is complete and 2 seconds have passed since the last pick.
        if (rowOffset == 9) {
           
            if (!forcedSwitch) {
                    if (animationStep < 2) {
                        playSound(16);
                    }
                    animationStep += 2;
                    for (int i = 0; i < rowOffset; ++i) {
                        animationStep = ((animationStep > spriteHeight(tileSprite, 26)) ? spriteHeight(tileSprite, 26) : animationStep);
                        graphics.setClip(11 + i * (spriteWidth(tileSprite, 26) + 3), 81, spriteWidth(tileSprite, 26), animationStep);
                        tileSprite.drawFrame(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                        textFont.drawString((String.valueOf("") + alphabet.charAt(i)).toUpperCase(), 11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), Graphics.HCENTER | Graphics.VCENTER);
                        if (animationStep == spriteHeight(tileSprite, 26) && System.currentTimeMillis() - startTime > 2000L) {
                            setState(64);
                            redrawNeeded = true;
                        }
                    }
                    graphics.setClip(0, 0, 176, 204);
            }
        }
        
        else if(choiceIndices[rowOffset]!=2){
        		
	        // A slot advances only after its animation has run past its last frame: cell 2 for a
	        // consonant, cell 10 for a vowel. That animation is drawn only from 500 ms after the
	        // previous pick.
	        if((choiceIndices[rowOffset]!=1) || (tileSprite.getAnimationFrame(2)>=tileSprite.getLastFrame(2)+1)){
	            if ((choiceIndices[rowOffset]!=0) || (tileSprite.getAnimationFrame(10)>= tileSprite.getLastFrame(10)+1)) {
			          if (choiceIndices[rowOffset] == 0) {
			              if (awaitingChoice) {
			                  if (bonusPending2) {
			                     playSound(32);
			                  }else {
			                     playSound(31);
			                  }
			              }
			          }else if (awaitingChoice) {
			              if (bonusPending2) {
			                 playSound(18);
			              }else {
			                 playSound(17);
			              }
			          }
			          startTime = System.currentTimeMillis();
			          ++rowOffset;
			          ++counters[0];
			          if (rowOffset == 9) {
			              // The letters on the tiles come from alphabet, which is built once the
			              // ninth slot is filled.
			              alphabet = buildScrambledWord();
			          }else if (pairAssigned) {
			              if (colTotal < colOffset && pageTotal < consonantCount) {
			                  choiceIndices[rowOffset] = randomInRange(0, 2);
			              }else if (colTotal >= colOffset) {
			                  choiceIndices[rowOffset] = 1;
			              }else if (pageTotal >= consonantCount) {
			                  choiceIndices[rowOffset] = 0;
			              }
			              if (choiceIndices[rowOffset] == 0) {
			                  ++colTotal;
			              }
			              if (choiceIndices[rowOffset] == 1) {
			                  ++pageTotal;
			              }
			              awaitingChoice = false;
			          }else if (colOffset == 5) {
			              choiceIndices[rowOffset] = 1;
			              ++consonantCount;
			              awaitingChoice = false;
			          }else if (consonantCount == 6) {
			              choiceIndices[rowOffset] = 0;
			              ++colOffset;
			              awaitingChoice = false;
			          }
			          tileSprite.resetAnimation(2);
			          tileSprite.resetAnimation(10);
	            }
	            else if (System.currentTimeMillis() - startTime > 500L) {
	                tileSprite.drawAnimation(10, graphics, 11 + counters[0] * (spriteWidth(tileSprite, 26) + 3), 81, false);
	            }
	        }
	        else if (System.currentTimeMillis() - startTime > 500L) {
	            tileSprite.drawAnimation(2, graphics, 11 + counters[0] * (spriteWidth(tileSprite, 26) + 3), 81, false);
	        }
        }
        
        cardSprites[8].drawFrame(graphics, 4, 160, 135, 0);
        
        // Key presses only set solvedJ or consonantRequested, and the slot is written here on the
        // drawing pass. awaitingChoice marks it as a player pick, so the matching sound plays when
        // it lands.
        if (solvedJ) {
            choiceIndices[rowOffset] = 0;
            ++colOffset;
            awaitingChoice = true;
            forcedSwitch = true;
            tileSprite.resetAnimation(8);
            forcedSwitch = false;
            solvedJ = false;
        }else if (consonantRequested) {
            choiceIndices[rowOffset] = 1;
            ++consonantCount;
            awaitingChoice = true;
            forcedSwitch = true;
            tileSprite.resetAnimation(9);
            forcedSwitch = false;
            consonantRequested = false;
        }
       
        graphics.setClip(0, 0, 176, 204);
       
        iconSprite.drawFrame(graphics, 12, 88, 109, 0);
       
        drawNames(209, 208);
        if (resumed) {
            resumed = false;
        }
    }

        private void handleAction(int button) {
            
                switch (button)
                {
                	case 2:
                	   // This is the same reset as the end of a round in updateGame. updateGame
                	   // clamps stage -1 to 0.
                	   if(canRestart)
                	   {
                	      setState(33);
                          animFrame = 0;
                          
                          dirty = true;
                          stage = -1;
                          redrawNeeded = false;
                          counters[2] = 0;
                      
                 	      return;
                 	   }
                	   break;
                    case 5:
                    case 15:
                      // These guards stop a vowel and a consonant request from being queued
                      // together. They also block manual picks once random mode is on, the row is
                      // full, a quota is met or the current slot's pick has not landed yet.
                      if (!pairAssigned && rowOffset < 9 && choiceIndices[rowOffset] == 2 && colOffset < 5 && consonantCount < 6 && !forcedSwitch && !consonantRequested) {
                          solvedJ = true;
                          return;
                      }
                    break;
                    case 6:
                    case 17:
                      // This skips the 2-second wait in drawPlay once the reveal is complete.
                      if (rowOffset == 9 && animationStep == spriteHeight(tileSprite, 26)) {
                          setState(64);
                          redrawNeeded = true;
                          return;
                      }
                    break;
                    case 7:
                    case 16:
                    if (!pairAssigned && rowOffset < 9 && choiceIndices[rowOffset] == 2 && colOffset < 5 && consonantCount < 6 && !forcedSwitch && !solvedJ) {
                        consonantRequested = true;
                        return;
                    }
                    break;
                    case 18:
                      // This switches the rest of the row to random picks. The vowel quota is
                      // redrawn until it is at least the vowels already taken, and consonants get
                      // 9 minus that. Two vowels taken and a quota of 4 leave a consonant quota of
                      // 5.
                      if (!pairAssigned && rowOffset < 9) {
                          colTotal = colOffset;
                          pageTotal = consonantCount;
                          do {
                          colOffset = randomInRange(3, 6);
                          }
                          while(colTotal>colOffset);
                          
                          consonantCount = 9 - colOffset;
                          // The current slot is filled at once, and later slots are filled in
                          // drawPlay.
                          if (colTotal < colOffset && pageTotal < consonantCount) {
                              choiceIndices[rowOffset] = randomInRange(0, 2);
                          }else if (colTotal >= colOffset) {
                              choiceIndices[rowOffset] = 1;
                          }else if (pageTotal >= consonantCount) {
                              choiceIndices[rowOffset] = 0;
                          }
                          if (choiceIndices[rowOffset] == 0) {
                          
                              ++colTotal;
                          }
                          if (choiceIndices[rowOffset] == 1) {
                          
                              ++pageTotal;
                          }
                          pairAssigned = true;
                      }
                    break;
                    default:
                    break;
                }
            
            
        }

        // Deals the six numbers and searches for a target between 101 and 999 reachable from them.
        private void generateNumbers() {
            numbers = new int[6];
            random = new Random();
            final String[] array = new String[5];
            equationTexts = new String[5];
            for (int i = 0; i < 5; ++i) {
                equationTexts[i] = "";
            }
            
             // lineCount is the number of operations in the chain, one fewer for time-limit settings up
             // to 4. It must not exceed 5, the size of the operator array.
             lineCount = rollTier();
            if (timeLimitSetting <= 4) {
                --lineCount;
            }
           
            lines = new String[lineCount];
            // There are displayRound large cards, each a distinct multiple of 25 from 25 to 100.
            // The remaining small cards are 1 to 10.
            for (int i2 = 0; i2 < displayRound; ++i2) {
                do {
                    numbers[i2] = (randomInt(4) + 1) * 25;
                } while (containsValue(numbers[i2], i2));
                cardValues[i2] = numbers[i2];
            }
            for (int i2 = displayRound; i2 < 6; ++i2) {
                do {
                    numbers[i2] = randomInt(10) + 1;
                } while (hasDuplicate(numbers[i2], i2));
                cardValues[i2] = numbers[i2];
            }
            cardValues[11] = 0;
            // This retries with a fresh shuffle until the target lies between 101 and 999. Zeroing
            // baseScore is how an attempt is rejected.
            while (baseScore < 101 || baseScore > 999) {
                shuffleNumbers();
                shuffleOperators();
                for (int i2 = 0; i2 < operatorSymbols.length; ++i2) {
                    array[i2] = operatorSymbols[i2];
                }
                // The array holds four shuffled operators plus a fixed "*" in the fifth slot.
                array[4] = "*";
                baseScore = numbers[0];
                int n5 = baseScore;
                int n6 = 0;
                final int[] array3 = new int[lineCount];
                while (true) {
                    boolean b = false;
                    if (n6 >= lineCount) {
                        break;
                    }
                    // Operators are compared with ==. That holds only because every operator
                    // string here is the same literal, and a string built at run time would never
                    // match.
                    if (array[n6] == "/") {
                        if (baseScore > numbers[n6 + 1]) {
                            // Division is kept only when it is exact and neither operand is 1.
                            // Otherwise it becomes a subtraction, made positive by Math.abs.
                            if (baseScore == 1 || numbers[n6 + 1] == 1 || baseScore % numbers[n6 + 1] != 0) {
                                baseScore = Math.abs(applyOperator(baseScore, "-", numbers[n6 + 1]));
                                lines[n6] = "-";
                            }else {
                                baseScore = applyOperator(baseScore, array[n6], numbers[n6 + 1]);
                                lines[n6] = String.valueOf("") + array[n6];
                            }
                        }else if (baseScore > 1 && numbers[n6 + 1] != 1 && numbers[n6 + 1] % baseScore == 0) {
                             baseScore = applyOperator(numbers[n6 + 1], array[n6], baseScore);
                             lines[n6] = String.valueOf("") + array[n6];
                        }else {
                             baseScore = applyOperator(numbers[n6 + 1], "+", baseScore);
                             lines[n6] = "+";
                        }
                    }
                    else if ((array[n6] == "*" && baseScore == 1) || (array[n6] == "*" && numbers[n6 + 1] == 1)) {
                        baseScore = applyOperator(baseScore, "+", numbers[n6 + 1]);
                        lines[n6] = "+";
                    }else {
                        baseScore = applyOperator(baseScore, array[n6], numbers[n6 + 1]);
                        lines[n6] = String.valueOf("") + array[n6];
                    }
                    baseScore = Math.abs(baseScore);
                    // For - and / the larger operand is written first, e.g. "42 / 6 = 7" or "10 -
                    // 3 = 7".
                    if ((array[n6].equals("-") || array[n6].equals("/")) && n5 < numbers[n6 + 1]) {
                        lines[n6] = String.valueOf(String.valueOf(numbers[n6 + 1])) + " " + lines[n6] + " " + n5 + " = " + baseScore;
                    }else {
                        lines[n6] = String.valueOf((String.valueOf(n5))) + " " + lines[n6] + " " + numbers[n6 + 1] + " = " + baseScore;
                    }
                    baseScore = Math.abs(baseScore);
                    n5 = baseScore;
                    array3[n6] = baseScore;
                    // A step that lands on a card value or on an earlier intermediate rejects the
                    // whole attempt by zeroing baseScore.
                    for (int j = 0; j < numbers.length; ++j) {
                        if (baseScore == numbers[j]) {
                            b = true;
                            break;
                        }
                    }
                    for (int k = 0; k < n6; ++k) {
                        if (baseScore == array3[k]) {
                            b = true;
                            break;
                        }
                    }
                    if (b) {
                        baseScore = 0;
                        break;
                    }
                    ++n6;
                }
                boolean b2 = false;
                // The target must also differ from every intermediate of the chain.
                for (int n7 = 0; n7 < lineCount - 1; ++n7) {
                    if (baseScore == array3[n7]) {
                        b2 = true;
                        break;
                    }
                }
                if (b2) {
                    baseScore = 0;
                }
                // A target reachable in one step by * or + from numbers[4] and one other card is
                // rejected too.
                if (baseScore > 100) {
                    for (int i3 = 0; i3 < 6; ++i3) {
                        if (i3 != 4 && (numbers[4] * numbers[i3] == baseScore || numbers[4] + numbers[i3] == baseScore)) {
                            baseScore = 0;
                            break;
                        }
                    }
                }
            }
            
            answerStep = rollScore();
        }

        /**
         * Only slots before n are checked, which keeps the large cards distinct from each other.
         */
        private boolean containsValue(final int array, final int n) {
            for (int i = 0; i < n; ++i) {
                if (numbers[i] == array) {
                    return true;
                }
            }
            return false;
        }

        /**
         * This is true only when n already appears twice among the small cards, so each small
         * value occurs at most twice.
         */
        private boolean hasDuplicate(final int n, final int n2) {
            for (int i = displayRound; i < n2; ++i) {
                if (numbers[i] == n) {
                    for (int j = i + 1; j < n2; ++j) {
                        if (numbers[j] == n) return true;
                    }
                }
            }
            return false;
        }

        /**
         * This moves bestResult[0] to the card closest to baseScore among those whose letterUsed
         * flag is true. An exact match counts regardless of that flag, sets playerScores[0] to 10
         * and stops.
         */
        private static void resetTurn() {
            int n = bestResult[0];
            int n2 = baseScore;
            if (n != n2 && answerStep != n2) {
                final int abs = Math.abs(cardValues[11] - baseScore);
                final int abs2 = Math.abs(answerStep - baseScore);
                if (abs <= abs2) {
                    n = abs;
                    n2 = abs2;
                }
            }
            for (int i = 0; i < 11; ++i) {
                if (cardValues[i] > 0) {
                    if (cardValues[i] == baseScore) {
                        bestResult[0] = cardValues[i];
                        playerScores[0] = 10;
                        return;
                    }
                    if (letterUsed[i] && Math.abs(cardValues[i] - baseScore) < Math.abs(bestResult[0] - baseScore)) {
                        bestResult[0] = cardValues[i];
                    }
                }
            }
        }

        /**
         * Each pass swaps slot i-1 with a slot drawn from 0 to i-2, never with itself. For six
         * numbers the first draw is from 0 to 4.
         */
        private void shuffleNumbers() {
            for (int i = this.numbers.length; i > 1; --i) {
                final int randomInt = randomInt(i - 1);
                final int n = this.numbers[randomInt];
                this.numbers[randomInt] = this.numbers[i - 1];
                this.numbers[i - 1] = n;
            }
        }

        private void shuffleOperators() {
            for (int i = this.operatorSymbols.length; i > 1; --i) {
                final int randomInt = randomInt(i - 1);
                final String s = this.operatorSymbols[randomInt];
                this.operatorSymbols[randomInt] = this.operatorSymbols[i - 1];
                this.operatorSymbols[i - 1] = s;
            }
        }

        /**
         * An unknown operator string gives 0, and / truncates like Java integer division.
         */
        private static int applyOperator(final int a, final String s, final int b) {
            if (s == "*") {
                return a * b;
            }
            if (s == "+") {
                return a + b;
            }
            if (s == "-") {
                return a - b;
            }
            if (s == "/") {
                return a / b;
            }
            return 0;
        }

        /**
         * n must be positive, since % 0 throws ArithmeticException.
         */
        private static int randomInt(final int n) {
            return Math.abs(random.nextInt()) % n;
        }

    /**
     * Returns baseScore when the roll passes the round's threshold in configValues[27..30],
     * otherwise baseScore plus randomInt(25). Rounds outside 1..4 always take the second path.
     */
    private static int rollScore() {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = randomInt(100) + 1;
        if (Integer.parseInt(configValues[60 + currentIndex]) == 1) {
            i = 10;
        } else if (Integer.parseInt(configValues[60 + currentIndex]) == 2) {
            i = 20;
        }
        // Each flag moves the threshold by 10 for this one call and is then cleared.
        if (cpuGameOver) {
            i -= 10;
            cpuGameOver = false;
        }
        if (bonusTenA) {
            i += 10;
            bonusTenA = false;
        }
        switch (round) {
            case 1: // '\001'
                if (l < Integer.parseInt(configValues[27]) + i) {
                    j = 1;
                } else {
                    j = 0;
                }
                break;

            case 2: // '\002'
                if (l < Integer.parseInt(configValues[28]) + i) {
                    j = 1;
                } else {
                    j = 0;
                }
                break;

            case 3: // '\003'
                if (l < Integer.parseInt(configValues[29]) + i) {
                    j = 1;
                } else {
                    j = 0;
                }
                break;

            case 4: // '\004'
                if (l < Integer.parseInt(configValues[30]) + i) {
                    j = 1;
                } else {
                    j = 0;
                }
                break;
        }
        if (j != 0) {
            k = baseScore;
        } else {
            k = baseScore + randomInt(25);
        }
        return k;
    } // rollScore

    /**
     * Thresholds per round are cumulative: configValues[31..34] for 3, [35..38] for 4 and [39..42]
     * for 5. Each later threshold must be at least the earlier one, or its tier can't be reached.
     * A roll past all of them, or a round outside 1..4, gives 3.
     */
    private static int rollTier() {
        int i = 0;
        int j = 3;
        i = randomInt(100) + 1;
        switch (round) {
            case 1: // '\001'
                if (i < Integer.parseInt(configValues[31])) {
                    return 3;
                }
                if (i < Integer.parseInt(configValues[35])) {
                    return 4;
                }
                if (i < Integer.parseInt(configValues[39])) {
                    return 5;
                }
                break;

            case 2: // '\002'
                if (i < Integer.parseInt(configValues[32])) {
                    return 3;
                }
                if (i < Integer.parseInt(configValues[36])) {
                    return 4;
                }
                if (i < Integer.parseInt(configValues[40])) {
                    return 5;
                }
                break;

            case 3: // '\003'
                if (i < Integer.parseInt(configValues[33])) {
                    return 3;
                }
                if (i < Integer.parseInt(configValues[37])) {
                    return 4;
                }
                if (i < Integer.parseInt(configValues[41])) {
                    return 5;
                }
                break;

            case 4: // '\004'
                if (i < Integer.parseInt(configValues[34])) {
                    return 3;
                }
                if (i < Integer.parseInt(configValues[38])) {
                    return 4;
                }
                if (i < Integer.parseInt(configValues[42])) {
                    return 5;
                }
                break;
        }
        return j;
    } // rollTier

    private static String pickWord() {
        int i = 0;
        String s = null;
        // answerPairs holds pairs: the word at 2i is returned and the entry at 2i + 1 goes to
        // currentEntry. For example, slot 4 reads elements 8 and 9.
        lastDictIndex = i = nextConundrumIndex(0, 149);
        currentEntry = answerPairs[i * 2 + 1];
        s = answerPairs[i * 2];
        return s;
    } // pickWord

    private String buildScrambledWord() {
        int i = 0;
        int j = 0;
        int k = 0;
        String s = "";
        String s1 = "";
        // count the slots the player asked to be vowels
        for (int l = 0; l < 9; l++) {
            if (choiceIndices[l] == 0) {
                k++;
            }
        }

        // The vowel count picks the dictionary range: 3 gives 1..85, 4 gives 85..169, 5 gives
        // 169..251, 6 or more gives 251 only, and 2 or fewer gives 1..251.
        if (k <= 2) {
            i = nextWordIndex(1, 251);
            (new StringBuffer()).append("Ivalid nVowel = ").append(k).append(" dic = ").append(i).toString();
        } else if (k == 3) {
            i = nextWordIndex(1, 85);
        } else if (k == 4) {
            i = nextWordIndex(85, 169);
        } else if (k == 5) {
            i = nextWordIndex(169, 251);
        } else if (k >= 6) {
            i = nextWordIndex(251, 251);
            (new StringBuffer()).append("Ivalid nVowel = ").append(k).append(" dic = ").append(i).toString();
        }
        // Only the first nine letters of levelTitles[i] are split, so every entry there must be at
        // least nine characters long.
        for (int i1 = 0; i1 < 9; i1++) {
            char c;
            if (isVowel(c = levelTitles[i].charAt(i1))) {
                s = (new StringBuffer()).append(s).append(c).toString();
            } else {
                s1 = (new StringBuffer()).append(s1).append(c).toString();
            }
        }

        String s2 = String.valueOf(shuffleChars(s, s.length()));
        String s3 = String.valueOf(shuffleChars(s1, s1.length()));
        char ac[] = new char[9];
        int j1 = 0;
        int k1 = 0;
        for (int l1 = 0; l1 < 9; l1++) {
            // Counts outside 3..6 ignore the player's choices and copy the word as it stands; it
            // is partly shuffled below.
            if (k > 6 || k < 3) {
                (new StringBuffer()).append("invalid nVowel = ").append(k).append(" dic ").append(i).toString();
                ac[l1] = levelTitles[i].charAt(l1);
                continue;
            }
            // A slot marked 0 takes the next shuffled vowel and a slot marked 1 the next
            // consonant. When that pool is used up, or the slot still holds the reset value 2, the
            // slot stays '\0'.
            if (choiceIndices[l1] == 0) {
                if (j1 < s2.length()) {
                    ac[l1] = s2.charAt(j1++);
                }
                continue;
            }
            if (choiceIndices[l1] == 1 && k1 < s3.length()) {
                ac[l1] = s3.charAt(k1++);
            }
        }

        // Only the first 6 positions are permuted, so the last three letters keep their dictionary
        // order.
        if (k > 6 || k < 3) {
            ac = shuffleChars(String.valueOf(ac), 6);
        }
        // currentEntry holds the unscrambled word and lastDictIndex its index.
        currentEntry = levelTitles[i];
        lastDictIndex = i;
        return String.valueOf(ac);
    } // buildScrambledWord

    /**
     * Two-letter words are looked up in optionLabels, three-letter words in descriptions, and all
     * others in choices. The lists must be loaded, since clearWordLists sets them to null.
     */
    private boolean isValidWord(String s) {
        int i = 0;
        if (s.length() == 2) {
            (new StringBuffer()).append("2 chars letter = ").append(s).toString();
            for (i = 0; i < optionLabels.length; i++) {
                if (isPrefixOfEntry(s, optionLabels[i])) {
                    // A matched entry containing the digit 7 also sets dirtyHud.
                    if (optionLabels[i].indexOf("7") >= 0) {
                        dirtyHud = true;
                    }
                    return true;
                }
            }

            return false;
        }
        if (s.length() == 3) {
            for (i = 0; i < descriptions.length; i++) {
                if (isPrefixOfEntry(s, descriptions[i])) {
                    if (descriptions[i].indexOf("7") >= 0) {
                        dirtyHud = true;
                    }
                    return true;
                }
            }

            return false;
        }
        for (i = 0; i < choices.length; i++) {
            if (isPrefixOfEntry(s, choices[i])) {
                if (choices[i].indexOf("7") >= 0) {
                    dirtyHud = true;
                }
                return true;
            }
        }

        return false;
    } // isValidWord

    private static String[] loadWordList() {
        int i = 0;
        // There is fixed room for 298 entries. More than 297 newlines overflows the array, and
        // fewer leaves the tail null.
        String as[] = new String[298];
        byte abyte0[] = readResource("/conundrum", 0);
        releaseResourceIndex();
        int j = 0;
        StringBuffer stringbuffer = new StringBuffer();
        // one entry per line
        for (i = 0; i < abyte0.length; i++) {
            byte byte0;
            // Byte 10 ends a line, and trim() drops a preceding carriage return. Each byte becomes
            // one char, so only single-byte text reads correctly.
            if ((byte0 = abyte0[i]) == 10) {
                as[j] = stringbuffer.toString().trim();
                // Giving delete an end past the length clears the whole buffer.
                stringbuffer.delete(0, stringbuffer.capacity());
                j++;
            } else {
                stringbuffer.append((char) byte0);
            }
        }

        as[j] = stringbuffer.toString().trim();
        stringbuffer.delete(0, stringbuffer.capacity());
        return as;
    } // loadWordList

    private static String[] loadWordChunk(int i) {
        int j = 0;
        String s = "";
        int k = 0;
        // the dictionary is split over five resource files
        if (i < 49) {
            s = "/di1";
            k = i;
        } else if (i < 99) {
            s = "/di2";
            k = i - 50 + 1;
        } else if (i < 149) {
            s = "/di3";
            k = i - 100 + 1;
        } else if (i < 199) {
            s = "/di4";
            k = i - 150 + 1;
        } else if (i <= 251) {
            s = "/di5";
            k = i - 200 + 1;
        }
        byte abyte0[] = readResource(s, k);
        releaseResourceIndex();
        int l = 0;
        // Holds at most 1000 lines. The copy below trims the array to the l + 1 lines read, which
        // includes a trailing empty line when the data ends with a newline.
        String as[] = new String[1000];
        StringBuffer stringbuffer = new StringBuffer();
        for (j = 0; j < abyte0.length; j++) {
            byte byte0;
            if ((byte0 = abyte0[j]) == 10) {
                as[l] = stringbuffer.toString().trim();
                stringbuffer.delete(0, stringbuffer.capacity());
                l++;
            } else {
                stringbuffer.append((char) byte0);
            }
        }

        as[l] = stringbuffer.toString().trim();
        stringbuffer.delete(0, stringbuffer.capacity());
        String as1[] = new String[l + 1];
        for (j = 0; j <= l; j++) {
            as1[j] = as[j];
        }

        return as1;
    } // loadWordChunk

    /**
     * Permutes only the first i characters and returns a new array. i must not exceed s.length(),
     * and an i of 0 or 1 returns the characters unchanged.
     */
    private static char[] shuffleChars(String s, int i) {
        char ac[] = s.toCharArray();
        for (int j = i; j > 1; j--) {
            int k = randomInt(j - 1);
            char c = ac[k];
            ac[k] = ac[j - 1];
            ac[j - 1] = c;
        }

        return ac;
    } // shuffleChars

    private String selectClue(int i, String s, String as[]) {
        int j = 0;
        int k = 0;
        int l = 0;
        int i1 = 0;
        // Setting 3 adds 10 and setting 4 adds 20 to the pass threshold. The two bonus flags shift
        // it by 10 more and are cleared, so each applies to one call only.
        if (Integer.parseInt(configValues[60 + currentIndex]) == 3) {
            l = 10;
        } else if (Integer.parseInt(configValues[60 + currentIndex]) == 4) {
            l = 20;
        }
        if (bonusReadyB) {
            l -= 10;
            bonusReadyB = false;
        }
        if (bonusReady) {
            l += 10;
            bonusReady = false;
        }
        j = randomInt(100) + 1;
        // i is the round 1..4 and selects configValues[1..4]. Any other value leaves i1 at 0 and
        // takes the shuffled four-letter path.
        switch (i) {
            case 1: // '\001'
                if (j < Integer.parseInt(configValues[1]) + l) {
                    i1 = 1;
                } else {
                    i1 = 0;
                }
                break;

            case 2: // '\002'
                if (j < Integer.parseInt(configValues[2]) + l) {
                    i1 = 1;
                } else {
                    i1 = 0;
                }
                break;

            case 3: // '\003'
                if (j < Integer.parseInt(configValues[3]) + l) {
                    i1 = 1;
                } else {
                    i1 = 0;
                }
                break;

            case 4: // '\004'
                if (j < Integer.parseInt(configValues[4]) + l) {
                    i1 = 1;
                } else {
                    i1 = 0;
                }
                break;
        }
        j = randomInt(100) + 1;
        // Set before the branch, so alternateWord holds a same-length word even when the return
        // value differs; the short-word path replaces it.
        alternateWord = pickClue(s.length(), s, as);
        if (i1 != 0) {
            // These thresholds are cumulative. A roll below configValues[5..8] keeps the length,
            // one below [9..12] goes one letter shorter, and anything else goes longer. The first
            // value must not exceed the second, or k = 1 can't occur.
            switch (i) {
                case 1: // '\001'
                    if (j < Integer.parseInt(configValues[5])) {
                        k = 0;
                    } else if (j < Integer.parseInt(configValues[9])) {
                        k = 1;
                    } else {
                        k = 2;
                    }
                    break;

                case 2: // '\002'
                    if (j < Integer.parseInt(configValues[6])) {
                        k = 0;
                    } else if (j < Integer.parseInt(configValues[10])) {
                        k = 1;
                    } else {
                        k = 2;
                    }
                    break;

                case 3: // '\003'
                    if (j < Integer.parseInt(configValues[7])) {
                        k = 0;
                    } else if (j < Integer.parseInt(configValues[11])) {
                        k = 1;
                    } else {
                        k = 2;
                    }
                    break;

                case 4: // '\004'
                    if (j < Integer.parseInt(configValues[8])) {
                        k = 0;
                    } else if (j < Integer.parseInt(configValues[12])) {
                        k = 1;
                    } else {
                        k = 2;
                    }
                    break;
            }
            // Words of four letters or fewer always ask for six letters. The two pickClue calls
            // roll separately, so the returned word can differ from alternateWord.
            if (s.length() <= 4) {
                alternateWord = pickClue(6, s, as);
                return pickClue(6, s, as);
            }
            switch (k) {
                default:
                    break;

                case 0: // '\0'
                    return pickClue(s.length(), s, as);

                case 1: // '\001'
                    return pickClue(s.length() - 1, s, as);

                case 2: // '\002'
                    // The length grows by randomInt(10 - length); e.g. 9 - 6 + 1 = 4 for a
                    // six-letter word.
                    return pickClue(s.length() + randomInt(9 - s.length() + 1), s, as);
            }
        } else {
            // Only the first four letters of the chosen word are reordered.
            return String.valueOf(shuffleChars(pickClue(4, s, as), 4));
        }
        return s;
    } // selectClue

    /**
     * Counts lowercase a, e, i, o and u only, so 'y' and uppercase letters go to the consonant
     * pool.
     */
    private static boolean isVowel(char c) {
        if (c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u') {
            return true;
        }
        return false;
    } // isVowel

    /**
     * Scans the entries from the last down to index 1, so index 0 is never examined by the loop.
     * An entry shorter than i + 1 characters returns at once with the letters before its first
     * digit, so a short entry near the end wins over any exact-length match. That text is empty
     * when the entry starts with a digit.
     */
    private static String pickClue(int i, String s, String as[]) {
        String s1 = null;
        // Drawn once per call, so every match equal to s in this scan faces the same j.
        int j = randomInt(100);
        for (int k = as.length - 1; k > 0; k--) {
            if (as[k].length() < i + 1) {
                String s2 = "";
                for (int i1 = 0; i1 < as[k].length(); i1++) {
                    if (Character.isDigit(as[k].charAt(i1))) {
                        return s2;
                    }
                    s2 = (new StringBuffer()).append(s2).append(as[k].charAt(i1)).toString();
                }

            } else if (Character.isDigit((s1 = as[k].substring(0, i + 1)).charAt(s1.length() - 1)) && !Character.isDigit(s1.charAt(s1.length() - 2))) {
                // Here the entry has a digit at position i with a non-digit before it; e.g. i = 4
                // and "cats3" gives "cats". A word equal to s is returned only when j > 90, so the
                // scan usually moves on to a different word.
                if (!s1.substring(0, s1.length() - 1).equals(s)) {
                    return s1.substring(0, s1.length() - 1);
                }
                if (j > 90) {
                    return s1.substring(0, s1.length() - 1);
                }
            }
        }

        // When nothing matched, a random entry is used with its digits removed, which can be
        // "NOTPOSSIBLE" from trimSuffix.
        return trimSuffix(as[randomInt(as.length - 1)]);
    } // pickClue

    private void resetRound() {
        counters[0] = 0;
        choiceIndices = new int[9];
        awaitingChoice = false;
        forcedSwitch = false;
        animationStep = 0;
        pairAssigned = false;
        consonantRequested = false;
        solvedJ = false;
        rowOffset = 0;
        colOffset = 0;
        consonantCount = 0;
        // 2 marks a slot as neither vowel (0) nor consonant (1) for buildScrambledWord.
        for (int i = 0; i < 9; i++) {
            choiceIndices[i] = 2;
        }

    } // resetRound

    private void clearWordLists() {
        choices = null;
        optionLabels = null;
        descriptions = null;
    } // clearWordLists

    // strips the trailing digits from a dictionary entry
    private static String trimSuffix(String s) {
        // Scans back only to index 2, so a one-letter word never matches. For example, "house12"
        // stops at index 5 and gives "house". With no such digit, the marker "NOTPOSSIBLE" is
        // returned.
        for (int i = s.length() - 1; i > 1; i--) {
            if (Character.isDigit(s.charAt(i)) && !Character.isDigit(s.charAt(i - 1))) {
                return s.substring(0, i);
            }
        }

        return "NOTPOSSIBLE";
    } // trimSuffix

    // dictionary entries are the word followed directly by digits
    private static boolean isPrefixOfEntry(String s, String s1) {
        // s must be strictly shorter than the entry and be followed by a digit, so "car" matches
        // "car12" but not "card5" or "car".
        if (s.length() < s1.length()) {
            if (s1.startsWith(s)) {
                if (Character.isDigit(s1.charAt(s.length()))) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    } // isPrefixOfEntry

    /**
     * Cumulative thresholds in configValues[52..56] map to the values in [46..50]; a roll past the
     * last one gives 8.
     */
    private static int rollSpeed() {
        int i = 0;
        if ((i = randomInt(100) + 1) < Integer.parseInt(configValues[52])) {
            return Integer.parseInt(configValues[46]);
        }
        if (i < Integer.parseInt(configValues[53])) {
            return Integer.parseInt(configValues[47]);
        }
        if (i < Integer.parseInt(configValues[54])) {
            return Integer.parseInt(configValues[48]);
        }
        if (i < Integer.parseInt(configValues[55])) {
            return Integer.parseInt(configValues[49]);
        }
        if (i < Integer.parseInt(configValues[56])) {
            return Integer.parseInt(configValues[50]);
        } else {
            return 8;
        }
    } // rollSpeed

    private static boolean rollChance() {
        int i = 0;
        i = randomInt(100) + 1;
        // True when the roll is below configValues[45]. If randomInt(n) yields 0..n-1, the roll is
        // 1..100, so a value of 31 gives a 30% chance.
        if (i < Integer.parseInt(configValues[45])) {
            return true;
        } else {
            return false;
        }
    } // rollChance

    private void animateIntro() {
        // Frames 1..20 blink the two messages, drawn for two frames and cleared for two; frame 21
        // ends the sequence.
        if (++animFrame < 21) {
            if (animFrame % 4 < 2) {
                smallFont.setPalette(0);
                smallFont.drawString(messages[278], 88, 46, 17);
                smallFont.drawString(messages[263], 88, 104, 17);
            } else {
                drawBackground(false);
            }
        } else {
            // The 250 bonus is added and saved before score is zeroed.
            score += 250;
            saveNamedEntry(playerName, totalPoints[0], score);
            resetGame(false);
            score = 0;
            accessRecordStore(true);
            setState(23);
            bonusPending = false;
        }
    } // animateIntro

    private static void showMenu() {
        fillBlack();
        // Makes the next paintGame do a full redraw while keeping the elapsed time.
        resumed = true;
        redrawNeeded = true;
        for (int i = 0; i < cheatMenuItems.length; i++) {
            String s = messages[cheatMenuItems[i]];
            if (i == selectedIndex) {
                smallFont.setPalette(2);
                frameSprite.drawFrame(graphics, 14, 88, 60 + i * 20, 0);
            } else {
                smallFont.setPalette(0);
            }
            smallFont.drawString(s, 88, 60 + i * 20, 3);
            smallFont.setPalette(0);
        }

        drawNames(211, 206);
        dirty = true;
    } // showMenu

    private static void applyKeyBonus() {
        // Only lastGameScreen values 56, 63 and 73..75 award points and move to state 60. The round
        // scores are overwritten, then added to the totals.
        if (lastGameScreen == 56) {
            playerScores[0] = 10;
            playerScores[1] = 7;
            totalPoints[0] += playerScores[0];
            totalPoints[1] += playerScores[1];
            setState(60);
        } else if (lastGameScreen == 63) {
            playerScores[0] = 10;
            playerScores[1] = 7;
            totalPoints[0] += playerScores[0];
            totalPoints[1] += playerScores[1];
            setState(60);
        } else if (lastGameScreen == 73 || lastGameScreen == 75 || lastGameScreen == 74) {
            playerScores[0] = 10;
            playerScores[1] = 0;
            totalPoints[0] += playerScores[0];
            totalPoints[1] += playerScores[1];
            setState(60);
        }
    } // applyKeyBonus

    private void paintGame() {
        if (clearPending) {
            background.drawFrame(graphics, 21, 88, 40, 0);
            clearPending = false;
        }
        if (redrawNeeded) {
            drawPanel(0);
            bigFont.setPalette(0);
            drawBanner(3);
            cursorIndex = 3;
            backgroundSprite.drawFrame(graphics, 2, 8, 2, 0);
            // A fresh entry restarts the timer and the selection. After showMenu sets resumed,
            // startTime is moved forward by the elapsed time so the pause does not count.
            if (!resumed) {
                animating = false;
                startTime = System.currentTimeMillis();
                elapsedTime = System.currentTimeMillis() - startTime;
                phaseDuration = 0L;
                stage = 0;
                animTicks = randomInt(4);
            } else {
                startTime = System.currentTimeMillis() - elapsedTime;
            }
            drawNames(203, 208);
            redrawNeeded = false;
        }
        // Only the banner strip is redrawn each frame. The clip must be restored to the full 176 x
        // 204 area before the rest is drawn.
        graphics.setClip(42, 0, 134, 38);
        drawBanner(3);
        graphics.setClip(0, 0, 176, 204);
        if (stage < 1) {
            setMessage(messages[286], 42);
            tileSprite.drawAnimation(12, graphics, 100 - spriteWidth(tileSprite, 36) / 2, 36 - spriteHeight(tileSprite, 36), true);
            textFont.setPalette(3);
            // animTicks is 0..3, so the digit shown runs 4..1 and equals the displayRound that
            // confirming sets.
            textFont.drawString((new StringBuffer()).append(4 - animTicks).append("").toString(), 100, 35 - spriteHeight(tileSprite, 36) / 2, 3);
        } else if (displayRound == 1) {
            setMessage((new StringBuffer()).append(messages[287]).append(displayRound).append(messages[288]).append(messages[289]).toString(), 42);
        } else {
            setMessage((new StringBuffer()).append(messages[287]).append(displayRound).append(messages[288]).append("S").append(messages[289]).toString(), 42);
        }
        textLength = inputText.length();
        updateText();
        // Cleared so that only the first repaint after showMenu keeps the timer.
        resumed = false;
    } // paintGame

    private void handleKey3(int i) {
        switch (i) {
            case 7: // '\007'
            case 16: // '\020'
                // Keys 7/16 and 5/15 step animTicks up and down with wraparound in 0..3, and only
                // before the count is confirmed.
                if (stage < 1) {
                    playSound(11);
                    animTicks++;
                    if (animTicks > 3) {
                        animTicks = 0;
                    }
                }
                break;

            case 5: // '\005'
            case 15: // '\017'
                if (stage < 1) {
                    playSound(11);
                    animTicks--;
                    if (animTicks < 0) {
                        animTicks = 3;
                    }
                }
                break;

            case 6: // '\006'
            case 17: // '\021'
            case 18: // '\022'
                // The first confirm fixes displayRound and moves to stage 1; the next one starts
                // the round.
                if (stage < 1) {
                    displayRound = 4 - animTicks;
                    stage = 1;
                } else {
                    resetGame();
                    generateNumbers();
                    // practiceMode and cursorPos are read after resetGame and generateNumbers have
                    // run. State 80 in practice mode is taken only once, because active3 is cleared.
                    if (practiceMode && active3) {
                        setState(80);
                        active3 = false;
                        redrawNeeded = false;
                    } else if (!practiceMode && cursorPos == 5 && round == 1) {
                        setState(80);
                        redrawNeeded = false;
                    } else {
                        setState(55);
                        redrawNeeded = true;
                    }
                    // -1 is below 1, so the selection prompt shows again on the next repaint.
                    stage = -1;
                    counters[2] = 0;
                }
                break;
        }
    } // handleKey3

  /**
   * The player and a CPU opponent race to buzz in. clockStopped marks the player's buzz, set in
   * handleKeyAction, and cpuBuzzed marks the CPU's. Whichever is set first ends the race, and 30
   * frames later the next state is chosen.
   */
  private void drawBuzzerScreen()
  {
    if (redrawNeeded)
    {
      drawPanel(0);
      drawOverlayIf(false, 11, 88, 124, 0, 0, 0);
      // The CPU delay is counted from this redraw, so after a resume the clock restarts from zero
      // but keeps the delay already rolled.
      startTime = System.currentTimeMillis();
      smallFont.setPalette(0);
      if (!clockStopped)
      {
        background.drawFrame(graphics, 49, 88, 124, 0);
      }
      if (!cpuBuzzed)
      {
        background.drawFrame(graphics, 51, 88, 124, 0);
      }
      bigFont.setPalette(0);
      for (int i = 0; i < 9; i++)
      {
        // There are nine letter tiles starting at x=11, each spriteWidth+2 pixels from the last,
        // and each letter is centred on its tile.
        tileSprite.drawFrame(graphics, 30, 11 + i * (spriteWidth(tileSprite, 30) + 2), 138, 0);
        bigFont.drawString(("" + alphabet.charAt(i)).toUpperCase(),
            11 + i * (spriteWidth(tileSprite, 30) + 2) + (spriteWidth(tileSprite, 30) >> 1),
            138 + (spriteHeight(tileSprite, 30) >> 1),
            Graphics.HCENTER | Graphics.VCENTER);
      }
      animFrame = 0;
      // On resume the CPU state and its delay are kept rather than rolled again.
      if (!resumed)
      {
        cpuBuzzed = false;
        phaseDuration = rollSpeed();
      }
      redrawNeeded = false;
    }
    if (!clockStopped && !cpuBuzzed)
    {
      // The prompt blinks. When frameCounter mod 9 is 6 to 8 its strip is erased, and from 0 to 5
      // it is drawn, so it shows on 6 frames in 9.
      if (frameCounter % 9 > 5)
      {
        graphics.setClip(0, spriteHeight(background, 21) - smallFont.getLineHeight(1) - 2 + 0,
            176, smallFont.getLineHeight(1) + 4);
        drawPanel(0);
        // The full-screen clip is restored because later drawing relies on it.
        graphics.setClip(0, 0, 176, 204);
      }
      else
      {
        smallFont.setPalette(3);
        smallFont.drawString(messages[49], 88, spriteHeight(background, 21) - 1 + 0, 0x21);
      }
    }
    if (clockStopped)
    {
      graphics.setClip(0, 0, 176, spriteHeight(background, 21));
      drawPanel(0);
      graphics.setClip(0, 0, 176, 204);
      background.drawFrame(graphics, 50, 88, 124, 0);
      background.drawAnimation(8, graphics, 88, 124, true);
      for (int i = 0; i < 9; i++)
      {
        tileSprite.drawFrame(graphics, 30, 11 + i * (spriteWidth(tileSprite, 30) + 2), 138, 0);
        bigFont.drawString(("" + alphabet.charAt(i)).toUpperCase(),
            11 + i * (spriteWidth(tileSprite, 30) + 2) + (spriteWidth(tileSprite, 30) >> 1),
            138 + (spriteHeight(tileSprite, 30) >> 1),
            Graphics.HCENTER | Graphics.VCENTER);
      }
      animFrame++;
    }
    if (cpuBuzzed)
    {
      // The sound plays only on the first frame of the CPU's buzz, and not when redrawing after a
      // resume.
      if (animFrame == 0)
      {
        releasePlayer();
        if (!resumed)
        {
          playSound(10);
        }
      }
      graphics.setClip(0, 0, 176, spriteHeight(background, 21));
      drawPanel(0);
      graphics.setClip(0, 0, 176, 204);
      background.drawAnimation(9, graphics, 88, 124, true);
      animFrame++;
    }
    // Both outcomes wait 30 frames of buzz animation before leaving this screen.
    if (animFrame > 30)
    {
      if (clockStopped)
      {
        setState(64);
        animFrame = 0;
        stage = 0;
        redrawNeeded = true;
        clearPending = false;
        inputActive = false;
      }
      else if (cpuBuzzed)
      {
        // The CPU answers by chance. A correct answer copies the whole entry, and a wrong one
        // keeps only its last two characters, so currentEntry must hold at least two characters
        // here.
        answerIsCorrect = rollChance();
        if (answerIsCorrect)
        {
          enteredText = "";
          acceptedText = currentEntry;
          playerScores[1] = 10;
        }
        else
        {
          enteredText = "";
          acceptedText = currentEntry.substring(currentEntry.length() - 2);
          playerScores[0] = 0;
        }
        setState(66);
        stage = 0;
        counters[2] = 0;
        phaseDuration = 0;
        redrawNeeded = true;
      }
    }
    // the CPU buzzes in once its delay (in seconds) has passed
    if (!clockStopped && (System.currentTimeMillis() - startTime) / 1000L > phaseDuration)
    {
      cpuBuzzed = true;
    }
    drawNames(210, 208);
    // resumed affects only the first frame drawn after a resume.
    if (resumed)
    {
      resumed = false;
    }
  }

  /**
   * Keys 6 and 17 buzz for the player, but only while neither side has buzzed; later presses are
   * ignored.
   */
  private static void handleKeyAction(int j)
  {
    if (!cpuBuzzed && !clockStopped)
    {
      switch (j)
      {
        case 6: // '\006'
        case 17: // '\021'
          clockStopped = true;
          releasePlayer();
          playSound(10);
          break;
        default:
          break;
      }
    }
  }

  public final void paint(Graphics g)
  {
    graphics = g;
    if (canRestart)
    {
      g.setColor(0xFF0000);
      g.drawString("C", 10, 10, Graphics.TOP | Graphics.LEFT);
    }
    // paused forces isHelpDirty false for this frame. The block after the state call sets it back
    // and clears paused, so a pause lasts one paint.
    if (paused)
    {
      isHelpDirty = false;
    }
    // dirty is cleared before each state runs, and states that keep animating set it again.
    dirty = false;
    runCurrentState();
    if (!isHelpDirty)
    {
      paused = false;
      isHelpDirty = true;
    }
    if (canRestart)
    {
      graphics.setClip(0, 0, 176, 204);
      if (currentEntry != null)
      {
        graphics.setColor(0);
        graphics.fillRect(30, 5, 70, 15);
        graphics.setColor(0xffffff);
        graphics.drawString(currentEntry.toUpperCase(), 30, 5, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  private void runCurrentState()
  {
    switch (currentScreen)
    {
      case 0: // '\0'
        loadStartAssets();
        break;

      case 1: // '\001'
        drawLoadingScreen();
        dirty = true;
        break;

      case 4: // '\004'
        showTitleScreen();
        break;

      case 6: // '\006'
        drawScoreScreen2();
        dirty = true;
        break;

      case 5: // '\005'
        drawIntroAnimation();
        break;

      case 7: // '\007'
        drawLogoScreen();
        break;

      case 8: // '\b'
        drawNames(210, 210);
        setState(39);
        break;

      case 9: // '\t'
        altText = false;
        drawMenuItems(lastMenu, 1);
        dirty = true;
        break;

      case 10: // '\n'
        drawMenuItems(roundTypeMenuItems, 2);
        dirty = true;
        break;

      case 11: // '\013'
        drawMenuItems(careerMenuItems, 3);
        dirty = true;
        break;

      case 12: // '\f'
        drawMenuItems(helpMenuItems, 4);
        dirty = true;
        break;

      case 20: // '\024'
        drawMenuItems(timeLimitMenuItems, 14);
        dirty = true;
        break;

      case 13: // '\r'
        boolean flag1;
        switch (keyCode)
        {
          case 5: // '\005'
          case 15: // '\017'
            flag1 = MoreGamesMenu.shouldShow(23);
            break;

          case 7: // '\007'
          case 16: // '\020'
            flag1 = MoreGamesMenu.shouldShow(24);
            break;

          case 6: // '\006'
          case 17: // '\021'
          case 18: // '\022'
            flag1 = MoreGamesMenu.shouldShow(25);
            break;

          case 13: // '\r'
          case 3: // '\003'
            flag1 = MoreGamesMenu.shouldShow(21);
            break;

          case 9: // '\t'
          case 14: // '\016'
            flag1 = MoreGamesMenu.shouldShow(32);
            break;

          case 19: // '\023'
            flag1 = MoreGamesMenu.shouldShow(26);
            break;

          default:
            flag1 = MoreGamesMenu.shouldShow(0);
            break;
        }
        // Reset so that one key press is acted on only once.
        keyCode = -1;
        // Once a link is chosen, the request is made and the MIDlet is destroyed even if the
        // request throws.
        if (MoreGamesMenu.url != null)
        {
          stopSoundIfPlaying(6);
          try
          {
            GloftCTDN.midlet.platformRequest(MoreGamesMenu.url);
          }
          catch (Exception exception)
          {

          }
          GloftCTDN.midlet.destroyApp(true);
        }
        if (flag1)
        {
          stopSoundIfPlaying(6);
          setState(8);
        }
        MoreGamesMenu.draw(graphics);
        dirty = true;
        break;

      case 32: // ' '
        drawMenu(pauseMenuItems, 208);
        break;

      case 80: // 'P'
        showModeText();
        break;

      case 28: // '\034'
        drawMenu(helpMenuItems, 4);
        break;

      case 81: // 'Q'
        showMenu();
        break;

      case 14: // '\016'
        drawMenuItems(optionsMenuItems, 5);
        dirty = true;
        drawNames(211, 206);
        // When item 1 is selected and these checks on playerName and scoreRows hold, the
        // lower-right strip is repainted with the background over what drawMenuItems drew there.
        if ((selectedIndex == 1) &&
            (playerName.length() < 3 || playerName.charAt(1) == '#') && scoreRows[0][0] == -1)
        {
          graphics.setClip(88, 204 - smallFont.getLineHeight(0) - 4, 88,
              smallFont.getLineHeight(0) + 4);
          drawBackground();
          graphics.setClip(0, 0, 176, 204);
        }
        break;

      case 15: // '\017'
        updateAboutScroll();
        dirty = true;
        break;

      case 16: // '\020'
        stopSoundIfPlaying(6);
        drawConfirmDialog();
        break;

      case 21: // '\025'
      case 22: // '\026'
        drawHelpScreen();
        break;

      case 39: // '\''
        drawLoadingBar();
        break;

      case 38: // '&'
        drawScoreScreen();
        dirty = true;
        break;

      case 23: // '\027'
        drawScores();
        break;

      case 24: // '\030'
        drawScreen();
        break;

      case 33: // '!'
        animateIntro();
        dirty = true;
        break;

      case 49: // '1'
        drawTurnScreen();
        dirty = true;
        break;

      case 50: // '2'
        runIntroFrame();
        dirty = true;
        break;

      case 51: // '3'
        runTitleFrame();
        dirty = true;
        break;

      case 52: // '4'
        runRoundFrame();
        dirty = true;
        break;

      case 53: // '5'
        runGameFrame();
        dirty = true;
        break;

      case 54: // '6'
        paintGame();
        dirty = true;
        break;

      case 55: // '7'
        runResultFrame();
        dirty = true;
        break;

      case 56: // '8'
        renderGame();
        dirty = true;
        break;

      case 69: // 'E'
        drawBuzzerScreen();
        dirty = true;
        break;

      case 61: // '='
        updateScreen();
        dirty = true;
        break;

      case 62: // '>'
        drawLetterRow();
        dirty = true;
        break;

      case 63: // '?'
        drawPlay();
        dirty = true;
        break;

      case 64: // '@'
        renderFrame();
        dirty = true;
        break;

      case 65: // 'A'
        updateGamePhase();
        dirty = true;
        break;

      case 66: // 'B'
        drawBottomPanel();
        dirty = true;
        break;

      case 67: // 'C'
        updateRound();
        dirty = true;
        break;

      case 57: // '9'
        updateFrame();
        dirty = true;
        break;

      case 58: // ':'
        updateTargetReveal();
        dirty = true;
        break;

      case 59: // ';'
        scrollMessage();
        dirty = true;
        break;

      case 60: // '<'
      case 68: // 'D'
        updateState();
        dirty = true;
        break;

      case 78: // 'N'
        updateGame();
        dirty = true;
        break;

      default:
        break;

      case 79: // 'O'
        drawOptionsScreen();
        dirty = true;
        break;

      case 48: // '0'
        drawMenu();
        dirty = true;
        break;

      case 35: // '#'
        drawLoadingMessage();
        break;
    }
    // This counts every paint in every state. The blink phases elsewhere take it modulo 9.
    frameCounter++;
  }

  private static final void fillBlack()
  {
    fillScreen(0);
  }

  /**
   * 176 x 204 is the drawing area used throughout this class.
   */
  private static final void fillScreen(int i)
  {
    graphics.setColor(i);
    graphics.fillRect(0, 0, 176, 204);
  }

  private static void setState(int next)
  {
    // For game screens 50 to 78 and 80, the screen being left is remembered in lastGameScreen.
    if (currentScreen >= 50 && currentScreen <= 78 || currentScreen == 80)
    {
      lastGameScreen = currentScreen;
    }
    if (next == 32)
    {
      if (currentScreen == 38)
      {
        stage = 1;
        redrawNeeded = true;
        lastGameScreen = currentScreen;
      }
      stopSoundIfPlaying(currentSound);
    }
    previousScreen = currentScreen;
    currentScreen = next;
    if (next == 33)
    {
      inFinale = true;
    }
    // loadStep is reset because the loading screens use it as a step counter starting from 0.
    menuState = 0;
    // The menu selection survives only when leaving screen 48.
    if (previousScreen != 48)
    {
      selectedIndex = 0;
    }
    loadStep = 0;
    frameMillis = System.currentTimeMillis();
    dirty = true;
  }

  private static void loadStartAssets()
  {
    if (titleAnim == null)
    {
      loadResourceIndex("/s");
      introAnim = new Sprite();
      introAnim.load(getResource(0), 0);
      confirmView = new Sprite();
      confirmView.load(getResource(2), 0);
      releaseResourceIndex();
    }
    fillBlack();
    setState(5);
  }

  private void drawLogoScreen()
  {
    if (redrawNeeded)
    {
      arrowSprite.drawFrame(graphics, 0, 88, 102, 0);
      introAnim.drawAnimation(0, graphics, 88, 102,
          false);
      dirty = true;
      redrawNeeded = false;
    }
    else
    {
      arrowSprite.drawFrame(graphics, 0, 88, 102, 0);
      introAnim.drawAnimation(0, graphics, 88, 102, false);
      // The logo text starts blinking once the intro animation reaches its last frame.
      if (introAnim == null || introAnim.getAnimationFrame(0) == introAnim.getLastFrame(0))
      {
        drawLogoText();
      }
      dirty = true;
    }
    graphics.setClip(0, 0, 176, 204);
    textFont.drawString("\u00a9 2008 EXAMPLE STUDIO", 88, 201,
        0x21);
  }

  private static void drawLogoText()
  {
    String s1 = messages[191];
    textFont.measureText(s1.getBytes());
    // The text shows on 5 frames in 9, when animFrame mod 9 is 4 to 8.
    if (animFrame % 9 > 3)
    {
      textFont.drawString(s1, 88, 165, 0x11);
    }
    animFrame++;
  }

  private static void drawLoadingScreen()
  {
    if (redrawNeeded)
    {
      fillBlack();
      smallFont.setPalette(3);
      if (stage == 0)
      {
        try
        {
          if (logoImage == null)
          {
            logoImage = Image.createImage("/granada.png");
          }
        }
        catch (Exception exception2)
        {

        }
        graphics.drawImage(logoImage, 88, 102, 3);
        startTime = System.currentTimeMillis();
      }
      else if (stage == 1)
      {
        smallFont.lineSpacing = lineGap;
        charWidths = smallFont.wrapText(messages[280], 156, 204);
        smallFont.drawWrappedText(graphics, messages[280].getBytes(), charWidths, 88, 102, 0, -1, 3);
      }
      else
      {
        smallFont.lineSpacing = lineGap;
        charWidths = smallFont.wrapText(messages[281], 156, 204);
        smallFont.drawWrappedText(graphics, messages[281].getBytes(), charWidths, 88, 27, 0, -1, 0x11);
        // charWidths[0] is used as the line count of the wrapped text. The second block starts
        // c1+1 lines down, leaving one blank line, and the third starts lines+2 down. For example,
        // if the first block wraps to 2 lines with line height 10 and lineGap 2, the second
        // starts at y = 27 + 3*12 = 63.
        char c1 = charWidths[0];
        charWidths = smallFont.wrapText(messages[282], 156, 204);
        smallFont.drawWrappedText(graphics, messages[282].getBytes(), charWidths, 88, 27 + (c1 + 1) * (smallFont.getLineHeight(0) + lineGap), 0, -1, 0x11);
        int lines = c1 + charWidths[0];
        charWidths = smallFont.wrapText(messages[283], 156, 204);
        smallFont.drawWrappedText(graphics, messages[283].getBytes(), charWidths, 88, 27 + (lines + 2) * (smallFont.getLineHeight(0) + lineGap), 0, -1, 0x11);
      }
      if (resumed)
      {
        // startTime is moved back by the time already shown, so after a resume the timer continues
        // instead of restarting.
        startTime = System.currentTimeMillis() - elapsedTime;
        resumed = false;
      }
      redrawNeeded = false;
    }
    elapsedTime = System.currentTimeMillis() - startTime;
    // The logo shows up to 3.5 s, message 280 up to 7 s and the three stacked messages up to 10.5
    // s, then title state 4 follows. From 3.5 s on, redrawNeeded is set every frame, so the text
    // is repainted each frame.
    if (elapsedTime > 10500L)
    {
      setState(4);
      stage = 0;
      logoImage = null;
      redrawNeeded = true;
    }
    else if (elapsedTime > 7000L)
    {
      stage = 2;
      redrawNeeded = true;
    }
    else if (elapsedTime > 3500L)
    {
      stage = 1;
      redrawNeeded = true;
    }
    dirty = true;
  }

  private void drawIntroAnimation()
  {
    if (running)
    {
      fillBlack();
      running = false;
    }
    // Up to nine progress segments are drawn 22 pixels apart, one more for each loading step done.
    if (loadStep <= 8)
    {
      for (int i = 0; i <= loadStep; i++)
      {
        confirmView.drawFrame(graphics, 28, i * 22, 204 - confirmView.getFrameHeight(28) - confirmView.getFrameHeight(0) - 1,
            0);
      }
    }
    // load the next batch of assets in step with the animation
    if (confirmView.getAnimationFrame(0) == loadStep * confirmView.getLastFrame(0) / 8)
    {
      // A step fires when the animation passes loadStep eighths of its length, using integer
      // division. With 40 frames that is frames 0, 5, 10 and so on. loadStageAssets raises
      // loadStep each call, so each step runs only once.
      loadStageAssets();
    }
    confirmView.drawAnimation(0, graphics, 88, 204, false);
    if (confirmView.isFinished(0))
    {
      setState(1);
      stage = 0;
      redrawNeeded = true;
      dirty = true;
    }
    dirty = true;
  }

  private void drawScoreScreen2()
  {
    // This is the loading screen between rounds. Each time frameSprite finishes a loop, one
    // loadLevelAssets step runs and the loop restarts.
    drawGradient(0xFF, 220, 195, 152, 82, 217, 204);
    textFont.setPalette(0);
    frameSprite.drawAnimation(0, graphics, 88, 179, false);
    textFont.drawString(messages[187], 88, 179, 0x11);
    graphics.setColor(0x9B4DEC);
    graphics.fillRect(0, 51, 176, 51);
    if (frameSprite.getAnimationFrame(0) == frameSprite.getLastFrame(0))
    {
      loadLevelAssets();
      frameSprite.resetAnimation(0);
    }
    // The hint message index is chosen in loadLevelAssets step 0 and is 270 or higher.
    if (hintMessageId >= 270 && audioReady)
    {
      charWidths = textFont.wrapText(messages[hintMessageId].toUpperCase(), 156, 51);
      textFont.drawWrappedText(graphics, messages[hintMessageId].toUpperCase().getBytes(), charWidths, 10, 76, 0, -1, 6);
    }
    graphics.setColor(0xffffff);
    drawNames(210, 210);
    // progress bar
    graphics.fillRect(88 - loadStep * 10,
        179 + textFont.getLineHeight(0) + 3,
        2 * loadStep * 10, 2);
    // After 8 steps the bar is 160 px wide (88 ± 80) and the screen moves on. The resource index
    // opened in step 5 is released here.
    if (loadStep >= 8)
    {
      releaseResourceIndex();
      if (practiceMode || bonusPending || quickMatch)
      {
        setState(50);
      }
      else
      {
        setState(79);
      }
      hintMessageId = 0;
      redrawNeeded = true;
      resumed = false;
      startTime = System.currentTimeMillis();
      counters[2] = 0;
      stage = 0;
      bonusPending = false;
      dirty = true;
    }
  }

  /**
   * releaseAssets drops the references to the menu-phase sprites and the nine card sprites.
   */
  private static void releaseAssets()
  {
    if (bgAnim != null)
    {
      bgAnim = null;
    }
    if (arrowSprite != null)
    {
      arrowSprite = null;
    }
    for (int i = 0; i < 9; i++)
    {
      cardSprites[i] = null;
    }
    backgroundSprite = null;
  }

  /**
   * Each call runs one asset step keyed on loadStep, which is raised at the end. Order matters:
   * step 1 creates textFont and smallFont, which step 2 then gives font data and spacing. Step 2
   * also loads the strings that the player names are read from.
   */
  private void loadStageAssets()
  {
    switch (loadStep)
    {
      case 7: // '\007'
        resetGame(false);
        initScoreTable();
        accessRecordStore(false);
        break;

      case 3: // '\003'
        loadResourceIndex("/m");
        if (arrowSprite == null)
        {
          arrowSprite = new Sprite();
          arrowSprite.load(getResource(0), 0);
        }
        break;

      case 2: // '\002'
        byte byte0[] = null;
        try
        {
          InputStream inputstream = getClass().
              getResourceAsStream("/font.bin");
          byte0 = new byte[256];
          // read() returns -1 at end of stream, so bytes past the end are stored as -1.
          for (int i = 0; i < 256; i++)
          {
            byte0[i] = (byte) inputstream.read();
          }
          inputstream.close();
        }
        catch (Exception exception)
        {

        }
        textFont.fontData = byte0;
        smallFont.fontData = byte0;
        textFont.lineSpacing = lineGap;
        messages = readStringTable("/strings00.str");
        for (int j = 0; j < 8; j++)
        {
          // The names come from every other string starting at index 0xe3, that is 227, 229 and so
          // on up to 241.
          playerNames[j] = messages[0xe3 + j * 2].toUpperCase();
        }
        loadMainAssets();
        break;

      case 1: // '\001'
        random = new Random();
        loadResourceIndex("/sc");
        helpSprite = new Sprite();
        helpSprite.load(getResource(0), 0);
        layoutTable = new Sprite();
        layoutTable.load(getResource(2), 0);
        layout = new Sprite();
        layout.load(getResource(3), 0);
        releaseResourceIndex();
        loadResourceIndex("/f");
        textFont = new Sprite();
        textFont.load(getResource(0), 0);
        smallFont = new Sprite();
        smallFont.load(getResource(1), 0);
        releaseResourceIndex();
        break;

      case 4: // '\004'
        loadResourceIndex("/l");
        cardSprites = new Sprite[9];
        for (int k = 0; k < 9; k++)
        {
          cardSprites[k] = new Sprite();
          cardSprites[k].load(getResource(animIndexMap[k]), 0);
        }
        frameSprite = new Sprite();
        frameSprite.load(getResource(11), 0);
        backgroundSprite = new Sprite();
        backgroundSprite.load(getResource(9), 0);
        releaseResourceIndex();
        break;

      default:
        break;
    }
    loadStep++;
  }

  /**
   * The NEW marker image is loaded only while moreGamesVisited is false, and a failed load leaves
   * it null.
   */
  private static void loadMainAssets()
  {
    if (!moreGamesVisited)
    {
      try
      {
        if (newMarkerImage == null)
        {
          newMarkerImage = Image.createImage("/NEW.png");
        }
      }
      catch (Exception exception1)
      {

      }
    }
    loadResourceIndex("/m");
    if (arrowSprite == null)
    {
      arrowSprite = new Sprite();
      arrowSprite.load(getResource(0), 0);
    }
    releaseResourceIndex();
  }

  /**
   * These are level-loading steps, one per call as loadStep rises. Step 0 leaves /i open for
   * steps 1 and 3, which read resources 2 and 1 from it. Step 5 closes it and opens /f for bigFont
   * and digitFont, which step 6 then gives font data.
   */
  private void loadLevelAssets()
  {
    switch (loadStep)
    {
      case 8: // '\b'
        releaseResourceIndex();
        break;

      case 0: // '\0'
        // This picks the message shown while loading. In practice mode, roundType 1 draws from the 273
        // range and roundType 3 gives 276. Other practice round types except 2 leave hintMessageId
        // unchanged, and every other case draws from the 270 range.
        if (practiceMode && roundType != 2)
        {
          if (roundType == 1)
          {
            hintMessageId = randomInRange(273, 276);
          }
          else if (roundType == 3)
          {
            hintMessageId = 276;
          }
        }
        else
        {
          hintMessageId = randomInRange(270, 273);
        }
        newMarkerImage = null;
        // The first eight card sprites are freed except the two selected ones.
        for (int i = 0; i < 8; i++)
        {
          if (i != lastSelection && i != currentIndex)
          {
            cardSprites[i] = null;
          }
        }
        bgAnim = null;
        confirmView = null;
        arrowSprite = null;
        stopMusic();
        // bonusPending2 is false only for selections 0, 1, 6 and 7.
        if (lastSelection != 0 && lastSelection != 1 && lastSelection != 6 && lastSelection != 7)
        {
          bonusPending2 = true;
        }
        else
        {
          bonusPending2 = false;
        }
        answerPairs = loadWordList();
        loadResourceIndex("/w");
        if (buttonSprite == null)
        {
          buttonSprite = new Sprite();
          buttonSprite.load(getResource(0), 0);
        }
        releaseResourceIndex();
        loadResourceIndex("/i");
        if (titleSprite == null)
        {
          titleSprite = new Sprite();
          titleSprite.load(getResource(0), 0);
        }
        if (iconSprite == null)
        {
          iconSprite = new Sprite();
          iconSprite.load(getResource(3), 0);
        }
        break;

      case 1: // '\001'
        if (tileSprite == null)
        {
          tileSprite = new Sprite();
          tileSprite.load(getResource(2), 0);
        }
        break;

      case 2: // '\002'
        configValues = readStringTable("/Questions_Hard00.str");
        levelTitles = readStringTable("/Questions_Medium00.str");
        break;

      case 3: // '\003'
        if (background == null)
        {
          background = new Sprite();
          background.load(getResource(1), 0);
        }
        break;

      case 6: // '\006'
        byte byte0[] = null;
        try
        {
          InputStream inputstream = getClass().
              getResourceAsStream("/font.bin");
          byte0 = new byte[256];
          for (int j = 0; j < 256; j++)
          {
            byte0[j] = (byte) inputstream.read();
          }
          inputstream.close();
        }
        catch (Exception exception)
        {

        }
        bigFont.fontData = byte0;
        digitFont.fontData = byte0;
        break;

      case 5: // '\005'
        releaseResourceIndex();
        loadResourceIndex("/f");
        if (bigFont == null)
        {
          bigFont = new Sprite();
          bigFont.load(getResource(2), 0);
        }
        if (digitFont == null)
        {
          digitFont = new Sprite();
          digitFont.load(getResource(3), 0);
        }
        break;

      default:
        break;
    }
    loadStep++;
  }

    private void drawLoadingBar() {
        fillBlack();
        frameSprite.drawAnimation(0, graphics, 88, 179, false);
        textFont.setPalette(0);
        textFont.drawString(messages[187], 88, 179, 17);
        // A load step runs only when the frame animation finishes a cycle, so each step costs one
        // full animation cycle.
        if (frameSprite.getAnimationFrame(0) == frameSprite.getLastFrame(0)) {
            loadStage();
            frameSprite.resetAnimation(0);
        }
        graphics.setColor(0xA800FF);
        // The bar grows 20 px per step, centred on x 88 and drawn 3 px below the text: at step 3
        // it spans x 58 to 118.
        graphics.fillRect(88 - loadStep * 10, 179
                + textFont.getLineHeight(0) + 3, 2 * loadStep
                * 10, 2);
        if (loadStep >= 10) {
            if (bonusPending) {
                redrawNeeded = true;
                counters[0] = 0;
                counters[1] = 0;
                setState(49);
            } else {
                playSound(6);
                setState(9);
                redrawNeeded = true;
            }
        }
        dirty = true;
    }

    // Frees old assets and loads new ones, one step per call
    private void loadStage()
    {
        // Only steps 0, 2 and 3 do work; every other step just advances loadStep, so the bar keeps
        // growing and the state change waits until step 10.
        switch(loadStep)
        {
            case 0:
                // References are dropped before System.gc() so the old assets can be reclaimed
                // before steps 2 and 3 load new ones.
                iconSprite = null;
                clearWordLists();
                titleSprite = null;
                tileSprite = null;
                background = null;
                buttonSprite = null;
                bigFont = null;
                digitFont = null;
                if(practiceMode)
                    playerName = "";
                bonusPending2 = true;
                System.gc();
                break;
            case 2:
                loadMainAssets();
                break;
            case 3:
                loadResourceIndex("/l");
                // Only empty slots are loaded, so card sprites left from an earlier load are
                // reused. Every getResource call must stay between loadResourceIndex and
                // releaseResourceIndex.
                for(int i = 0; i < 9; i++)
                    if(cardSprites[i] == null)
                    {
                        cardSprites[i] = new Sprite();
                        cardSprites[i].load(getResource(animIndexMap[i]), 0);
                    }
                backgroundSprite = new Sprite();
                backgroundSprite.load(getResource(9), 0);
                releaseResourceIndex();
                break;
        }
        loadStep++;
    }

    private void drawBottomPanel() {
        if (redrawNeeded) {
            drawPanel(0);
            textFont.setPalette(0);
            redrawNeeded = false;
        }
        graphics.setColor(0xFF);
        // Fills the strip from y 156 down to the 204 px screen bottom, 48 px high with the current
        // values.
        graphics.fillRect(0, panelHeight, 0xB0, bottomOffset);
        frameSprite.drawAnimation(0, graphics, 88, 194, false);
        textFont.drawString(messages[257], 88, 194, 17);
        if (frameSprite.getAnimationFrame(0) == frameSprite.getLastFrame(0)) {
            loadLevelData();
            frameSprite.resetAnimation(0);
        }
    }

    /**
     * Shares loadStep with loadStage and acts only on values 0 to 3. When roundType is 3 the
     * word lists are not reloaded, but steps 0 to 2 still take one animation cycle each before
     * state 65.
     */
    private void loadLevelData() {
        switch (loadStep) {
            case 0:
                if (roundType != 3) {
                    currentEntry = levelTitles[lastDictIndex];
                    // lastDictIndex picks both the title and chunk 1 + lastDictIndex, so it has to
                    // be read here before it is reset to 0.
                    choices = loadWordChunk(1 + lastDictIndex);
                    lastDictIndex = 0;
                }
                break;
            case 1:
                if (roundType != 3)
                    optionLabels = loadWordChunk(0);
                break;
            case 2:
                if (roundType != 3)
                    descriptions = loadWordChunk(1);
                break;
            case 3:
                resumed = false;
                setState(65);
                redrawNeeded = true;
                break;
        }
        loadStep++;
    }

    /**
     * Text starts at y 154 and, with layoutY at 0, moves up 18 px per call. It stops when lines *
     * 14 + layoutX <= 25; for 127 lines layoutX must reach -1753, which takes 106 calls.
     */
    private void updateAboutScroll() {
        switch (menuState) {
            case 0:
                loadAboutText();
                menuState = 1;
                layoutX = 154;
                layoutY = 0;
                break;
            case 1:
                drawAboutText();
                if (aboutLines.length * 14 + layoutX <= 25) {
                    redrawNeeded = true;
                    if (inFinale) {
                        inFinale = false;
                        setState(8);
                    } else {
                        setState(9);
                    }
                    dirty = true;
                    // Drops the lines to free them; case 0 reads them in again the next time
                    // menuState is 0.
                    aboutLines = null;
                }
                break;
        }
    }

    /**
     * A full redraw happens only when redrawNeeded is set; after that only the selected row is
     * repainted on each call. Row i sits at y 102 + frameOffsetY(0, 2) + i times the gap
     * between helpSprite offsets 2 and 3.
     */
    private static void drawMenuItems(int[] ids, int titleId) {
        int i;
        if (redrawNeeded) {
            redrawNeeded = false;
            paused = false;
            frameSprite.resetAnimation(1);
            drawBackground();
            if (currentScreen == 9)
                arrowSprite.drawFrame(graphics, 12, 88, 0, 0);
            if (currentScreen != 9) {
                smallFont.setPalette(0);
                smallFont.drawString(messages[titleId], 88,
                        102 + helpSprite.frameOffsetY(0, 1), 3);
            }
            // Without a valid player name the first entry is skipped
            i = currentScreen != 11 || playerName.length() >= 3
                    && playerName.charAt(1) != '#' ? 0 : 1;
            for (; i < ids.length; i++) {
                // Keeps the selection off the hidden first entry while the name has fewer than 3
                // characters or '#' as its second character.
                if (selectedIndex == 0 && currentScreen == 11 && (playerName.length() < 3 || playerName.charAt(1) == '#'))
                    selectedIndex = 1;
                String str = messages[ids[i]];
                // On screen 14 the first entry also shows the on or off text chosen by optionOn.
                if (i == 0 && currentScreen == 14) {
                    if (optionOn)
                        str = new StringBuffer().append(str).append("  ").append(messages[214])
                                .toString();
                    else
                        str = new StringBuffer().append(str).append("  ").append(messages[215])
                                .toString();
                }
                if (i == selectedIndex) {
                    textFont.setPalette(2);
                    smallFont.setPalette(2);
                    smallFont.measureText(str.getBytes());
                    // \253 and \273 are the Latin-1 guillemets « and », placed around the selected
                    // entry.
                    smallFont.drawString((new StringBuffer()).append("\253 ").append(str).append(" \273")
                            .toString(), 88, 102 + helpSprite.frameOffsetY(0, 2) + i * (helpSprite.frameOffsetY(0, 3) - helpSprite.frameOffsetY(0, 2)), 3);
                } else {
                    textFont.setPalette(1);
                    smallFont.setPalette(0);
                    smallFont.drawString(str, 88, 102 + helpSprite.frameOffsetY(0, 2) + i * (helpSprite.frameOffsetY(0, 3) - helpSprite.frameOffsetY(0, 2)), 3);
                }
                textFont.setPalette(2);
            }

            // Compares array identity, not contents, so only the lastMenu array itself gets label
            // 210.
            if (lastMenu == ids)
                drawNames(211, 210);
            else
                drawNames(211, 206);
        }
        if (frameSprite.getAnimationFrame(1) < frameSprite.getLastFrame(1) + 1 || running) {
            for (i = 0; i < ids.length; i++) {
                if (i != selectedIndex)
                    continue;
                // The clip limits the background redraw to a band one frame-14 high, centred on
                // the row, so the other rows are not erased; it is reset to the full screen right
                // after.
                graphics.setClip(0, 102 + helpSprite.frameOffsetY(0, 2) + i * (helpSprite.frameOffsetY(0, 3) - helpSprite.frameOffsetY(0, 2)) - (frameSprite.getFrameHeight(14) >> 1), 176, frameSprite.getFrameHeight(14));
                drawBackground();
                graphics.setClip(0, 0, 176, 204);
                frameSprite.drawAnimation(1, graphics, 88, 102 + helpSprite.frameOffsetY(0, 2) + i * (helpSprite.frameOffsetY(0, 3) - helpSprite.frameOffsetY(0, 2)), false);
                smallFont.setPalette(2);
                String str = messages[ids[i]];
                if (i == 0 && currentScreen == 14) {
                    if (optionOn)
                        str = new StringBuffer().append(str).append("  ").append(messages[214])
                                .toString();
                    else
                        str = new StringBuffer().append(str).append("  ").append(messages[215])
                                .toString();
                }
                smallFont.measureText(str.getBytes());
                smallFont.drawString((new StringBuffer()).append("\253 ").append(str).append(" \273")
                        .toString(), 88, 102 + helpSprite.frameOffsetY(0, 2) + i * (helpSprite.frameOffsetY(0, 3) - helpSprite.frameOffsetY(0, 2)), 3);
            }

        }
        // animFrame advances once per call; the marker is drawn when animFrame % 9 is 4 to 8 and
        // erased for the other 4 of every 9 calls.
        if (currentScreen == 9 && GameData.showMarker && !moreGamesVisited) {
            // Blinking marker next to the menu entry
            if (animFrame % 9 > 3) {
                // x assumes a fixed-width font: 93 plus the width of module 0 times the length of
                // messages[6].
                graphics.drawImage(newMarkerImage, 93 + textFont.getModuleWidth(0, 0) * messages[6].length(), 102 + helpSprite.frameOffsetY(0, 12), 3);
            } else {
                graphics.setClip(93 - (helpSprite.getModuleWidth(0, 12) >> 1) + textFont.getModuleWidth(0, 0) * messages[6].length(), 102 + helpSprite.frameOffsetY(0, 12)
                        - (helpSprite.getModuleHeight(0, 12) >> 1), helpSprite.getModuleWidth(0, 12), helpSprite.getModuleHeight(0, 12));
                drawBackground();
                // When entry 4 is selected, its highlight overlaps the erased area, so it is
                // painted again.
                if (selectedIndex == 4) {
                    frameSprite.drawFrame(graphics, 14, 88, 102 + helpSprite.frameOffsetY(0, 2) + selectedIndex
                            * (helpSprite.frameOffsetY(0, 3) - helpSprite.frameOffsetY(0, 2)), 0);
                    smallFont.drawString((new StringBuffer()).append("\253 ").append(messages[ids[selectedIndex]]).append(" \273")
                            .toString(), 88, 102 + helpSprite.frameOffsetY(0, 2 + selectedIndex), 3);
                }
            }
            animFrame++;
        }
        resumed = false;
    }

    private static void loadAboutText() {
        aboutSource = readStringTable("/aboutmaster00.str");
        aboutLines = new String[127];
        // Entry 0 of the table is skipped, so the table needs at least 128 entries or the copy
        // throws ArrayIndexOutOfBoundsException.
        for (int index = 1; index < 128; index++)
            aboutLines[index - 0 - 1] = aboutSource[index];

        aboutSource = null;
    }

    private static void drawAboutText() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        // Scrolled lines outside y 30 to 174 are cut off; the clip goes back to the full 176 x 204
        // screen after the loop.
        graphics.setClip(0, 30, 176, 144);
        String appVersion = GloftCTDN.midlet.getAppProperty("MIDlet-Version");
        for (int index = 0; index < aboutLines.length; index++) {
            int y = layoutX + index * 14;
            String line = aboutLines[index];
            if (index == 8)
                line = new StringBuffer().append(line).append(appVersion).toString();
            // A trailing '~' marks a highlighted line
            if (aboutLines[index].endsWith("~")) {
                smallFont.setPalette(3);
                line = line.substring(0, line.length() - 1);
            } else {
                smallFont.setPalette(1);
            }
            if (index == 6)
                smallFont.drawString(line, 88, y, 17);
            else {
                charWidths = smallFont.wrapText(line, 176, y);

                smallFont.drawWrappedText(graphics, line.getBytes(), charWidths, 88, y, 0, -1, 3);
            }
        }
        graphics.setClip(0, 0, 176, 204);
        drawNames(210, 206);
        if (layoutY == 0) {
            layoutX -= 18;
            layoutY = 0;
        } else {
            layoutY++;
        }
    }

    private static void drawHelpScreen() {
        fillBlack();
        graphics.setColor(0xFFBA75);
        graphics.fillRect(9, 24, 0x9F, 0x9D);
        graphics.setColor(0xA93400);
        graphics.drawLine(5, 25, 0xAB, 25);
        graphics.drawLine(10, 20, 10, 184);
        graphics.drawLine(0xA6, 20, 0xA6, 184);
        graphics.drawLine(5, 179, 0xAB, 179);
        int lineOffset = 0;
        // With a 10 px line height this gives 152 / 10 - 4 = 11 lines.
        cursorLock = 152 / textFont.getLineHeight(0) - 4;
        String lines = "";
        String leftLines = "";
        String rightLines = "";
        // A section is at most 5 consecutive messages starting at sectionIds[helpSection].
        for (int i = sectionIds[helpSection]; i < sectionIds[helpSection] + 5; i++) {
            if (currentScreen == 21) {
                if (messages[i].trim().equals(""))
                    break;
                lines = new StringBuffer().append(lines).append(messages[i].toUpperCase())
                        .toString();
            }
            if (currentScreen == 22) {
                // Controls entries sit sectionIds.length * 6 messages after the help entries with
                // the same index; a blank entry ends the section early.
                if (messages[i + sectionIds.length * 6].trim().equals(""))
                    break;
                // Entries are "key-description"
                String key;
                // Every non-blank controls entry must contain '-', or indexOf gives -1 and
                // substring throws StringIndexOutOfBoundsException. Any key containing "LEFT" is
                // shown as "Right Soft Key".
                if ((key = messages[i + sectionIds.length * 6].substring(0, messages[i + sectionIds.length * 6].indexOf('-'))).toUpperCase().indexOf("LEFT") != -1)
                    key = "Right Soft Key";
                String value = messages[i + sectionIds.length * 6].substring(messages[i + sectionIds.length * 6].indexOf('-') + 1);
                keyLabels = textFont.wrapText(key.trim().toUpperCase(), 50, textFont.getLineHeight(0));
                maxSlotsB = textFont.wrapText(value.toUpperCase(), 102, textFont.getLineHeight(0));
                rightLines = new StringBuffer().append(rightLines).append(value.toUpperCase())
                        .toString();
                leftLines = new StringBuffer().append(leftLines).append(key.trim().toUpperCase())
                        .toString();
                // Pads the key column with one newline per extra wrapped description line, so the
                // next key lines up with its description; element 0 of a wrapText result is its
                // line count.
                for (int charIndex = 0; charIndex < maxSlotsB[0] - 1; charIndex++)
                    leftLines = new StringBuffer().append(leftLines).append('\n').toString();
            }
            if (currentScreen == 21)
                lines = new StringBuffer().append(lines).append('\n').append('\n').toString();
            if (currentScreen == 22) {
                leftLines = new StringBuffer().append(leftLines).append('\n').append('\n')
                        .toString();
                rightLines = new StringBuffer().append(rightLines).append('\n').append('\n')
                        .toString();
            }
        }
        if (currentScreen == 21) {
            textFont.setPalette(1);
            charWidths = textFont.wrapText(lines, 137, textFont.getLineHeight(0));
            textFont.drawWrappedText(graphics, lines.getBytes(), charWidths, 12, 34
                    + 0 * (textFont.getLineHeight(0) + lineGap), scrollOffset, cursorLock, 20);
            lineOffset = 0 + (charWidths[0] + 1);
        }
        if (currentScreen == 22) {
            textFont.setPalette(0);
            keyLabels = textFont.wrapText(leftLines, 50, textFont.getLineHeight(0));
            textFont.drawWrappedText(graphics, leftLines.getBytes(), keyLabels, 12, 34
                    + lineOffset * (textFont.getLineHeight(0) + lineGap), scrollOffset, cursorLock, 20);
            textFont.setPalette(1);
            maxSlotsB = textFont.wrapText(rightLines, 102, textFont.getLineHeight(0));
            textFont.drawWrappedText(graphics, rightLines.getBytes(), maxSlotsB, 62, 34
                    + lineOffset * (textFont.getLineHeight(0) + lineGap), scrollOffset, cursorLock, 20);
        }
        String title = messages[sectionTitleIds[helpSection]];
        smallFont.setPalette(3);
        smallFont.drawString(title, 88, 10, 3);
        // Scroll arrows
        if (scrollOffset > 0) {
            graphics.setColor(0xFFFFFF);
            for (int i = 0; i <= 4; i++)
                graphics.drawLine(88 - i, 17 + i, 88 + i, 17 + i);

        }
        if (currentScreen == 22) {
            // The down arrow shows while wrapped lines remain below the visible window; screen 22
            // counts the description column.
            if (scrollOffset + cursorLock < maxSlotsB[0]) {
                graphics.setColor(0xFFFFFF);
                for (int i = 4; i >= 0; i--)
                    graphics.drawLine(88 - i, 194 - i, 88 + i, 194 - i);

            }
        } else if (scrollOffset + cursorLock < charWidths[0]) {
            graphics.setColor(0xFFFFFF);
            for (int i = 4; i >= 0; i--)
                graphics.drawLine(88 - i, 194 - i, 88 + i, 194 - i);

        }
        drawNames(207, 206);
    }

    /**
     * With practiceMode set and altText clear, message 188 is drawn as a single line; every other case
     * wraps the message to the screen width.
     */
    private static void drawConfirmDialog() {
        fillBlack();
        smallFont.setPalette(3);
        if (!practiceMode) {
            if (altText) {
                charWidths = smallFont.wrapText(messages[189], 176, 204);
                smallFont.drawWrappedText(graphics, messages[189].getBytes(), charWidths, 88, 102, 0, -1, 3);
            } else {
                charWidths = smallFont.wrapText(messages[188], 176, 204);
                smallFont.drawWrappedText(graphics, messages[188].getBytes(), charWidths, 88, 102, 0, -1, 3);
            }
        } else if (altText) {
            charWidths = smallFont.wrapText(messages[189], 176, 204);
            smallFont.drawWrappedText(graphics, messages[189].getBytes(), charWidths, 88, 102, 0, -1, 3);
        } else {
            smallFont.drawString(messages[188], 88, 102, 17);
        }
        drawNames(212, 213);
    }

    /**
     * Paints only while active is set and then clears it, so the menu is drawn once until active
     * is set again; rows are 20 px apart, starting at y 60.
     */
    private void drawMenu(int[] ids, int titleId) {
        if (active) {
            active = false;
            fillBlack();
            resumed = true;
            redrawNeeded = true;
            smallFont.setPalette(0);
            smallFont.drawString(messages[titleId], 88, 20, 3);
            for (int index = 0; index < ids.length; index++) {
                String line = messages[ids[index]];
                if (index == 2 && currentScreen == 32)
                    if (optionOn)
                        line = new StringBuffer().append(line).append(" ").append(messages[214])
                                .toString();
                    else
                        line = new StringBuffer().append(line).append(" ").append(messages[215])
                                .toString();
                if (index == selectedIndex) {
                    textFont.setPalette(0);
                    smallFont.setPalette(2);
                    frameSprite.drawFrame(graphics, 14, 88, 60 + index * 20, 0);
                } else {
                    textFont.setPalette(2);
                    smallFont.setPalette(3);
                }
                smallFont.drawString(line, 88, 60 + index * 20, 3);
                textFont.setPalette(0);
            }

            drawNames(211, 206);
        }
        dirty = true;
    }

    /**
     * Both size helpers write into the shared bonusSlots buffer, which needs at least 4 entries;
     * abs keeps the size positive whichever corner comes first.
     */
    private static int spriteWidth(Sprite sprite, int frame) {
        sprite.getFrameRect(bonusSlots, frame, 0, 0, 0);
        return Math.abs(bonusSlots[2] - bonusSlots[0]);
    }

    private static int spriteHeight(Sprite sprite, int frame) {
        sprite.getFrameRect(bonusSlots, frame, 0, 0, 0);
        return Math.abs(bonusSlots[3] - bonusSlots[1]);
    }

    private static void drawLoadingMessage() {
        if (redrawNeeded) {
            fillBlack();
            smallFont.setPalette(0);
            // The line gap stays set on smallFont for all later text drawn with it.
            smallFont.lineSpacing = lineGap;
            charWidths = smallFont.wrapText(messages[220], 176, 204);
            smallFont.drawWrappedText(graphics, messages[220].getBytes(), charWidths, 88, 102, 0, -1, 3);
            drawNames(212, 213);
            redrawNeeded = false;
        }
    }

    // Each record: 6 name bytes, then two little-endian shorts
    private static void loadRecords() {
        accessRecordStore(false);

        // The arrays have 11 entries, but drawScores only shows the first 10.
        tableNames = new String[11];
        tablePoints = new int[11];
        tableScores = new int[11];

        for (int i = 0; i < 11; i++) {
            // A record whose first two bytes are both 0xFF ends the list; the remaining slots stay
            // null and are shown as dashes in the score table.
            if (scoreRows[i][0] == -1 && scoreRows[i][1] == -1)
                break;
            // Names are exactly 6 bytes decoded with the platform default encoding, so every
            // record read here needs at least 10 bytes.
            byte[] nameBytes = new byte[6];

            for (int j = 0; j < 6; j++)
                nameBytes[j] = scoreRows[i][j];

            tableNames[i] = new String(nameBytes);

            byte[] pair = new byte[2];
            pair[0] = scoreRows[i][6];
            pair[1] = scoreRows[i][7];
            tablePoints[i] = readShort(pair);

            pair[0] = scoreRows[i][8];
            pair[1] = scoreRows[i][9];
            tableScores[i] = readShort(pair);
        }
    }

    private static void initScores() {
        loadResourceIndex("/sc");
        Sprite sprite;
        (sprite = new Sprite()).load(getResource(1), 0);
        // Columns sit at x 5, 30, 85 and 130, the header at y 10 and the rule at y 30; rows start
        // at y 40 and are 13 px apart, so row 10 is at y 157.
        headerY = 10;
        rankX = 5;
        nameX = 30;
        pointsX = 85;
        scoreX = 130;
        ruleY = 30;
        firstRowY = 40;
        secondRowY = 53;
        rowGap = secondRowY - firstRowY;
        releaseResourceIndex();
        loadRecords();
    }

    /**
     * Reloads the records from storage on every call.
     */
    private static void drawScores() {
        initScores();
        fillBlack();
        if (!inFinale)
            drawNames(210, 206);
        else {
            textFont.setPalette(0);
            textFont.drawString((new StringBuffer()).append(messages[193]).append(" ").append(messages[12]).toString(), 44, 194, 20);
        }
        textFont.setPalette(0);
        textFont.drawString(messages[221], rankX, headerY, 20);
        textFont.drawString(messages[222], nameX, headerY, 20);
        textFont.drawString(messages[255], pointsX, headerY, 20);
        textFont.drawString(messages[256], scoreX, headerY, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(0, ruleY, 0xB0, ruleY);
        textFont.setPalette(0);
        for (int i = 0; i < 10; i++)
            if (tableNames[i] != null) {
                textFont.drawString((new StringBuffer()).append("").append(i + 1).toString(), rankX, firstRowY + i * rowGap, 20);
                textFont.drawString(tableNames[i].toUpperCase(), nameX, firstRowY + i * rowGap, 20);
                textFont.drawString((new StringBuffer()).append("").append(tablePoints[i]).toString(), pointsX, firstRowY + i * rowGap, 20);
                textFont.drawString((new StringBuffer()).append("").append(tableScores[i]).toString(), scoreX, firstRowY + i * rowGap, 20);
            } else {
                textFont.drawString((new StringBuffer()).append("").append(i + 1).toString(), rankX, firstRowY + i * rowGap, 20);
                textFont.drawString("--------", nameX, firstRowY + i * rowGap, 20);
                textFont.drawString("-----", pointsX, firstRowY + i * rowGap, 20);
                textFont.drawString("-----", scoreX, firstRowY + i * rowGap, 20);
            }

        dirty = false;
    }

    // Little-endian 16-bit encoding
    private static byte[] toShortBytes(int value) {
        // Only the low 16 bits are kept, so 300 becomes {0x2C, 0x01}, while values below 0 or
        // above 65535 do not come back unchanged through readShort.
        byte[] bytes = new byte[2];

        bytes[0] = (byte) (value & 0xff);
        bytes[1] = (byte) ((value >> 8) & 0xff);
        return bytes;
    }

    private static int readShort(byte[] bytes) {
        // Masking with 0xff keeps each byte unsigned, so the result is always 0 to 65535: {0x2C,
        // 0x01} reads back as 44 + 256 = 300, and {-1, -1} as 65535.
        return (bytes[0] & 0xff) + ((bytes[1] & 0xff) << 8);
    }

	// ----------------------------------------------------------

	// saving and loading the player status

	private static byte[] buildSaveData() {
		int x = 0;
		byte[] data = new byte[12 * 3 * 4];

		byte[] name = new byte[6];
		byte[] nameBytes = playerName.getBytes();
		int i = 0;
		while (i < nameBytes.length) {
			name[i] = nameBytes[i];
			i++;
		}
		// Short names are padded with '#', which the loader cuts off again. An empty name is saved
		// as six '#', and since indexOf then returns 0 it is not trimmed on load.
		while (i < 6) {
			name[i++] = '#';
		}
		for (int idx = 0; idx < name.length;)
			data[x++] = name[idx++];
		byte[] buf3 = toShortBytes(totalPoints[0]);
		for (int idx = 0; idx < buf3.length;)
			data[x++] = buf3[idx++];
		data[x++] = (byte) (lastSelection & 0xff);
		data[x++] = (byte) (round & 0xff);
		data[x++] = (byte) (cursorPos & 0xff);
		// The loader reads exactly 7 ladder bytes, so opponentLadder must hold 7 values for the later
		// offsets to line up. A reset value of -1 is stored as 0xFF and loads back as 255.
		int idx = 0;

		do {
			if (idx >= opponentLadder.length)
				break;
			for (; idx < opponentLadder.length;) {
				data[x++] = (byte) (opponentLadder[idx++] & 0xff);
			}
			break;
		} while (true);

		byte[] buf4 = toShortBytes(totalPoints[1]);
		idx = 0;
		do {
			if (idx >= buf4.length)
				break;
			for (; idx < buf4.length;)
				data[x++] = buf4[idx++];
			break;
		} while (true);
		data[x++] = (byte) ladderPos;
		idx = 0;
		do {
			if (idx >= cellFilled.length)
				break;
			for (; idx < cellFilled.length;) {
				int val = cellFilled[idx++] ? 1 : 0;
				data[x++] = (byte) (val & 0xff);
			}
			break;
		} while (true);

		// Score is kept as its low 16 bits, low byte first: 300 becomes 0x2C, 0x01.
		int v1 = score;
		data[x++] = (byte) (v1 & 0xff);
		int v2 = score >> 8;
		data[x++] = (byte) (v2 & 0xff);

		// The ranking is created on demand so that a save before any entry still writes 11 rows of
		// -1.
		if (scoreRows == null)
			initScoreTable();
		idx = 0;
		do {
			if (idx >= 11)
				break;
			int j2 = 0;
			while (j2 < 10)
				data[x++] = scoreRows[idx][j2++];
			idx++;
		} while (true);

		if (moreGamesVisited) {
			data[x++] = 1;
		} else {
			data[x++] = 0;
		}
		data[x++] = (byte) bestSlot;
		return data;
	}

	/**
	 * Reads the layout written by buildSaveData. opponentLadder, cellFilled and scoreRows must
	 * already be allocated.
	 */
	private static void loadSaveData(byte[] data) {
		int x = 0;

		byte[] nameBytes = new byte[6];
		for (int ii = 0; ii < 6;) {
			nameBytes[ii] = data[x];
			ii++;
			x++;
		}
		playerName = new String(nameBytes);

		if (playerName.indexOf('#') > 0)
			playerName = playerName.substring(0, playerName.indexOf('#'));

		byte ai[] = new byte[2];
		int i = 0;
		while (i < 2) {
			ai[i] = data[x];
			i++;
			x++;
		}
		totalPoints[0] = readShort(ai);
		lastSelection = data[x++] & 0xff;
		round = data[x++] & 0xff;
		i = 0;
		do {
			if (i >= 1)
				break;
			for (; i < 1;) {
				cursorPos = data[x++] & 0xff;
				i++;
			}
			break;
		} while (true);
		i = 0;
		do {
			if (i >= 7)
				break;
			for (; i < 7;)
				opponentLadder[i++] = data[x++] & 0xff;
			break;
		} while (true);

		ai = new byte[2];
		i = 0;
		do {
			if (i >= 2)
				break;
			for (; i < 2;)
				ai[i++] = data[x++];
			break;
		} while (true);
		totalPoints[1] = readShort(ai);

		ladderPos = data[x++] & 0xff;
		int ai2[] = new int[9];
		i = 0;
		do {
			if (i >= cellFilled.length)
				break;
			for (; i < cellFilled.length;) {
				ai2[i] = data[x++] & 0xff;
				i++;
				if (ai2[i - 1] == 0)
					cellFilled[i - 1] = false;
				else
					cellFilled[i - 1] = true;
			}
			break;
		} while (true);
		score = data[x++] & 0xff;
		score += (data[x++] & 0xff) << 8;
		i = 0;
		do {
			if (i >= 11)
				break;
			for (int j = 0; j < 10;)
				scoreRows[i][j++] = data[x++];
			i++;
		} while (true);

		int flag = data[x++];
		if (flag == 1)
			moreGamesVisited = true;
		else
			moreGamesVisited = false;
		bestSlot = data[x];
	}

	/**
	 * A row whose first byte is -1 counts as empty in insertSortedEntry.
	 */
	private static void initScoreTable() {
		if (scoreRows == null)
			scoreRows = new byte[11][11];
		for (int i = 0; i < 11;) {
			for (int j = 0; j < 11;)
				scoreRows[i][j++] = -1;
			i++;
		}
	}

	private static void clearLastRow() {
		for (int i = 0; i < 10;)
			scoreRows[10][i++] = -1;
	}

	/**
	 * Names are cut or space-padded to 6 chars, each char reduced to one byte. With no bestSlot
	 * the entry is inserted as a new row; otherwise its points are added to that row.
	 */
	private static void saveNamedEntry(String s, int j, int k) {
		byte[] buf = new byte[10];
		for (int idx = 0; idx < 6;) {
			if (idx < s.length())
				buf[idx] = (byte) s.charAt(idx);
			else
				buf[idx] = 32;
			idx++;
		}

		byte[] wav = toShortBytes(j);
		buf[6] = wav[0];
		buf[7] = wav[1];
		wav = toShortBytes(k);
		buf[8] = wav[0];
		buf[9] = wav[1];

		int found;
		if ((found = getBestSlot()) == -1) {
			// Emptying the bottom row guarantees the carried entry lands somewhere, and the old
			// bottom row is the one dropped.
			clearLastRow();
			insertSortedEntry(buf);
		} else {
			updateEntry(buf, found);
		}
	}

	/**
	 * Keeps rows sorted by the value in bytes 6-7, largest first. The new row is swapped into the
	 * first empty or not-larger row. The displaced row is then carried down the same way, shifting
	 * everything below by one. Ties place the newer row above.
	 */
	private static void insertSortedEntry(byte[] buf) {
		int i = 0;
		do {
			if (i >= 11)
				break;

			byte[] buf1 = new byte[2];
			buf1[0] = buf[6];
			buf1[1] = buf[7];
			int newjf = readShort(buf1);

			buf1[0] = scoreRows[i][6];
			buf1[1] = scoreRows[i][7];
			int oldjf = readShort(buf1);

			if (scoreRows[i][0] == -1 || newjf >= oldjf) {
				if (bestSlot == -1)
					bestSlot = i;
				int j = 0;
				while (j < 10) {
					byte byte0 = scoreRows[i][j];
					scoreRows[i][j] = buf[j];
					buf[j] = byte0;
					j++;
				}
			}

			i++;
		} while (true);
	}

	private static String bytesToName(byte[] buf) {
		byte[] namebuf = new byte[6];
		for (int idx = 0; idx < 6; idx++)
			namebuf[idx] = buf[idx];
		return new String(namebuf);
	}

	private static int getBestSlot() {
		return bestSlot;
	}

	/**
	 * Takes name and bytes 8-9 from buf, and the sum of both rows' bytes 6-7 as the new key.
	 */
	private static void updateEntry(byte[] buf, int k) {
		String s = bytesToName(buf);
		bytesToName(scoreRows[k]);
		byte[] namebuf = new byte[2];
		namebuf[0] = scoreRows[k][6];
		namebuf[1] = scoreRows[k][7];
		int oldjf = readShort(namebuf);
		namebuf[0] = buf[6];
		namebuf[1] = buf[7];
		int newjf = readShort(namebuf);
		int totaljf = oldjf + newjf;

		byte abyte[] = toShortBytes(totaljf);
		int idx = 0;
		while (idx < 10) {
			scoreRows[k][idx] = buf[idx];
			idx++;
		}
		scoreRows[k][6] = abyte[0];
		scoreRows[k][7] = abyte[1];
		bubbleUp(k);
	}

	/**
	 * Moves row k up past rows whose key is not larger, with bestSlot following each swap; it stops
	 * at the first larger row above.
	 */
	private static void bubbleUp(int k) {
		for (int idx = k; idx > 0; idx--) {
			byte namebuf[] = new byte[2];
			namebuf[0] = scoreRows[idx][6];
			namebuf[1] = scoreRows[idx][7];
			int curjf = readShort(namebuf);
			namebuf[0] = scoreRows[idx - 1][6];
			namebuf[1] = scoreRows[idx - 1][7];
			int abovejf = readShort(namebuf);
			if (abovejf > curjf)
				break;
			int j = 0;
			while (j < 10) {
				byte byte0 = scoreRows[idx][j];
				scoreRows[idx][j] = scoreRows[idx - 1][j];
				scoreRows[idx - 1][j] = byte0;
				j++;
			}
			bestSlot = idx - 1;
		}
	}

	/**
	 * flag true skips the reset while quickMatch or practiceMode is set. With flag false the last two
	 * cellFilled entries are left as they are.
	 */
	private static void resetGame(boolean flag) {
		if (flag && (quickMatch || practiceMode)) {
			return;
		}
		playerName = "";
		totalPoints[0] = 0;
		cursorPos = 0;
		totalPoints[1] = 0;
		round = 1;
		for (int idx = 0; idx < (flag ? cellFilled.length : cellFilled.length - 2);)
			cellFilled[idx++] = false;
		ladderPos = 0;
		for (int idx = 0; idx < opponentLadder.length;)
			opponentLadder[idx++] = -1;
	}

	/**
	 * flag true saves, false loads. The store keeps one record, overwritten on every save. Returns
	 * true only if a record was written or read. A load with no record leaves all fields
	 * untouched.
	 */
	private static boolean accessRecordStore(boolean flag) {
		if (flag && (quickMatch || practiceMode)) {
			return false;
		}
		boolean result = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("PLAYER_STATUS", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			if (flag) {
				byte[] data = buildSaveData();
				if (enumeration.hasNextElement())
					store.setRecord(enumeration.nextRecordId(), data, 0, data.length);
				else
					store.addRecord(data, 0, data.length);
				result = true;
			} else if (enumeration.hasNextElement()) {
				byte[] data = store.getRecord(enumeration.nextRecordId());
				loadSaveData(data);
				result = true;
			}
			enumeration.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Closing sits in its own try so the store is closed even after a failed read or write.
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (Exception ex) {
		}
		return result;
	}

	public final void run() {
		while (gameLoopRunning) {
			if (!hidden) {
				if (dirty) {
					repaint();
					serviceRepaints();
				}

				try {
					long systime = System.currentTimeMillis();
					// Targets about 83 ms per frame, with a floor of 10 ms plus a fixed 100 ms. If
					// the last frame was 50 ms ago, delay is 33 and the thread sleeps 133 ms.
					long delay = 83 - (systime - lastFrameTime);
					lastFrameTime = systime;

					if (delay < 10) {
						delay = 10;
					}
					Thread.sleep(delay + 100);
				} catch (Exception e) {
				}
			}
		}
		GloftCTDN.midlet.destroyApp(true);
	}

	public final void hideNotify() {
		if (currentScreen == 56) {
			gameLoaded = true;
		}
		hidden = true;
		if ((53 == currentScreen || 61 == currentScreen) && stage == 2) {
			stage = 1;
		}
		dirty = false;
		keyCode = -1;

		// Screens 50-77, 80 and 38 go to state 32 on hide, except 66, which keeps its state.
		if ((currentScreen >= 50 && currentScreen < 78) || currentScreen == 80 || currentScreen == 38) {
			if (currentScreen != 66) {
				setState(32);
			}
			dirtyMap = true;
		}

		if (currentScreen == 78) {
			stage--;
			exitPending = true;
		}

		// A sound still playing is released but its id kept, so resumeMusic can restart it.
		// Otherwise the id is cleared.
		stopIfNotPlaying();
		hideCount++;
		focusIndex = 0;
	}

	public final void showNotify() {

		try {
			Thread.sleep(500L);
		} catch (Exception e) {
		}

		active = true;
		hidden = false;
		keyCode = -1;

		frameMillis -= System.currentTimeMillis() - frameMillis;

		dirty = true;
		running = true;
		resumed = true;
		redrawNeeded = true;
		resumeMusic();
		focusIndex++;
		hideCount = 0;
	}

	private static void stopIfNotPlaying() {
		if (isSoundPlaying(currentSound)) {
			releasePlayer();
		} else {
			currentSound = -1;
		}
	}

	private static void resumeMusic() {
		if (currentScreen == 9 || currentScreen == 7) {
			playSound(currentSound);
		}
	}

	/**
	 * Only one player exists, so starting a sound releases the previous one. Ids 11 and 20 never
	 * play. Nothing starts while 1 or 3 plays, 12 waits for 4, 5 and 6, and 26 does not cut 33.
	 */
	private static void playSound(int soundId) {
		if (soundId < 0) {
			return;
		}
		if (soundTypes[soundId] == -1) {
			return;
		}
		if (!optionOn) {
			return;
		}
		if (soundId == 11 || soundId == 20) {
			return;
		}
		if (isSoundPlaying(1) || isSoundPlaying(3)) {
			return;
		}
		if ((soundId == 12 || soundId == 20 || soundId == 11)
				&& (isSoundPlaying(6) || isSoundPlaying(4) || isSoundPlaying(5))) {
			return;
		}
		if (soundId == 26 && isSoundPlaying(33)) {
			return;
		}
		if (soundId == 7) {
			answered = true;
			fastMode = true;
		} else if (soundId == 0) {
			answered = true;
			fastMode = false;
		}
		releasePlayer();
		try {
			// The resource name is the id itself: sound 12 loads from "/12".
			InputStream is = "".getClass().getResourceAsStream(
					"/" + soundId);
			if (is != null) {
				if (soundTypes[soundId] == 0) {
					musicPlayer = Manager.createPlayer(is, "audio/midi");
				}
				if (soundTypes[soundId] == 1) {
					musicPlayer = Manager.createPlayer(is, "audio/x-wav");
				}
				if (musicPlayer != null) {
					// Realizing and prefetching before start() keeps the start delay short.
					musicPlayer.realize();
					musicPlayer.prefetch();
				}
			}
			if (musicPlayer != null) {
				musicPlayer.start();
				// currentSound is set only after start() succeeds.
				currentSound = soundId;
				if (soundId == 33) {
					bonusMusicPlayed = true;
				}
			}
		} catch (Exception e) {
			System.out.println("Exception in playing   " + e);
			releasePlayer();
			return;
		}
	}

	private static void stopMusic() {
		releasePlayer();
	}

	private static void stopSoundIfPlaying(int soundId) {
		if (soundId < 0) {
			return;
		}
		if (soundTypes[soundId] == -1) {
			return;
		}
		if (isSoundPlaying(soundId)) {
			releasePlayer();
		}
	}

	private static void releasePlayer() {
		if (!optionOn) {
			return;
		}
		if (musicPlayer == null || musicPlayer.getState() == Player.CLOSED) {
			return;
		}
		try {
			// MMAPI order: stop, then free resources, then close for good.
			musicPlayer.stop();
			musicPlayer.deallocate();
			musicPlayer.close();
			musicPlayer = null;
		} catch (Exception e) {
			System.out.println("load exception  e" + e);
			musicPlayer = null;
			return;
		}
	}

	private static boolean isSoundPlaying(int soundId) {
		if (soundId < 0) {
			return false;
		}
		if (soundTypes[soundId] == -1) {
			return false;
		}
		// True only for the last started id while its player is in STARTED state.
		return currentSound == soundId && musicPlayer != null
				&& musicPlayer.getState() == Player.STARTED;
	}

	/**
	 * Format: 2-byte little-endian count, then for each string a 2-byte length and that many
	 * bytes. Each byte maps to char 0-255. On failure the table comes back null or partly filled.
	 */
	private static String[] readStringTable(String path) {
		String[] s_Table = null;
		int i_Amount = 0;
		int i_Size = 0;
		try {
			InputStream is = path.getClass().getResourceAsStream(path);
			byte[] bytes = new byte[2];

			bytes[0] = (byte) is.read();
			bytes[1] = (byte) is.read();

			i_Amount = readShort2(bytes);
			s_Table = new String[i_Amount];

			for (int i = 0; i < i_Amount; i++) {

				byte[] stringSizeBytes = new byte[2];
				stringSizeBytes[0] = (byte) is.read();
				stringSizeBytes[1] = (byte) is.read();
				i_Size = readShortAt(stringSizeBytes, 0);
				byte[] dataBytes = new byte[i_Size];

				for (int j = 0; j < i_Size; j++) {
					dataBytes[j] = (byte) is.read();
				}

				StringBuffer sb = new StringBuffer();
				sb.setLength(i_Size);
				for (int j = 0; j < i_Size; j++) {
					sb.setCharAt(j, (char) (dataBytes[j] & 0xff));
				}
				String string = sb.toString();

				s_Table[i] = string;
			}
			is.close();
		} catch (Exception localException) {
		}
		return s_Table;
	}

	/**
	 * Little-endian: {0x2C, 0x01} gives 300.
	 */
	private static int readShort2(byte[] bytes) {
		return bytes[0] & 0xff | (bytes[1] & 0xff) << 8;
	}

	private static int readShortAt(byte[] bytes, int offset) {
		return bytes[offset] & 0xff | (bytes[offset + 1] & 0xff) << 8;
	}

	/**
	 * Header: 2-byte count n, then n 4-byte little-endian offsets. Block i runs from
	 * resourceOffsets[i] to resourceOffsets[i+1], so the last offset only marks the end and n-1
	 * blocks follow. Offsets {0, 10, 25} give blocks of 10 and 15 bytes. Empty blocks stay null.
	 */
	private static void loadResourceIndex(String path) {
		try {
			inputStream = "".getClass().getResourceAsStream(path);

			resourceCount = inputStream.read() & 0xff;
			resourceCount += (inputStream.read() & 0xff) << 8;

			resourceOffsets = new int[resourceCount];
			for (int i = 0; i < resourceCount; i++) {
				resourceOffsets[i] = inputStream.read() & 0xff;
				resourceOffsets[i] += (inputStream.read() & 0xff) << 8;
				resourceOffsets[i] += (inputStream.read() & 0xff) << 16;
				resourceOffsets[i] += (inputStream.read() & 0xff) << 24;
			}

			resourceData = new byte[resourceCount][];
			for (int i = 0; i < resourceCount - 1; i++) {
				int blockSize = resourceOffsets[i + 1] - resourceOffsets[i];
				if (blockSize > 0) {
					resourceData[i] = new byte[blockSize];
					new DataInputStream(inputStream).readFully(resourceData[i]);
				}
			}

			inputStream.close();
			inputStream = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Reads only block resourceId and skips the rest. It shares resourceOffsets, resourceData and
	 * resourceCount with loadResourceIndex, so any index loaded before is replaced. An empty block
	 * returns null.
	 */
	private static byte[] readResource(String filePath, int resourceId) {
		try {
			inputStream = "".getClass().getResourceAsStream(filePath);

			resourceCount = inputStream.read() & 0xff;
			resourceCount += (inputStream.read() & 0xff) << 8;

			resourceOffsets = new int[resourceCount];
			for (int i = 0; i < resourceCount; i++) {
				resourceOffsets[i] = inputStream.read() & 0xff;
				resourceOffsets[i] += (inputStream.read() & 0xff) << 8;
				resourceOffsets[i] += (inputStream.read() & 0xff) << 16;
				resourceOffsets[i] += (inputStream.read() & 0xff) << 24;
			}

			resourceData = new byte[resourceCount][];
			for (int i = 0; i < resourceCount - 1; i++) {
				int blockSize = resourceOffsets[i + 1] - resourceOffsets[i];
				if (i == resourceId) {
					if (blockSize > 0) {
						resourceData[i] = new byte[blockSize];
						new DataInputStream(inputStream).readFully(resourceData[i]);
						break;
					}
				} else {
					inputStream.skip(blockSize);
				}
			}

			inputStream.close();
			inputStream = null;
		} catch (Exception e) {
		}

		return resourceData[resourceId];
	}

	private static void releaseResourceIndex() {
		resourceOffsets = null;
		resourceData = null;
		resourceCount = 0;
	}

	private static byte[] getResource(int index) {
		return resourceData[index];
	}

	private static void showTitleScreen() {

		String s_Title = messages[190];

		smallFont.setPalette(3);
		smallFont.lineSpacing = lineGap;
		charWidths = smallFont.wrapText(s_Title, 176, 204);
		fillBlack();
		// 88, 102 is the centre of the 176 x 204 area given to drawWrappedText.
		smallFont.drawWrappedText(graphics, s_Title.getBytes(), charWidths, 88, 102, 0, -1, 3);
		drawNames(212, 213);
	}
}
