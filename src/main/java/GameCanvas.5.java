import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static boolean resumed;
    public static boolean paused;
    public static int stage2 = 0;
    public static int columnCount = 2;
    public static int rowHeight = 12;
    public static int boardCols = 13;
    public static int bannerX = 6;
    public static int bannerY2 = 10;
    public static int boxHeight = 43;
    public static int buttonSpacing = 44;
    public static int baseY = 183;
    public static int difficulty = 2;
    public static boolean fastMode = false;
    public static boolean answered = false;
    public static boolean bonusMusicPlayed = false;
    private static Sprite panelSprite;
    public static int frameCounter = 0;
    public static boolean redrawNeeded;
    public static boolean answerIsCorrect;
    public static boolean pendingMenu;
    public static boolean dirtyHud;
    public static boolean active1;
    public static boolean active2;
    public static boolean active3 = true;
    public static String[] playerNames = {"", "", "", "", "", "", "", ""};
    public static int[] counters = {0, 0, 0};
    public static int textLength = 0;
    public static int scrollY = 0;
    public static int[] playerScores = {0, 0};
    public static int[] totalPoints = {0, 0};
    public static String enteredText = "";
    public static String acceptedText = "";
    public static boolean bonusTenA;
    public static boolean bonusReady;
    public static int defendStep = 0;
    public static boolean bonusReadyB;
    public static int itemStep = 0;
    public static String[] equationTexts;
    public static int equationCount = 0;
    public static int currentIndex = 0;
    public static int lastSelection = -1;
    public static int[] counters2 = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int round;
    public static int difficulty2;
    public static int hitCount;
    public static String inputText;
    public static int animFrame;
    public static int[] bestResult;
    public static int[] cardValues;
    public static boolean[] letterUsed;
    public static boolean[] bonusFlags;
    public static boolean bonusActive;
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
    public static int cycleIndex;
    public static boolean finished2;
    public static Random random;
    public static int baseScore;
    public static int answerStep;
    public static boolean isHelpDirty;
    public static char[] charWidths;
    public int animationTick;
    private static Sprite iconSprite;
    private static Sprite backgroundSprite;
    private static Sprite tileSprite;
    public static Sprite textFont;
    private static Sprite smallFont;
    private static int selectedIndex;
    public static boolean gameOver;
    public static boolean clearInput;
    public static String playerName;
    public static int bestSlot;
    public static int[] levelScores;
    public static int keyCode;
    public static Graphics graphics;
    public static boolean dirty;
    public static byte[] keyStateA;
    public static byte[] keyStateB;
    public static String[] messages;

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
        bonusFlags[0] = false;
        bonusFlags[1] = false;
        bonusFlags[2] = false;
        ballotIndex[0] = -1;
        ballotIndex[1] = -1;
        ballotIndex[2] = -1;
        animTicks = 0;

        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 2; ++col) {
                equationSlots[row][col] = 0;
            }
        }

        bonusActive = false;
        animFrame = 0;
        if (tileSprite != null) {
            tileSprite.reset(1);
            tileSprite.reset(0);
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
        pendingMenu = false;
        tileSprite.reset(2);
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

        textFont.lineSpacing = difficulty;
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
            textFont.setMode(1);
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

            textFont.setMode(1);
            if (resumed) {
                isHelpDirty = true;
            }

            if (isHelpDirty) {
                charWidths = textFont.wrapText(inputText, 176 - scrollY - columnCount, 38);
                isHelpDirty = false;
            }

            if (textLength == inputText.length()) {
                textFont.drawLines(graphics, inputText.getBytes(), charWidths, scrollY, 5, 0, 3, 20);
            } else if (charWidths[hitCount * 2 + 1] >= textLength) {
                if (exitPending) {
                    graphics.setClip(0, 0, 176, 36);
                    drawBanner(3);
                    graphics.setClip(0, 0, 176, 204);
                    int start = 0;
                    int end = 0;
                    int yPos = 0;

                    for (int slot = 0; slot < hitCount; ++slot) {
                        char from = slot > 0 ? charWidths[(slot - 1) * 2 + 1] : '\u0000';
                        char to = charWidths[slot * 2 + 1];
                        textFont.drawString(inputText.substring(from, to), scrollY, slot * (textFont.getLineHeight(0) + difficulty) + 5, 20);
                    }

                    keyRepeat = hitCount > 0 ? charWidths[(hitCount - 1) * 2 + 1] : 0;
                    exitPending = false;
                }

                textFont.drawString(inputText.substring(keyRepeat, textLength).trim(), scrollY, hitCount * (textFont.getLineHeight(0) + difficulty) + 5, 20);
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

    private static int nextTimerSlot(int min, int max) {
        int slot;
        if ((slot = findEmptySlot(keyStateA)) == -1) {
            for (int idx = 0; idx < keyStateA.length - 1; ++idx) {
                keyStateA[idx] = keyStateA[idx + 1];
            }
            slot = keyStateA.length - 1;
        }

        keyStateA[slot] = (byte) (pickUniqueSlot(keyStateA, min, max) - 127);
        return keyStateA[slot] + 127;
    }

    private static int nextSoundSlot(int min, int max) {
        int slot;
        if ((slot = findEmptySlot(keyStateB)) == -1) {
            for (int idx = 0; idx < keyStateB.length - 1; ++idx) {
                keyStateB[idx] = keyStateB[idx + 1];
            }
            slot = keyStateB.length - 1;
        }

        keyStateB[slot] = (byte) (pickUniqueSlot(keyStateB, min, max) - 127);
        return keyStateB[slot] + 127;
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
        int tmpA = 0;
        int tmpB = 0;
        int tmpC = 0;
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
        iconSprite.drawFrame(graphics, 0, 88, 102, 0);
    }

    private static void scoreHit(boolean hit) {
        if (hit) {
            if (playerScores[0] > 0) {
                cellFilled[difficulty2 - 1] = true;
                if (difficulty2 == 1 || difficulty2 == 2) {
                    score += 10;
                    return;
                }

                if (difficulty2 == 3) {
                    score += 20;
                    return;
                }
            }
        } else if (!finished2 && (!cellFilled[5] || !cellFilled[6])) {
            if (spawnXs[lastSelection] == 1) {
                if (spawnXs[levelScores[bannerY + 1]] == 0 && !cellFilled[5]) {
                    cellFilled[5] = true;
                    cellFilled[7] = true;
                    score += 100;
                }
            } else if (spawnXs[levelScores[bannerY + 1]] == 1 && !cellFilled[5]) {
                cellFilled[5] = true;
                cellFilled[7] = true;
                score += 100;
            }

            if (spawnXs[levelScores[bannerY + 1]] == 2) {
                cellFilled[6] = true;
                cellFilled[8] = true;
                score += 100;
            }
        }
    }

    private static void advanceRound() {
        if (!gameOver) {
            if (difficulty2 == 3 && totalPoints[0] == totalPoints[1]) {
                hasExtra = true;
            } else {
                ++cursorPos;
                if (cursorPos > answerTable[round - 1].length) {
                    ++round;
                    cursorPos = 1;
                }

                difficulty2 = answerTable[round - 1][cursorPos - 1];
            }
        } else {
            ++round;
            if (round > 8 && totalPoints[0] != totalPoints[1]) {
                setState(78);
            }
        }

        switch (difficulty2) {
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
        return bannerY == 6 && !finished2;
    }

    private static void buildTurnOrder() {
        int pos = 0;

        int idx;
        if (spawnXs[lastSelection] == 0) {
            for (idx = 0; idx < leftDeck.length; ++idx) {
                if (leftDeck[idx] != lastSelection) {
                    levelScores[pos++] = leftDeck[idx];
                }
            }

            for (idx = 0; idx < rightDeck.length; ++idx) {
                levelScores[pos++] = rightDeck[idx];
            }

            levelScores[pos++] = blockedIndices[0];
            levelScores[pos] = blockedIndices[1];
            bannerY = 0;
        }

        if (spawnXs[lastSelection] == 1) {
            for (idx = 0; idx < rightDeck.length; ++idx) {
                if (rightDeck[idx] != lastSelection) {
                    levelScores[pos++] = rightDeck[idx];
                }
            }

            for (idx = 0; idx < leftDeck.length; ++idx) {
                levelScores[pos++] = leftDeck[idx];
            }

            levelScores[pos++] = blockedIndices[0];
            levelScores[pos] = blockedIndices[1];
            bannerY = 0;
        }

        if (spawnXs[lastSelection] == 2) {
            for (idx = 0; idx < leftDeck.length; ++idx) {
                levelScores[pos++] = leftDeck[idx];
            }

            for (idx = 0; idx < rightDeck.length; ++idx) {
                levelScores[pos++] = rightDeck[idx];
            }

            if (lastSelection == blockedIndices[0]) {
                levelScores[pos] = blockedIndices[1];
            } else {
                levelScores[pos] = blockedIndices[0];
            }

            bannerY = 0;
        }

        currentIndex = levelScores[0];
    }

    private static void pickRandomChoice() {
        do {
            currentIndex = Math.abs(random.nextInt()) % 8;
        } while (currentIndex == lastSelection || !cellFilled[7] && currentIndex == blockedIndices[0] || !cellFilled[8] && currentIndex == blockedIndices[1]);
    }

    private static void updateScores() {
        if (difficulty2 == 2) {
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
                } else if (pendingMenu) {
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
                if (pendingMenu) {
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
            } else if (answerIsCorrect && pendingMenu) {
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
            } else if (pendingMenu) {
                if (acceptedText.length() == 9) {
                    playerScores[1] = acceptedText.length() * 2;
                } else {
                    playerScores[1] = acceptedText.length() > 2 ? acceptedText.length() : 2;
                }
            }
        } else if (enteredText.length() == 9 && answerIsCorrect) {
            playerScores[0] = 10;
        } else if (acceptedText.length() == 9 && pendingMenu) {
            playerScores[1] = 10;
        }

    }

    private static void pickRandomSpecial() {
        do {
            lastSelection = Math.abs(random.nextInt()) % 8;
        } while (!cellFilled[7] && lastSelection == blockedIndices[0] || !cellFilled[8] && lastSelection == blockedIndices[1]);

    }

    private void resetRound2() {
        gameOver = false;
        active3 = true;
        difficulty2 = 1 + selectedIndex;
        pickRandomSpecial();
        pickRandomChoice();
        playerName = messages[294];
        levelScores[0] = currentIndex;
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
            if (!gameOver && !clearInput) {
                setActive(false);
                bestSlot = -1;
                accessRecordStore(true);
            }

            smallFont.setMode(0);
            smallFont.lineSpacing = difficulty;
            charWidths = smallFont.wrapText(messages[217], 176, 204);
            smallFont.setMode(3);
            drawBackground();
            smallFont.drawString(messages[48], 88, 25, 3);
            redrawNeeded = false;
        }

        graphics.setClip(0, 143, 176, 20);
        drawBackground();
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(86, 161, 225);
        graphics.drawLine(0, 153 - Sprite.halfHeight - 1, 176, 153 - Sprite.halfHeight - 1);
        graphics.setColor(0, 105, 238);
        graphics.fillRect(0, 153 - Sprite.halfHeight, 176, 2 * Sprite.halfHeight);
        graphics.setColor(0, 32, 151);
        graphics.drawLine(0, 153 + Sprite.halfHeight, 176, 153 + Sprite.halfHeight);
        smallFont.drawString(displayText, 88, 153, 3);
        commitPendingChar();
        if (typedText.length() < 6) {
            smallFont.prepareText(typedText.getBytes());
            graphics.setColor(16776960);
            // Blinking cursor underline
            if (frameCounter % 4 > 1) {
                if (typedText.equals(displayText)) {
                    graphics.drawLine(88 + Sprite.textWidth / 2, 153 + Sprite.halfHeight / 2 + 2 + 0 - 1, 88 + Sprite.textWidth / 2 + smallFont.getCharWidth(2), 153 + Sprite.halfHeight / 2 + 2 + 0 - 1);
                    graphics.drawLine(88 + Sprite.textWidth / 2, 153 + Sprite.halfHeight / 2 + 3 + 0 - 1, 88 + Sprite.textWidth / 2 + smallFont.getCharWidth(2), 153 + Sprite.halfHeight / 2 + 3 + 0 - 1);
                } else {
                    graphics.drawLine(88 + Sprite.textWidth / 2 - smallFont.getCharWidth(2) / 2, 153 + Sprite.halfHeight / 2 + 2 + 0 - 1, 88 + Sprite.textWidth / 2 - smallFont.getCharWidth(2) / 2 + smallFont.getCharWidth(2), 153 + Sprite.halfHeight / 2 + 2 + 0 - 1);
                    graphics.drawLine(88 + Sprite.textWidth / 2 - smallFont.getCharWidth(2) / 2, 153 + Sprite.halfHeight / 2 + 3 + 0 - 1, 88 + Sprite.textWidth / 2 - smallFont.getCharWidth(2) / 2 + smallFont.getCharWidth(2), 153 + Sprite.halfHeight / 2 + 3 + 0 - 1);
                }
            }
        }

        if (typedText.length() >= 3) {
            drawNames(203, 206);
        } else {
            graphics.setClip(88, 204 - smallFont.getHeight() - 4, 88, smallFont.getHeight() + 4);
            drawBackground();
            graphics.setClip(0, 0, 176, 204);
            drawNames(210, 206);
        }

        smallFont.setMode(3);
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
}
