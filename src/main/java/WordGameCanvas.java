/*
 * A full-screen Nokia canvas that also implements Runnable and keeps almost all game, input, menu
 * and sound state in static fields set up in the static initializer. Binary sprite and level
 * resources are held in an Object[] of numbered slots. unpackLevel allocates the header and flag
 * arrays, parseLevel fills the remaining slots from a little-endian byte block, and the small
 * getters index into those slots. unpackLevel must run before parseLevel, because parseLevel casts
 * slots[0] to int[] and writes header entries up to index 8. The drawing helpers store a Graphics
 * in the shared static field before delegating, and computeBounds switches measureMode around a
 * draw pass.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WordGameCanvas extends FullCanvas implements Runnable {
    /**
     * Shared target for every draw helper below; setGraphics overwrites it, and it keeps the last
     * value after each call returns.
     */
    public static Graphics graphics;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Fixed 100-character scratch buffer, allocated once and shared by all code in the class.
     */
    public static char[] textBuffer = new char[100];
    /**
     * -1 means no key; the static initializer starts both key fields at this value.
     */
    public static int lastKeyCode = -1;
    public static int heldKeyCode = -1;
    /**
     * The 256-entry CRC-32 table, built in the static initializer.
     */
    public static int[] crcTable = new int[256];
    /**
     * 0 during normal drawing; computeBounds sets it to MEASURE_BOUNDS for one pass and always
     * restores it to 0 afterwards.
     */
    public static int measureMode;
    /**
     * Running extents filled during a measuring pass. computeBounds seeds the minimums at 26214400
     * and the maximums at -26214400 so that any real coordinate replaces them.
     */
    public static int boundsMinX;
    public static int boundsMinY;
    public static int boundsMaxX;
    public static int boundsMaxY;
    public static long frameStartTime;
    public static boolean soundOn;
    public static boolean isPaused;
    public static boolean isLoading;
    public static boolean clearPending;
    public static int gameState;
    public static int cursorCol;
    public static int cursorRow;
    public static int mode;
    public static int boardHeight;
    public static int bonusCount;
    public static Object[] frameImages;
    public static int animFrame;
    public static boolean firstFrame;
    public static boolean isDownPressed;
    public static boolean bonusAwarded;
    public static boolean isFirePressed;
    public static boolean isFirstAttempt;
    public static boolean isMenuOpen;
    public static boolean isUpPressed;
    public static boolean hasBonus;
    public static boolean isGameOver;
    public static boolean computerWon;
    public static String[] wordList;
    public static int[] counters;
    public static int score;
    public static int roundNumber;
    public static int[] cursorPos;
    public static int[] bestScores;
    public static long startTime;
    public static long elapsedTime;
    public static String playerName;
    public static String inputText;
    public static String displayName;
    public static boolean showCursor;
    public static int cursorBlink;
    public static boolean isEditing;
    public static int editPosition;
    public static boolean isDialogOpen;
    public static int dialogId;
    public static boolean isScrolling;
    public static int scrollOffset;
    public static String[] menuItems;
    public static int menuSelection;
    public static int menuTop;
    public static int bonusIndex;
    public static int[] cooldowns;
    public static int pendingAction3;
    public static int attempts;
    public static int roundType;
    public static int hintLevel;
    public static String answerWord;
    public static int answerLength;
    public static String hintText;
    public static int hintCount;
    public static long hintTime;
    public static boolean hintShown;
    public static int guessCount;
    public static int[] choices;
    public static int[] cardValues;
    public static boolean[] cellLocked;
    public static boolean[] cellFilled;
    public static boolean boardDirty;
    public static char[] operators;
    public static int[] cellIndices;
    public static int charIndex;
    public static int[][] grid;
    public static int[][] gridData;
    public static boolean gridReady;
    public static int[] cellOwners;
    public static int[] leftPieces;
    public static int[] rightPieces;
    public static int[] blockedSlots;
    public static int hits;
    public static int bonus;
    public static int misses;
    public static boolean[] unlockedFlags;
    public static Random random;
    public static boolean isSoundReady;
    public static int helpTopLine;
    public static int commandId;
    public static boolean commandPending;
    public int keyRepeatCount;
    public static char currentChar;
    public static String enteredText;
    public static String displayText;
    public static int charsInCycle;
    public static int charIndex2;
    public static int letterCount;
    public static int currentLevelId;
    public static long keyTime;
    public static boolean keyCycling;
    /**
     * Keypad character table, one row per digit key. Each row lists its letters and ends with that
     * key's digit, for example row 2 is A, B, C, 2 and row 1 is underscore, 1.
     */
    public static final char[][] alphabet;
    public int keyCycleIndex;
    public static int firstIndex;
    public static int activeKey;
    public static int lastKeyIndex;
    public static int columnCount;
    public static boolean isFlashing;
    public static boolean finished;
    public static long currentTime;
    public static int flashCounter;
    public String pendingText = "";
    public boolean endFlag = false;
    public static boolean introPending;
    public static boolean repaintNeeded;
    public static boolean clipPending;
    public int[] frameDurations;
    public int cameraX;
    public int cameraY;
    public int cameraZ;
    public int scanX;
    public int scanY;
    public int tileIndex;
    public boolean isDragging = false;
    public boolean isRepeating = false;
    public boolean isPlaying = false;
    public boolean isShuffled = false;
    public boolean hasFocus = false;
    public static Random shuffleRandom;
    public int[] slotValues;
    public String[] buttonLabels;
    public static int lineCount;
    public static int targetValue;
    public static int guessValue;
    public String[] operatorLabels = { "+", "*", "-", "/" };
    public int difficulty = 1;
    public static int combo;
    public static int comboTimer;
    public String[] hintLines;
    public String[] answerLines;
    public String[] resultLines;
    public static String solutionWord;
    public static boolean isHelpShown;
    public static int actionCode;
    public static boolean hasExtraText;
    public static boolean isExitRequested;
    public static char[] inputChars;
    public static char[] maskChars;
    public static char[] guessChars;
    public static int inputLength;
    public static Image background;
    public static Image newBadge;
    public static Object[] cache;
    public static Image fontImage;
    public static Object[] fontData;
    public static Object[][] animations;
    public static Object[] menuSprite;
    public static Object[] buttonSprite;
    public static Object[] hudSprite;
    public static Object[] mapSprite;
    public static Object[] logoSprite;
    public static Object[] backgroundSprite;
    public static Object[] memoSprite;
    public static Object[] cardSprite;
    public static Object[] tileSprite;
    public static Object[] iconSprite;
    public static Object[] effectSprite;
    public static String[] strings;
    public static int confirmKeyCode;
    public static int cancelKeyCode;
    public static boolean isPortrait;
    public boolean firstDraw = true;
    public static int[] currentMenu;
    public static final int[] digitKeyCodes;
    public static final int[] arrowKeyCodes;
    public static final int[] menuBets;
    public static final int[] menuDirs;
    public static final int[] menuSettings;
    public static final int[] menuHelp;
    public static final int[] fireKeyCodes;
    public static final int[] pauseKeyCodes;
    public static final int[] menuKeyCodes;
    public static final int[] menuOptions;
    public static final int[] allKeyCodes;
    public static boolean hardMode;
    public static int bufferSize;
    public static int bufferOffset;
    public static int bufferStride;
    public static boolean fullUnlocked;
    public static boolean cpuTurn;
    public static boolean introShown;
    public static int[] measureBox;
    public static int rowTop;
    public static int colNum;
    public static int colWord;
    public static int colScore;
    public static int colBonus;
    public static int lineY;
    public static int pageIndex;
    public static int cycleIndex;
    public static int wordIndex;
    public static String[] dialogLines;
    public static int[] comboValues;
    public static int[] cardTypes;
    public static String playerName2;
    public static boolean nameConfirmed;
    public static int currentWorld;
    public static int[] cardX;
    public static byte[][] levelData;
    public static int activeFrame;
    public static int loadedLevel;
    public static int levelCount;
    public static int highestLevel;
    public static int[] levelOffsets;
    public static byte[][] soundData;
    public static InputStream resourceStream;
    public static Graphics canvasGraphics;
    public static boolean needsRedraw;
    public static int screenId;
    public static int lastScene;
    public static int nextScene;
    public static boolean introDone;
    public static boolean running;
    public static int lineSpacing;
    public static String[] aboutLines;
    public static String[] aboutRaw;
    public static String[] helpLines;
    public static String[] menuLabels;
    public static String[] levelNames;
    public static boolean isTouchEnabled;
    public static boolean hardMode2;
    public static boolean guessRecorded;
    public static boolean isNetworkReady;
    public boolean isAnimating = false;
    /**
     * Six key values indexed by position; the table is used as given, without translation here.
     */
    public int[] keyMap = { 11, 2, 10, 8, 4, 12 };
    public int selectedPos;
    public static long lastFrameTime;
    public static long lastTickTime;
    /**
     * Initialized with ten zeros followed by -1 entries; currentSoundId starts at -1 alongside it.
     */
    public static final int[] mutedSounds;
    public static Sound sound;
    public static int currentSoundId;
    public static int currentTrack;

    static {
        // CRC-32 lookup table
        for (int n = 0; n < 256; n++) {
            // Standard reflected CRC-32 construction: each table entry is its byte value shifted
            // right eight times, XORing the reflected polynomial whenever the bit shifted out is
            // 1. For example n = 1 becomes 0x77073096.
            int crc = n;
            for (int i = 8; i > 0; i--) {
                if ((crc & 1) == 1) {
                    // The unsigned shift >>> is needed here; a signed >> would copy the sign bit
                    // into the top and corrupt entries for n of 128 and above.
                    crc = crc >>> 1 ^ 0xedb88320;
                } else {
                    crc >>>= 1;
                }
            }
            crcTable[n] = crc;
        }
        measureMode = 0;
        soundOn = true;
        clearPending = true;

        cursorCol = 10;
        cursorRow = 11;
        mode = 85;
        boardHeight = 33;
        bonusCount = 7;
        hasBonus = true;

        wordList = new String[] { "", "", "", "", "", "", "", "" };
        counters = new int[] { 0, 0, 0 };
        cursorPos = new int[] { 0, 0 };
        bestScores = new int[] { 0, 0 };

        playerName = "";
        inputText = "";
        displayName = "";

        bonusIndex = -1;
        cooldowns = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

        pendingAction3 = 1;
        attempts = 1;
        roundType = 1;
        hintLevel = -1;
        answerWord = "";
        hintText = "";

        choices = new int[] { 0, 0 };
        cardValues = new int[12];
        cellLocked = new boolean[] { true, true, true, true, true, true, false, false, false, false, false };
        cellFilled = new boolean[] { true, false, false, false, false, false, false, false, false };
        operators = new char[] { '+', '-', '/', '*' };

        cellIndices = new int[] { 0, 0, 1 };
        grid = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
        gridData = new int[][] { { 2, 2, 2, 2, 1, 4 }, { 2, 2, 2, 2, 1, 4 }, { 2, 2, 2, 1, 3, 5 } };
        cellOwners = new int[] { 0, 1, 1, 2, 0, 1, 0, 2 };
        leftPieces = new int[] { 0, 4, 6 };
        rightPieces = new int[] { 1, 2, 5 };
        blockedSlots = new int[] { 3, 7 };
        unlockedFlags = new boolean[9];

        random = new Random();
        isSoundReady = true;
        commandId = -1;

        currentChar = ' ';
        enteredText = "";
        displayText = " ";

        currentLevelId = -1;
        keyTime = -1L;

        // The last character of each row is the digit itself, so cycling through a row with
        // repeated presses ends on the number.
        alphabet = new char[][] { { '0' }, { '_', '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' },
            { 'G', 'H', 'I', '4' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' }, { 'P', 'Q', 'R', 'S', '7' },
            { 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' }
        };

        firstIndex = -1;
        activeKey = -1;
        lastKeyIndex = -1;
        columnCount = -1;
        isFlashing = false;
        finished = false;
        introPending = false;
        lineCount = 3;
        isHelpShown = false;
        hasExtraText = false;
        isExitRequested = false;
        confirmKeyCode = 78;
        isPortrait = false;
        currentMenu = new int[] { 2, 3, 4, 6, 5, 7, 8 };
        digitKeyCodes = new int[] { 16, 17, 18 };
        arrowKeyCodes = new int[] { 12, 13, 14, 15 };
        menuBets = new int[] { 21, 22, 23 };
        menuDirs = new int[] { 182, 183, 24, 185, 186 };
        menuSettings = new int[] { 24, 26 };
        menuHelp = new int[] { 9, 10 };
        fireKeyCodes = new int[] { 147, 153, 159 };
        pauseKeyCodes = new int[] { 146, 152, 158 };
        menuKeyCodes = new int[] { 228, 230, 232, 234, 236, 238, 240, 242 };
        menuOptions = new int[] { 249, 250, 251 };
        allKeyCodes = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
        hardMode = false;
        bufferStride = 3;
        fullUnlocked = false;
        cpuTurn = false;
        introShown = false;
        measureBox = new int[4];

        playerName2 = "";
        currentWorld = -1;
        cardX = new int[] { -1, -1, -1, -1, -1, -1, -1 };
        activeFrame = -1;
        canvasGraphics = null;
        needsRedraw = true;
        screenId = 0;
        lastScene = -1;
        introDone = false;
        running = false;
        lineSpacing = 1;
        isTouchEnabled = false;
        hardMode2 = false;
        guessRecorded = false;
        isNetworkReady = false;
        lastFrameTime = System.currentTimeMillis();

        mutedSounds = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        };
        currentSoundId = -1;
        currentTrack = 1;
    }

    // Packed layout: bits 0-12 first value, 13-24 slot count, 25-34 header size, 35-62 flag count
    private static Object[] unpackLevel(long packed) {
        int slot = 0;

        int firstValue = (int)((packed >> 0) & 0x1FFFL);
        int size1 = (int)((packed >> 13) & 0xFFFL);
        // A slot count of 0 yields null, so callers must check for null before passing the result
        // to parseLevel or resetLevelData.
        if (size1 <= 0) return null;

        Object[] slots = new Object[size1];

        int size2 = (int)((packed >> 25) & 0x3FFL);
        if (size2 > 0) {
            slots[0] = new int[size2];
            // The 13-bit masked value is never negative, so whenever a header exists its first
            // element holds the packed first value.
            if (firstValue >= 0) ((int[]) slots[0])[0] = firstValue;
            // slot counts how many arrays have been placed so far; it decides whether the boolean
            // array goes in slot 0 or slot 1.
            slot++;
        }

        int size3 = (int)((packed >> 35) & 0xFFFFFFFL);
        if (size3 > 0) slots[slot] = new boolean[size3];

        return slots;
    }

    /**
     * Zeros header entries 0, 1 and 9 and drops slot 24, returning the same array for chaining. It
     * requires a header of at least 10 ints and a slot array of at least 25 entries.
     */
    private static Object[] resetLevelData(Object[] slots) {
        ((int[]) slots[0])[0] = 0;
        ((int[]) slots[0])[1] = 0;

        slots[24] = null;

        ((int[]) slots[0])[9] = 0;

        return slots;
    }

    /**
     * Passes flags 0xFFFFFF, which sets bits 0 through 23, so parseLevel decodes every embedded
     * palette index below 24.
     */
    private static void loadLevel(Object[] slots, byte[] data, int pos) {
        parseLevel(slots, data, pos, 0xFFFFFF, 1);
    }

    // Reads a little-endian resource block into the slot array; any read error leaves it partly filled
    private static void parseLevel(Object[] slots, byte[] data, int pos, int flags, int mode) {
        // The header lives in slot 0. Index 3 receives the frame count, 4 the format flags, 5 the
        // palette count, 6 the color count and 8 the animation count.
        int[] header = (int[]) slots[0];
        int p = pos;

        try {
            // Requests a collection before allocating many arrays; on small-heap devices this
            // gives the allocations below more room.
            System.gc();

            // The first two bytes of the block are skipped without being read.
            p++;
            p++;

            // Assembles a 32-bit little-endian value. For example, bytes 22 00 00 00 give flags
            // 0x22.
            header[4] = ((data[p++]) & 0xFF) + (((data[p++]) & 0xFF) << 8) + (((data[p++]) & 0xFF) << 16) + (((data[p++]) & 0xFF) << 24);

            header[3] = (((data[p++]) & 0xFF) + (((data[p++]) & 0xFF) << 8));
            if (header[3] > 0) {
                // The two extra per-frame arrays are allocated when either bit 0x2 or bit 0x20 is
                // set, but they are only read from the data when bit 0x2 is set.
                if ((header[4] & 0x22) != 0) {
                    slots[3] = new byte[header[3]];
                    slots[4] = new byte[header[3]];
                }
                slots[5] = new byte[header[3]];
                slots[6] = new byte[header[3]];

                // Each frame record is 4 bytes when flag bit 0x2 is set and 2 bytes otherwise.
                // This must match the data layout, or every later section is read from the wrong
                // offset.
                for (int i = 0; i < header[3]; i++) {
                    if ((header[4] & 0x2) != 0) {
                        ((byte[]) slots[3])[i] = data[p++];
                        ((byte[]) slots[4])[i] = data[p++];
                    }
                    ((byte[]) slots[5])[i] = data[p++];
                    ((byte[]) slots[6])[i] = data[p++];
                }
            }

            // Module section: a 16-bit count followed by 4 bytes per entry, stored column-wise in
            // slots 10 to 13. Slot 10 holds frame indices that the clip getters look up in slots 5
            // and 6.
            int secs = ((data[p++]) & 0xFF) + (((data[p++]) & 0xFF) << 8);
            if (secs > 0) {
                slots[10] = new byte[secs];
                slots[11] = new byte[secs];
                slots[12] = new byte[secs];
                slots[13] = new byte[secs];
                for (int i = 0; i < secs; i++) {
                    ((byte[]) slots[10])[i] = data[p++];
                    ((byte[]) slots[11])[i] = data[p++];
                    ((byte[]) slots[12])[i] = data[p++];
                    ((byte[]) slots[13])[i] = data[p++];
                }
            }

            // Frame section: per entry, one byte goes to slot 7, one byte is skipped, and a 16-bit
            // start offset goes to slot 8. Then 4 bytes per entry follow in slot 9.
            int seqs = ((data[p++]) & 0xFF) + (((data[p++]) & 0xFF) << 8);
            if (seqs > 0) {
                slots[7] = new byte[seqs];
                slots[8] = new short[seqs];
                for (int i = 0; i < seqs; i++) {
                    ((byte[]) slots[7])[i] = data[p++];
                    p++; // (padding)
                    ((short[]) slots[8])[i] = (short)(((data[p++]) & 0xFF) + (((data[p++]) & 0xFF) << 8));
                }
                // Four bytes per frame, so 3 frames consume 12 bytes here. getTileFlags reads the
                // third byte of each 4-byte group.
                int v = seqs << 2;
                slots[9] = new byte[v];
                for (int i = 0; i < v; i++) {
                    ((byte[]) slots[9])[i] = data[p++];
                }
            }

            // Frame-module section with 5 bytes per entry in slots 16 to 20. Entry positions come
            // from the start offsets in slot 8 or slot 15 plus an index.
            int blocks = ((data[p++]) & 0xFF) + (((data[p++]) & 0xFF) << 8);
            if (blocks > 0) {
                slots[16] = new byte[blocks];
                slots[17] = new byte[blocks];
                slots[18] = new byte[blocks];
                slots[19] = new byte[blocks];
                slots[20] = new byte[blocks];
                for (int i = 0; i < blocks; i++) {
                    ((byte[]) slots[16])[i] = data[p++];
                    ((byte[]) slots[17])[i] = data[p++];
                    ((byte[]) slots[18])[i] = data[p++];
                    ((byte[]) slots[19])[i] = data[p++];
                    ((byte[]) slots[20])[i] = data[p++];
                }
            }

            // The animation count is kept in header[8] because the state arrays allocated at the
            // end are sized from it.
            int neuroCount = ((data[p++]) & 0xFF) + (((data[p++]) & 0xFF) << 8);
            header[8] = neuroCount;
            if (neuroCount > 0) {
                slots[14] = new byte[neuroCount];
                slots[15] = new short[neuroCount];
                for (int i = 0; i < neuroCount; i++) {
                    ((byte[]) slots[14])[i] = data[p++];
                    p++; // (padding)
                    ((short[]) slots[15])[i] = (short)(((data[p++]) & 0xFF) + (((data[p++]) & 0xFF) << 8));
                }
            }

            // Embedded image section: a 16-bit length, the image bytes (recorded by position and
            // skipped), then the palette count, the color count and the palette records.
            if ((header[4] & kFlagEmbeddedImage) != 0) {
                int size = ((data[p++]) & 0xFF) + (((data[p++]) & 0xFF) << 8);

                int imgDataPos = p;
                p += size;

                header[5] = (data[p++]) & 0xFF;
                header[6] = (data[p++]) & 0xFF;
                // A stored color count of 0 means 256, since a single byte cannot hold 256.
                if (header[6] == 0) header[6] = 256;

                // Each palette record holds 3 bytes per color plus 4, followed by 1 byte per color
                // plus 4. For example, 16 colors give 52 + 20 = 72 bytes per record.
                int xMapSize = header[6] * 3 + 4;
                int yMapSize = header[6] + 4;
                int rawLineLen = xMapSize + yMapSize;

                slots[22] = new byte[header[5] * rawLineLen];
                // Copies all palette records out, because the loop below overwrites the image
                // bytes inside data itself.
                System.arraycopy(data, p, (byte[]) slots[22], 0, header[5] * rawLineLen);

                slots[23] = new Image[header[5]][][];

                // Patch each selected palette into the embedded image and decode it
                for (int y = 0; y < header[5]; y++) {
                    // Bit y of flags selects palette y; entries that are not selected stay null in
                    // slot 23.
                    if ((flags & (1 << y)) != 0) {
                        int xLen = header[6] * 3 + 4;
                        int yLen = header[6] + 4;

                        // Writes the selected palette's bytes over the image block at fixed
                        // offsets, so the caller's data array is changed in place. The image is
                        // then rebuilt from the patched bytes.
                        System.arraycopy((byte[]) slots[22], y * (xLen + yLen), data, 41 + imgDataPos, xLen);
                        System.arraycopy((byte[]) slots[22], y * (xLen + yLen) + xLen, data, 41 + xLen + 8 + imgDataPos, yLen);

                        ((Image[][][]) slots[23])[y] = new Image[1][1];
                        ((Image[][][]) slots[23])[y][0][0] = Image.createImage(data, imgDataPos, size);
                    }
                }
                // The palette copy is only needed while the images are being created, so it is
                // dropped right after the loop and before the next collection request.
                slots[22] = null;
            }
            slots[21] = null;

            System.gc();

            // Runtime state arrays are created only when the animation section had entries.
            // Otherwise the method returns with slots 25 to 30 untouched.
            if (((byte[]) slots[14]) == null) return;
            // Six parallel per-animation arrays in slots 25 to 30. All start at 0 or false, except
            // slot 27, which starts at true.
            slots[25] = new int[header[8]];

            slots[26] = new boolean[header[8]];
            slots[27] = new boolean[header[8]];

            slots[28] = new int[header[8]];
            slots[29] = new int[header[8]];
            slots[30] = new int[header[8]];

            for (int i = 0; i < header[8]; i++) {
                ((int[]) slots[25])[i] = 0;

                ((boolean[]) slots[26])[i] = false;
                ((boolean[]) slots[27])[i] = true;

                ((int[]) slots[28])[i] = 0;
                ((int[]) slots[29])[i] = 0;
                ((int[]) slots[30])[i] = 0;
            }
        } catch (Exception e) {
        }
    }

    private static int getTileFrame(Object[] slots, int n, int m) {
        // Two-level lookup: slot 15 gives the start offset of animation n, and m is added to pick
        // an entry in slot 17, masked to 0 to 255.
        return (((byte[]) slots[17])[((short[]) slots[15])[n] + m]) & 0xFF;
    }

    private static int getAnimLength(Object[] slots, int n) {
        // The count byte for animation n, read as unsigned so values from 128 to 255 stay
        // positive.
        return (((byte[]) slots[14])[n]) & 0xFF;
    }

    private static int getTileWidth(Object[] slots, int n) {
        // The per-frame byte from the frame section, read as unsigned.
        return (((byte[]) slots[7])[n]) & 0xFF;
    }

    private static int getTileHeight(Object[] slots, int n) {
        // Reads slot 6, the second per-frame byte array filled at the start of parsing.
        return (((byte[]) slots[6])[n]) & 0xFF;
    }

    private static int getTileFlags(Object[] slots, int n) {
        // Offset n * 4 + 2 selects the third byte of frame n's 4-byte group; for example, frame 3
        // reads index 14.
        return (((byte[]) slots[9])[n * 4 + 2]) & 0xFF;
    }

    private static int getSpriteX(Object[] slots, int n, int m) {
        // Unlike the other getters this value is not masked, so the offset stays signed in the
        // range -128 to 127.
        return (((byte[]) slots[11])[((short[]) slots[8])[n] + m]);
    }

    private static int getSpriteY(Object[] slots, int n, int m) {
        // Signed like getSpriteX, which lets a part sit above or to the left of the origin.
        return (((byte[]) slots[12])[((short[]) slots[8])[n] + m]);
    }

    private static int getSpriteClipX(Object[] slots, int n, int m) {
        // The module index for entry m of frame n comes from slot 10 through the slot 8 offset;
        // that index then selects a byte from slot 5.
        int frameIndex = ((((byte[]) slots[10])[((short[]) slots[8])[n] + m]) & 0xFF);
        return (((byte[]) slots[5])[frameIndex]) & 0xFF;
    }

    private static int getSpriteClipY(Object[] slots, int n, int m) {
        // Same indirection as getSpriteClipX, but the final byte comes from slot 6.
        int frameIndex = ((((byte[]) slots[10])[((short[]) slots[8])[n] + m]) & 0xFF);
        return (((byte[]) slots[6])[frameIndex]) & 0xFF;
    }

    // Runs the draw pass in measuring mode and returns the collected min/max extents
    private static void computeBounds(Object[] slots, int[] bounds, int spriteId, int x, int y, int flags) {
        // Sentinels that any real coordinate replaces. If the pass records nothing, bounds come
        // back with the minimum greater than the maximum.
        boundsMinX = 26214400;
        boundsMinY = 26214400;
        boundsMaxX = -26214400;
        boundsMaxY = -26214400;
        // measureMode is set only around this one pass and reset right after it, so normal drawing
        // is unaffected.
        measureMode = MEASURE_BOUNDS;
        drawAllParts(slots, spriteId, x, y, flags);
        measureMode = 0;
        // Results are copied from the shared static fields; the caller's array must have at least
        // 4 entries in the order min x, min y, max x, max y.
        bounds[0] = boundsMinX;
        bounds[1] = boundsMinY;
        bounds[2] = boundsMaxX;
        bounds[3] = boundsMaxY;
    }

    private static void drawTextOn(Object[] slots, Graphics g, String line, int x, int y, int anchor) {
        // Each public-facing draw wrapper first stores g in the shared field, because the inner
        // routines take no Graphics argument.
        setGraphics(g);
        drawText(slots, line, x, y, anchor);
    }

    private static void drawFormattedText(Object[] slots, Graphics g, byte[] textBytes, char[] layout, int x, int y, int startLine, int endLine, int anchor) {
        // startLine and endLine are passed straight to drawLayoutLines, together with the byte
        // text and char layout.
        setGraphics(g);
        drawLayoutLines(slots, textBytes, layout, x, y, startLine, endLine, anchor);
    }

    private static void drawLevel(Object[] slots, Graphics g, int spriteId, int frame, int x, int y, int flags) {
        setGraphics(g);
        // Draws a single frame of the given sprite, whereas drawSprite calls drawAllParts.
        drawPart(slots, spriteId, frame, x, y, flags);
    }

    private static void drawSprite(Object[] slots, Graphics g, int spriteId, int x, int y, int flags) {
        setGraphics(g);
        // The graphics field keeps g after this returns, so later draws without a Graphics
        // argument use the same target.
        drawAllParts(slots, spriteId, x, y, flags);
    }

    private static void setGraphics(Graphics g) {
        // A single static target, so two threads drawing at once would overwrite each other's
        // Graphics.
        graphics = g;
    }

    private static void computeAllBounds(Object[] slots, int[] bounds, int spriteId, int x, int y, int flags) {
        // Takes the same arguments as computeBounds and returns the same result.
        computeBounds(slots, bounds, spriteId, x, y, flags);
    }
}
