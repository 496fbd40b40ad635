import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game screen whose state lives in static fields shared by the handlers below. The handlers check
 * the clock on each call, so a phase only advances when they are called again.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static boolean resumed;
    public static boolean paused;
    public static boolean running = true;
    public static int rowHeight = 12;
    public static int boardCols = 13;
    public static int bannerY2 = 10;
    public static int difficulty = 2;
    public static boolean answered = false;
    public static boolean redrawNeeded;
    public static boolean clearPending;
    public static boolean active2;
    public static boolean dirtyHud;
    public static boolean dirtyMap;
    private static boolean gameOver2;
    private static boolean cpuReady;
    public static String[] playerNames = {"", "", "", "", "", "", "", ""};
    public static int[] counters = {0, 0, 0};
    public static int textLength = 0;
    public static int[] playerScores = {0, 0};
    public static int[] totalPoints = {0, 0};
    public static long startTime = 0L;
    public static long elapsedTime = 0L;
    public static boolean bonusTenA;
    public static int attackStep = 0;
    public static boolean cpuGameOver;
    public static int cpuStrikes = 0;
    public static String[] equationTexts;
    public static int equationCount = 0;
    public static int currentIndex = 0;
    public static int difficulty2;
    public static int hitCount;
    public static int stage;
    public static long phaseDuration;
    public static boolean inputActive;
    public static int animFrame;
    public static int[] bestResult;
    public static int cardValues[];
    public static boolean letterUsed[];
    public static boolean flags3[];
    public static boolean animating;
    public static char operators[];
    public static int ballotIndex[];
    public static int animTicks;
    public static int equationSlots[][];
    public static int cursorIndex;
    public boolean exitRequested = false;
    public static int cycleIndex;
    public static boolean displayReady;
    public int menuOffset = 0;
    public String[] lines;
    public static int lineCount;
    public static int baseScore;
    public static int answerStep;
    private static GameSprite backgroundSprite;
    private static GameSprite[] cardSprites;
    private static GameSprite tileSprite;
    public static GameSprite textFont;
    private static GameSprite digitFont;
    private static GameSprite bigFont;
    private static GameSprite smallFont;
    public static String playerName;
    public static Graphics graphics;
    public static int currentScreen;
    public static String[] messages;

    /** Handles key presses during gameplay */
    private void onKeyAction(int key)
    {
        // While inputActive is false, keys build equations; after gameOver2 they only advance the
        // tile animation. Key 18 switches to the mode below, where left/right toggles displayReady
        // and a confirm key acts on it.
        if(!inputActive)
        {
            if(!gameOver2)
            {
                switch(key)
                {
                case 1: // '\001'
                    if(equationCount>0)
                    {
                        // Undoes the last equation: its operands become available again, its
                        // result slot is emptied to -1, and the selection is cleared. Nothing
                        // happens at equationCount 0.
                        equationCount = equationCount - 1;
                        equationTexts[equationCount] = "";
                        letterUsed[equationSlots[equationCount][0]] = true;
                        letterUsed[equationSlots[equationCount][1]] = true;
                        equationSlots[equationCount][0] = 0;
                        equationSlots[equationCount][1] = 0;
                        letterUsed[6 + equationCount] = false;
                        cardValues[6 + equationCount] = -1;
                        chooseSlots();
                        flags3[0] = false;
                        flags3[1] = false;
                        flags3[2] = false;
                        ballotIndex[0] = -1;
                        ballotIndex[1] = -1;
                        ballotIndex[2] = -1;
                        animating = true;
                        animTicks = 0;
                    }
                    break;

                case 5: // '\005'
                case 15: // '\017'
                    playSound(11);
                    // animTicks is the selected slot (0 left operand, 1 operator, 2 right
                    // operand), kept within 0-2.
                    animTicks = animTicks - 1;
                    if(animTicks < 0)
                    {
                        animTicks = 0;
                    }
                    break;

                case 7: // '\007'
                case 16: // '\020'
                    playSound(11);
                    animTicks = animTicks + 1;
                    if(animTicks > 2)
                    {
                        animTicks = 2;
                    }
                    break;

                case 3: // '\003'
                case 13: // '\r'
                    // step the selected slot backwards to the previous free card or operator
                    try
                    {
                        playSound(37);
                        flags3[animTicks] = true;
                        switch(animTicks)
                        {
                        case 0: // '\0'
                            // With letterUsed[9] set and no operator chosen, changing the left
                            // operand drops the right one.
                            if(letterUsed[9] && !flags3[1] && ballotIndex[2]!=-1)
                            {
                                ballotIndex[2] = -1;
                                flags3[2] = false;
                            }
                            animFrame = (ballotIndex[animTicks] + 10) % 11;
                            // (x + 10) % 11 is x - 1 wrapped over card indices 0-10, where
                            // letterUsed true means available. From an empty slot (-1) the search
                            // starts at 9. At least one entry must be true, or this loop never
                            // ends.
                            for(; !letterUsed[animFrame]; animFrame = (animFrame + 10) % 11);
                            // Skips the card chosen for the right operand. If it is the only
                            // available card, the second search comes back to it.
                            if(ballotIndex[2] == animFrame)
                            {
                                animFrame = (animFrame + 10) % 11;
                                for(; !letterUsed[animFrame]; animFrame = (animFrame + 10) % 11);
                            }
                            ballotIndex[0] = animFrame;
                            break;

                        case 1: // '\001'
                            // Pre-decrement, then wrap over four operators: from -1 the first
                            // press selects 2, and from 0 it selects 3.
                            ballotIndex[animTicks] = (--ballotIndex[animTicks] + 4) % 4;
                            break;

                        case 2: // '\002'
                            if(letterUsed[9] && !flags3[1] && ballotIndex[0]!=-1)
                            {
                                ballotIndex[0] = -1;
                                flags3[0] = false;
                            }
                            animFrame = (ballotIndex[animTicks] + 10) % 11;
                            for(; !letterUsed[animFrame]; animFrame = (animFrame + 10) % 11);
                            if(animFrame == ballotIndex[0])
                            {
                                animFrame = (animFrame + 10) % 11;
                                for(; !letterUsed[animFrame]; animFrame = (animFrame + 10) % 11);
                            }
                            ballotIndex[2] = animFrame;
                            break;
                        }
                        // These checks run after the slot is marked, so moving an operand can
                        // withdraw an accepted operator. A product above 9999 clears the operator
                        // mark, which blocks the commit on the confirm key.
                        if(ballotIndex[1]>-1 && operators[ballotIndex[1]] == '*' && ballotIndex[0]>-1 && ballotIndex[2]>-1 && cardValues[ballotIndex[0]] * cardValues[ballotIndex[2]] > 9999)
                        {
                            flags3[1] = false;
                        }
                        // Division passes only when exact and at least 1. A zero divisor, a
                        // dividend smaller than the divisor, or a remainder clears the operator
                        // mark; 7 / 2 * 2 is 6, not 7, so 7 / 2 fails. Zero is tested first, so
                        // the integer division never throws.
                        if(ballotIndex[1]>-1 && operators[ballotIndex[1]] == '/' && ballotIndex[0]>-1 && ballotIndex[2]>-1)
                        {
                            if(cardValues[ballotIndex[2]] == 0 || (cardValues[ballotIndex[0]] < cardValues[ballotIndex[2]] || cardValues[ballotIndex[0]] / cardValues[ballotIndex[2]] * cardValues[ballotIndex[2]] != cardValues[ballotIndex[0]]))
                            {
                                if(letterUsed[9] && cardValues[ballotIndex[0]] < cardValues[ballotIndex[2]])
                                {
                                    flags3[1] = false;
                                } else
                                {
                                    flags3[1] = false;
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // Any exception is printed and the key dropped; fields changed before it
                        // keep their new values.
                        e.printStackTrace();
                    }
                    break;

                case 9: // '\t'
                case 14: // '\016'
                    // step the selected slot forwards to the next free card or operator
                    try
                    {
                        playSound(37);
                        flags3[animTicks] = true;
                        switch(animTicks)
                        {
                        case 0: // '\0'
                            if(letterUsed[9] && !flags3[1] && ballotIndex[2]!=-1)
                            {
                                ballotIndex[2] = -1;
                                flags3[2] = false;
                            }
                            // From an empty slot the forward search starts at index 0; at least
                            // one available card is still required.
                            animFrame = (ballotIndex[animTicks] + 1) % 11;
                            for(; !letterUsed[animFrame]; animFrame = (animFrame + 1) % 11);
                            if(ballotIndex[2] == animFrame)
                            {
                                animFrame = (animFrame + 1) % 11;
                                for(; !letterUsed[animFrame]; animFrame = (animFrame + 1) % 11);
                            }
                            ballotIndex[0] = animFrame;
                            break;

                        case 1: // '\001'
                            // From -1 the first press selects operator 0; from 3 it wraps to 0.
                            ballotIndex[animTicks] = ++ballotIndex[animTicks] % 4;
                            break;

                        case 2: // '\002'
                            if(letterUsed[9] && !flags3[1] && ballotIndex[0]!=-1)
                            {
                                ballotIndex[0] = -1;
                                flags3[0] = false;
                            }
                            animFrame = (ballotIndex[animTicks] + 1) % 11;
                            for(; !letterUsed[animFrame]; animFrame = (animFrame + 1) % 11);
                            if(animFrame == ballotIndex[0])
                            {
                                animFrame = (animFrame + 1) % 11;
                                for(; !letterUsed[animFrame]; animFrame = (animFrame + 1) % 11);
                            }
                            ballotIndex[2] = animFrame;
                            break;
                        }
                        // Same limits as the backward step.
                        if(ballotIndex[1]>-1 && operators[ballotIndex[1]] == '*' && ballotIndex[0]>-1 && ballotIndex[2]>-1 && cardValues[ballotIndex[0]] * cardValues[ballotIndex[2]] > 9999)
                        {
                            flags3[1] = false;
                        }
                        if(ballotIndex[1]>-1 && operators[ballotIndex[1]] == '/' && ballotIndex[0]>-1 && ballotIndex[2]>-1)
                        {
                            if(cardValues[ballotIndex[2]] == 0 || (cardValues[ballotIndex[0]] < cardValues[ballotIndex[2]] || cardValues[ballotIndex[0]] / cardValues[ballotIndex[2]] * cardValues[ballotIndex[2]] != cardValues[ballotIndex[0]]))
                            {
                                if(letterUsed[9] && cardValues[ballotIndex[0]] < cardValues[ballotIndex[2]])
                                {
                                    flags3[1] = false;
                                } else
                                {
                                    flags3[1] = false;
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

                case 6: // '\006'
                case 17: // '\021'
                    if(animTicks < 2)
                    {
                        animTicks = animTicks + 1;
                    } else
                    if(animTicks == 2)
                    {
                        // A commit needs all three marks. The result in cardValues[11] goes to
                        // slot 6 + equationCount and becomes available as a card.
                        if(flags3[0] && flags3[1] && flags3[2])
                        {
                            playSound(13);
                            cardValues[6 + equationCount] = cardValues[11];
                            letterUsed[6 + equationCount] = true;
                            // Once letterUsed[10] is set, as when equationCount is 4, the
                            // operands, text and count are left unchanged.
                            if(!letterUsed[10])
                            {
                                // The operands become unavailable, and their indices are kept so
                                // undo can restore them.
                                letterUsed[ballotIndex[0]] = false;
                                letterUsed[ballotIndex[2]] = false;
                                equationSlots[equationCount][0] = ballotIndex[0];
                                equationSlots[equationCount][1] = ballotIndex[2];
                                // The leading "" turns every + into string concatenation; without
                                // it the int card value plus the operator char would be added as
                                // numbers. For cards 25 and 4, '*', and cardValues[11] of 100, the
                                // text is "25*4=100".
                                equationTexts[equationCount] = "" + "" + cardValues[ballotIndex[0]] + operators[ballotIndex[1]] + cardValues[ballotIndex[2]] + "=" + cardValues[11];
                                equationCount = equationCount + 1;
                                animTicks = 0;
                                chooseSlots();
                                flags3[0] = false;
                                flags3[1] = false;
                                flags3[2] = false;
                                ballotIndex[0] = -1;
                                ballotIndex[1] = -1;
                                ballotIndex[2] = -1;
                            }
                            break;
                        }
                        // With both operands but no operator, the cursor returns to the operator
                        // slot; with only the right operand, it returns to the left one.
                        if(flags3[0] && flags3[2])
                        {
                            animTicks = 1;
                        } else
                        if(!flags3[0] && flags3[2])
                        {
                            animTicks = 0;
                        }
                    }
                    break;

                case 18: // '\022'
                    inputActive = true;
                    clearPending = true;
                    break;
                }
            } else
            if(key == 6 || key==17)
            {
                tileSprite.setFrame(5, tileSprite.getLastFrame(5));
            }
        } else
        {
            switch(key)
            {
            case 3: // '\003'
            case 9: // '\t'
            case 13: // '\r'
            case 14: // '\016'
                displayReady = !displayReady;
                break;

            case 6: // '\006'
            case 17: // '\021'
            case 18: // '\022'
                if(displayReady)
                {
                    stopSoundIfPlaying(3);
                    stopSoundIfPlaying(1);
                    playSound(13);
                    resetRound();
                    startTime = System.currentTimeMillis();
                    setState(57);
                    stage = 0;
                    phaseDuration = 0L;
                    redrawNeeded = true;
                } else
                {
                    exitRequested = true;
                    cpuReady = true;
                }
                // Leaving this mode always clears letterUsed[10] and returns keys to equation
                // building.
                if(letterUsed[10])
                {
                    letterUsed[10] = false;
                }
                inputActive = false;
                clearPending = true;
                break;
            }
        }
    }

    /** Updates HUD and turn indicators during gameplay */
    private void updateFrame()
    {
        if(resumed)
        {
            showPanel(0);
            drawBanner(3);
            // Backdating startTime by the time already spent resumes the phase where it stopped.
            // With elapsedTime at 1200 ms, the phase continues 1.2 s in instead of restarting.
            startTime = System.currentTimeMillis() - elapsedTime;
        }
        if(redrawNeeded)
        {
            switch(stage)
            {
            case 0:
                showPanel(0);
                drawBanner(3);
                cursorIndex = 2;
                bestResult[1] = answerStep;
                // An exact bestResult[1] scores 10 and skips the closeness rules. Otherwise, if
                // bestResult[0] is not exact either, the nearer result scores 7 within 5 of the
                // target and 5 within 10, and a tie gives both the same. For a target of 500 with
                // results 497 and 510, the distances are 3 and 10, so playerScores[0] becomes 7.
                if(bestResult[1] == baseScore)
                {
                    playerScores[1] = 10;
                } else
                if(bestResult[0] != baseScore)
                {
                    if(Math.abs(bestResult[0] - baseScore) < Math.abs(bestResult[1] - baseScore))
                    {
                        if(Math.abs(bestResult[0] - baseScore) < 6)
                        {
                            playerScores[0] = 7;
                        } else
                        if(Math.abs(bestResult[0] - baseScore) < 11)
                        {
                            playerScores[0] = 5;
                        }
                    } else
                    if(Math.abs(bestResult[0] - baseScore) > Math.abs(bestResult[1] - baseScore))
                    {
                        if(Math.abs(bestResult[1] - baseScore) < 6)
                        {
                            playerScores[1] = 7;
                        } else
                        if(Math.abs(bestResult[1] - baseScore) < 11)
                        {
                            playerScores[1] = 5;
                        }
                    } else
                    if(Math.abs(bestResult[0] - baseScore) < 6)
                    {
                        playerScores[1] = playerScores[0] = 7;
                    } else
                    if(Math.abs(bestResult[0] - baseScore) < 11)
                    {
                        playerScores[1] = playerScores[0] = 5;
                    }
                }
                if(bestResult[0] == baseScore)
                {
                    playSound(7);
                    answered = true;
                    // attackStep counts 0 to 3. The exact answer that finds it at 3 sets bonusTenA
                    // and restarts the count, so every fourth exact answer counted here sets the
                    // flag.
                    if(attackStep <= 2) attackStep++;
                    else
                    {
                        attackStep = 0;
                        bonusTenA = true;
                    }
                    setMessage("" + playerName.toUpperCase() + messages[53], 42);
                } else
                {
                    playSound(0);
                    answered = true;
                    // Misses are counted the same way; the fourth sets cpuGameOver.
                    if(cpuStrikes <= 2) cpuStrikes++;
                    else
                    {
                        cpuStrikes = 0;
                        cpuGameOver = true;
                    }
                    setMessage("" + playerName.toUpperCase() + messages[54] + "[" + bestResult[0] + "]" + messages[39], 42);
                }
                startTime = System.currentTimeMillis();
                phaseDuration = 3200L;
                break;

            case 1:
                counters[2] = 1;
                drawBanner(3);
                cursorIndex = 2;
                setMessage("" + playerNames[currentIndex].toUpperCase() + messages[40], 42);
                // Stages 1 and 2 do not reset startTime, so their durations count from the start
                // of stage 0. Stage 1 ends 5.5 s after that start (2.3 s after stage 0's 3.2 s),
                // and stage 2 ends at 9 s.
                phaseDuration = 5500L;
                break;

            case 2:
                drawBannerWithArrow(3, 1);
                cursorIndex = -1;
                if(bestResult[1] == baseScore)
                    setMessage(messages[55], 6);
                else
                    setMessage(messages[56] + " " + "[" + bestResult[1] + "]" + messages[39], 6);
                phaseDuration = 9000L;
                break;

            default:
                totalPoints[0] += playerScores[0];
                totalPoints[1] += playerScores[1];
                setState(currentScreen + 1);
                // Set to -1 so the increment after the switch starts the next screen at stage 0.
                stage = -1;
                redrawNeeded = true;
                counters[2] = 0;
                break;
            }
            stage++;
            redrawNeeded = false;
        }
        elapsedTime = System.currentTimeMillis() - startTime;
        if(System.currentTimeMillis() - startTime > phaseDuration)
        {
            redrawNeeded = true;
        }
        // Stage 3 means stage 2 has run. While the card animation has not passed its last frame,
        // the panel is redrawn inside a clip. The clip is then set back to the full 176x204 area
        // so later text and names are not cut.
        if(stage == 3 && cardSprites[currentIndex].getFrame(0) < cardSprites[currentIndex].getLastFrame(0) + 1)
        {
            showPanel(1);
            graphics.setClip(0, 38, 176, 86);
            drawBannerWithArrow(3, 1);
            graphics.setClip(0, 0, 176, 204);
        }
        updateText();
        drawNames(210, 208);
        if(currentScreen == 58)
        {
            redrawNeeded = true;
        }
        resumed = false;
    }

    /** Draws the target number reveal screen */
    private void updateTargetReveal()
    {
        if(redrawNeeded)
        {
            if(resumed)
            {
                drawLeftPanel(false, 0, false);
                drawBannerWithArrow(3, 3);
                cardSprites[8].drawAnimation(3);
                startTime = System.currentTimeMillis() - elapsedTime;
            }
            switch(stage)
            {
            case 0:
                drawLeftPanel(false, 0, false);
                cardSprites[8].drawAnimation(3);
                textFont.setPalette(3);
                bigFont.setPalette(0);
                // Centres card i on its tile at x = 53 + i * (w + 4) + ((w - 1) >> 1) + 1 and y =
                // 74 + h / 2. With w = 20, card 2 lands at x = 111.
                for(int i = 0; i < 6; i++)
                    textFont.drawString("" + cardValues[i], 0 + 53 + i  * (spriteWidth(tileSprite, 28) + 4) + (spriteWidth(tileSprite, 28) - 1 >> 1) + 1, 61 + 13 + (spriteHeight(tileSprite, 28) >> 1), 3);

                bigFont.drawString("" + baseScore, 0 + 105, 64, 3);
                drawBannerWithArrow(3, 3);
                // Case 0 falls through into case 1 after this increment, and the increment after
                // the switch adds one more. So stages 0 and 1 run in the same call, and the next
                // timeout starts at stage 2.
                stage++;

            case 1:
                cursorIndex = -1;
                cardSprites[8].drawAnimation(3);
                textFont.setPalette(3);
                bigFont.setPalette(0);
                for(int i = 0; i < 6; i++)
                    textFont.drawString("" + cardValues[i], 0 + 53 + i  * (spriteWidth(tileSprite, 28) + 4) + (spriteWidth(tileSprite, 28) - 1 >> 1) + 1, 61 + 13 + (spriteHeight(tileSprite, 28) >> 1), 3);

                bigFont.drawString("" + baseScore, 0 + 105, 64, 3);
                if(bestResult[0] == baseScore && bestResult[1] == baseScore)
                    setMessage(messages[101], 6);
                else
                if(bestResult[0] != baseScore && bestResult[1] == baseScore)
                    setMessage(messages[102] + playerNames[currentIndex].toUpperCase() + messages[103], 6);
                else
                if(bestResult[0] == baseScore && bestResult[1] != baseScore)
                    setMessage(messages[102] + playerName.toUpperCase() + messages[103], 6);
                else
                if(bestResult[0] != baseScore && bestResult[1] != baseScore)
                    setMessage(messages[104], 6);
                startTime = System.currentTimeMillis();
                phaseDuration = 5000L;
                break;

            case 2:
                drawBannerWithArrow(3, 3);
                cursorIndex = -1;
                cardSprites[8].drawAnimation(3);
                textFont.setPalette(3);
                bigFont.setPalette(0);
                for(int i = 0; i < 6; i++)
                    textFont.drawString("" + cardValues[i], 0 + 53 + i  * (spriteWidth(tileSprite, 28) + 4) + (spriteWidth(tileSprite, 28) - 1 >> 1) + 1, 61 + 13 + (spriteHeight(tileSprite, 28) >> 1), 3);

                bigFont.drawString("" + baseScore, 0 + 105, 64, 3);
                if(bestResult[1] == baseScore)
                    setMessage(messages[105]+playerNames[currentIndex].toUpperCase()+messages[106], 6);
                else
                    setMessage(messages[107], 6);
                // startTime is not reset in this stage, so the 8000 ms counts from the start of
                // stage 1. Stage 2 therefore stays up about 3 s after stage 1's 5 s.
                phaseDuration = 8000L;
                break;

            default:
                setState(currentScreen + 1);
                startTime = System.currentTimeMillis();
                stage = -1;
                counters[2] = 0;
                redrawNeeded = false;
                break;
            }
            // Cases 0-2 enter with redrawNeeded true, so the toggle clears it. The default case
            // clears it first, so it flips to true and the next call starts the next screen at
            // stage 0 without waiting for a timeout.
            redrawNeeded = !redrawNeeded;
            stage++;
        }
        elapsedTime = System.currentTimeMillis() - startTime;
        if(System.currentTimeMillis() - startTime > phaseDuration)
        {
            redrawNeeded = true;
        }
        // From stage 1 on, the left panel and cards are redrawn on every call with the clip
        // narrowed to 88x80, then reset to the full screen.
        if(stage > 0)
        {
            drawLeftPanel(true, 3, false);
            graphics.setClip(0, 38, 88, 80);
            drawBannerWithArrow(3, 3);
            graphics.setClip(0, 0, 176, 204);
            textFont.setPalette(3);
            bigFont.setPalette(0);
            for(int i = 0; i < 6; i++)
                textFont.drawString("" + cardValues[i], 0 + 53 + i  * (spriteWidth(tileSprite, 28) + 4) + (spriteWidth(tileSprite, 28) - 1 >> 1) + 1, 61 + 13 + (spriteHeight(tileSprite, 28) >> 1), 3);

            bigFont.drawString("" + baseScore, 0 + 105, 64, 3);
        }
        updateText();
        drawNames(210, 208);
        resumed = false;
    }

    /** Scrolls the message lines in word by word, then moves on to the next screen */
    private void scrollMessage()
    {
        if(redrawNeeded)
        {
            cycleIndex = 0;
            drawLeftPanel(false, 0, false);
            digitFont.setPalette(3);
            if(bestResult[1] == baseScore)
            {
                digitFont.drawString(playerNames[currentIndex].toUpperCase() + messages[296], 105, 30, 17);
            }
            textFont.setPalette(3);
            bigFont.setPalette(0);
            for(int i = 0; i < 6; i++)
                textFont.drawString("" + cardValues[i], 0 + 53 + i  * (spriteWidth(tileSprite, 28) + 4) + (spriteWidth(tileSprite, 28) - 1 >> 1) + 1, 61 + 13 + (spriteHeight(tileSprite, 28) >> 1), 3);

            bigFont.drawString("" + baseScore, 0 + 105, 64, 3);
            bigFont.setPalette(0);
            startTime = System.currentTimeMillis();
            drawNames(207, 210);
            // This second reset makes both timers count from after the names are drawn.
            startTime = System.currentTimeMillis();
            counters[2] = 0;
            redrawNeeded = false;
            // Outside a resume the lines are always revealed word by word again. After a resume,
            // dirtyMap keeps its value, and when it is set all lines are drawn at once.
            if(!resumed)
            {
                dirtyMap = false;
            }
        }
        if(dirtyMap)
        {
            for(int i = 0; i < lineCount; i++)
                smallFont.drawString(lines[i].replace(' ', '\0'), 47, 13 + 48 + spriteHeight(backgroundSprite, 5) + i * (smallFont.getHeight(2) + 4), 20);

        } else
        if(counters[2] == 0 && System.currentTimeMillis() - startTime > 300L)
        {
            // Each step restarts startTime, so the 5 s check below counts from the last word
            // shown. When dirtyMap is set, no step runs, and the 5 s count from the redraw.
            startTime = System.currentTimeMillis();
            if(counters[2] == 0)
            {
                if(cycleIndex < lineCount)
                {
                    if(textLength < lines[cycleIndex].length())
                    {
                        int index;
                        // Advances to the next space; trim drops the space just passed. For "ADD
                        // THE CARDS" the steps show "ADD", then "ADD THE", then the whole line,
                        // because no space is left in "CARDS".
                        if((index = lines[cycleIndex].substring(textLength, lines[cycleIndex].length() - 1).trim().indexOf(' ')) > 0)
                            textLength += index;
                        else
                            textLength = lines[cycleIndex].length();
                    }
                    if(textLength > lines[cycleIndex].length())
                        textLength = lines[cycleIndex].length();
                    // The post-increment moves past the space after the drawn word. Once
                    // textLength reaches the line length, the next line starts at 0. An empty line
                    // is passed over in a single step.
                    smallFont.drawString(lines[cycleIndex].substring(0, textLength++).replace(' ', '\0'), 47, 13 + 48 + spriteHeight(backgroundSprite, 5) + cycleIndex * (smallFont.getHeight(2) + 4), 20);
                } else
                {
                    // All lines are shown; counters[2] = 1 stops the word-by-word reveal.
                    counters[2] = 1;
                    textLength = 0;
                }
                if(cycleIndex < lineCount && textLength >= lines[cycleIndex].length())
                {
                    cycleIndex++;
                    textLength = 0;
                }
            }
        }
        if(System.currentTimeMillis() - startTime > 5000L)
        {
            setState(60);
            stage = 0;
            counters[2] = 0;
            counters[1] = 0;
            redrawNeeded = true;
        }
        drawNames(210, 208);
        if(resumed)
            resumed = false;
    }

}
