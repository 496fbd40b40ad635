import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    public  static boolean resumed;
    public static boolean repaintPending;
    
    public static int   bannerX = 6;
    public static int   bannerY2 = 10;  

    public static int difficulty = 2;

    public static boolean fastMode = false;
    public static boolean redrawNeeded;
    public static boolean clearPending;
    public static boolean active2;
    public static boolean optionEnabled;

    public  static  String[] playerNames = {"", "", "", "", "", "", "", ""};
    public static int[] counters = {0, 0, 0};
    public static int[] playerScores = {0, 0};
    public static int[] totalPoints = {0, 0};
    public static long startTime=0;
    public static String enteredText = "";
    public static String acceptedText = "";
    public static String[] equationTexts;
    public static int currentIndex = 0;
    public static int[] counters2 = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int round;
    public static String inputText;
    public static int stage;
    public static long phaseDuration;
    public static boolean inputActive;
    public static int animFrame;
    public static int[] bestResult;
    public static int[] cardValues;
    public static boolean[] letterUsed;
    public static boolean animating;
    public static int bannerY;
    
    public static int score;
    public static int cursorPos;
    public static boolean bonusPending2;
    public static int cursorIndex;
    public int choice;
    public static int cycleIndex;
    public static boolean displayReady;
    public static boolean introPlayed;
    public static boolean finished2;
    public int[] choiceIndices;
    public int rowOffset = 0;
    public int colOffset = 0;
    public int consonantCount = 0;
    public int colTotal = 0;
    public int pageTotal = 0;
    public boolean pairAssigned = false;
    public boolean awaitingChoice = false;
    public boolean forcedSwitch = false;
    public boolean solvedJ = false;
    public boolean consonantRequested = false;
    public int animationStep = 0;
    
    public static Random random;
    
    public int[] numbers;
    public String [] lines;
    public static int lineCount;
    
    public static int baseScore;
   
    public static int answerStep;
    public String[] operatorSymbols = {"+", "*", "-", "/"};  
    public int displayRound = 1;

    public static String alphabet;

    private static Sprite backgroundSprite;
    private static Sprite[] sprites;
    private static Sprite titleSprite;
    private static Sprite background;
    private static Sprite tileSprite;
    private static Sprite arrowSprite;
    private static Sprite buttonSprite;
    public static Sprite textFont;
    private static Sprite smallFont;
    private static int level;
    public static boolean gameOver;
    public static boolean clearInput;
    public static boolean bonusPending;
    public static String playerName;
    public static int[] levelScores;
    public static Graphics graphics;
    public static boolean dirty;
    public static String[] messages;
    public boolean canRestart = false;

    /**
     * This draws the two-option prompt, and displayReady picks which line gets style 2 and where
     * the bar sits. With getWidth(0) of 10 and difficulty 2, rows start at y 17 and 29 and the bar
     * at 22 or 34.
     */
    private void drawTitle() {
        drawBanner(0);
        
        textFont.setStyle(1);
        textFont.drawText(messages[66], 88, 5, Graphics.HCENTER | Graphics.TOP);
      
        if (displayReady) {
            background.draw(graphics, 83, 58, textFont.getWidth(0) + difficulty + (textFont.getWidth(0) >> 1) + 5 + 0 + 0, 0);
            textFont.setStyle(2);
            textFont.drawText(messages[212], 88, textFont.getWidth(0) + difficulty + 5 + 0, Graphics.HCENTER | Graphics.TOP);
            textFont.setStyle(1);
            textFont.drawText(messages[213], 88, 2 * (textFont.getWidth(0) + difficulty) + 5 + 0, Graphics.HCENTER | Graphics.TOP);
        } else {
            background.draw(graphics, 83, 58, 2 * (textFont.getWidth(0) + difficulty) + (textFont.getWidth(0) >> 1) + 5 + 0 + 0, 0);
            textFont.drawText(messages[212], 88, textFont.getWidth(0) + difficulty + 5 + 0, Graphics.HCENTER | Graphics.TOP);
            textFont.setStyle(2);
            textFont.drawText(messages[213], 88, 2 * (textFont.getWidth(0) + difficulty) + 5 + 0, Graphics.HCENTER | Graphics.TOP);
        }
        
        textFont.setStyle(2);
   }


    /**
     * These are the word-entry keys. Outside the prompt they move a cursor over the nine letters
     * of alphabet and place or remove them. With inputActive set they drive a two-option prompt.
     */
    private    void handleKey2(final int action) {
        if (!inputActive) {
            switch (action) {
                case 1:
                    if (stage > 0) {
                        --stage;
                        enteredText = enteredText.substring(0, enteredText.length() - 1);
                        // In letterUsed, false means the letter is already placed. Deleting puts
                        // the letter recorded at counters2[stage] back into the free set.
                        letterUsed[counters2[stage]] = true;
                        counters2[stage] = 0;
                    }
                
                animating = true;
                return;
                case 5:
                case 15:
                if (enteredText.length() < 8) {
                    playSound(11);
                          // (animFrame + 8) % 9 steps back one place with wrap-around, so 0 gives
                          // 8. The loop skips placed letters, so it ends only while some flag is
                          // still true.
                          animFrame = (animFrame + 8) % 9;
                          while (!letterUsed[animFrame]) {
                              animFrame = (animFrame + 8) % 9;
                          }
                }    
                break;
                case 6:
                case 17:
                playSound(36);
                    try {
                        if (enteredText.length() < 8) {
                            enteredText = enteredText + alphabet.charAt(animFrame);
                            letterUsed[animFrame] = false;
                            counters2[stage] = animFrame;
                            ++stage;
                            animFrame = (animFrame + 1) % 9;
                            while (!letterUsed[animFrame]) {
                                animFrame = (animFrame + 1) % 9;
                            }
                        } else if (enteredText.length() == 8) {
                            enteredText += alphabet.charAt(animFrame);
                            letterUsed[animFrame] = false;
                            counters2[stage] = animFrame;
                            ++stage;
                        } 
                    } catch (Exception exception) {
                        stage -= 2;
                    }
                return;
                case 7:
                case 16:
                if (enteredText.length() < 8) {
                    playSound(11);
                          animFrame = (animFrame + 1) % 9;
                          while (!letterUsed[animFrame]) {
                              animFrame = (animFrame + 1) % 9;
                          }
                }  
                       break;
                case 12:
                    if (canRestart) {
                        active2 = !active2;
                        return;
                    }
                    break;
                case 18:
                inputActive = true;
                clearPending = true;
        		break;
                default:
                    break;
            }
        } else {
            switch (action) {
                case 3:
                case 9:
                case 13:
                case 14:
                displayReady = !displayReady;
                break;
                case 6:    
                case 17:
                case 18:
                // Only the first option confirms and starts state 66. Either way the prompt
                // closes.
                if (displayReady) {
                    stopSoundIfPlaying(1);
                    playSound(13);
                    startTime = System.currentTimeMillis();
                    setState(66);
                    stage = 0;
                    redrawNeeded = true;
                }
                inputActive = false;
                clearPending = true;
                break;
                default:
                    break;
            }
        }
    }

    /**
     * This is the result screen of a round, stepped by stage. Stage 0 runs the opening wipe, 1
     * shows both players' totals for 6 seconds, and higher values play the win or loss sequence
     * and end the round.
     */
    private void updateGame() {
        if (resumed) {
            drawBackground(false);
            
            if (stage < 2) {
                drawBannerWithArrow(3, 1);
            }
        }
               
        if (stage < 0) {
            stage = 0;
        }
        
        if (redrawNeeded) {
            cursorIndex = -1;
            switch (stage) {
                case 0:
                drawBackground(false);
                drawBannerWithArrow(3, 1);
                    startTime = System.currentTimeMillis();
                    phaseDuration = 0L;
                    animFrame = 0;
                    introPlayed = true;
                    // The wipe runs in seven steps, with counters[2] going 1 to 7 while the
                    // decrement keeps stage at 0. A phaseDuration of 0 lets the timeout below
                    // re-arm each step.
                    if (counters[2] <= 6) {
                        setMessage("", 42);
                        drawWipe(0, 0, 176, 204, ++counters[2], false);
                        --stage;
                    }
                    break;
                case 1:
                    counters[2] = 1;
                    setMessage(String.valueOf(messages[99]) + "[" + playerName.toUpperCase() + "]" + messages[97] + "[" + 
                            totalPoints[0] + "]" + messages[98] + "[" + 
                            playerNames[currentIndex].toUpperCase() + "]" + messages[97] + "[" + totalPoints[1] + "]" + messages[94], 6);
                    startTime = System.currentTimeMillis();
                    phaseDuration = 6000L;
                    break;
                default:
                    setMessage("", 42);
                    // introPlayed makes the win or loss sound play once per round. Case 0 sets it
                    // again.
                    if (introPlayed) {
                        if (totalPoints[0] < totalPoints[1]) {
                            releasePlayer();
                            playSound(2);
                        } else {
                            releasePlayer();
                            playSound(8);
                        }
                        introPlayed = false;
                    }
                    // A plain break leaves the whole switch while the result is still being shown;
                    // leaving only this block ends the round.
                    roundEnd: {
                        // A tie counts as a win for the first player.
                        if (totalPoints[0] < totalPoints[1]) {
                            finished2 = true;
                            if (++animFrame < 21) {
                                // animFrame % 4 < 2 shows the text for two calls and erases it for
                                // the next two, a blink period of four calls.
                                if (animFrame % 4 < 2) {
                                    smallFont.setStyle(0);
                                    smallFont.drawText(messages[265], 88, 104, Graphics.HCENTER | Graphics.TOP);
                                    break;
                                }
                                drawBackground(false);
                                break;
                            }
                        } else {
                            finished2 = false;
                            // A win on the final round skips the blink and the score card and goes
                            // straight to state 33. The totals are kept, because the reset below
                            // is reached only when isFinalRound() is false.
                            if (isFinalRound() && !gameOver) {
                                setState(33);
                                animFrame = 0;
                                break roundEnd;
                            }
                            
                            // In the win branch every phase test increments animFrame again before
                            // comparing it. From 20 the calls give 22, 24 … 38 for the score card,
                            // then 41, 44 … 53 for the wait. The call after 53 falls through to
                            // the round end.
                            if (++animFrame < 21) {
                                if (animFrame % 4 < 2) {
                                    smallFont.setStyle(0);
                                    smallFont.drawText(messages[263], 88, 104, Graphics.HCENTER | Graphics.TOP);
                                    break;
                                }
                                // This erases only the message band from y 102 to 152, so the rest
                                // of the screen survives the blink.
                                graphics.setClip(0, 102, 176, 51);
                                drawBackground(false);
                                break;
                            }
                            if (++animFrame < 40) {
                                if (!gameOver && bannerY < 6 && !clearInput) {
                                    graphics.setClip(0, 0, 176, 204);
                                    smallFont.setStyle(1);
                                    smallFont.drawText(messages[277], 44, 153, Graphics.HCENTER | Graphics.BOTTOM);
                                    backgroundSprite.draw(graphics, 18, 132 - (spriteWidth(backgroundSprite, 5) >> 1), 153 - (spriteHeight(backgroundSprite, 5) >> 1), 0);
                                    backgroundSprite.draw(graphics, levelScores[bannerY + 1] + 5, 132 - (spriteWidth(backgroundSprite, 5) >> 1), 153 - (spriteHeight(backgroundSprite, 5) >> 1), 0);
                                }
                                break;
                            }
                            if (++animFrame < 55) {
                                break;
                            }
                        }
                        // Only a non-final round saves and clears the totals here. A win adds one
                        // to bannerY before its points are stored, and a loss stores 0 points.
                        if (!isFinalRound()) {
                            cursorPos = 0;
                            round = 1;
                            if (gameOver || clearInput) {
                                setState(8);
                                buttonSprite = null;
                                startTime = System.currentTimeMillis();
                            } else {
                                scoreHit(false);
                                if (!finished2) {
                                    ++bannerY;
                                    saveNamedEntry(playerName, totalPoints[0], score);
                                }
                                else
                                	saveNamedEntry(playerName, 0, score);
                                accessRecordStore(true);
                                bonusPending = true;
                                setState(79);
                                buttonSprite = null;
                                startTime = System.currentTimeMillis();
                            }
                            totalPoints[0] = 0;
                            totalPoints[1] = 0;
                        }
                    }
                    dirty = true;
                    stage = -1;
                    redrawNeeded = false;
                    counters[2] = 0;
                    break;
            }
            // This pairs with the stage = -1 reset above, so a finished round lands on stage 0.
            // Case 0's own decrement holds stage at 0 until the wipe has run.
            ++stage;
            // This is a toggle, not a clear. A case that leaves redrawNeeded true ends with it
            // false until the timeout re-arms it. The round-end path sets it false, so it becomes
            // true and the next call starts at stage 0 at once.
            redrawNeeded = (!redrawNeeded);
        } else if (inputText.trim().length() > 0) {
            // With text pending only the dialog area is redrawn, then the clip returns to the full
            // 176×204 screen.
            graphics.setClip(88 - spriteWidth(titleSprite, 0) / 2, 38 + spriteHeight(background, 22), spriteWidth(titleSprite, 0), 166 + spriteHeight(background, 22));
            drawDialog(true, 2, false);
            background.draw(graphics, 22, 88, 38, 0);
            graphics.setClip(0, 0, 176, 204);
        } else if (stage > 0) {
            graphics.setClip(88 - spriteWidth(titleSprite, 0) / 2, 109 + titleSprite.getHeight(0, 2) - 5, spriteWidth(titleSprite, 0), 204 - (109 + titleSprite.getHeight(0, 2) - 5));
            drawBackground(false);
            background.draw(graphics, 22, 88, 38, 0);
            graphics.setClip(0, 0, 176, 204);
        }
        // The result cases never renew startTime. Once case 1's 6000 ms have passed, this test
        // re-arms redrawNeeded on every frame, so the result sequence steps once per call.
        if (System.currentTimeMillis() - startTime > phaseDuration) {
            redrawNeeded = true;
        }
        updateText();
        resumed = false;
    }

        /**
         * This is the letter-selection screen. Each of nine slots in choiceIndices becomes 0 for a
         * vowel or 1 for a consonant, and while the current slot holds 2 nothing advances.
         */
        private void drawPlay() {
        
        if (redrawNeeded) {
            startTime = 0;
            playerScores[0] = 0;
            playerScores[1] = 0;
            smallFont.setStyle(3);
            
            background.draw(graphics, 1, 88, 102, 0);
            smallFont.drawText(messages[295], 88, 50, Graphics.HCENTER | Graphics.TOP);
            
            arrowSprite.draw(graphics, 9, 88, 109, 0);
            
            redrawNeeded = false;
        }
        
        tileSprite.draw(graphics, 29, 53, 112, 0);
        
        tileSprite.drawCell(9, graphics, 53, 112, false);
        
        tileSprite.draw(graphics, 28, 79, 112, 0);
        
        tileSprite.drawCell(8, graphics, 79, 112, false);
        
        // Both button animations restart together once each has reached its frame count.
        if (tileSprite.getFrame(9) == tileSprite.getFrameCount(9) && tileSprite.getFrame(8) == tileSprite.getFrameCount(8)) {
            tileSprite.resetFrame(9);
            tileSprite.resetFrame(8);
        }
        
        textFont.setStyle(0);
        textFont.drawText("VOWEL", 51, 129, Graphics.HCENTER | Graphics.VCENTER);
        textFont.drawText("CONSONANT", 96, 129, Graphics.HCENTER | Graphics.VCENTER);
       
        graphics.setClip(0, 0, 176, 204);
       
        for (int i = 0; i < counters[0]; ++i) {
            if (choiceIndices[i] == 0) {
                tileSprite.draw(graphics, 27, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
            } else {
                tileSprite.draw(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
            }
        }
        
        // With all nine picked, a clip growing two pixels per frame reveals the tiles up to their
        // height. The sound plays only while animationStep is still 0, and state 64 follows once
        // the reveal is complete and 2 seconds have passed since the last pick.
        if (rowOffset == 9) {
           
            if (!forcedSwitch) {
                    if (animationStep < 2) {
                        playSound(16);
                    }
                    animationStep += 2;
                    for (int i = 0; i < rowOffset; ++i) {
                        animationStep = ((animationStep > spriteHeight(tileSprite, 26)) ? spriteHeight(tileSprite, 26) : animationStep);
                        graphics.setClip(11 + i * (spriteWidth(tileSprite, 26) + 3), 81, spriteWidth(tileSprite, 26), animationStep);
                        tileSprite.draw(graphics, 26, 11 + i * (spriteWidth(tileSprite, 26) + 3), 81, 0);
                        textFont.drawText((String.valueOf("") + alphabet.charAt(i)).toUpperCase(), 11 + i * (spriteWidth(tileSprite, 26) + 3) + (spriteWidth(tileSprite, 26) >> 1), 80 + (spriteHeight(tileSprite, 26) >> 1), Graphics.HCENTER | Graphics.VCENTER);
                        if (animationStep == spriteHeight(tileSprite, 26) && System.currentTimeMillis() - startTime > 2000L) {
                            setState(64);
                            redrawNeeded = true;
                        }
                    }
                    graphics.setClip(0, 0, 176, 204);
            }
        }
        
        else if(choiceIndices[rowOffset]!=2){
        		
	        // A slot advances only after its animation has run past its last frame: cell 2 for a
	        // consonant, cell 10 for a vowel. That animation is drawn only from 500 ms after the
	        // previous pick.
	        if((choiceIndices[rowOffset]!=1) || (tileSprite.getFrame(2)>=tileSprite.getFrameCount(2)+1)){
	            if ((choiceIndices[rowOffset]!=0) || (tileSprite.getFrame(10)>= tileSprite.getFrameCount(10)+1)) {
			          if (choiceIndices[rowOffset] == 0) {
			              if (awaitingChoice) {
			                  if (bonusPending2) {
			                     playSound(32);
			                  }else {
			                     playSound(31);
			                  }
			              }
			          }else if (awaitingChoice) {
			              if (bonusPending2) {
			                 playSound(18);
			              }else {
			                 playSound(17);
			              }
			          }
			          startTime = System.currentTimeMillis();
			          ++rowOffset;
			          ++counters[0];
			          if (rowOffset == 9) {
			              // The letters on the tiles come from alphabet, which is built once the
			              // ninth slot is filled.
			              alphabet = buildScrambledWord();
			          }else if (pairAssigned) {
			              if (colTotal < colOffset && pageTotal < consonantCount) {
			                  choiceIndices[rowOffset] = randomInRange(0, 2);
			              }else if (colTotal >= colOffset) {
			                  choiceIndices[rowOffset] = 1;
			              }else if (pageTotal >= consonantCount) {
			                  choiceIndices[rowOffset] = 0;
			              }
			              if (choiceIndices[rowOffset] == 0) {
			                  ++colTotal;
			              }
			              if (choiceIndices[rowOffset] == 1) {
			                  ++pageTotal;
			              }
			              awaitingChoice = false;
			          }else if (colOffset == 5) {
			              choiceIndices[rowOffset] = 1;
			              ++consonantCount;
			              awaitingChoice = false;
			          }else if (consonantCount == 6) {
			              choiceIndices[rowOffset] = 0;
			              ++colOffset;
			              awaitingChoice = false;
			          }
			          tileSprite.resetFrame(2);
			          tileSprite.resetFrame(10);
	            }
	            else if (System.currentTimeMillis() - startTime > 500L) {
	                tileSprite.drawCell(10, graphics, 11 + counters[0] * (spriteWidth(tileSprite, 26) + 3), 81, false);
	            }
	        }
	        else if (System.currentTimeMillis() - startTime > 500L) {
	            tileSprite.drawCell(2, graphics, 11 + counters[0] * (spriteWidth(tileSprite, 26) + 3), 81, false);
	        }
        }
        
        sprites[8].draw(graphics, 4, 160, 135, 0);
        
        // Key presses only set solvedJ or consonantRequested, and the slot is written here on the
        // drawing pass. awaitingChoice marks it as a player pick, so the matching sound plays when
        // it lands.
        if (solvedJ) {
            choiceIndices[rowOffset] = 0;
            ++colOffset;
            awaitingChoice = true;
            forcedSwitch = true;
            tileSprite.resetFrame(8);
            forcedSwitch = false;
            solvedJ = false;
        }else if (consonantRequested) {
            choiceIndices[rowOffset] = 1;
            ++consonantCount;
            awaitingChoice = true;
            forcedSwitch = true;
            tileSprite.resetFrame(9);
            forcedSwitch = false;
            consonantRequested = false;
        }
       
        graphics.setClip(0, 0, 176, 204);
       
        arrowSprite.draw(graphics, 12, 88, 109, 0);
       
        drawNames(209, 208);
        if (resumed) {
            resumed = false;
        }
    }
       
        private void handleAction(int button) {
            
                switch (button)
                {
                	case 2:
                	   // This is the same reset as the end of a round in updateGame. updateGame
                	   // clamps stage -1 to 0.
                	   if(canRestart)
                	   {
                	      setState(33);
                          animFrame = 0;
                          
                          dirty = true;
                          stage = -1;
                          redrawNeeded = false;
                          counters[2] = 0;
                      
                 	      return;
                 	   }
                	   break;
                    case 5:
                    case 15:
                      // These guards stop a vowel and a consonant request from being queued
                      // together. They also block manual picks once random mode is on, the row is
                      // full or a quota is met.
                      if (!pairAssigned && rowOffset < 9 && colOffset < 5 && consonantCount < 6 && !forcedSwitch && !consonantRequested) {
                          solvedJ = true;
                          return;
                      }
                    break;
                    case 6:
                    case 17:
                      // This skips the 2-second wait in drawPlay once the reveal is complete.
                      if (rowOffset == 9 && animationStep == spriteHeight(tileSprite, 26)) {
                          setState(64);
                          redrawNeeded = true;
                          return;
                      }
                    break;
                    case 7:
                    case 16:
                    if (!pairAssigned && rowOffset < 9 && colOffset < 5 && consonantCount < 6 && !forcedSwitch && !solvedJ) {
                        consonantRequested = true;
                        return;
                    }
                    break;
                    case 18:
                      // This switches the rest of the row to random picks. The vowel quota is
                      // redrawn until it is at least the vowels already taken, and consonants get
                      // 9 minus that. Two vowels taken and a quota of 4 leave a consonant quota of
                      // 5.
                      if (!pairAssigned && rowOffset < 9) {
                          colTotal = colOffset;
                          pageTotal = consonantCount;
                          do {
                          colOffset = randomInRange(3, 6);
                          }
                          while(colTotal>colOffset);
                          
                          consonantCount = 9 - colOffset;
                          // The current slot is filled at once, and later slots are filled in
                          // drawPlay.
                          if (colTotal < colOffset && pageTotal < consonantCount) {
                              choiceIndices[rowOffset] = randomInRange(0, 2);
                          }else if (colTotal >= colOffset) {
                              choiceIndices[rowOffset] = 1;
                          }else if (pageTotal >= consonantCount) {
                              choiceIndices[rowOffset] = 0;
                          }
                          if (choiceIndices[rowOffset] == 0) {
                          
                              ++colTotal;
                          }
                          if (choiceIndices[rowOffset] == 1) {
                          
                              ++pageTotal;
                          }
                          pairAssigned = true;
                      }
                    break;
                    default:
                    break;
                }
            
            
        }
        
        // Deals the six numbers and searches for a target between 101 and 999 reachable from them.
        private void generateNumbers() {
            numbers = new int[6];
            random = new Random();
            final String[] array = new String[5];
            equationTexts = new String[5];
            for (int i = 0; i < 5; ++i) {
                equationTexts[i] = "";
            }
            
             // lineCount is the number of operations in the chain, one fewer on levels up to 4. It
             // must not exceed 5, the size of the operator array.
             lineCount = rollTier();
            if (level <= 4) {
                --lineCount;
            }
           
            lines = new String[lineCount];
            // There are displayRound large cards, each a distinct multiple of 25 from 25 to 100.
            // The remaining small cards are 1 to 10.
            for (int i2 = 0; i2 < displayRound; ++i2) {
                do {
                    numbers[i2] = (randomInt(4) + 1) * 25;
                } while (containsValue(numbers[i2], i2));
                cardValues[i2] = numbers[i2];
            }
            for (int i2 = displayRound; i2 < 6; ++i2) {
                do {
                    numbers[i2] = randomInt(10) + 1;
                } while (hasDuplicate(numbers[i2], i2));
                cardValues[i2] = numbers[i2];
            }
            cardValues[11] = 0;
            // This retries with a fresh shuffle until the target lies between 101 and 999. Zeroing
            // baseScore is how an attempt is rejected.
            while (baseScore < 101 || baseScore > 999) {
                shuffleNumbers();
                shuffleOperators();
                for (int i2 = 0; i2 < operatorSymbols.length; ++i2) {
                    array[i2] = operatorSymbols[i2];
                }
                // The array holds four shuffled operators plus a fixed "*" in the fifth slot.
                array[4] = "*";
                baseScore = numbers[0];
                int n5 = baseScore;
                int n6 = 0;
                final int[] array3 = new int[lineCount];
                while (true) {
                    boolean b = false;
                    if (n6 >= lineCount) {
                        break;
                    }
                    // Operators are compared with ==. That holds only because every operator
                    // string here is the same literal, and a string built at run time would never
                    // match.
                    if (array[n6] == "/") {
                        if (baseScore > numbers[n6 + 1]) {
                            // Division is kept only when it is exact and neither operand is 1.
                            // Otherwise it becomes a subtraction, made positive by Math.abs.
                            if (baseScore == 1 || numbers[n6 + 1] == 1 || baseScore % numbers[n6 + 1] != 0) {
                                baseScore = Math.abs(applyOperator(baseScore, "-", numbers[n6 + 1]));
                                lines[n6] = "-";
                            }else {
                                baseScore = applyOperator(baseScore, array[n6], numbers[n6 + 1]);
                                lines[n6] = String.valueOf("") + array[n6];
                            }
                        }else if (baseScore > 1 && numbers[n6 + 1] != 1 && numbers[n6 + 1] % baseScore == 0) {
                             baseScore = applyOperator(numbers[n6 + 1], array[n6], baseScore);
                             lines[n6] = String.valueOf("") + array[n6];
                        }else {
                             baseScore = applyOperator(numbers[n6 + 1], "+", baseScore);
                             lines[n6] = "+";
                        }
                    }
                    else if ((array[n6] == "*" && baseScore == 1) || (array[n6] == "*" && numbers[n6 + 1] == 1)) {
                        baseScore = applyOperator(baseScore, "+", numbers[n6 + 1]);
                        lines[n6] = "+";
                    }else {
                        baseScore = applyOperator(baseScore, array[n6], numbers[n6 + 1]);
                        lines[n6] = String.valueOf("") + array[n6];
                    }
                    baseScore = Math.abs(baseScore);
                    // For - and / the larger operand is written first, e.g. "42 / 6 = 7" or "10 -
                    // 3 = 7".
                    if ((array[n6].equals("-") || array[n6].equals("/")) && n5 < numbers[n6 + 1]) {
                        lines[n6] = String.valueOf(String.valueOf(numbers[n6 + 1])) + " " + lines[n6] + " " + n5 + " = " + baseScore;
                    }else {
                        lines[n6] = String.valueOf((String.valueOf(n5))) + " " + lines[n6] + " " + numbers[n6 + 1] + " = " + baseScore;
                    }
                    baseScore = Math.abs(baseScore);
                    n5 = baseScore;
                    array3[n6] = baseScore;
                    // A step that lands on a card value or on an earlier intermediate rejects the
                    // whole attempt by zeroing baseScore.
                    for (int j = 0; j < numbers.length; ++j) {
                        if (baseScore == numbers[j]) {
                            b = true;
                            break;
                        }
                    }
                    for (int k = 0; k < n6; ++k) {
                        if (baseScore == array3[k]) {
                            b = true;
                            break;
                        }
                    }
                    if (b) {
                        baseScore = 0;
                        break;
                    }
                    ++n6;
                }
                boolean b2 = false;
                // The target must also differ from every intermediate of the chain.
                for (int n7 = 0; n7 < lineCount - 1; ++n7) {
                    if (baseScore == array3[n7]) {
                        b2 = true;
                        break;
                    }
                }
                if (b2) {
                    baseScore = 0;
                }
                // A target reachable in one step by * or + from numbers[4] and one other card is
                // rejected too.
                if (baseScore > 100) {
                    for (int i3 = 0; i3 < 6; ++i3) {
                        if (i3 != 4 && (numbers[4] * numbers[i3] == baseScore || numbers[4] + numbers[i3] == baseScore)) {
                            baseScore = 0;
                            break;
                        }
                    }
                }
            }
            
            answerStep = rollScore();
        }
        
       
        /**
         * Only slots before n are checked, which keeps the large cards distinct from each other.
         */
        private boolean containsValue(final int array, final int n) {
            for (int i = 0; i < n; ++i) {
                if (numbers[i] == array) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * This is true only when n already appears twice among the small cards, so each small
         * value occurs at most twice.
         */
        private boolean hasDuplicate(final int n, final int n2) {
            for (int i = displayRound; i < n2; ++i) {
                if (numbers[i] == n) {
                    for (int j = i + 1; j < n2; ++j) {
                        if (numbers[j] == n) return true;
                    }
                }
            }
            return false;
        }
        
        /**
         * This moves bestResult[0] to the card closest to baseScore among those whose letterUsed
         * flag is true. An exact match counts regardless of that flag, sets playerScores[0] to 10
         * and stops.
         */
        private static void updateBestResult() {
            int n = bestResult[0];
            int n2 = baseScore;
            if (n != n2 && answerStep != n2) {
                final int abs = Math.abs(cardValues[11] - baseScore);
                final int abs2 = Math.abs(answerStep - baseScore);
                if (abs <= abs2) {
                    n = abs;
                    n2 = abs2;
                }
            }
            for (int i = 0; i < 11; ++i) {
                if (cardValues[i] > 0) {
                    if (cardValues[i] == baseScore) {
                        bestResult[0] = cardValues[i];
                        playerScores[0] = 10;
                        return;
                    }
                    if (letterUsed[i] && Math.abs(cardValues[i] - baseScore) < Math.abs(bestResult[0] - baseScore)) {
                        bestResult[0] = cardValues[i];
                    }
                }
            }
        }
        
        
        /**
         * Each pass swaps slot i-1 with a slot drawn from 0 to i-2, never with itself. For six
         * numbers the first draw is from 0 to 4.
         */
        private void shuffleNumbers() {
            for (int i = this.numbers.length; i > 1; --i) {
                final int randomInt = randomInt(i - 1);
                final int n = this.numbers[randomInt];
                this.numbers[randomInt] = this.numbers[i - 1];
                this.numbers[i - 1] = n;
            }
        }
        
        private void shuffleOperators() {
            for (int i = this.operatorSymbols.length; i > 1; --i) {
                final int randomInt = randomInt(i - 1);
                final String s = this.operatorSymbols[randomInt];
                this.operatorSymbols[randomInt] = this.operatorSymbols[i - 1];
                this.operatorSymbols[i - 1] = s;
            }
        }
        
        /**
         * An unknown operator string gives 0, and / truncates like Java integer division.
         */
        private static int applyOperator(final int a, final String s, final int b) {
            if (s == "*") {
                return a * b;
            }
            if (s == "+") {
                return a + b;
            }
            if (s == "-") {
                return a - b;
            }
            if (s == "/") {
                return a / b;
            }
            return 0;
        }
        /**
         * n must be positive, since % 0 throws ArithmeticException.
         */
        private static int randomInt(final int n) {
            return Math.abs(random.nextInt()) % n;
        }
}
