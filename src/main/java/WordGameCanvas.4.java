/*
 * Draws the screens of a two-player word game on a fixed 128×128 canvas and maps raw key codes to
 * small input indices. All drawing goes through the shared canvasGraphics and a set of sprite
 * arrays, each keeping its font height byte array at index sprText. animateGuess and
 * advanceAnimation are frame-stepped animations: each call draws one step, and the caller keeps
 * calling until it returns true. They share piecesHeld as their stage and frame counters. On the
 * input side, keyToIndex values are compared against activeFrame, which keyReleased resets to -1,
 * and moveCursor uses them to move a wrapping selection index.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas of the word game.
 */
public final class WordGameCanvas extends FullCanvas implements Runnable {

    // Index of the font height byte array inside a font object array
    private static final int sprText = 6;

    /**
     * Width of the last measured label; drawSoftKeys reads it right after measureText to size the
     * box behind that label.
     */
    public static int textWidth;
    public static int textHeight;
    public static int activeWidget = -1;
    public static int[] crcTable;
    public static int frameCounter;
    public static int gameTimer;
    public static int roundNumber;
    public static long frameStartTime;
    public static boolean isPaused;
    public static boolean redrawNeeded;
    public static int appMode;
    /**
     * Two counters shared by animateGuess and advanceAnimation: [1] is the stage or frame of the
     * running animation, and [0] is a sub-counter. Both methods reset [1] to 0 when they finish,
     * so the two must not be stepped in the same frames.
     */
    public static int[] piecesHeld;
    /**
     * Points each player earned this round: advanceAnimation subtracts them from bestScores to
     * show the old totals, then counts them back up.
     */
    public static int[] cursorPos;
    /**
     * Player totals that already include this round's points.
     */
    public static int[] bestScores;
    public static String playerName;
    public static String inputText;
    /**
     * targetIndex and bonusIndex pick the right-hand and left-hand badge frames, offset by 5 in
     * advanceAnimation.
     */
    public static int targetIndex;
    public static int bonusIndex;
    /**
     * One flag per tile of the nine-letter word; false marks a tile matched by an opponent letter,
     * drawn with font index 1.
     */
    public static boolean[] tileLocked;
    public static int menuState;
    public static Object[] badgeSprites = null;
    public static Object[] backgroundSprites = null;
    public static Object[] boardSprites = null;
    public static Object[] bannerSprites = null;
    public static Object[] buttonSprites = null;
    public static Object[] textSprites = null;
    public static Object[] digitSprite = null;
    /**
     * Current selection index moved by moveCursor, kept in 0..length-1 of the array it is given;
     * bufferOffset holds the index before the last move.
     */
    public static int bufferSize;
    public static int bufferOffset;
    public static String playerName2;
    /**
     * Holds a keyToIndex value (13 = up, 3 = digit 2, and so on) that moveCursor tests;
     * keyReleased sets it to -1 so no key counts as held.
     */
    public static int activeFrame;
    /**
     * Target of every drawing call in this class; it must be set before any draw method runs.
     */
    public static Graphics canvasGraphics;
    /**
     * Set by moveCursor after each move; a separate flag from redrawNeeded, which advanceAnimation
     * reads to decide whether to repaint its static parts.
     */
    public static boolean needsRedraw = false;
    public static int screenId;
    /**
     * Label table indexed by drawSoftKeys; index 208 and index 16 get special drawing there.
     */
    public static String[] strings;

    static {
        // 256 entries, one per byte value, for the CRC-32 table.
        crcTable = new int[256];
    }

    /**
     * Selects the variant with the extra background sprite only when menuState is 4.
     */
    private void drawBanner(int id) {
        if (menuState == 4) {
            drawTopBar(id, true);
        } else {
            drawTopBar(id, false);
        }
    }

    /**
     * Paints the 128×28 top bar: an outline, then a fill one pixel inside it so the border stays
     * visible; the alt variant adds background frame 12 at (64, 28).
     */
    private static void drawTopBar(int id, boolean alt) {
        if (alt) {
            canvasGraphics.setColor(0, 103, 254);
            canvasGraphics.drawRect(0, 0, 127, 27);
            canvasGraphics.setColor(16711620);
            canvasGraphics.fillRect(1, 1, 126, 26);
            drawSprite(backgroundSprites, canvasGraphics, 12, 64, 28, 0);

        } else {
            canvasGraphics.setColor(0, 103, 254);
            canvasGraphics.drawRect(0, 0, 127, 27);
            canvasGraphics.setColor(16711620);
            canvasGraphics.fillRect(1, 1, 126, 26);
        }
        // Only id 3 gets the ">>" marker, at the bar's bottom-right corner (127, 27); anchor 40
        // matches the Graphics BOTTOM|RIGHT bits.
        if (id == 3) {
            setFontIndex(buttonSprites, 2);
            drawText(buttonSprites, ">>", 127, 27, 40);
        }
    }

    /**
     * Draws the header, then an 18-pixel strip from y 110 to the bottom edge.
     */
    private void drawBottomBar() {
        drawHeaderBar();
        //bottom bar
        canvasGraphics.setColor(47, 21, 11);
        canvasGraphics.fillRect(0, 110, 128, 18);
        canvasGraphics.setColor(101, 66, 40);
        // Three lighter segments, at x 0–29, 36–92 and 99–128, leave 7-pixel gaps of the dark
        // strip between them; the next colour adds narrower, thinner bars centred in each segment.
        canvasGraphics.fillRect(0, 113, 29, 12);
        canvasGraphics.fillRect(36, 113, 56, 12);
        canvasGraphics.fillRect(99, 113, 29, 12);

        canvasGraphics.setColor(125, 91, 61);
        canvasGraphics.fillRect(0, 116, 25, 6);
        canvasGraphics.fillRect(40, 116, 48, 6);
        canvasGraphics.fillRect(103, 116, 25, 6);
    }

    /**
     * Draws the word as nine letter tiles at y 75; the word needs at least nine characters, or
     * charAt throws StringIndexOutOfBoundsException.
     */
    private static void drawWordTiles(String targetWord) {
        String word = targetWord.toUpperCase();
        int offsetX;
        int offsetY;
        setFontIndex(boardSprites, 0);
        setFontIndex(buttonSprites, 0);
        for (int pos = 0; pos < 9; ++pos) {
            offsetX = 5;
            offsetY = 75;
            // Tiles step by width-1, so neighbours share one pixel column; with a tile 14 wide, x
            // runs 5, 18, 31 … 109, and each letter sits at tile x + 7, half the tile height down.
            drawSprite(boardSprites, canvasGraphics, 10, offsetX + pos * (measureWidth(boardSprites, 10) - 1), offsetY, 0);
            drawText(digitSprite, "" + word.charAt(pos), offsetX + pos * (measureWidth(boardSprites, 10) - 1) + (measureWidth(boardSprites, 10) >> 1), offsetY + (measureHeight(boardSprites, 10) >> 1), 0x03);
        }
    }

    /**
     * Reveals which letters of currentWord the opponent's oppWord matched, returning true on the
     * call that finishes. With flag false it steps through the stages in piecesHeld[1], one step
     * every fourth call; with flag true it draws the final state at once.
     */
    private static boolean animateGuess(String currentWord, String oppWord, boolean flag) {
        boolean finished = false;
        String word = currentWord.toUpperCase();
        String _word = oppWord.toUpperCase();
        if (!flag) {
            // This frame divider is never reset in this method, so the four-call rhythm carries
            // its phase over from earlier calls.
            ++piecesHeld[0];
            // Runs only on every 4th call, so each reveal step lasts four frames. Stage 0 draws
            // the locked row; stage 1 reveals one opponent letter per step until revealStep
            // reaches its length.
            if (piecesHeld[0] % 4 == 0) {
                if (piecesHeld[1] == 0) {
                    canvasGraphics.setColor(8589000);
                    // Clears the result band starting at y 61, as tall as getTileFlags reports for
                    // banner frame 0, before the banner and the locked row are drawn over it.
                    canvasGraphics.fillRect(3, 61, 125, getTileFlags(bannerSprites, 0));

                    drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);

                    setFontIndex(boardSprites, 0);
                    setFontIndex(digitSprite, 0);

                    for (int pos = 0; pos < 9; ++pos) {
                        // Every tile starts locked, so findUnmatchedIndex can claim each tile only
                        // once while the opponent's letters are revealed.
                        tileLocked[pos] = true;

                        int offsetX = 5;
                        int offsetY = 75;
                        drawSprite(boardSprites, canvasGraphics, 10, offsetX + pos * (measureWidth(boardSprites, 10) - 1), offsetY, 0);
                        drawText(digitSprite, "" + word.charAt(pos), offsetX + pos * (measureWidth(boardSprites, 10) - 1) + (measureWidth(boardSprites, 10) >> 1), offsetY + (measureHeight(boardSprites, 10) >> 1), 0x03);
                    }

                    // Restarts the reveal at the opponent's first letter; stage 1 then advances it
                    // by one per active step.
                    revealStep = 0;
                    ++piecesHeld[1];
                } else if (piecesHeld[1] == 1) {
                    if (revealStep < _word.length()) {
                        // Unlocks the first still-locked tile holding the same letter; for
                        // "BANANA…" with tile 1 already unlocked, an 'A' claims tile 3.
                        tileLocked[findUnmatchedIndex(_word.charAt(revealStep), word, tileLocked)] = false;
                        for (int pos = 0; pos < 9; ++pos) {
                            // The opponent row shows letters 0..revealStep, so it grows by one
                            // tile per step.
                            if (pos <= revealStep) {
                                int offsetX = 5;
                                // The expression equals 110 minus the tile height, e.g. 96 for
                                // 14-pixel tiles, placing this row's top one tile height above y
                                // 110.
                                int offsetY = 75 - measureHeight(boardSprites, 10) - -35;
                                drawSprite(boardSprites, canvasGraphics, 10, offsetX + pos * (measureWidth(boardSprites, 10) - 1), offsetY, 0);
                                drawText(digitSprite, "" + _word.charAt(pos), offsetX + pos * (measureWidth(boardSprites, 10) - 1) + (measureWidth(boardSprites, 10) >> 1), offsetY + (measureHeight(boardSprites, 10) >> 1), 0x03);
                            }
                            // Matched tiles switch both sprite sets to index 1; the lines after
                            // the draw switch back to 0, so the change never leaks to the next
                            // tile.
                            if (!tileLocked[pos]) {
                                setFontIndex(boardSprites, 1);
                                setFontIndex(digitSprite, 1);
                            }
                            int offsetX = 5;
                            int offsetY = 75;
                            drawSprite(boardSprites, canvasGraphics, 10, offsetX + pos * (measureWidth(boardSprites, 10) - 1), offsetY, 0);
                            drawText(digitSprite, "" + word.charAt(pos), offsetX + pos * (measureWidth(boardSprites, 10) - 1) + (measureWidth(boardSprites, 10) >> 1), offsetY + (measureHeight(boardSprites, 10) >> 1), 0x03);
                            setFontIndex(boardSprites, 0);
                            setFontIndex(digitSprite, 0);
                        }
                        ++revealStep;
                    } else {
                        // Only this call returns true, and resetting the stage lets the next guess
                        // start again from stage 0.
                        finished = true;
                        piecesHeld[1] = 0;
                    }
                }
            }
        } else {
            // Immediate path: same banner and locking as stage 0, then every opponent letter is
            // matched and drawn in one call.
            canvasGraphics.setColor(8589000);
            canvasGraphics.fillRect(3, 61, 125, getTileFlags(bannerSprites, 0));
            drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            setFontIndex(boardSprites, 0);
            setFontIndex(digitSprite, 0);

            for (int pos = 0; pos < 9; ++pos) {
                tileLocked[pos] = true;
            }
            // The opponent row covers only oppWord's length, while the main row below always draws
            // nine tiles.
            for (int pos = 0; pos < _word.length(); ++pos) {
                tileLocked[findUnmatchedIndex(_word.charAt(pos), word, tileLocked)] = false;
                int offsetX = 5;
                int offsetY = 75 - measureHeight(boardSprites, 10) - -35;
                drawSprite(boardSprites, canvasGraphics, 10, offsetX + pos * (measureWidth(boardSprites, 10) - 1), offsetY, 0);
                drawText(digitSprite, "" + _word.charAt(pos), offsetX + pos * (measureWidth(boardSprites, 10) - 1) + (measureWidth(boardSprites, 10) >> 1), offsetY + (measureHeight(boardSprites, 10) >> 1), 0x03);
            }
            for (int pos = 0; pos < 9; ++pos) {
                if (!tileLocked[pos]) {
                    setFontIndex(boardSprites, 1);
                    setFontIndex(digitSprite, 1);
                }
                int offsetX = 5;
                int offsetY = 75;
                drawSprite(boardSprites, canvasGraphics, 10, offsetX + pos * (measureWidth(boardSprites, 10) - 1), offsetY, 0);
                drawText(digitSprite, "" + word.charAt(pos), offsetX + pos * (measureWidth(boardSprites, 10) - 1) + (measureWidth(boardSprites, 10) >> 1), offsetY + (measureHeight(boardSprites, 10) >> 1), 0x03);
                setFontIndex(boardSprites, 0);
                setFontIndex(digitSprite, 0);
            }
            // Resets the shared stage counter just as the stepped path does, so a later stepped
            // call starts from stage 0.
            piecesHeld[1] = 0;
            finished = true;
        }
        return finished;
    }

    /**
     * Finds the next position of curChar in curWord whose flag in locked is still set.
     */
    private static int findUnmatchedIndex(char curChar, String curWord, boolean[] locked) {

        // Searches from just after the last candidate until it lands on a locked tile. When
        // curChar has no later occurrence, res falls back to 0, and the method returns 0 if tile 0
        // is still locked.
        int res = -1;
        do {
            int index = -1;
            if ((index = curWord.indexOf(curChar, res + 1)) > -1) {
                res = index;
            } else {
                res = 0;
            }
        } while (!locked[res]);

        return res > -1 ? res : 0;
    }

    /**
     * Index of the opponent letter animateGuess reveals next; it is reset in stage 0.
     */
    public static int revealStep = 0;

    /**
     * Steps the round result panel animation; returns true once it has finished.
     */
    private boolean advanceAnimation() {
        // Steps the 34-frame result panel, with piecesHeld[1] as the frame number. Frame 0 paints
        // the backdrop, 1 fills the panel, 2 places the badges, 3 writes names and old totals,
        // 4–13 hold the picture, and 14–33 count the totals up.
        setFontIndex(digitSprite, 0);
        // First frame: full backdrop and panel, and the count-up counter is cleared.
        if (piecesHeld[1] == 0) {
            canvasGraphics.setClip(0, 0, 128, 128);
            drawBackdrop(false);
            drawPanelBackground();
            piecesHeld[0] = 0;
        } else if (piecesHeld[1] < 2) {
            // panel slides in from the left
            canvasGraphics.setClip(0, 128 - (64 + measureHeight(badgeSprites, 5) >> 1) - 3 - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, piecesHeld[1] * 129,
                    measureHeight(badgeSprites, 5) + 9 + (((byte[]) digitSprite[sprText])[0] & 0xff) + (((byte[]) digitSprite[sprText])[0] & 0xff) + 3 + 5);
            // The clip set just above starts above the panel by the font height plus 6, leaving
            // room for the names. With a badge height of 32 and a font height of 8: (64+32)>>1 =
            // 48, and 128-48-3-8-3 = 66.
            drawPanelBackground();
            canvasGraphics.setClip(0, 0, 128, 128);
        } else if (piecesHeld[1] < 3) {
            // Frame 2 repaints the panel band and then draws the badges; redrawNeeded adds an
            // extra panel repaint first.
            if (redrawNeeded) {
                drawPanelBackground();
            }
            canvasGraphics.setClip(0, 128 - (64 + measureHeight(badgeSprites, 5) >> 1) - 3 - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 128,
                    measureHeight(badgeSprites, 5) + 9 + (((byte[]) digitSprite[sprText])[0] & 0xff) + (((byte[]) digitSprite[sprText])[0] & 0xff) + 3);
            drawBackdrop(false);
            drawPanelBackground();
            canvasGraphics.setClip(0, 0, 128, 128);

            // badges slide in towards their places
            drawSprite(badgeSprites, canvasGraphics, 18, (64 - measureWidth(badgeSprites, 5) >> 1) - (2 - piecesHeld[1]) * 32,
                    128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
            // The right badge's x equals 128 - ((64 + w) >> 1), mirroring the left one's (64 - w)
            // >> 1 about the centre. With w 20 these give 86 and 22; the (2 - stage) * 32 term is
            // zero at frame 2.
            drawSprite(badgeSprites, canvasGraphics, 18, 128 - (64 + measureWidth(badgeSprites, 5) >> 1) + (2 - piecesHeld[1]) * 32,
                    128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
            // Each badge is frame 18 drawn first, with the player-specific frame (index + 5) drawn
            // over it at the same spot.
            drawSprite(badgeSprites, canvasGraphics, bonusIndex + 5, (64 - measureWidth(badgeSprites, 5) >> 1) - (2 - piecesHeld[1]) * 32,
                    128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
            drawSprite(badgeSprites, canvasGraphics, targetIndex + 5, 128 - (64 + measureWidth(badgeSprites, 5) >> 1) + (2 - piecesHeld[1]) * 32,
                    128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
        } else if (piecesHeld[1] < 4) {
            // Clips an 84-pixel-wide band centred on the screen (22..106) around the score row, so
            // only the score area is repainted.
            canvasGraphics.setClip(22, 128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3 + (3 - piecesHeld[1] + 1) * 8 - 3, 84,
                    (((byte[]) digitSprite[sprText])[0] & 0xff) + 6);
            drawBackdrop(false);
            drawPanelBackground();
            canvasGraphics.setClip(0, 0, 128, 128);

            if (redrawNeeded) {
                drawPanelBackground();

                drawSprite(badgeSprites, canvasGraphics, 18, 64 - measureWidth(badgeSprites, 5) >> 1,
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
                drawSprite(badgeSprites, canvasGraphics, 18, 128 - (64 + measureWidth(badgeSprites, 5) >> 1),
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
                drawSprite(badgeSprites, canvasGraphics, bonusIndex + 5, 64 - measureWidth(badgeSprites, 5) >> 1,
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
                drawSprite(badgeSprites, canvasGraphics, targetIndex + 5, 128 - (64 + measureWidth(badgeSprites, 5) >> 1),
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
            }

            // Names are centred at x 32 and 96 (anchor 0x11 matches the Graphics TOP|HCENTER
            // bits), one font height plus 3 above the score row.
            setFontIndex(textSprites, 0);
            //player names
            drawText(textSprites, "" + playerName.trim().toUpperCase(), 32,
                    128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3 - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0x11);
            drawText(textSprites, "" + inputText.trim().toUpperCase(), 96,
                    128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3 - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0x11);

            setFontIndex(textSprites, 0x03);
            //old totals drop into place
            drawText(digitSprite, "" + (bestScores[0] - cursorPos[0]), 32,
                    128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3 + (3 - piecesHeld[1]) * 8, 0x11);
            // Totals are shown before this round, e.g. 50 - 7 = 43; the (3 - stage) * 8 offset is
            // 0 at frame 3.
            drawText(digitSprite, "" + (bestScores[1] - cursorPos[1]), 96,
                    128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3 + (3 - piecesHeld[1]) * 8, 0x11);

        } else if (piecesHeld[1] < 14) {
            // Frames 4–13 are a pause: the full clip is restored, static parts are repainted only
            // when redrawNeeded is set, and the count-up counter is held at 0.
            canvasGraphics.setClip(0, 0, 128, 128);
            if (redrawNeeded) {
                drawPanelBackground();

                drawSprite(badgeSprites, canvasGraphics, 18, 64 - measureWidth(badgeSprites, 5) >> 1,
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
                drawSprite(badgeSprites, canvasGraphics, 18, 128 - (64 + measureWidth(badgeSprites, 5) >> 1),
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
                drawSprite(badgeSprites, canvasGraphics, bonusIndex + 5, 64 - measureWidth(badgeSprites, 5) >> 1,
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
                drawSprite(badgeSprites, canvasGraphics, targetIndex + 5, 128 - (64 + measureWidth(badgeSprites, 5) >> 1),
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);

                setFontIndex(textSprites, 0x00);
                //player names
                drawText(textSprites, "" + playerName.trim().toUpperCase(), 32,
                        128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3 - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0x11);
                drawText(textSprites, "" + inputText.trim().toUpperCase(), 96,
                        128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3 - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0x11);

                setFontIndex(textSprites, 0x03);
                //old totals
                drawText(digitSprite, "" + (bestScores[0] - cursorPos[0]), 32, 128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3, 0x11);
                drawText(digitSprite, "" + (bestScores[1] - cursorPos[1]), 96, 128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3, 0x11);
            }

            piecesHeld[0] = 0;

        } else {
            canvasGraphics.setClip(22, 128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3 - 3, 84,
                    (((byte[]) digitSprite[sprText])[0] & 0xff) + 6);

            drawBackdrop(false);
            drawPanelBackground();
            canvasGraphics.setClip(0, 0, 128, 128);
            // The sound plays once, on the first count-up frame, and only if either player scored
            // this round.
            if (piecesHeld[0] == 0 && (cursorPos[0] != 0 || cursorPos[1] != 0)) {
                playSound(9);
            }

            if (redrawNeeded) {
                drawPanelBackground();

                drawSprite(badgeSprites, canvasGraphics, 18, 64 - measureWidth(badgeSprites, 5) >> 1,
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
                drawSprite(badgeSprites, canvasGraphics, 18, 128 - (64 + measureWidth(badgeSprites, 5) >> 1),
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
                drawSprite(badgeSprites, canvasGraphics, bonusIndex + 5, 64 - measureWidth(badgeSprites, 5) >> 1,
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);
                drawSprite(badgeSprites, canvasGraphics, targetIndex + 5, 128 - (64 + measureWidth(badgeSprites, 5) >> 1),
                        128 - (64 + measureHeight(badgeSprites, 5) >> 1) - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0);

                setFontIndex(textSprites, 0x00);
                //player names
                drawText(textSprites, "" + playerName.trim().toUpperCase(), 32,
                        128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3 - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0x11);
                drawText(textSprites, "" + inputText.trim().toUpperCase(), 96,
                        128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3 - (((byte[]) digitSprite[sprText])[0] & 0xff) - 3, 0x11);
            }

            setFontIndex(textSprites, 0x03);

            // Counts 1..20 over frames 14–33, because it was held at 0 until frame 14.
            piecesHeld[0]++;

            //totals count up by the points of this round
            drawText(digitSprite, "" + (bestScores[0] - cursorPos[0] + (piecesHeld[0] > cursorPos[0] ? cursorPos[0] : piecesHeld[0])), 32, 128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3, 0x11);
            // Each total adds min(counter, points): with 43 shown and 7 points, it reads 44, 45 …
            // 50 and then stays at 50.
            drawText(digitSprite, "" + (bestScores[1] - cursorPos[1] + (piecesHeld[0] > cursorPos[1] ? cursorPos[1] : piecesHeld[0])), 96, 128 - (64 - measureHeight(badgeSprites, 5) >> 1) + 3, 0x11);
        }
        // The increment comes after frame 33 has been drawn, so true is returned on the 34th call
        // and the counter is left at 0 for the next run.
        if (++piecesHeld[1] > 33) {
            piecesHeld[1] = 0;
            return true;
        }
        return false;
    }

    /**
     * Panel band 36 pixels tall whose top is 3 above the point (64 + badge height) / 2 up from the
     * bottom; a badge height of 32 gives y 77.
     */
    private static void drawPanelBackground() {
        canvasGraphics.setColor(26, 86, 105);
        canvasGraphics.fillRect(0, 128 - (64 + measureHeight(badgeSprites, 5) >> 1) - 3, 128, 36);
        canvasGraphics.setColor(0, 0, 0);
        // Graphics.drawRect covers width+1 by height+1 pixels, so this outline spans all 128
        // columns and one row below the fill.
        canvasGraphics.drawRect(0, 128 - (64 + measureHeight(badgeSprites, 5) >> 1) - 3, 127, 36);
    }

    /**
     * Any release clears the held key index, so moveCursor moves nothing until the next key is
     * recorded.
     */
    final public void keyReleased(int i) {
        activeFrame = -1;
    }

    /**
     * Translates key codes to indices: 1–12 for the keypad, 13–17 for the directions and centre,
     * 18–19 for the soft keys.
     */
    private static int keyToIndex(int key) {
        if (key == -6) {
            return 18;
        }//left soft key
        if (key == -7) {
            return 19;
        }//right soft key
        if (key == -1) {
            return 13;
        }//dpad key up
        if (key == -2) {
            return 14;
        }//dpad key down
        if (key == -3) {
            return 15;
        }//dpad key left
        if (key == -4) {
            return 16;
        }//dpad key right
        if (key == -5) {
            return 17;
        }//dpad key centre
        // 48–57 are the character codes of '0'–'9' (MIDP KEY_NUM0..KEY_NUM9), and 42 and 35 are
        // '*' and '#'.
        if (key == 48) {
            return 1;
        }//0
        if (key == 49) {
            return 2;
        }//1
        if (key == 50) {
            return 3;
        }//2
        if (key == 51) {
            return 4;
        }//3
        if (key == 52) {
            return 5;
        }//4
        if (key == 53) {
            return 6;
        }//5
        if (key == 54) {
            return 7;
        }//6
        if (key == 55) {
            return 8;
        }//7
        if (key == 56) {
            return 9;
        }//8
        if (key == 57) {
            return 10;
        }//9
        if (key == 42) {
            return 11;
        }//*
        if (key == 35) {
            return 12;
        }//#

        // Any other code, including other negative device codes, gives -1.
        return -1;
    }

    /**
     * Moves the selection one entry up or down through key, wrapping at both ends, and returns
     * true when it moved. Only key's length is used, never its contents.
     */
    private static boolean moveCursor(int[] key) {
        boolean ret = false;

        if (activeFrame == 13 || activeFrame == 3) {//dpad key up or 2
            // The previous index is saved before the move, so the pair records the last step.
            bufferOffset = bufferSize;
            bufferSize--;
            // On screen 11, index 0 is skipped when moving up if playerName2 is shorter than 3
            // characters or its second character is '#'. Short-circuiting means charAt(1) runs
            // only when the length is at least 3. For example, with 4 entries, 1 → 0 → -1 wraps to
            // 3.
            if (bufferSize == 0 && screenId == 11 && (playerName2.length() < 3 || playerName2.charAt(1) == '#')) {
                bufferSize--;
            }
            if (bufferSize < 0) {
                bufferSize = key.length - 1;
            }
            needsRedraw = true;
            ret = true;
        } else {
            if (activeFrame == 14 || activeFrame == 9) {//dpad key down or 8
                bufferOffset = bufferSize;
                bufferSize++;
                // Moving down wraps from the last entry back to 0, and index 0 is never skipped on
                // this path.
                if (bufferSize > key.length - 1) {
                    bufferSize = 0;
                }
                needsRedraw = true;
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Draws the left and right soft-key labels at the bottom corners. An empty or one-character
     * label draws nothing for that side.
     */
    private static void drawSoftKeys(int left, int right) {

        String leftLabel = strings[left];
        String rightLabel = strings[right];
        setFontIndex(textSprites, 0);
        canvasGraphics.setColor(0x43a2ff);
        if (leftLabel.length() > 1) {
            // Label index 208 shows banner frame 6 in place of text, with its bottom flush with
            // the screen's bottom edge.
            if (left == 208) {
                drawSprite(bannerSprites, canvasGraphics, 6, 3, (128 - measureHeight(bannerSprites, 6)), 0);
            } else if (left == 16) {
                setFontIndex(buttonSprites, 0);
                measureText(textSprites, leftLabel.getBytes());
                canvasGraphics.fillRect(0, 128 - (((byte[]) textSprites[sprText])[0] & 0xff) - 2, textWidth + 3,
                        (((byte[]) textSprites[sprText])[0] & 0xff) + 2);
                drawText(buttonSprites, leftLabel, 1, 127, 36);
            } else {
                measureText(textSprites, leftLabel.getBytes());

                canvasGraphics.fillRect(0, 128 - (((byte[]) textSprites[sprText])[0] & 0xff) - 2, textWidth + 3,
                        (((byte[]) textSprites[sprText])[0] & 0xff) + 2);
                drawText(textSprites, leftLabel, 1, 127, 36);
            }
        }
        if (rightLabel.length() > 1) {
            if (right == 208) {
                drawSprite(bannerSprites, canvasGraphics, 6, 119, (128 - measureHeight(bannerSprites, 6)), 0);
            } else if (right == 16) {
                setFontIndex(buttonSprites, 0);
                measureText(textSprites, rightLabel.getBytes());
                // Right-hand box ends at x = 128 - textWidth - 3 + textWidth + 5 = 130, so it
                // reaches the right screen edge; textWidth 30 gives x 95 and width 35.
                canvasGraphics.fillRect(128 - textWidth - 3, 128 - (((byte[]) textSprites[sprText])[0] & 0xff) - 2,
                        textWidth + 5, (((byte[]) textSprites[sprText])[0] & 0xff) + 2);
                drawText(buttonSprites, rightLabel, 127, 127, 40);
            } else {
                measureText(textSprites, rightLabel.getBytes());
                canvasGraphics.fillRect(128 - textWidth - 3, 128 - (((byte[]) textSprites[sprText])[0] & 0xff) - 2,
                        textWidth + 5, (((byte[]) textSprites[sprText])[0] & 0xff) + 2);
                drawText(textSprites, rightLabel, 127, 127, 40);
            }

        }

    }

    /**
     * Fills the top y rows, across the full width, in colour c; y 0 or less draws nothing.
     */
    private static void fillBand(int y, int c) {
        canvasGraphics.setColor(c);
        canvasGraphics.fillRect(0, 0, 128, y);
    }

}
