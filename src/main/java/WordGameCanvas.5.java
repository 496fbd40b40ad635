/*
 * Draws the staged screens of a round-based word and number game on a 128x128 canvas, with all
 * game state kept in static fields. The stepwise methods use counters[1] as the stage and
 * counters[0] as the step within it. Each call draws one step, and the method returns true once
 * its sequence is done, resetting both counters. redrawNeeded and firstFrame ask for parts to be
 * repainted in full. setMessage fills markers in a hint and wraps it; paintText then reveals that
 * hint two characters per call, in blocks of three lines.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public final class WordGameCanvas extends FullCanvas implements Runnable {
	public static int textWidth;
	public static int pendingAction;
	public static int lastKey = -1;
	public static int pendingAction2 = -1;
	public static int[] crcTable = new int[256];
	public static int measureMode;
	public static int boundsMinX;
	public static int boundsMinY;
	public static int boundsMaxX;
	public static int boundsMaxY;
	public static long lastTickTime;
	public static boolean redrawNeeded;
	public static boolean repaintNeeded;
	public static int hintCount;
	public static int cursorCol;
	public static int mode;
	public static int boardHeight;
	public static boolean firstFrame;
	public static boolean bonusAwarded;
	public static boolean finished;
	public static String[] wordList;
	/**
	 * Index 1 is the stage of the running sequence and index 0 is its step. runRoundIntro,
	 * updateStartScreen and revealAnswerLetters share these two counters, and both reset methods
	 * set them to 0.
	 */
	public static int[] counters;
	/**
	 * Number of hint characters revealed so far; paintText counts it up to hintText.length().
	 */
	public static int scrollPos;
	/**
	 * Left x of the hint text, taken from the inset that setMessage picks.
	 */
	public static int rowIndex;
	public static int[] cursorPos;
	public static int[] bestScores;
	public static String playerName;
	public static String inputText;
	public static String[] answerWords;
	public static int solvedCount;
	public static int targetIndex;
	public static int[] cooldowns;
	public static int attempts;
	public static int roundType;
	/**
	 * Index of the wrapped hint line that paintText is revealing; it goes back to 0 in setMessage.
	 */
	public static int attemptLimit;
	public static String hintText;
	public static int frame;
	public static int[] choices;
	public static int[] cardValues;
	public static boolean[] cellLocked;
	public static boolean[] cellFilled;
	public static boolean clipPending;
	public static int[] cellIndices;
	public static int charIndex;
	public static int[][] grid;
	public static boolean hasBonus2;
	public static int bonus;
	public static int commandId;
	public static boolean isInputLocked;
	/**
	 * Offset in hintText where the line being revealed starts.
	 */
	public int scoreLimit;
	public static int dialogLine;
	public int cameraY;
	public static int targetValue;
	public static int guessValue;
	public static String answerWord2;
	public static boolean isExitRequested;
	/**
	 * Result of wrapText: element 0 is read as the line count, and element 2k+1 as the end offset
	 * of line k.
	 */
	public static char[] imageBuffer;
	public static Object[] badgeSprites;
	public static Object[][] animationData;
	public static Object[] backgroundLayer;
	public static Object[] backgroundSprites;
	public static Object[] boardSprites;
	public static Object[] bannerSprites;
	public static Object[] buttonSprites;
	public static Object[] textSprites;
	public static Object[] digitSprite;
	public static boolean fullUnlocked;
	public static String playerName2;
	public static Graphics canvasGraphics;
	public static int screenId;
	public static int lineSpacing;
	public static String[] strings;
	public static boolean hardMode2;
	public static boolean guessRecorded;
	public static boolean isNetworkReady;

	
	/**
	 * Deals six card values one animation at a time, then animates a seventh slot that shows
	 * targetValue. It returns true only on the call that ends stage 3.
	 */
	private static boolean runRoundIntro() {
		if (counters[1] == 0) { 
			if (counters[0] < 1) {
				// counters[0] is 0 here, so the band height is 28/1 = 28. The band is filled once,
				// and the next call moves on to stage 1.
				fillBand(28/(1 - counters[0]), 9640662);
				counters[0]++;
			} else {
				counters[0] = 0;
				counters[1]++;
				resetAnimation(boardSprites, 0);
				frame = 0;
			}
			return false;
		} else if (counters[1] == 1) {
			if (redrawNeeded) {
				fillBand(28, 16711620);
				// Repaints the cards already dealt after a full redraw. Slots step by width minus
				// one, so neighbours share a pixel column; a width of 20 puts slots at x 1, 20,
				// 39.
				for (int i = 0; i < counters[0]; i++) {
					drawSprite(boardSprites, canvasGraphics, 1, 1 + i*(measureWidth(boardSprites, 1) - 1), 6, 0);
					setFontIndex(digitSprite, 0);
					drawText(digitSprite, "" + cardValues[i], 1 + i*(measureWidth(boardSprites, 1) - 1) + ((measureWidth(boardSprites, 1) - 1) >> 1) + 1, 6 + (measureHeight(boardSprites, 1) >> 1), Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			if (counters[0] < 6) {
				// The deal animation runs until its frame passes the last index. The call after
				// that stamps the card and its value and moves on to the next slot.
				if (getAnimationFrame(boardSprites, 0) < getLastFrameIndex(boardSprites, 0) + 1) {
					playAnimation(boardSprites, 0, canvasGraphics, 1 + counters[0]*(measureWidth(boardSprites, 1) - 1), 6, false);
				} else if (getAnimationFrame(boardSprites, 0) == getLastFrameIndex(boardSprites, 0) + 1) {
					if (redrawNeeded) {
						drawSprite(boardSprites, canvasGraphics, 1, 1 + counters[0]*(measureWidth(boardSprites, 1) - 1), 6, 0);
					}
					setFontIndex(digitSprite, 0);
					drawText(digitSprite, "" + cardValues[counters[0]], 1 + counters[0]*(measureWidth(boardSprites, 1) - 1) + ((measureWidth(boardSprites, 1) - 1) >> 1) + 1, 6 + (measureHeight(boardSprites, 1) >> 1), Graphics.VCENTER | Graphics.HCENTER);
					counters[0]++;
					resetAnimation(boardSprites, 0);
					// Leaves frame at 0 for the next card.
					frame = -1;
					frame++;
				}
			} else {
				// All six cards are dealt; the target animation starts from its first frame.
				counters[0] = 0;
				counters[1]++;
				resetAnimation(boardSprites, 1);
			}
			return false;
		} else if (counters[1] == 2) {
			if (redrawNeeded) {
				fillBand(28, 16711620);
				for (int i = 0; i < 6; i++) {
					drawSprite(boardSprites, canvasGraphics, 1, 1 + i*(measureWidth(boardSprites, 1) - 1), 6, 0);
					setFontIndex(digitSprite, 0);
					drawText(digitSprite, "" + cardValues[i], 1 + i*(measureWidth(boardSprites, 1) - 1) + (measureWidth(boardSprites, 1) >> 1), 6 + (measureHeight(boardSprites, 1) >> 1), Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			if (getAnimationFrame(boardSprites, 1) < getLastFrameIndex(boardSprites, 1) + 1) {
				// This slot sits after the six cards: with a card width of 20 it is 1 + 19*6 + 2 =
				// 117.
				playAnimation(boardSprites, 1, canvasGraphics, 1 + (measureWidth(boardSprites, 1) - 1 + 0)*6 + 2, 6, false);
			} else {
				setFontIndex(digitSprite, 3);
				drawSprite(boardSprites, canvasGraphics, 6, 1 + (measureWidth(boardSprites, 1) - 1 + 0)*6 + 2, 6, 0);
				// This runs on two finished calls. counters[0] is 0 on the first, so 0 is shown;
				// on the second it is 1, so targetValue is shown and the stage advances.
				drawText(digitSprite, "" + (targetValue * counters[0])/1, 1 + (measureWidth(boardSprites, 1) - 1 + 0)*6 + 2 + (measureWidth(boardSprites, 6) >> 1), 6 + (measureHeight(boardSprites, 6) >> 1), Graphics.VCENTER | Graphics.HCENTER);
				setFontIndex(digitSprite, 0);
				if (++counters[0] > 1) {
					counters[0] = 0;
					counters[1]++;
				}
			}
			return false;
		} else if (counters[1] == 3) {
			// Holds for one idle call before the sequence reports completion.
			if (counters[0] < 1) {
				counters[0]++;
				return false;
			}
			resetAnimation(boardSprites, 1);
			counters[0] = 0;
			counters[1] = 0;
			return true;
		}

		return false;
	}
	
	/**
	 * Slides a title into the top band, shows round text that blinks, and plays the sound for the
	 * round type. It returns false only on the call that moves stage 3 to 4, and true on every
	 * other call.
	 */
	private boolean updateStartScreen() {
		setFontIndex(textSprites, 3);
		if (counters[1] == 0) {
			clearScreen(0);
			drawBackdrop(false);
			counters[1]++;
			counters[0] = 0;
			frame = 0;
		} else if (counters[1] == 1) {
			if (fullUnlocked) {
				if (counters[0] < 4) {
					// Clips to a band that ends at row 16, with its height taken from the first
					// byte of textSprites[6]. Only that strip of backdrop is repainted under the
					// moving title.
					canvasGraphics.setClip(0, 16 - (((byte[])textSprites[6])[0] & 0xff), 128, ((byte[])textSprites[6])[0] & 0xff);
					drawBackdrop(false);
					// x goes 0, 21, 42, 63 over four calls, so the centred title slides in from
					// the left.
					drawText(textSprites, strings[42].toUpperCase() + " " + attempts, counters[0]*21, 16, Graphics.BOTTOM | Graphics.HCENTER);
					counters[0]++;
				} else {
					if (++frame > 16) {
						drawBackdrop(false);
						counters[1]++;
						counters[0] = 0;
						frame = 0;
					} else if (counters[0] > 2) {
						counters[0]--;
					}
				}
			} else {
				if (roundType == 2 && bonus == 1) {
					if (counters[0] < 4) {
						canvasGraphics.setClip(0, 16 - (((byte[])textSprites[6])[0] & 0xff), 128, ((byte[])textSprites[6])[0] & 0xff);
						drawBackdrop(false);
						drawText(textSprites, strings[41].toUpperCase() + " " + attempts, counters[0]*21, 16, Graphics.BOTTOM | Graphics.HCENTER);
						canvasGraphics.setClip(0, 96, 128, 32);
						drawBackdrop(false);
						// Shows the remaining count as 3 minus attempts in a band at the bottom.
						drawText(buttonSprites, (3 - attempts) + " " + strings[254], 64, 96, Graphics.BOTTOM | Graphics.HCENTER);
						counters[0]++;
					} else {
						if (++frame > 16) {
							canvasGraphics.setClip(0, 32, 128, ((byte[])textSprites[6])[0] & 0xff);
							drawBackdrop(false);
							counters[1]++;
							counters[0] = 0;
							frame = 0;
						}
					}
				} else {
					if (++frame > 16) {
						drawBackdrop(false);
						counters[1]++;
						counters[0] = 0;
						frame = 0;
					}
				}
			}
		} else if (counters[1] == 2) {
			// frame is 1 only once in this stage, so the sound for the round starts a single time.
			if (frame == 1) {
				if (roundType == 1) {
					playSound(26);
				} else if (roundType == 2) {
					playSound(27);
				} else if (roundType == 3) {
					playSound(28);
				}
			}
			// Blink the text: visible for two frames out of four
			if ((frame % 4 < 2)) {
				setFontIndex(textSprites, 0);
				if (roundType == 1) {
					drawText(textSprites, strings[27], 64, 23, Graphics.TOP | Graphics.HCENTER);
					drawText(textSprites, strings[28], 64, 33, Graphics.TOP | Graphics.HCENTER);
				} else if (roundType == 2) {
					drawText(textSprites, strings[29], 64, 23, Graphics.TOP | Graphics.HCENTER);
					drawText(textSprites, strings[30], 64, 33, Graphics.TOP | Graphics.HCENTER);
				} else if (roundType == 3) {
					if (hasBonus2) {
						drawText(textSprites, strings[31], 64, 23, Graphics.TOP | Graphics.HCENTER);
						drawText(textSprites, strings[32], 64, 33, Graphics.TOP | Graphics.HCENTER);
					} else {
						// Without hasBonus2, only the second string is shown, and it moves up to
						// the first row.
						drawText(textSprites, strings[32], 64, 23, Graphics.TOP | Graphics.HCENTER);
					}
				}
			} else {
				// Clears rows 23 to 54 for the hidden half of the blink.
				canvasGraphics.setClip(0, 23, 128, 32);
				drawBackdrop(false);
			}
			if (++frame > 16) {
				counters[1]++;
				frame = 0;
			}
		} else if (counters[1] == 3) {
			// Returns before the clip reset below; stages 4 and later only reset the clip and
			// return true.
			counters[1]++;
			counters[0] = 0;
			return false;
		}
		canvasGraphics.setClip(0, 0, 128, 128);

		return true;
	}
	
	/**
	 * Draws a panel of strings start to start+count-1, each trimmed, uppercased and wrapped to 100
	 * pixels, stacked from y 37.
	 */
	private void drawMessageList(int start, int count) {
		drawSprite(backgroundSprites, canvasGraphics, 1, 64, 64, 0);
		drawBottomBar();
		drawHeaderBar();
		drawPanel();
		drawSprite(badgeSprites, canvasGraphics, 2, 12, 15, 0);
		setFontIndex(buttonSprites, 0);
		((int[])buttonSprites[0])[1] = lineSpacing;
		int off = 0;
		for (int i = 0; i < count; i++) {
			imageBuffer = wrapText(buttonSprites, strings[start + i].trim().toUpperCase(), 100, getTileHeight(buttonSprites, 0) + lineSpacing);
			drawFormattedText(buttonSprites, canvasGraphics, strings[start + i].trim().toUpperCase().getBytes(), imageBuffer, 14, 37 + off*(getTileHeight(buttonSprites, 0) + lineSpacing), 0, -1, Graphics.TOP | Graphics.LEFT);
			// Moves down by the message's line count plus one blank row. A message of two lines
			// makes the next one start three rows lower.
			off += imageBuffer[0] + 1;
		}
		drawText(textSprites, strings[91], 64, 126, Graphics.BOTTOM | Graphics.HCENTER);
		drawSoftKeys(210, 208);
	}

	/**
	 * Flips nine letter tiles one at a time, each showing a letter of answerWord2, then waits one
	 * call and returns true.
	 */
	private static boolean revealAnswerLetters() {
		if (counters[1] == 0) {
			if (redrawNeeded) {
				// A full redraw restarts the flip of the current tile and consumes the flag.
				resetAnimation(boardSprites, 2);
				redrawNeeded = false;
			}
			if (counters[0] < 9) {
				if (getAnimationFrame(boardSprites, 2) < getLastFrameIndex(boardSprites, 2) + 1) {
					playAnimation(boardSprites, 2, canvasGraphics, 5 + counters[0]*(measureWidth(boardSprites, 10) - 1), 75, false);
				} else {
					setFontIndex(digitSprite, 0);
					// charAt needs answerWord2 to have at least nine characters.
					drawText(digitSprite, ("" + answerWord2.charAt(counters[0])).toUpperCase(), 5 + counters[0]*(measureWidth(boardSprites, 10) - 1) + (measureWidth(boardSprites, 10) >> 1), 75 + (measureHeight(boardSprites, 10) >> 1), Graphics.VCENTER | Graphics.HCENTER);
					counters[0]++;
					resetAnimation(boardSprites, 2);
				}
			} else {
				counters[0] = 0;
				counters[1]++;
			}
			return false;
		} else if (counters[1] == 1) {
			if (counters[0] < 1) {
				counters[0]++;
				return false;
			}
			counters[0] = 0;
			counters[1] = 0;
			return true;
		}
		return false;
	}
	
	/**
	 * Fills actual/limit of the width with one banner sprite per pixel column.
	 */
	private static void drawProgressBar(int x, int top, int width, int height, int actual, int limit) {
		// The frame and track are painted only on firstFrame; the fill columns are drawn on every
		// call.
		if (firstFrame) {
			canvasGraphics.setColor(23295);
			canvasGraphics.fillRect(x - 1, top - 1, width + 2, height + 2);
			canvasGraphics.setColor(174816);
			canvasGraphics.fillRect(x, top, width, height);
		}
		// With actual 3, limit 10 and width 50, this draws 15 columns. A limit of 0 throws
		// ArithmeticException.
		for (int i = 0; i < (actual*width)/limit; i++) {
			drawSprite(bannerSprites, canvasGraphics, 4, x + i, top + 1, 0);
		}
	}
	
	/**
	 * Draws one step of a three-step wipe across the area, using alternating rows of two colours.
	 * It returns true at step 3.
	 */
	private static boolean drawSliderLines(int x, int top, int width, int height, int step, boolean cond) {
		canvasGraphics.setClip(0, 0, 128, 128);
		// The sound starts only at step 1, so a three-step sweep plays it once.
		if (step == 1) { 
			if (cond) {
				stopSound();
				playSound(12);
			} else {
				stopSound();
				playSound(13);
			}
		}
		
		canvasGraphics.setColor(203823);
		// Even rows. With cond, the right part grows by a third per step; without it, the left
		// part shrinks. With width 60 at step 1, that is x+40..x+60 or x..x+40.
		for (int line = top; line < top + height; line += 2) {
			if (cond) {
				canvasGraphics.drawLine(x + width - ((step*width)/3), line, x + width, line);
			} else {
				canvasGraphics.drawLine(x, line, x + width - ((step*width)/3), line);
			}
		}
		canvasGraphics.setColor(5211322);
		// Odd rows mirror the even rows from the other side; the bound of height - 1 keeps row
		// line + 1 inside the area.
		for (int line = top; line < top + height - 1; line += 2) {
			if (cond) {
				canvasGraphics.drawLine(x, line + 1, x + (step*width)/3, line + 1);
			} else {
				canvasGraphics.drawLine(x + (step*width)/3, line + 1, x + width, line + 1);
			}
		}
		
		if (step == 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Ignores cond and paints the main backdrop.
	 */
	private void drawBackdrop(boolean cond) {
		drawMainBackdrop();
	}
	
	private static void drawMainBackdrop() {
		drawSprite(backgroundSprites, canvasGraphics, 1, 64, 64, 0);
		drawSprite(backgroundLayer, canvasGraphics, 0, 64, 83, 0);
	}
	
	private void drawStartMenu() {
		drawBottomBar();
		drawSprite(backgroundSprites, canvasGraphics, 1, 64, 64, 0);
		// Screen 59 places the picture on the left; any other screen centres it.
		if (screenId == 59) {
			drawSprite(animationData[8], canvasGraphics, 0, 24, 94, 0);
		} else {
			drawSprite(animationData[8], canvasGraphics, 0, 64, 94, 0);
		}
	}

	private void drawResultScreen() {
		// Clears the hint and sets its inset to 24, or to 8 when commandId is 4.
		setMessage("", 24);
		drawSprite(backgroundSprites, canvasGraphics, 2, 64, 30, 0);
		drawSprite(animationData[8], canvasGraphics, 0, 64, 61, 0);
		canvasGraphics.setColor(13232365);
		canvasGraphics.fillRect(67, 61, 55, 49);
		canvasGraphics.fillRect(6, 61, 55, 49);
		drawSprite(bannerSprites, canvasGraphics, 3, 64, 61, 0);
		canvasGraphics.setColor(8589000);
		// The strip's height is the value getTileFlags returns for banner tile 0.
		canvasGraphics.fillRect(3, 61, 125, getTileFlags(bannerSprites, 0));
		drawSprite(bannerSprites, canvasGraphics, 0, 64, 61, 0);
	}
	
	private static void drawHeaderBar() {
		// A dark band over the top 28 rows, with a 3-row stripe at rows 23 to 25.
		canvasGraphics.setColor(28, 57, 115);
		canvasGraphics.fillRect(0, 0, 128, 28);
		canvasGraphics.setColor(90, 65, 87);
		canvasGraphics.fillRect(0, 23, 128, 3);
	}
	
	private void drawWordBanner(int top) {
		drawHeaderBar();
		// top only decides whether the backdrop and picture are drawn; the label is always placed
		// at rows 48 to 60.
		if (top == 0) {
			drawSprite(backgroundSprites, canvasGraphics, 2, 64, 30, 0);
			drawSprite(animationData[targetIndex], canvasGraphics, 0, 64, 61, 0);
		}
		drawBarAt(64, 61);
		// Five pixels per letter, plus one letter and four pixels of padding: "CAT" gives 4*5 + 4
		// = 24.
		int width = (wordList[targetIndex].toUpperCase().length() + 1)*5 + 4;
		canvasGraphics.setColor(101, 66, 40);
		// Two outline rectangles and a fill, all centred near x 31, frame the word, which is drawn
		// centred at x 30.
		canvasGraphics.drawRect(31 - (width >> 1) - 2, 48, width + 2, 12);
		canvasGraphics.drawRect(31 - (width >> 1) - 1, 49, width, 10);
		canvasGraphics.setColor(255, 255, 211);
		canvasGraphics.fillRect(31 - (width >> 1), 50, width - 1, 9);
		setFontIndex(buttonSprites, 1);
		drawText(buttonSprites, wordList[targetIndex].toUpperCase(), 30, 51, Graphics.TOP | Graphics.HCENTER);
	}

	private static void drawBarAt(int x, int y) {
		drawSprite(bannerSprites, canvasGraphics, 3, x, y, 0);
	}

	/**
	 * Offsets the backdrop, picture and bar by y.
	 */
	private void drawWordBannerAt(int y) {
		drawSprite(backgroundSprites, canvasGraphics, 2, 64, 30 + y, 0);
		drawSprite(animationData[targetIndex], canvasGraphics, 0, 64, 61 + y, 0);
		drawBarAt(64, 61 + y);
		// The label frame and the word use fixed rows 48 to 60, so they do not move with y.
		int width = (wordList[targetIndex].toUpperCase().length() + 1)*5 + 4;
		canvasGraphics.setColor(101, 66, 40);
		canvasGraphics.drawRect(31 - (width >> 1) - 2, 48, width + 2, 12);
		canvasGraphics.drawRect(31 - (width >> 1) - 1, 49, width, 10);
		canvasGraphics.setColor(255, 255, 211);
		canvasGraphics.fillRect(31 - (width >> 1), 50, width - 1, 9);
		setFontIndex(buttonSprites, 1);
		drawText(buttonSprites, wordList[targetIndex].toUpperCase(), 30, 51, Graphics.TOP | Graphics.HCENTER);
	}

	// Draws the digits of value right to left, ending left of x
	private static void drawNumber(int value, int x, int y, boolean flag) {
		if (flag) {
			drawSprite(backgroundSprites, canvasGraphics, 43, x, y, 0);
		}
		// Digits go from x - 11 leftwards, 6 pixels apart. A value of 0 or less draws no digits.
		int x2 = x - 11;
		// Sprite 44 is the one the loop uses for digit 0, so it fills the tens place in advance: 7
		// shows as 0 7, and 305 overwrites it with its middle 0.
		drawSprite(backgroundSprites, canvasGraphics, 44, x - 11 - 6, y + 4, 0);
		for ( ; value > 0; value /= 10) {
			drawSprite(backgroundSprites, canvasGraphics, 44 + (value % 10), x2, y + 4, 0);
			x2 -= 6;
		}
	}
	
	/**
	 * Sets every field of a number round back to its starting value; it needs cardValues of length
	 * 12 or more, cellLocked of length 11 or more and a 4x2 grid.
	 */
	private static void resetRound() {
		counters[0] = 0;
		counters[1] = 0;
		cursorPos[0] = 0;
		cursorPos[1] = 0;
		for (int i = 0; i < 5; i++) {
			// Allocates five answer slots on the first call and blanks them on later calls.
			if (answerWords != null) {
				answerWords[i] = "";
			} else {
				answerWords = new String [5];
				answerWords[i] = "";
			}
		}
		solvedCount = 0;
		// Slots 0 to 5 start at 0 and locked; slots 6 to 10 start empty at -1 and unlocked.
		for (int i = 0; i < 11; i++) {
			cardValues[i] = i < 6 ? 0 : -1;
			cellLocked[i] = i < 6;
		}
		cardValues[11] = 0;
		choices[0] = 0;
		choices[1] = 0;
		targetValue = 0;
		guessValue = 0;
		cellFilled[0] = false;
		cellFilled[1] = false;
		cellFilled[2] = false;
		cellIndices[0] = -1;
		cellIndices[1] = -1;
		cellIndices[2] = -1;
		charIndex = 0;
		for (int y2 = 0; y2 < 4; y2++) {
			for (int x2 = 0; x2 < 2; x2++) {
				grid[y2][x2] = 0;
			}
		}
		clipPending = false;
		frame = 0;
		// Animations are reset only once the board sprites are loaded, so this can run before
		// loading.
		if (boardSprites != null) {
			resetAnimation(boardSprites, 1);
			resetAnimation(boardSprites, 0);
		}
		dialogLine = 0;
	}
	
	/**
	 * Clears the word-guess state and relocks the nine letter cells. Unlike resetRound, it needs
	 * boardSprites to be loaded.
	 */
	private static void resetGuessState() {
		counters[0] = 0;
		counters[1] = 0;
		cursorPos[0] = 0;
		cursorPos[1] = 0;
		frame = 0;
		playerName = "";
		inputText = "";
		for (int i = 0; i < 9; i++) {
			cooldowns[i] = 0;
			cellLocked[i] = true;
		}
		bonusAwarded = false;
		finished = false;
		resetAnimation(boardSprites, 2);
	}
	
	// Fills the marker characters of msg with the current game values and wraps the result
	private void setMessage(String msg, int color) {
		hintText = msg;
		// Every lowercase marker letter in msg becomes a space, so message text must be uppercase
		// apart from its markers. Names are uppercased, so their letters are not taken for later
		// markers.
		hintText = replaceMarker(hintText, 'p', playerName2.toUpperCase());
		// The word marker is filled only when targetIndex is between 0 and 7.
		if (targetIndex > -1 && targetIndex < 8) {
			hintText = replaceMarker(hintText, 'c', wordList[targetIndex].toUpperCase());
		}
		hintText = replaceMarker(hintText, 'l', Integer.toString(playerName.length()));
		hintText = replaceMarker(hintText, 'n', Integer.toString(inputText.length()));
		hintText = replaceMarker(hintText, 't', Integer.toString(bestScores[0]));
		hintText = replaceMarker(hintText, 'u', Integer.toString(bestScores[1]));
		hintText = replaceMarker(hintText, 'r', Integer.toString(cursorPos[0]));
		hintText = replaceMarker(hintText, 'w', playerName);
		hintText = replaceMarker(hintText, 'v', inputText);
		// '|' becomes a space only after all markers are filled.
		hintText = hintText.replace('|', ' ');
		((int[])buttonSprites[0])[1] = lineSpacing;
		// The color parameter is used as the left inset here; commandId 4 forces it to 8.
		int w2 = commandId == 4 ? 8 : color;
		// The wrap width is what is left of the 128-pixel row after the inset and cursorCol.
		imageBuffer = wrapText(buttonSprites, hintText, 128 - w2 - cursorCol, 28);
		attemptLimit = 0;
		rowIndex = w2;
		// During a full redraw, the reveal keeps its place instead of restarting.
		if (!redrawNeeded) {
			scrollPos = 0;
		}
		scoreLimit = 0;
	}

	// Puts r in place of the first marker c; any other occurrences of c become spaces
	private static String replaceMarker(String s, char c, String r) {
		int idx = 0;
		// "HI p!" with "ANN" gives "HI ANN!". A marker at index 0 takes the second branch, and a
		// missing marker (-1) leaves s unchanged.
		if ((idx = s.indexOf(c)) > 0) {
			String s2 = s.replace(c, ' ');
			s = s2.substring(0, idx) + r + s2.substring(idx + 1, s2.length());
		} else if (idx == 0) {
			String s2 = s.replace(c, ' ');
			s = r + s2.substring(idx + 1, s2.length());
		}
		return s;
	}

	private void paintText() {
		// Queued sounds wait until nothing is playing; each flag is cleared only once its sound
		// starts, so it is retried on later calls.
		if (guessRecorded) {
			if (hardMode2) {
				if (!isSoundPlaying()) {
					playSound(30);
					guessRecorded = false;
				}
			} else {
				if (!isSoundPlaying()) {
					playSound(31);
					guessRecorded = false;
				}
			}
		}
		if (isNetworkReady && !isSoundPlaying()) {
			playSound(36);
			isNetworkReady = false;
		}
		// On the first frame, the whole hint is shown at once.
		if (firstFrame) {
			scrollPos = hintText.length();
		}
		if (hintText.trim().length() > 0) {
			// Badge 18 is drawn under the icon for commandId; commandId 4 shows no badge.
			if (commandId >= 0 && commandId != 4) {
				drawSprite(badgeSprites, canvasGraphics, 18, 2, 2, 0);
				drawSprite(badgeSprites, canvasGraphics, commandId, 2, 2, 0);
			}
			// Reveal the text two characters per frame
			if (scrollPos < hintText.length()) {
				scrollPos += 2;
			}
			if (scrollPos > hintText.length()) {
				scrollPos = hintText.length();
			}
			setFontIndex(buttonSprites, 1);
			// A full redraw forces a rewrap with the current inset.
			if (redrawNeeded) {
				isExitRequested = true;
			}
			if (isExitRequested) {
				imageBuffer = wrapText(buttonSprites, hintText, 128 - rowIndex - cursorCol, 28);
				isExitRequested = false;
			}
			// Once fully revealed, the whole wrapped text is drawn in one go, using 3 as the line
			// limit.
			if (scrollPos == hintText.length()) {
				drawFormattedText(buttonSprites, canvasGraphics, hintText.getBytes(), imageBuffer, rowIndex, 2, 0, 3, Graphics.TOP | Graphics.LEFT);
				return;
			}
			// scrollPos is still within the current line's end.
			if (imageBuffer[(attemptLimit << 1) + 1] >= scrollPos) {
				// After a block change or lock, the banner is cleared and the finished lines above
				// are redrawn. The current line then starts at the end of the previous one.
				if (isInputLocked) {
					canvasGraphics.setClip(0, 0, 128, 26);
					drawBanner(3);
					setFontIndex(buttonSprites, 1);
					canvasGraphics.setClip(0, 0, 128, 128);
					int start = 0, end = 0;
					for (int line = 0; line < attemptLimit; line++) {
						start = (line > 0) ? imageBuffer[((line - 1) << 1) + 1] : 0;
						end = imageBuffer[(line << 1) + 1];
						drawText(buttonSprites, hintText.substring(start, end), rowIndex, line*(getTileHeight(buttonSprites, 0) + lineSpacing) + 2, Graphics.TOP | Graphics.LEFT);
					}
					scoreLimit = attemptLimit > 0 ? imageBuffer[((attemptLimit - 1) << 1) + 1] : 0;
					isInputLocked = false;
				}
				// Draws the current line up to scrollPos, on the row attemptLimit.
				drawText(buttonSprites, hintText.substring(scoreLimit, scrollPos).trim(), rowIndex, attemptLimit*(getTileHeight(buttonSprites, 0) + lineSpacing) + 2, Graphics.TOP | Graphics.LEFT);
			} else {
				if (attemptLimit < imageBuffer[0]) {
					// The reveal moves two characters per frame and can pass the line's end, so the
					// rest of the line is drawn and the new line starts at that end. The trim at the
					// draw hides a leading space.
					drawText(buttonSprites, hintText.substring(scoreLimit, imageBuffer[(attemptLimit << 1) + 1]).trim(), rowIndex, attemptLimit*(getTileHeight(buttonSprites, 0) + lineSpacing) + 2, Graphics.TOP | Graphics.LEFT);
					scoreLimit = imageBuffer[(attemptLimit << 1) + 1];
					// After three lines, drop the shown part and start the rest anew
					if (++attemptLimit >= 3) {
						hintText = hintText.substring(scoreLimit).trim();
						// setMessage sets attemptLimit and scoreLimit back to 0, and also
						// scrollPos unless a redraw is pending.
						setMessage(hintText, rowIndex);
						// Clears the 26-row hint area so that the next block starts blank.
						canvasGraphics.setClip(0, 0, 128, 26);
						drawBanner(3);
						canvasGraphics.setClip(0, 0, 128, 128);
					}
				}
			}
		}
	}
}
