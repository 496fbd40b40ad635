import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Drives the turn, menu and score screens. All state is static, so these methods share fields, and
 * the order they run in each frame matters. Coordinates assume a 176 x 204 screen, with its centre
 * at 88, 102.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public static boolean resumed;
    public static boolean paused;
    public static int stage2 = 0;
    public static int bottomOffset;
    public static int rowHeight;
    public static int bannerX;
    public static int bannerY2;
    public static int boxHeight;
    public static int buttonSpacing;
    public static int difficulty;
    public static boolean paused2;
    public static boolean fastMode;
    public static boolean answered;
    /**
     * Three counters. In the intro animation [0] is the frame within a phase and [1] is the phase.
     * In updateState [2] is the wipe step.
     */
    private static Sprite frameSprite;
    public static boolean redrawNeeded;
    public static boolean clearPending;
    public static boolean active2;
    public static boolean dirtyHud;
    private static boolean gameOver2;
    public static String[] playerNames;
    /**
     * [0] is the score shown with playerName, [1] the score shown with playerNames[currentIndex].
     */
    public static int[] counters;
    public static int[] playerScores;
    public static int[] totalPoints;
    public static long startTime;
    public static String enteredText;
    public static String acceptedText;
    public static int currentIndex;
    public static int lastSelection;
    public static int round;
    public static int difficulty2;
    public static String inputText;
    /**
     * Index into the updateState step sequence. It is advanced by one at the end of each redraw
     * pass, and -1 is stored where the next pass must start at 0.
     */
    public static int stage;
    /**
     * Milliseconds after startTime before updateState sets redrawNeeded and moves to the next
     * step.
     */
    public static long phaseDuration;
    public static int optionIndex;
    public static int[][] answerTable;
    public static int[] blockedIndices;
    public static int bannerY;
    public static int turnIndex;
    public static int cursorPos;
    public static boolean[] cellFilled;
    public static int cursorIndex;
    public static boolean finished2;
    public static char[] charWidths;
    public int tickCount;
    private static Sprite arrowSprite;
    private static Sprite iconSprite;
    private static Sprite[] cardSprites;
    private static Sprite titleSprite;
    private static Sprite background;
    private static Sprite badgeSprite;
    public static Sprite textFont;
    private static Sprite smallFont;
    private static Sprite layoutTable;
    public static final int[] spinFrames;
    private static int selectedIndex;
    public static boolean gameOver;
    public static boolean clearInput;
    public static String playerName;
    public static int[] levelScores;
    public static Graphics graphics;
    public static boolean dirty;
    public static boolean forceRefresh;
    public static String[] messages;
    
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
            drawScene(false);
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
                    drawScene(false);
                    drawBannerWithArrow(3, 1);
                    GameCanvas.counters[1] = 0;
                    GameCanvas.clearPending = false;
                    if (!GameCanvas.gameOver && !GameCanvas.clearInput) {
                        scoreHit(true);
                    }
                    if (GameCanvas.difficulty2 != 2) {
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
                    else if (GameCanvas.difficulty2 == 3) {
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
                    // Needs round >= 1, since it indexes answerTable[round - 1]. The message
                    // appears only once cursorPos has reached the row's length, and then waits 7.7
                    // s instead.
                    if (!GameCanvas.gameOver && GameCanvas.cursorPos + 1 > GameCanvas.answerTable[GameCanvas.round - 1].length) {
                        drawBannerWithArrow(3, 1);
                        setMessage(GameCanvas.messages[96], 6);
                        GameCanvas.phaseDuration = 7700L;
                        break;
                    }
                    break;
                }
                default: {
                    // updateResults is retried on every frame until it returns true. The decrement
                    // cancels the increment at the end so this case runs again.
                    if (!GameCanvas.clearPending) {
                        setMessage("", 42);
                        GameCanvas.clearPending = updateResults();
                        // startTime is not reset in this case, so once the timeout has passed it
                        // keeps passing, and this case runs on every frame.
                        --GameCanvas.stage;
                        break;
                    }
                    // counters[2] goes 0 to 6 here, so drawWipe is called with steps 1 through 7
                    // on seven frames before the round ends.
                    if (GameCanvas.counters[2] <= 6) {
                        setMessage("", 42);
                        final int[] counters = GameCanvas.counters;
                        final int n = 2;
                        ++counters[n];
                        drawWipe(0, 0, 176, 204, GameCanvas.counters[2], true);
                        break;
                    }
                    if (GameCanvas.gameOver) {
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
                    if (GameCanvas.gameOver && !GameCanvas.clearInput && (GameCanvas.totalPoints[0] - GameCanvas.totalPoints[1] >= 40 || GameCanvas.totalPoints[1] - GameCanvas.totalPoints[0] >= 40)) {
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
                GameCanvas.background.draw(GameCanvas.graphics, 22, 88, 38, 0);
            }
            else {
                GameCanvas.graphics.setClip(88 - spriteWidth(GameCanvas.titleSprite, 0) / 2, 109 + GameCanvas.titleSprite.getY(0, 2) - 5, spriteWidth(GameCanvas.titleSprite, 0), 204 - (109 + GameCanvas.titleSprite.getY(0, 2) - 5));
                drawScene(false);
                if (GameCanvas.stage < 3) {
                    GameCanvas.background.draw(GameCanvas.graphics, 22, 88, 38, 0);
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
            GameCanvas.smallFont.setAlignment(0);
            GameCanvas.smallFont.drawText(GameCanvas.messages[44], 88, 10, 3);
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
                GameCanvas.graphics.setClip(0, 204 - GameCanvas.smallFont.getHeight() - 3, 88, GameCanvas.smallFont.getHeight() + 2);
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
                        GameCanvas.iconSprite.drawMarker(1, GameCanvas.graphics, 22 - (spriteWidth(GameCanvas.iconSprite, 5) >> 1) + col * 44, 61 - spriteHeight(GameCanvas.iconSprite, 5) - 6 - 0, false);
                        GameCanvas.iconSprite.draw(GameCanvas.graphics, 5 + (4 * row + col), 22 - (spriteWidth(GameCanvas.iconSprite, 5) >> 1) + col * 44, 61 - spriteHeight(GameCanvas.iconSprite, 5) - 6 - 0, 0);
                    }
                    else {
                        GameCanvas.iconSprite.drawMarker(1, GameCanvas.graphics, 22 - (spriteWidth(GameCanvas.iconSprite, 5) >> 1) + col * 44, 67, false);
                        // The slot at blockedIndices[1] uses frame 17 with a frameSprite overlay
                        // until cell 8 is filled.
                        if (!GameCanvas.cellFilled[8] && GameCanvas.selectedIndex == GameCanvas.blockedIndices[1]) {
                            GameCanvas.iconSprite.draw(GameCanvas.graphics, 17, 22 - (spriteWidth(GameCanvas.iconSprite, 5) >> 1) + col * 44, 67, 0);
                            GameCanvas.frameSprite.draw(GameCanvas.graphics, 0, 22 - (spriteWidth(GameCanvas.iconSprite, 5) >> 1) + col * 44, 67, 0);
                        }
                        else {
                            GameCanvas.iconSprite.draw(GameCanvas.graphics, 5 + (4 * row + col), 22 - (spriteWidth(GameCanvas.iconSprite, 5) >> 1) + col * 44, 67, 0);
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
                GameCanvas.gameOver2 = false;
            }
            if (!GameCanvas.finished2) {
                // currentIndex is re-read from levelScores[bannerY] on each full redraw, unless
                // finished2 is set.
                GameCanvas.currentIndex = GameCanvas.levelScores[GameCanvas.bannerY];
            }
            GameCanvas.smallFont.setAlignment(0);
            GameCanvas.smallFont.drawText(GameCanvas.messages[47], 88, 10, 3);
            drawNames(207, 206);
            GameCanvas.textFont.setAlignment(0);
            GameCanvas.redrawNeeded = false;
            GameCanvas.forceRefresh = false;
        }
        // This reads as (resumed && !clearPending) || gameOver2. A resume after the intro has
        // finished, or a gameOver2 request, repaints the final layout in one frame.
        if (GameCanvas.resumed && !GameCanvas.clearPending || GameCanvas.gameOver2) {
            fillBlack();
            drawBackground();
            GameCanvas.smallFont.setAlignment(0);
            GameCanvas.smallFont.drawText(GameCanvas.messages[47], 88, 10, 3);
            GameCanvas.arrowSprite.draw(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
            // lastSelection starts at -1 and must be set to a valid card index before this screen
            // or the score screen draws.
            GameCanvas.cardSprites[GameCanvas.lastSelection].draw(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
            GameCanvas.arrowSprite.draw(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
            GameCanvas.cardSprites[GameCanvas.currentIndex].draw(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
            GameCanvas.textFont.drawText(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 3) + 0, 102 + GameCanvas.layoutTable.getY(0, 3) + 0, 20);
            GameCanvas.textFont.drawText(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 5) + 0, 102 + GameCanvas.layoutTable.getY(0, 5) + 0, 20);
            GameCanvas.arrowSprite.draw(GameCanvas.graphics, 3, 88 + GameCanvas.layoutTable.getX(0, 6), 102 + GameCanvas.layoutTable.getY(0, 6) + 0, 0);
            GameCanvas.arrowSprite.draw(GameCanvas.graphics, GameCanvas.bannerX, 88, 102, 0);
            // charWidths[0] is taken as the number of characters to draw. The width limit is 88
            // minus layout point 7's x.
            GameCanvas.charWidths = GameCanvas.textFont.measureText(GameCanvas.messages[GameCanvas.spinFrames[GameCanvas.currentIndex]].toUpperCase(), 88 - GameCanvas.layoutTable.getX(0, 7), spriteHeight(GameCanvas.frameSprite, 3) - 2);
            GameCanvas.textFont.setAlignment(3);
            for (int i = 0; i < GameCanvas.charWidths[0]; ++i) {
                // Character i is placed at layout point 7 plus i times the step from point 7 to
                // point 8. For example, if point 8 lies 6 right and 2 below point 7, then i = 2
                // lands 12 right and 4 below.
                GameCanvas.textFont.drawChars(GameCanvas.graphics, GameCanvas.messages[GameCanvas.spinFrames[GameCanvas.currentIndex]].toUpperCase().getBytes(), GameCanvas.charWidths, 88 + GameCanvas.layoutTable.getX(0, 7) + i * (GameCanvas.layoutTable.getX(0, 8) - GameCanvas.layoutTable.getX(0, 7)) + 0, 102 + GameCanvas.layoutTable.getY(0, 7) + i * (GameCanvas.layoutTable.getY(0, 8) - GameCanvas.layoutTable.getY(0, 7)) + 0, i, 1, 20);
            }
            drawNames(207, 206);
            GameCanvas.clearPending = false;
            GameCanvas.gameOver2 = false;
        }
        else if (GameCanvas.clearPending) {
            // Intro animation, one step per frame: slide in, drop the banner, then flash
            switch (GameCanvas.counters[1]) {
                case 0: {
                    // Frames 0, 1 and 2 are drawn before moving to phase 1.
                    if (GameCanvas.counters[0] >= 3) {
                        GameCanvas.counters[0] = 0;
                        final int[] counters2 = GameCanvas.counters;
                        final int n2 = 1;
                        ++counters2[n2];
                        break;
                    }
                    GameCanvas.graphics.setClip(0, 102 + GameCanvas.layoutTable.getY(0, 5) + 0, 176, GameCanvas.layoutTable.getY(0, 3) - GameCanvas.layoutTable.getY(0, 5) + GameCanvas.layoutTable.getSpan(0, 5));
                    drawBackground();
                    GameCanvas.graphics.setClip(0, 0, 176, 204);
                    // The offset (2 - counters[0]) * 29 is 58, 29 and then 0. The left pieces move
                    // in from the left and the right pieces from the right, ending at their final
                    // positions.
                    GameCanvas.arrowSprite.draw(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1) - (2 - GameCanvas.counters[0]) * 29, 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                    GameCanvas.cardSprites[GameCanvas.lastSelection].draw(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1) - (2 - GameCanvas.counters[0]) * 29, 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                    GameCanvas.arrowSprite.draw(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1) + (2 - GameCanvas.counters[0]) * 29, 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                    GameCanvas.cardSprites[GameCanvas.currentIndex].draw(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1) + (2 - GameCanvas.counters[0]) * 29, 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                    GameCanvas.textFont.drawText(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 3) - (2 - GameCanvas.counters[0]) * 29 + 0, 102 + GameCanvas.layoutTable.getY(0, 3) + 0, 20);
                    GameCanvas.textFont.drawText(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 5) + (2 - GameCanvas.counters[0]) * 29 + 0, 102 + GameCanvas.layoutTable.getY(0, 5) + 0, 20);
                    final int[] counters3 = GameCanvas.counters;
                    final int n3 = 0;
                    ++counters3[n3];
                    break;
                }
                case 1: {
                    // On resume, the pieces placed in phase 0 are drawn again at their final
                    // positions, because this phase repaints only the banner area.
                    if (GameCanvas.resumed) {
                        GameCanvas.arrowSprite.draw(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                        GameCanvas.cardSprites[GameCanvas.lastSelection].draw(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                        GameCanvas.arrowSprite.draw(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        GameCanvas.cardSprites[GameCanvas.currentIndex].draw(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        GameCanvas.textFont.drawText(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 3), 102 + GameCanvas.layoutTable.getY(0, 3) + 0, 20);
                        GameCanvas.textFont.drawText(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 5), 102 + GameCanvas.layoutTable.getY(0, 5) + 0, 20);
                    }
                    if (GameCanvas.counters[0] >= 2) {
                        GameCanvas.counters[0] = 0;
                        final int[] counters4 = GameCanvas.counters;
                        final int n4 = 1;
                        ++counters4[n4];
                        break;
                    }
                    // Clears the spot 51 px below the banner's final y, where frame 0 drew it.
                    GameCanvas.graphics.setClip(88 + GameCanvas.layoutTable.getX(0, 6), 102 + GameCanvas.layoutTable.getY(0, 6) + 51 + 0, spriteWidth(GameCanvas.arrowSprite, 3), spriteHeight(GameCanvas.arrowSprite, 3));
                    drawBackground();
                    GameCanvas.graphics.setClip(0, 0, 176, 204);
                    GameCanvas.textFont.drawText(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 3) + 0, 102 + GameCanvas.layoutTable.getY(0, 3) + 0, 20);
                    GameCanvas.textFont.drawText(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 5) + 0, 102 + GameCanvas.layoutTable.getY(0, 5) + 0, 20);
                    // The y offset is 51 on frame 0 and 0 on frame 1, so the banner moves up 51
                    // px.
                    GameCanvas.arrowSprite.draw(GameCanvas.graphics, 3, 88 + GameCanvas.layoutTable.getX(0, 6), 102 + GameCanvas.layoutTable.getY(0, 6) + (1 - GameCanvas.counters[0]) * 51 + 0, 0);
                    final int[] counters5 = GameCanvas.counters;
                    final int n5 = 0;
                    ++counters5[n5];
                    break;
                }
                case 2: {
                    if (GameCanvas.resumed) {
                        GameCanvas.arrowSprite.draw(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                        GameCanvas.cardSprites[GameCanvas.lastSelection].draw(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                        GameCanvas.arrowSprite.draw(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        GameCanvas.cardSprites[GameCanvas.currentIndex].draw(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        GameCanvas.textFont.drawText(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 3), 102 + GameCanvas.layoutTable.getY(0, 3) + 0, 20);
                        GameCanvas.textFont.drawText(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 5), 102 + GameCanvas.layoutTable.getY(0, 5) + 0, 20);
                        GameCanvas.arrowSprite.draw(GameCanvas.graphics, 3, 88 + GameCanvas.layoutTable.getX(0, 6), 102 + GameCanvas.layoutTable.getY(0, 6) + 0, 0);
                    }
                    // Frames 0 to 8 flash, and frame 9 draws the banner text and ends the intro by
                    // clearing clearPending.
                    if (GameCanvas.counters[0] >= 9) {
                        GameCanvas.textFont.setAlignment(3);
                        GameCanvas.arrowSprite.draw(GameCanvas.graphics, GameCanvas.bannerX, 88, 102, 0);
                        GameCanvas.charWidths = GameCanvas.textFont.measureText(GameCanvas.messages[GameCanvas.spinFrames[GameCanvas.currentIndex]].toUpperCase(), 88 - GameCanvas.layoutTable.getX(0, 7), spriteHeight(GameCanvas.frameSprite, 3) - 2);
                        for (int i = 0; i < GameCanvas.charWidths[0]; ++i) {
                            GameCanvas.textFont.drawChars(GameCanvas.graphics, GameCanvas.messages[GameCanvas.spinFrames[GameCanvas.currentIndex]].toUpperCase().getBytes(), GameCanvas.charWidths, 88 + GameCanvas.layoutTable.getX(0, 7) + i * (GameCanvas.layoutTable.getX(0, 8) - GameCanvas.layoutTable.getX(0, 7)) + 0, 102 + GameCanvas.layoutTable.getY(0, 7) + i * (GameCanvas.layoutTable.getY(0, 8) - GameCanvas.layoutTable.getY(0, 7)) + 0, i, 1, 20);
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
                            GameCanvas.graphics.setClip(0, 102 + GameCanvas.layoutTable.getY(0, 4) - 2, 176, GameCanvas.layoutTable.getY(0, 2) - GameCanvas.layoutTable.getY(0, 4) + GameCanvas.layoutTable.getSpan(0, 4) + 4);
                            drawBackground();
                            GameCanvas.graphics.setClip(0, 0, 176, 204);
                            GameCanvas.arrowSprite.draw(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                            GameCanvas.arrowSprite.draw(GameCanvas.graphics, 4, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                            GameCanvas.arrowSprite.draw(GameCanvas.graphics, 3, 88 + GameCanvas.layoutTable.getX(0, 6), 102 + GameCanvas.layoutTable.getY(0, 6) + 0, 0);
                        }
                        else {
                            GameCanvas.arrowSprite.draw(GameCanvas.graphics, 5, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                            GameCanvas.arrowSprite.draw(GameCanvas.graphics, 5, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        }
                        GameCanvas.cardSprites[GameCanvas.lastSelection].draw(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.getX(0, 2) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 2) + spriteHeight(GameCanvas.arrowSprite, 4) + 0, 0);
                        GameCanvas.cardSprites[GameCanvas.currentIndex].draw(GameCanvas.graphics, 0, 88 + GameCanvas.layoutTable.getX(0, 4) + (spriteWidth(GameCanvas.arrowSprite, 4) >> 1), 102 + GameCanvas.layoutTable.getY(0, 4) + spriteHeight(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) + 0, 0);
                        GameCanvas.textFont.drawText(GameCanvas.playerName.toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 3) + 0, 102 + GameCanvas.layoutTable.getY(0, 3) + 0, 20);
                        GameCanvas.textFont.drawText(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 88 + GameCanvas.layoutTable.getX(0, 5) + 0, 102 + GameCanvas.layoutTable.getY(0, 5) + 0, 20);
                    }
                    final int[] counters6 = GameCanvas.counters;
                    final int n6 = 0;
                    ++counters6[n6];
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
                    GameCanvas.background.draw(GameCanvas.graphics, 1, 88, 102, 0);
                    GameCanvas.smallFont.setAlignment(1);
                    GameCanvas.background.draw(GameCanvas.graphics, 4, 88, 102, 0);
                    GameCanvas.frameSprite.draw(GameCanvas.graphics, 6, 88, 102, 0);
                    GameCanvas.badgeSprite.draw(GameCanvas.graphics, 6, 53, 102 - spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) * 2 / 3 - spriteHeight(GameCanvas.badgeSprite, 6) - 2, 0);
                    GameCanvas.cardSprites[GameCanvas.lastSelection].draw(GameCanvas.graphics, 0, 53, 102 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3, 0);
                    // The right card's x is 78 plus half of each card's width. For example, two
                    // 40-wide cards give 118.
                    GameCanvas.cardSprites[GameCanvas.currentIndex].draw(GameCanvas.graphics, 0, 78 + spriteWidth(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 2 + spriteWidth(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) / 2, 102 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3, 0);
                    if (!GameCanvas.gameOver) {
                        GameCanvas.smallFont.drawText(String.valueOf(new StringBuffer().append(GameCanvas.messages[41].toUpperCase()).append(" ").append(GameCanvas.round)), 88, -18, 3);
                    }
                    else {
                        GameCanvas.smallFont.drawText(String.valueOf(new StringBuffer().append(GameCanvas.messages[42].toUpperCase()).append(" ").append(GameCanvas.round)), 88, -18, 3);
                    }
                    GameCanvas.smallFont.drawText(GameCanvas.playerName.toUpperCase(), 53, 104 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3 + 3, 17);
                    GameCanvas.smallFont.drawText(GameCanvas.playerNames[GameCanvas.currentIndex].toUpperCase(), 78 + spriteWidth(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 2 + spriteWidth(GameCanvas.cardSprites[GameCanvas.currentIndex], 0) / 2, 104 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3 + 3, 17);
                    GameCanvas.smallFont.setAlignment(0);
                    GameCanvas.smallFont.drawText(String.valueOf(new StringBuffer().append("").append(GameCanvas.totalPoints[0])), 49, 102 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3 + 3 * GameCanvas.smallFont.getLineHeight(2), 3);
                    GameCanvas.smallFont.drawText(String.valueOf(new StringBuffer().append("").append(GameCanvas.totalPoints[1])), 127, 102 + spriteHeight(GameCanvas.cardSprites[GameCanvas.lastSelection], 0) / 3 + 3 * GameCanvas.smallFont.getLineHeight(2), 3);
                    GameCanvas.smallFont.setAlignment(0);
                    if (!GameCanvas.gameOver) {
                        // The count is 3 - round when that exceeds 1. For example, round 0 gives
                        // "3 " with message 254. From round 2 on it shows "1 " with message 253.
                        GameCanvas.charWidths = GameCanvas.smallFont.measureText((3 - GameCanvas.round > 1) ? String.valueOf(new StringBuffer().append(3 - GameCanvas.round).append(" ").append(GameCanvas.messages[254])) : String.valueOf(new StringBuffer().append("1 ").append(GameCanvas.messages[253])), 88, 222);
                        GameCanvas.smallFont.drawChars(GameCanvas.graphics, ((3 - GameCanvas.round > 1) ? String.valueOf(new StringBuffer().append(3 - GameCanvas.round).append(" ").append(GameCanvas.messages[254])) : String.valueOf(new StringBuffer().append("1 ").append(GameCanvas.messages[253]))).getBytes(), GameCanvas.charWidths, 88, 222, 0, -1, 3);
                    }
                    GameCanvas.smallFont.setAlignment(0);
                    if (!GameCanvas.gameOver && !GameCanvas.clearInput) {
                        // The record store is written only while the game is neither over nor in
                        // clearInput mode.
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
            GameCanvas.smallFont.setAlignment(0);
            // Toggled rather than cleared. After stage 0 it becomes false and waits for an outside
            // request. After stage 1 it becomes true.
            GameCanvas.redrawNeeded = !GameCanvas.redrawNeeded;
        }
        if (GameCanvas.resumed) {
            GameCanvas.resumed = false;
        }
    }
    
    static {
        // panelHeight is read through a null reference. This works only while panelHeight is
        // static. An instance field here would throw NullPointerException during class
        // initialisation.
        GameCanvas.bottomOffset = 204 - ((GameCanvas)null).panelHeight;
        GameCanvas.rowHeight = 12;
        GameCanvas.bannerX = 6;
        GameCanvas.bannerY2 = 10;
        GameCanvas.boxHeight = 43;
        GameCanvas.buttonSpacing = 44;
        GameCanvas.difficulty = 2;
        GameCanvas.paused2 = false;
        GameCanvas.fastMode = false;
        GameCanvas.answered = false;
        // Eight entries, indexed by currentIndex, which also indexes cardSprites and spinFrames.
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
}
