import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Draws and updates a word game on a 176x204 canvas: soft key labels, the banner,
// the letter tiles with their match animation, the score screen and the tile values.
public final class GameCanvas extends Canvas implements Runnable {
    public static boolean fullRedraw;
    public static boolean paused;
    public static int gameMode = 0;
    public static int playerCount = 2;
    public static int leftSoftKeyFrame = 12;
    public static int rightSoftKeyFrame = 13;
    private static Sprite uiSprite;
    public static boolean repaintNeeded;
    public static boolean gameOver;
    // animation counters: [0] ticks within a step, [1] current step
    public static int[] animState = {0, 0, 0};
    public static int[] roundScores = {0, 0};
    public static int[] totalScores = {0, 0};
    public static String leftPlayerName = "";
    public static String rightPlayerName = "";
    public static int rightAvatar = 0;
    public static int leftAvatar = -1;
    public static int frameDelay;
    public static int[] tileValues;
    // letters of the rack not yet used by the matched word
    public static boolean[] letterFree;
    public static int revealIndex;
    public boolean revealDone = false;
    public static int bonusScore;
    private static Sprite avatarSprite;
    private static Sprite panelSprite;
    private static Sprite tileSprite;
    private static Sprite iconSprite;
    public static Sprite textFont;
    private static Sprite labelFont;
    private static Sprite numberFont;
    private static int cursor;
    public static String inputText;
    public static int lastKey;
    public static Graphics g;
    public static boolean cursorMoved;
    public static int screen;
    public static String[] labels;

    private static boolean moveCursor(int[] items) {
        // Keys 13 and 3 step back and keys 14 and 9 step forward, both wrapping around the list.
        // Any other key changes nothing and returns false.
        if (lastKey != 13 && lastKey != 3) {
            if (lastKey != 14 && lastKey != 9) {
                return false;
            }
            cursor++;
            if (cursor > items.length - 1) {
                cursor = 0;
            }
            cursorMoved = true;
            uiSprite.resetAnimation(1);
            repaintNeeded = true;
            return true;
        }
        cursor--;
        // on screen 11 the first entry is skipped while the input is short or has '#' as its second character
        if (cursor == 0 && screen == 11 && (inputText.length() < 3 || inputText.charAt(1) == '#')) {
            cursor--;
        }
        if (cursor < 0) {
            cursor = items.length - 1;
        }
        cursorMoved = true;
        uiSprite.resetAnimation(1);
        repaintNeeded = true;
        return true;
    }

    private static void drawSoftKeys(int rightLabel, int leftLabel) {
        // The right label index comes first in the parameter list. Labels of length 0 or 1 draw
        // nothing.
        String leftText = labels[leftLabel];
        String rightText = labels[rightLabel];
        labelFont.setMode(3);
        if (leftText.length() > 1) {
            // label 208 is shown as an icon instead of text
            if (leftLabel == 208) {
                iconSprite.draw(g, 6, 4, 204 - spriteHeight(iconSprite, 6), 0);
            } else {
                uiSprite.draw(g, leftSoftKeyFrame, 0, 204, 0);
                // measureText sets the shared Sprite.textWidth, so it must run just before the
                // matching drawString.
                labelFont.measureText(leftText.getBytes());
                // Anchor 36 is bottom-left. The text is centred inside the left soft key frame.
                labelFont.drawString(leftText, (spriteWidth(uiSprite, leftSoftKeyFrame) - Sprite.textWidth) / 2, 203, 36);
            }
        }
        if (rightText.length() > 1) {
            if (rightLabel == 208) {
                iconSprite.draw(g, 6, 167, 204 - spriteHeight(iconSprite, 6), 0);
                return;
            }
            uiSprite.draw(g, rightSoftKeyFrame, 176, 204, 0);
            labelFont.measureText(rightText.getBytes());
            // Anchor 40 is bottom-right, so x is the text's right edge. With a frame width of 60
            // and text width of 20, x = 156 and the text spans 136..156, centred on 146.
            labelFont.drawString(rightText, 176 - spriteWidth(uiSprite, rightSoftKeyFrame) / 2 + Sprite.textWidth / 2, 203, 40);
        }
    }

    private void drawBanner(int mode) {
        drawBannerWithArrow(mode, 0);
    }

    private static void drawBannerWithArrow(int mode, int arrow) {
        // An arrow of 1 to 3 selects panel frame 22, 85 or 86 on a lighter fill. Any other
        // positive value draws only the banner.
        if (arrow > 0) {
            g.setColor(7149312);
            // The outline uses height - 1 and the fill height - 2, which keeps both inside panel
            // frame 21's height.
            g.drawRect(0, 0, 175, spriteHeight(panelSprite, 21) - 1);
            g.setColor(16381132);
            g.fillRect(1, 1, 174, spriteHeight(panelSprite, 21) - 2);
            switch (arrow) {
                case 1:
                    panelSprite.draw(g, 22, 88, 38, 0);
                    break;
                case 2:
                    panelSprite.draw(g, 85, 88, 38, 0);
                    break;
                case 3:
                    panelSprite.draw(g, 86, 88, 38, 0);
                    break;
                default:
                    break;
            }
        } else {
            g.setColor(7149312);
            g.drawRect(0, 0, 175, spriteHeight(panelSprite, 21) + 0 - 1);
            g.setColor(16711620);
            g.fillRect(1, 1, 174, spriteHeight(panelSprite, 21) + 0 - 2);
        }
        if (mode == 3) {
            textFont.setMode(2);
            // The ">>" is right-anchored at x = 175. The font mode goes back to 1 afterwards.
            textFont.drawString(">>", 175, 37, 40);
            textFont.setMode(1);
        }
    }

    private static void drawTitle(String word) {
        String capitals = word.toUpperCase();
        tileSprite.setMode(0);
        textFont.setMode(0);
        // The word must have at least 9 characters. Tile x is 11 + i * (w + 3), so with w = 14 the
        // tiles start at 11, 28, 45 and so on.
        for (int i = 0; i < 9; i++) {
            tileSprite.draw(g, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
            textFont.drawString("" + capitals.charAt(i),
                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), 3);
        }
    }

    // Shows the word built from the rack letters; returns true once the whole word is shown.
    private boolean animateMatch(String letters, String word, boolean instant) {
        String upperLetters = letters.toUpperCase();
        String upperWord = word.toUpperCase();
        if (!instant) {
            // Outside instant mode, the animation advances only on every 4th call. The other calls
            // draw nothing and return false.
            if (++animState[0] % 4 == 0) {
                switch (animState[1]) {
                    case 0:
                        tileSprite.setMode(0);
                        textFont.setMode(0);
                        // Step 0 draws the full rack and frees all 9 letters. The rack string and
                        // letterFree must both cover at least 9 entries.
                        for (int i = 0; i < 9; i++) {
                            letterFree[i] = true;
                            tileSprite.draw(g, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                            textFont.drawString("" + upperLetters.charAt(i),
                                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), 3);
                        }
                        revealIndex = 0;
                        animState[1]++;
                        return false;
                    case 1:
                        // Each advancing call reveals one more word letter and marks its rack tile
                        // as used. A word longer than the rack would index past the 9 tiles drawn
                        // here.
                        if (revealIndex < upperWord.length()) {
                            letterFree[findLetter(upperWord.charAt(revealIndex), upperLetters, letterFree)] = false;
                            for (int i = 0; i < 9; i++) {
                                if (i <= revealIndex) {
                                    // The word row is drawn at y = 81 - h + 24, where h is the
                                    // tile height. The rack row stays at y = 81.
                                    tileSprite.draw(g, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81 - spriteHeight(tileSprite, 26) - -24, 0);
                                    textFont.drawString("" + upperWord.charAt(i),
                                            11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1),
                                            80 - spriteHeight(tileSprite, 26) - -24 + (spriteHeight(tileSprite, 26) >> 1), 3);
                                }
                                // Used tiles are drawn with tile mode 1 and font mode 3. Both
                                // modes go back to 0 right after each tile, so the next tile is
                                // not drawn in the used style.
                                if (!letterFree[i]) {
                                    tileSprite.setMode(1);
                                    textFont.setMode(3);
                                }
                                tileSprite.draw(g, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                                textFont.drawString("" + upperLetters.charAt(i),
                                        11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), 3);
                                tileSprite.setMode(0);
                                textFont.setMode(0);
                            }
                            playSound(11);
                            revealIndex++;
                            return false;
                        }
                        // Once the whole word is shown, letterFree is rebuilt from scratch. That
                        // makes the final frame independent of what the step calls left behind.
                        revealDone = true;
                        for (int i = 0; i < 9; i++) {
                            letterFree[i] = true;
                        }
                        for (int i = 0; i < upperWord.length(); i++) {
                            letterFree[findLetter(upperWord.charAt(i), upperLetters, letterFree)] = false;
                            tileSprite.draw(g, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81 - spriteHeight(tileSprite, 26) - -24, 0);
                            textFont.drawString("" + upperWord.charAt(i),
                                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1),
                                    80 - spriteHeight(tileSprite, 26) - -24 + (spriteHeight(tileSprite, 26) >> 1), 3);
                        }
                        for (int i = 0; i < 9; i++) {
                            if (!letterFree[i]) {
                                tileSprite.setMode(1);
                                textFont.setMode(3);
                            }
                            tileSprite.draw(g, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                            textFont.drawString("" + upperLetters.charAt(i),
                                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), 3);
                            tileSprite.setMode(0);
                            textFont.setMode(0);
                        }
                        animState[1] = 0;
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }
        // Instant mode draws the finished state in one call and does not set revealDone.
        tileSprite.setMode(0);
        textFont.setMode(0);
        for (int i = 0; i < 9; i++) {
            letterFree[i] = true;
        }
        for (int i = 0; i < upperWord.length(); i++) {
            letterFree[findLetter(upperWord.charAt(i), upperLetters, letterFree)] = false;
            tileSprite.draw(g, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81 - spriteHeight(tileSprite, 26) - -24, 0);
            textFont.drawString("" + upperWord.charAt(i),
                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 - spriteHeight(tileSprite, 26) - -24 + (spriteHeight(tileSprite, 26) >> 1), 3);
        }
        for (int i = 0; i < 9; i++) {
            if (!letterFree[i]) {
                tileSprite.setMode(1);
                textFont.setMode(3);
            }
            tileSprite.draw(g, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
            textFont.drawString("" + upperLetters.charAt(i),
                    11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), 3);
            tileSprite.setMode(0);
            textFont.setMode(0);
        }
        animState[1] = 0;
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
        numberFont.setMode(0);
        // Steps run by animState[1]: step 0 clears the screen; steps 1-4 widen the clip by 44 px
        // per step to the full 176; steps 5-9 slide the avatars in; steps 10-12 drop the names and
        // old totals in; steps 13-22 hold; steps 23-44 count the scores up.
        if (animState[1] == 0) {
            g.setClip(0, 0, 176, 204);
            drawBackground(false);
            animState[0] = 0;
        } else if (animState[1] < 5) {
            g.setClip(0, 204 - (102 + spriteHeight(avatarSprite, 5) >> 1) - 3 - numberFont.getLineHeight() - 3, animState[1] * 44,
                    spriteHeight(avatarSprite, 5) + 9 + numberFont.getLineHeight() + numberFont.getLineHeight() + 3 + 10);
            drawBackground(false);
            drawScorePanel();
            g.setClip(0, 0, 176, 204);
        } else if (animState[1] < 10) {
            if (fullRedraw) {
                drawBackground(false);
                drawScorePanel();
            }
            drawBackground(false);
            drawScorePanel();
            g.setClip(0, 0, 176, 204);
            // The offset (9 - step) * 22 is 88 px at step 5 and 0 at step 9. Because shift binds
            // looser than minus, the left x is (88 - w) >> 1, which centres the avatar in the left
            // half. With w = 40 that gives 24.
            avatarSprite.draw(g, leftAvatar + 5, (88 - spriteWidth(avatarSprite, 5) >> 1) - (9 - animState[1]) * 22, 204 - (102 + spriteHeight(avatarSprite, 5) >> 1) - numberFont.getLineHeight() - 3, 0);
            avatarSprite.draw(g, rightAvatar + 5, 176 - (88 + spriteWidth(avatarSprite, 5) >> 1) + (9 - animState[1]) * 22,
                    204 - (102 + spriteHeight(avatarSprite, 5) >> 1) - numberFont.getLineHeight() - 3, 0);
        } else if (animState[1] < 13) {
            g.setClip(0, 0, 176, 204);
            drawBackground(false);
            drawScorePanel();
            avatarSprite.draw(g, leftAvatar + 5, 88 - spriteWidth(avatarSprite, 5) >> 1, 204 - (102 + spriteHeight(avatarSprite, 5) >> 1) - numberFont.getLineHeight() - 3, 0);
            // 176 - ((88 + w) >> 1) centres the avatar in the right half. With w = 40 that gives
            // 112, whose span of 112..152 sits evenly inside 88..176.
            avatarSprite.draw(g, rightAvatar + 5, 176 - (88 + spriteWidth(avatarSprite, 5) >> 1), 204 - (102 + spriteHeight(avatarSprite, 5) >> 1) - numberFont.getLineHeight() - 3, 0);
            labelFont.setMode(1);
            labelFont.drawString(leftPlayerName.trim().toUpperCase(), 44,
                    204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3 - numberFont.getLineHeight() - 3 + 0, 17);
            labelFont.drawString(rightPlayerName.trim().toUpperCase(), 132,
                    204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3 - numberFont.getLineHeight() - 3 + 0, 17);
            numberFont.drawString("" + (totalScores[0] - roundScores[0]), 44,
                    204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3 + (12 - animState[1]) * 12, 17);
            numberFont.drawString("" + (totalScores[1] - roundScores[1]), 132,
                    204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3 + (12 - animState[1]) * 12, 17);
        } else if (animState[1] < 23) {
            g.setClip(0, 0, 176, 204);
            drawBackground(false);
            drawScorePanel();
            avatarSprite.draw(g, leftAvatar + 5, 88 - spriteWidth(avatarSprite, 5) >> 1, 204 - (102 + spriteHeight(avatarSprite, 5) >> 1) - numberFont.getLineHeight() - 3, 0);
            avatarSprite.draw(g, rightAvatar + 5, 176 - (88 + spriteWidth(avatarSprite, 5) >> 1), 204 - (102 + spriteHeight(avatarSprite, 5) >> 1) - numberFont.getLineHeight() - 3, 0);
            labelFont.setMode(1);
            labelFont.drawString(leftPlayerName.trim().toUpperCase(), 44,
                    204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3 - numberFont.getLineHeight() - 3 + 0, 17);
            labelFont.drawString(rightPlayerName.trim().toUpperCase(), 132,
                    204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3 - numberFont.getLineHeight() - 3 + 0, 17);
            numberFont.drawString("" + (totalScores[0] - roundScores[0]), 44,
                    204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3, 17);
            numberFont.drawString("" + (totalScores[1] - roundScores[1]), 132,
                    204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3, 17);
            // Reset here so the count-up phase starts its tick count at 1.
            animState[0] = 0;
        } else {
            g.setClip(0, 0, 176, 204);
            // The sound plays once, on the first count-up tick, and only if either player scored
            // this round.
            if (animState[0] == 0 && (roundScores[0] > 0 || roundScores[1] > 0)) {
                playSound(9);
            }
            drawBackground(false);
            drawScorePanel();
            avatarSprite.draw(g, leftAvatar + 5, 88 - spriteWidth(avatarSprite, 5) >> 1, 204 - (102 + spriteHeight(avatarSprite, 5) >> 1) - numberFont.getLineHeight() - 3, 0);
            avatarSprite.draw(g, rightAvatar + 5, 176 - (88 + spriteWidth(avatarSprite, 5) >> 1), 204 - (102 + spriteHeight(avatarSprite, 5) >> 1) - numberFont.getLineHeight() - 3, 0);
            labelFont.setMode(1);
            labelFont.drawString(leftPlayerName.trim().toUpperCase(), 44,
                    204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3 - numberFont.getLineHeight() - 3 + 0, 17);
            labelFont.drawString(rightPlayerName.trim().toUpperCase(), 132,
                    204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3 - numberFont.getLineHeight() - 3 + 0, 17);
            animState[0]++;
            // count each score up from its old total by the points of this round
            numberFont.drawString("" + (totalScores[0] - roundScores[0] + (animState[0] > roundScores[0] ? roundScores[0] : animState[0])),
                    44, 204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3, 17);
            numberFont.drawString("" + (totalScores[1] - roundScores[1] + (animState[0] > roundScores[1] ? roundScores[1] : animState[0])),
                    132, 204 - (102 - spriteHeight(avatarSprite, 5) >> 1) + 3, 17);
        }
        // One call is one step. The method returns true after step 44 and leaves animState[1] at 0
        // for the next run.
        if (++animState[1] > 44) {
            animState[1] = 0;
            return true;
        }
        return false;
    }

    private static void drawScorePanel() {
        // The panel's y matches the avatar rows, 204 - ((102 + h) >> 1), less 3. With h = 40 that
        // is 130.
        uiSprite.draw(g, 5, 88, 204 - (102 + spriteHeight(avatarSprite, 5) >> 1) - 3, 0);
    }

    // Reveals the six tile values one by one, then counts up the bonus; returns true when finished.
    private static boolean animateTiles() {
        switch (animState[1]) {
            case 0:
                // Step 0 repaints the panel for 6 ticks before the tile reveal starts.
                if (animState[0] < 6) {
                    panelSprite.draw(g, 21, 88, 40, 0);
                    animState[0]++;
                } else {
                    animState[0] = 0;
                    animState[1]++;
                    tileSprite.resetAnimation(0);
                    frameDelay = 0;
                }
                return false;
            case 1:
                if (fullRedraw) {
                    panelSprite.draw(g, 21, 88, 40, 0);
                    for (int i = 0; i < animState[0]; i++) {
                        tileSprite.draw(g, 3, 5 + i * (spriteWidth(tileSprite, 3) + 1), 4, 0);
                        numberFont.setMode(0);
                        // The value is drawn at the tile's x plus half of (w + 1), minus 1. Anchor
                        // 3 centres it both ways. tileValues needs at least 6 entries.
                        numberFont.drawString("" + tileValues[i],
                                5 + i * (spriteWidth(tileSprite, 3) + 1) + (spriteWidth(tileSprite, 3) + 1 >> 1) + 1 - 2, 4 + (spriteHeight(tileSprite, 3) >> 1) + 2, 3);
                    }
                }
                g.setColor(0);
                // This clears the bonus box to the right of the six tiles. Its x is 5 + 6 * (w +
                // 1) + 1, so with w = 24 it is 156.
                g.fillRect(5 + 6 * (spriteWidth(tileSprite, 3) + 1 + 0) + 1, 4, spriteWidth(tileSprite, 14), spriteHeight(tileSprite, 14));
                if (animState[0] < 6) {
                    // Frames up to getLastFrame play the flip animation. Frame last + 1 means it
                    // has finished and the value is shown.
                    if (tileSprite.getCurrentFrame(0) < tileSprite.getLastFrame(0) + 1) {
                        if (tileSprite.getCurrentFrame(0) == 0) {
                            playSound(19);
                        }
                        tileSprite.drawAnimation(0, g, 5 + animState[0] * (spriteWidth(tileSprite, 3) + 1), 4, false);
                    } else if (tileSprite.getCurrentFrame(0) == tileSprite.getLastFrame(0) + 1) {
                        if (fullRedraw) {
                            tileSprite.draw(g, 3, 5 + animState[0] * (spriteWidth(tileSprite, 3) + 1), 4, 0);
                        }
                        numberFont.setMode(0);
                        numberFont.drawString("" + tileValues[animState[0]],
                                5 + animState[0] * (spriteWidth(tileSprite, 3) + 1) + (spriteWidth(tileSprite, 3) + 1 >> 1) + 1 - 2, 4 + (spriteHeight(tileSprite, 3) >> 1) + 2,
                                3);
                        // frameDelay is set to -1 and then incremented, so every tile starts again
                        // at 0. Each value is held for 5 ticks (frameDelay 0..4) before the next
                        // tile starts.
                        if (frameDelay > 3) {
                            animState[0]++;
                            tileSprite.resetAnimation(0);
                            frameDelay = -1;
                        }
                        frameDelay++;
                    }
                } else {
                    animState[0] = 0;
                    animState[1]++;
                    tileSprite.resetAnimation(1);
                }
                return false;
            case 2:
                if (fullRedraw) {
                    panelSprite.draw(g, 21, 88, 40, 0);
                    for (int i = 0; i < 6; i++) {
                        tileSprite.draw(g, 3, 5 + i * (spriteWidth(tileSprite, 3) + 1), 4, 0);
                        numberFont.setMode(0);
                        numberFont.drawString("" + tileValues[i],
                                5 + i * (spriteWidth(tileSprite, 3) + 1) + (spriteWidth(tileSprite, 3) + 1 >> 1) + 1 - 2, 4 + (spriteHeight(tileSprite, 3) >> 1) + 2, 3);
                    }
                } else {
                    // In the full-redraw branch the counter does not advance, so that tick only
                    // repaints.
                    if (animState[0] == 0) {
                        playSound(16);
                    }
                    numberFont.setMode(1);
                    g.setColor(0);
                    g.fillRect(5 + 6 * (spriteWidth(tileSprite, 3) + 1 + 0) + 1, 4, spriteWidth(tileSprite, 14), spriteHeight(tileSprite, 14));
                    // Multiplying before dividing keeps the quarters exact in integers. With a
                    // bonus of 10 the box shows 0, 2, 5, 7, 10.
                    numberFont.drawString("" + (animState[0] * bonusScore / 4),
                            5 + 6 * (spriteWidth(tileSprite, 3) + 1 + 0) + 1 + (spriteWidth(tileSprite, 14) >> 1), 4 + (spriteHeight(tileSprite, 14) >> 1) + 2, 3);
                    numberFont.setMode(0);
                    if (++animState[0] > 4) {
                        animState[0] = 0;
                        animState[1]++;
                    }
                }
                return false;
            case 3:
                // One extra tick passes before the whole sequence resets and reports completion.
                if (animState[0] < 1) {
                    animState[0]++;
                    return false;
                }
                tileSprite.resetAnimation(1);
                animState[0] = 0;
                animState[1] = 0;
                return true;
            default:
                return false;
        }
    }
}
