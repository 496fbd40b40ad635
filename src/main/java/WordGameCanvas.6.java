/*
 * A word-game canvas whose state lives entirely in static fields that every method reads and
 * writes. beginLevel draws a bonus slot and a target slot from levelRng. buildTurnOrder fills
 * cardX from the piece lists. updateBarLengths turns the two entered words into roundScores,
 * checkUnlocks turns results into unlock flags and hits, and advanceLevel steps through gridData
 * and picks the next screen from roundType. Text entry is multi-tap: handleKey holds a pending
 * character, commitPendingKey appends it after a second of idleness, and paintGame draws the entry
 * with a blinking cursor. runStateMachine runs timed intro steps indexed by curScrId and waits
 * blinkCounter milliseconds between them.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

/**
 * Main game canvas.
 */
public final class WordGameCanvas extends FullCanvas implements Runnable {
      public static int textWidth;
      public static int currentLevelId;
      /**
       * Starts at -1, the same sentinel value as previousHighlight.
       */
      public static int highlightIndex = -1;
      public static int previousHighlight = -1;
      public static int menuState;
      public static int menuSelection;
      public static boolean screenDirty;
      public static int keyState;
      public static int scrollOffset;
      public static int layoutX;
      public static int layoutY;
      public static int layoutWidth;
      public static int layoutHeight;
      public static Object[] imageCache;
      public static int frameCounter;
      public static boolean firstFrame;
      public static boolean bonusAwarded;
      public static boolean finished;
      public static boolean hasBonus;
      public static String[] wordList;
      public static int[] counters;
      public static int scoreLeft;
      public static int scoreRight;
      public static int[] roundScores;
      public static int[] bestScores;
      public static long stateStartTime;
      public static long elapsedTime;
      public static String playerName;
      public static String inputText;
      public static int timerValue;
      public static boolean boostNext;
      public static int menuCount;
      public static boolean isCancelled;
      public static int hintsLeft;
      public static int targetIndex;
      public static int bonusIndex;
      public static int attempts;
      public static int roundType;
      public static int curScrId;
      public static long blinkCounter;
      public static int frame;
      public static int cursorCol;
      /**
       * Rows are indexed by attempts - 1 and columns by bonus - 1, so both counters are 1-based.
       * Each entry becomes the next roundType.
       */
      public static int[][] gridData;
      public static boolean hasBonus2;
      /**
       * Slot owners; the shown code tests for the values 0, 1 and 2 only.
       */
      public static int[] cellOwners;
      public static int[] leftPieces;
      public static int[] rightPieces;
      /**
       * Two slots that beginLevel avoids as a target until unlock flags 7 and 8 are set.
       * buildTurnOrder puts them at the end of the turn order.
       */
      public static int[] blockedSlots;
      /**
       * Position in the cardX turn order. buildTurnOrder resets it to 0, and isLastTurn treats 5
       * as the final turn.
       */
      public static int attempts2;
      public static int hits;
      public static int bonus;
      /**
       * Indices 0 to 8 are used here. checkUnlocks sets index roundType - 1 and the pairs 5/7 and
       * 6/8, and beginLevel reads 7 and 8.
       */
      public static boolean[] unlockedFlags;
      /**
       * Used by the randomInRange helpers, separately from levelRng, which chooses the level
       * slots.
       */
      public static Random rng;
      public static int commandId;
      public static char currentChar;
      public static String enteredText;
      public static String displayText;
      public static int charsInCycle;
      /**
       * Position within the current key's character row. It wraps to 0 after charsInCycle presses.
       */
      public static int charIndex2;
      public static int letterCount;
      /**
       * The key (1 to 10) whose character is still pending, or -1 when nothing is pending.
       */
      public static int pendingAction;
      /**
       * Time of the last character key press in milliseconds, or -1 once the character has been
       * committed.
       */
      public static long keyTime;
      public static boolean entryFull;
      /**
       * One row of characters per entry key, indexed by key - 1 for keys 1 to 10.
       */
      public static final char[][] alphabet;
      public static boolean matchLost;
      public static Random levelRng;
      public static char[] imageBuffer;
      public static Object[] textSprites;
      public static int bufferSize;
      public static boolean fullUnlocked;
      public static String playerName2;
      public static int currentWorld;
      /**
       * Turn order of slot indices built by buildTurnOrder. cardX[0] becomes the target, and
       * checkUnlocks looks ahead at cardX[attempts2 + 1].
       */
      public static int[] cardX;
      public static int lastKeyCode;
      public static Graphics vScr;
      public static boolean redrawNeeded;
      public static int lineSpacing;
      public static String[] strings;
      public static Sound sound;

      /**
       * Pass-through to randomInRange, so the upper bound is exclusive.
       */
      private static int randomPick(int low, int high) {
            return randomInRange(low, high);
      }

      /**
       * Same pass-through as randomPick.
       */
      private static int randomChoice(int a, int b) {
            return randomInRange(a, b);
      }

      /**
       * Returns a value from min up to max - 1. For example, (3, 7) yields 3, 4, 5 or 6 from the
       * remainder of |nextInt| modulo 4. If max is not above min, the result is min.
       */
      private static int randomInRange(int min, int max) {
            int range = max - min;
            if (range <= 0) {
                  return min;
            }
            return min + (Math.abs(rng.nextInt()) % range);
      }

      private static void drawBackground() {
            // Resetting the clip first makes the gradient cover the whole screen whatever clip an
            // earlier draw left set.
            vScr.setClip(0, 0, 128, 128);
            drawGradient(255, 220, 195, 153, 83, 216);
      }

      /** Fills the current clip rows with a vertical colour gradient across the 128 pixel screen. */
      private static void drawGradient(int r1, int g1, int b1, int r2, int g2, int b2) {
            // The clip decides which rows are painted, but each row's colour comes from its
            // absolute y. A partial repaint, such as the soft-key strip in paintGame, therefore
            // matches the full background.
            int startY = vScr.getClipY();
            int height = vScr.getClipHeight();
            int endY = startY + height;

            // The bound is inclusive, so the row just below the clip is also drawn, and the clip
            // discards it.
            for (int y = startY; y <= endY; y++) {
                  // Linear interpolation over 128 rows. At y = 64 red is 255 + (153 - 255) * 64 /
                  // 128 = 204.
                  int rr = r1 + ((r2 - r1) * y) / 128;
                  int gg = g1 + ((g2 - g1) * y) / 128;
                  int bb = b1 + ((b2 - b1) * y) / 128;
                  vScr.setColor(rr, gg, bb);
                  vScr.drawLine(0, y, 128, y);
            }
      }

      /**
       * Same full-screen gradient as drawBackground.
       */
      private static void drawFrameBackground() {
            vScr.setClip(0, 0, 128, 128);
            drawGradient(255, 220, 195, 153, 83, 216);
      }

      private static void checkUnlocks(boolean correct) {
            // On a correct answer the flag at index roundType - 1 is set, so roundType must be at
            // least 1. Round types 1 to 3 add 10 to hits and any other adds 20, and only when
            // roundScores[0] is positive.
            if (correct) {
                  if (roundScores[0] > 0) {
                        unlockedFlags[roundType - 1] = true;
                        if (roundType != 1 && roundType != 2 && roundType != 3) {
                              hits += 20;
                        } else {
                              hits += 10;
                        }
                  }
            } else if (!matchLost && (!unlockedFlags[5] || !unlockedFlags[6])) {
                  if (cellOwners[bonusIndex] == 1) {
                        if (cellOwners[cardX[attempts2 + 1]] == 0 && !unlockedFlags[5]) {
                              unlockedFlags[5] = true;
                              unlockedFlags[7] = true;
                              hits += 602;
                        }
                  } else if (cellOwners[cardX[attempts2 + 1]] == 1 && !unlockedFlags[5]) {
                        unlockedFlags[5] = true;
                        unlockedFlags[7] = true;
                        hits += 602;
                  }

                  if (cellOwners[cardX[attempts2 + 1]] == 2 && !unlockedFlags[6]) {
                        unlockedFlags[6] = true;
                        unlockedFlags[8] = true;
                        hits += 602;
                  }
            }

      }

      private static void beginLevel() {
            fullUnlocked = false;
            hasBonus = true;
        // bufferSize offsets the round type, so bufferSize 0 gives round type 1.
        roundType = 1 + bufferSize;
        // Slot indices are 0 to 7, so wordList needs at least eight entries for the lookup below.
        bonusIndex = Math.abs(levelRng.nextInt()) % 8;

            // Redraws until the target differs from the bonus slot and from any blocked slot still
            // locked. At most three of the eight values are excluded, so the loop ends.
            do {
                  targetIndex = Math.abs(levelRng.nextInt()) % 8;
            } while (targetIndex == bonusIndex || !unlockedFlags[7] && targetIndex == blockedSlots[0] || !unlockedFlags[8] && targetIndex == blockedSlots[1]);

            // The bonus slot's word is kept in upper case.
            playerName2 = wordList[bonusIndex].toUpperCase();
            cardX[0] = targetIndex;
      }

      private static void advanceLevel() {
            // Outside full-unlock mode, the position moves one column along the current gridData
            // row.
            if (!fullUnlocked) {
                  // In round type 3 a tie in bestScores sets hasBonus2 and leaves the grid position
                  // where it is.
                  if (roundType == 3 && bestScores[0] == bestScores[1]) {
                        hasBonus2 = true;
                  } else {
                        // When bonus passes the row length, play moves to the next row. With a row
                        // of 3 and bonus at 3, bonus becomes 4, attempts rises by one, bonus
                        // resets to 1, and roundType becomes gridData[attempts - 1][0].
                        ++bonus;
                        if (bonus > gridData[attempts - 1].length) {
                              ++attempts;
                              bonus = 1;
                        }

                        roundType = gridData[attempts - 1][bonus - 1];
                  }
            } else {
                  // In full-unlock mode only the attempt count rises. After 8 attempts an untied
                  // score goes to screen 78, and the roundType switch below still runs afterwards.
                  ++attempts;
                  if (attempts > 8 && bestScores[0] != bestScores[1]) {
                        changeScreen(78);
                  }
            }

            // Round types 2 and 3 share screen 61, and round type 5 goes to screen 78. Any other
            // value leaves the screen unchanged.
            if (roundType == 1) {
                  changeScreen(53);
            } else if (roundType == 3 || roundType == 2) {
                  changeScreen(61);
            } else if (roundType == 4) {
                  changeScreen(38);
            } else if (roundType == 5) {
                  changeScreen(78);
            }
      }

      private static boolean isLastTurn() {
        // A lost match never reaches the last turn.
        return attempts2 == 5 && !matchLost;
      }

      /** Fills the turn order from the piece lists, depending on the owner of the bonus cell. */
      private static void buildTurnOrder() {
        // i is the next free cardX position, shared by both loops in each branch.
        int i = 0;
        // Owner 0: left pieces other than the bonus slot, then all right pieces, then both blocked
        // slots. For left {2,5}, right {1,4}, blocked {6,7} and bonus 5, the order is {2,1,4,6,7}.
        if (cellOwners[bonusIndex] == 0) {
            for (int i2 = 0; i2 < leftPieces.length; i2++) {
                if (leftPieces[i2] != bonusIndex) {
                    cardX[i++] = leftPieces[i2];
                }
            }
            for (int i2 = 0; i2 < rightPieces.length; i2++) {
                cardX[i++] = rightPieces[i2];
            }
            cardX[i++] = blockedSlots[0];
            cardX[i] = blockedSlots[1];
            attempts2 = 0;
        }
        // Owner 1 mirrors owner 0: right pieces without the bonus slot first, then all left
        // pieces, then both blocked slots.
        if (cellOwners[bonusIndex] == 1) {
            for (int i2 = 0; i2 < rightPieces.length; i2++) {
                if (rightPieces[i2] != bonusIndex) {
                    cardX[i++] = rightPieces[i2];
                }
            }
            for (int i2 = 0; i2 < leftPieces.length; i2++) {
                cardX[i++] = leftPieces[i2];
            }
            cardX[i++] = blockedSlots[0];
            cardX[i] = blockedSlots[1];
            attempts2 = 0;
        }
        // Owner 2: all pieces from both sides, then only the blocked slot that is not the bonus
        // slot.
        if (cellOwners[bonusIndex] == 2) {
            for (int i2 = 0; i2 < leftPieces.length; i2++) {
                cardX[i++] = leftPieces[i2];
            }
            for (int i2 = 0; i2 < rightPieces.length; i2++) {
                cardX[i++] = rightPieces[i2];
            }
            if (bonusIndex == blockedSlots[0]) {
                cardX[i] = blockedSlots[1];
            } else {
                cardX[i] = blockedSlots[0];
            }
            attempts2 = 0;
        }
        // This runs whatever the owner. If the owner is none of 0 to 2, cardX and attempts2 keep
        // their earlier values.
        targetIndex = cardX[0];
      }

      private static void drawPanel() {
            // Filled panel with a double outline. The inner rectangle is inset by one pixel on
            // each side.
            vScr.setColor(1526416);
            vScr.fillRect(10, 14, 108, 100);
            vScr.setColor(15116074);
            vScr.drawRect(10, 14, 108, 100);
            vScr.setColor(10247719);
            vScr.drawRect(11, 15, 106, 98);
      }

      private static void updateBarLengths() {
            // In round type 2 the side with the longer word is checked first, and only one side is
            // scored unless the lengths tie and both bonusAwarded and finished are set. A score is
            // the word length with a floor of 2, doubled for 9 letters: 1 scores 2, 5 scores 5, 9
            // scores 18.
            if (roundType == 2) {
                  if (playerName.length() > inputText.length()) {
                        // The streak counters only move when playerName is strictly longer. From
                        // 0, three wins raise menuCount to 3 and the fourth resets it and sets
                        // boostNext. hintsLeft and isCancelled work the same way for the other
                        // side.
                        if (bonusAwarded) {
                              if (menuCount <= 2) {
                                    ++menuCount;
                              } else {
                                    menuCount = 0;
                                    boostNext = true;
                              }

                              if (playerName.length() == 9) {
                                    roundScores[0] = playerName.length() * 2;
                              } else {
                                    roundScores[0] = playerName.length() > 2 ? playerName.length() : 2;
                              }

                              return;
                        }

                        if (finished) {
                              if (hintsLeft <= 2) {
                                    ++hintsLeft;
                              } else {
                                    hintsLeft = 0;
                                    isCancelled = true;
                              }

                              if (inputText.length() == 9) {
                                    roundScores[1] = inputText.length() * 2;
                              } else {
                                    roundScores[1] = inputText.length() > 2 ? inputText.length() : 2;
                              }

                              return;
                        }
                  } else if (inputText.length() > playerName.length()) {
                        if (finished) {
                              if (inputText.length() == 9) {
                                    roundScores[1] = inputText.length() * 2;
                              } else {
                                    roundScores[1] = inputText.length() > 2 ? inputText.length() : 2;
                              }

                              return;
                        }

                        if (bonusAwarded) {
                              if (playerName.length() == 9) {
                                    roundScores[0] = playerName.length() * 2;
                              } else {
                                    roundScores[0] = playerName.length() > 2 ? playerName.length() : 2;
                              }

                              return;
                        }
                  } else {
                        // Equal lengths with both flags set give both sides playerName's score.
                        // Both words have the same length, so the scores agree.
                        if (bonusAwarded && finished) {
                              if (playerName.length() == 9) {
                                    roundScores[0] = playerName.length() * 2;
                              } else {
                                    roundScores[0] = playerName.length() > 2 ? playerName.length() : 2;
                              }

                              roundScores[1] = roundScores[0];
                              return;
                        }

                        if (bonusAwarded) {
                              if (playerName.length() == 9) {
                                    roundScores[0] = playerName.length() * 2;
                              } else {
                                    roundScores[0] = playerName.length() > 2 ? playerName.length() : 2;
                              }

                              return;
                        }

                        if (finished) {
                              if (inputText.length() == 9) {
                                    roundScores[1] = inputText.length() * 2;
                              } else {
                                    roundScores[1] = inputText.length() > 2 ? inputText.length() : 2;
                              }

                              return;
                        }
                  }
            } else {
                  // Outside round type 2 only a full 9-letter word scores, with a fixed 10.
                  // Otherwise roundScores is not touched.
                  if (playerName.length() == 9 && bonusAwarded) {
                        roundScores[0] = 10;
                        return;
                  }

                  if (inputText.length() == 9 && finished) {
                        roundScores[1] = 10;
                  }
            }

      }

      private static void paintGame() {
            int i = -1;
        // Setup runs once per entry into this screen. It wraps strings[217] into imageBuffer using
        // font 0 with lineSpacing applied, then switches to font 3 for the rest of the drawing.
        if (firstFrame) {
            clearScreen(0);
            if (!fullUnlocked) {
                  // Save data is reset and player status synced only outside full-unlock mode.
                  resetSaveData(false);
                  currentWorld = -1;
                  syncPlayerStatus(true);
            }

            setFontIndex(textSprites, 0);
            ((int[]) textSprites[0])[1] = lineSpacing;
            imageBuffer = wrapText(textSprites, strings[217], 128, 128);
            setFontIndex(textSprites, 3);
            drawFrameBackground();
              drawText(textSprites, strings[48], 64, 16, 3);
            firstFrame = false;
        }

          vScr.setColor(6625024);
        // A bar centred on row 96 with half-height currentLevelId. For 5 it fills rows 91 to 100.
        vScr.fillRect(32, 96 - currentLevelId, 64, 2 * currentLevelId);
          drawText(textSprites, displayText, 64, 96, 3);
        // Any character that has waited past the timeout is committed before the text is measured,
        // so the cursor uses the current text.
        commitPendingKey();
        // The cursor is shown only while there is room for another letter, which is fewer than 6.
        if (enteredText.length() < 6) {
            measureText(textSprites, enteredText.getBytes());

            vScr.setColor(16776960);
            // Blinking cursor under the entered text
            if ((frameCounter % 4) > 1) {
                // With no pending character the two-pixel cursor starts at the right edge of the
                // text. Otherwise it shifts left by half a glyph to sit under the pending
                // character. textWidth is read right after measureText on enteredText.
                if (enteredText.equals(displayText)) {
                    vScr.drawLine(64 + (textWidth / 2), (96 + (currentLevelId / 2)) + 2 + i, 64 + (textWidth / 2) + getCharWidth(textSprites, 2), (96 + (currentLevelId / 2)) + 2 + i);
                    vScr.drawLine(64 + (textWidth / 2), (96 + (currentLevelId / 2)) + 3 + i, 64 + (textWidth / 2) + getCharWidth(textSprites, 2), (96 + (currentLevelId / 2)) + 3 + i);
                } else {
                    vScr.drawLine(64 + (textWidth / 2) - getCharWidth(textSprites, 2) / 2, (96 + (currentLevelId / 2)) + 2 + i, 64 + (textWidth / 2) - getCharWidth(textSprites, 2) / 2 + getCharWidth(textSprites, 2), (96 + (currentLevelId / 2)) + 2 + i);
                    vScr.drawLine(64 + (textWidth / 2) - getCharWidth(textSprites, 2) / 2, (96 + (currentLevelId / 2)) + 3 + i, 64 + (textWidth / 2) - getCharWidth(textSprites, 2) / 2 + getCharWidth(textSprites, 2), (96 + (currentLevelId / 2)) + 3 + i);
                }

            }
        }

        // The first soft-key pair appears from three letters on.
        if (enteredText.length() >= 3) {
                  drawSoftKeys(203, 206);
            } else {
            // Below three letters the bottom strip, one font height plus 2 pixels, is repainted
            // with the background gradient before the other soft-key pair is drawn over it.
            vScr.setClip(0, 128 - (((byte[]) textSprites[6])[0] & 255) - 2, 128, (((byte[]) textSprites[6])[0] & 255) + 2);
            drawGradient(255, 220, 195, 153, 83, 216);
                  drawSoftKeys(210, 206);
            }

        setFontIndex(textSprites, 3);
            redrawNeeded = true;
      }

      /** Appends the pending multi-tap character once the key has been idle for a second. */
      private static void commitPendingKey() {
        // The commit needs a pending key, more than 1000 ms since the last press, and a text not
        // yet 6 long.
        if (pendingAction > -1 && System.currentTimeMillis() - keyTime > 1000L && enteredText.length() != 6) {
            charIndex2 = 0;
            charsInCycle = 0;
            enteredText = new StringBuffer().append(enteredText).append(currentChar).toString();
            currentChar = ' ';
            letterCount++;
            pendingAction = -1;
            // The sixth committed letter locks further entry until a delete.
            if (letterCount > 5) {
                entryFull = true;
            }
            keyTime = -1L;
            redrawNeeded = true;
        }
      }

      /** Multi-tap text entry: keys 1 to 10 cycle through their characters, keys 15 and 20 delete. */
      private static void handleKey(int key) {
        // Deletion is keyed on lastKeyCode, not the argument. With nothing pending it removes the
        // last committed letter. Otherwise it drops only the pending character.
        if ((lastKeyCode == 15 || lastKeyCode == 20) && enteredText.length() > 0) {
            entryFull = false;
            if (pendingAction == -1) {
                enteredText = enteredText.substring(0, enteredText.length() - 1);
                letterCount--;
            }
            pendingAction = -1;
            currentChar = ' ';
            charIndex2 = 0;
        }
        if (entryFull) {
            return;
        }

        // Pressing a different character key commits the pending character first, so consecutive
        // letters can come from different keys without waiting.
        if (pendingAction != key && pendingAction > -1 && key >= 1 && key <= 10) {
            charsInCycle = 0;
            enteredText = new StringBuffer().append(enteredText).append(currentChar).toString();
            letterCount++;
            charIndex2 = 0;
            keyTime = -1L;
        }
        if (enteredText.length() >= 6) {
            pendingAction = -1;
            entryFull = true;
            return;
        }
        if (key >= 1 && key <= 10) {
            pendingAction = key;
            keyTime = System.currentTimeMillis();
            // The cycle length is taken from the key's row when a new cycle starts. For a
            // 3-character row, repeated presses give characters 0, 1 and 2 and then wrap to 0.
            if (charsInCycle == 0) {
                charsInCycle = alphabet[key - 1].length;
            }
            try {
                currentChar = alphabet[key - 1][charIndex2];
            } catch (Exception ex) {
                currentChar = alphabet[key - 1][0];
            }
            charIndex2++;
            if (charIndex2 >= charsInCycle) {
                charIndex2 = 0;
            }
        }
        // The shown text is the committed text plus the pending character. After a delete this is
        // a trailing space.
        displayText = new StringBuffer().append(enteredText).append(currentChar).toString();
      }

      private void runStateMachine() {
        // Each step runs once when firstFrame is set. The toggle at the end clears firstFrame, and
        // it is set again once blinkCounter milliseconds have passed since stateStartTime.
        if (firstFrame) {
            commandId = -1;
            // After a forced redraw, the clock is rebased by elapsedTime so the current step keeps
            // its remaining wait.
            if (screenDirty) {
                drawBackdrop(false);
                if (curScrId < 2) {
                    drawTopBar(3, true);
                }
                blinkCounter = 0L;
                stateStartTime = System.currentTimeMillis() - elapsedTime;
                if (curScrId > 3) {
                    setFontIndex(textSprites, 0);
                    drawText(textSprites, strings[27], 64, 23, 17);
                    drawText(textSprites, strings[28], 64, 33, 17);
                }
            }
            if (curScrId < 0) {
                curScrId = 0;
            }
            if (curScrId == 0) {
                vScr.setClip(0, 0, 128, 128);
                drawBackdrop(false);
                stateStartTime = System.currentTimeMillis();
                drawTopBar(3, true);
                blinkCounter = 0L;
                counters[0] = 0;
                counters[1] = 0;
                frame = 0;
                // Step 0 repeats itself by decrementing curScrId, which cancels the increment
                // below. counters[2] rises each pass until it exceeds 3. blinkCounter is 0 here,
                // so the repeats come on the next frames.
                if (counters[2] <= 3) {
                    drawBackdrop(false);
                    setMessage("", 24);
                    counters[2]++;
                    drawSliderLines(0, 0, 128, 128, counters[2], false);
                    curScrId--;
                }
            } else if (curScrId == 1) {
                counters[2] = 1;
                // The intro text is built from strings 77 to 90. Attempts and bonus each pick one
                // of strings 79 to 84, with values above 5 sharing strings[84].
                String startText = strings[78];
                if (!fullUnlocked) {
                    if (attempts == 1) {
                        startText = new StringBuffer().append(startText).append(strings[79]).toString();
                    } else if (attempts == 2) {
                        startText = new StringBuffer().append(startText).append(strings[80]).toString();
                    } else if (attempts == 3) {
                        startText = new StringBuffer().append(startText).append(strings[81]).toString();
                    } else if (attempts == 4) {
                        startText = new StringBuffer().append(startText).append(strings[82]).toString();
                    } else if (attempts == 5) {
                        startText = new StringBuffer().append(startText).append(strings[83]).toString();
                    } else {
                        startText = new StringBuffer().append(startText).append(strings[84]).toString();
                    }
                    startText = new StringBuffer().append(startText).append(strings[85]).toString();
                    if (bonus == 1) {
                        startText = new StringBuffer().append(startText).append(strings[79]).toString();
                    } else if (bonus == 2) {
                        startText = new StringBuffer().append(startText).append(strings[80]).toString();
                    } else if (bonus == 3) {
                        startText = new StringBuffer().append(startText).append(strings[81]).toString();
                    } else if (bonus == 4) {
                        startText = new StringBuffer().append(startText).append(strings[82]).toString();
                    } else if (bonus == 5) {
                        startText = new StringBuffer().append(startText).append(strings[83]).toString();
                    } else {
                        startText = new StringBuffer().append(startText).append(strings[84]).toString();
                    }
                    startText = new StringBuffer().append(startText).append(strings[87]).toString();
                } else if (hasBonus) {
                    startText = new StringBuffer().append(startText).append(strings[79]).append(" ").append(strings[90]).append(strings[39]).toString();
                } else {
                    startText = new StringBuffer().append(strings[77]).append(strings[84]).append(" ").append(strings[90]).append(strings[39]).toString();
                }
                setMessage(startText, 8);
                stateStartTime = System.currentTimeMillis();
                // The next step waits 6000 ms after this message. Step 2 does not reset
                // stateStartTime, so steps 3 and 4 follow on the frames right after it.
                blinkCounter = 6000L;
            } else if (curScrId == 2) {
                setMessage("", 24);
                drawBackdrop(false);
            } else if (curScrId == 3) {
                // Step 3 repeats while updateStartScreen returns true and moves on when it returns
                // false.
                if (updateStartScreen()) {
                    setMessage("", 24);
                    curScrId--;
                }
            } else if (curScrId == 4) {
                drawBackdrop(false);
                setMessage("", 8);
                setFontIndex(textSprites, 0);
                drawText(textSprites, strings[27], 64, 23, 17);
                drawText(textSprites, strings[28], 64, 33, 17);
            } else if (curScrId == 5) {
                // Step 5 always repeats. It alternates between clearing a strip under row 96 and
                // drawing strings[91], on a nine-frame cycle.
                if ((frameCounter % 9) < 4) {
                    vScr.setClip(0, 96, 128, getTileHeight(textSprites, 1) + 4);
                    drawBackdrop(false);
                    vScr.setClip(0, 0, 128, 128);
                } else {
                    setFontIndex(textSprites, 3);
                    setFontIndex(textSprites, 3);
                    drawText(textSprites, strings[91], 64, 98, 17);
                    setFontIndex(textSprites, 0);
                }
                curScrId--;
            } else {
                changeScreen(54);
                cursorCol = 0;
                // firstFrame is cleared here, so the toggle below sets it again for the next
                // screen's first frame.
                firstFrame = false;
            }
            curScrId++;
            firstFrame = !firstFrame;
        }
        // elapsedTime is kept current on every call so that the redraw branch above can rebase the
        // clock.
        elapsedTime = System.currentTimeMillis() - stateStartTime;
        if (System.currentTimeMillis() - stateStartTime > blinkCounter) {
            firstFrame = true;
        }
        paintText();
        drawSoftKeys(210, 208);
        screenDirty = false;
  }
}
