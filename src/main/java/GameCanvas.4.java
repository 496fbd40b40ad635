import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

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
                if (gameOver) {
                    // Seven slide steps move the label 14 px right each, x = 0, 14 ... 84. The
                    // clip covers only the label row above y = 25, so each step repaints that
                    // strip alone.
                    if (counters[0] < 7) {
                        graphics.setClip(0, 25 - smallFont.getHeight(), 176, smallFont.getHeight());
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
                } else if (difficulty2 == 2 && cursorPos == 1) {
                    if (counters[0] < 7) {
                        graphics.setClip(0, 25 - smallFont.getHeight(), 176, smallFont.getHeight());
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
                            graphics.setClip(0, 51, 176, smallFont.getHeight());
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
                // second call of phase 2. A difficulty2 outside 1..3 plays nothing and draws no
                // title.
                if (animFrame == 1) {
                    switch (difficulty2) {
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
                    smallFont.setStyle(0);
                    switch (difficulty2) {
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
    private static void drawWordList(int word, int n) {
        // Entry i is placed at y = 36 + (lines wrapped so far) * (line height + lineSpacing) +
        // 6*i. With a 10 px line height and spacing 2, a first entry that wraps to 2 lines puts
        // the second at 36 + 24 + 6 = 66. n = 0 draws no entries but still draws the frame and the
        // labels.
        background.drawFrame(graphics, 1, 88, 102, 0);
        background.drawFrame(graphics, 4, 88, 102, 0);
        frameSprite.drawFrame(graphics, 6, 88, 102, 0);
        backgroundSprite.drawFrame(graphics, 2, 22, 1, 0);
        textFont.setStyle(0);
        textFont.spacing = lineSpacing;
        int lines = 0;
        for (int i = 0; i < n; i++) {
            charWidths = textFont.wrapText(messages[word + i].trim().toUpperCase(), 128, textFont.getLineHeight(0) + lineSpacing);
            // The string drawn must be the same trimmed, upper-cased text given to wrapText,
            // because charWidths describes that exact text.
            textFont.drawWrappedText(graphics, messages[word + i].trim().toUpperCase().getBytes(), charWidths, 24, 36 + lines * (textFont.getLineHeight(0) + lineSpacing) + i * 6, 0, -1, 20);
            // the first entry holds the number of wrapped lines
            lines += charWidths[0];
        }
        smallFont.drawString(messages[91], 88, 203, 33);
        smallFont.setStyle(0);
        switch (difficulty2) {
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
                    if (tileSprite.getAnimationFrame(3) < tileSprite.getAnimationLength(3) + 1) {
                        tileSprite.drawAnimation(3, graphics, 11 + counters[0] * (spriteWidth(tileSprite, 30) + 2), 138, false);
                    } else {
                        bigFont.setStyle(0);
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
        // Call with n = 1 ... 6. n == 1 also releases the player and plays sound 14 from the right
        // or 15 from the left. n*w/6 reaches w at n = 6; with w = 176 and n = 3 each set covers 88
        // px.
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
            if (!fromRight && n == 6) {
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
                    graphics.setClip(0, 204 - smallFont.getHeight() - 3, 88, smallFont.getHeight() + 2);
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
                        graphics.setClip(0, 204 - smallFont.getHeight() - 3, 88, smallFont.getHeight() + 2);
                        drawBackground();
                        graphics.setClip(0, 0, 176, 204);
                        drawNames(210, 206);
                    } else drawNames(211, 206);
                } else {
                    if (!cellFilled[7] && selectedIndex == blockedIndices[0] || !cellFilled[8] && selectedIndex == blockedIndices[1]) {
                        textFont.setStyle(2);
                        // The wrap width leaves room for the card at x = 150: 150, minus half the
                        // card width, minus a 3 px gap. A locked slot shows messages[293]; any
                        // other slot shows messages[spinFrames[selectedIndex]].
                        charWidths = textFont.wrapText(messages[293].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                        textFont.drawWrappedText(graphics, messages[293].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(iconSprite, 7) / 2 - 8), 0, -1, 6);
                    } else {
                        textFont.setStyle(3);
                        charWidths = textFont.wrapText(messages[spinFrames[selectedIndex]].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                        textFont.drawWrappedText(graphics, messages[spinFrames[selectedIndex]].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(iconSprite, 7) / 2 - 8), 0, -1, 6);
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
                    textFont.setStyle(2);
                    charWidths = textFont.wrapText(messages[293].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                    textFont.drawWrappedText(graphics, messages[293].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(iconSprite, 7) / 2 - 8), 0, -1, 6);
                } else {
                    textFont.setStyle(3);
                    charWidths = textFont.wrapText(messages[spinFrames[selectedIndex]].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                    textFont.drawWrappedText(graphics, messages[spinFrames[selectedIndex]].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(iconSprite, 7) / 2 - 8), 0, -1, 6);
                }
                if (!cellFilled[7] && selectedIndex == blockedIndices[0]) {
                    graphics.setClip(0, 204 - smallFont.getHeight() - 3, 88, smallFont.getHeight() + 2);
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
                    graphics.setClip(0, 204 - smallFont.getHeight() - 3, 88, smallFont.getHeight() + 2);
                    drawBackground();
                    graphics.setClip(0, 0, 176, 204);
                    drawNames(210, 206);
                } else drawNames(211, 206);
                if (!cellFilled[7] && selectedIndex == blockedIndices[0] || !cellFilled[8] && selectedIndex == blockedIndices[1]) {
                    textFont.setStyle(2);
                    charWidths = textFont.wrapText(messages[293].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                    textFont.drawWrappedText(graphics, messages[293].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(iconSprite, 7) / 2 - 8), 0, -1, 6);
                } else {
                    textFont.setStyle(3);
                    charWidths = textFont.wrapText(messages[spinFrames[selectedIndex]].toUpperCase(), 150 - (spriteWidth(cardSprites[selectedIndex], 3) >> 1) - 3, spriteHeight(frameSprite, 3) - 2);
                    textFont.drawWrappedText(graphics, messages[spinFrames[selectedIndex]].toUpperCase().getBytes(), charWidths, 3, 180 - (spriteHeight(iconSprite, 7) / 2 - 8), 0, -1, 6);
                }
                cardSprites[selectedIndex].drawFrame(graphics, 0, 150, 184, 0);
                counters[0] = 0;
                counters[1] = 0;
                return true;
        }
        return false;
    }

    private static void drawFooter() {
        iconSprite.drawFrame(graphics, 7, 88, 184 - (spriteHeight(iconSprite, 7) - 5), 0);
    }

    private void drawBackground(boolean hasNum) {
        drawDialog(hasNum, 0, true);
    }

    private static void drawDialog(boolean hasNum, int number, boolean longNum) {
        background.drawFrame(graphics, 24, 88, 102, 0);
        if (hasNum) titleSprite.drawAnimation(number, graphics, 88, 109, longNum);
        else titleSprite.drawFrame(graphics, 0, 88, 109, 0);
        arrowSprite.drawFrame(graphics, 12, 88, 109, 0);
    }

    /**
     * With a number, only the left half (x 0..88, y 42..122) is repainted while the card animates.
     * The clip is reset before arrow frame 12 so that frame is drawn unclipped.
     */
    private static void drawLeftPanel(boolean withNumber, int number, boolean longNum) {
        if (withNumber) {
            graphics.setClip(0, 42, 88, 80);
            background.drawFrame(graphics, 1, 88, 102, 0);
            arrowSprite.drawFrame(graphics, 1, 88, 129, 0);
            cardSprites[8].drawAnimation(number, graphics, 10, 135, longNum);
        } else {
            background.drawFrame(graphics, 1, 88, 102, 0);
            arrowSprite.drawFrame(graphics, 1, 88, 129, 0);
            cardSprites[8].drawFrame(graphics, 0, 10, 135, 0);
        }
        graphics.setClip(0, 0, 176, 204);
        arrowSprite.drawFrame(graphics, 12, 88, 109, 0);
    }

    /**
     * With a number, only the right half from y 38 is repainted while the card animates.
     */
    private static void drawRightPanel(boolean withNumber, int number, boolean longNum) {
        if (withNumber) {
            graphics.setClip(88, 38, 88, 180);
            background.drawFrame(graphics, 1, 88, 102, 0);
            arrowSprite.drawFrame(graphics, 9, 88, 109, 0);
            cardSprites[8].drawAnimation(number, graphics, 160, 135, longNum);
        } else {
            background.drawFrame(graphics, 1, 88, 102, 0);
            arrowSprite.drawFrame(graphics, 9, 88, 109, 0);
            cardSprites[8].drawFrame(graphics, 0, 160, 135, 0);
        }
        graphics.setClip(0, 0, 176, 204);
        arrowSprite.drawFrame(graphics, 12, 88, 109, 0);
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
            arrowSprite.drawFrame(graphics, 7, 88, 87, 0);
            cardSprites[currentIndex].drawFrame(graphics, 0, 88, 122, 0);
            cardSprites[currentIndex].resetAnimation(0);
            cardSprites[currentIndex].resetAnimation(1);
        } else if (arg == 1) {
            graphics.setClip(0, 40, 176, 84);
            background.drawFrame(graphics, 2, 88, 102, 0);
            arrowSprite.drawFrame(graphics, 7, 88, 87, 0);
            cardSprites[currentIndex].drawAnimation(0, graphics, 88, 122, false);
        } else if (arg == 2) {
            graphics.setClip(0, 40, 176, 84);
            background.drawFrame(graphics, 2, 88, 102, 0);
            arrowSprite.drawFrame(graphics, 7, 88, 87, 0);
            cardSprites[currentIndex].drawAnimation(1, graphics, 88, 122, false);
        }
        drawOverlay(88, 137);
        textFont.setStyle(1);
        textFont.drawString(playerNames[currentIndex].toUpperCase(), 88, 118, 17);
        textFont.setStyle(3);
        textFont.drawString(totalPoints[1] + "", 88, 136, 17);
        graphics.setClip(0, 0, 176, 204);
    }

    private static void drawOverlay(int centerX, int y) {
        arrowSprite.drawFrame(graphics, 2, centerX, y, 0);
    }

    /**
     * When skip is set the method returns before the clip reset, so the caller's clip stays in
     * force.
     */
    private static void drawOverlayIf(boolean skip, int spriteIdx, int x, int y, int frame, int clipWidth, int clipHeight) {
        if (skip) return;
        arrowSprite.drawFrame(graphics, spriteIdx, x, y, frame);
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

    public int animationTick;

    public static boolean resumed;

    public static boolean paused;

    public static boolean running = true;

    public static int stage2 = 0;

    /**
     * bottomOffset is computed once from the initial panelHeight: 204 - 156 = 48. Changing
     * panelHeight later does not update it.
     */
    public static int panelHeight = 156, bottomOffset = 204 - panelHeight, rowHeight = 12, boxHeight = 43;

    public static int lineSpacing = 2;

    public static boolean paused2 = false;

    private static Sprite frameSprite;

    public static boolean active2;

    public static String[] playerNames = {"", "", "", "", "", "", "", ""};

    /**
     * updateIntro, animateWord and updateSelection all read counters[1] as their phase and
     * counters[0] as their step, so only one of those sequences can run at a time.
     */
    public static int[] counters = {0, 0, 0};

    public static int[] totalPoints = {0, 0};

    public static int currentIndex = 0;

    public static int round, difficulty2;

    public static int animFrame;
    public static boolean hasExtra;

    public static int[] blockedIndices;

    public static int cursorPos;

    public static boolean[] cellFilled;

    public static String alphabet;

    /**
     * Holds the result of the last wrapText call, so each draw must use the array from its own
     * wrap.
     */
    public static char[] charWidths;

    private static Sprite iconSprite;

    private static Sprite backgroundSprite;

    /**
     * Indices 0..7 follow the slots; index 8 is the card used by the side panels.
     */
    private static Sprite[] cardSprites;

    private static Sprite titleSprite;

    private static Sprite background;

    private static Sprite tileSprite;

    private static Sprite arrowSprite;

    private static Sprite buttonSprite;

    public static Sprite textFont;

    private static Sprite smallFont;

    private static Sprite bigFont;

    /**
     * Message indices per slot, read as messages[spinFrames[selectedIndex]].
     */
    public static final int[] spinFrames;

    private static int selectedIndex;

    public static boolean gameOver;

    public static Graphics graphics;

    public static String[] messages;

}
