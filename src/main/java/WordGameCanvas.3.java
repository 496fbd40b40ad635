import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WordGameCanvas extends FullCanvas implements Runnable
{
    public static int frameCount;
    public static int selectedIndex = -1;
    public static int previousIndex = -1;
    public static int scrollX;
    public static int scrollY;
    public static int textWidth;
    public static int textHeight;
    public static int loopIndex;
    public static long lastTickTime;
    public static boolean soundOn;
    public static boolean bonusAwarded;
    public static boolean repaintNeeded;
    public static int cursorCol;
    public static int menuTop;
    public static int menuHeight;
    public static int pageCount;
    public static boolean firstFrame;
    public static boolean isDownPressed;
    public static boolean paused;
    public static boolean isMenuOpen;
    public static boolean gameTypeChosen;
    public static String[] wordList;
    public static int[] counters;
    public static int scrollPos;
    public static int[] bestScores;
    public static long stateStartTime;
    public static int targetIndex;
    public static int bonusIndex;
    public static int roundType;
    public static int gameType;
    public static String hintText;
    public static int phase;
    public static long blinkCounter;
    public static boolean sessionActive;
    public static int roundCount;
    public static int[] blockedSlots;
    public static int targetSlotIndex;
    public static int hintShown;
    public static int hits;
    public static boolean[] unlockedFlags;
    public static int firstIndex;
    public static boolean gameOver2;
    public static char currentChar;
    public static String enteredText;
    public static String displayText;
    public static int charsInCycle;
    public static int charIndex2;
    public static int letterCount;
    public static int currentLevelId;
    public static long keyTime;
    public static boolean isInputLocked;
    public static int statusCode;
    private boolean endFlag = false;
    public static boolean matchLost;
    public int animationStep;
    public static Random rng;
    public static int actionCode;
    public static boolean hasExtraText;
    public static boolean isExitRequested;
    public static char[] imageBuffer;
    public static char[] digitChars;
    public static Image background;
    public static Object[] cache;
    public boolean firstDraw = true;
    public static int[] currentMenu;
    public static final int[] digitKeyCodes;
    public static final int[] arrowKeyCodes;
    public static final int[] menuBets;
    public static final int[] menuDirs;
    public static final int[] menuSettings;
    public static final int[] menuHelp;
    public static final int[] menuOptions;
    public static boolean hardMode;
    public static int bufferSize;
    public static int bufferOffset;
    public static int bufferStride;
    public static boolean fullUnlocked;
    public static boolean cpuTurn;
    public static boolean introShown;
    public static String playerName2;
    public static boolean gameOver;
    public static int[] targetSlots;
    public static byte[][] scoreTable;
    public static int activeFrame;
    public static int loadedLevel;
    public static int pageIndex;
    public static Graphics canvasGraphics;
    public static boolean needsRedraw;
    public static int screenId;
    public static int lastScene;
    public static boolean running;
    public static String[] strings;
    boolean debugOverlay = false;
    // key sequence that unlocks screen 81
    int[] keyCodes = { 11, 2, 10, 8, 4, 12 };
    int comboCounter;
    public static Sound soundPlayer;

    public final void keyPressed(final int keyCode) {
        // menu screens ignore key presses that come too quickly
        if (WordGameCanvas.screenId == 9 || WordGameCanvas.screenId == 48 || WordGameCanvas.screenId == 10 || WordGameCanvas.screenId == 20 || WordGameCanvas.screenId == 11 || WordGameCanvas.screenId == 63) {
            if (System.currentTimeMillis() - WordGameCanvas.lastTickTime < 300L) {
                return;
            }
            WordGameCanvas.lastTickTime = System.currentTimeMillis();
        }
        if (WordGameCanvas.loadedLevel > 0) {
            return;
        }
        WordGameCanvas.activeFrame = keyToIndex(keyCode);
        if (!WordGameCanvas.repaintNeeded) {
            switch (WordGameCanvas.screenId) {
                case 0: {
                    WordGameCanvas.firstFrame = true;
                    return;
                }
                case 1: {
                    return;
                }
                case 2: {
                    return;
                }
                case 4: {
                    if (WordGameCanvas.activeFrame == 18) {
                        WordGameCanvas.soundOn = true;
                        WordGameCanvas.needsRedraw = true;
                        changeScreen(7);
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.repaintNeeded = true;
                        playSound(0);
                    }
                    else if (WordGameCanvas.activeFrame == 19) {
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.soundOn = false;
                        changeScreen(7);
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.repaintNeeded = true;
                    }
                    WordGameCanvas.firstFrame = true;
                    return;
                }
                case 7: {
                    if (WordGameCanvas.activeFrame != -1 && WordGameCanvas.activeFrame != 20) {
                        changeScreen(9);
                        if (!isSoundPlaying()) {
                            playSound(0);
                        }
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.repaintNeeded = true;
                        WordGameCanvas.canvasGraphics.setClip(0, 0, 128, 128);
                    }
                    return;
                }
                case 9: {
                    if (moveCursor(WordGameCanvas.currentMenu)) {
                        playSound(14);
                        return;
                    }
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6 || WordGameCanvas.activeFrame == 18) {
                        System.gc();
                        WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                        int item = WordGameCanvas.bufferSize;
                        if (WordGameCanvas.hardMode && item >= 4) {
                            ++item;
                        }
                        if (item != 1 && item != 0) {
                            playSound(5);
                        }
                        if (WordGameCanvas.currentMenu[item] == 2) {
                            playSound(5);
                            changeScreen(10);
                            WordGameCanvas.needsRedraw = true;
                            WordGameCanvas.fullUnlocked = true;
                            WordGameCanvas.cpuTurn = false;
                            WordGameCanvas.roundType = 1;
                            WordGameCanvas.hits = 0;
                            WordGameCanvas.firstFrame = true;
                        }
                        else if (WordGameCanvas.currentMenu[item] == 3) {
                            playSound(5);
                            WordGameCanvas.cpuTurn = false;
                            WordGameCanvas.gameType = 2;
                            resetSaveData(false);
                            syncPlayerStatus(false);
                            changeScreen(11);
                            WordGameCanvas.fullUnlocked = false;
                            WordGameCanvas.needsRedraw = true;
                            WordGameCanvas.firstFrame = true;
                        }
                        else if (WordGameCanvas.currentMenu[item] == 20) {
                            playSound(5);
                            beginLevel();
                            WordGameCanvas.cpuTurn = true;
                            WordGameCanvas.counters[0] = 0;
                            WordGameCanvas.counters[1] = 0;
                            changeScreen(49);
                            WordGameCanvas.matchLost = true;
                            WordGameCanvas.needsRedraw = true;
                            WordGameCanvas.roundType = 1;
                            WordGameCanvas.firstFrame = true;
                        }
                        else if (WordGameCanvas.currentMenu[item] == 4) {
                            changeScreen(12);
                            WordGameCanvas.needsRedraw = true;
                        }
                        else if (WordGameCanvas.currentMenu[item] == 6) {
                            stopSoundBeforeLaunch();
                            TextLoader.load("" + WordGameCanvas.strings[187], 0);
                            WordGameCanvas.gameOver = true;
                            syncPlayerStatus(true);
                            releaseResources();
                            changeScreen(13);
                            WordGameCanvas.needsRedraw = true;
                        }
                        else if (WordGameCanvas.currentMenu[item] == 5) {
                            changeScreen(14);
                            WordGameCanvas.bufferSize = 0;
                            WordGameCanvas.needsRedraw = true;
                        }
                        else if (WordGameCanvas.currentMenu[item] == 7) {
                            changeScreen(15);
                            WordGameCanvas.needsRedraw = true;
                        }
                        else if (WordGameCanvas.currentMenu[item] == 8) {
                            changeScreen(16);
                            WordGameCanvas.needsRedraw = true;
                        }
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.repaintNeeded = true;
                    }
                    else if (!debugOverlay) {
                        if (WordGameCanvas.activeFrame == 11 || WordGameCanvas.activeFrame == 2 || WordGameCanvas.activeFrame == 10 || WordGameCanvas.activeFrame == 8 || WordGameCanvas.activeFrame == 4 || WordGameCanvas.activeFrame == 12) {
                            if (keyCodes[comboCounter] == WordGameCanvas.activeFrame) {
                                ++comboCounter;
                                if (comboCounter >= keyCodes.length) {
                                    debugOverlay = true;
                                    return;
                                }
                            }
                            else {
                                comboCounter = 0;
                            }
                        }
                    }
                    return;
                }
                case 10: {
                    if (moveCursor(WordGameCanvas.digitKeyCodes)) {
                        playSound(14);
                        return;
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(9);
                        WordGameCanvas.needsRedraw = true;
                    }
                    else {
                        if (WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6 && WordGameCanvas.activeFrame != 18) {
                            return;
                        }
                        WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.gameType = 1 + WordGameCanvas.bufferSize;
                        WordGameCanvas.gameTypeChosen = true;
                        playSound(5);
                        changeScreen(48);
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.matchLost = true;
                        WordGameCanvas.needsRedraw = true;
                    }
                    break;
                }
                case 11: {
                    if (moveCursor(WordGameCanvas.arrowKeyCodes)) {
                        playSound(14);
                        return;
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(9);
                        WordGameCanvas.needsRedraw = true;
                    }
                    else {
                        if (WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6 && WordGameCanvas.activeFrame != 18) {
                            return;
                        }
                        if (WordGameCanvas.bufferSize == 0) {
                            if (WordGameCanvas.playerName2.length() > 2 && WordGameCanvas.playerName2.charAt(1) != '#') {
                                WordGameCanvas.targetIndex = WordGameCanvas.targetSlots[WordGameCanvas.targetSlotIndex];
                                playSound(5);
                                changeScreen(6);
                                WordGameCanvas.firstFrame = true;
                                WordGameCanvas.cache = null;
                                WordGameCanvas.background = null;
                                System.gc();
                                WordGameCanvas.needsRedraw = true;
                            }
                        }
                        else if (WordGameCanvas.bufferSize == 1) {
                            playSound(5);
                            if (WordGameCanvas.playerName2.length() > 2 && WordGameCanvas.playerName2.charAt(1) != '#') {
                                changeScreen(35);
                            }
                            else {
                                changeScreen(24);
                            }
                        }
                        else if (WordGameCanvas.bufferSize == 2) {
                            playSound(5);
                            changeScreen(20);
                        }
                        else if (WordGameCanvas.bufferSize == 3) {
                            playSound(5);
                            changeScreen(23);
                        }
                        WordGameCanvas.needsRedraw = true;
                    }
                    break;
                }
                case 12: {
                    if (moveCursor(WordGameCanvas.menuHelp)) {
                        playSound(14);
                        return;
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(9);
                        WordGameCanvas.needsRedraw = true;
                        break;
                    }
                    else {
                        if (WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6 && WordGameCanvas.activeFrame != 18) {
                            return;
                        }
                        playSound(5);
                        if (WordGameCanvas.bufferSize == 0) {
                            changeScreen(21);
                        }
                        else {
                            changeScreen(22);
                        }
                    }
                    return;
                }
                case 14: {
                    if (moveCursor(WordGameCanvas.menuSettings)) {
                        playSound(14);
                        return;
                    }
                    if (WordGameCanvas.activeFrame != 19) {
                        if (WordGameCanvas.activeFrame != 18 && WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6) {
                            return;
                        }
                        if (WordGameCanvas.bufferSize == 0) {
                            if (!WordGameCanvas.soundOn) {
                                WordGameCanvas.soundOn = true;
                                playSound(5);
                            }
                            else {
                                stopSoundBeforeLaunch();
                                WordGameCanvas.soundOn = false;
                            }
                        }
                        if (WordGameCanvas.bufferSize == 1 && (WordGameCanvas.playerName2.length() >= 3 && WordGameCanvas.playerName2.charAt(1) != '#' || WordGameCanvas.scoreTable[0][0] != -1)) {
                            changeScreen(35);
                        }
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.repaintNeeded = true;
                    }
                    else {
                        if (WordGameCanvas.lastScene != 32) {
                            changeScreen(9);
                        }
                        else {
                            changeScreen(32);
                        }
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.repaintNeeded = true;
                        WordGameCanvas.bufferSize = 0;
                    }
                    return;
                }
                case 35: {
                    if (WordGameCanvas.activeFrame != 19) {
                        if (WordGameCanvas.activeFrame == 18) {
                            playSound(5);
                            if (WordGameCanvas.lastScene != 14) {
                                changeScreen(24);
                                WordGameCanvas.hintShown = 0;
                                resetSaveData(false);
                                syncPlayerStatus(true);
                            }
                            else {
                                WordGameCanvas.hintShown = 0;
                                resetSaveData(true);
                                initRecordSlots();
                                syncPlayerStatus(true);
                                changeScreen(14);
                            }
                        }
                    }
                    else {
                        if (WordGameCanvas.lastScene != 14) {
                            changeScreen(11);
                        }
                        else {
                            changeScreen(14);
                        }
                        WordGameCanvas.needsRedraw = true;
                    }
                    WordGameCanvas.firstFrame = true;
                    return;
                }
                case 15:
                case 16:
                case 23: {
                    if (WordGameCanvas.activeFrame == 18) {
                        if (WordGameCanvas.screenId != 10 && WordGameCanvas.screenId != 14 && WordGameCanvas.screenId != 13 && WordGameCanvas.screenId != 15 && WordGameCanvas.screenId == 16) {
                            stopSoundBeforeLaunch();
                            if (WordGameCanvas.lastScene == 32 && WordGameCanvas.hasExtraText) {
                                changeScreen(8);
                            }
                            else {
                                WordGameCanvas.running = false;
                            }
                        }
                        WordGameCanvas.firstFrame = true;
                    }
                    else if (WordGameCanvas.activeFrame == 19) {
                        if (WordGameCanvas.screenId == 12) {
                            WordGameCanvas.pageIndex = 0;
                        }
                        if (WordGameCanvas.lastScene == 9) {
                            changeScreen(9);
                        }
                        else if (WordGameCanvas.lastScene == 32) {
                            changeScreen(32);
                        }
                        else if (WordGameCanvas.screenId == 23) {
                            changeScreen(11);
                        }
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.repaintNeeded = true;
                    }
                    return;
                }
                case 20: {
                    if (moveCursor(WordGameCanvas.menuBets)) {
                        playSound(14);
                    }
                    else if (WordGameCanvas.activeFrame == 19) {
                        if (WordGameCanvas.fullUnlocked) {
                            changeScreen(48);
                            WordGameCanvas.bonusAwarded = false;
                        }
                        else {
                            changeScreen(11);
                        }
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.needsRedraw = true;
                    }
                    else if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6 || WordGameCanvas.activeFrame == 18) {
                        WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                        WordGameCanvas.bufferStride = WordGameCanvas.bufferSize + 3;
                        playSound(5);
                        if (WordGameCanvas.fullUnlocked) {
                            changeScreen(6);
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.cache = null;
                            WordGameCanvas.background = null;
                            System.gc();
                            WordGameCanvas.needsRedraw = true;
                        }
                        else {
                            changeScreen(11);
                        }
                        WordGameCanvas.needsRedraw = true;
                        break;
                    }
                    return;
                }
                case 21:
                case 22: {
                    if (WordGameCanvas.activeFrame == 18) {
                        if (WordGameCanvas.pageIndex >= 2) {
                            WordGameCanvas.pageIndex = 0;
                        }
                        else {
                            ++WordGameCanvas.pageIndex;
                        }
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.repaintNeeded = true;
                        WordGameCanvas.cursorCol = 0;
                    }
                    else if (WordGameCanvas.activeFrame == 19) {
                        WordGameCanvas.pageIndex = 0;
                        if (WordGameCanvas.lastScene == 12) {
                            changeScreen(12);
                        }
                        else if (WordGameCanvas.lastScene == 28) {
                            changeScreen(28);
                            firstDraw = true;
                        }
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.repaintNeeded = true;
                        WordGameCanvas.cursorCol = 0;
                    }
                    else if (WordGameCanvas.activeFrame == 13 || WordGameCanvas.activeFrame == 3) {
                        --WordGameCanvas.cursorCol;
                        if (WordGameCanvas.cursorCol < 0) {
                            WordGameCanvas.cursorCol = 0;
                        }
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.repaintNeeded = true;
                    }
                    else if (WordGameCanvas.activeFrame == 14 || WordGameCanvas.activeFrame == 9) {
                        ++WordGameCanvas.cursorCol;
                        if (WordGameCanvas.screenId == 21 && WordGameCanvas.cursorCol + WordGameCanvas.firstIndex > WordGameCanvas.imageBuffer[0]) {
                            --WordGameCanvas.cursorCol;
                        }
                        if (WordGameCanvas.screenId == 22 && WordGameCanvas.cursorCol + WordGameCanvas.firstIndex > WordGameCanvas.digitChars[0]) {
                            --WordGameCanvas.cursorCol;
                        }
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.repaintNeeded = true;
                    }
                    return;
                }
                case 24: {
                    if (WordGameCanvas.activeFrame == 19) {
                        if (WordGameCanvas.enteredText.length() > 0) {
                            WordGameCanvas.isInputLocked = false;
                            if (WordGameCanvas.currentLevelId == -1) {
                                WordGameCanvas.enteredText = WordGameCanvas.enteredText.substring(0, WordGameCanvas.enteredText.length() - 1);
                                --WordGameCanvas.letterCount;
                            }
                            WordGameCanvas.currentLevelId = -1;
                            WordGameCanvas.currentChar = ' ';
                            WordGameCanvas.charIndex2 = 0;
                            WordGameCanvas.displayText = WordGameCanvas.enteredText + WordGameCanvas.currentChar;
                            WordGameCanvas.firstFrame = true;
                        }
                        else {
                            if (WordGameCanvas.fullUnlocked) {
                                changeScreen(10);
                            }
                            else {
                                changeScreen(11);
                            }
                            WordGameCanvas.currentChar = ' ';
                            WordGameCanvas.enteredText = "";
                            WordGameCanvas.displayText = " ";
                            WordGameCanvas.charsInCycle = 0;
                            WordGameCanvas.charIndex2 = 0;
                            WordGameCanvas.letterCount = 0;
                            WordGameCanvas.currentLevelId = -1;
                            WordGameCanvas.keyTime = -1L;
                            WordGameCanvas.isInputLocked = false;
                            WordGameCanvas.needsRedraw = true;
                            WordGameCanvas.firstFrame = true;
                        }
                    }
                    else if (WordGameCanvas.activeFrame == 18) {
                        if (WordGameCanvas.enteredText.length() >= 3) {
                            changeScreen(48);
                            WordGameCanvas.playerName2 = WordGameCanvas.displayText;
                            WordGameCanvas.currentChar = ' ';
                            WordGameCanvas.enteredText = "";
                            WordGameCanvas.displayText = " ";
                            WordGameCanvas.charsInCycle = 0;
                            WordGameCanvas.charIndex2 = 0;
                            WordGameCanvas.letterCount = 0;
                            WordGameCanvas.currentLevelId = -1;
                            WordGameCanvas.keyTime = -1L;
                            WordGameCanvas.isInputLocked = false;
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.needsRedraw = true;
                        }
                    }
                    else if (WordGameCanvas.activeFrame != -1) {
                        handleKey(WordGameCanvas.activeFrame);
                    }
                    WordGameCanvas.activeFrame = -1;
                    return;
                }
                case 28: {
                    firstDraw = true;
                    if (moveCursor(WordGameCanvas.menuHelp)) {
                        playSound(14);
                        return;
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        WordGameCanvas.needsRedraw = true;
                        break;
                    }
                    else {
                        if (WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6 && WordGameCanvas.activeFrame != 18) {
                            return;
                        }
                        playSound(5);
                        if (WordGameCanvas.bufferSize == 0) {
                            changeScreen(21);
                        }
                        else {
                            changeScreen(22);
                        }
                    }
                    return;
                }
                case 32: {
                    firstDraw = true;
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(WordGameCanvas.actionCode);
                        WordGameCanvas.bonusAwarded = true;
                        WordGameCanvas.gameOver2 = true;
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.repaintNeeded = true;
                    }
                    else {
                        if (WordGameCanvas.activeFrame == 13 || WordGameCanvas.activeFrame == 3) {
                            WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                            --WordGameCanvas.bufferSize;
                            if (WordGameCanvas.bufferSize < 0) {
                                WordGameCanvas.bufferSize = WordGameCanvas.menuDirs.length - 1;
                            }
                            WordGameCanvas.needsRedraw = true;
                            WordGameCanvas.repaintNeeded = true;
                            playSound(14);
                            return;
                        }
                        if (WordGameCanvas.activeFrame == 14 || WordGameCanvas.activeFrame == 9) {
                            WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                            ++WordGameCanvas.bufferSize;
                            if (WordGameCanvas.bufferSize > WordGameCanvas.menuDirs.length - 1) {
                                WordGameCanvas.bufferSize = 0;
                            }
                            WordGameCanvas.needsRedraw = true;
                            WordGameCanvas.repaintNeeded = true;
                            playSound(14);
                            return;
                        }
                        if (WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6 && WordGameCanvas.activeFrame != 18) {
                            return;
                        }
                        WordGameCanvas.repaintNeeded = false;
                        WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                        final int item = WordGameCanvas.bufferSize;
                        if (item == 0) {
                            changeScreen(WordGameCanvas.actionCode);
                            WordGameCanvas.bonusAwarded = true;
                            WordGameCanvas.gameOver2 = true;
                        }
                        else if (item == 1) {
                            changeScreen(28);
                        }
                        else if (item == 2) {
                            if (!WordGameCanvas.soundOn) {
                                WordGameCanvas.soundOn = true;
                                playSound(5);
                            }
                            else {
                                WordGameCanvas.soundOn = false;
                                stopSoundBeforeLaunch();
                            }
                        }
                        else if (item == 3) {
                            WordGameCanvas.sessionActive = false;
                            WordGameCanvas.hasExtraText = true;
                            changeScreen(16);
                            WordGameCanvas.isExitRequested = true;
                        }
                        else {
                            WordGameCanvas.hasExtraText = false;
                            changeScreen(16);
                            WordGameCanvas.isExitRequested = true;
                        }
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.repaintNeeded = true;
                        if (item != 2 && item != 0) {
                            playSound(5);
                        }
                    }
                    return;
                }
                case 38: {
                    if (WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6 && WordGameCanvas.activeFrame != 18) {
                        return;
                    }
                    if (WordGameCanvas.phase == 1) {
                        if (WordGameCanvas.activeFrame == 18 && !WordGameCanvas.fullUnlocked) {
                            syncPlayerStatus(true);
                        }
                        WordGameCanvas.firstFrame = true;
                        return;
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        break;
                    }
                    return;
                }
                case 48: {
                    if (WordGameCanvas.activeFrame == 19) {
                        if (!WordGameCanvas.fullUnlocked) {
                            changeScreen(24);
                        }
                        else {
                            WordGameCanvas.playerName2 = "";
                            changeScreen(10);
                            WordGameCanvas.bufferSize = 0;
                        }
                        WordGameCanvas.firstFrame = true;
                    }
                    else {
                        if (WordGameCanvas.activeFrame == 18 || WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                            if (!WordGameCanvas.unlockedFlags[7] && WordGameCanvas.bufferSize == WordGameCanvas.blockedSlots[0] || !WordGameCanvas.unlockedFlags[8] && WordGameCanvas.bufferSize == WordGameCanvas.blockedSlots[1]) {
                                playSound(16);
                            }
                            else {
                                playSound(20);
                                WordGameCanvas.bonusIndex = WordGameCanvas.bufferSize;
                                if (!WordGameCanvas.fullUnlocked) {
                                    buildTurnOrder();
                                }
                                else {
                                    do {
                                        WordGameCanvas.targetIndex = Math.abs(WordGameCanvas.rng.nextInt()) % 8;
                                    } while (WordGameCanvas.targetIndex == WordGameCanvas.bonusIndex || (!WordGameCanvas.unlockedFlags[7] && WordGameCanvas.targetIndex == WordGameCanvas.blockedSlots[0]) || (!WordGameCanvas.unlockedFlags[8] && WordGameCanvas.targetIndex == WordGameCanvas.blockedSlots[1]));
                                }
                                WordGameCanvas.firstFrame = true;
                                WordGameCanvas.needsRedraw = true;
                                if (WordGameCanvas.fullUnlocked) {
                                    WordGameCanvas.playerName2 = WordGameCanvas.wordList[WordGameCanvas.bonusIndex].toUpperCase();
                                }
                                WordGameCanvas.counters[0] = 0;
                                WordGameCanvas.counters[1] = 0;
                                changeScreen(49);
                                WordGameCanvas.matchLost = true;
                            }
                            WordGameCanvas.activeFrame = -1;
                            return;
                        }
                        if (WordGameCanvas.activeFrame != 15 && WordGameCanvas.activeFrame != 5) {
                            if (WordGameCanvas.activeFrame != 16 && WordGameCanvas.activeFrame != 7) {
                                if (WordGameCanvas.activeFrame != 13 && WordGameCanvas.activeFrame != 3) {
                                    if (WordGameCanvas.activeFrame == 14 || WordGameCanvas.activeFrame == 9) {
                                        WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                                        WordGameCanvas.bufferSize = (WordGameCanvas.bufferSize + 4) % 8;
                                        if ((WordGameCanvas.blockedSlots[0] == WordGameCanvas.bufferSize && !WordGameCanvas.unlockedFlags[7]) || (WordGameCanvas.blockedSlots[1] == WordGameCanvas.bufferSize && !WordGameCanvas.unlockedFlags[8])) {
                                            WordGameCanvas.bufferSize = (WordGameCanvas.bufferSize + 4) % 8;
                                        }
                                        WordGameCanvas.isDownPressed = true;
                                        WordGameCanvas.counters[1] = 0;
                                        WordGameCanvas.needsRedraw = true;
                                    }
                                }
                                else {
                                    WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                                    WordGameCanvas.bufferSize = (WordGameCanvas.bufferSize + 8 - 4) % 8;
                                    if ((WordGameCanvas.blockedSlots[0] == WordGameCanvas.bufferSize && !WordGameCanvas.unlockedFlags[7]) || (WordGameCanvas.blockedSlots[1] == WordGameCanvas.bufferSize && !WordGameCanvas.unlockedFlags[8])) {
                                        WordGameCanvas.bufferSize = (WordGameCanvas.bufferSize + 8 - 4) % 8;
                                    }
                                    WordGameCanvas.isDownPressed = true;
                                    WordGameCanvas.counters[1] = 0;
                                    WordGameCanvas.needsRedraw = true;
                                }
                            }
                            else {
                                WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                                WordGameCanvas.bufferSize = (WordGameCanvas.bufferSize + 1) % 8;
                                if ((WordGameCanvas.blockedSlots[0] == WordGameCanvas.bufferSize && !WordGameCanvas.unlockedFlags[7]) || (WordGameCanvas.blockedSlots[1] == WordGameCanvas.bufferSize && !WordGameCanvas.unlockedFlags[8])) {
                                    WordGameCanvas.bufferSize = (WordGameCanvas.bufferSize + 1) % 8;
                                }
                                WordGameCanvas.isDownPressed = true;
                                WordGameCanvas.counters[1] = 0;
                                WordGameCanvas.needsRedraw = true;
                            }
                        }
                        else {
                            WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                            WordGameCanvas.bufferSize = (WordGameCanvas.bufferSize + 8 - 1) % 8;
                            if ((WordGameCanvas.blockedSlots[0] == WordGameCanvas.bufferSize && !WordGameCanvas.unlockedFlags[7]) || (WordGameCanvas.blockedSlots[1] == WordGameCanvas.bufferSize && !WordGameCanvas.unlockedFlags[8])) {
                                WordGameCanvas.bufferSize = (WordGameCanvas.bufferSize + 8 - 1) % 8;
                            }
                            WordGameCanvas.isDownPressed = true;
                            WordGameCanvas.counters[1] = 0;
                            WordGameCanvas.needsRedraw = true;
                        }
                    }
                    WordGameCanvas.activeFrame = -1;
                    return;
                }
                case 49: {
                    if (WordGameCanvas.activeFrame != 18 && WordGameCanvas.activeFrame != 6 && WordGameCanvas.activeFrame != 17) {
                        if (WordGameCanvas.activeFrame == 19) {
                            if (WordGameCanvas.introShown) {
                                syncPlayerStatus(true);
                                changeScreen(11);
                            }
                            else if (WordGameCanvas.cpuTurn) {
                                changeScreen(9);
                            }
                            else {
                                changeScreen(48);
                            }
                            WordGameCanvas.bonusAwarded = false;
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.needsRedraw = true;
                            WordGameCanvas.introShown = false;
                        }
                    }
                    else {
                        playSound(5);
                        if (WordGameCanvas.fullUnlocked) {
                            changeScreen(20);
                        }
                        else {
                            syncPlayerStatus(true);
                            if (!WordGameCanvas.matchLost) {
                                WordGameCanvas.targetIndex = WordGameCanvas.targetSlots[WordGameCanvas.targetSlotIndex];
                            }
                            changeScreen(6);
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.needsRedraw = true;
                        }
                        WordGameCanvas.firstFrame = true;
                    }
                    WordGameCanvas.repaintNeeded = true;
                    return;
                }
                case 50: {
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                        if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                            WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                        }
                        else {
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.blinkCounter = 0L;
                        }
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        break;
                    }
                    return;
                }
                case 51: {
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                        if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                            WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                        }
                        else {
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.blinkCounter = 0L;
                        }
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        break;
                    }
                    return;
                }
                case 52: {
                    if (WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6) {
                        if (WordGameCanvas.activeFrame == 19) {
                            changeScreen(32);
                            --WordGameCanvas.phase;
                            break;
                        }
                    }
                    else if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                        WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                    }
                    else {
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.blinkCounter = 0L;
                    }
                    return;
                }
                case 53: {
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                        if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                            if (WordGameCanvas.imageBuffer[0] < '\u0003') {
                                WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                            }
                        }
                        else {
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.blinkCounter = 0L;
                            if (WordGameCanvas.phase == 3 || WordGameCanvas.phase == 5) {
                                ++WordGameCanvas.phase;
                            }
                        }
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        --WordGameCanvas.phase;
                        break;
                    }
                    return;
                }
                case 54: {
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        WordGameCanvas.firstFrame = true;
                    }
                    else if (WordGameCanvas.activeFrame != -1) {
                        handleKey3(WordGameCanvas.activeFrame);
                    }
                    WordGameCanvas.activeFrame = -1;
                    return;
                }
                case 55: {
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                        WordGameCanvas.phase = 1;
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        WordGameCanvas.phase = 0;
                        break;
                    }
                    return;
                }
                case 56: {
                    WordGameCanvas.firstFrame = false;
                    WordGameCanvas.repaintNeeded = true;
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        WordGameCanvas.firstFrame = true;
                    }
                    else if (WordGameCanvas.activeFrame == 11) {
                        if (debugOverlay) {
                            changeScreen(81);
                            WordGameCanvas.firstFrame = true;
                        }
                    }
                    else if (WordGameCanvas.activeFrame != -1) {
                        handleKey2(WordGameCanvas.activeFrame);
                    }
                    WordGameCanvas.activeFrame = -1;
                    return;
                }
                case 57: {
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                        if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                            WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                        }
                        else {
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.blinkCounter = 0L;
                        }
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        --WordGameCanvas.phase;
                        break;
                    }
                    return;
                }
                case 58: {
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                        if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                            WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                        }
                        else {
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.blinkCounter = 0L;
                        }
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        --WordGameCanvas.phase;
                        break;
                    }
                    return;
                }
                case 59: {
                    if (WordGameCanvas.activeFrame == 6 || WordGameCanvas.activeFrame == 18) {
                        if (WordGameCanvas.isMenuOpen) {
                            WordGameCanvas.isMenuOpen = false;
                            WordGameCanvas.stateStartTime -= 10000L;
                            WordGameCanvas.counters[2] = 1;
                        }
                        else {
                            WordGameCanvas.isMenuOpen = true;
                        }
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        WordGameCanvas.isMenuOpen = true;
                        changeScreen(32);
                        WordGameCanvas.phase = 0;
                        break;
                    }
                    return;
                }
                case 60:
                case 68: {
                    if (WordGameCanvas.activeFrame == 6) {
                        if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                            WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                        }
                        else {
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.blinkCounter = 0L;
                        }
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        --WordGameCanvas.phase;
                        break;
                    }
                    return;
                }
                case 61: {
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                        if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                            if (WordGameCanvas.imageBuffer[0] < '\u0003') {
                                WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                            }
                        }
                        else {
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.blinkCounter = 0L;
                            if (WordGameCanvas.phase == 3 || WordGameCanvas.phase == 5) {
                                ++WordGameCanvas.phase;
                            }
                        }
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        --WordGameCanvas.phase;
                        break;
                    }
                    return;
                }
                case 62: {
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                        WordGameCanvas.phase = 1;
                        WordGameCanvas.firstFrame = true;
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        WordGameCanvas.phase = 0;
                        break;
                    }
                    return;
                }
                case 63: {
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        WordGameCanvas.firstFrame = true;
                    }
                    else if (WordGameCanvas.activeFrame != -1) {
                        handleBack(WordGameCanvas.activeFrame);
                    }
                    WordGameCanvas.activeFrame = -1;
                    return;
                }
                case 64: {
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        WordGameCanvas.firstFrame = true;
                    }
                    else if (WordGameCanvas.activeFrame != -1) {
                        handleMenuKey(WordGameCanvas.activeFrame);
                    }
                    WordGameCanvas.repaintNeeded = true;
                    WordGameCanvas.activeFrame = -1;
                    return;
                }
                case 65: {
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                        if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                            WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                        }
                        else {
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.blinkCounter = 0L;
                        }
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                    }
                    return;
                }
                case 67: {
                    if (WordGameCanvas.activeFrame == 17 || WordGameCanvas.activeFrame == 6) {
                        if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                            if (WordGameCanvas.imageBuffer[0] < '\u0003') {
                                WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                            }
                        }
                        else {
                            if (WordGameCanvas.phase == 4 || WordGameCanvas.phase == 7 || WordGameCanvas.phase == 10) {
                                this.endFlag = true;
                            }
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.blinkCounter = 0L;
                        }
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                    }
                    return;
                }
                case 69: {
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                    }
                    else if (WordGameCanvas.activeFrame != -1) {
                        handleSelect(WordGameCanvas.activeFrame);
                    }
                    WordGameCanvas.activeFrame = -1;
                    return;
                }
                case 78: {
                    WordGameCanvas.repaintNeeded = false;
                    if (WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6) {
                        return;
                    }
                    if (WordGameCanvas.scrollPos < WordGameCanvas.hintText.length()) {
                        WordGameCanvas.scrollPos = WordGameCanvas.hintText.length();
                    }
                    else {
                        WordGameCanvas.firstFrame = true;
                        WordGameCanvas.blinkCounter = 0L;
                    }
                    return;
                }
                case 79: {
                    if (WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6 && WordGameCanvas.activeFrame != 18) {
                        return;
                    }
                    break;
                }
                case 80: {
                    if (WordGameCanvas.activeFrame == 6 || WordGameCanvas.activeFrame == 17) {
                        if (WordGameCanvas.gameType == 2) {
                            changeScreen(63);
                            WordGameCanvas.phase = -1;
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.counters[2] = 0;
                        }
                        if (WordGameCanvas.gameType == 3) {
                            changeScreen(62);
                            WordGameCanvas.phase = -1;
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.counters[2] = 0;
                        }
                        else if (WordGameCanvas.gameType == 1) {
                            changeScreen(55);
                            WordGameCanvas.phase = -1;
                            WordGameCanvas.firstFrame = true;
                            WordGameCanvas.counters[2] = 0;
                        }
                        return;
                    }
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(32);
                        WordGameCanvas.phase = 0;
                        break;
                    }
                    return;
                }
                case 81: {
                    if (WordGameCanvas.activeFrame == 19) {
                        changeScreen(WordGameCanvas.actionCode);
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.repaintNeeded = true;
                    }
                    else {
                        if (WordGameCanvas.activeFrame == 13 || WordGameCanvas.activeFrame == 3) {
                            WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                            --WordGameCanvas.bufferSize;
                            if (WordGameCanvas.bufferSize < 0) {
                                WordGameCanvas.bufferSize = WordGameCanvas.menuOptions.length - 1;
                            }
                            WordGameCanvas.needsRedraw = true;
                            WordGameCanvas.repaintNeeded = true;
                            return;
                        }
                        if (WordGameCanvas.activeFrame == 14 || WordGameCanvas.activeFrame == 9) {
                            WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                            ++WordGameCanvas.bufferSize;
                            if (WordGameCanvas.bufferSize > WordGameCanvas.menuOptions.length - 1) {
                                WordGameCanvas.bufferSize = 0;
                            }
                            WordGameCanvas.needsRedraw = true;
                            WordGameCanvas.repaintNeeded = true;
                            return;
                        }
                        if (WordGameCanvas.activeFrame != 17 && WordGameCanvas.activeFrame != 6 && WordGameCanvas.activeFrame != 18) {
                            return;
                        }
                        WordGameCanvas.bufferOffset = WordGameCanvas.bufferSize;
                        final int item = WordGameCanvas.bufferSize;
                        if (item == 0) {
                            WordGameCanvas.bestScores[0] = WordGameCanvas.bestScores[1] + 40;
                            changeScreen(78);
                            WordGameCanvas.hits = 0;
                        }
                        else if (item == 1) {
                            WordGameCanvas.bestScores[1] = WordGameCanvas.bestScores[0] + 40;
                            changeScreen(78);
                            WordGameCanvas.hits = 0;
                        }
                        else if (item == 2) {
                            stopSoundBeforeLaunch();
                            applyBonusMove();
                        }
                        WordGameCanvas.needsRedraw = true;
                        WordGameCanvas.repaintNeeded = true;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
            WordGameCanvas.firstFrame = true;
        }
    }
}
