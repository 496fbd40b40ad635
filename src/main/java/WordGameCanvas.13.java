/*
 * Runs one frame of an arithmetic puzzle round on a 128-by-128 canvas: six number cards, a target
 * number, and a three-slot expression (operand, operator, operand) whose result is shown after an
 * equals sign. updateFrame reads the shared static state and repaints only the regions that
 * changed, using clip rectangles and background refills. It evaluates the expression once all
 * three slots are filled and advances the round timer. A result that equals the target plays an
 * animation and is then stored as a new card, and the frame returns with firstFrame set so the
 * next call rebuilds the screen. A timeout, or a result stored into slot 10, ends the round.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public final class WordGameCanvas extends FullCanvas implements Runnable {

    public static int[]       crcTable = new int[256];
    
    public static int btIndex;
    /**
     * Slot index that was current on the previous repaint; it is compared with columnCount so both
     * the old and the new slot markers get erased.
     */
    public static int col;
    public static char[] operators;
    /**
     * Indices 0 to 5 hold the six cards, 6 to 10 hold stored results (-1 while empty, as set on a
     * fresh start), and 11 holds the value of the current expression.
     */
    public static int[] cardValues;
    /**
     * True marks a card that can still be picked: cards 0 to 5 start true and 6 to 10 start false;
     * storing a result sets its card true and its two operands false, and index 10 turning true
     * ends the round.
     */
    public static boolean[] cellLocked;
    /**
     * Which expression slot is being chosen: 0 is the first operand, 1 the operator, 2 the second
     * operand; it also indexes cellIndices.
     */
    public static int charIndex;
    public static boolean clipPending;
    public static boolean firstFrame;
    public static boolean forceRedraw;
    public static boolean frameDone;
    public static Graphics canvasGraphics;
    public static boolean gameOver2;
    public static boolean introPending;
    public static int lastKeyIndex = -1;
    public static boolean repaintNeeded;
    public static int targetValue;
    public static int boundsMinX;
    public static int boundsMinY;
    public static int boundsMaxX;
    public static int boundsMaxY;
    public static String[] strings;
    public static int bonusCount;
    /**
     * Slot index current at this repaint; it is copied into col before being overwritten from
     * charIndex.
     */
    public static int columnCount;
    public static long stateStartTime;
    public static long currentTime;
    public static String hintText;
    public static int scrollPos;
    public static int textWidth;
    /**
     * Sets the round length as 90 - 15 * (bufferStride - 3) seconds, so 3 gives 90 s, 4 gives 75 s
     * and 5 gives 60 s.
     */
    public static int bufferStride;
    public static int menuCount;
    public static int focusIndex;
    public static int phase;
    /**
     * Frames counted since the time limit passed; it drives the blinking message and ends the
     * round when it reaches 20.
     */
    public static long blinkCounter;
    /**
     * Number of stored results; it is also the next free row of grid and answerWords and the
     * offset of the next result card, 6 + solvedCount.
     */
    public static int solvedCount;
    public static int attempts;
    public static int attemptLimit;
    public static boolean isFlashing;
    public static boolean isDownPressed;
    public static int frame;
    /**
     * Whether each of the three expression slots holds a choice; the expression is evaluated only
     * when all three are true.
     */
    public static boolean[] cellFilled;
    /**
     * Chosen index for each slot: entries 0 and 2 index cardValues, entry 1 indexes operators, and
     * -1 means nothing chosen yet.
     */
    public static int[] cellIndices;
    public static int[][] grid;
    /**
     * Together with activeKey, the only card indices repainted on a partial redraw, so the other
     * cards keep their last drawn image.
     */
    public static int firstIndex;
    public static String[] answerWords;
    /**
     * Milliseconds since stateStartTime; on a restored frame it is kept, and stateStartTime is
     * moved back by it so the timer resumes instead of restarting.
     */
    public static long elapsedTime;
    public static int activeKey;
    public static boolean isGameOver;
    public static int animFrame;
    public static Object[] boardSprites;
    public static Object[] bannerSprites;
    public static Object[] buttonSprites;
    public static Object[] textSprites;
    public static Object[] digitSprite;
    public static boolean redrawNeeded;
    public static int totalScore;
    public static int measureMode;
    
    /**
     * Draws and updates one frame: optional full rebuild, slot markers and slot contents,
     * expression evaluation, the card row, the result column, the timer, then the end-of-round
     * checks that may return early.
     */
    private void updateFrame()
    {
        currentTime = System.currentTimeMillis();
        // A pending isDownPressed resets the slot tracking, so the next repaint treats slot 0 as
        // both old and new.
        if (isDownPressed) {
            col = columnCount;
            columnCount = 0;
            fillBand(28, 0x931AD6);
            isDownPressed = false;
        }
        if (firstFrame) {
            drawWordBanner(0);
            fillBand(28, 0x931AD6);
            frameDone = false;
            // A restored screen keeps the round state and only rewinds animation 5 and shifts the
            // start time so elapsedTime carries on.
            if ((redrawNeeded)) {
                resetAnimation(boardSprites, 5);
                stateStartTime = currentTime - elapsedTime;
            } else {

                // Fresh round: cards 0 to 5 become pickable and result slots 6 to 10 are emptied
                // (-1) and not pickable.
                for (int i = 0; i < 11; i++) {
                    if (i > 5) {
                        cardValues[i] = -1;
                    }
                    cellLocked[i] = (i < 6);
                }
                cellLocked[10] = false;
                selectNextFreeSlots();
                charIndex = 0;
                clipPending = false;
                cellFilled[0] = false;
                cellFilled[1] = false;
                cellFilled[2] = false;
                cellIndices[0] = -1;
                cellIndices[1] = -1;
                cellIndices[2] = -1;
                // Setting stateStartTime to now makes elapsedTime zero on the next line, so the
                // round timer starts from 0.
                stateStartTime = currentTime;
                elapsedTime = currentTime - stateStartTime;
                blinkCounter = 0;
                // One-shot latch so the timeout sound at the end of the frame plays only once per
                // round.
                introPending = true;
                isGameOver = false;
                phase = 0;
                frame = 0;
            }
            // Cards sit at x = 1 + i * (w - 1), where w is the width of board sprite 1, so
            // neighbours overlap by one pixel; the target box follows 2 pixels after the sixth
            // card.
            for (int i = 0; i < 6; i++) {
                drawSprite(boardSprites, canvasGraphics, 1, 1 + (i * (measureWidth(boardSprites, 1) - 1)), 6, 0);
            }
            drawSprite(boardSprites, canvasGraphics, 6, 1 + (6 * (measureWidth(boardSprites, 1) - 1 + 0)) + 2, 6, 0);
            setFontIndex(digitSprite, 3);
            drawText(digitSprite, "" + targetValue, 1 + (6 * (measureWidth(boardSprites, 1) - 1 + 0)) + 2 + (measureWidth(boardSprites, 6) >> 1), 6 + (measureHeight(boardSprites, 6) >> 1), 3);
            setFontIndex(digitSprite, 0);

            canvasGraphics.setColor(0x830EC8);
            canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
            drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            
            
            setFontIndex(buttonSprites, 0);
            drawText(buttonSprites, "0 : " + strings[205], 4, 30, 20);
            // Re-anchors the start time after the slow full rebuild so drawing time is not charged
            // to the player.
            stateStartTime = System.currentTimeMillis() - elapsedTime;
        }
        // A flashing frame redraws the target box and number.
        if (isFlashing) {
            setFontIndex(boardSprites, 0);
            drawSprite(boardSprites, canvasGraphics, 6, 1 + (6 * (measureWidth(boardSprites, 1) - 1 + 0)) + 2, 6, 0);
            setFontIndex(digitSprite, 3);
            drawText(digitSprite, "" + targetValue, 1 + (6 * (measureWidth(boardSprites, 1) - 1 + 0)) + 2 + (measureWidth(boardSprites, 6) >> 1), 6 + (measureHeight(boardSprites, 6) >> 1), 3);
            setFontIndex(digitSprite, 0);
        }

        // Repaints the result-column row at index solvedCount inside a clip, then restores the
        // full-screen clip; clipPending is consumed here.
        if (clipPending && repaintNeeded) {
            canvasGraphics.setClip(96, 6 + bonusCount + measureHeight(boardSprites, 1) + solvedCount * measureHeight(boardSprites, 0), measureWidth(boardSprites, 0) + 2 + 4, measureHeight(boardSprites, 0) + 1);
            drawWordBanner(0);
            canvasGraphics.setClip(0, 0, 128, 128);
            clipPending = false;
        }

        // The expression area is refreshed on any repaint, on a full rebuild, or while the result
        // equals the target so the success animation keeps advancing.
        if ((repaintNeeded || firstFrame) || (cardValues[11] == targetValue)) {
            if (firstFrame) {
                canvasGraphics.setClip(9, 90 - (measureHeight(bannerSprites, 5) + 3), 118, 2 * (measureHeight(bannerSprites, 5) + 3) + measureHeight(boardSprites, 6));
                canvasGraphics.setColor(0x830EC8);
                canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
                canvasGraphics.setClip(0, 0, 128, 128);
            }

            // Shifts the slot tracking: col gets the previous slot and columnCount the current
            // one, so the six clears below erase the markers of both.
            col = columnCount;
            columnCount = charIndex;
            // Each clear refills the background colour and banner sprite 0 inside a 9-by-9 clip
            // centred on a slot, first above it (y 81) and then below it.
            if ((columnCount == 0) || (col == 0)) {
                // Slot x positions, with w6 and w46 the widths of board sprites 6 and 46: slot 0
                // at 10, slot 1 at 10 + (w6 - 1) + 2, slot 2 at 10 + (w6 - 1) + (w46 - 1) + 4;
                // with w6 = 20 and w46 = 14 that gives 10, 31 and 46.
                canvasGraphics.setClip(10 + ((measureWidth(boardSprites, 6) >> 1) - 4), 81, 9, 9);
                canvasGraphics.setColor(0x830EC8);
                canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            }
            if ((columnCount == 1) || (col == 1)) {
                canvasGraphics.setClip(10 + (measureWidth(boardSprites, 6) - 1) + 2 + (measureWidth(boardSprites, 46) >> 1) - 4, 81, 9, 9);
                canvasGraphics.setColor(0x830EC8);
                canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            }
            if ((columnCount == 2) || (col == 2)) {
                canvasGraphics.setClip(10 + (measureWidth(boardSprites, 6) - 1) + (measureWidth(boardSprites, 46) - 1) + 4 + (measureWidth(boardSprites, 6) >> 1) - 4, 81, 9, 9);
                canvasGraphics.setColor(0x830EC8);
                canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            }
            
            if ((columnCount == 0) || (col == 0)) {
                canvasGraphics.setClip(10 + ((measureWidth(boardSprites, 6) >> 1) - 4), 90 + measureHeight(boardSprites, 6), 9, 9);
                canvasGraphics.setColor(0x830EC8);
                canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            }
            if ((columnCount == 1) || (col == 1)) {
                canvasGraphics.setClip(10 + (measureWidth(boardSprites, 6) - 1) + 2 + (measureWidth(boardSprites, 46) >> 1) - 4, 90 + measureHeight(boardSprites, 6), 9, 9);
                canvasGraphics.setColor(0x830EC8);
                canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            }
            if ((columnCount == 2) || (col == 2)) {
                canvasGraphics.setClip(10 + (measureWidth(boardSprites, 6) - 1) + (measureWidth(boardSprites, 46) - 1) + 4 + (measureWidth(boardSprites, 6) >> 1) - 4, 90 + measureHeight(boardSprites, 6), 9, 9);
                canvasGraphics.setColor(0x830EC8);
                canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            }
            canvasGraphics.setClip(0, 0, 128, 128);

            // Draws the markers (banner sprites 5 and 6) above and below the slot now being
            // chosen.
            if (charIndex == 0) {
                drawSprite(bannerSprites, canvasGraphics, 5, (10 + ((measureWidth(boardSprites, 6) >> 1))), 89, 0);
                drawSprite(bannerSprites, canvasGraphics, 6, (10 + ((measureWidth(boardSprites, 6) >> 1))), 90 + measureHeight(boardSprites, 6) + 1, 0);
            } else if (charIndex == 1) {
                drawSprite(bannerSprites, canvasGraphics, 5, 10 + (measureWidth(boardSprites, 6) - 1) + 2 + (measureWidth(boardSprites, 46) >> 1), 89, 0);
                drawSprite(bannerSprites, canvasGraphics, 6, 10 + (measureWidth(boardSprites, 6) - 1) + 2 + (measureWidth(boardSprites, 46) >> 1), 90 + measureHeight(boardSprites, 6) + 1, 0);
            } else if (charIndex == 2) {
                drawSprite(bannerSprites, canvasGraphics, 5, 10 + (measureWidth(boardSprites, 6) - 1) + (measureWidth(boardSprites, 46) - 1) + 4 + (measureWidth(boardSprites, 6) >> 1), 89, 0);
                drawSprite(bannerSprites, canvasGraphics, 6, 10 + (measureWidth(boardSprites, 6) - 1) + (measureWidth(boardSprites, 46) - 1) + 4 + (measureWidth(boardSprites, 6) >> 1), 90 + measureHeight(boardSprites, 6) + 1, 0);
            }

            setFontIndex(digitSprite, 0);
            // Empty slots show "_" when they are the slot being chosen and "?" otherwise; filled
            // slots show the chosen card value or operator.
            if (firstFrame || (columnCount == 0) || forceRedraw) {
                drawSprite(boardSprites, canvasGraphics, 6, (10), 90, 0);
                drawText(digitSprite, cellFilled[0] ? ("" + cardValues[cellIndices[0]]) : charIndex == 0 ? "_" : "?", 10 + (measureWidth(boardSprites, 6) >> 1), 90 + (measureHeight(boardSprites, 6) >> 1), 3);
            }
            if (firstFrame || (columnCount == 1) || forceRedraw) {
                drawSprite(boardSprites, canvasGraphics, 46, 10 + (measureWidth(boardSprites, 6) - 1) + 2, 92, 0);
                drawText(digitSprite, cellFilled[1] ? ("" + operators[cellIndices[1]]) : charIndex == 1 ? "_" : "?", 10 + (measureWidth(boardSprites, 6) - 1) + 2 + (measureWidth(boardSprites, 46) >> 1), 92 + (measureHeight(boardSprites, 46) >> 1), 3);
            }
            if (firstFrame || (columnCount == 2) || forceRedraw) {
                drawSprite(boardSprites, canvasGraphics, 6, 10 + (measureWidth(boardSprites, 6) - 1) + (measureWidth(boardSprites, 46) - 1) + 4, 90, 0);
                drawText(digitSprite, cellFilled[2] ? ("" + cardValues[cellIndices[2]]) : charIndex == 2 ? "_" : "?", 10 + (measureWidth(boardSprites, 6) - 1) + (measureWidth(boardSprites, 46) - 1) + 4 + (measureWidth(boardSprites, 6) >> 1), 90 + (measureHeight(boardSprites, 6) >> 1), 3);

            }
            if (forceRedraw) {
                forceRedraw = false;
            }
            if (firstFrame) {
                // With the example widths the "=" sits at 10 + 13 + 42 + 3 = 68, just after slot 2
                // ends at 66, and the result box starts at 72.
                drawText(digitSprite, "=", 10 + (measureWidth(boardSprites, 46) - 1) + 2 * (measureWidth(boardSprites, 6) - 1 + 2) + 3, 90 + (measureHeight(boardSprites, 6) >> 1), 3);
            }

            if ((!cellFilled[0]) || (!cellFilled[1]) || (!cellFilled[2])) {
                drawSprite(boardSprites, canvasGraphics, 6, 10 + (measureWidth(boardSprites, 46) - 1) + 2 * (measureWidth(boardSprites, 6) - 1 + 2) + 7, 90, 0);
            } else {
                // All three slots are filled: evaluate the expression into slot 11
                char c;
                // Subtraction is taken as an absolute value, so 3 - 7 gives 4.
                if ((c = operators[cellIndices[1]]) == '+') {
                    cardValues[11] = cardValues[cellIndices[0]] + cardValues[cellIndices[2]];
                } else if (c == '-') {
                    cardValues[11] = cardValues[cellIndices[0]] - cardValues[cellIndices[2]];
                    if (cardValues[11] < 0) {
                        cardValues[11] = -1 * cardValues[11];
                    }
                } else if (c == '*') {
                    cardValues[11] = cardValues[cellIndices[0]] * cardValues[cellIndices[2]];
                } else if (c == '/') {
                    // Division tries the larger over the smaller: 3 / 6 gives 0, which is below 1,
                    // so 6 / 3 = 2 is used; a zero on either side yields 0 rather than dividing by
                    // zero.
                    if (cardValues[cellIndices[2]] > 0) {
                        cardValues[11] = cardValues[cellIndices[0]] / cardValues[cellIndices[2]];
                    } else {
                        cardValues[11] = 0;
                    }
                    if (cardValues[11] < 1) {
                        if (cardValues[cellIndices[0]] > 0) {
                            cardValues[11] = cardValues[cellIndices[2]] / cardValues[cellIndices[0]];
                        } else {
                            cardValues[11] = 0;
                        }
                    }
                }
                // A match starts the success state: the timer is re-anchored and the result font
                // alternates with animFrame parity while animation 5 plays over the result box.
                if (cardValues[11] == targetValue) {
                    isGameOver = true;
                    stateStartTime = currentTime;
                    if (animFrame % 2 == 0) {
                        setFontIndex(digitSprite, 3);
                    } else {
                        setFontIndex(digitSprite, 0);
                    }
                    playAnimation(boardSprites, 5, canvasGraphics, 10 + (measureWidth(boardSprites, 46) - 1) + 2 * (measureWidth(boardSprites, 6) - 1 + 2) + 7, 90, false);
                    if (firstFrame) {
                        drawSoftKeys(210, 208);
                    }
                } else {
                    drawSprite(boardSprites, canvasGraphics, 6, 10 + (measureWidth(boardSprites, 46) - 1) + 2 * (measureWidth(boardSprites, 6) - 1 + 2) + 7, 90, 0);
                }
            }

            // The computed value is printed over the result box only when all three slots are
            // filled.
            if ((cellFilled[0]) && (cellFilled[1]) && (cellFilled[2])) {
                drawText(digitSprite, "" + cardValues[11], 10 + (measureWidth(boardSprites, 46) - 1) + 2 * (measureWidth(boardSprites, 6) - 1 + 2) + 7 + (measureWidth(boardSprites, 6) >> 1), 90 + (measureHeight(boardSprites, 6) >> 1), 3);
            }
            setFontIndex(digitSprite, 0);
        }

        if (firstFrame) {
            canvasGraphics.setClip(1, 6, 6 * (measureWidth(boardSprites, 1) - 1) + 1, measureHeight(boardSprites, 1) + 4);
            fillBand(28, 0x931AD6);
            canvasGraphics.setClip(0, 0, 128, 128);
        }
        // Round-over view: banner 3 is drawn clipped to the top 28 pixels, scrollPos is set to the
        // end of hintText, and the round summary is drawn.
        if (gameOver2) {
            canvasGraphics.setClip(0, 0, 128, 28);
            drawBanner(3);
            scrollPos = hintText.length();
            canvasGraphics.setClip(0, 0, 128, 128);
            // Soft keys are redrawn only while the time limit has not passed; after it, the
            // timeout branch below draws them.
            if (elapsedTime <= (90 - 15 * (bufferStride - 3)) * 1000) {
                drawSoftKeys(203, 208);
            }
            canvasGraphics.setClip(0, 0, 128, 128);
            drawRoundSummary();
        } else {
            if (repaintNeeded || firstFrame || isFlashing) {
                for (int i = 0; i < 6; i++) {

                    // Only cards that changed are repainted unless the whole screen is being
                    // rebuilt or flashed.
                    if (firstFrame || (i == firstIndex) || (i == activeKey) || isFlashing) {
                        if (i == 0) {
                            canvasGraphics.setClip(1 + i * (measureWidth(boardSprites, 1) - 1), 6, measureWidth(boardSprites, 1) - 1, measureHeight(boardSprites, 1) + 4);
                            fillBand(28, 0x931AD6);
                        }
                        if (i == 5) {
                            canvasGraphics.setClip(1 + (i * (measureWidth(boardSprites, 1) - 1) + 1), 6, measureWidth(boardSprites, 1) - 1, measureHeight(boardSprites, 1) + 4);
                            fillBand(28, 0x931AD6);
                        }
                        // Clears the card face inside its clip; the extra clips for the first and
                        // last card cover their outer border pixels.
                        canvasGraphics.setClip(1 + (i * (measureWidth(boardSprites, 1) - 1) + 1), 6, measureWidth(boardSprites, 1) - 2, measureHeight(boardSprites, 1));
                        fillBand(28, 0x931AD6);

                        // When the focus moved right by one, the clip for the strip below the card
                        // starts one pixel further right and is one pixel narrower, so the shared
                        // border with the previous card is left as drawn.
                        if ((activeKey == (firstIndex + 1)) && (firstIndex != -1) && (activeKey != -1)) {
                            canvasGraphics.setClip(1 + (i * (measureWidth(boardSprites, 1) - 1) + 1), 6 + measureHeight(boardSprites, 1) - 1, measureWidth(boardSprites, 1) - 1, 5);
                            fillBand(28, 0x931AD6);
                        } else {
                            canvasGraphics.setClip(1 + (i * (measureWidth(boardSprites, 1) - 1)), 6 + measureHeight(boardSprites, 1) - 1, measureWidth(boardSprites, 1), 5);
                            fillBand(28, 0x931AD6);
                        }

                        // While the operator is chosen, two adjacent cards share a one-pixel
                        // border column at the higher index's x, which is cleared here.
                        if ((charIndex == 1) && (Math.abs(activeKey - firstIndex) == 1)) {
                            int i2 = activeKey > firstIndex ? activeKey : firstIndex;
                            canvasGraphics.setClip(1 + (i2 * (measureWidth(boardSprites, 1) - 1)), 6, 1, 4 + measureHeight(boardSprites, 1));
                            fillBand(28, 0x931AD6);
                        }

                        canvasGraphics.setClip(
                                0,
                                0,
                                128,
                                128);
                        // Font 1 marks a card chosen as an operand or no longer pickable; font 0
                        // is used otherwise.
                        if ((cellIndices[0] != i) && (cellIndices[2] != i)) {
                            setFontIndex(boardSprites, 0);
                            setFontIndex(digitSprite, 0);
                        } else {
                            setFontIndex(boardSprites, 1);
                            setFontIndex(digitSprite, 1);

                        }
                        if (!cellLocked[i]) {
                            setFontIndex(boardSprites, 1);
                            setFontIndex(digitSprite, 1);
                        }
                        // The card for the operand slot being chosen, or either chosen operand
                        // while the operator is picked, is drawn 4 pixels lower (y 10 instead of
                        // 6).
                        if ((charIndex == 0) || (charIndex == 2)) {
                            if (cellIndices[charIndex] == i) {
                                drawSprite(boardSprites, canvasGraphics, 1, 1 + i * (measureWidth(boardSprites, 1) - 1), 10, 0);
                            } else {
                                drawSprite(boardSprites, canvasGraphics, 1, 1 + i * (measureWidth(boardSprites, 1) - 1), 6, 0);
                            }
                        } else if ((cellIndices[0] == i) || (cellIndices[2] == i)) {
                            drawSprite(boardSprites, canvasGraphics, 1, 1 + i * (measureWidth(boardSprites, 1) - 1), 10, 0);
                        } else {
                            drawSprite(boardSprites, canvasGraphics, 1, 1 + i * (measureWidth(boardSprites, 1) - 1), 6, 0);
                        }
                        // A card whose value is 0 or less gets no number.
                        if (cardValues[i] > 0) {
                            if ((charIndex == 0) || (charIndex == 2)) {
                                if (cellIndices[charIndex] == i) {
                                    drawText(digitSprite, "" + cardValues[i], 1 + i * (measureWidth(boardSprites, 1) - 1) + (measureWidth(boardSprites, 1) - 1 >> 1) + 1, 6 + (measureHeight(boardSprites, 1) >> 1) + 4, 3);
                                } else {
                                    drawText(digitSprite, "" + cardValues[i], 1 + i * (measureWidth(boardSprites, 1) - 1) + (measureWidth(boardSprites, 1) - 1 >> 1) + 1, 6 + (measureHeight(boardSprites, 1) >> 1), 3);
                                }
                            } else if ((cellIndices[0] == i) || (cellIndices[2] == i)) {
                                drawText(digitSprite, "" + cardValues[i], 1 + i * (measureWidth(boardSprites, 1) - 1) + (measureWidth(boardSprites, 1) - 1 >> 1) + 1, 6 + (measureHeight(boardSprites, 1) >> 1) + 4, 3);
                            } else {
                                drawText(digitSprite, "" + cardValues[i], 1 + i * (measureWidth(boardSprites, 1) - 1) + (measureWidth(boardSprites, 1) - 1 >> 1) + 1, 6 + (measureHeight(boardSprites, 1) >> 1), 3);
                            }
                        }

                        if (firstFrame) {
                            setFontIndex(boardSprites, 0);
                            drawSprite(boardSprites, canvasGraphics, 6, 1 + (6 * (measureWidth(boardSprites, 1) - 1 + 0)) + 2, 6, 0);
                            setFontIndex(digitSprite, 3);
                            drawText(digitSprite, "" + targetValue, 1 + (6 * (measureWidth(boardSprites, 1) - 1 + 0)) + 2 + (measureWidth(boardSprites, 6) >> 1), 6 + (measureHeight(boardSprites, 6) >> 1), 3);
                            setFontIndex(digitSprite, 0);
                        }
                    }

                }

            }
            // Inside the time limit the soft keys depend on whether the current result equals the
            // target.
            if (elapsedTime <= (90 - 15 * (bufferStride - 3)) * 1000) {
                if (cardValues[11] == targetValue) {
                    // The clip height comes from the first byte of textSprites[6] read as
                    // unsigned, plus 2, anchored to the bottom edge.
                    canvasGraphics.setClip(0, 128 - (((byte[]) textSprites[6])[0] & 0xFF) - 2, textWidth + 3, (((byte[]) textSprites[6])[0] & 0xFF) + 2);
                    canvasGraphics.setColor(0x830EC8);
                    canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                    drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
                    drawSoftKeys(210, 208);
                } else {
                    drawSoftKeys(203, 208);
                }
            }
        }

        // Redraws result cards 6 to 9 in the right-hand column at y = 6 + bonusCount + h1 + i *
        // h0, where h1 and h0 are the heights of board sprites 1 and 0; empty slots (-1) are
        // skipped.
        if (repaintNeeded || firstFrame) {
            for (int i = 0; i < 4; i++) {
                if (firstFrame || ((6 + i) == firstIndex) || ((6 + i) == activeKey)) {
                    if ((cellLocked[6 + i]) || (cardValues[6 + i] < 0)) {
                        setFontIndex(boardSprites, 0);
                        setFontIndex(digitSprite, 0);
                    } else {
                        
                        setFontIndex(boardSprites, 1);
                        setFontIndex(digitSprite, 1);
                    }
                    if (cardValues[6 + i] >= 0) {
                        
                        canvasGraphics.setClip(96, 6 + bonusCount + measureHeight(boardSprites, 1) + i * measureHeight(boardSprites, 0), measureWidth(boardSprites, 0) + 4 + 2, measureHeight(boardSprites, 0));
                        drawWordBanner(0);
                        // The last row also repaints the banner background inside the same clip.
                        if (i == 3) {
                            canvasGraphics.setColor(0x830EC8);
                            canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                            drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
                        }
                        canvasGraphics.setClip(0, 0, 128, 128);

                        
                        // Font 1 is used for a stored result that is set but not marked pickable,
                        // or one chosen as an operand.
                        if (((!cellLocked[6 + i]) && (cardValues[6 + i] >= 0)) || (cellIndices[0] == 6 + i) || (cellIndices[2] == 6 + i)) {
                            setFontIndex(boardSprites, 1);
                            setFontIndex(digitSprite, 1);
                        } else {
                            setFontIndex(boardSprites, 0);
                            setFontIndex(digitSprite, 0);
                        }
                        // The card chosen for the current slot is drawn 4 pixels further left, at
                        // x 96 instead of 100.
                        if (cellIndices[charIndex] == 6 + i) {
                            drawSprite(boardSprites, canvasGraphics, 0, 96, 6 + bonusCount + measureHeight(boardSprites, 1) + i * measureHeight(boardSprites, 0), 0);
                            drawText(digitSprite, "" + cardValues[6 + i], 96 + (measureWidth(boardSprites, 0) >> 1), 6 + bonusCount + measureHeight(boardSprites, 1) + i * measureHeight(boardSprites, 0) + (measureHeight(boardSprites, 0) >> 1), 3);
                        } else {
                            drawSprite(boardSprites, canvasGraphics, 0, 100, 6 + bonusCount + measureHeight(boardSprites, 1) + i * measureHeight(boardSprites, 0), 0);
                            drawText(digitSprite, "" + cardValues[6 + i], 100 + (measureWidth(boardSprites, 0) >> 1), 6 + bonusCount + measureHeight(boardSprites, 1) + i * measureHeight(boardSprites, 0) + (measureHeight(boardSprites, 0) >> 1), 3);
                        }
                    }
                    setFontIndex(boardSprites, 0);
                    setFontIndex(digitSprite, 0);
                    
                    
                }
            }
        }
        setFontIndex(boardSprites, 0);
        setFontIndex(digitSprite, 0);
        // The timer is measured after drawing, so the progress bar and the limit checks use this
        // frame's time.
        elapsedTime = currentTime - stateStartTime;
        if (!isGameOver) {
            // The bar shows whole seconds elapsed against the limit, and stops updating once
            // isGameOver is set.
            drawProgressBar(5, 75, 118, 5, (int) (elapsedTime / 1000), 90 - 15 * (bufferStride - 3));
            
        }
        // Plays the timeout sound once, the first frame past the limit, then clears the latch.
        if ((elapsedTime >= (90 - 15 * (bufferStride - 3)) * 1000) && (introPending)) {
            playSound(2);
            introPending = false;
        }
        // Past the limit the round is lost: the frame blinks a message and returns to screen 57
        // after 20 frames.
        if (elapsedTime > (90 - 15 * (bufferStride - 3)) * 1000) {
            isGameOver = true;
            
            // Ending returns early with firstFrame and isDownPressed set, so the next call does a
            // full rebuild with reset slot tracking.
            if (++blinkCounter >= 20) {
                canvasGraphics.setColor(0x830EC8);
                canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
                endRound();
                stateStartTime = currentTime;
                changeScreen(57);
                phase = 0;
                blinkCounter = 0;
                firstFrame = true;
                gameOver2 = false;
                isDownPressed = true;
                playSound(15);
                if (isFlashing) {
                    isFlashing = false;
                }
                repaintNeeded = false;
                redrawNeeded = false;
                return;
            }
            canvasGraphics.setClip(0, 0, 128, 128);
            // The message is visible while blinkCounter % 4 is 0 or 1, so it toggles every two
            // frames: counts 1 shows it, 2 and 3 hide it, 4 and 5 show it.
            if (blinkCounter % 4 < 2) {
                canvasGraphics.setColor(0x830EC8);
                canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
                setFontIndex(textSprites, 0);
                drawText(textSprites, strings[266], 64, 94, 17);
            } else {
                canvasGraphics.setColor(0x830EC8);
                canvasGraphics.fillRect(3, 61, 125, imageHeight(bannerSprites, 0));
                drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            }
            canvasGraphics.setClip(0, 0, 128, 128);
            drawSoftKeys(210, 208);
        } else {
            // Slot 10 becomes pickable only when a result is stored with solvedCount at 4, which
            // finishes the round and switches to the summary view.
            if (cellLocked[10]) {
                endRound();
                gameOver2 = true;
                isDownPressed = true;
            } else if (isGameOver && (getAnimationFrame(boardSprites, 5) > getLastFrameIndex(boardSprites, 5) - 1)) {
                // The result becomes a new pickable card and both operands stop being pickable;
                // grid keeps which cards were used.
                cardValues[6 + solvedCount] = cardValues[11];
                cellLocked[6 + solvedCount] = true;
                cellLocked[cellIndices[0]] = false;
                cellLocked[cellIndices[2]] = false;
                grid[solvedCount][0] = cellIndices[0];
                grid[solvedCount][1] = cellIndices[2];
                // Records the solved expression as text, for example cards 8 and 3 with '*' give
                // "8*3=24".
                answerWords[solvedCount] = "" + cardValues[cellIndices[0]] + operators[cellIndices[1]] + cardValues[cellIndices[2]] + "=" + cardValues[11];
                solvedCount++;
                
                endRound();
                stateStartTime = currentTime;
                changeScreen(57);
                phase = 0;
                blinkCounter = 0;
                firstFrame = true;
                gameOver2 = false;
                isDownPressed = true;
                // Rewinds animation 5 so the next match plays it from the start.
                resetAnimation(boardSprites, 5);
                playSound(15);
                if (isFlashing) {
                    isFlashing = false;
                }
                repaintNeeded = false;
                redrawNeeded = false;
                return;
            }
        }
        // One-frame flags are cleared last so every drawing step above sees them for this whole
        // frame.
        if (isFlashing) {
            isFlashing = false;
        }

        if (firstFrame) {
            firstFrame = false;
        }
        redrawNeeded = false;

    }

    
}
