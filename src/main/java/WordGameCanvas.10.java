/*
 * Draws one frame of the current screen of a two-sided word and number game on a 128 by 128 pixel
 * area. screenId picks the screen, and changeScreen or screenId + 1 moves play on. Most screens
 * are small step machines. When firstFrame is true, the step numbered by phase runs and phase
 * advances. firstFrame comes back once the time since stateStartTime passes blinkCounter. A set
 * redrawNeeded makes a screen repaint its own parts, step phase back to redo the step in progress,
 * and rebuild stateStartTime from elapsedTime so time already spent is kept. Loader screens spread
 * resource loading over frames with introStep and draw a growing bar.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most of the game state sits in static fields that every screen reads and writes, so a step on
 * one screen can prepare values for the next. A few instance fields, such as pendingText, endFlag,
 * slotValues and the three hint-page arrays, belong to the canvas object itself.
 */
public final class WordGameCanvas extends FullCanvas implements Runnable {
    public static int textWidth; // default
    public static Sound sound; // default
    public static int pendingAction; // default
    public static int lastKey = -1; // init: -1
    public static int pendingAction2 = -1; // init: -1
    public static int[] crcTable = new int[256];
    public static int measureMode; // default
    public static int boundsMaxX; // default
    public static int boundsMaxY; // default
    public static long lastTickTime; // default
    public static boolean soundOn; // default
    /**
     * When set, the current screen repaints what it owns on its next frame. On the timed screens
     * it also steps phase back by one, so the step in progress is shown again. Most screens clear
     * it at the end of the frame.
     */
    public static boolean redrawNeeded; // default
    /**
     * Set when the round intro on screen 55 hands over to screen 56. On screen 64 it allows a
     * cheap repaint of only the activeKey answer tile and the newest typed letter, instead of both
     * full tile rows.
     */
    public static boolean repaintNeeded; // default
    /**
     * Read on the about screen: when set, it is cleared and the frame background is drawn once
     * before the scrolling text.
     */
    public static boolean clearPending; // default
    public static int hintCount; // default
    public static int cursorCol; // default
    /**
     * On screens 65 and 66, cursorRow is the left and right margin of the loading panel, mode its
     * top y and boardHeight its height. The loader bar is drawn 20 pixels below mode.
     */
    public static int cursorRow; // default
    public static int mode; // default
    public static int boardHeight; // default
    public static int bonusCount; // default
    /**
     * Incremented once after the switch in runScene, whichever case ran. Blinking on screens 61
     * and 79 follows this frame count, not the clock.
     */
    public static int animFrame; // default
    /**
     * Trigger for the next step of the current screen. Timed screens clear it after a step and set
     * it again once the time since stateStartTime exceeds blinkCounter. Screens 38, 78 and 79
     * toggle it instead of clearing it.
     */
    public static boolean firstFrame; // default
    /**
     * Screen 60 stores the last result of advanceAnimation here and starts its slider frames once
     * it is true. Screen 64 uses it as a request to redraw the top strip. Leaving screen 64 on
     * time-out sets it true.
     */
    public static boolean isDownPressed; // default
    /**
     * On screen 67, bonusAwarded holds whether playerName counts as a valid word and finished
     * whether inputText does. Both are recomputed before every step there.
     */
    public static boolean bonusAwarded; // default
    public static boolean finished; // default
    public static boolean isFirePressed; // default
    /**
     * Read on screen 60 when hardMode2 is set. Sound 19 plays while it is true and it is then
     * cleared, so later summaries play sound 18.
     */
    public static boolean isFirstAttempt; // default
    public static boolean hasBonus; // default
    /**
     * Cleared when screen 62 hands over to screen 69. On screen 65, in round type 3, isGameOver
     * and computerWon mark which side's word decides the early end of the round.
     */
    public static boolean isGameOver; // default
    public static boolean computerWon; // default
    public static String[] wordList; // default
    /**
     * Three shared counters. Index 2 counts slider frames and wait frames and is set back to 0 as
     * most screens finish. Indexes 0 and 1 are cleared at round starts and used by the round
     * steps.
     */
    public static int[] counters; // default
    public static int scrollPos; // default
    /**
     * Points earned this round by each side. Index 0 belongs to the side named by playerName2,
     * index 1 to the side named by wordList[targetIndex]. They are added to bestScores when the
     * last step of a round runs on screens 57 and 67.
     */
    public static int[] cursorPos; // default
    /**
     * Match totals for the same two sides. They are shown on screen 38 and compared on screen 78,
     * where a higher index 1 sets matchLost.
     */
    public static int[] bestScores; // default
    /**
     * Start of the current timed step. A later step that only raises blinkCounter keeps counting
     * from this same start, so it adds just the difference to the wait.
     */
    public static long stateStartTime; // default
    /**
     * Time since stateStartTime, stored every frame. A redraw can then rebuild stateStartTime as
     * now minus elapsedTime and resume the step where it stood.
     */
    public static long elapsedTime; // default
    /**
     * Word typed by side 0 in the round on screen 64, one input tile per letter; inputText is side
     * 1's word. Both are cleared when a round ends and, outside round type 2, when the next
     * summary starts.
     */
    public static String playerName; // default
    public static String inputText; // default
    /**
     * Word revealed in the last animation step of screen 67 when roundType is 2.
     */
    public static String displayName; // default
    public static boolean bonusEarned; // default
    /**
     * Counts right guesses on screen 57 from 0 up to 3. The right guess after 3 resets it and sets
     * bonusEarned, so every fourth right guess counted there sets the flag. focusIndex and
     * isConfirmed do the same for wrong guesses.
     */
    public static int correctStreak; // default
    public static int menuCount; // default
    public static boolean isConfirmed; // default
    public static int focusIndex; // default
    public static int hintsLeft; // default
    public static String[] answerWords; // default
    public static int solvedCount; // default
    /**
     * bonusIndex and targetIndex pick the animationData sets drawn for side 0 and side 1 on screen
     * 38. Loader screen 6 keeps only those two among the first eight sets. targetIndex also picks
     * side 1's name from wordList.
     */
    public static int targetIndex; // default
    public static int bonusIndex; // default
    /**
     * Nine per-tile values, cleared together with cellLocked when a fresh typing round starts on
     * screen 64.
     */
    public static int[] cooldowns; // default
    /**
     * Passed to isValidWord with each side's word on screen 67 outside round type 3.
     */
    public static int pendingAction3; // default
    /**
     * In locked play it indexes gridData as attempts - 1, so it must be at least 1 there. It is
     * reset to 1 after a match. It also chooses the round word on screen 61 and the
     * remaining-tries text on screen 38.
     */
    public static int attempts; // default
    /**
     * Kind of round, tested as 1, 2 or 3. Type 3 uses a 90 second limit and compares both words
     * with answerWord. Type 2 builds side 1's word with makeHint. Types other than 3 use the
     * bufferStride time limit and isValidWord.
     */
    public static int roundType; // default
    /**
     * Target word. Outside round type 3 it comes from nineLetterWords[wordIndex]. In round type 3
     * both typed words are compared with it. Outside round type 2 it is revealed in the last
     * animation step of screen 67.
     */
    public static String answerWord; // default
    public static String hintText; // default
    /**
     * Step index within the current screen. A screen that finishes sets it to -1 just before the
     * shared phase++, so the next screen starts at 0. A step that must repeat does phase--, so the
     * increment leaves it unchanged.
     */
    public static int phase; // default
    /**
     * Wait in milliseconds, measured from stateStartTime, after which firstFrame is set and the
     * next step runs. A value of 0 makes every later frame a step.
     */
    public static long blinkCounter; // default
    /**
     * On screen 64 it switches the frame to drawing the answer line instead of the typing input.
     * It is cleared when the round's time runs out.
     */
    public static boolean gameOver2; // default
    /**
     * Shared frame counter. It is the blink count on the title screen, the cursor tile index on
     * screen 64 and the result step count on screen 78.
     */
    public static int frame; // default
    /**
     * The two number guesses compared with targetValue on screen 57. Index 0 is side 0's guess and
     * index 1 is copied from guessValue.
     */
    public static int[] choices; // default
    /**
     * One flag per answer tile, nine in all. Locked tiles are drawn with frame 0 and unlocked
     * tiles with frame 1. Screen 67 relocks all nine and then unlocks one per letter of the word
     * being shown.
     */
    public static boolean[] cellLocked; // default
    /**
     * Requests, on screen 64, an erase of the input tile just after the last typed letter. It is
     * cleared once that tile area has been repainted.
     */
    public static boolean clipPending; // default
    /**
     * On screen 67, the tile rows are rebuilt during the animation phases only once charIndex has
     * reached the length of pendingText.
     */
    public static int charIndex; // default
    public static int[][] grid; // default
    /**
     * Rows are indexed by attempts - 1, and a row's length is compared with bonus. Screen 50
     * resets bonus and attempts when bonus exceeds it. Screen 60 shows strings[96] when bonus + 1
     * exceeds it.
     */
    public static int[][] gridData; // default
    /**
     * Cleared when a match intro starts on screen 50. When set, screen 61 replaces the round
     * message with strings[89], and in round type 3 it draws both instruction lines instead of
     * one.
     */
    public static boolean hasBonus2; // default
    /**
     * Read only at bonusIndex on screen 79, where the values 0 and 2 choose the order in which
     * strings[246] and strings[247] are drawn.
     */
    public static int[] cellOwners; // default
    /**
     * Shown plus one on screen 79. A won match in locked play increments it. While it is below 6,
     * it also picks the badge frame cardX[attempts2 + 1] + 5 on screen 78.
     */
    public static int attempts2; // default
    /**
     * Drawn as a number on screen 79 and passed to saveRecord after each locked match.
     */
    public static int hits; // default
    /**
     * Checked against the gridData row for the current attempt. Screen 61 also spells it out with
     * the same word entries it uses for attempts.
     */
    public static int bonus; // default
    /**
     * Entries 5 and 6 decide, on screen 79, whether the second and third rows are drawn covered
     * with frame 11 or open with frame 16.
     */
    public static boolean[] unlockedFlags; // default
    public static Random random; // default
    /**
     * Set false on screen 6 when bonusIndex is 0, 1, 6 or 7, and true for any other side and at
     * the start of loader screen 39.
     */
    public static boolean isSoundReady; // default
    public static int helpTopLine; // default
    /**
     * Timed screens set it to -1 at their start, to 2 for a first message and to 4 for a follow-up
     * message, each time alongside drawBanner(3).
     */
    public static int commandId; // default
    public int scoreLimit;
    public static int charIndex2; // default
    public static int letterCount; // default
    public static int currentLevelId; // default
    /**
     * 0 or 1 from randomBelow(2) on screen 51. It picks strings[127] or strings[128] for that
     * screen's second message.
     */
    public int randomIndex;
    public static int firstIndex; // default
    public static int activeKey; // default
    public static int lastKeyIndex; // default
    public static int columnCount; // default
    public static int dialogLine; // default
    /**
     * Word being animated on screen 67. It starts as the longer typed word, or side 0's on a tie,
     * and is swapped for the other side's word or the answer as the verdicts go on.
     */
    public String pendingText = "";
    /**
     * Passed to animateGuess on screen 67. It is reset to false when each animation starts and at
     * the end of every frame there.
     */
    public boolean endFlag = false;
    public static boolean hintShown; // default
    /**
     * One-shot flag. On screen 64 it lets sound 1 play only once when time runs out, and on screen
     * 78 it lets the result sound play only once.
     */
    public static boolean introPending; // default
    /**
     * Set on screen 78 when side 1's total is higher. A lost locked match saves a record with
     * score 0 and does not increase attempts2.
     */
    public static boolean matchLost; // default
    /**
     * Nine values, all set to 2 when screen 61 hands a new round to its play screen.
     */
    public int[] slotValues;
    public int cameraX;
    public int cameraY;
    public int cameraZ;
    public int selectedPos;
    public boolean hasFocus = false;
    public boolean isShuffled = false;
    public boolean isDragging = false;
    public static int targetValue; // default
    public static int guessValue; // default
    /**
     * Round type 2 hint level in unlocked play, stepped by (cycleIndex + 1) % 4 + 1. From 0 it
     * goes 2, 4, 2, 4, and from 1 it goes 3, 1, 3, 1.
     */
    public static int cycleIndex; // default
    /**
     * Index into nineLetterWords for answerWord. 1 + wordIndex is also the page passed to
     * loadWordPage for buttonLabels.
     */
    public static int wordIndex; // default
    /**
     * hintLinesA, hintLinesB and buttonLabels hold pages from loadWordPage(0), loadWordPage(1) and
     * loadWordPage(1 + wordIndex). They are filled in loader steps 1, 2 and 0 of screens 65 and
     * 66, and released at the end of screen 67 and on screen 39.
     */
    public String[] hintLinesA;
    public String[] hintLinesB;
    public String[] buttonLabels;
    /**
     * The nine letters shown on the answer tiles. charAt is read for indexes 0 to 8, so it needs
     * at least nine characters. In round type 3 it comes from pickClue.
     */
    public static String answerWord2; // default
    public static boolean hasExtraText; // default
    /**
     * Result of wrapText for the last wrapped text, handed to drawWrappedText on screen 4 and also
     * filled on screen 38.
     */
    public static char[] imageBuffer; // default
    /**
     * Progress of the loader screens 6, 39, 65 and 66. Each step runs one piece of work, adds one
     * and redraws a bar whose width grows with it.
     */
    public static int introStep; // default
    public static Image background; // default
    public static Image newBadge; // default
    public static Object[] cache; // default
    public static Image gameloftLogo; // default
    public static Object[] badgeSprites; // default
    /**
     * Nine sprite sets, loaded on screen 39 from the resource entries listed in allKeyCodes.
     * Screen 6 drops every set among the first eight except bonusIndex and targetIndex.
     */
    public static Object[][] animationData; // default
    public static Object[] backgroundLayer; // default
    public static Object[] backgroundSprites; // default
    public static Object[] boardSprites; // default
    public static Object[] bannerSprites; // default
    public static Object[] buttonSprites; // default
    public static Object[] textSprites; // default
    public static Object[] arrowSprites; // default
    /**
     * Element 2 of digitSprite and of hudLayer both receive the font byte array read on screen 6.
     */
    public static Object[] digitSprite; // default
    public static Object[] hudLayer; // default
    /**
     * The 115 lines of the about screen, copied from entries 1 to 115 of the loaded table. They
     * are released when the scroll ends.
     */
    public static String[] aboutLines; // default
    /**
     * On the about screen, confirmKeyCode holds the y of the first line, starting at 78 and
     * falling by 4 each frame. cancelKeyCode is set to 0 there, which selects that branch.
     */
    public static int confirmKeyCode; // default
    public static int cancelKeyCode; // default
    /**
     * Set on the about screen once the list has scrolled past its end. It is cleared as that
     * screen hands over to screen 9.
     */
    public static boolean isPortrait; // default
    public static int[] currentMenu; // default
    public static final int[] digitKeyCodes;
    public static final int[] arrowKeyCodes;
    public static final int[] menuBets;
    public static final int[] menuDirs;
    public static final int[] menuSettings;
    public static final int[] menuHelp;
    /**
     * Its first nine entries are the resource entry numbers of the animationData sets loaded on
     * screen 39.
     */
    public static final int[] allKeyCodes;
    public static int bufferSize; // default
    /**
     * Sets the time limit of rounds other than type 3 on screen 64, as 75 - 15 * (bufferStride -
     * 3) seconds.
     */
    public static int bufferStride; // default
    /**
     * Splits the flow. When false, results are saved, unlocks are checked and screen 79 shows
     * progress. When true, scores reset at each match intro and finished rounds go to screen 38,
     * finished matches to screen 8.
     */
    public static boolean fullUnlocked; // default
    /**
     * When set, screen 6 skips screen 79 after loading and screen 78 draws no badge.
     */
    public static boolean cpuTurn; // default
    /**
     * Set after a locked match result, so loader screen 39 goes on to screen 49 instead of screen
     * 9. The end of loader screen 6 clears it.
     */
    public static boolean introShown; // default
    /**
     * Score table layout from screen 23, each value being a layout position plus 64. It holds the
     * header row y, the four column x values, the header rule y (lineY) and the y of the first and
     * second rows (combo, comboTimer). highestLevel holds their difference, the row pitch.
     */
    public static int rowTop; // default
    public static int colNum; // default
    public static int colWord; // default
    public static int colScore1; // default
    public static int colScore2; // default
    public static int lineY; // default
    public static int combo; // default
    public static int comboTimer; // default
    public static int highestLevel; // default
    /**
     * Ten ranks. A null name marks an empty rank, which is drawn with dashes.
     */
    public static String[] rankNames; // default
    public static int[] rankScores; // default
    public static int[] rankCounts; // default
    public static String playerName2; // default
    public static boolean gameOver; // default
    /**
     * Frame offsets for the badge drawn on screen 78, indexed by attempts2 + 1.
     */
    public static int[] cardX; // default
    public static byte[][] scoreTable; // default
    public static int activeFrame; // default
    /**
     * Target of every draw in runScene. Screens narrow and restore its clip themselves, most going
     * back to the full 128 by 128 clip before drawing soft keys.
     */
    public static Graphics canvasGraphics; // default
    /**
     * Most screens set it on every frame. Screen 23 clears it after drawing its table once.
     */
    public static boolean needsRedraw; // default
    /**
     * Selects the case in runScene. It is changed through changeScreen, and several timed screens
     * move on by screenId + 1.
     */
    public static int screenId; // default
    /**
     * Screen 79 compares it with 78 to choose screen 8 over screen 50 when it closes.
     */
    public static int lastScene; // default
    public static int aboutStep; // default
    public static boolean introDone; // default
    /**
     * Stored into the first int array of textSprites before text is wrapped on screen 4.
     */
    public static int lineSpacing; // default
    public static String[] strings; // default
    public static String[] aboutRaw; // default
    public static String[] nineLetterWords; // default
    public static String[] clueTable; // default
    public static String[] cpuTuning; // default
    public static boolean hardMode2; // default
    /**
     * Cleared when a summary starts on screen 60. It is set after each sound that reports a right
     * or wrong guess on screens 57 and 67.
     */
    public static boolean guessRecorded; // default

    /**
     * Draws one frame of the screen named by screenId. Each case does its own drawing and step
     * logic. Ids with no case draw nothing, but animFrame still counts the call.
     */
    private void runScene() {
        switch (screenId) {
            case 0:
                // The splash data and logo are loaded only while the logo is null. If the image
                // fails to load, the logo stays null, so the next visit to screen 0 tries again.
                if (gameloftLogo == null) {
                    loadSplash();

                    try {
                        gameloftLogo = Image.createImage("/gameloft.png");
                    } catch (Exception ex) {

                    }

                    // The resource index is closed once the splash is set up. The loader screens
                    // later open "/i" and "/f" themselves.
                    clearResourceIndex();
                }

                // Screen 0 finishes in a single frame and hands over to screen 5.
                clearScreen(0);
                changeScreen(5);
                break;
            case 1:
                updateSplash();
                needsRedraw = true;
                break;
            // Wraps strings[190] into a 128 by 128 box with font 3 and the current lineSpacing,
            // then draws it centred on 64, 64 over a cleared screen.
            case 4: {
                String text = strings[190];
                setFontIndex(textSprites, 3);
                ((int[]) textSprites[0])[1] = lineSpacing;
                imageBuffer = wrapText(textSprites, text, 128, 128);
                clearScreen(0);
                drawWrappedText(textSprites, canvasGraphics, text.getBytes(),
                        imageBuffer, 64, 64, 0, -1, 3);
                drawSoftKeys(212, 213);
                break;
            }
            case 5:
                updateLoading();
                break;
            case 6:
                clearScreen(0);
                // Screen 6 is the first loader. Each frame runs the step numbered by introStep,
                // then draws the progress bar below the loading text at y 112.
                drawGradient(255, 220, 195, 153, 83, 216);
                setFontIndex(buttonSprites, 0);
                drawText(buttonSprites, canvasGraphics, strings[187], 64, 112, 3);

                if (introStep == 0) {
                    randomInRange(270, 276);
                    newBadge = null;

                    // Releases the animation sets of indexes 0 to 7, except the two sides in play,
                    // together with the cache and background. System.gc() follows so that memory
                    // can be reclaimed before later steps load more sets.
                    for (int index = 0; index < 8; index++) {
                        if (index != bonusIndex &&
                                index != targetIndex) {
                            animationData[index] = null;
                        }
                    }

                    cache = null;
                    background = null;
                    System.gc();
                    drawWordBanner2();

                    // Sides 0, 1, 6 and 7 turn isSoundReady off, and any other bonusIndex turns it
                    // on.
                    if (bonusIndex == 0 || bonusIndex == 1 ||
                            bonusIndex == 6 || bonusIndex == 7) {
                        isSoundReady = false;
                    } else {
                        isSoundReady = true;
                    }

                    if (targetIndex == 0 || targetIndex == 1 ||
                            targetIndex == 6 || targetIndex == 7) {
                    }
                } else if (introStep == 1) {
                    // Step 1 picks clueTable, opens the "/i" index and loads three sprite sets
                    // from its entries 9, 12 and 11. Each set is loaded only if still null, so a
                    // set kept from an earlier visit is reused.
                    clueTable = pickTier2();
                    loadResourceIndex("/i");

                    if (backgroundLayer == null) {
                        backgroundLayer = loadResources();
                        loadLevel(backgroundLayer, getResourceEntry(9), 0);
                    }

                    if (bannerSprites == null) {
                        bannerSprites = loadResources();
                        loadLevel(bannerSprites, getResourceEntry(12), 0);
                    }

                    if (boardSprites == null) {
                        boardSprites = loadResources();
                        loadLevel(boardSprites, getResourceEntry(11), 0);
                    }
                } else if (introStep == 2) {
                    // The two question tables go to cpuTuning (hard set) and nineLetterWords
                    // (medium set). Screens 65 and 66 take answerWord from nineLetterWords.
                    cpuTuning = loadStringTable("/Questions_Hard00.str");
                    nineLetterWords = loadStringTable("/Questions_Medium00.str");
                } else if (introStep == 3) {
                    if (backgroundSprites == null) {
                        backgroundSprites = loadResources();
                        loadLevel(backgroundSprites,
                                getResourceEntry(10), 0);
                    }
                } else if (introStep == 4) {
                }

                else if (introStep == 5) {
                    // Step 5 closes the "/i" index and opens "/f".
                    clearResourceIndex();
                    loadResourceIndex("/f");
                } else if (introStep == 6) {
                    // Step 6 reads font.bin into an array sized by available(), with one read
                    // call. An exception is ignored, and fontData, still null if the stream was
                    // never opened, is stored anyway.
                    byte[] fontData = null;

                    try {
                        InputStream stream;
                        fontData = new byte[(stream = getClass()
                                .getResourceAsStream("/font.bin"))
                                .available()];
                        stream.read(fontData);
                        stream.close();
                    } catch (Exception ex) {

                    }

                    // The same array object goes into both slots.
                    digitSprite[2] = fontData;
                    hudLayer[2] = fontData;
                } else if (introStep == 7) {
                } else if (introStep == 8) {

                    clearResourceIndex();

                    if (!fullUnlocked) {
                        changeScreen(79);
                    } else {
                        changeScreen(50);
                    }

                    firstFrame = true;
                    redrawNeeded = false;
                    stateStartTime = System.currentTimeMillis();
                    counters[2] = 0;
                    phase = 0;
                    needsRedraw = true;
                }

                // introStep is advanced before the bar is drawn, so after step n the bar spans 20n
                // pixels centred on 64; after step 3 it runs from x 34 to 94. Its y is 3 pixels
                // below 112 plus the unsigned first byte of buttonSprites[6].
                introStep++;
                canvasGraphics.setColor(16383);
                canvasGraphics.fillRect(64 - introStep * 10,
                        112 + (((byte[]) buttonSprites[6])[0] & 255) + 3,
                        2 * introStep * 10, 2);

                // Once step 7 has run, introStep is 8 and the next screen is chosen. Locked play
                // with no result shown yet and no cpuTurn goes to screen 79, everything else to
                // screen 50. The match timer, counters[2] and phase are reset for it.
                if (introStep >= 8) {
                    if (!fullUnlocked && !introShown && !cpuTurn) {
                        changeScreen(79);
                    } else {
                        changeScreen(50);
                    }

                    firstFrame = true;
                    redrawNeeded = false;
                    stateStartTime = System.currentTimeMillis();
                    counters[2] = 0;
                    phase = 0;
                    introShown = false;
                    needsRedraw = true;
                }

                needsRedraw = true;
                break;
            case 7:
                try {
                    // After the first frame only the prompt strip is refreshed. The clip is
                    // narrowed to that strip, the backdrop and image are repainted through it, and
                    // the prompt is drawn again.
                    if (!firstFrame) {
                        canvasGraphics.setClip(-36, 98, 200, 16);
                        canvasGraphics.setClip(0, 99, 128,
                                getTileHeight(buttonSprites, 0));
                        drawGradient(255, 220, 195, 153, 83, 216);

                        if (background == null) {
                            loadSplash();
                        }

                        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the top centre of the
                        // image sits at 64, 25.
                        canvasGraphics.drawImage(background, 64, 25, 17);
                        String prompt = strings[191];
                        measureText(buttonSprites, prompt.getBytes());

                        // The prompt is drawn only while frame % 9 is 4 to 8, so it shows on 5 of
                        // every 9 frames.
                        if (frame % 9 > 3) {
                            drawText(buttonSprites, canvasGraphics, prompt, 64,
                                    99, 17);
                        }

                        frame++;
                        needsRedraw = true;
                    } else {

                        // The first frame uses the whole area and also draws strings[264] near the
                        // bottom in font 1, before switching back to font 0 for the prompt.
                        canvasGraphics.setClip(0, 0, 128, 128);
                        drawGradient(255, 220, 195, 153, 83, 216);

                        if (background == null) {
                            loadSplash();
                        }

                        canvasGraphics.drawImage(background, 64, 25, 17);
                        setFontIndex(buttonSprites, 1);
                        drawText(buttonSprites, canvasGraphics,
                                strings[264], 64, 125, 33);
                        setFontIndex(buttonSprites, 0);
                        String prompt = strings[191];
                        measureText(buttonSprites, prompt.getBytes());

                        if (frame % 9 > 3) {
                            drawText(buttonSprites, canvasGraphics, prompt,
                                    64, 99, 17);
                        }

                        frame++;
                        needsRedraw = true;
                        firstFrame = false;
                    }
                } catch (Exception ex) {
                    // Any exception while drawing makes the screen reload the splash data.
                    loadSplash();
                }

                break;
            case 8:
                // Screen 8 draws its soft keys and hands over at once to loader screen 39.
                drawSoftKeys(210, 210);
                changeScreen(39);
                break;
            case 9:
                hasExtraText = false;
                drawMenu(currentMenu, 1);
                break;
            case 10:
                drawMenu(digitKeyCodes, 2);
                break;
            case 11:
                drawMenu(arrowKeyCodes, 3);
                break;
            case 12:
                drawMenu(menuHelp, 4);
                break;
            case 13: {
                boolean closed;

                // Maps activeFrame to a portal key code. Several activeFrame values share one.
                if (activeFrame == 15 || activeFrame == 5) {
                    closed = MoreGamesMenu.shouldShow(23);
                } else if (activeFrame == 16 || activeFrame == 7) {
                    closed = MoreGamesMenu.shouldShow(24);
                } else if (activeFrame == 13 || activeFrame == 3) {
                    closed = MoreGamesMenu.shouldShow(21);
                } else if (activeFrame == 14 || activeFrame == 9) {
                    closed = MoreGamesMenu.shouldShow(32);
                } else if (activeFrame == 18 || activeFrame == 17 ||
                        activeFrame == 6) {
                    closed = MoreGamesMenu.shouldShow(25);
                } else if (activeFrame == 19) {
                    closed = MoreGamesMenu.shouldShow(26);
                } else {
                    closed = MoreGamesMenu.shouldShow(0);
                }

                // activeFrame is used up here, so later frames of this screen call shouldShow with 0.
                activeFrame = -1;

                // Once the portal closes, the game is reset and screen 8 starts the reload.
                if (closed) {
                    resetGame();
                    changeScreen(8);
                }

                // The portal is drawn on every frame, including the frame on which it reports
                // closed and the game is reset.
                MoreGamesMenu.draw(canvasGraphics);
                needsRedraw = true;
                break;
            }
            case 14:
                drawMenu(menuSettings, 5);
                // After the menu, the clip is set to the bottom strip, one text line plus 2 pixels
                // high, where the backdrop is repainted under the soft keys. The line height is
                // the unsigned first byte of textSprites[6].
                canvasGraphics.setClip(
                        0,
                        128 - (((byte[]) textSprites[6])[0] & 255) - 2,
                        128,
                        (((byte[]) textSprites[6])[0] & 255) + 2);
                drawGradient(255, 220, 195, 153, 83, 216);

                // The length check runs first, so charAt(1) is read only for names of at least 3
                // characters. When bufferSize is 1, the name is short or has '#' second, and
                // scoreTable[0][0] is -1, the left soft key is entry 210; otherwise it is 211.
                if (bufferSize == 1 &&
                        (playerName2.length() < 3 ||
                                playerName2.charAt(1) == '#') &&
                        scoreTable[0][0] == -1) {
                    drawSoftKeys(210, 206);
                } else {
                    drawSoftKeys(211, 206);
                }

                break;
            case 15:
                if (clearPending) {
                    clearPending = false;
                    drawFrameBackground();
                }

                // The first about frame loads the table, keeps entries 1 to 115 and drops the rest
                // of the raw table. confirmKeyCode then becomes the scroll offset, starting 78
                // pixels down.
                if (aboutStep == 0) {
                    aboutRaw = loadStringTable("/aboutmaster00.str");
                    aboutLines = new String[115];

                    for (int line = 1; line < 116; line++) {
                        aboutLines[line - 1] = aboutRaw[line];
                    }

                    aboutRaw = null;
                    aboutStep = 1;
                    confirmKeyCode = 78;
                    cancelKeyCode = 0;
                    drawFrameBackground();
                    drawSoftKeys(210, 206);
                } else if (aboutStep == 1) {
                    // Each scroll frame clears and clips a window from y 32 down by 64 pixels plus
                    // one text line, so lines only appear inside it.
                    canvasGraphics.setColor(0);
                    canvasGraphics.fillRect(0, 32, 128,
                            64 + (((byte[]) textSprites[6])[0] & 255));
                    canvasGraphics.setClip(0, 32, 128,
                            64 + (((byte[]) textSprites[6])[0] & 255));
                    String version = GloftCTDN.midlet
                            .getAppProperty("MIDlet-Version");

                    for (int line = 0; line < aboutLines.length; line++) {
                        int lineY;

                        // the list has scrolled past its end once the fifth-last line leaves the top
                        if ((lineY = confirmKeyCode + line * 12) < 32 &&
                                line == aboutLines.length - 5) {
                            isPortrait = true;
                        }

                        // A line's y is the offset plus 12 pixels per line, and only lines with y
                        // from 32 to 96 are drawn. The local lineY hides the static lineY field
                        // inside this loop.
                        if (lineY >= 32 && lineY <= 96) {
                            String text = aboutLines[line];

                            if (line == 8) {
                                text = new StringBuffer().append(text)
                                        .append(version).toString();
                            }

                            // A line whose stored text ends in '~' is drawn in font 3 with its
                            // last character removed. Other lines use font 0.
                            if (aboutLines[line].endsWith("~")) {
                                setFontIndex(textSprites, 3);
                                text = text.substring(0, text.length() -
                                        1);
                            } else {
                                setFontIndex(textSprites, 0);
                            }

                            drawText(textSprites, canvasGraphics, text, 64,
                                    lineY, 17);
                        }
                    }

                    if (cancelKeyCode == 0) {
                        // The offset falls by 4 pixels per frame. The fifth-last line is index
                        // 110, at y 78 + 1320 - 4k after k frames. It first drops below 32 on the
                        // 343rd scroll frame, after which the screen hands over to screen 9.
                        confirmKeyCode -= 4;
                        cancelKeyCode = 0;
                    } else {
                        cancelKeyCode++;
                    }

                    canvasGraphics.setClip(0, 0, 128, 128);
                    drawSoftKeys(210, 206);

                    // The hand-over frees aboutLines and sets firstFrame, so screen 9 starts on
                    // its first frame.
                    if (isPortrait) {
                        isPortrait = false;
                        firstFrame = true;
                        changeScreen(9);
                        needsRedraw = true;
                        aboutLines = null;
                    }
                }

                needsRedraw = true;
                break;
            case 16:
                drawIntro();
                break;
            case 20:
                drawMenu(menuBets, 14);
                break;
            case 21:
            case 22:
                drawHelpText();
                break;
            case 23: {
                // Screen 23 draws the score table in a single frame. It opens the "/sc" index,
                // reads row and column positions from element 0 of layout entry 1, and adds 64 to
                // each.
                loadResourceIndex("/sc");
                Object[] layout;
                loadLevel(layout = loadResources(),
                        getResourceEntry(1), 0);
                rowTop = 64 + getSpriteY(layout, 0, 1);
                colNum = 64 + getSpriteX(layout, 0, 1);
                colWord = 64 + getSpriteX(layout, 0, 2);
                colScore1 = 64 + getSpriteX(layout, 0, 3);
                colScore2 = 64 + getSpriteX(layout, 0, 4);
                lineY = 64 + getSpriteY(layout, 0, 5);
                combo = 64 + getSpriteY(layout, 0, 6);
                comboTimer = 64 + getSpriteY(layout, 0, 7);
                // The row pitch is the distance between the first two row positions. With rows at
                // y 30 and 38 the pitch is 8, and rank 3, at index 2, is drawn at y 46.
                highestLevel = comboTimer - combo;
                clearResourceIndex();
                drawRankHeader();
                clearScreen(0);
                setFontIndex(buttonSprites, 0);
                drawText(buttonSprites, canvasGraphics, strings[221],
                        colNum, rowTop, 20);
                drawText(buttonSprites, canvasGraphics, strings[222],
                        colWord, rowTop, 20);
                // The last two headers sit 5 and 6 pixels left of their columns.
                drawText(buttonSprites, canvasGraphics, strings[255],
                        colScore1 - 5, rowTop, 20);
                drawText(buttonSprites, canvasGraphics, strings[256],
                        colScore2 - 6, rowTop, 20);
                canvasGraphics.setColor(16777215);
                canvasGraphics.drawLine(0, lineY, 128, lineY);
                setFontIndex(buttonSprites, 0);

                // All ten ranks are drawn. A rank with no name shows its number and dashes in the
                // other three columns.
                for (int rank = 0; rank < 10; rank++) {
                    if (rankNames[rank] != null) {
                        drawText(buttonSprites, canvasGraphics,
                                new StringBuffer().append("").append(rank + 1)
                                        .toString(),
                                colNum, combo + rank * highestLevel, 20);
                        drawText(buttonSprites, canvasGraphics,
                                rankNames[rank].toUpperCase(),
                                colWord, combo + rank * highestLevel, 20);
                        drawText(buttonSprites, canvasGraphics,
                                new StringBuffer().append("").append(rankScores[rank])
                                        .toString(),
                                colScore1, combo + rank * highestLevel, 20);
                        drawText(buttonSprites, canvasGraphics,
                                new StringBuffer().append("").append(rankCounts[rank])
                                        .toString(),
                                colScore2, combo + rank * highestLevel, 20);
                    } else {
                        drawText(buttonSprites, canvasGraphics,
                                new StringBuffer().append("").append(rank + 1)
                                        .toString(),
                                colNum, combo + rank * highestLevel, 20);
                        drawText(buttonSprites, canvasGraphics, "----", colWord,
                                combo + rank * highestLevel, 20);
                        drawText(buttonSprites, canvasGraphics, "---",
                                colScore1, combo + rank * highestLevel, 20);
                        drawText(buttonSprites, canvasGraphics, "---",
                                colScore2, combo + rank * highestLevel, 20);
                    }
                }

                drawSoftKeys(210, 206);
                // Unlike most screens, this one leaves needsRedraw false after drawing.
                needsRedraw = false;
                break;
            }
            case 24:
                paintGame();
                break;
            case 28:
                drawOptions(menuHelp, 4);
                break;
            case 32:
                drawOptions(menuDirs, 208);
                break;
            case 33:
                showTitleScreen();
                needsRedraw = true;
                break;
            case 35:
                drawResultScreen2();
                break;
            case 38:
                // Screen 38 shows the round card. It has no timer, so after phase 0 draws the card
                // the screen waits until firstFrame is true again; phase 1 then calls
                // advanceLevel.
                if (firstFrame) {
                    if (redrawNeeded) {
                        // A redraw steps phase back, so the card is drawn again instead of
                        // advancing.
                        phase--;
                    }

                    if (phase == 0) {
                        clearScreen(0);
                        drawBottomBar();
                        drawLevel(backgroundSprites, canvasGraphics, 1, 64, 64,
                                0);
                        setFontIndex(textSprites, 0);
                        canvasGraphics.setColor(5464243);
                        canvasGraphics.fillRect(8, 16, 112, 105);
                        canvasGraphics.setColor(0, 0, 0);
                        canvasGraphics.drawRect(8, 16, 112, 105);
                        // The banner sits above the side-0 picture. Its y is 64, less two thirds
                        // of that picture's height, less the banner height, less 2. Both pictures
                        // and names are placed using the side-0 picture's height, so they line up.
                        drawLevel(bannerSprites, canvasGraphics, 6, 32,
                                64 - measureHeight(animationData[bonusIndex], 0) *
                                        2 / 3 -
                                        measureHeight(bannerSprites, 6) -
                                        2, 0);
                        drawLevel(animationData[bonusIndex], canvasGraphics, 0, 32,
                                64 + measureHeight(animationData[bonusIndex], 0) / 3,
                                0);
                        drawLevel(animationData[targetIndex], canvasGraphics, 0,
                                96,
                                64 + measureHeight(animationData[bonusIndex], 0) / 3,
                                0);

                        // The heading is strings[41] in locked play or strings[42] otherwise,
                        // followed by attempts.
                        if (!fullUnlocked) {
                            drawLabel(textSprites,
                                    new StringBuffer().append(
                                            strings[41].toUpperCase())
                                            .append(" ").append(attempts)
                                            .toString(),
                                    64, 22, 3);
                        } else {
                            drawLabel(textSprites,
                                    new StringBuffer().append(
                                            strings[42].toUpperCase())
                                            .append(" ").append(attempts)
                                            .toString(),
                                    64, 22, 3);
                        }

                        drawLabel(textSprites, playerName2.toUpperCase(), 32,
                                64 +
                                        measureHeight(animationData[bonusIndex], 0) / 3 + 2,
                                17);
                        drawLabel(textSprites, wordList[targetIndex].toUpperCase(),
                                96,
                                64 +
                                        measureHeight(animationData[bonusIndex], 0) / 3 + 2,
                                17);
                        setFontIndex(textSprites, 3);
                        // Each side's total is drawn in font 3, three tile heights below the top
                        // of the names.
                        drawLabel(textSprites,
                                new StringBuffer().append("").append(bestScores[0])
                                        .toString(),
                                32,
                                64 +
                                        measureHeight(animationData[bonusIndex], 0) /
                                                3 +
                                        3 * getTileHeight(textSprites, 2),
                                3);
                        drawLabel(textSprites,
                                new StringBuffer().append("").append(bestScores[1])
                                        .toString(),
                                96,
                                64 +
                                        measureHeight(animationData[bonusIndex], 0) /
                                                3 +
                                        3 * getTileHeight(textSprites, 2),
                                3);
                        setFontIndex(textSprites, 0);
                        String remaining;

                        // Remaining tries are 3 - attempts. Attempts 0 reads "3 " plus
                        // strings[254], attempts 1 reads "2 " plus strings[254], and 2 or more
                        // read "1 " plus strings[253]. The text is wrapped into imageBuffer, then
                        // built again for drawLabel.
                        if (!fullUnlocked) {
                            remaining = 3 - attempts > 1 ?
                                    new StringBuffer().append(3 - attempts)
                                            .append(" ")
                                            .append(strings[254]).toString() :
                                    new StringBuffer().append("1 ")
                                            .append(strings[253]).toString();
                            imageBuffer = wrapText(textSprites, remaining, 64, 106);
                            drawLabel(textSprites, 3 - attempts > 1 ?
                                    new StringBuffer().append(3 - attempts)
                                            .append(" ")
                                            .append(strings[254]).toString() :
                                    new StringBuffer().append("1 ")
                                            .append(strings[253]).toString(),
                                    64, 106, 3);
                        }

                        setFontIndex(textSprites, 0);

                        // In locked play, introDone is cleared and the player status is synced
                        // each time the card is drawn.
                        if (!fullUnlocked) {
                            introDone = false;
                            syncPlayerStatus(true);
                        }

                        drawSoftKeys(207, 210);
                    } else if (phase == 1) {
                        // advanceLevel chooses the next screen. phase -1 and firstFrame false
                        // become phase 0 and firstFrame true after the increment and toggle below.
                        advanceLevel();
                        phase = -1;
                        firstFrame = false;
                    }

                    phase++;
                    setFontIndex(textSprites, 0);
                    // Toggling instead of clearing leaves firstFrame false after phase 0 and true
                    // after phase 1.
                    firstFrame = !firstFrame;
                }

                if (redrawNeeded) {
                    redrawNeeded = false;
                }

                needsRedraw = true;
                break;
            case 39:
                clearScreen(0);
                drawText(buttonSprites, canvasGraphics, strings[187], 64,
                        112, 3);

                // Screen 39 is the ten-step loader used before the menu or a summary. Step 0 drops
                // the match sprite sets and hint pages and, in unlocked play, clears playerName2.
                if (introStep == 0) {
                    bannerSprites = null;
                    buttonLabels = null;
                    hintLinesA = null;
                    hintLinesB = null;
                    backgroundLayer = null;
                    boardSprites = null;
                    backgroundSprites = null;
                    introDone = false;

                    if (fullUnlocked) {
                        playerName2 = "";
                    }

                    isSoundReady = true;
                    System.gc();
                } else if (introStep == 2) {
                    // Step 2 loads the NEW badge image unless gameOver is set. A failed load is
                    // ignored and leaves newBadge null.
                    if (!gameOver) {
                        try {
                            if (newBadge == null) {
                                newBadge = Image.createImage("/NEW.png");
                            }
                        } catch (Exception ex) {

                        }
                    }

                    clearResourceIndex();
                } else if (introStep == 3) {
                    loadResourceIndex("/i");

                    // Step 3 loads nine animation sets, one per entry listed in the first nine
                    // allKeyCodes values, plus the badge set from entry 14, then closes the index.
                    for (int index = 0; index < 9; index++) {
                        animationData[index] = loadResources();
                        loadLevel(animationData[index],
                                getResourceEntry(
                                        allKeyCodes[index]),
                                0);
                    }

                    badgeSprites = loadResources();
                    loadLevel(badgeSprites, getResourceEntry(14), 0);
                    clearResourceIndex();
                } else if (introStep == 10) {
                    if (introShown) {
                        redrawNeeded = false;
                        firstFrame = true;
                        counters[0] = 0;
                        counters[1] = 0;
                        changeScreen(49);
                    } else {
                        playSound(0);
                        changeScreen(9);
                        firstFrame = true;
                    }
                }

                introStep++;
                canvasGraphics.setColor(16383);
                canvasGraphics.fillRect(64 - introStep * 10,
                        112 + (((byte[]) buttonSprites[6])[0] & 255) + 3,
                        2 * introStep * 10, 2);

                // After step 9, introStep is 10. If a result was shown, screen 49 follows with
                // counters 0 and 1 cleared. Otherwise sound 0 plays and screen 9 opens.
                if (introStep >= 10) {
                    if (introShown) {
                        firstFrame = true;
                        counters[0] = 0;
                        counters[1] = 0;
                        changeScreen(49);
                    } else {
                        playSound(0);
                        changeScreen(9);
                        firstFrame = true;
                    }
                }

                needsRedraw = true;
                break;
            case 48:
                drawBoard();
                break;
            case 49:
                if (introShown) {
                }

                drawSummary();
                needsRedraw = true;
                break;
            case 50:
                // Screen 50 opens a match. A redraw steps phase back and resumes the timer from
                // elapsedTime. The clamp below stops a redraw of phase 0 from leaving phase
                // negative.
                if (redrawNeeded) {
                    phase--;
                    stateStartTime = System.currentTimeMillis() - elapsedTime;
                    firstFrame = true;
                }

                if (phase < 0) {
                    phase = 0;
                }

                if (firstFrame) {
                    commandId = -1;

                    // Phase 0 draws the backdrop and top bar and shows strings[69]. The next
                    // trigger, 5000 ms later, moves to screen 51.
                    if (phase == 0) {
                        canvasGraphics.setClip(0, 0, 128, 128);
                        drawBackdrop(false);
                        drawTopBar(3, true);
                        hasBonus2 = false;
                        setMessage(strings[69], 8);

                        if (redrawNeeded && scrollPos == 0) {
                            scrollPos = hintText.length();
                        }

                        // Unlocked play starts each match with zero totals and zero round points
                        // for both sides.
                        if (fullUnlocked) {
                            bestScores[0] = 0;
                            bestScores[1] = 0;
                            cursorPos[0] = 0;
                            cursorPos[1] = 0;
                        }

                        // gridData[attempts - 1] is read only in locked play, because the || stops
                        // at fullUnlocked. bonus and attempts go back to 0 when bonus has run past
                        // that row.
                        if (fullUnlocked || bonus > gridData[attempts - 1].length) {
                            bonus = 0;
                            attempts = 0;
                        }

                        // Sound 22 and a fresh start time apply only to a new entry. A redraw
                        // keeps the time already spent.
                        if (!redrawNeeded) {
                            stateStartTime = System.currentTimeMillis();
                            playSound(22);
                        }

                        blinkCounter = 5000L;
                    } else {
                        // Any later trigger hands over to screenId + 1, screen 51.
                        changeScreen(screenId + 1);
                        phase = -1;
                        firstFrame = true;
                        counters[2] = 0;
                    }

                    phase++;
                    firstFrame = false;
                }

                elapsedTime = System.currentTimeMillis() - stateStartTime;

                // The next step fires once the time passes blinkCounter. stateStartTime is not
                // reset here, so a later step's blinkCounter counts from the same start unless
                // that step resets it.
                if (System.currentTimeMillis() - stateStartTime >
                        blinkCounter) {
                    firstFrame = true;
                }

                paintText();
                redrawNeeded = false;
                drawSoftKeys(210, 208);
                needsRedraw = true;
                break;
            case 51:
                // A redraw of screen 51 repaints the menu backdrop and banner first, then reruns
                // the step in progress.
                if (redrawNeeded) {
                    drawStartMenu();
                    drawBanner(3);
                    phase--;
                    firstFrame = true;
                    stateStartTime = System.currentTimeMillis() - elapsedTime;
                }

                if (firstFrame) {
                    // Case 0 picks randomIndex and, after phase++, falls through into case 1. One
                    // trigger runs both cases, and the shared increment leaves phase at 2.
                    switch (phase) {
                        case 0:
                            drawStartMenu();
                            drawBanner(3);
                            randomIndex = randomBelow(2);
                            phase++;
                        case 1:
                            if (!redrawNeeded) {
                                stateStartTime = System.currentTimeMillis();
                            }

                            commandId = 2;
                            setMessage(strings[126], 24);
                            // Case 2 raises blinkCounter to 7000 without resetting the start, so
                            // its message stays up about 3000 ms after the first message's 4000
                            // ms.
                            blinkCounter = 4000L;
                            break;
                        case 2:
                            commandId = 4;
                            drawBanner(3);

                            if (!redrawNeeded) {
                                playSound(21);
                            }

                            setMessage(randomIndex == 0 ? strings[127] :
                                    strings[128], 24);
                            blinkCounter = 7000L;
                            break;
                        default:
                            // After case 2, the screen moves on to screen 52.
                            changeScreen(screenId + 1);
                            phase = -1;
                            firstFrame = true;
                            counters[2] = 0;
                    }

                    phase++;
                    firstFrame = false;
                }

                if (redrawNeeded && scrollPos == 0) {
                    scrollPos = hintText.length();
                }

                elapsedTime = System.currentTimeMillis() - stateStartTime;

                if (System.currentTimeMillis() - stateStartTime >
                        blinkCounter) {
                    firstFrame = true;
                }

                paintText();
                drawSoftKeys(210, 208);

                if (redrawNeeded) {
                    redrawNeeded = false;
                }

                needsRedraw = true;
                break;
            case 52:
                // Screen 52 follows the same pattern. Case 0 falls into case 1 with 3500 ms, and
                // case 2 extends the same timer to 8000 ms, so its message shows for about 4500
                // ms.
                if (firstFrame) {
                    if (redrawNeeded) {
                        drawWordBannerAt(0);
                        drawBanner(3);
                        phase--;
                        stateStartTime = System.currentTimeMillis() -
                                elapsedTime;
                    }

                    switch (phase) {
                        case 0:
                            drawWordBannerAt(0);
                            commandId = 2;
                            drawBanner(3);
                            phase++;
                        case 1:
                            setMessage(strings[50], 24);

                            if (!redrawNeeded) {
                                stateStartTime = System.currentTimeMillis();
                            }

                            blinkCounter = 3500L;
                            break;
                        case 2:
                            commandId = 4;
                            drawBanner(3);
                            // The message is chosen afresh each time this step runs, so a redraw
                            // may show the other of the two.
                            setMessage(randomBelow(2) == 0 ? strings[51] :
                                    strings[52], 24);
                            blinkCounter = 8000L;
                            break;
                        default:
                            // The default step runs every frame once the 8000 ms have passed. With
                            // counters[2] starting from 0, it draws four slider frames (counts 1
                            // to 4), then on the fifth calls advanceLevel and resets counters[2]
                            // and activeFrame.
                            canvasGraphics.setClip(0, 0, 128, 128);

                            if (counters[2] <= 3) {
                                setMessage("", 24);
                                counters[2]++;
                                drawSliderLines(0, 0, 128, 128, counters[2],
                                        true);
                            } else {
                                advanceLevel();
                                phase = -1;
                                firstFrame = true;
                                counters[2] = 0;
                                activeFrame = -1;
                            }
                    }

                    phase++;
                    firstFrame = false;
                }

                elapsedTime = System.currentTimeMillis() - stateStartTime;

                // This screen uses >=, so a step also fires when the elapsed time equals
                // blinkCounter exactly.
                if (System.currentTimeMillis() - stateStartTime >=
                        blinkCounter) {
                    firstFrame = true;
                }

                if (redrawNeeded && scrollPos == 0) {
                    scrollPos = hintText.length();
                }

                paintText();
                drawSoftKeys(210, 208);

                if (redrawNeeded) {
                    redrawNeeded = false;
                }

                needsRedraw = true;
                break;
            case 53:
                updateStartScreen2();
                needsRedraw = true;
                break;
            case 54:
                drawMainBackdrop2();
                needsRedraw = true;
                break;
            case 55:
                // Screen 55 introduces the round. Its first frame draws banner frame 0 over a
                // filled strip at y 61, and clears the round counters unless this is a redraw.
                if (firstFrame) {
                    counters[2] = 1;

                    if (!redrawNeeded) {
                        counters[0] = 0;
                        counters[1] = 0;
                    }

                    drawWordBanner(0);
                    canvasGraphics.setColor(8589000);
                    canvasGraphics.fillRect(3, 61, 125,
                            getTileFlags(bannerSprites, 0));
                    drawLevel(bannerSprites, canvasGraphics, 0, 64, 61, 0);
                    cursorPos[0] = 0;
                    cursorPos[1] = 0;
                    setFontIndex(textSprites, 0);
                    firstFrame = false;
                }

                // runRoundIntro runs on every frame. When it returns true, or phase is 1, the
                // screen hands over to screen 56 with repaintNeeded set.
                boolean introFinished = runRoundIntro();

                if (introFinished || phase == 1) {
                    repaintNeeded = true;
                    changeScreen(56);
                    phase = 0;
                    firstFrame = true;
                    counters[2] = 0;
                }

                drawSoftKeys(210, 208);
                redrawNeeded = false;
                needsRedraw = true;
                break;
            case 56:
                updateResultScreen();
                needsRedraw = true;
                break;
            case 57:
                // Screen 57 scores the number round and reports it in three timed messages.
                if (redrawNeeded) {
                    drawLevel(backgroundSprites, canvasGraphics, 1, 64, 64, 0);
                    drawWordBannerAt(0);
                    drawBanner(3);
                    stateStartTime = System.currentTimeMillis() - elapsedTime;
                }

                if (firstFrame) {
                    if (phase == 0) {
                        drawLevel(backgroundSprites, canvasGraphics, 1, 64, 64, 0);
                        drawWordBannerAt(0);
                        drawBanner(3);
                        commandId = 2;
                        // Side 1 scores 10 for an exact guess. If neither side is exact, the
                        // closer side scores 7 within 5 or 5 within 10, and on equal distance both
                        // do. For target 50 with guesses 46 and 58, the distances are 4 and 8, so
                        // cursorPos[0] becomes 7. If only side 0 is exact, neither entry is set
                        // here.
                        choices[1] = guessValue;

                        if (choices[1] == targetValue) {
                            cursorPos[1] = 10;
                        } else if (choices[0] != targetValue) {
                            if (Math.abs(choices[0] -
                                    targetValue) <
                                    Math.abs(choices[1] - targetValue)) {
                                if (Math.abs(choices[0] -
                                        targetValue) < 6) {
                                    cursorPos[0] = 7;
                                } else if (Math.abs(choices[0] -
                                        targetValue) < 11) {
                                    cursorPos[0] = 5;
                                }
                            } else if (Math.abs(choices[0] -
                                    targetValue) >
                                    Math.abs(choices[1] - targetValue)) {
                                if (Math.abs(choices[1] -
                                        targetValue) < 6) {
                                    cursorPos[1] = 7;
                                } else if (Math.abs(choices[1] -
                                        targetValue) < 11) {
                                    cursorPos[1] = 5;
                                }
                            } else if (Math.abs(choices[0] -
                                    targetValue) < 6) {
                                cursorPos[1] = 7;
                                cursorPos[0] = 7;
                            } else if (Math.abs(choices[0] -
                                    targetValue) < 11) {
                                cursorPos[1] = 5;
                                cursorPos[0] = 5;
                            }
                        }

                        // Side 0's result picks sound 6 with strings[53], or sound 7 with text
                        // that shows choices[0] in brackets followed by strings[39].
                        if (choices[0] == targetValue) {
                            playSound(6);
                            guessRecorded = true;

                            if (correctStreak <= 2) {
                                correctStreak++;
                            } else {
                                correctStreak = 0;
                                bonusEarned = true;
                            }

                            setMessage(new StringBuffer().append(
                                    playerName2.toUpperCase())
                                    .append(strings[53])
                                    .toString(), 24);
                        } else {
                            playSound(7);
                            guessRecorded = true;

                            if (focusIndex <= 2) {
                                focusIndex++;
                            } else {
                                focusIndex = 0;
                                isConfirmed = true;
                            }

                            setMessage(new StringBuffer().append(
                                    playerName2.toUpperCase())
                                    .append(strings[54])
                                    .append("[")
                                    .append(choices[0])
                                    .append("]")
                                    .append(strings[39]).toString(),
                                    24);
                        }

                        // The verdict step resets the start. Phase 1 then extends the wait to 5500
                        // ms and phase 2 to 9000 ms from this start, so those messages stay up
                        // about 2300 and 3500 ms.
                        stateStartTime = System.currentTimeMillis();
                        blinkCounter = 3200L;
                    } else if (phase == 1) {
                        counters[2] = 1;
                        drawBanner(3);
                        commandId = 2;
                        setMessage(new StringBuffer().append(
                                        wordList[targetIndex].toUpperCase())
                                        .append(strings[40]).toString(),
                                24);
                        blinkCounter = 5500L;
                    } else if (phase == 2) {
                        commandId = 4;
                        drawBanner(3);

                        if (choices[1] == targetValue) {
                            setMessage(strings[55], 24);
                        } else {
                            setMessage(new StringBuffer().append(strings[56])
                                            .append(" ").append("[")
                                            .append(choices[1]).append("]")
                                            .append(strings[39]).toString(),
                                    24);
                        }

                        blinkCounter = 9000L;
                    } else {
                        // The last step adds the round points to the match totals and moves on to
                        // screen 58.
                        bestScores[0] += cursorPos[0];
                        bestScores[1] += cursorPos[1];
                        changeScreen(screenId + 1);
                        phase = -1;
                        firstFrame = true;
                        counters[2] = 0;
                    }

                    phase++;
                    firstFrame = false;
                }

                elapsedTime = System.currentTimeMillis() - stateStartTime;

                if (System.currentTimeMillis() - stateStartTime >
                        blinkCounter) {
                    firstFrame = true;
                }

                paintText();
                drawSoftKeys(210, 208);
                redrawNeeded = false;
                needsRedraw = true;
                break;
            case 58:
                updateFrameStart();
                needsRedraw = true;
                break;
            case 59:
                updateOptionMenu();
                needsRedraw = true;
                break;
            case 60:
            case 68:
                // Screens 60 and 68 show the round summary. A redraw repaints the backdrop, the
                // top bar while phase is below 2, and advanceAnimation again when counters[1] is
                // above 0.
                if (redrawNeeded) {
                    drawBackdrop(false);

                    if (phase < 2) {
                        drawTopBar(3, true);
                    }

                    if (counters[1] > 0) {
                        advanceAnimation();
                    }
                }

                if (phase < 0) {
                    phase = 0;
                }

                if (firstFrame) {
                    commandId = -1;

                    switch (phase) {
                        case 0:
                            canvasGraphics.setClip(0, 0, 128, 128);
                            drawBackdrop(false);
                            drawTopBar(3, true);
                            // Phase 0 clears counters[1] and isDownPressed so the default step's
                            // animation starts over, and checks unlocks in locked play. It then
                            // falls through into case 1.
                            counters[1] = 0;
                            isDownPressed = false;

                            if (!fullUnlocked) {
                                checkUnlocks(true);
                            }

                            // With round type 2 the words typed in the last round are kept.
                            // Otherwise they are cleared.
                            if (roundType != 2) {
                                playerName = "";
                                inputText = "";
                            }

                            phase++;
                        case 1:
                            guessRecorded = false;

                            // With hardMode2 set, sound 19 plays on the first attempt and 18
                            // afterwards. Without it, sound 17 plays.
                            if (hardMode2) {
                                if (isFirstAttempt) {
                                    playSound(19);
                                    isFirstAttempt = false;
                                } else {
                                    playSound(18);
                                }
                            } else {
                                playSound(17);
                            }

                            // If both sides scored, strings[92] is shown. If one side scored, its
                            // name is shown with its points in brackets. If neither scored,
                            // roundType picks the message.
                            if (cursorPos[0] > 0 && cursorPos[1] > 0) {
                                setMessage(strings[92], 8);
                            } else if (cursorPos[0] > 0) {
                                setMessage(new StringBuffer().append(
                                                playerName2.toUpperCase())
                                                .append(strings[95]).append("[")
                                                .append(cursorPos[0]).append("]")
                                                .append(strings[94]).toString(),
                                        8);
                            } else if (cursorPos[1] > 0) {
                                setMessage(new StringBuffer().append(wordList[targetIndex].toUpperCase()).append(strings[95])
                                                .append("[").append(cursorPos[1])
                                                .append("]").append(strings[94])
                                                .toString(),
                                        8);
                            } else if (roundType == 2 || roundType == 1) {
                                setMessage(strings[92], 8);
                            } else if (roundType == 3) {
                                setMessage(strings[93], 8);
                            }

                            stateStartTime = System.currentTimeMillis();
                            blinkCounter = 3200L;
                            break;
                        case 2:
                            // In locked play, once bonus + 1 runs past the row for this attempt,
                            // strings[96] is shown. The wait then grows to 7700 ms from the
                            // summary's start.
                            if (!fullUnlocked &&
                                    bonus + 1 > gridData[attempts - 1].length) {
                                drawTopBar(3, true);
                                setMessage(strings[96], 8);
                                blinkCounter = 7700L;
                            }

                            break;
                        default:
                            // The default step repeats every frame. It calls advanceAnimation
                            // until that returns true, then draws four slider frames, then leaves
                            // for screen 38 in unlocked play or for the screen advanceLevel picks.
                            // Both typed words are cleared on the way out.
                            if (!isDownPressed) {
                                setMessage("", 24);
                                isDownPressed = advanceAnimation();
                                phase--;
                            } else if (counters[2] <= 3) {
                                setMessage("", 24);
                                counters[2]++;
                                drawSliderLines(0, 0, 128, 128, counters[2],
                                        true);
                            } else {
                                if (fullUnlocked) {
                                    changeScreen(38);
                                } else {
                                    advanceLevel();
                                }

                                playerName = "";
                                inputText = "";
                                phase = -1;
                                firstFrame = true;
                                counters[2] = 0;
                            }
                    }

                    phase++;
                    firstFrame = false;
                }

                if (System.currentTimeMillis() - stateStartTime >
                        blinkCounter) {
                    firstFrame = true;
                }

                paintText();
                drawSoftKeys(210, 208);
                redrawNeeded = false;
                needsRedraw = true;
                break;
            case 61:
                // Screen 61 starts a round, and introDone is set on each of its frames.
                introDone = true;

                if (redrawNeeded) {
                    drawBackdrop(false);

                    if (phase == 1) {
                        drawTopBar(3, true);
                    }

                    blinkCounter = 0L;
                    stateStartTime = System.currentTimeMillis() - elapsedTime;

                    // A redraw past phase 3 draws the two instruction lines again, with the pair
                    // chosen by roundType.
                    if (phase > 3) {
                        if (roundType == 3) {
                            setFontIndex(textSprites, 0);
                            drawLabel(textSprites, strings[31], 64, 23, 17);
                            drawLabel(textSprites, strings[32], 64, 33, 17);
                        } else {
                            setFontIndex(textSprites, 0);
                            drawLabel(textSprites, strings[29], 64, 23, 17);
                            drawLabel(textSprites, strings[30], 64, 33, 17);
                        }
                    }
                }

                if (phase < 0) {
                    phase = 0;
                }

                if (firstFrame) {
                    commandId = -1;

                    // Phase 0 repeats while counters[2] is at most 3, drawing slider frames 1 to 4
                    // when it starts from 0. blinkCounter 0 makes each frame a step. The next pass
                    // leaves phase alone, and the shared increment moves it to 1.
                    if (phase == 0) {
                        canvasGraphics.setClip(0, 0, 128, 128);
                        drawBackdrop(false);
                        stateStartTime = System.currentTimeMillis();
                        drawTopBar(3, true);
                        blinkCounter = 0L;
                        counters[0] = 0;
                        counters[1] = 0;
                        frame = 0;

                        if (counters[2] <= 3) {
                            drawBackdrop(false);
                            setMessage("", 24);
                            counters[2]++;
                            drawSliderLines(0, 0, 128, 128, counters[2],
                                    false);
                            phase--;
                        }
                    } else if (phase == 1) {
                        counters[2] = 1;
                        String message = strings[78];

                        // The message is built from strings[78], the word for the attempt number
                        // (79 to 83 for 1 to 5, 84 otherwise), strings[85], the word for bonus
                        // picked the same way, then strings[88] for round type 3 or strings[86]
                        // otherwise. Example: attempts 2 and bonus 3 use entries 78, 80, 85, 81,
                        // 86.
                        if (!fullUnlocked) {
                            message = attempts == 1 ?
                                    new StringBuffer().append(message)
                                            .append(strings[79]).toString() :
                                    attempts == 2 ?
                                            new StringBuffer().append(message)
                                                    .append(strings[80]).toString() :
                                            attempts == 3 ?
                                                    new StringBuffer().append(message)
                                                            .append(strings[81]).toString() :
                                                    attempts == 4 ?
                                                            new StringBuffer().append(message).append(strings[82]).toString() :
                                                            attempts == 5 ?
                                                                    new StringBuffer().append(message).append(strings[83]).toString() :
                                                                    new StringBuffer().append(message).append(strings[84]).toString();
                            message = new StringBuffer().append(message)
                                    .append(strings[85]).toString();
                            message = bonus == 1 ?
                                    new StringBuffer().append(message)
                                            .append(strings[79]).toString() :
                                    bonus == 2 ?
                                            new StringBuffer().append(message).append(strings[80]).toString() :
                                            bonus == 3 ?
                                                    new StringBuffer().append(message).append(strings[81]).toString() :
                                                    bonus == 4 ?
                                                            new StringBuffer().append(message).append(strings[82]).toString() :
                                                            bonus == 5 ?
                                                                    new StringBuffer().append(message).append(strings[83]).toString() :
                                                                    new StringBuffer().append(message).append(strings[84]).toString();

                            if (roundType == 3) {
                                message = new StringBuffer().append(message)
                                        .append(strings[88]).toString();
                            } else {
                                message = new StringBuffer().append(message)
                                        .append(strings[86]).toString();
                            }
                        } else {
                            // In unlocked play the message is strings[78] plus strings[79] when
                            // hasBonus is set, or strings[77] plus strings[84] otherwise. Both end
                            // with a space, strings[90] and strings[39].
                            if (hasBonus) {
                                message = new StringBuffer().append(message).append(strings[79]).append(" ").append(strings[90]).append(strings[39]).toString();
                            } else {
                                String prefix = strings[77];
                                message = new StringBuffer().append(prefix).append(strings[84]).append(" ").append(strings[90]).append(strings[39]).toString();
                            }
                        }

                        setMessage(message, 8);

                        if (hasBonus2) {
                            setMessage(strings[89], 8);
                        }

                        stateStartTime = System.currentTimeMillis();
                        blinkCounter = 7000L;
                    } else if (phase == 2) {
                        setMessage("", 24);
                        drawBackdrop(false);
                    } else if (phase == 3) {
                        // Phase 3 repeats for as long as updateStartScreen() returns true.
                        if (updateStartScreen()) {
                            setMessage("", 24);
                            phase--;
                        }
                    } else if (phase == 4) {
                        drawBackdrop(false);
                        setMessage("", 8);

                        // In round type 3 with hasBonus2 unset, only strings[32] is drawn, on the
                        // upper line.
                        if (roundType == 3) {
                            setFontIndex(textSprites, 0);

                            if (hasBonus2) {
                                drawLabel(textSprites, strings[31], 64, 23, 17);
                                drawLabel(textSprites, strings[32], 64, 33, 17);
                            } else {
                                drawLabel(textSprites, strings[32], 64, 23, 17);
                            }
                        } else {
                            setFontIndex(textSprites, 0);
                            drawLabel(textSprites, strings[29], 64, 23, 17);
                            drawLabel(textSprites, strings[30], 64, 33, 17);
                        }
                    } else if (phase == 5) {
                        // blink the prompt line
                        if (animFrame % 9 < 4) {
                            canvasGraphics.setClip(0, 96, 128,
                                    getTileHeight(textSprites,
                                            1) + 4);
                            drawBackdrop(false);
                            canvasGraphics.setClip(0, 0, 128, 128);
                        } else {
                            setFontIndex(textSprites, 3);
                            drawLabel(textSprites, strings[91], 64, 98, 17);
                            setFontIndex(textSprites, 0);
                        }

                        // Stepping back keeps the screen on phase 5, which runs every frame. The
                        // prompt strings[91] appears on 5 of every 9 frames and is wiped on the
                        // other 4.
                        phase--;
                    } else {
                        // The closing step clears the guess state, sets all nine slotValues to 2
                        // and resets the selection fields before choosing the play screen.
                        resetGuessState();
                        counters[0] = 0;
                        slotValues = new int[9];
                        isShuffled = false;
                        isDragging = false;
                        hasFocus = false;
                        cameraX = 0;
                        cameraZ = 0;
                        selectedPos = 0;

                        for (int slot = 0; slot < 9; slot++) {
                            slotValues[slot] = 2;
                        }

                        // Routing: fullUnlocked with hasBonus goes to screen 80 and uses up
                        // hasBonus. Locked play on attempt 1 also goes to 80. Otherwise roundType
                        // 3 goes to 62 and the rest to 63.
                        if (fullUnlocked && hasBonus) {
                            changeScreen(80);
                            hasBonus = false;
                        } else if (!fullUnlocked && attempts == 1) {
                            changeScreen(80);
                        } else if (roundType == 3) {
                            changeScreen(62);
                        } else {
                            changeScreen(63);
                        }

                        phase = -1;
                        firstFrame = true;
                        counters[2] = 0;
                    }

                    phase++;
                    firstFrame = false;
                }

                elapsedTime = System.currentTimeMillis() - stateStartTime;

                if (System.currentTimeMillis() - stateStartTime >
                        blinkCounter) {
                    firstFrame = true;
                }

                paintText();
                drawSoftKeys(210, 208);
                redrawNeeded = false;
                needsRedraw = true;
                break;
            case 62:
                // Screen 62 opens a round type 3 round. answerWord2 comes from pickClue and the
                // round counters are cleared, except on a redraw or when phase is 1.
                if (firstFrame) {
                    drawWordBanner(0);
                    canvasGraphics.setColor(8589000);
                    canvasGraphics.fillRect(3, 61, 125,
                            getTileFlags(bannerSprites, 11));
                    drawLevel(bannerSprites, canvasGraphics, 11, 64, 61, 0);

                    if (!redrawNeeded && phase != 1) {
                        answerWord2 = pickClue();
                        cursorPos[0] = 0;
                        cursorPos[1] = 0;
                        counters[0] = 0;
                        counters[1] = 0;
                        counters[2] = 1;
                    }

                    setFontIndex(textSprites, 0);
                    firstFrame = false;
                }

                // A redraw draws again the answer tiles revealed so far, counters[0] of them.
                // Tiles overlap by one pixel: with a 14-pixel tile, slot 3 starts at x 44 and its
                // letter is centred on x 51.
                if (redrawNeeded) {
                    setFontIndex(digitSprite, 0);

                    for (int slot = 0; slot < counters[0];
                            slot++) {
                        drawLevel(boardSprites, canvasGraphics, 10,
                                5 +
                                        slot * (measureWidth(boardSprites, 10) - 1),
                                75, 0);
                        drawLabel(digitSprite,
                                new StringBuffer().append("").append(answerWord2.charAt(slot))
                                        .toString().toUpperCase(),
                                5 +
                                        slot * (measureWidth(boardSprites, 10) - 1) +
                                        (measureWidth(boardSprites, 10) >> 1),
                                75 +
                                        (measureHeight(boardSprites, 10) >> 1), 3);
                    }
                }

                // revealAnswerLetters runs on every frame. When it returns true, or phase is 1,
                // both end flags are cleared and the screen hands over to screen 69.
                boolean revealed = revealAnswerLetters();

                if (revealed || phase == 1) {
                    isGameOver = false;
                    computerWon = false;
                    changeScreen(69);
                    phase = 0;
                    firstFrame = true;
                }

                drawSoftKeys(210, 208);
                needsRedraw = true;
                break;
            case 63:
                drawOptionsMenu();
                needsRedraw = true;
                break;
            case 64:
                if (phase < 0) {
                    phase = 0;
                }

                // Screen 64 is the typing round. A fresh entry clears the nine cooldowns, locks
                // all tiles, starts the timer, arms the time-up sound and clears the typed word. A
                // redraw resumes the timer instead.
                if (firstFrame) {
                    drawWordBanner(0);
                    setFontIndex(textSprites, 1);
                    setFontIndex(digitSprite, 0);
                    hintShown = false;

                    if (!redrawNeeded) {
                        lastKeyIndex = -1;
                        columnCount = -1;

                        for (int slot = 0; slot < 9; slot++) {
                            cooldowns[slot] = 0;
                            cellLocked[slot] = true;
                        }

                        isFirePressed = false;
                        stateStartTime = System.currentTimeMillis();
                        elapsedTime = System.currentTimeMillis() - stateStartTime;

                        if (roundType == 3) {
                            drawNumber(0, 124, 4, true);
                        }

                        introPending = true;
                        frame = 0;
                        firstIndex = frame;
                        phase = 0;
                        playerName = "";
                    } else {
                        stateStartTime = System.currentTimeMillis() - elapsedTime;
                    }

                    canvasGraphics.setColor(8589000);
                    canvasGraphics.fillRect(3, 61, 125,
                            getTileFlags(bannerSprites, 0));
                    drawLevel(bannerSprites, canvasGraphics, 0, 64, 61, 0);
                    // The input row sits at 75 - h + 35, where h is the height of board frame 10;
                    // the "- -35" adds 35. With h at 14, the row is at y 96.
                    drawLevel(boardSprites, canvasGraphics, 47, 64,
                            75 -
                                    measureHeight(boardSprites, 10) - -35, 0);
                    setFontIndex(buttonSprites, 0);
                    drawLabel(buttonSprites,
                            new StringBuffer().append("0 : ")
                                    .append(strings[205]).toString(),
                            4, 30, 20);
                    stateStartTime = System.currentTimeMillis() - elapsedTime;
                }

                // While gameOver2 is set, the frame draws the banner strip, soft keys and answer
                // line instead of the typing updates below.
                if (gameOver2) {
                    canvasGraphics.setClip(0, 0, 128, 28);
                    drawBanner(3);
                    scrollPos = hintText.length();
                    canvasGraphics.setClip(0, 0, 128, 128);
                    drawSoftKeys(203, 208);
                    canvasGraphics.setClip(0, 0, 128, 128);
                    drawAnswerLine();
                } else {
                    if (isDownPressed) {
                        canvasGraphics.setClip(0, 0, 128, 30);
                        drawWordBanner(0);

                        if (roundType == 3) {
                            drawNumber(0, 124, 4, true);
                        }

                        canvasGraphics.setClip(0, 0, 128, 128);
                        isDownPressed = false;
                    }

                    // The tile at index playerName.length(), just after the last typed letter, is
                    // erased. The clip is narrowed to that tile, and the strip and frame 47 are
                    // repainted through it. With 3 letters and a 14-pixel tile, the erased tile
                    // starts at x 44.
                    if (clipPending) {
                        int length = playerName.length();
                        canvasGraphics.setClip(5 +
                                        length *
                                                (measureWidth(boardSprites, 10) - 1),
                                75 -
                                        measureHeight(boardSprites, 10) - -
                                        35,
                                measureWidth(boardSprites, 10),
                                measureHeight(boardSprites, 10));
                        canvasGraphics.setColor(8589000);
                        canvasGraphics.fillRect(3, 61, 125,
                                getTileFlags(bannerSprites, 0));
                        drawLevel(bannerSprites, canvasGraphics, 0, 64, 61, 0);
                        drawLevel(boardSprites, canvasGraphics, 47, 64,
                                75 -
                                        measureHeight(boardSprites, 10) - -
                                        35,
                                0);
                        canvasGraphics.setClip(0, 0, 128, 128);
                        clipPending = false;
                    }

                    if (isFirePressed) {
                        drawLabel(textSprites, answerWord.toUpperCase(), 24, 2, 20);
                    }

                    drawSoftKeys(203, 208);
                }

                // A full draw shows all nine answer tiles, locked ones with frame 0 and the others
                // with frame 1, and board frame 30 marks the tile at index frame. Otherwise, with
                // repaintNeeded, only tile activeKey and the marker are drawn again.
                if (firstFrame) {
                    for (int slot = 0; slot < 9; slot++) {
                        if (cellLocked[slot]) {
                            setFontIndex(boardSprites, 0);
                            setFontIndex(digitSprite, 0);
                        } else {
                            setFontIndex(boardSprites, 1);
                            setFontIndex(digitSprite, 1);
                        }

                        drawLevel(boardSprites, canvasGraphics, 10,
                                5 +
                                        slot *
                                                (measureWidth(boardSprites, 10) - 1),
                                75, 0);
                        drawLabel(digitSprite,
                                new StringBuffer().append("").append(answerWord2.charAt(slot))
                                        .toString().toUpperCase(),
                                5 +
                                        slot *
                                                (measureWidth(boardSprites, 10) - 1) +
                                        (measureWidth(boardSprites, 10) >> 1),
                                75 +
                                        (measureHeight(boardSprites, 10) >> 1), 3);
                        setFontIndex(boardSprites, 0);
                        setFontIndex(digitSprite, 0);
                    }

                    drawLevel(boardSprites, canvasGraphics, 30, 5 +
                                    frame *
                                            (measureWidth(boardSprites, 10) - 1),
                            75, 0);
                } else if (repaintNeeded && activeKey != -1 && firstIndex != -1) {
                    if (cellLocked[activeKey]) {
                        setFontIndex(boardSprites, 0);
                        setFontIndex(digitSprite, 0);
                    } else {
                        setFontIndex(boardSprites, 1);
                        setFontIndex(digitSprite, 1);
                    }

                    drawLevel(boardSprites, canvasGraphics, 10, 5 +
                                    activeKey *
                                            (measureWidth(boardSprites, 10) - 1),
                            75, 0);
                    drawLabel(digitSprite,
                            new StringBuffer().append("").append(answerWord2.charAt(activeKey))
                                    .toString().toUpperCase(),
                            5 +
                                    activeKey *
                                            (measureWidth(boardSprites, 10) - 1) +
                                    (measureWidth(boardSprites, 10) >> 1),
                            75 + (measureHeight(boardSprites, 10) >> 1), 3);
                    setFontIndex(boardSprites, 0);
                    drawLevel(boardSprites, canvasGraphics, 30, 5 +
                                    frame *
                                            (measureWidth(boardSprites, 10) - 1),
                            75, 0);
                }

                setFontIndex(digitSprite, 3);

                // The typed letters go on the input row in font 3. A full draw shows all of them;
                // with repaintNeeded and a non-empty word, only the newest one is drawn.
                if (firstFrame) {
                    setFontIndex(boardSprites, 0);
                    setFontIndex(digitSprite, 3);

                    for (int slot = 0;
                         slot < playerName.length(); slot++) {
                        drawLevel(boardSprites, canvasGraphics, 10, 5 +
                                        slot *
                                                (measureWidth(boardSprites, 10) - 1),
                                75 -
                                        measureHeight(boardSprites, 10) - -
                                        35,
                                0);
                        drawLabel(digitSprite,
                                new StringBuffer().append("").append(playerName.charAt(slot))
                                        .toString().toUpperCase(),
                                5 +
                                        slot *
                                                (measureWidth(boardSprites, 10) - 1) +
                                        (measureWidth(boardSprites, 10) >> 1),
                                75 -
                                        measureHeight(boardSprites, 10) - -
                                        35 +
                                        (measureHeight(boardSprites, 10) >> 1),
                                3);
                    }
                } else if (repaintNeeded && playerName.length() != 0) {
                    int lastSlot = playerName.length() - 1;
                    setFontIndex(boardSprites, 0);
                    setFontIndex(digitSprite, 3);
                    drawLevel(boardSprites, canvasGraphics, 10, 5 +
                                    lastSlot *
                                            (measureWidth(boardSprites, 10) - 1),
                            75 -
                                    measureHeight(boardSprites, 10) - -
                                    35,
                            0);
                    drawLabel(digitSprite,
                            new StringBuffer().append("").append(playerName.charAt(lastSlot))
                                    .toString().toUpperCase(),
                            5 +
                                    lastSlot *
                                            (measureWidth(boardSprites, 10) - 1) +
                                    (measureWidth(boardSprites, 10) >> 1),
                            75 -
                                    measureHeight(boardSprites, 10) - -
                                    35 +
                                    (measureHeight(boardSprites, 10) >> 1),
                            3);
                }

                setFontIndex(digitSprite, 0);
                elapsedTime = System.currentTimeMillis() - stateStartTime;

                // Round type 3 shows a countdown from 90 seconds.
                if (!gameOver2 && roundType == 3) {
                    drawNumber((int) (90L - elapsedTime / 1000L), 124, 4,
                            true);
                }

                // Time limit in seconds: 90 for round type 3, otherwise 75 - 15 * (bufferStride -
                // 3). bufferStride 3, 4 and 5 give 75, 60 and 45 s.
                drawProgressBar(5, 67, 118, 5, (int) (elapsedTime / 1000L),
                        roundType == 3 ? 90 : 75 - 15 * (bufferStride - 3));

                // introPending makes sound 1 play only on the first frame at or past the limit.
                if (elapsedTime >= (roundType == 3 ? 90000 :
                        (75 - 15 * (bufferStride - 3)) * 1000) && introPending) {
                    playSound(1);
                    introPending = false;
                }

                // Strictly past the limit the round ends. The timer restarts and screen 65 begins
                // at phase 0 with isDownPressed set.
                if (elapsedTime > (roundType == 3 ? 90000 :
                        (75 - 15 * (bufferStride - 3)) * 1000)) {
                    stateStartTime = System.currentTimeMillis();

                    if (roundType == 3 && playerName.length() < 9) {
                    }

                    changeScreen(65);
                    phase = 0;
                    firstFrame = true;
                    gameOver2 = false;
                    isDownPressed = true;
                }

                redrawNeeded = false;

                if (firstFrame) {
                    firstFrame = false;
                }

                needsRedraw = true;
                break;
            case 65:
                // A redraw past phase 2 with round type 3 restarts at phase 0 with introStep 4.
                // That skips the loader and issues the result message again. Other round types step
                // phase back by one.
                if (redrawNeeded) {
                    drawLevel(backgroundSprites, canvasGraphics, 1, 64, 64, 0);
                    drawWordBannerAt(0);

                    if (phase > 2) {
                        if (roundType == 3) {
                            introStep = 4;
                            phase = 0;
                        } else {
                            phase--;
                        }
                    }

                    stateStartTime = System.currentTimeMillis() - elapsedTime;
                }

                if (firstFrame) {
                    if (phase == 0) {
                        drawLevel(backgroundSprites, canvasGraphics, 1, 64, 64, 0);
                        drawWordBannerAt(0);

                        if (introStep <= 3) {
                            drawText(buttonSprites, canvasGraphics,
                                    strings[257], 64, 100, 3);
                            canvasGraphics.setColor(0, 63, 255);
                            // step is a quarter of the panel width, 128 - 2 * cursorRow, and after
                            // loader step n the bar is (n + 1) * step wide, centred on 64. With
                            // cursorRow 4, step is 30, and step 1 gives a 60-pixel bar from x 34.
                            int step = (128 - 2 * cursorRow) / 4;
                            canvasGraphics.fillRect(64 -
                                            (introStep + 1) * (step / 2),
                                    mode + 20, (introStep + 1) * step, 2);

                            if (introStep == 0) {
                                drawSoftKeys(210, 210);

                                if (roundType != 3) {
                                    // Outside round type 3 the answer is from nineLetterWords, and
                                    // its page from loadWordPage(1 + wordIndex).
                                    answerWord = nineLetterWords[wordIndex];
                                    buttonLabels = loadWordPage(1 + wordIndex);
                                }
                            } else if (introStep == 1) {
                                if (roundType != 3) {
                                    hintLinesA = loadWordPage(0);
                                }
                            } else if (introStep == 2) {
                                if (roundType != 3) {
                                    hintLinesB = loadWordPage(1);
                                }
                            } else if (introStep == 3) {
                                firstFrame = true;
                            }

                            // Each loader step sets phase to -1 and firstFrame to true, so the
                            // shared increment returns phase to 0 and the next frame runs the next
                            // loader step. Once introStep is 4, phase 0 shows the result message
                            // instead.
                            introStep++;
                            firstFrame = true;
                            phase = -1;
                        } else {
                            commandId = 2;
                            drawBanner(3);

                            // Round type 2 builds side 1's word with makeHint. Locked play passes
                            // attempts as the level, and unlocked play passes the next cycleIndex.
                            if (roundType == 2) {
                                if (!fullUnlocked) {
                                    inputText = makeHint(attempts, playerName,
                                            buttonLabels);
                                } else {
                                    cycleIndex = (cycleIndex + 1) % 4 + 1;
                                    inputText = makeHint(cycleIndex, playerName,
                                            buttonLabels);
                                }
                            } else if (roundType == 3 && computerWon) {
                                // In round type 3 the other side's word is a prefix of answerWord,
                                // with its length from randomInRange(len - 1, len + 1).
                                inputText = answerWord.substring(0,
                                        randomInRange(answerWord.length() -
                                                        1,
                                                answerWord.length() + 1));
                            }

                            // The round type 2 message depends on the typed length: 0, 8, or
                            // anything else.
                            if (roundType == 2) {
                                if (playerName.length() == 0) {
                                    setMessage(strings[59], 24);
                                } else if (playerName.length() == 8) {
                                    setMessage(strings[58], 24);
                                } else {
                                    setMessage(strings[57], 24);
                                }
                            } else {
                                if (isGameOver &&
                                        playerName.length() < 9) {
                                    setMessage(new StringBuffer().append("p")
                                                    .append(strings[290]).toString(),
                                            24);
                                } else if (computerWon &&
                                        inputText.length() < 9) {
                                    setMessage(new StringBuffer().append("c")
                                                    .append(strings[290]).toString(),
                                            24);
                                } else {
                                    setMessage(new StringBuffer().append(computerWon
                                                            ? "c" : "p")
                                                    .append(strings[291]).toString(),
                                            24);
                                }

                                // Round type 3 sets phase to 3, so the next trigger skips phases 1
                                // and 2 and goes to the final step.
                                phase = 3;
                            }

                            // Phase 0 starts a 3200 ms wait. Later phases extend it to 5500 and
                            // 9000 ms from this same start.
                            stateStartTime = System.currentTimeMillis();
                            blinkCounter = 3200L;
                        }
                    } else if (phase == 1) {
                        // Outside round type 3, phase 1 shows strings[61] for about 2300 ms. Phase
                        // 2 then shows strings[63] when side 1's word has 8 letters, or
                        // strings[62] otherwise, for about 3500 ms.
                        counters[2] = 1;
                        drawBanner(3);
                        commandId = 2;
                        setMessage(strings[61], 24);
                        blinkCounter = 5500L;
                    } else if (phase == 2) {
                        commandId = 4;
                        drawBanner(3);

                        if (inputText.length() == 8) {
                            setMessage(strings[63], 24);
                        } else {
                            setMessage(strings[62], 24);
                        }

                        blinkCounter = 9000L;
                    } else {
                        setMessage("", 24);

                        // With round type 3 the round ends here when isGameOver or computerWon is
                        // set and that side's word is shorter than 9 letters. Otherwise screen 67
                        // compares the words.
                        if (roundType == 3 &&
                                (isGameOver && playerName.length() < 9 ||
                                        computerWon && inputText.length() < 9)) {
                            if (fullUnlocked) {
                                changeScreen(38);
                            } else {
                                advanceLevel();
                            }

                            playerName = "";
                            inputText = "";
                            phase = -1;
                            firstFrame = true;
                            counters[2] = 0;
                        } else {
                            changeScreen(67);
                        }

                        // These assignments also cover the route to screen 67, so that screen
                        // starts at phase 0 with firstFrame set.
                        phase = -1;
                        firstFrame = true;
                        counters[2] = 0;
                    }

                    phase++;
                    firstFrame = false;
                }

                elapsedTime = System.currentTimeMillis() - stateStartTime;

                if (System.currentTimeMillis() - stateStartTime >
                        blinkCounter) {
                    firstFrame = true;
                }

                paintText();
                drawSoftKeys(210, 208);
                redrawNeeded = false;
                needsRedraw = true;
                break;
            case 66: {
                // Screen 66 runs the same four loader steps as screen 65 over a filled panel, one
                // per frame, without changing screen itself.
                if (firstFrame) {
                    drawStartMenu();
                    setFontIndex(buttonSprites, 0);
                    firstFrame = false;
                }

                canvasGraphics.setColor(1847656);
                canvasGraphics.fillRect(cursorRow, mode,
                        128 - 2 * cursorRow + 1, boardHeight);
                drawText(buttonSprites, canvasGraphics, strings[257], 64, 100, 3);
                canvasGraphics.setColor(0, 63, 255);
                // Same bar formula as on screen 65, drawn every frame.
                int step = (128 - 2 * cursorRow) / 4;
                canvasGraphics.fillRect(64 -
                                (introStep + 1) * (step / 2),
                        mode + 20, (introStep + 1) * step, 2);

                if (introStep == 0) {
                    drawSoftKeys(210, 210);

                    if (roundType != 3) {
                        answerWord = nineLetterWords[wordIndex];
                        buttonLabels = loadWordPage(1 + wordIndex);
                    }
                } else if (introStep == 1) {
                    if (roundType != 3) {
                        hintLinesA = loadWordPage(0);
                    }
                } else if (introStep == 2) {
                    if (roundType != 3) {
                        hintLinesB = loadWordPage(1);
                    }
                } else if (introStep == 3) {
                    firstFrame = true;
                }

                introStep++;
                needsRedraw = true;
                break;
            }
            case 67:
                if (redrawNeeded) {
                    // A redraw in phases 3, 6, 9 or above 11 clears firstFrame, so the redraw does
                    // not fire a step early.
                    if (phase == 3 || phase == 6 || phase == 9 ||
                            phase > 11) {
                        firstFrame = false;
                    }

                    // The wait phases 5, 8 and 11, while counters[2] is at most 10, rebuild the
                    // tile rows from pendingText. So do the animation phases 4, 7 and 10, but only
                    // once charIndex has reached the end of pendingText. Other phases repaint the
                    // backdrop and banner.
                    if (phase != 5 && phase != 8 && phase != 11 ||
                            counters[2] > 10) {
                        if (phase != 4 && phase != 7 && phase != 10) {
                            drawStartMenu();
                            drawBanner(3);
                        } else {
                            counters[0] = -1;
                            resetGuessState2();

                            if (charIndex >= pendingText.length()) {
                                String letters = answerWord2.toUpperCase();
                                String word = pendingText.toUpperCase();
                                setFontIndex(boardSprites, 0);
                                setFontIndex(digitSprite, 0);

                                // All nine tiles are locked first. Each letter of the word then
                                // unlocks the index that findUnmatchedIndex returns for it given
                                // the current cellLocked, and is drawn on the input row. Finally,
                                // the unlocked answer tiles are drawn with frame 1.
                                for (int slot = 0; slot < 9; slot++) {
                                    cellLocked[slot] = true;
                                }

                                for (int pos = 0; pos < word.length(); pos++) {
                                    cellLocked[findUnmatchedIndex(word.charAt(pos),
                                            letters, cellLocked)] = false;
                                    drawLevel(boardSprites, canvasGraphics, 10,
                                            5 +
                                                    pos *
                                                            (measureWidth(boardSprites, 10) - 1),
                                            75 -
                                                    measureHeight(boardSprites, 10) - -
                                                    35,
                                            0);
                                    drawLabel(digitSprite,
                                            new StringBuffer().append("").append(word.charAt(pos))
                                                    .toString(), 5 +
                                                    pos *
                                                            (measureWidth(boardSprites, 10) - 1) +
                                                    (measureWidth(boardSprites, 10) >>
                                                            1), 75 -
                                                    measureHeight(boardSprites, 10) - -
                                                    35 +
                                                    (measureHeight(boardSprites, 10) >> 1),
                                            3);
                                }

                                for (int slot = 0; slot < 9; slot++) {
                                    if (!cellLocked[slot]) {
                                        setFontIndex(boardSprites, 1);
                                        setFontIndex(digitSprite, 1);
                                    }

                                    drawLevel(boardSprites, canvasGraphics, 10,
                                            5 +
                                                    slot *
                                                            (measureWidth(boardSprites, 10) - 1),
                                            75, 0);
                                    drawLabel(digitSprite,
                                            new StringBuffer().append("").append(letters.charAt(slot))
                                                    .toString(), 5 +
                                                    slot *
                                                            (measureWidth(boardSprites, 10) - 1) +
                                                    (measureWidth(boardSprites, 10) >>
                                                            1),
                                            75 +
                                                    (measureHeight(boardSprites, 10) >> 1),
                                            3);
                                    setFontIndex(boardSprites, 0);
                                    setFontIndex(digitSprite, 0);
                                }
                            }
                        }
                    } else {
                        // Same rebuild as above, done for the wait phases without the charIndex
                        // check.
                        resetGuessState2();
                        String letters = answerWord2.toUpperCase();
                        String word = pendingText.toUpperCase();
                        setFontIndex(boardSprites, 0);
                        setFontIndex(digitSprite, 0);

                        for (int slot = 0; slot < 9; slot++) {
                            cellLocked[slot] = true;
                        }

                        for (int pos = 0; pos < word.length(); pos++) {
                            cellLocked[findUnmatchedIndex(word.charAt(pos),
                                    letters, cellLocked)] = false;
                            drawLevel(boardSprites, canvasGraphics, 10,
                                    5 +
                                            pos *
                                                    (measureWidth(boardSprites, 10) - 1),
                                    75 -
                                            measureHeight(boardSprites, 10) - -
                                            35,
                                    0);
                            drawLabel(digitSprite,
                                    new StringBuffer().append("").append(word.charAt(pos))
                                            .toString(), 5 +
                                            pos *
                                                    (measureWidth(boardSprites, 10) - 1) +
                                            (measureWidth(boardSprites, 10) >>
                                                    1), 75 -
                                            measureHeight(boardSprites, 10) - -
                                            35 +
                                            (measureHeight(boardSprites, 10) >> 1),
                                    3);
                        }

                        for (int slot = 0; slot < 9; slot++) {
                            if (!cellLocked[slot]) {
                                setFontIndex(boardSprites, 1);
                                setFontIndex(digitSprite, 1);
                            }

                            drawLevel(boardSprites, canvasGraphics, 10,
                                    5 +
                                            slot *
                                                    (measureWidth(boardSprites, 10) - 1),
                                    75, 0);
                            drawLabel(digitSprite,
                                    new StringBuffer().append("").append(letters.charAt(slot))
                                            .toString(), 5 +
                                            slot *
                                                    (measureWidth(boardSprites, 10) - 1) +
                                            (measureWidth(boardSprites, 10) >>
                                                    1),
                                    75 +
                                            (measureHeight(boardSprites, 10) >> 1),
                                    3);
                            setFontIndex(boardSprites, 0);
                            setFontIndex(digitSprite, 0);
                        }
                    }

                    stateStartTime = System.currentTimeMillis() - elapsedTime;
                }

                // Validity is rechecked on every step. Round type 3 compares each word with
                // answerWord, and the other round types use isValidWord.
                if (firstFrame) {
                    if (roundType == 3) {
                        bonusAwarded = answerWord.equals(playerName);
                        finished = answerWord.equals(inputText);
                    } else {
                        bonusAwarded = isValidWord(pendingAction3, playerName);
                        finished = isValidWord(pendingAction3, inputText);
                    }

                    // Steps 0 and 1 announce the comparison for 1500 ms. Step 2 makes the longer
                    // word, or side 0's on a tie, pendingText. Steps 3 and 4 draw and animate it,
                    // and step 5 gives the first verdict. Steps 6 to 8 do the same for the other
                    // word, steps 9 and 10 reveal the answer, and the default step closes the
                    // round.
                    switch (phase) {
                        case 0:
                            endFlag = false;
                            drawStartMenu();
                            commandId = 2;
                            drawBanner(3);
                            counters[1] = 0;
                            phase++;
                        case 1:
                            commandId = 2;
                            drawBanner(3);
                            setMessage(strings[129], 24);
                            drawWordBannerAt2();
                            blinkCounter = 1500L;
                            stateStartTime = System.currentTimeMillis();
                            break;
                        case 2:
                            commandId = 4;
                            drawBanner(3);

                            // Only the lengths decide which word is shown first. On a tie,
                            // strings[144] is shown and side 0's word goes first.
                            if (playerName.length() > inputText.length()) {
                                pendingText = playerName;
                                setMessage(new StringBuffer().append(strings[130])
                                                .append(playerName2.toUpperCase())
                                                .append(strings[131]).toString(),
                                        24);
                            } else if (inputText.length() > playerName.length()) {
                                pendingText = inputText;
                                setMessage(new StringBuffer().append(strings[130])
                                                .append(wordList[targetIndex].toUpperCase())
                                                .append(strings[131]).toString(),
                                        24);
                            } else {
                                pendingText = playerName;
                                setMessage(strings[144], 24);
                            }

                            blinkCounter = 5000L;
                            stateStartTime = System.currentTimeMillis();
                            break;
                        case 3:
                            resetGuessState2();
                            drawWordTiles(answerWord2);
                            endFlag = false;
                            break;
                        case 4:
                            // animateGuess is called once per frame. While it returns false the
                            // step repeats, because the 5000 ms wait has already passed and every
                            // frame is a step.
                            if (!animateGuess(answerWord2, pendingText, endFlag)) {
                                phase--;
                            }

                            break;
                        case 5:
                            // Step 5 repeats every frame until counters[2] passes 10. It then
                            // gives the verdict and starts a new 8000 ms wait.
                            if (++counters[2] > 10) {
                                counters[2] = 0;
                                drawStartMenu();
                                commandId = 4;
                                drawBanner(3);

                                if (playerName.length() > inputText.length()) {
                                    if (bonusAwarded) {
                                        playSound(6);
                                        guessRecorded = true;
                                        setMessage(strings[132], 24);
                                        // phase += 7 jumps from 5 to 12, and the shared increment
                                        // makes it 13, the closing step. phase += 3 reaches 9, the
                                        // answer reveal. Without a jump, the next step is 6, which
                                        // animates the other word now held in pendingText.
                                        phase += 7;
                                    } else {
                                        playSound(7);
                                        guessRecorded = true;

                                        if (roundType == 2) {
                                            setMessage(new StringBuffer().append(strings[133])
                                                            .append(strings[134])
                                                            .append(wordList[targetIndex].toUpperCase())
                                                            .append(strings[135]).toString(),
                                                    24);
                                        } else {
                                            setMessage(new StringBuffer().append(strings[133])
                                                            .append(" ").append(strings[107]).toString(),
                                                    24);
                                            phase += 3;
                                        }

                                        pendingText = inputText;
                                    }
                                } else if (inputText.length() > playerName.length()) {
                                    if (finished) {
                                        setMessage(strings[132], 24);
                                        phase += 7;
                                    } else {
                                        if (roundType == 2) {
                                            setMessage(new StringBuffer().append(strings[133])
                                                            .append(strings[134])
                                                            .append(playerName2.toUpperCase())
                                                            .append(strings[135]).toString(),
                                                    24);
                                        } else {
                                            setMessage(new StringBuffer().append(strings[133])
                                                            .append(" ").append(strings[107]).toString(),
                                                    24);
                                            phase += 3;
                                        }

                                        pendingText = playerName;
                                    }
                                } else if (bonusAwarded) {
                                    // On a tie with side 0's word valid, identical words or an
                                    // invalid side 1 word give strings[132] and close the round.
                                    // Two different valid words name side 1 instead and animate
                                    // its word next.
                                    if (playerName.length() ==
                                            inputText.length()) {
                                        if (playerName.equals(inputText) ||
                                                !finished) {
                                            setMessage(strings[132], 24);
                                            phase += 7;
                                            blinkCounter = 8000L;
                                            stateStartTime = System.currentTimeMillis();
                                            break;
                                        }

                                        setMessage(new StringBuffer().append(strings[132])
                                                        .append(strings[134]).append(" ")
                                                        .append(wordList[targetIndex].toUpperCase())
                                                        .append(strings[135]).toString(),
                                                24);
                                        pendingText = inputText;
                                    }

                                    playSound(6);
                                    guessRecorded = true;
                                } else {
                                    // On a tie with side 0's word invalid, side 1 is named and its
                                    // word is animated next.
                                    playSound(7);
                                    guessRecorded = true;
                                    setMessage(new StringBuffer().append(strings[133])
                                                    .append(strings[134]).append(" ")
                                                    .append(wordList[targetIndex].toUpperCase())
                                                    .append(strings[135]).toString(),
                                            24);
                                    pendingText = inputText;
                                }

                                drawBanner(3);
                                blinkCounter = 8000L;
                                stateStartTime = System.currentTimeMillis();
                            } else {
                                phase--;
                            }

                            break;
                        case 6:
                            canvasGraphics.setClip(0, 0, 128, 128);
                            resetGuessState2();
                            drawWordTiles(answerWord2);
                            endFlag = false;
                            break;
                        case 7:
                            if (!animateGuess(answerWord2, pendingText, endFlag)) {
                                phase--;
                            }

                            break;
                        case 8:
                            if (++counters[2] > 10) {
                                counters[2] = 0;
                                drawStartMenu();
                                commandId = 4;
                                drawBanner(3);

                                // With unequal lengths, a valid second word gives strings[132] and
                                // closes the round, going from 8 to 15 and then 16. An invalid one
                                // shows strings[143] and strings[107] and leads to the reveal at
                                // phase 9. On a tie, a valid side 1 word also closes; otherwise a
                                // valid side 0 word closes with strings[133], and if neither is
                                // valid the reveal follows.
                                if (playerName.length() > inputText.length()) {
                                    if (finished) {
                                        setMessage(strings[132], 24);
                                        phase += 7;
                                    } else {
                                        setMessage(new StringBuffer().append(strings[143])
                                                        .append(" ").append(strings[107]).toString(),
                                                24);
                                    }
                                } else if (inputText.length() > playerName.length()) {
                                    if (bonusAwarded) {
                                        setMessage(strings[132], 24);
                                        phase += 7;
                                    } else {
                                        setMessage(new StringBuffer().append(strings[143])
                                                        .append(" ").append(strings[107]).toString(),
                                                24);
                                    }
                                } else if (bonusAwarded) {
                                    if (finished) {
                                        setMessage(strings[132], 24);
                                        phase += 7;
                                    } else {
                                        setMessage(strings[133], 24);
                                        phase += 7;
                                    }
                                } else {
                                    if (finished) {
                                        setMessage(strings[132], 24);
                                        phase += 7;
                                    } else {
                                        setMessage(new StringBuffer().append(strings[143])
                                                        .append(" ").append(strings[107]).toString(),
                                                24);
                                    }
                                }

                                drawBanner(3);
                                blinkCounter = 8000L;
                                stateStartTime = System.currentTimeMillis();
                            } else {
                                phase--;
                            }

                            break;
                        case 9:
                            resetGuessState2();
                            drawWordTiles(answerWord2);
                            endFlag = false;
                            break;
                        case 10:
                            // Round type 2 reveals displayName, the other round types answerWord.
                            if (roundType == 2) {
                                pendingText = displayName;

                                if (!animateGuess(answerWord2, displayName, endFlag)) {
                                    phase--;
                                }
                            } else {
                                pendingText = answerWord;

                                if (!animateGuess(answerWord2, answerWord, endFlag)) {
                                    phase--;
                                }
                            }

                            break;
                        default:
                            // The closing step waits until counters[2] passes 10. It then frees
                            // the hint pages, adds the round points to the totals and moves to
                            // screenId + 1, which is screen 68 and shares its code with screen 60.
                            if (++counters[2] > 10) {
                                counters[2] = 0;
                                setMessage("", 24);
                                drawStartMenu();
                                buttonLabels = null;
                                hintLinesA = null;
                                hintLinesB = null;
                                bestScores[0] += cursorPos[0];
                                bestScores[1] += cursorPos[1];
                                changeScreen(screenId + 1);
                                phase = -1;
                                firstFrame = true;
                                counters[2] = 0;
                            } else {
                                phase--;
                            }
                    }

                    phase++;
                    firstFrame = false;
                }

                elapsedTime = System.currentTimeMillis() - stateStartTime;

                if (System.currentTimeMillis() - stateStartTime >
                        blinkCounter) {
                    firstFrame = true;
                }

                // The message line is not painted during the animation phases.
                if (phase != 4 && phase != 7 && phase != 10) {
                    paintText();
                }

                if (redrawNeeded) {
                    redrawNeeded = false;
                }

                drawSoftKeys(210, 208);
                // endFlag is cleared after every frame, so a value set between frames reaches only
                // the next animateGuess call.
                endFlag = false;
                needsRedraw = true;
                break;
            case 69:
                drawKeyMenu();
                needsRedraw = true;
                break;
            case 78:
                // Screen 78 ends the match. Phase 0 draws four slider frames, as on screen 61, and
                // arms the one-shot result sound. Phase 1 shows both names with their totals for
                // 4000 ms.
                if (redrawNeeded) {
                    drawBackdrop(false);

                    if (phase < 2) {
                        drawTopBar(3, true);
                    }
                }

                if (phase < 0) {
                    phase = 0;
                }

                if (firstFrame) {
                    commandId = -1;

                    if (phase == 0) {
                        drawBackdrop(false);
                        drawTopBar(3, true);
                        stateStartTime = System.currentTimeMillis();
                        blinkCounter = 0L;
                        frame = 0;
                        introPending = true;

                        if (counters[2] <= 3) {
                            setMessage("", 24);
                            counters[2]++;
                            drawSliderLines(0, 0, 128, 128, counters[2], false);
                            phase--;
                        }
                    } else if (phase == 1) {
                        counters[2] = 1;
                        setMessage(new StringBuffer().append(strings[99])
                                        .append("[")
                                        .append(playerName2.toUpperCase())
                                        .append("]")
                                        .append(strings[97])
                                        .append("[")
                                        .append(bestScores[0])
                                        .append("]")
                                        .append(strings[98])
                                        .append("[")
                                        .append(wordList[targetIndex].toUpperCase())
                                        .append("]")
                                        .append(strings[97])
                                        .append("[")
                                        .append(bestScores[1])
                                        .append("]")
                                        .append(strings[94]).toString(),
                                8);
                        stateStartTime = System.currentTimeMillis();
                        blinkCounter = 4000L;
                    } else {
                        setMessage("", 24);

                        // Sound 4 plays when side 1's total is higher and sound 3 otherwise, each
                        // after playSound2, once per result.
                        if (introPending) {
                            if (bestScores[0] < bestScores[1]) {
                                playSound2();
                                playSound(4);
                            } else {
                                playSound2();
                                playSound(3);
                            }

                            introPending = false;
                        }

                        // true while the result is still on show this frame
                        boolean keepShowing = false;
                        boolean skipReset = false;

                        // The result step runs every frame after the 4000 ms and counts frame from
                        // 0. For a loss, strings[265] blinks for 20 steps, two frames on and two
                        // off. For a win, strings[263] blinks the same way, then the badge shows,
                        // then a pause. Each test in the else-if chain increments frame, so past
                        // 21 it moves by two per step and past 40 by three.
                        if (bestScores[0] < bestScores[1]) {
                            matchLost = true;

                            if (++frame < 21) {
                                keepShowing = true;

                                if (frame % 4 < 2) {
                                    setFontIndex(textSprites, 0);
                                    drawLabel(textSprites, strings[265], 64,
                                            88, 17);
                                } else {
                                    drawBackdrop(false);
                                }
                            }
                        } else {
                            matchLost = false;

                            // A win on the last turn of locked play goes to screen 33 at once and
                            // skips the reset below.
                            if (isLastTurn() && !fullUnlocked) {
                                changeScreen(33);
                                frame = 0;
                                skipReset = true;
                            } else if (++frame < 21) {
                                keepShowing = true;

                                if (frame % 4 < 2) {
                                    setFontIndex(textSprites, 0);
                                    drawLabel(textSprites, strings[263], 64,
                                            88, 17);
                                } else {
                                    canvasGraphics.setClip(0, 64, 128, 32);
                                    drawBackdrop(false);
                                }
                            } else if (++frame < 40) {
                                keepShowing = true;

                                // The badge is drawn only in locked play, with attempts2 below 6
                                // and no cpuTurn. Frame 18 is drawn first, then frame
                                // cardX[attempts2 + 1] + 5, both placed around x 96, y 110 using
                                // badge frame 5's size.
                                if (!fullUnlocked && attempts2 < 6 && !cpuTurn) {
                                    canvasGraphics.setClip(0, 0, 128, 128);
                                    setFontIndex(textSprites, 3);
                                    drawLabel(textSprites, strings[277], 5,
                                            110, 36);
                                    drawLevel(badgeSprites, canvasGraphics, 18,
                                            96 -
                                                    (measureWidth(badgeSprites, 5) >> 1),
                                            110 -
                                                    (measureHeight(badgeSprites, 5) >> 1),
                                            0);
                                    drawLevel(badgeSprites, canvasGraphics,
                                            cardX[attempts2 + 1] + 5,
                                            96 -
                                                    (measureWidth(badgeSprites, 5) >> 1),
                                            110 -
                                                    (measureHeight(badgeSprites, 5) >> 1),
                                            0);
                                }
                            } else if (++frame < 55) {
                                keepShowing = true;
                            }
                        }

                        // When the showing ends, and unless the screen 33 route was taken or
                        // isLastTurn is true, the match resets to bonus 0 and attempts 1. Locked
                        // play then checks unlocks, saves the record (the score on a win, 0 on a
                        // loss), syncs status and goes to screen 79. Unlocked play goes to screen
                        // 8. The totals are zeroed last.
                        if (!keepShowing) {
                            if (!skipReset && !isLastTurn()) {
                                bonus = 0;
                                attempts = 1;

                                if (!fullUnlocked) {
                                    checkUnlocks(false);

                                    if (!matchLost) {
                                        attempts2++;
                                        saveRecord(playerName2, bestScores[0],
                                                hits);
                                    } else {
                                        saveRecord(playerName2, 0, hits);
                                    }

                                    syncPlayerStatus(true);
                                    introShown = true;
                                    changeScreen(79);
                                    stateStartTime = System.currentTimeMillis();
                                } else {
                                    changeScreen(8);
                                    stateStartTime = System.currentTimeMillis();
                                }

                                bestScores[0] = 0;
                                bestScores[1] = 0;
                            }

                            needsRedraw = true;
                            // phase -1 with firstFrame false becomes phase 0 with firstFrame true
                            // after the toggle below.
                            phase = -1;
                            firstFrame = false;
                            counters[2] = 0;
                        }
                    }

                    phase++;
                    firstFrame = !firstFrame;
                }

                if (System.currentTimeMillis() - stateStartTime >
                        blinkCounter) {
                    firstFrame = true;
                }

                paintText();
                redrawNeeded = false;
                needsRedraw = true;
                break;
            case 79:
                // Screen 79 shows progress. The first frame draws the title; every frame then
                // redraws the panel and three rows whose look depends on unlockedFlags 5 and 6.
                if (firstFrame) {
                    clearScreen(0);
                    drawLevel(backgroundSprites, canvasGraphics, 1, 64, 64, 0);
                    setFontIndex(buttonSprites, 0);
                    setFontIndex(textSprites, 1);
                    setFontIndex(buttonSprites, 0);
                    drawLabel(textSprites, strings[245], 64, 4, 17);
                    setFontIndex(buttonSprites, 2);
                    setFontIndex(textSprites, 0);
                }

                drawPanel();
                drawLevel(backgroundSprites, canvasGraphics, 15, 64,
                        64 +
                                getSpriteY(arrowSprites, 0, 5), 0);

                // The blinking highlight, on 3 of every 5 frames, marks row one while neither flag
                // is set, row two when only flag 5 is set, and row three whenever flag 6 is set.
                if (animFrame % 5 < 3 &&
                        !unlockedFlags[5] && !unlockedFlags[6]) {
                    canvasGraphics.setColor(54290);
                    canvasGraphics.fillRect(30,
                            64 +
                                    getSpriteY(arrowSprites, 0, 5) +
                                    1, 69, 10);
                }

                drawLevel(backgroundSprites, canvasGraphics, 16, 64 +
                                (measureWidth(backgroundSprites, 15) >> 1),
                        64 +
                                getSpriteY(arrowSprites, 0, 5), 0);
                drawLevel(backgroundSprites, canvasGraphics, 15, 64,
                        64 +
                                getSpriteY(arrowSprites, 0, 6), 0);

                // A row whose flag is unset is covered by a filled bar with frame 11 centred on
                // it. An open row shows frame 16 instead.
                if (!unlockedFlags[5]) {
                    canvasGraphics.setColor(11513775);
                    canvasGraphics.fillRect(30,
                            64 +
                                    getSpriteY(arrowSprites, 0, 6) +
                                    1, 69, 10);
                    drawLevel(backgroundSprites, canvasGraphics, 11, 64 +
                                    (measureWidth(backgroundSprites, 15) >> 1),
                            64 +
                                    getSpriteY(arrowSprites, 0, 6) +
                                    (getSpriteClipY(arrowSprites, 0, 6) >> 1),
                            0);
                } else {
                    if (animFrame % 5 < 3 && !unlockedFlags[6]) {
                        canvasGraphics.setColor(54290);
                        canvasGraphics.fillRect(30,
                                64 +
                                        getSpriteY(arrowSprites, 0, 6) +
                                        1, 69, 10);
                    }

                    drawLevel(backgroundSprites, canvasGraphics, 16, 64 +
                                    (measureWidth(backgroundSprites, 15) >> 1),
                            64 +
                                    getSpriteY(arrowSprites, 0, 6), 0);
                }

                if (cellOwners[bonusIndex] == 0 ||
                        cellOwners[bonusIndex] == 2) {
                    drawLabel(textSprites, strings[246], 64,
                            64 +
                                    getSpriteY(arrowSprites, 0, 2), 17);
                    drawLabel(textSprites, strings[247], 64,
                            64 +
                                    getSpriteY(arrowSprites, 0, 3), 17);
                } else {
                    drawLabel(textSprites, strings[247], 64,
                            64 +
                                    getSpriteY(arrowSprites, 0, 3), 17);
                    drawLabel(textSprites, strings[246], 64,
                            64 +
                                    getSpriteY(arrowSprites, 0, 2), 17);
                }

                drawLevel(backgroundSprites, canvasGraphics, 15, 64,
                        64 +
                                getSpriteY(arrowSprites, 0, 7), 0);

                if (!unlockedFlags[6]) {
                    canvasGraphics.setColor(11513775);
                    canvasGraphics.fillRect(30,
                            64 +
                                    getSpriteY(arrowSprites, 0, 7) +
                                    1, 69, 10);
                    drawLabel(textSprites, strings[248], 64,
                            64 +
                                    getSpriteY(arrowSprites, 0, 4), 17);
                    drawLevel(backgroundSprites, canvasGraphics, 11, 64 +
                                    (measureWidth(backgroundSprites, 15) >> 1),
                            64 +
                                    getSpriteY(arrowSprites, 0, 7) +
                                    (getSpriteClipY(arrowSprites, 0, 7) >> 1),
                            0);
                } else {
                    if (animFrame % 5 < 3) {
                        canvasGraphics.setColor(54290);
                        canvasGraphics.fillRect(30,
                                64 +
                                        getSpriteY(arrowSprites, 0, 7) +
                                        1, 69, 10);
                    }

                    drawLabel(textSprites, strings[248], 64,
                            64 +
                                    getSpriteY(arrowSprites, 0, 4), 17);
                    drawLevel(backgroundSprites, canvasGraphics, 16, 64 +
                                    (measureWidth(backgroundSprites, 15) >> 1),
                            64 +
                                    getSpriteY(arrowSprites, 0, 7), 0);
                }

                drawLevel(backgroundSprites, canvasGraphics, 17, 64 +
                                getSpriteX(arrowSprites, 0, 17),
                        64 +
                                getSpriteY(arrowSprites, 0, 17) - 5, 0);
                // Corner values: hits beside frame 17, and strings[268] with attempts2 + 1.
                drawLabel(buttonSprites,
                        new StringBuffer().append("").append(hits).toString(), 64 +
                                getSpriteX(arrowSprites, 0, 18), 64 +
                                getSpriteY(arrowSprites, 0, 18) - 5, 20);
                drawLabel(textSprites,
                        new StringBuffer().append(strings[268])
                                .append(" ")
                                .append(attempts2 + 1)
                                .toString(), 64 +
                                getSpriteX(arrowSprites, 0, 16), 64 +
                                getSpriteY(arrowSprites, 0, 16) - 5, 20);

                if (firstFrame) {
                    if (redrawNeeded) {
                        phase--;
                    }

                    // As on screen 38, phase 0 only draws soft keys and the screen then waits for
                    // firstFrame. Phase 1 goes to screen 8 when the last scene was the match
                    // result, screen 78, and to screen 50 otherwise.
                    if (phase == 0) {
                        drawSoftKeys(207, 210);
                    } else if (phase == 1) {
                        if (lastScene == 78) {
                            changeScreen(8);
                        } else {
                            changeScreen(50);
                        }

                        phase = -1;
                        firstFrame = false;
                    }

                    phase++;
                    setFontIndex(textSprites, 0);
                    firstFrame = !firstFrame;
                }

                if (redrawNeeded) {
                    redrawNeeded = false;
                }

                needsRedraw = true;
                break;
            case 80:
                updateOptionsScreen();
                break;
            case 81:
                drawMenu2();
                break;
            default:
                break;
        }

        // Runs after whichever case ran, including screen ids with no case, so animFrame counts
        // every frame drawn.
        animFrame++;
    }
}
