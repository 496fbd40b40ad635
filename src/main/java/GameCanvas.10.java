import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * MIDlet's main canvas
 */
public final class GameCanvas extends Canvas implements Runnable {

	public static boolean resumed;
	public static boolean paused;
	public static boolean running = true;
	public static int panelHeight = 156;
	public static int rowHeight = 12;
	public static int bannerX = 6;
	public static int bannerY2 = 10;
	public static int buttonSpacing = 44;
	public static int difficulty = 2;
	private static Sprite buttonSprite;
	public static int frameCounter = 0;
	public static boolean redrawNeeded;
	public static boolean active3 = true;
	private static boolean playerPending;
	private static boolean cpuReady;
	public static int[] counters = { 0, 0, 0 };
	public static int[] playerScores = { 0, 0 };
	public static int[] totalPoints = { 0, 0 };
	public static long startTime = 0L;
	public static long elapsedTime = 0L;
	public static String enteredText = "";
	public static String acceptedText = "";
	public static int currentIndex = 0;
	public static int round;
	public static int difficulty2;
	public static String currentEntry;
	public static String inputText;
	public static int stage;
	public static long phaseDuration;
	public static int animFrame;
	public static boolean[] stateFlags;
	public static boolean hasExtra;
	public static int itemCount;
	public static int cursorPos;
	public static boolean[] settings;
	public static int selectedItem;
	public static int cursorIndex;
	public int panelOffset = 0;
	public static int savedStage;
	public static int savedValue;
	public int listOffset = 0;
	public static int cycleIndex;
	public String[] choices;
	public static String alphabet;
	public int viewTop;
	private static Sprite[] cardSprites;
	private static Sprite titleSprite;
	private static Sprite background;
	private static Sprite tileSprite;
	public static Sprite numberFont;
	private static Sprite smallFont;
	private static Sprite layout;
	private static Sprite bigFont;
	public static boolean gameOver;
	public static Graphics graphics;
	public static int previousState;
	public static String[] messages;

	// Draws the screen with the two on/off options and highlights the active one
	private static void drawOptionsScreen() {
		if (redrawNeeded) {
			// After a resume the stage that was last shown is stepped back and drawn again,
			// because stage is advanced after every case.
			if (resumed) {
				stage--;
			}
			switch (stage) {
				case 0:
					drawBackdrop();
					background.drawFrame(graphics, 1, 88, 102, 0);
					background.drawFrame(graphics, 4, 88, 102, 0);
					buttonSprite.drawFrame(graphics, 6, 88, 102, 0);
					numberFont.setTextMode(0);
					smallFont.setTextMode(1);
					smallFont.drawText(messages[245], 88, 102 + layout.frameOffsetY(0, 1) + 0, 17);
					background.drawFrame(graphics, 10, 88, 102 + layout.frameOffsetY(0, 5), 0);
					if (!settings[5]) {
						background.drawFrame(graphics, 9, 88, 102 + layout.frameOffsetY(0, 6), 0);
					} else {
						background.drawFrame(graphics, 10, 88, 102 + layout.frameOffsetY(0, 6), 0);
					}
					smallFont.drawText(messages[246], 88, 102 + layout.frameOffsetY(0, 2) + 0, 17);
					smallFont.drawText(messages[247], 88, 102 + layout.frameOffsetY(0, 3) + 0, 17);
					if (!settings[6]) {
						background.drawFrame(graphics, 9, 88, 102 + layout.frameOffsetY(0, 7), 0);
					} else {
						background.drawFrame(graphics, 10, 88, 102 + layout.frameOffsetY(0, 7), 0);
					}
					smallFont.drawText(messages[248], 88, 102 + layout.frameOffsetY(0, 4), 17);
					background.drawFrame(graphics, 11, 88 + layout.frameOffsetX(0, 17), 102 + layout.frameOffsetY(0, 17) + 0, 0);
					numberFont.drawText(new StringBuffer().append("").append(itemCount).toString(), 88 + layout.frameOffsetX(0, 18),
							102 + layout.frameOffsetY(0, 18) + 0, 20);
					smallFont.drawText(messages[256], 88 + layout.frameOffsetX(0, 16), 102 + layout.frameOffsetY(0, 16) + 0, 20);
					drawNames(207, 210);
					break;
				case 1:
					if (previousState == 78) {
						setState(8);
					} else {
						setState(50);
					}
					stage = -1;
					redrawNeeded = false;
					break;
				default:
					break;
			}
			stage++;
			smallFont.setTextMode(0);
			// Flips the flag rather than clearing it, so stage 0 ends with no redraw pending,
			// while stage 1, which set it false, ends with a redraw pending and stage back at 0.
			redrawNeeded = !redrawNeeded;
		}
		// Highlight the active option
		if (settings[6]) {
			background.drawHighlight(10, graphics, 88, 102 + layout.frameOffsetY(0, 7), true);
			smallFont.drawText(messages[248], 88, 102 + layout.frameOffsetY(0, 4), 17);
		} else if (!settings[5]) {
			background.drawHighlight(10, graphics, 88, 102 + layout.frameOffsetY(0, 5), true);
			smallFont.drawText(messages[246], 88, 102 + layout.frameOffsetY(0, 2), 17);
		} else {
			background.drawHighlight(10, graphics, 88, 102 + layout.frameOffsetY(0, 6), true);
			smallFont.drawText(messages[247], 88, 102 + layout.frameOffsetY(0, 3), 17);
		}
		if (resumed) {
			resumed = false;
		}
	}

	/**
	 * Each mode shows five lines, with the ranges six apart; any difficulty2 other than 1 to 3
	 * shows nothing.
	 */
	private void showModeText() {
		if (difficulty2 == 2) {
			showTextRange(147, 5);
			return;
		}
		if (difficulty2 == 1) {
			showTextRange(153, 5);
			return;
		}
		if (difficulty2 == 3) {
			showTextRange(159, 5);
		}
	}

	private void updateScreen() {
		if (resumed) {
			drawBackground(false);
			if (stage == 1) {
				drawBannerWithArrow(3, 1);
			}
			// A zero phase length lets the timer check below request the next redraw as soon as
			// any time has passed.
			phaseDuration = 0L;
			// Restores the start time from the saved elapsed time, so a resume continues the phase
			// timer instead of restarting it.
			startTime = System.currentTimeMillis() - elapsedTime;

			if (stage > 3) {
				if (difficulty2 == 3) {
					smallFont.setTextMode(0);
					smallFont.drawText(messages[31], 88, 33, 17);
					smallFont.drawText(messages[32], 88, 58, 17);
				} else {
					smallFont.setTextMode(0);
					smallFont.drawText(messages[29], 88, 33, 17);
					smallFont.drawText(messages[30], 88, 58, 17);
				}
			}
		}

		if (stage < 0) stage = 0;
		if (redrawNeeded) {
			cursorIndex = -1;

			switch (stage) {

				case 0:     // Wipe the screen in, step by step
					graphics.setClip(0, 0, 176, 204);
					startTime = System.currentTimeMillis();
					drawBannerWithArrow(3, 1);
					phaseDuration = 0L;
					counters[0] = 0;
					counters[1] = 0;
					animFrame = 0;
					// Each call draws one wipe step and steps the stage back. Starting from 0,
					// steps 1 to 7 are drawn before the stage moves on.
					if (counters[2] <= 6) {
						drawBackground(false);
						setMessage("", 42);
						counters[2]++;
						drawWipe(0, 0, 176, 204, counters[2], false);
						stage--;
					}
					break;
			case 1:     // Build the result message
					counters[2] = 1;

					String result = messages[78];
					if (!gameOver) {
						// Round and cursorPos values 1 to 5 pick messages 79 to 83; any other
						// value picks message 84.
						switch (round) {
							case 1: result = result+messages[79]; break;
							case 2: result = result+messages[80]; break;
							case 3: result = result+messages[81]; break;
							case 4: result = result+messages[82]; break;
							case 5: result = result+messages[83]; break;
							default: result = result+messages[84]; break;
						}
						result = result + messages[85];

						switch (cursorPos) {
							case 1: result = result+messages[79]; break;
							case 2: result = result+messages[80]; break;
							case 3: result = result+messages[81]; break;
							case 4: result = result+messages[82]; break;
							case 5: result = result+messages[83]; break;
							default: result = result+messages[84]; break;
						}
						if (difficulty2 == 3) {
							result = result + messages[88];
						}  else {
							result = result + messages[86];
						}
					} else if (active3) {
						result = result+messages[79]+" "+messages[90]+messages[39];
					} else {
						result = messages[77]+messages[84]+" "+messages[90]+messages[39];
					}

					setMessage(result, 6);

					if (hasExtra)        setMessage(messages[89], 6);

					startTime = System.currentTimeMillis();
					phaseDuration = 7000L;
					break;

			case 2:
					setMessage("", 42);
					drawBackground(false);
					break;

			case 3:
					// Stays on this stage for as long as updateIntro returns true.
					if (updateIntro()) {
						setMessage("", 42);
						stage--;
					}
					break;

			case 4:
					drawBackground(false);
					setMessage("", 6);

					if (difficulty2 == 3) {
						smallFont.setTextMode(0);

						if (hasExtra) {
							smallFont.drawText(messages[31], 88, 33, 17);
							smallFont.drawText(messages[32], 88, 58, 17);
							break;
						}
						smallFont.drawText(messages[32], 88, 33, 17);
						break;
					}
					smallFont.setTextMode(0);
					smallFont.drawText(messages[29], 88, 33, 17);
					smallFont.drawText(messages[30], 88, 58, 17);
					break;
			case 5:     // Flash the prompt until the stage changes
					// Of every nine frames, four clear the prompt area and five draw the prompt,
					// which gives the flashing.
					if (frameCounter % 9 < 4) {
						graphics.setClip(0, 152, 176, smallFont.getHeight(1) + 4);
						drawBackground(false);
						graphics.setClip(0, 0, 176, 204);
					} else {
						smallFont.setTextMode(3);
						smallFont.drawText(messages[91], 88, 154,  17);
						smallFont.setTextMode(0);
					}

					// Together with the increment below, this holds the prompt on stage 5.
					stage--;
					break;

			default:
					resetRoundState();

					resetRound();

					if (difficulty2 == 3) {
						alphabet = pickWord();
						playerScores[0] = 0;
						playerScores[1] = 0;

						counters[0] = 0;
						counters[1] = 0;
						counters[2] = 1;
					}

					if (gameOver && active3) {
						setState(80);
						active3 = false;
					} else if (!gameOver && ((cursorPos == 1 && round == 1) || (cursorPos == 5 && round == 3))) {
						setState(80);
					} else if (difficulty2 == 3) {
						setState(62);
					} else {
						setState(63);
					}
					// Becomes 0 after the increment below, so the next screen starts from its
					// first stage.
					stage = -1;
					redrawNeeded = true;

					// Resets the wipe counter so the next wipe starts again from step 1.
					counters[2] = 0;
					break;
			}

			stage++;
			redrawNeeded = false;
		} else if (inputText.trim().length() > 0) {

			graphics.setClip(88 - spriteWidth(titleSprite, 0) / 2, 38 + spriteHeight(background, 22), spriteWidth(titleSprite, 0), 166 + spriteHeight(background, 22));
			drawDialog(true, 1, true);
			background.drawFrame(graphics, 22, 88, 38, 0);
			// Later drawing expects the full 176x204 clip, so every partial draw restores it.
			graphics.setClip(0, 0, 176, 204);

		} else if (stage > 0) {
			graphics.setClip(88 - spriteWidth(titleSprite, 0) / 2, 109 + titleSprite.frameOffsetY(0, 2) - 5, spriteWidth(titleSprite, 0), 204 - (109 + titleSprite.frameOffsetY(0, 2) - 5));
			drawBackground(false);
			background.drawFrame(graphics, 22, 88, 38, 0);
			graphics.setClip(0, 0, 176, 204);
		}

		// Saved so that a resume can rebuild startTime from it.
		elapsedTime = System.currentTimeMillis() - startTime;
		if ((System.currentTimeMillis() - startTime) > phaseDuration) {
			redrawNeeded = true;
		}

		updateText();
		drawNames(210, 208);
		resumed = false;
	}

	private void drawLetterRow() {

		if (redrawNeeded) {
			prepareBoard(0);
			drawTile(false, 11, 88, 124, 0, 0, 0);
			// Scores and counters are kept on a resume or at stage 1. Any other redraw starts a
			// fresh word.
			if (!resumed && stage != 1) {
				playerScores[0] = 0;
				playerScores[1] = 0;
				counters[0] = 0;
				counters[1] = 0;
				counters[2] = 1;
			}

			smallFont.setTextMode(0);
			redrawNeeded = false;
		}

		// Letter cells entered so far
		if (resumed) {
			bigFont.setTextMode(0);

			// Needs at least counters[0] characters in alphabet. Cells sit two pixels apart from x
			// = 11: with a 20-pixel tile, cell 3 starts at 11 + 3 * 22 = 77.
			for (int i = 0; i < counters[0]; i++) {

				tileSprite.drawFrame(graphics, 30, 11 + i * (spriteWidth(tileSprite, 30) + 2), 138, 0);

				bigFont.drawText(new StringBuffer().append("").append(alphabet.charAt(i)).toString().toUpperCase(),
					11 + i * (spriteWidth(tileSprite, 30) + 2) + (spriteWidth(tileSprite, 30) >> 1), 138 + (spriteHeight(tileSprite, 30) >> 1), 3);
			}
		}

		if (animateWord() || stage == 1) {
			playerPending = false;
			cpuReady = false;

			setState(69);
			stage = 0;
			redrawNeeded = true;
		}

		drawNames(210, 208);
	}

	private void updateGamePhase() {

		if (resumed) {

			showPanel(0);
			if (stage > 2)  	drawBannerWithArrow(3, 1);
			else	drawBanner(3);

			// On a resume, stage 4 waits for the timer instead of being replayed; every earlier
			// stage is stepped back so its setup runs again.
			if (stage == 4) 	redrawNeeded = false;
			else 					stage--;

			startTime = System.currentTimeMillis() - elapsedTime;
		}

		if (redrawNeeded) {
			switch (stage) {
			case 0:

					showPanel(0);
					drawBanner(3);
					cursorIndex = 2;

					if (!resumed) {

						if (difficulty2 == 2) {
							if (!gameOver) {
								acceptedText = selectClue(round, enteredText, choices);
							} else {
								// Keeps the index in 1 to 4. For example, 0 gives 2 and 2 gives 4.
								cycleIndex = ((cycleIndex + 1) % 4) + 1;
								acceptedText = selectClue(cycleIndex, enteredText, choices);
							}
						}  else if(difficulty2 == 3){
							if(cpuReady)
								acceptedText = currentEntry.substring(0,randomInRange(currentEntry.length()-1,currentEntry.length()+1)) ;
						}
					}
					if (difficulty2 == 2) {
						if(enteredText.length() == 0)
							setMessage(messages[59], 42);
						else if(enteredText.length() == 8)
							setMessage(messages[58], 42);
						else
							setMessage(messages[57], 42);
					} else {
						// The "p" or "c" prefix picks the player or the computer. Message 290 is
						// used while that side still has fewer than nine letters.
						String text = playerPending && enteredText.length() < 9 ? "p"+messages[290] :    cpuReady && acceptedText.length() < 9 ? "c"+messages[290]: (cpuReady ? "c":"p") + messages[291];
						setMessage(text, 42);
						// After the increment below this becomes stage 4, so modes other than
						// difficulty2 == 2 skip stages 1 and 2 and go to the default case once
						// 3200 ms have passed.
						stage = 3;
					}

					startTime = System.currentTimeMillis();
					phaseDuration = 3200L;
					break;

			case 1:
					counters[2] = 1;
					drawBanner(3);
					cursorIndex = 2;

					setMessage(messages[61], 42);

					phaseDuration = 5500L;
					break;

			case 2:
					drawBannerWithArrow(3,1);
					cursorIndex = -1;
					if (acceptedText.length() == 8)  setMessage(messages[63], 6);
					else                   setMessage(messages[62], 6);

					phaseDuration = 9000L;
					break;

			default:
					setMessage("", 42);
					// Keep playing while either side has fewer than nine letters
					if ( difficulty2 == 3 && ((playerPending && enteredText.length() < 9 ) || (cpuReady && acceptedText.length() < 9))) {
						if(gameOver) setState(38);
					    else advanceRound();

						enteredText = "";
						acceptedText = "";
						stage = -1;
						redrawNeeded = true;

					} else {
						setState(67);
						stage = -1;
						redrawNeeded = true;
					}

					counters[2] = 0;
			}
			stage++;
			redrawNeeded = false;
		}

		elapsedTime = System.currentTimeMillis() - startTime;
		if ((System.currentTimeMillis() - startTime) > phaseDuration)
			redrawNeeded = true;

		// Keeps showing the panel until the card animation has passed its last frame.
		if(stage >=3 && cardSprites[currentIndex].getCurrentFrame(0) < cardSprites[currentIndex].getLastFrame(0) + 1){
			showPanel(1);
		}

		// Limits the banner redraw to the band from y = 38 to y = 124.
		graphics.setClip(0, 38, 176, 86 );
		if(stage > 2){
			drawBannerWithArrow(3,1);
		 }else drawBanner(3);

			graphics.setClip(0, 0, 176, 204);

		updateText();
		drawNames(210, 208);
		resumed = false;
	}
}
