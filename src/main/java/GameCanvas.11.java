import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Round state lives in static fields. stage is the phase counter of updateRound, and phase timing
 * uses startTime, elapsedTime and phaseDuration, all in milliseconds.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static boolean resumed = false;
    public static boolean paused  = false;
    public static boolean running = true;

    public static int  stage2        = 0;
    public static int  bannerY2      = 10;
    public static int  difficulty    = 2;
    public static boolean answered   = false;
    public static int  frameCounter  = 0;
    public static boolean redrawNeeded = false;
    public static boolean clearPending = false;
    public static boolean answerIsCorrect = false;
    public static boolean pendingMenu     = false;
    public static boolean active2    = false;
    public static boolean dirtyHud   = false;

    public static String [] playerNames  = { "","","","","","","","" };
    /**
     * counters[2] is a shared tick counter for both the tile blinks in updateRound and the bar
     * blink in renderFrame.
     */
    public static int   [] counters      = { 0, 0, 0 };
    public static int      textLength    = 0;
    public static int   [] playerScores  = { 0, 0 };
    public static int   [] totalPoints   = { 0, 0 };

    public static long  startTime      = 0;
    public static long  elapsedTime    = 0;
    public static String enteredText   = "";
    public static String alternateWord = "";
    public static String revealedWord  = "";
    public static int    currentIndex  = 0;
    public static int [] counters2     = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static int    difficulty2;
    public static String currentEntry;
    public static String inputText;
    public static int    stage;
    public static long   phaseDuration;
    public static boolean inputActive;
    public static int    animFrame;
    public static boolean [] letterUsed;
    public static boolean animating;
    public static char [] operators;
    public static int    cursorIndex;
    public static int    bonusTimer;
    public static int    combo;
    public  int    choice;
    public  String guess        = "";
    public  boolean finished     = false;
    public static boolean displayReady = false;
    public static boolean introPlayed  = false;
    public  int    animationStep = 0;
    public static int    lineCount;
    public static String alphabet;

    private static Sprite tileSprite;
    public static Sprite textFont;
    private static Sprite smallFont;
    private static Sprite bigFont;
    private static int lastSoundTick;
    public static String    playerName;
    public static Graphics  graphics;
    public static int       currentScreen;
    public static String [] messages;

    /**
     * Runs one step of the round's phase sequence, redrawing the current phase first when resuming
     * from a pause.
     */
    private void updateRound() {
        // names ending in S take only an apostrophe
        char lastChar = playerName.toUpperCase().charAt(playerName.length() - 1);

        if (resumed) {
            if (stage == 6 || stage == 9 || stage > 11) {
                // On resume these phases wait for their timer instead of advancing on the same
                // call.
                redrawNeeded = false;
            }
            if (stage != 5 && stage != 8 && stage != 11) {
                drawRightPanel(false, 0, false);
                if (stage != 6 && stage != 9 && stage <= 11) {
                    drawTitle(alphabet);
                } else {
                    smallFont.setPalette(3);
                    if (guess.equals(alternateWord)) {
                        smallFont.drawString(
                            playerNames[currentIndex].toUpperCase() + messages[296],
                            88, 50, 17);
                    } else if (guess.equals(enteredText)) {
                        if (lastChar == 'S') {
                            smallFont.drawString(
                                playerName.toUpperCase() + "' ANSWER", 88, 50, 17);
                        } else {
                            smallFont.drawString(
                                playerName.toUpperCase() + messages[296], 88, 50, 17);
                        }
                    }
                    animateWordMatch(alphabet, guess, true);
                }
                if (stage > 2) {
                    drawBannerWithArrow(3, 2);
                } else {
                    drawBanner(3);
                }
            } else {
                drawRightPanel(false, 0, false);
                drawTitle(alphabet);
            }
        }

        if (stage == 6 || stage == 9 || stage > 11) {
            animateWordMatch(alphabet, guess, true);
            String upper = guess.toUpperCase();
            textFont.setPalette(3);

            for (int i = 0; i < upper.length(); i++) {
                if (stage > 11
                        || (enteredText.length() == alternateWord.length()
                            && answerIsCorrect
                            && pendingMenu)) {
                    // counters[2] rises by one per call, so frame 26 shows on ticks 3-5, 9-11 and
                    // 15-17, and from tick 18 on the other frame stays.
                    if (counters[2] % 6 > 2 && counters[2] < 18) {
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3),
                            81 - spriteHeight(tileSprite, 26) - -24, 0);
                    } else {
                        tileSprite.drawFrame(graphics, 38,
                            11 + i * (spriteWidth(tileSprite, 26) + 3),
                            81 - spriteHeight(tileSprite, 26) - -24, 0);
                    }
                } else {
                    if (counters[2] % 6 > 2 && counters[2] < 18) {
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3),
                            81 - spriteHeight(tileSprite, 26) - -24, 0);
                    } else {
                        tileSprite.drawFrame(graphics, 27,
                            11 + i * (spriteWidth(tileSprite, 26) + 3),
                            81 - spriteHeight(tileSprite, 26) - -24, 0);
                    }
                }
                textFont.drawString(
                    "" + upper.charAt(i),
                    11 + i * (spriteWidth(tileSprite, 26) + 3)
                       + (spriteWidth(tileSprite, 26) >> 1),
                    80 - spriteHeight(tileSprite, 26) - -24
                       + (spriteHeight(tileSprite, 26) >> 1),
                    3);
            }
            counters[2]++;

            // Restarts the blink count for the next time phase 6 or 9 is shown, since the phase is
            // about to advance.
            if (redrawNeeded && (stage == 6 || stage == 9)) {
                counters[2] = 0;
            }
        }

        if (resumed) {
            if (stage > 0 && stage != 6 && stage != 9 && stage <= 11) {
                // Steps back one phase, so when the switch next runs it replays the phase before
                // the current one and stage++ returns to it. Phases 6 and 9 and stages past 11 are
                // left as they are.
                stage--;
            }
            // Rebases the timer so time spent before the pause still counts toward phaseDuration.
            startTime = System.currentTimeMillis() - elapsedTime;
        }

        if (redrawNeeded) {
            // On difficulty 3 both answers must equal currentEntry exactly; otherwise each is
            // checked on its own with isValidWord.
            if (difficulty2 == 3) {
                answerIsCorrect = currentEntry.equals(enteredText);
                pendingMenu     = currentEntry.equals(alternateWord);
            } else {
                answerIsCorrect = isValidWord(enteredText);
                pendingMenu     = isValidWord(alternateWord);
            }

            // only phases 0 and 1 fall through to the shared banner below
            phase:
            {
                switch (stage) {
                case 0:
                    finished = false;
                    drawRightPanel(false, 0, false);
                    drawTitle(alphabet);
                    drawBanner(3);
                    counters[1] = 0;
                    // With the stage++ after the block, this takes phase 0 straight to phase 2,
                    // the same place phase 1 leads.
                    stage++;
                    break;

                case 1:
                    break;

                case 2:
                    drawRightPanel(false, 0, false);
                    drawTitle(alphabet);
                    drawBannerWithArrow(3, 2);
                    cursorIndex = -1;

                    // The longer word becomes guess; on equal length enteredText is kept and
                    // messages[144] is shown.
                    if (enteredText.length() > alternateWord.length()) {
                        guess = enteredText;
                        if (lastChar == 'S') {
                            setMessage(messages[130]
                                + playerName.toUpperCase() + "' ANSWER", 6);
                        } else {
                            setMessage(messages[130]
                                + playerName.toUpperCase() + messages[131], 6);
                        }
                    } else if (alternateWord.length() > enteredText.length()) {
                        guess = alternateWord;
                        if (lastChar == 'S') {
                            setMessage(messages[130]
                                + playerNames[currentIndex].toUpperCase() + "' ANSWER", 6);
                        } else {
                            setMessage(messages[130]
                                + playerNames[currentIndex].toUpperCase() + messages[131], 6);
                        }
                    } else {
                        guess = enteredText;
                        setMessage(messages[144], 6);
                    }

                    // Phase 2 holds for 5000 ms before redrawNeeded moves it on.
                    phaseDuration = 5000L;
                    startTime = System.currentTimeMillis();
                    break phase;

                case 3:
                    drawRightPanel(false, 0, false);
                    drawTitle(alphabet);
                    smallFont.setPalette(3);
                    if (guess.equals(alternateWord)) {
                        smallFont.drawString(
                            playerNames[currentIndex].toUpperCase() + messages[296],
                            88, 50, 17);
                    } else if (guess.equals(enteredText)) {
                        if (lastChar == 'S') {
                            smallFont.drawString(
                                playerName.toUpperCase() + "' ANSWER",
                                88, 50, 17);
                        } else {
                            smallFont.drawString(
                                playerName.toUpperCase() + messages[296],
                                88, 50, 17);
                        }
                    }
                    finished = false;
                    break phase;

                case 4:
                    // Repeats phase 4 each call until animateWordMatch returns true.
                    if (!animateWordMatch(alphabet, guess, finished)) {
                        stage--;
                    }
                    break phase;

                case 5:
                    counters[2]++;
                    // stage-- below repeats this phase until counters[2] passes 10, that is on the
                    // eleventh call; the counter is then reset.
                    if (counters[2] > 10) {
                        counters[2] = 0;

                        drawRightPanel(false, 0, false);
                        smallFont.setPalette(3);
                        if (guess.equals(alternateWord)) {
                            smallFont.drawString(
                                playerNames[currentIndex].toUpperCase() + messages[296],
                                88, 50, 17);
                        } else if (guess.equals(enteredText)) {
                            if (lastChar == 'S') {
                                smallFont.drawString(
                                    playerName.toUpperCase() + "' ANSWER",
                                    88, 50, 17);
                            } else {
                                smallFont.drawString(
                                    playerName.toUpperCase() + messages[296],
                                    88, 50, 17);
                            }
                        }

                        animateWordMatch(alphabet, guess, true);
                        animationStep = 0;
                        drawBannerWithArrow(3, 2);
                        cursorIndex = -1;

                        if (enteredText.length() > alternateWord.length()) {
                            if (answerIsCorrect) {
                                playSound(7);
                                answered = true;
                                setMessage(messages[132], 6);
                                // With the stage++ after the block, 5 + 7 + 1 lands on 13, past
                                // 11, so the next pass takes the default case. stage += 3 lands on
                                // 9 instead, and every other branch goes on to 6.
                                stage += 7;
                            } else {
                                playSound(0);
                                answered = true;
                                if (difficulty2 == 2) {
                                    setMessage(messages[133] + " "
                                        + messages[134]
                                        + playerNames[currentIndex].toUpperCase()
                                        + messages[135], 6);
                                } else {
                                    setMessage(messages[133] + " " + messages[107], 6);
                                    stage += 3;
                                }
                            }
                        } else if (alternateWord.length() > enteredText.length()) {
                            if (pendingMenu) {
                                setMessage(messages[132], 6);
                                stage += 7;
                            } else {
                                if (difficulty2 == 2) {
                                    setMessage(messages[133] + " "
                                        + messages[134]
                                        + playerName.toUpperCase()
                                        + messages[135], 6);
                                } else {
                                    setMessage(messages[133] + " " + messages[107], 6);
                                    stage += 3;
                                }
                            }
                        } else {
                            if (answerIsCorrect) {
                                if (enteredText.length() == alternateWord.length()) {
                                    if (!enteredText.equals(alternateWord) && pendingMenu) {
                                        setMessage(messages[132] + " "
                                            + messages[134] + " "
                                            + playerNames[currentIndex].toUpperCase()
                                            + messages[135], 6);
                                    } else {
                                        setMessage(messages[132], 6);
                                        playSound(7);
                                        answered = true;
                                        stage += 7;
                                        phaseDuration = 8000L;
                                        startTime = System.currentTimeMillis();
                                        // Sets its own 8000 ms wait and leaves at once, skipping
                                        // the banner redraw and timer reset at the end of this
                                        // phase; stage still lands on 13.
                                        break phase;
                                    }
                                }
                                playSound(7);
                                answered = true;
                            } else {
                                playSound(0);
                                answered = true;
                                setMessage(messages[133] + " "
                                    + messages[134]
                                    + playerNames[currentIndex].toUpperCase()
                                    + messages[135], 6);
                            }
                        }

                        drawBannerWithArrow(3, 2);
                        phaseDuration = 8000L;
                        startTime = System.currentTimeMillis();
                    } else {
                        stage--;
                    }
                    break phase;

                case 6:
                    setMessage("", 42);
                    graphics.setClip(0, 0, 176, 204);
                    drawRightPanel(false, 0, false);

                    // animationStep is 0 only on the first call after phase 5 or 8 reset it, so
                    // the shown word is picked once per reveal.
                    if (animationStep < 2) {
                        if (enteredText.length() > alternateWord.length()) {
                            if (!answerIsCorrect) {
                                guess = alternateWord;
                            }
                        } else if (alternateWord.length() > enteredText.length()) {
                            if (!pendingMenu) {
                                guess = enteredText;
                            }
                        } else if (!answerIsCorrect || enteredText.length() == alternateWord.length()) {
                            guess = alternateWord;
                        }
                    }

                    // alphabet must hold at least nine characters, or charAt throws.
                    String upperAlpha = alphabet.toUpperCase();
                    tileSprite.setPalette(1);
                    textFont.setPalette(3);
                    // The first pass draws all nine tiles in palette 1; the clipped pass below
                    // draws over them in palette 0.
                    for (int i = 0; i < 9; i++) {
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                        textFont.drawString(
                            "" + upperAlpha.charAt(i),
                            11 + i * (spriteWidth(tileSprite, 26) + 3)
                               + (spriteWidth(tileSprite, 26) >> 1),
                            80 + (spriteHeight(tileSprite, 26) >> 1),
                            3);
                    }

                    tileSprite.setPalette(0);
                    textFont.setPalette(0);
                    animationStep += 2;
                    // reveal each tile from the top as the clip grows
                    for (int i = 0; i < 9; i++) {
                        // animationStep counts revealed pixel rows, two more per call, capped at
                        // the tile height; a tile 20 pixels high takes ten calls.
                        animationStep = (animationStep > spriteHeight(tileSprite, 26))
                            ? spriteHeight(tileSprite, 26) : animationStep;
                        graphics.setClip(
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81,
                            spriteWidth(tileSprite, 26), animationStep);
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                        textFont.drawString(
                            "" + upperAlpha.charAt(i),
                            11 + i * (spriteWidth(tileSprite, 26) + 3)
                               + (spriteWidth(tileSprite, 26) >> 1),
                            80 + (spriteHeight(tileSprite, 26) >> 1),
                            3);
                    }

                    // Repeats phase 6 until every tile is fully revealed.
                    if (animationStep != spriteHeight(tileSprite, 26)) {
                        stage--;
                    }

                    smallFont.setPalette(3);
                    // The reveal loop leaves the clip on the last tile, so the full-screen clip
                    // must come back before the label is drawn.
                    graphics.setClip(0, 0, 176, 204);
                    if (guess.equals(alternateWord)) {
                        smallFont.drawString(
                            playerNames[currentIndex].toUpperCase() + messages[296],
                            88, 50, 17);
                    } else if (guess.equals(enteredText)) {
                        if (lastChar == 'S') {
                            smallFont.drawString(
                                playerName.toUpperCase() + "' ANSWER",
                                88, 50, 17);
                        } else {
                            smallFont.drawString(
                                playerName.toUpperCase() + messages[296],
                                88, 50, 17);
                        }
                    }
                    finished = false;
                    break phase;

                case 7:
                    if (!animateWordMatch(alphabet, guess, finished)) {
                        stage--;
                    }
                    break phase;

                case 8:
                    counters[2]++;
                    if (counters[2] > 10) {
                        counters[2] = 0;
                        drawRightPanel(false, 0, false);
                        smallFont.setPalette(3);
                        if (guess.equals(alternateWord)) {
                            smallFont.drawString(
                                playerNames[currentIndex].toUpperCase() + messages[296],
                                88, 50, 17);
                        } else if (guess.equals(enteredText)) {
                            if (lastChar == 'S') {
                                smallFont.drawString(
                                    playerName.toUpperCase() + "' ANSWER",
                                    88, 50, 17);
                            } else {
                                smallFont.drawString(
                                    playerName.toUpperCase() + messages[296],
                                    88, 50, 17);
                            }
                        }

                        animateWordMatch(alphabet, guess, true);
                        animationStep = 0;
                        drawBannerWithArrow(3, 2);
                        cursorIndex = -1;

                        if (enteredText.length() > alternateWord.length()) {
                            if (pendingMenu) {
                                setMessage(messages[132], 6);
                                // From phase 8, 8 + 7 + 1 lands on 16 and reaches the default
                                // case; the other branches go on to phase 9.
                                stage += 7;
                            } else {
                                setMessage(messages[143] + " " + messages[107], 6);
                            }
                        } else if (alternateWord.length() > enteredText.length()) {
                            if (answerIsCorrect) {
                                setMessage(messages[132], 6);
                                stage += 7;
                                playSound(7);
                                answered = true;
                            } else {
                                setMessage(messages[143] + " " + messages[107], 6);
                            }
                        } else if (answerIsCorrect) {
                            if (pendingMenu) {
                                setMessage(messages[132], 6);
                                stage += 7;
                            } else {
                                setMessage(messages[133], 6);
                                stage += 7;
                            }
                        } else if (pendingMenu) {
                            setMessage(messages[132], 6);
                            stage += 7;
                        } else {
                            setMessage(messages[143] + " " + messages[107], 6);
                        }

                        drawBannerWithArrow(3, 2);
                        phaseDuration = 8000L;
                        startTime = System.currentTimeMillis();
                    } else {
                        stage--;
                    }
                    break phase;

                case 9:
                    setMessage("", 42);
                    drawRightPanel(false, 0, false);
                    String upperAlpha2 = alphabet.toUpperCase();
                    tileSprite.setPalette(1);
                    textFont.setPalette(3);
                    for (int i = 0; i < 9; i++) {
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                        textFont.drawString(
                            "" + upperAlpha2.charAt(i),
                            11 + i * (spriteWidth(tileSprite, 26) + 3)
                               + (spriteWidth(tileSprite, 26) >> 1),
                            80 + (spriteHeight(tileSprite, 26) >> 1),
                            3);
                    }
                    tileSprite.setPalette(0);
                    textFont.setPalette(0);
                    animationStep += 2;
                    for (int i = 0; i < 9; i++) {
                        animationStep = (animationStep > spriteHeight(tileSprite, 26))
                            ? spriteHeight(tileSprite, 26) : animationStep;
                        graphics.setClip(
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81,
                            spriteWidth(tileSprite, 26), animationStep);
                        tileSprite.drawFrame(graphics, 26,
                            11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                        textFont.drawString(
                            "" + upperAlpha2.charAt(i),
                            11 + i * (spriteWidth(tileSprite, 26) + 3)
                               + (spriteWidth(tileSprite, 26) >> 1),
                            80 + (spriteHeight(tileSprite, 26) >> 1),
                            3);
                    }
                    if (animationStep != spriteHeight(tileSprite, 26)) {
                        stage--;
                    }
                    finished = false;
                    break phase;

                case 10:
                    if (difficulty2 == 2) {
                        if (!animateWordMatch(alphabet, revealedWord, finished)) {
                            stage--;
                        }
                    } else {
                        if (!animateWordMatch(alphabet, currentEntry, finished)) {
                            stage--;
                        }
                    }
                    break phase;

                // Reached for stage 11 and above. After the same eleven-call wait, the round's
                // scores are added to the totals and the next screen starts.
                default:
                    counters[2]++;
                    if (counters[2] > 10) {
                        counters[2] = 0;
                        setMessage("", 42);
                        drawRightPanel(false, 0, false);
                        drawTitle(alphabet);
                        clearWordLists();
                        totalPoints[0]  += playerScores[0];
                        totalPoints[1]  += playerScores[1];
                        setState(currentScreen + 1);
                        stage = -1;
                        redrawNeeded = true;
                        counters[2] = 0;
                    } else {
                        stage--;
                    }
                    break phase;
                }

                // Phases 0 and 1 hold for 1500 ms.
                drawBanner(3);
                cursorIndex = 2;
                setMessage(messages[129], 42);
                refreshHud();
                phaseDuration = 1500L;
                startTime = System.currentTimeMillis();
            }

            // Every pass through the switch ends with this step. A stage-- inside a case cancels
            // it, so that phase runs again on the next call; stage = -1 in the default case
            // becomes phase 0.
            stage++;
            redrawNeeded = false;
        }

        elapsedTime = System.currentTimeMillis() - startTime;
        // redrawNeeded doubles as the advance flag: once phaseDuration milliseconds have passed
        // since startTime, the next call runs the next phase.
        if (System.currentTimeMillis() - startTime > phaseDuration) {
            redrawNeeded = true;
        }

        // Animation and result phases skip updateText.
        if (stage != 4 && stage != 5 && stage != 7
                && stage != 8 && stage != 10) {
            updateText();
        }

        if (resumed) {
            resumed = false;
        }
        drawNames(204 + 6, 208);
    }

    /**
     * Draws the letter rack, the entered word and the timer bar, and ends the round when its time
     * limit passes.
     */
    private void renderFrame() {
        // stage is -1 right after the last phase of a round; it is clamped before anything reads
        // it.
        if (stage < 0) stage = 0;

        if (redrawNeeded) {
            drawPanel(0);
            smallFont.setPalette(1);
            bigFont.setPalette(0);
            displayReady = false;

            // A fresh round resets the nine letter slots, the timer and the entered word; a resume
            // only rebases startTime so paused time is not counted.
            if (!resumed) {
                for (int i = 0; i < 9; i++) {
                    counters2[i] = 0;
                    letterUsed[i] = true;
                }
                active2 = false;
                startTime = System.currentTimeMillis();
                elapsedTime = System.currentTimeMillis() - startTime;

                if (difficulty2 == 3) {
                    drawNumber(0, 168, 8, true);
                }

                introPlayed = true;
                animFrame = 0;
                stage = 0;
                enteredText = "";

                releasePlayer();
                playSound(1);
            } else {
                startTime = System.currentTimeMillis() - elapsedTime;
                playSound(1);
            }

            drawOverlayIf(false, 11, 88, 124, 0, 0, 0);
            textFont.setPalette(0);
            textFont.drawString("0: " + messages[205], 12, 130, 20);
            textFont.drawString("5: " + messages[203], 164, 130, 24);
            redrawNeeded = false;
        }

        if (inputActive) {
            // Redraws only the top 38 rows so the banner does not overwrite the tiles during
            // input.
            graphics.setClip(0, 0, 176, 38);
            drawBanner(3);
            textLength = inputText.length();
            graphics.setClip(0, 0, 176, 204);
            drawNames(204, 208);
            graphics.setClip(0, 0, 176, 204);
            drawInputLine();
        } else {
            if (clearPending) {
                graphics.setClip(0, 0, 176, 40);
                drawPanel(0);
                if (difficulty2 == 3) {
                    drawNumber(0, 168, 8, true);
                }
                graphics.setClip(0, 0, 176, 204);
                clearPending = false;
            }
            if (animating) {
                // Clipped to the entered-word row, tile height plus 2, so only that row is
                // redrawn.
                graphics.setClip(9, 161, 158, spriteHeight(tileSprite, 30) + 2);
                drawOverlayIf(false, 11, 88, 124, 0, 0, 0);
                graphics.setClip(0, 0, 176, 204);
                animating = false;
            }
            drawNames(204, 208);
        }

        // Palettes return to 0 after each tile, so palette 1 applies only to slots whose
        // letterUsed is false.
        for (int i = 0; i < 9; i++) {
            if (!letterUsed[i]) {
                tileSprite.setPalette(1);
                bigFont.setPalette(0);
            }
            tileSprite.drawFrame(graphics, 30,
                11 + i * (spriteWidth(tileSprite, 30) + 2), 138, 0);
            bigFont.drawString(
                ("" + alphabet.charAt(i)).toUpperCase(),
                11 + i * (spriteWidth(tileSprite, 30) + 2)
                   + (spriteWidth(tileSprite, 30) >> 1),
                138 + (spriteHeight(tileSprite, 30) >> 1),
                3);
            tileSprite.setPalette(0);
            bigFont.setPalette(0);
        }

        tileSprite.drawHighlight(11, graphics,
            11 + animFrame * (spriteWidth(tileSprite, 30) + 2), 138, true);

        bigFont.setPalette(1);
        for (int i = 0; i < enteredText.length(); i++) {
            tileSprite.drawFrame(graphics, 30,
                11 + i * (spriteWidth(tileSprite, 30) + 2), 162, 0);
            bigFont.drawString(
                ("" + enteredText.charAt(i)).toUpperCase(),
                11 + i * (spriteWidth(tileSprite, 30) + 2)
                   + (spriteWidth(tileSprite, 30) >> 1),
                162 + (spriteHeight(tileSprite, 30) >> 1),
                3);
        }
        bigFont.setPalette(0);

        elapsedTime = System.currentTimeMillis() - startTime;
        if (!inputActive && difficulty2 == 3) {
            // Whole seconds left out of 90, by integer division: 12500 ms elapsed shows 78.
            drawNumber((int)(90L - elapsedTime / 1000L), 168, 8, true);
        }

        // 60 seconds when lastSoundTick is 3, 15 less for each step above and 15 more for each
        // below: 4 gives 45, 2 gives 75. Difficulty 3 uses 90.
        int timeLimit     = (difficulty2 == 3) ? 90 : 60 - (lastSoundTick - 3) * 15;
        int remainingTime = timeLimit - (int)(elapsedTime / 1000L);

        // the bar blinks during the last ten seconds
        if (remainingTime > 10) {
            drawProgressBar(4, 117, 168, 3,
                (int)(elapsedTime / 1000L),
                (difficulty2 == 3) ? 90 : 60 - (lastSoundTick - 3) * 15,
                false, false);
        } else {
            // The pre-increment with % 4 > 1 draws the alternate bar on two calls out of four.
            if (++counters[2] % 4 > 1) {
                drawProgressBar(4, 117, 168, 3,
                    (int)(elapsedTime / 1000L),
                    (difficulty2 == 3) ? 90 : 60 - (lastSoundTick - 3) * 15,
                    false, true);
            } else {
                drawProgressBar(4, 117, 168, 3,
                    (int)(elapsedTime / 1000L),
                    (difficulty2 == 3) ? 90 : 60 - (lastSoundTick - 3) * 15,
                    false, false);
            }
        }

        // Two seconds before the limit: 88000 ms of 90 s, or 58000 ms of a 60 s limit.
        int warningTime = (difficulty2 == 3) ? 88000
            : (60 - (lastSoundTick - 3) * 15 - 2) * 1000;

        // introPlayed lets the warning sound play once per round; it is set again when a fresh
        // round starts.
        if (elapsedTime >= warningTime && introPlayed) {
            stopSoundIfPlaying(1);
            playSound(4);
            introPlayed = false;
        }

        int gameOverTime = (difficulty2 == 3) ? 90000
            : (60 - (lastSoundTick - 3) * 15) * 1000;

        // Past the limit the round ends. On difficulty 3 with fewer than nine letters entered the
        // state becomes 65, in every other case 66.
        if (elapsedTime > gameOverTime) {
            // Restarts the timer so the next screen counts from zero.
            startTime = System.currentTimeMillis();

            if (difficulty2 == 3 && enteredText.length() < 9) {
                setState(65);
                stage = 0;
                redrawNeeded = true;
                inputActive  = false;
                clearPending = true;
            } else {
                setState(66);
                stage = 0;
                redrawNeeded = true;
                inputActive  = false;
                clearPending = true;
            }

            stopSoundIfPlaying(1);
        }

        // resumed holds for one frame only.
        resumed = false;
    }

}
