import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas whose screen handlers are each called once per frame. step counts the phases of a screen,
 * and a phase ends when more than phaseDuration milliseconds have passed since startTime.
 * redrawNeeded then moves the handler to its next step.
 */
public final class GameCanvas
        extends Canvas
        implements Runnable {

    // Game wide flags.
    public static boolean resumed;
    public static boolean paused;
    public static boolean running = true;
    // Screen layout.
    public static int columnCount = 2;
    public static int panelHeight = 156;
    public static int rowHeight = 12;
    public static int bannerY2 = 10;
    public static int boxHeight = 43;
    public static int buttonSpacing = 44;
    public static int baseY = 183;
    public static int difficulty = 2;
    public static int frameCounter = 0;
    public static boolean redrawNeeded;
    public static boolean active2;
    public static boolean active3 = true;
    public static int[] counters = {
        0, 0, 0
    };
    public static int textLength = 0;
    public static int[] playerScores = {
        0, 0
    };
    public static int[] totalPoints = {
        0, 0
    };
    public static long startTime = 0L;
    public static long elapsedTime = 0L;
    public static boolean bonusReady;
    public static boolean cpuGameOver;
    public static boolean bonusReadyB;
    public static int currentIndex = 0;
    public static int lastSelection = -1;
    public static int frameX;
    public static int round;
    public static String inputText;
    public static int step;
    public static long phaseDuration;
    public static int hintCount;
    public static int resetCount;
    public static int[][] answerTable;
    public static boolean hasExtra;
    public static int cursorPos;
    public static int cursorIndex;

    public int choice;

    // Sprite objects.
    private static Sprite[] cardSprites;
    private static Sprite titleSprite;
    private static Sprite background;
    private static Sprite smallFont;

    // State flags.
    public static boolean gameOver;
    public static boolean clearInput;
    public static int keyCode;

    // Shared graphics handle.
    public static Graphics graphics;
    public static int currentScreen;
    public static String[] messages;

    // First intro screen: shows a message and slides in the caption bar, then moves to the next screen.
    private void runIntroFrame() {
        // On resume step steps back one and a redraw is forced, so the phase that was showing is
        // drawn again. startTime is rebuilt from elapsedTime so the phase timer continues where it
        // stopped instead of restarting.
        if (resumed) {
            step--;
            startTime = System.currentTimeMillis() - elapsedTime;
            redrawNeeded = true;
        }
        // A resume at step 0 leaves step at -1, which would fall to the default case and skip this
        // screen.
        if (step < 0) {
            step = 0;
        }
        if (redrawNeeded) {
            cursorIndex = -1;
            switch (step) {
                case 0:

                    graphics.setClip(
                            0,
                            0,
                            176,
                            204);
                    drawBackground(
                            false);
                    drawBannerWithArrow(
                            3,
                            1);
                    bannerY2 = 0;
                    hasExtra = false;
                    setMessage(messages[69], 6);
                    if ((resumed) && (textLength == 0)) {
                        textLength = inputText.length();
                    }
                    if (gameOver) {
                        totalPoints[0] = 0;
                        totalPoints[1] = 0;
                        playerScores[0] = 0;
                        playerScores[1] = 0;
                    }
                    // round must be at least 1 here unless gameOver is set, because answerTable is
                    // indexed with round - 1.
                    if ((gameOver)
                            || (cursorPos > answerTable[(round - 1)].length)) {
                        cursorPos = 0;
                        round = 0;
                    }
                    if (clearInput) {
                        cursorPos = 0;
                    }
                    if (!resumed) {
                        startTime = System.currentTimeMillis();
                        playSound(33);
                    }
                    phaseDuration = 5000L;
                    break;
                default:
                    setState(currentScreen + 1);
                    // Set to -1 because the increment below makes it 0, so the next screen starts
                    // at its first phase.
                    step = -1;
                    redrawNeeded = true;
                    // Clears the wipe counter so the next screen's wipe starts from its first
                    // step.
                    counters[2] = 0;
            }
            step += 1;
            redrawNeeded = false;
        } else if (inputText.trim().length() > 0) {
            graphics.setClip(
                    88 - spriteWidth(titleSprite, 0) / 2,
                    38 + spriteHeight(background, 22),
                    spriteWidth(titleSprite, 0),
                    166 + spriteHeight(background, 22));
            drawDialog(
                    true, 0, true);
            background.drawFrame(
                    graphics, 22,
                    88, 38, 0);

            // Restores the full 176 by 204 clip so later drawing this frame is not cut off.
            graphics.setClip(
                    0,
                    0,
                    176,
                    204);
        } else {
            graphics.setClip(
                    88 - spriteWidth(titleSprite, 0) / 2,
                    109 + titleSprite.getFrameData(0, 2) - 5,
                    spriteWidth(titleSprite, 0),
                    204 - (109 + titleSprite.getFrameData(0, 2) - 5));
            drawBackground(
                    false);
            background.drawFrame(
                    graphics, 22,
                    88, 38, 0);

            graphics.setClip(
                    0,
                    0,
                    176,
                    204);

        }
        // Kept every frame so a later resume can rebuild startTime.
        elapsedTime = (System.currentTimeMillis() - startTime);
        if (System.currentTimeMillis()
                - startTime > phaseDuration) {
            redrawNeeded = true;
        }
        updateText();

        graphics.setClip(
                0, baseY,
                bannerY2, spriteHeight(background, boxHeight));
        background.drawFrame(graphics, boxHeight,
                44, baseY, 0);
        // bannerY2 is the clip width of the caption bar, so it slides in a quarter of the frame
        // width per frame. A frame 176 wide gives 0, 44, 88, 132, and the caption text appears on
        // the fourth frame.
        if (bannerY2 < 132) {
            bannerY2 += spriteWidth(background, boxHeight) / 4;
        } else {
            graphics.setClip(0,
                    0,
                    176,
                    204);
            background.drawFrame(graphics,
                    buttonSpacing,
                    spriteWidth(background,
                            buttonSpacing) >> 1, 2 + baseY + 0, 0);

            smallFont.drawString(messages[279],
                    5 + spriteWidth(background,
                            buttonSpacing), 2 + baseY, 20);
        }

        // Cleared at the end so the resume-only branches run for a single frame.
        resumed = false;
        drawProgressBar(210, 208);
    }

    // Second intro screen: shows a name caption and one of two randomly chosen messages.
    private void runTitleFrame() {
        if (resumed) {
            drawRightPanel(
                    false, 0,
                    false);

            // step above 2 means the second message was showing, so its arrow banner is restored.
            // Otherwise the plain banner from the first message is restored.
            if (step > 2) {
                drawBannerWithArrow(
                        3,
                        2);
            } else {
                drawBanner(3);
            }
            step -= 1;
            redrawNeeded = true;
            startTime = (System.currentTimeMillis() - elapsedTime);
        }
        if (redrawNeeded) {
            switch (step) {
                case 0:
                    drawRightPanel(
                            false, 0,
                            false);

                    drawBanner(3);

                    choice = randomInt(2);
                    step += 1;
                // No break in case 0: after the pick it falls into case 1, so one redraw covers
                // both cases and the common increment leaves step at 2. A resume replays case 1
                // only, so choice keeps its value.
                case 1:
                    bannerY2 = 0;
                    if (!resumed) {
                        startTime = System.currentTimeMillis();
                    }
                    cursorIndex = 2;
                    setMessage(messages[126], 42);
                    phaseDuration = 4000L;
                    break;
                case 2:
                    drawRightPanel(
                            true, 0,
                            false);

                    drawBannerWithArrow(
                            3,
                            2);
                    cursorIndex = -1;

                    if (!resumed) {
                        playSound(26);
                    }
                    setMessage(choice == 0 ? messages[127] : messages[128],
                            6);
                    phaseDuration = 7000L;
                    break;
                default:
                    setState(currentScreen + 1);
                    step = -1;
                    redrawNeeded = true;
                    counters[2] = 0;
            }
            step += 1;
            redrawNeeded = false;
        }

        // Captured only after a resume and only while still zero.
        if ((resumed) && (textLength == 0)) {
            textLength = inputText.length();
        }

        elapsedTime = (System.currentTimeMillis() - startTime);
        if (System.currentTimeMillis()
                - startTime > phaseDuration) {
            redrawNeeded = true;
        }
        updateText();

        background.drawFrame(graphics, boxHeight,
                44, baseY, 0);
        if (bannerY2 < 140) {
            bannerY2 += spriteWidth(background, boxHeight) / 4;
        } else {
            graphics.setClip(0,
                    0,
                    176,
                    204);
            background.drawFrame(graphics,
                    buttonSpacing,
                    spriteWidth(background,
                            buttonSpacing) >> 1, 2 + baseY + 0, 0);

            smallFont.drawString("CAROL VORDERMAN",
                    5 + spriteWidth(background,
                            buttonSpacing), 2 + baseY, 20);
        }
        drawProgressBar(210, 208);
        if (resumed) {
            resumed = false;
        }
    }

    // Round intro screen: shows one of two random messages, then wipes the screen and advances the round.
    private void runRoundFrame() {
        if (redrawNeeded) {
            if (resumed) {
                showPanel(0);
                drawBanner(3);
                startTime = (System.currentTimeMillis() - elapsedTime);
            }
            switch (step) {
                case 0:
                    showPanel(0);
                    drawBanner(3);
                    step += 1;
                // Same fall-through as the title screen: case 0 draws the panel and banner, then
                // case 1 sets the first message in the same redraw.
                case 1:
                    cursorIndex = 2;
                    setMessage(messages[50], 42);

                    if (!resumed) {
                        startTime = System.currentTimeMillis();
                    }
                    phaseDuration = 3500L;
                    break;
                case 2:
                    drawBannerWithArrow(
                            3,
                            1);
                    cursorIndex = -1;

                    setMessage(
                            randomInt(2) == 0 ? messages[51]
                                    : messages[52],
                            6);
                    phaseDuration = 8000L;
                    break;
                default:
                    graphics.setClip(0,
                            0,
                            176,
                            204);
                    if (counters[2] <= 6) {
                        setMessage("", 42);
                        counters[2] += 1;
                        drawWipe(0, 0, 176, 204, counters[2], true);
                    } else {
                        // The wipe above runs while counters[2] goes 1 to 7. startTime is not
                        // reset in this branch, so the timer check stays true and one wipe step
                        // runs per frame before the round advances.
                        advanceRound();
                        step = -1;
                        redrawNeeded = true;
                        counters[2] = 0;
                        keyCode = -1;
                    }
            }
            step += 1;
            redrawNeeded = false;
        }
        elapsedTime = (System.currentTimeMillis() - startTime);
        if (System.currentTimeMillis()
                - startTime >= phaseDuration) {
            redrawNeeded = true;
        }
        // After case 2 step is 3. The banner is redrawn over the panel while the card animation
        // has not passed its last frame.
        if (step == 3) {
            if (cardSprites[currentIndex].getCurrentFrame(0)
                    < cardSprites[currentIndex].getLastFrame(0) + 1) {
                showPanel(1);
                graphics.setClip(0,
                        38,
                        176,
                        86);
                drawBannerWithArrow(
                        3,
                        1);

                graphics.setClip(0,
                        0,
                        176,
                        204);
            }
        }

        if ((resumed) && (textLength == 0)) {
            textLength = inputText.length();
        }
        updateText();
        drawProgressBar(210, 208);
        if (resumed) {
            resumed = false;
        }
    }

    // Game start screen: wipes in, announces the round, then waits before switching to screen 54.
    private void runGameFrame() {
        if (redrawNeeded) {
            cursorIndex = -1;

            if (resumed) {
                drawBackground(
                        false);

                if (step < 2) {
                    drawBannerWithArrow(
                            3,
                            1);
                }
                // A zero duration lets the step that is next run as soon as any time has passed
                // after the resume.
                phaseDuration = 0L;
                startTime = (System.currentTimeMillis() - elapsedTime);
                // Puts back the two lines of text that step 4 draws, since the background was just
                // redrawn over them.
                if (step > 3) {
                    smallFont.setStyle(0);
                    smallFont.drawString(messages[27], 88, 33, 17);
                    smallFont.drawString(messages[28], 88, 58, 17);
                }

            }
            if (step < 0) {
                step = 0;
            }
            switch (step) {
                case 0:
                    graphics.setClip(0, 0, 176, 204);
                    startTime = System.currentTimeMillis();
                    drawBannerWithArrow(3, 1);
                    phaseDuration = 0L;
                    counters[0] = 0;
                    counters[1] = 0;
                    hintCount = 0;

                    // While counters[2] is 0 to 6 the wipe advances once per redraw. The decrement
                    // keeps step at 0, and the zero phaseDuration lets the next wipe step run on
                    // the following frame.
                    if (counters[2] <= 6) {
                        drawBackground(false);
                        setMessage("", 42);
                        counters[2] += 1;
                        drawWipe(0, 0, 176, 204, counters[2], false);
                        step -= 1;
                    }
                    break;
                case 1:
                    counters[2] = 1;

                    String msg = messages[78];

                    if (!gameOver) {
                        // Rounds 1 to 5 map to messages 79 to 83 and any other value to 84.
                        // cursorPos below uses the same table.
                        switch (round) {
                            case 1:
                                msg = msg + messages[79];
                                break;
                            case 2:
                                msg = msg + messages[80];
                                break;
                            case 3:
                                msg = msg + messages[81];
                                break;
                            case 4:
                                msg = msg + messages[82];
                                break;
                            case 5:
                                msg = msg + messages[83];
                                break;
                            default:
                                msg = msg + messages[84];
                                break;
                        }

                        msg = msg + messages[85];

                        switch (cursorPos) {
                            case 1:
                                msg = msg + messages[79];
                                break;
                            case 2:
                                msg = msg + messages[80];
                                break;
                            case 3:
                                msg = msg + messages[81];
                                break;
                            case 4:
                                msg = msg + messages[82];
                                break;
                            case 5:
                                msg = msg + messages[83];
                                break;
                            default:
                                msg = msg + messages[84];
                                break;
                        }

                        msg = msg + messages[87];
                    } else {
                        // After a game over the text depends only on active3, not on round or
                        // cursorPos.
                        if (active3) {
                            msg = msg + messages[79];
                            msg = msg + " ";
                            msg = msg + messages[90];
                            msg = msg + messages[39];
                        } else {
                            msg = messages[77];
                            msg = msg + messages[84];
                            msg = msg + " ";
                            msg = msg + messages[90];
                            msg = msg + messages[39];
                        }
                    }
                    setMessage(msg, 6);
                    startTime = System.currentTimeMillis();
                    phaseDuration = 6000L;
                    break;
                // phaseDuration is still 6000 and startTime is not reset, so steps 2 and 3 follow
                // on consecutive frames once the message has run its time.
                case 2:
                    setMessage("", 42);
                    drawBackground(false);
                    break;
                case 3:
                    // Repeats step 3 while panelHeightMatches() returns true.
                    if (panelHeightMatches()) {
                        setMessage("", 42);
                        step -= 1;
                    }
                    break;
                case 4:
                    drawBackground(false);
                    setMessage("", 6);
                    smallFont.setStyle(0);
                    smallFont.drawString(messages[27], 88, 33, 17);
                    smallFont.drawString(messages[28], 88, 58, 17);
                    break;
                case 5:
                    // Blinks the prompt with a period of 9 frames: it is erased for 4 frames and
                    // drawn for 5.
                    if (frameCounter % 9 < 4) {
                        graphics.setClip(0, 152, 176,
                                smallFont.getHeight(1) + 4);
                        drawBackground(false);
                        graphics.setClip(0, 0, 176, 204);
                    } else {
                        smallFont.setStyle(3);
                        smallFont.drawString(messages[91], 88, 154, 17);
                    }
                    // Keeps step at 5, so this method does not move past the blinking prompt on
                    // its own.
                    step -= 1;
                    break;
                default:
                    setState(54);
                    resetCount = 0;
                    redrawNeeded = false;
            }
            step += 1;
            // Default sets redrawNeeded to false so this flip leaves it true and screen 54 redraws
            // on its first frame; every other case leaves it true, which this flip clears.
            redrawNeeded = (!redrawNeeded);
        } else if (inputText.trim().length() > 0) {
            // Restricts the redraw to the area below the caption bar so the bar itself is not
            // repainted under the dialog.
            graphics.setClip(0,
                    38 + spriteHeight(background, 22),
                    176, 166 +
                    spriteHeight(background, 22));

            drawDialog(true, 1, true);

            background.drawFrame(graphics, 22,
                    88, 38, 0);

            graphics.setClip(0,
                    0,
                    176,
                    204);
        } else if (step > 0) {
            graphics.setClip(0,
                    109 +
                    titleSprite.getFrameData(0, 2) - 5,
                    176, 204 - (109 +
                            titleSprite.getFrameData(0, 2) - 5));

            drawBackground(
                    false);

            background.drawFrame(graphics, 22,
                    88, 38, 0);

            graphics.setClip(0, 0, 176, 204);
        }

        elapsedTime = (System.currentTimeMillis() - startTime);
        if (System.currentTimeMillis()
                - startTime > phaseDuration) {
            redrawNeeded = true;
        }
        updateText();
        drawProgressBar(210, 208);

        resumed = false;
    }

    // Runs the stage each frame and switches to screen 56 once it reports completion.
    private void runResultFrame() {
        if (redrawNeeded) {
            counters[2] = 1;
            // On a resume the counters keep their values, but the scores are still zeroed on every
            // redraw.
            if (!resumed) {
                counters[0] = 0;
                counters[1] = 0;
            }
            drawPanel(0);
            playerScores[0] = 0;
            playerScores[1] = 0;

            smallFont.setStyle(0);

            redrawNeeded = false;
        }

        // The screen also ends when step is 1, even if runStage() reports it has not finished.
        if ((runStage())
                || (step == 1)) {
            setState(56);
            step = 0;
            redrawNeeded = true;
            counters[2] = 0;
        }

        drawProgressBar(210, 208);

        resumed = false;
    }
}
