/*
 * Runs the screens of a number-card puzzle on a Nokia full-screen canvas, with all game state kept
 * in static fields shared by the key handler and the screen methods. The player builds equations
 * from six cards shown beside a target value. handleKey2 moves focus between the first operand,
 * the operator and the second operand, and cycles each one through the free cards or through four
 * operators. It clears an operator that would give a product above 9999 or an inexact division,
 * and on confirm it stores the result as a new card; undo restores the last step. Each screen
 * method repaints fully while firstFrame is set, then does only incremental or timed work
 * afterwards; redrawNeeded marks a repaint that keeps the current progress.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public final class WordGameCanvas extends FullCanvas  implements Runnable
{
	public static int textWidth;

	public static int pendingAction;

	public static char[] textBuffer=new char[100];

	public static int lastKey = -1;

	public static int[] crcTable=new int[256];

	public static int measureMode;

	public static int boundsMinY;
	public static int boundsMaxX;
	public static int boundsMaxY;

	/**
	 * Set for a repaint that must keep progress; the screen methods use it to skip their resets,
	 * and they clear it once they have drawn.
	 */
	public static boolean redrawNeeded;

	public static int hintCount;

	public static int cursorCol,
	mode;

	public static Object[] frameImages;

	/**
	 * When true, the next update call of a screen does its full draw or its next phase step;
	 * screen methods clear it after that step.
	 */
	public static boolean firstFrame;

	public static boolean isDownPressed;

	/** When set, all dialog lines are drawn at once instead of word by word. */
	public static boolean isMenuOpen;

	public static boolean isGameOver;

	public static boolean computerWon;

	public static String[] wordList;

	public static int[] counters;

	/** Number of characters of the current dialog line already shown. */
	public static int scrollPos;

	public static int[] bestScores;

	/** Time of last change in game state. */
	public static long stateStartTime;

	/** Time elapsed since last change in game state. */
	public static long elapsedTime;

	public static int focusIndex;

	public static int hintsLeft;

	/** The equations solved so far, as text. */
	public static String[] answerWords;

	public static int solvedCount;
	public static int targetIndex;
	public static int bonusIndex;

	public static int pendingAction3;

	public static int roundType;

	/**
	 * Index of a second highlighted menu badge; drawBoard resets it to -1 on every full draw that
	 * is not a redraw.
	 */
	public static int hintLevel;
	public static int attemptLimit;

	/**
	 * Step counter for the timed messages of updateResultScreen; the default case sets it to -1 so
	 * that the increment that follows leaves it at 0.
	 */
	public static int phase;

	/**
	 * Used by updateResultScreen as a time limit in milliseconds: once this much time has passed
	 * since stateStartTime, firstFrame is set again.
	 */
	public static long blinkCounter;

	/**
	 * Set by key 18 during play; while it is set, handleKey2 treats keys as choices in the
	 * end-game dialog.
	 */
	public static boolean gameOver2;
	/**
	 * Scratch card index for the cyclic scans over the 11 card slots; it keeps the last card
	 * reached, which handleKey2 copies into firstIndex.
	 */
	public static int frame;
	/**
	 * Compared with targetValue in updateResultScreen and updateDialogScreen; index 0 and index 1
	 * choose which message and which badge are shown.
	 */
	public static int[] choices;

	/** The values shown on the cards. */
	public static int[] cardValues;
	/**
	 * Per card slot, true when the card can be picked as an operand. Slots 0 to 5 are the starting
	 * cards, and slots 6 to 10 take results in solving order. Because of this, cellLocked[9] and
	 * cellLocked[10] also show whether the fourth and fifth results exist.
	 */
	public static boolean[] cellLocked;
	/**
	 * Whether the first operand, the operator and the second operand (indices 0 to 2) have been
	 * chosen for the pending equation.
	 */
	public static boolean[] cellFilled;

	public static boolean clipPending;

	/** The symbols that enables calculation */
	public static char[] operators;

	/** Point to the numbers and symbols that make up the equation */
	public static int[] cellIndices;

	/**
	 * Focused part of the equation: 0 is the first operand, 1 the operator and 2 the second
	 * operand, clamped to this range.
	 */
	public static int charIndex;
	/**
	 * Per solved equation, the two card slots it used, so that undo can make them selectable
	 * again.
	 */
	public static int[][] grid;
	/**
	 * Menu entries that stay blocked while unlockedFlags[7] (for index 0) or unlockedFlags[8] (for
	 * index 1) is false.
	 */
	public static int[] blockedSlots;

	public static int attempts2;
	public static boolean[] unlockedFlags;

	public static int commandId;

	/**
	 * Newly and previously highlighted cards, kept so that a redraw can repaint just those two.
	 */
	public static int firstIndex;
	public static int activeKey;
	public static boolean forceRedraw;

	public static boolean isFlashing;
	public static long currentTime;

	/** Index of the dialog line being revealed. */
	public static int dialogLine;

	/**
	 * Toggled by the left and right keys in the end-game dialog; confirm restarts the game when it
	 * is true and resumes the board when it is false.
	 */
	public static boolean frameDone;

	public static boolean canControl;

	/** Dialog lines. */
	public String[] dialogLines;

	/** Number of available dialog lines. */
	public static int lineCount;

	public static int targetValue;

	public static char[] imageBuffer;

public static Object[] badgeSprites;

public static Object[][] animationData;

public static Object[] boardSprites;

public static Object[] buttonSprites;

public static Object[] textSprites;

public static Object[] decorLayer;

public static Object[] digitSprite;

public static Object[] hudLayer;


/** String index of the description of each menu entry. */
public static final int[] menuKeyCodes;

/** Currently selected menu entry. */
public static int bufferSize;

/** Previously selected menu entry. */
public static int bufferOffset;

public static boolean fullUnlocked;

public static String playerName2;

public static int[] cardX;

public static Graphics canvasGraphics;

public static int screenId;

public static int lineSpacing;

public static String[] strings;


	/**
	 * Selects the first two free cards as operands and the first operator.
	 */
	private static void selectNextFreeSlots()
	{
		frame = 0;
		while (!cellLocked[frame]) {
			frame = (frame + 1) % 11;
		}
		cellIndices[0] = frame;
		frame = (frame + 1) % 11;
		while (!cellLocked[frame]) {
			frame = (frame + 1) % 11;
		}
		cellIndices[2] = frame;
		cellIndices[1] = 0;
	}

	/**
	 * Handles a game action while playing or in the end-game dialog.
	 */
	private void handleKey2(int keyCode)
	{
		// When an operand is chosen, the search steps by one card in the chosen direction; adding
		// 10 modulo 11 steps back, for example from slot 0 to slot 10. Unselectable cards are
		// skipped, and so is the card held by the other operand. Result slots that have been
		// filled take part in this, so earlier results can feed later equations.
		if (!gameOver2) {
			if (!isGameOver) {
				if (keyCode == 3 || keyCode == 13) {
					try {
						playSound(11);
						cellFilled[charIndex] = true;
						if (charIndex == 0) {
							// Once the fourth result exists, choosing this operand before any
							// operator has been chosen drops the other operand.
							if (cellLocked[9]) {
								if (!cellFilled[1] && cellIndices[2] != -1) {
									cellIndices[2] = -1;
									cellFilled[2] = false;
								}
							}
							frame = (cellIndices[charIndex]+10)%11;
							while ((!cellLocked[frame])) {
								frame=(frame+10)%11;
							}
							if (cellIndices[2] == frame) { //skip the card taken by the other operand
								frame=(frame+10)%11;
								while ((!cellLocked[frame])) {
									frame=(frame+10)%11;
								}
							}
							cellIndices[0] = frame;
						} else if (charIndex == 1) {
							// The operator index steps backward through 0 to 3; adding 4 before
							// the modulo turns -1 into 3.
							cellIndices[charIndex] = (--cellIndices[charIndex]+4)%4; //jump only between 0-3 positions
						} else if (charIndex == 2) {
							if (cellLocked[9]) {
								if (!cellFilled[1] && cellIndices[0] != -1) {
									cellIndices[0] = -1;
									cellFilled[0] = false;
								}
							}
							frame = (cellIndices[charIndex]+10)%11;
							while ((!cellLocked[frame])) {
								frame=(frame+10)%11;
							}
							if (frame == cellIndices[0]) { //skip the card taken by the other operand
								frame=(frame+10)%11;
								while ((!cellLocked[frame])) {
									frame=(frame+10)%11;
								}
							}
							cellIndices[2] = frame;
						}

						// While the operator is focused no card is highlighted; otherwise the old
						// highlight moves to activeKey and the new card to firstIndex.
						if (charIndex == 1) {
							firstIndex = activeKey = -1;
						} else {
							activeKey = firstIndex;
							firstIndex = frame;
						}

						//Check if first value * second value isn't over 9999, if it is clear the operator
						if (cellIndices[1] > -1 && operators[cellIndices[1]] == '*' && cellIndices[0] >
							-1 && cellIndices[2] > -1 && cardValues[cellIndices[0]] * cardValues[cellIndices[2]] > 9999) {
							cellFilled[1] = false;
							forceRedraw = true;
						}
						// The zero check comes first so that the later division can never divide
						// by zero. For 7 / 2 the test gives 7 / 2 * 2 = 6, which is not 7, so the
						// operator is cleared; 8 / 2 is kept.
						if (cellIndices[1] > -1 && operators[cellIndices[1]] == '/' && cellIndices[0] >
							-1 && cellIndices[2] > -1 && (cardValues[cellIndices[2]] == 0 || cardValues
							[cellIndices[0]] < cardValues[cellIndices[2]] || cardValues[cellIndices[0]] /
							cardValues[cellIndices[2]] * cardValues[cellIndices[2]] != cardValues[cellIndices[0]]))        {
								if (cellLocked[9]) {
									if (cardValues[cellIndices[0]] < cardValues[cellIndices[2]]) {
									}
								}
							cellFilled[1] = false;
							forceRedraw = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else if (keyCode == 9 || keyCode == 14) {
					try {
						playSound(11);
						cellFilled[charIndex] = true;
						if (charIndex == 0) {
							if (cellLocked[9]) {
								if (!cellFilled[1] && cellIndices[2] != -1) {
									cellIndices[2] = -1;
									cellFilled[2] = false;
								}
							}
							frame = (cellIndices[charIndex]+1)%11;
							while ((!cellLocked[frame])) {
                                                        frame=(frame+1)%11;
							}
							if (cellIndices[2] == frame) { //skip the card taken by the other operand
								frame=(frame+1)%11;
								while ((!cellLocked[frame])) {
                                                                         frame=(frame+1)%11;
								}
							}
							cellIndices[0] = frame;
						} else if (charIndex == 1) {
							// The forward step wraps from operator 3 back to 0.
							cellIndices[charIndex] = ++cellIndices[charIndex]%4;
						} else if (charIndex == 2) {
							if (cellLocked[9]) {
								if (!cellFilled[1] && cellIndices[0] != -1) {
									cellIndices[0] = -1;
									cellFilled[0] = false;
								}
							}
							frame = (cellIndices[charIndex]+1)%11;
							while ((!cellLocked[frame])) {
                                                        frame=(frame+1)%11;
							}
							if (frame == cellIndices[0]) { //skip the card taken by the other operand
								frame=(frame+1)%11;
								while ((!cellLocked[frame])) {
                                                                         frame=(frame+1)%11;
								}
							}
							cellIndices[2] = frame;
						}

						if (charIndex == 1) {
							firstIndex = activeKey = -1;
						} else {
							activeKey = firstIndex;
							firstIndex = frame;
						}

						//Check if first value * second value isn't over 9999, if it is clear the operator
						if (cellIndices[1] > -1 && operators[cellIndices[1]] == '*' && cellIndices[0] >
							-1 && cellIndices[2] > -1 && cardValues[cellIndices[0]] * cardValues[cellIndices[2]] > 9999) {
							cellFilled[1] = false;
							forceRedraw = true;
						}
						if (cellIndices[1] > -1 && operators[cellIndices[1]] == '/' && cellIndices[0] >
							-1 && cellIndices[2] > -1 && (cardValues[cellIndices[2]] == 0 || cardValues
							[cellIndices[0]] < cardValues[cellIndices[2]] || cardValues[cellIndices[0]] /
							cardValues[cellIndices[2]] * cardValues[cellIndices[2]] != cardValues[cellIndices[0]])) {
								if (cellLocked[9]) {
									if (cardValues[cellIndices[0]] < cardValues[cellIndices[2]]) {
									}
								}
							cellFilled[1] = false;
							forceRedraw = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else if (keyCode == 5 || keyCode == 15) {
					playSound(14);
					charIndex--;
					if (charIndex < 0) {
						charIndex = 0;
					}
					activeKey = cellIndices[2];
					firstIndex = cellIndices[0];
					forceRedraw = true;
				}
				else if (keyCode == 7 || keyCode == 16) {
					playSound(14);
					charIndex++;
					if (charIndex > 2) {
						charIndex = 2;
					}
					activeKey = cellIndices[0];
					firstIndex = cellIndices[2];
					forceRedraw = true;
				}
				else if (keyCode == 6 || keyCode == 17) {
					// Confirm moves focus toward the second operand. At the last part it commits
					// only when all three parts are chosen; with only the operands chosen it jumps
					// to the operator.
					if (charIndex < 2) {
						charIndex++;
					}
					else if (charIndex == 2) {
						if (cellFilled[0] && cellFilled[1] && cellFilled[2]) {
							// The value in index 11 becomes the card in the next result slot. For
							// example, with cards 6 and 4 and the operator *, answerWords gets
							// "6*4=24".
							cardValues[6+solvedCount] = cardValues[11]; //show solution after selection
							cellLocked[6+solvedCount] = true; //avoid changing card
							// Slot 10 was just locked on the confirm that fills it, so for the
							// fifth equation the operands stay selectable and solvedCount does not
							// advance.
							if (!cellLocked[10]) {
                                                        playSound(5);
							cellLocked[cellIndices[0]] = false;
							cellLocked[cellIndices[2]] = false;
							//remember cards
							grid[solvedCount][0] = cellIndices[0];
							grid[solvedCount][1] = cellIndices[2];
							answerWords[solvedCount] = "" + cardValues[cellIndices[0]] + operators[cellIndices[1]] + cardValues[cellIndices[2]] + "=" + cardValues[11];
							solvedCount++;
							charIndex = 0;

							// Its operand picks are replaced by -1 just below; what remains is the
							// card left in frame.
							selectNextFreeSlots();

							cellFilled[0] = false;
							cellFilled[1] = false;
							cellFilled[2] = false;
							cellIndices[0] = -1;
							cellIndices[1] = -1;
							cellIndices[2] = -1;
							}
							activeKey = firstIndex;
							firstIndex = 6+solvedCount - 1;
							forceRedraw = true;
						}
						else if (cellFilled[0] && cellFilled[2]) {
							charIndex = 1;
						}
					}
				} else if (keyCode == 1) {
					//undo the last solved equation
					if (solvedCount > 0) {
						solvedCount--;
						answerWords[solvedCount] = "";
						cellLocked[grid[solvedCount][0]] = true;
						cellLocked[grid[solvedCount][1]] = true;
						firstIndex = grid[solvedCount][0];
						activeKey = grid[solvedCount][1];
						grid[solvedCount][0] = 0;
						grid[solvedCount][1] = 0;
						cellLocked[6 + solvedCount] = false;
						cardValues[6 + solvedCount] = -1;

						selectNextFreeSlots();

						cellFilled[0] = false;
						cellFilled[1] = false;
						cellFilled[2] = false;
						cellIndices[0] = -1;
						cellIndices[1] = -1;
						cellIndices[2] = -1;
						// The full repaint flags are set because several cards change at once.
						clipPending = true;

						charIndex = 0;
						firstFrame = true;
						redrawNeeded = true;
					}
				}
				else if (keyCode == 18) {
					gameOver2 = true;
					isDownPressed=true;
				}

			}
			else if (keyCode == 6 || keyCode == 17) {
				// Once the game is over, confirm jumps the board animation of sprite 5 to its last
				// frame.
				setAnimationFrame(boardSprites, 5, getLastFrameIndex(boardSprites, 5));
			}
		}
		else { //end game select option
			if (keyCode == 6 || keyCode == 17 || keyCode == 18) {
				// If the player confirms with frameDone set, a new game starts on screen 57.
				// Otherwise the last result slot is freed and play goes back to the board, with
				// computerWon and isFlashing set.
				if (frameDone) {
					//reset game
					playSound(15);
					startNewGame();
					stateStartTime = currentTime;
					changeScreen(57);
					phase = 0;
					blinkCounter = 0;
					firstFrame = true;
					gameOver2 = false;
					isDownPressed=true;
				} else {
					if (cellLocked[10]) {
						cellLocked[10] = false;
					}
					gameOver2 = false;
					computerWon = true;
					isDownPressed=true;
					isFlashing=true;
				}
			} else if (keyCode == 3 || keyCode == 13 || keyCode == 9 || keyCode == 14) {
				frameDone = !frameDone;
			}
		}
	}

	/**
	 * Updates result screen prompt after player concludes game.
	 */
	private void updateResultScreen()
	{
		// Each timed step runs once when firstFrame is set. The default case sets firstFrame to
		// false, and the toggle after the switch flips it back to true, so the next screen starts
		// at once; cases 1 and 2 leave it false until blinkCounter runs out.
		if (firstFrame) {

			commandId = 4;
			if (redrawNeeded) {
				drawStartMenu();
				drawBanner(3);
				// Moves the start time back by the time already elapsed, so a repaint resumes the
				// timer instead of restarting it.
				stateStartTime = System.currentTimeMillis() - elapsedTime;
			}

			switch (phase) {
				// Case 0 falls into case 1, so the first call draws the menu and the banner and
				// sets the first message together.
				case 0:
					drawStartMenu();
					drawBanner(3);
					phase++;
				case 1:
					// The message depends on which of the two choices matches targetValue: both,
					// only the second, only the first, or neither.
					if (choices[0] == targetValue && choices[1] == targetValue) {
						setMessage(strings[101], 24);
					}
					else if (choices[0] != targetValue && choices[1] == targetValue) {
						setMessage(""+strings[102]+wordList[targetIndex].toUpperCase()+strings[103], 24);
					}
					else if (choices[0] == targetValue && choices[1] != targetValue) {
						if (fullUnlocked) {
							setMessage(""+strings[102]+wordList[bonusIndex].toUpperCase()+strings[103], 24);
						}
						else {
							setMessage(""+strings[102]+playerName2.toUpperCase()+strings[103], 24);
						}
					}
					else if (choices[0] != targetValue && choices[1] != targetValue) {
						setMessage(strings[104], 24);
					}
					stateStartTime = System.currentTimeMillis();
					blinkCounter = 5000;
					break;
				// stateStartTime is not reset here, so the 8000 ms limit counts from the start of
				// case 1. After the 5000 ms of case 1, this message stays for about 3 more
				// seconds.
				case 2:
					drawBanner(3);
					if (choices[1] == targetValue) {
						setMessage(""+strings[105]+wordList[targetIndex].toUpperCase()+strings[106], 24);
					}
					else {
						setMessage(strings[107], 24);
					}
					blinkCounter = 8000;
					break;
				default:
					changeScreen(screenId+1);
					stateStartTime = System.currentTimeMillis();
					phase = -1;
					counters[2] = 0;
					firstFrame = false;
					break;
			}
			firstFrame = !firstFrame;
			phase++;
		}
		elapsedTime = System.currentTimeMillis() - stateStartTime;

		if (System.currentTimeMillis() - stateStartTime > blinkCounter) {
			firstFrame = true;
		}
		paintText();
		drawSoftKeys(210, 208);

		redrawNeeded = false;
	}

	/**
	 * Draws the cards and the dialog box, and reveals the dialog lines word by word.
	 */
	private void updateDialogScreen()
	{
		if (firstFrame) {
			dialogLine = 0;
			drawStartMenu();
			commandId = -1;
			drawBanner(0);
			// Card i is drawn at x = 1 + i * (w - 1), where w is the card width, so neighbouring
			// cards overlap by one pixel; its value is centred in the card.
			for (int i = 0; i < 6; i++) {
				drawSprite(boardSprites, canvasGraphics, 1, 1 + i * (measureWidth(boardSprites, 1) - 1), 6, 0);
				drawText(digitSprite, "" + cardValues[i],
						1 + i * (measureWidth(boardSprites, 1) - 1) + (measureWidth(boardSprites, 1) - 1 >> 1) + 1, 6 + (measureHeight(boardSprites, 6) >> 1), 3);
			}
			drawSprite(boardSprites, canvasGraphics, 6, 99, 6, 0);
			setFontIndex(digitSprite, 3);
			drawText(digitSprite, "" + targetValue, 112, 6 + (measureHeight(boardSprites, 6) >> 1), 3);
			setFontIndex(digitSprite, 0);
			stateStartTime = System.currentTimeMillis();
			canvasGraphics.setColor(16777215);
			// White note panel with a blue border; nine ruled lines are drawn 8 px apart, from y =
			// 52 to y = 116.
			canvasGraphics.fillRect(50, 42, 70, 80);
			canvasGraphics.setColor(24575);
			canvasGraphics.drawRect(50, 42, 70, 80);
			canvasGraphics.setColor(11730942);
			for (int i = 0; i < 9; i++) {
				canvasGraphics.drawLine(53, 52 + i * 8, 114, 52 + i * 8);
			}
			drawSprite(badgeSprites, canvasGraphics, choices[1] == targetValue ? targetIndex + 5 : 3, 55, 42 - (measureHeight(badgeSprites, 5) >> 1), 0);
			drawSoftKeys(207, 210);
			stateStartTime = System.currentTimeMillis();
			counters[2] = 0;
			firstFrame = false;
			if (!redrawNeeded) {
				isMenuOpen = false;
			}
		}
		// With isMenuOpen set, every line is drawn at once and stateStartTime is not renewed, so
		// the switch to screen 60 comes 5 s after the first draw.
		if (isMenuOpen) {
			for (int i = 0; i < lineCount; i++) {
				drawText(hudLayer, dialogLines[i].replace(' ', '\0'), 57, 42 + measureHeight(badgeSprites, 5) + i * (getTileHeight(hudLayer, 2) + 4), 20);
			}
		}
		else if (counters[2] == 0 && System.currentTimeMillis() - stateStartTime > 300L) {
			stateStartTime = System.currentTimeMillis();
			if (counters[2] == 0) {
				if (dialogLine < lineCount) {
					//advance to the next word of the current line
					if (scrollPos < dialogLines[dialogLine].length()) {
						// Finds the next space after scrollPos. For "AB CD" starting at 0, the
						// search finds a space at 2, so "AB" is drawn and scrollPos becomes 3. The
						// next search finds no space, so the whole line is drawn and scrollPos
						// reaches 6, which moves on to the next line.
						int spacePos = dialogLines[dialogLine].substring(scrollPos, dialogLines[dialogLine].length() - 1).trim().indexOf(' ');
						if (spacePos > 0) {
							scrollPos += spacePos;
						}
						else {
							scrollPos = dialogLines[dialogLine].length();
						}
					}
					if (scrollPos > dialogLines[dialogLine].length()) {
						scrollPos = dialogLines[dialogLine].length();
					}
					drawText(hudLayer, dialogLines[dialogLine].substring(0, scrollPos++).replace(' ', '\0'), 57, 42 + measureHeight(badgeSprites, 5) + dialogLine * (getTileHeight(hudLayer, 2) + 4), 20);
				}
				else {
					// All lines are shown, so counters[2] = 1 stops further reveal ticks.
					counters[2] = 1;
					scrollPos = 0;
				}
				if (dialogLine < lineCount && scrollPos >= dialogLines[dialogLine].length()) {
					dialogLine++;
					scrollPos = 0;
				}
			}
		}
		if (System.currentTimeMillis() - stateStartTime > 5000L) {
			changeScreen(60);
			phase = 0;
			counters[2] = 0;
			counters[1] = 0;
			firstFrame = true;
		}
		drawSoftKeys(210, 208);
		if (redrawNeeded) {
			redrawNeeded = false;
		}
	}

	/**
	 * Draws the grid of menu badges and the description of the selected entry.
	 */
	private static void drawBoard()
	{
		if (firstFrame) {
			drawBackground();

			setFontIndex(textSprites, 0);
			drawText(textSprites, strings[44], 64, 8, 3);

			if (!redrawNeeded) {
				hintLevel = -1;
			}

			// Badge n sits in row n / 4 and column n % 4, at x = 12 + column * (w + 10) and y = 20
			// + row * (h + 10). Entry 5, for example, is in row 1, column 1.
			canvasGraphics.setClip(0, 17, 128, (measureHeight(badgeSprites, 5) + 10) * 2);
			drawBackground();
			canvasGraphics.setClip(0, 0, 128, 128);
			for (int j=0; j<2; j++) {
				for (int i=0; i<4; i++) {
					if (4 * j + i < 8) {
						drawSprite(badgeSprites, canvasGraphics, 5 + (4 * j + i), 12 + i * (measureWidth(badgeSprites, 5) + 10), 20 + j * (measureHeight(badgeSprites, 5) + 10), 0);
						// Sprite 0 is drawn over each badge as its plain frame, and sprite 1 marks
						// the selected entry and the hintLevel entry.
						drawSprite(badgeSprites, canvasGraphics, 0, 12 + i * (measureWidth(badgeSprites, 5) + 10), 20 + j * (measureHeight(badgeSprites, 5) + 10), 0);
						if (4 * j + i == bufferSize) {
							drawSprite(badgeSprites, canvasGraphics, 1, 12 + i * (measureWidth(badgeSprites, 5) + 10), 20 + j * (measureHeight(badgeSprites, 5) + 10), 0);
						}
						if (4 * j + i == hintLevel) {
							drawSprite(badgeSprites, canvasGraphics, 1, 12 + i * (measureWidth(badgeSprites, 5) + 10), 20 + j * (measureHeight(badgeSprites, 5) + 10), 0);
						}
					}
				}
			}

			setFontIndex(textSprites, 0);

			firstFrame = false;
			redrawNeeded = false;
		}
		else {
			canvasGraphics.setClip(0, 17, 128, (measureHeight(badgeSprites, 5) + 10) * 2);
			canvasGraphics.setClip(0, 0, 128, 128);
			for (int j=0; j<2; j++) {
				for (int i=0; i<4; i++) {
					if (4 * j + i < 8) {
						//only repaint the newly and the previously selected badge
						if (4 * j + i == bufferSize || 4 * j + i == bufferOffset) {
							if (4 * j + i == bufferSize) {
								drawSprite(badgeSprites, canvasGraphics, 1, 12 + i * (measureWidth(badgeSprites, 5) + 10), 20 + j * (measureHeight(badgeSprites, 5) + 10), 0);
							}
							else {
								drawSprite(badgeSprites, canvasGraphics, 0, 12 + i * (measureWidth(badgeSprites, 5) + 10), 20 + j * (measureHeight(badgeSprites, 5) + 10), 0);
							}
						}
					}
				}
			}
		}

		// The description of the selected entry is wrapped into a 118 px wide area and drawn into
		// the panel under the grid.
		imageBuffer = wrapText(buttonSprites, (strings[menuKeyCodes[bufferSize]].toUpperCase()), 118, getTileHeight(buttonSprites, 0));
		canvasGraphics.setColor(105, 60, 174);
		// The panel height fits five text lines of tile height plus lineSpacing.
		canvasGraphics.fillRect(0, 113 - (getTileHeight(buttonSprites, 0) + lineSpacing) * 5, 128, (getTileHeight(buttonSprites, 0) + lineSpacing) * 5 + 5);
		drawFormattedText(buttonSprites, canvasGraphics, (strings[menuKeyCodes[bufferSize]].toUpperCase()).getBytes(), imageBuffer, 3, 93, 0, -1, 6);
		// A blocked entry that is still locked shows soft key 210 in place of 211.
		if ((!unlockedFlags[7] && bufferSize == blockedSlots[0]) || (!unlockedFlags[8] && bufferSize == blockedSlots[1])) {
			drawSoftKeys(210, 206);
		}
		else {
			drawSoftKeys(211, 206);
		}

		// The lock icon of each blocked entry is drawn 4 px further from its normal spot while
		// that entry is selected.
		if (blockedSlots[0] == bufferSize) {
			if (!unlockedFlags[7]) {
				drawSprite(frameImages, canvasGraphics, 0, 112 - (measureWidth(badgeSprites, 5) >> 1), 40 - measureHeight(badgeSprites, 5) - 4 - 4, 0);
			}
		} else {
			if (!unlockedFlags[7]) {
				drawSprite(frameImages, canvasGraphics, 0, 112 - (measureWidth(badgeSprites, 5) >> 1), 40 - measureHeight(badgeSprites, 5) - 4, 0);
			}
		}
		if (blockedSlots[1] == bufferSize) {
			if (!unlockedFlags[8]) {
				drawSprite(frameImages, canvasGraphics, 0, 112 - (measureWidth(badgeSprites, 5) >> 1), 48, 0);
			}
		} else {
			if (!unlockedFlags[8]) {
				drawSprite(frameImages, canvasGraphics, 0, 112 - (measureWidth(badgeSprites, 5) >> 1), 44, 0);
			}
		}
	}

	/**
	 * Draws the summary screen with both portraits and their names.
	 */
	private static void drawSummary()
	{
		if (firstFrame) {
			clearScreen(0);
			drawFrameBackground();

			// On a full draw that is not a redraw, counters[1], the down-key flag and the
			// game-over flag are reset.
			if (!redrawNeeded) {
				counters[1] = 0;
				isDownPressed = true;
				isGameOver = false;
			}

			// Unless canControl is set, the opponent index is taken from cardX at attempts2.
			if (!canControl) {
				targetIndex = cardX[attempts2];
			}

			setFontIndex(textSprites, 0);
			drawText(textSprites, strings[47], 64, 8, 3);

			// Positions come from offsets of decorLayer sprite 0, measured from the screen centre
			// (64, 64); entries 2 and 4 place the portraits, 3 and 5 the names, and 6 an extra
			// frame.
			drawSprite(animationData[bonusIndex], canvasGraphics, 0, 64 + getSpriteX(decorLayer, 0, 2) + (measureWidth(frameImages, 12) >> 1), 64 + getSpriteY(decorLayer, 0, 2) + measureHeight(frameImages, 12), 0);
			drawSprite(frameImages, canvasGraphics, 12, 64 + getSpriteX(decorLayer, 0, 2) + (measureWidth(frameImages, 12) >> 1), 64 + getSpriteY(decorLayer, 0, 2) + measureHeight(frameImages, 12), 0);

			drawSprite(animationData[targetIndex], canvasGraphics, 0, 64 + getSpriteX(decorLayer, 0, 4) + (measureWidth(frameImages, 12) >> 1), 64 + getSpriteY(decorLayer, 0, 4) + measureHeight(animationData[targetIndex], 0), 0);
			drawSprite(frameImages, canvasGraphics, 12, 64 + getSpriteX(decorLayer, 0, 4) + (measureWidth(frameImages, 12) >> 1), 64 + getSpriteY(decorLayer, 0, 4) + measureHeight(animationData[targetIndex], 0), 0);
				drawSprite(frameImages, canvasGraphics, 11, 64 + getSpriteX(decorLayer, 0, 6), 64 + getSpriteY(decorLayer, 0, 6), 0);

			setFontIndex(buttonSprites, 0);
			drawText(buttonSprites, (playerName2.toUpperCase()), 64 + getSpriteX(decorLayer, 0, 3), 64 + getSpriteY(decorLayer, 0, 3), 20);
			drawText(buttonSprites, (wordList[targetIndex].toUpperCase()), 64 + getSpriteX(decorLayer, 0, 5), 64 + getSpriteY(decorLayer, 0, 5), 20);
			drawSoftKeys(207, 206);

			setFontIndex(buttonSprites, 0);

			firstFrame = false;
		}
		redrawNeeded = false;
	}

	/**
	 * Draws the message list for the current round type.
	 */
	private void drawMenuIcon()
	{
		// Round types 1 to 3 select string blocks starting six apart. Any other round type draws
		// nothing.
		if (roundType == 2) {
			drawMessageList(147, 2);
		} else if (roundType == 1) {
			drawMessageList(153, 2);
		}
		else if (roundType == 3) {
			drawMessageList(159, 2);
		}
		if (redrawNeeded) {
			redrawNeeded = false;
		}
	}

}
