/*
 * Runs a word game's screens on a 128x128 full-screen canvas, with all screen state held in static
 * fields. changeScreen moves between numbered screens: it saves the previous screen id, resets the
 * selection and the loading counter, and raises needsRedraw. The per-screen routines paint into
 * the shared canvasGraphics and use firstFrame or firstDraw to decide between a full repaint and a
 * partial one. updateLoading must run repeatedly, one numbered step per call, before the sprite
 * sets, font data and string table the other routines read are in place. Rank entries are decoded
 * from scoreTable as fixed 10-byte rows holding little-endian 16-bit numbers.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WordGameCanvas extends FullCanvas implements Runnable {
  public static int measureMode;

  public static int valueIndex;

  public static int pendingAction = -1;

  public static int pendingAction2 = -1;

  public static int firstIndex;

  public static int scrollX;

  public static int scrollY;

  public static boolean soundOn;

  /**
   * When set, the next splash repaint rebases stateStartTime so that the already elapsed time is
   * kept rather than restarting the countdown; drawOptions sets it.
   */
  public static boolean redrawNeeded;

  public static boolean repaintNeeded;

  /**
   * Makes updateLoading clear the screen once, on its next call only.
   */
  public static boolean clearPending;

  /** First visible line of the scrolling help text. */
  public static int helpTopLine;

  public static int commandId;

  public static Object[] frameImages;

  /**
   * Shared one-shot flag: drawing routines do their full repaint while it is true and then clear
   * it; changeScreen callers and updateSplash set it again.
   */
  public static boolean firstFrame;

  public static String[] wordList;

  /**
   * Splash start time in milliseconds; the phase is chosen by comparing the current time against
   * it.
   */
  public static long stateStartTime;

  /**
   * Milliseconds since stateStartTime, recomputed on every splash update.
   */
  public static long elapsedTime;

  /**
   * Splash stage: 0 records the start time, 1 shows one centred text, and any other value shows
   * three stacked texts.
   */
  public static int phase;

  /**
   * Counter advanced on each badge repaint in drawMenu; frame % 9 picks whether the badge is
   * shown.
   */
  public static int frame;

  public static int[][] gridData;

  /** Number of help text lines shown at once. */
  public static int hintCount;

  public static int cursorCol;

  public int cameraX;

  public static int cursorRow;

  public static int boundsMaxX;

  public static int boundsMaxY;

  public static int letterCount;

  public int cameraZ;

  public static int numberOfLines;

  public int itemCount;

  public int scoreLimit;

  public static Random rng;

  public static int actionCode;

  public static boolean hasExtraText;

  /**
   * Result of the latest wrapText call; element 0 is read as the number of wrapped lines when
   * texts are stacked and when scroll limits are checked.
   */
  public static char[] imageBuffer;

  /**
   * Wrapped layout of the key column on help screen 22.
   */
  public static char[] inputChars;

  /**
   * Wrapped layout of the value column on help screen 22; its line count decides the down arrow
   * there.
   */
  public static char[] digitChars;

  /**
   * Loading step run by the next updateLoading call; reset to 0 by changeScreen unless the screen
   * being left is 32 or 65.
   */
  public static int introStep;

  public static Image background;

  public static Image newBadge;

  public static Object[] cache;

  public static Image logoImage;

  public static Object[] badgeSprites;

  public static Object[][] animationData;

  public static Object[] backgroundLayer;

  public static Object[] buttonSprites;

  public static Object[] textSprites;

  public static Object[] menuSprites;

  public static Object[] decorLayer;

  public static Object[] arrowSprites;

  public static Object[] digitSprite;

  public static Object[] hudLayer;

  /**
   * Per-instance one-shot flag for drawOptions; nothing in the code shown here sets it back to
   * true.
   */
  public boolean firstDraw = true;

  /**
   * Compared by reference in drawMenu to choose the right soft-key label.
   */
  public static int[] currentMenu;

  /**
   * Indexed by pageIndex in drawHelpText to give the first string of each help page; its length
   * times 6 also offsets screen 22's strings into a second block.
   */
  public static final int[] fireKeyCodes;

  /**
   * Indexed by pageIndex to give the string id of each help page's header.
   */
  public static final int[] pauseKeyCodes;

  /**
   * Resource entry numbers for the nine animation sets loaded in loading step 4.
   */
  public static final int[] allKeyCodes;

  /** Index of the selected menu item. */
  public static int bufferSize;

  /** Index of the previously selected menu item. */
  public static int bufferOffset;

  public static boolean fullUnlocked;

  /**
   * Output of computeAllBounds: elements 0 and 2 are read as the two x edges, and 1 and 3 as the
   * two y edges.
   */
  public static int[] measureBox;

  public static String[] rankNames;

  public static int[] rankScores;

  public static int[] rankCounts;

  public static String playerName2;

  public static boolean gameOver;

  /**
   * One row per rank: bytes 0-5 are the name, 6-7 the score and 8-9 the count, both low byte
   * first; a row starting with two -1 bytes ends the table.
   */
  public static byte[][] scoreTable;

  public static int pageIndex;

  public static Graphics canvasGraphics;

  /**
   * Raised whenever a screen needs another paint; animated screens raise it on every call.
   */
  public static boolean needsRedraw;

  public static int screenId;

  /**
   * Screen that was left in the last changeScreen call; it decides how the selection and the
   * loading step are reset.
   */
  public static int lastScreenId;

  public static int aboutStep;

  public static boolean noticePending;

  /** Extra spacing between text lines. */
  public static int lineSpacing;

  public static String[] strings;

  /**
   * Time of the last screen change, stamped by changeScreen.
   */
  public static long pausedMillis;

  public static Sound sound;

  /**
   * Fills the whole 128x128 area, but only within the current clip, so drawMenu also uses it to
   * erase a single clipped row.
   */
  private static void clearScreen(final int color) {
    canvasGraphics.setColor(color);
    canvasGraphics.fillRect(0, 0, 128, 128);
  }

  /**
   * Before switching, it remembers the screen being left in actionCode when that screen is 38,
   * 50-78 or 80; leaving 38 also sets phase 1 and a fresh frame. It then resets per-screen state.
   * For example, going from 22 to 21 leaves bufferSize at 1, while from 48 the selection is kept.
   */
  private static void changeScreen(final int newScreen) {
    if (screenId >= 50 && screenId <= 78 || screenId == 80) {
      actionCode = screenId;
    }
    if (screenId == 38) {
      phase = 1;
      firstFrame = true;
      actionCode = screenId;
    }
    // Entering screen 32 stops any sound before that screen starts.
    if (newScreen == 32) {
      stopSoundBeforeLaunch();
    }
    lastScreenId = screenId;
    screenId = newScreen;
    aboutStep = 0;
    if (lastScreenId != 48) {
      bufferSize = 0;
    }
    // This check runs after the reset above, so coming back from screen 22 selects item 1 rather
    // than item 0.
    if (lastScreenId == 22) {
      bufferSize = 1;
    }
    if (lastScreenId != 32 && lastScreenId != 65) {
      introStep = 0;
    }
    pausedMillis = System.currentTimeMillis();
    needsRedraw = true;
  }

  private static void loadSplash() {
    try {
      background = Image.createImage("/imgSplash.png");
    } catch (final Exception e) {
      // Silently handle image loading errors
    }
  }

  /**
   * Chooses the splash stage by elapsed time: text 280 up to 7 s, texts 281-283 up to 10.5 s, then
   * screen 4. Because firstFrame is set again on every call, the text is repainted each time.
   */
  private static void updateSplash() {
    if (firstFrame) {
      clearScreen(0);
      setFontIndex(textSprites, 3);
      if (phase == 0) {
        stateStartTime = System.currentTimeMillis();
      } else if (phase == 1) {
        ((int[]) (textSprites[0]))[1] = lineSpacing;
        imageBuffer = wrapText(textSprites, strings[280], 108, 128);
        drawFormattedText(textSprites, canvasGraphics, strings[280].getBytes(), imageBuffer,
            62, 64, 0, -1, 3);
      } else {
        ((int[]) (textSprites[0]))[1] = lineSpacing;
        imageBuffer = wrapText(textSprites, strings[281], 108, 128);
        drawFormattedText(textSprites, canvasGraphics, strings[281].getBytes(), imageBuffer,
            62, 14, 0, -1, 17);
        final char firstLines = imageBuffer[0];
        imageBuffer = wrapText(textSprites, strings[282], 108, 128);
        // Each following block starts below the earlier lines plus a blank line, using the font
        // height from byte 0 of textSprites[6] plus lineSpacing; with 3 lines, height 8 and
        // spacing 2, it starts at 14 + 4*10 = 54.
        drawFormattedText(
            textSprites, canvasGraphics, strings[282].getBytes(), imageBuffer, 62,
            14 + (firstLines + 1) * (((((byte[]) (textSprites[6])))[0] & 0xff) + lineSpacing), 0,
            -1, 17);
        final int totalLines = firstLines + imageBuffer[0];
        imageBuffer = wrapText(textSprites, strings[283], 108, 128);
        // The third block skips two extra line slots, one blank line after each earlier block.
        drawFormattedText(
            textSprites, canvasGraphics, strings[283].getBytes(), imageBuffer, 62,
            14 + (totalLines + 2) * (((((byte[]) (textSprites[6])))[0] & 0xff) + lineSpacing), 0,
            -1, 17);
      }
      if (redrawNeeded) {
        // Resuming after a pause keeps the elapsed time by moving the start time back by that
        // amount.
        stateStartTime = System.currentTimeMillis() - elapsedTime;
        redrawNeeded = false;
      }
      firstFrame = false;
    }
    elapsedTime = System.currentTimeMillis() - stateStartTime;
    if (elapsedTime > 10500L) {
      changeScreen(4);
      phase = 0;
      firstFrame = true;
    } else if (elapsedTime > 7000L) {
      phase = 2;
      firstFrame = true;
    } else {
      phase = 1;
      firstFrame = true;
    }
    needsRedraw = true;
  }

  /**
   * Runs one loading step per call and then advances introStep. Steps 3, 5 and 6 do nothing but
   * advance the counter, and step 7 hands over to screen 1.
   */
  private void updateLoading() {
    if (clearPending) {
      clearScreen(0);
      clearPending = false;
    }
    if (logoImage != null) {
      canvasGraphics.drawImage(logoImage, 64, 64, 3);
    }
    if (introStep != 0) {
      if (introStep == 1) {
        // Step 1 loads the menu, decoration and arrow sets from entries 0, 2 and 3 of "/sc", then
        // the font sprite set from "/f".
        rng = new Random();
        loadResourceIndex("/sc");
        menuSprites = createSprites();
        loadLevel(menuSprites, getResourceEntry(0), 0);
        decorLayer = createSprites();
        loadLevel(decorLayer, getResourceEntry(2), 0);
        arrowSprites = createSprites();
        loadLevel(arrowSprites, getResourceEntry(3), 0);
        clearResourceIndex();
        loadResourceIndex("/f");
        buttonSprites = createSprites();
        loadLevel(buttonSprites, getResourceEntry(0), 0);
        // The text, digit and HUD sets are the same array as buttonSprites, so a setFontIndex or
        // slot change on one applies to all of them.
        textSprites = buttonSprites;
        digitSprite = buttonSprites;
        hudLayer = buttonSprites;
        clearResourceIndex();
      } else if (introStep == 2) {
        // Step 2 puts the raw "/font.bin" bytes into slot 2 of the shared font set; if opening the
        // stream fails, fontData stays null and null is stored.
        byte[] fontData = null;
        try {
          final InputStream fontStream = getClass().getResourceAsStream("/font.bin");
          fontData = new byte[fontStream.available()];
          fontStream.read(fontData);
          fontStream.close();
        } catch (final Exception e2) {
          // Silently handle file loading errors
        }
        buttonSprites[2] = fontData;
        textSprites[2] = fontData;
        ((int[]) (buttonSprites[0]))[1] = lineSpacing;
        strings = loadStringTable("/strings00.str");
        // The eight words come from every second string starting at 227, upper-cased; for example,
        // i = 3 reads string 233.
        for (int i = 0; i < 8; ++i) {
          wordList[i] = strings[227 + i * 2].toUpperCase();
        }
        if (!gameOver) {
          try {
            // The badge image is loaded only once and only while gameOver is false.
            if (newBadge == null) {
              newBadge = Image.createImage("/NEW.png");
            }
          } catch (final Exception e2) {
            // Silently handle image loading errors
          }
        }
        clearResourceIndex();
      } else if (introStep == 3) {
      } else if (introStep == 4) {
        // Step 4 loads the background from entry 9 of "/i", the nine animation sets through
        // allKeyCodes, the frame images from entry 15 and the badges from entry 14.
        loadResourceIndex("/i");
        backgroundLayer = createSprites();
        loadLevel(backgroundLayer, getResourceEntry(9), 0);
        animationData = new Object[9][];
        for (int i = 0; i < 9; ++i) {
          animationData[i] = createSprites();
          loadLevel(animationData[i], getResourceEntry(allKeyCodes[i]), 0);
        }
        frameImages = createSprites();
        loadLevel(frameImages, getResourceEntry(15), 0);
        badgeSprites = createSprites();
        loadLevel(badgeSprites, getResourceEntry(14), 0);
        clearResourceIndex();
      } else if (introStep == 5) {
      } else if (introStep == 6) {
      } else if (introStep == 7) {
        // Step 7 drops the logo, switches to screen 1 and then sets up the save data and player
        // status.
        logoImage = null;
        changeScreen(1);
        firstFrame = true;
        needsRedraw = true;
        resetSaveData(false);
        initRecordSlots();
        syncPlayerStatus(false);
      }
    }
    ++introStep;
    needsRedraw = true;
  }

  /**
   * Drops references to the cache, the animation sets and the badges. animationData must already
   * be allocated, which loading step 4 does.
   */
  private static void releaseResources() {
    if (cache != null) {
      cache = null;
    }
    for (int i = 0; i < 9; ++i) {
      animationData[i] = null;
    }
    badgeSprites = null;
  }

  /**
   * On the first frame it paints the header and every item. On later calls it repaints only the
   * rows of the current selection (bufferSize) and the previous one (bufferOffset), clipped to
   * those rows. Item i is centred at y = 64 + getSpriteY(menuSprites, 0, 2 + i).
   */
  private static void drawMenu(final int[] menuItems, final int headerStringId) {
    if (firstFrame) {
      firstFrame = false;
      repaintNeeded = false;
      noticePending = false;

      // Clear screen
      clearScreen(0);
      drawBackground();

      // Draw header
      if (screenId != 9) {
        setFontIndex(textSprites, 0);
        drawText(textSprites, canvasGraphics, strings[headerStringId], 64, 10, 3);
      }

      // Skip the first item on screen 11 while playerName2 is short or unset
      int startIndex = 0;
      if (screenId == 11) {
        // playerName2 must be non-null on screen 11; a name shorter than 3 characters, or one with
        // '#' as its second character, hides item 0.
        if (playerName2.length() < 3 || playerName2.charAt(1) == '#') {
          startIndex = 1;
        }
      }
      // Draw menu items
      for (int i = startIndex; i < menuItems.length; ++i) {
        // Moves a selection at item 0 onto item 1 so that it never rests on the hidden row.
        if (bufferSize == 0 && screenId == 11) {
          if (playerName2.length() < 3 || playerName2.charAt(1) == '#') {
            bufferSize = 1;
          }
        }
        String itemText = strings[menuItems[i]];
        // On screen 14 the first item shows the sound state, string 212 when on and 213 when off.
        if (i == 0 && screenId == 14) {
          if (soundOn) {
            itemText = itemText + "     " + strings[212];
          } else {
            itemText = itemText + "     " + strings[213];
          }
        }

        if (i == bufferSize) {
          // Selected item - draw white highlight background
          canvasGraphics.setColor(255, 255, 255);
          // The highlight band is the font height plus 2 tall and centred on the row; with height
          // 8 and row y 70, it spans y 65 to 74.
          canvasGraphics.fillRect(0,
              64 + getSpriteY(menuSprites, 0, 2 + i) - (((((byte[]) (textSprites[6])))[0] & 0xff) / 2) - 1,
              128,
              (((((byte[]) (textSprites[6])))[0] & 0xff) + 2));

          // Draw selected text
          setFontIndex(buttonSprites, 2);
          setFontIndex(textSprites, 3);
          measureText(textSprites, itemText.getBytes());
          drawText(textSprites, canvasGraphics, itemText, 64, 64 + getSpriteY(menuSprites, 0, 2 + i),
              3);
        } else {
          // Draw normal item
          setFontIndex(buttonSprites, 1);
          setFontIndex(textSprites, 0);
          drawText(textSprites, canvasGraphics, itemText, 64, 64 + getSpriteY(menuSprites, 0, 2 + i),
              3);
        }

        setFontIndex(buttonSprites, 2);
      }

      // Draw soft keys
      if (currentMenu == menuItems) {
        drawSoftKeys(211, 210);
      } else {
        drawSoftKeys(211, 206);
      }
    } else {
      // Skip the first item on screen 11 while playerName2 is short or unset
      int startIndex = 0;
      if (screenId == 11) {
        if (playerName2.length() < 3 || playerName2.charAt(1) == '#') {
          startIndex = 1;
        }
      }
      // Redraw only changed items (for cursor movement)
      for (int i = startIndex; i < menuItems.length; ++i) {
        if (bufferSize == 0 && screenId == 11) {
          if (playerName2.length() < 3 || playerName2.charAt(1) == '#') {
            bufferSize = 1;
          }
        }
        String itemText = strings[menuItems[i]];
        if (i == 0 && (screenId == 14)) {
          if (soundOn) {
            itemText = itemText + "     " + strings[212];
          } else {
            itemText = itemText + "     " + strings[213];
          }
        }

        if (i == bufferSize) {
          // Selected item - redraw its row
          canvasGraphics.setClip(0,
              64 + getSpriteY(menuSprites, 0, 2 + i) - (((((byte[]) (textSprites[6])))[0] & 0xff)) / 2 - 1,
              128,
              (((((byte[]) (textSprites[6])))[0] & 0xff) + 2));
          drawGradient(255, 220, 195, 153, 83, 216);

          // Draw white highlight
          canvasGraphics.setColor(255, 255, 255);
          canvasGraphics.fillRect(0,
              64 + getSpriteY(menuSprites, 0, 2 + i) - (((((byte[]) (textSprites[6])))[0] & 0xff)) / 2 - 1,
              128,
              (((((byte[]) (textSprites[6])))[0] & 0xff) + 2));

          // Draw selected text
          setFontIndex(textSprites, 3);
          measureText(textSprites, itemText.getBytes());
          drawText(textSprites, canvasGraphics, itemText, 64, 64 + getSpriteY(menuSprites, 0, 2 + i),
              3);
        } else if (i == bufferOffset) {
          // Previous selected item - restore normal appearance
          canvasGraphics.setClip(0,
              64 + getSpriteY(menuSprites, 0, 2 + i) - (((((byte[]) (textSprites[6])))[0] & 0xff)) / 2 - 1,
              128,
              (((((byte[]) (textSprites[6])))[0] & 0xff) + 2));
          // Clearing under the row's clip wipes the old highlight before the gradient and normal
          // text are put back.
          clearScreen(0);
          drawGradient(255, 220, 195, 153, 83, 216);

          setFontIndex(buttonSprites, 1);
          setFontIndex(textSprites, 0);
          drawText(textSprites, canvasGraphics, itemText, 64, 64 + getSpriteY(menuSprites, 0, 2 + i),
              3);
        }
        setFontIndex(buttonSprites, 2);
      }
    }

    // Draw NEW badge
    if (screenId == 9 && GameData.showMarker && !gameOver) {
      // On screen 9 the NEW badge blinks in a clip at the right edge: it is drawn on frames where
      // frame % 9 is 4-8 and erased otherwise. Anchor 10 puts the image's right edge at x = 128,
      // centred vertically on the row.
      canvasGraphics.setClip(128 - getSpriteClipX(menuSprites, 0, 12),
          64 + getSpriteY(menuSprites, 0, 12) - (getSpriteClipY(menuSprites, 0, 12) >> 1),
          getSpriteClipX(menuSprites, 0, 12), getSpriteClipY(menuSprites, 0, 12));
      if (frame % 9 > 3) {
        canvasGraphics.drawImage(newBadge, 128, 64 + getSpriteY(menuSprites, 0, 12), 10);
      } else {
        // When the erased badge sits over the selected item 3, it is refilled with the white
        // highlight rather than the gradient, so the band stays unbroken.
        if (bufferSize == 3) {
          // Keep the highlight behind the badge while item 3 is selected
          canvasGraphics.setColor(255, 255, 255);
          canvasGraphics.fillRect(128 - getSpriteClipX(menuSprites, 0, 12),
              64 + getSpriteY(menuSprites, 0, 2 + bufferSize)
                  - (((((byte[]) (textSprites[6])))[0] & 0xff) / 2) - 1,
              getSpriteClipX(menuSprites, 0, 12),
              (((((byte[]) (textSprites[6])))[0] & 0xff) + 2));
        } else {
          drawGradient(255, 220, 195, 153, 83, 216);
        }
      }
      ++frame;
      // Keeps the screen repainting so that the blink continues.
      needsRedraw = true;
    }
  }

  /**
   * Screen 21 joins up to five upper-cased paragraphs into one wrapped text, stopping at the first
   * blank string. Screen 22 splits each entry at its first '-' into a key column 38 px wide at x
   * 15 and a value column 60 px wide at x 53. Both show hintCount lines starting at helpTopLine.
   */
  private static void drawHelpText() {
    clearScreen(0);
    canvasGraphics.setColor(16759413);

    // Draw background area
    canvasGraphics.fillRect(9, 20, 111, 85);

    // Draw border
    canvasGraphics.setColor(11088896);
    canvasGraphics.drawLine(5, 21, 5 + 118, 21);
    canvasGraphics.drawLine(10, 16, 10, 16 + 92);
    canvasGraphics.drawLine(118, 16, 118, 16 + 92);
    canvasGraphics.drawLine(5, 103, 5 + 118, 103);

    int topPadding = 25;
    int topPadding2 = 0;

    // Number of text lines that fit in the visible area
    hintCount = 80 / getTileHeight(buttonSprites, 0) - 4;

    String helpText = "";
    String helpKey = "";
    String helpValue = "";

    // Build content
    for (int i = fireKeyCodes[pageIndex]; i < fireKeyCodes[pageIndex] + 5; ++i) {
      if (screenId == 21) {
        if (strings[i].trim().equals("")) {
          break;
        }
        helpText += strings[i].toUpperCase();
      }
      if (screenId == 22) {
        // Each non-blank entry in this block must contain '-', because indexOf returning -1 would
        // make the substring call fail.
        if (strings[i + fireKeyCodes.length * 6].trim().equals("")) {
          break;
        }

        // Separate key and value based on '-'
        final String left = strings[i + fireKeyCodes.length * 6].substring(0,
            strings[i + fireKeyCodes.length * 6].indexOf('-'));
        final String right = strings[i + fireKeyCodes.length * 6].substring(
            strings[i + fireKeyCodes.length * 6].indexOf('-') + 1);

        // Wrap key and value to their column widths
        inputChars = wrapText(
            buttonSprites, left.trim().toUpperCase(), 38, getTileHeight(buttonSprites, 0));
        digitChars = wrapText(
            buttonSprites, right.trim().toUpperCase(), 60, getTileHeight(buttonSprites, 0));

        helpValue += right.trim().toUpperCase();
        helpKey += left.trim().toUpperCase();
        // Pads the key with one newline per extra value line so that the next key lines up with
        // its value; a value wrapping to 3 lines adds 2 newlines.
        for (int j = 0; j < digitChars[0] - 1; ++j) {
          helpKey += '\n';
        }
      }
      if (screenId == 21) {
        helpText += "\n\n";
      }
      if (screenId == 22) {
        helpKey += "\n\n";
        helpValue += "\n\n";
      }
    }
    if (screenId == 21) {
      setFontIndex(buttonSprites, 1);
      imageBuffer = wrapText(
          buttonSprites, helpText, 98, getTileHeight(buttonSprites, 0));
      drawFormattedText(buttonSprites, canvasGraphics, helpText.getBytes(), imageBuffer, 15,
          topPadding + (0 * (getTileHeight(buttonSprites, 0) + lineSpacing)), helpTopLine,
          hintCount, 20);
      // topPadding2 changes only on screen 21, so the screen 22 columns always start at y 25.
      topPadding2 += imageBuffer[0] + 1;
    }
    if (screenId == 22) {
      // Key and value aligned horizontally
      // Draw key (left)
      setFontIndex(buttonSprites, 0);
      inputChars = wrapText(
          buttonSprites, helpKey, 38, getTileHeight(buttonSprites, 0));
      drawFormattedText(buttonSprites, canvasGraphics, helpKey.getBytes(), inputChars, 15,
          topPadding + (topPadding2 * (getTileHeight(buttonSprites, 0) +
              lineSpacing)),
          helpTopLine, hintCount, 20);
      // Draw value (right)
      setFontIndex(buttonSprites, 1);
      digitChars = wrapText(
          buttonSprites, helpValue, 60, getTileHeight(buttonSprites, 0));
      drawFormattedText(buttonSprites, canvasGraphics, helpValue.getBytes(), digitChars, 53,
          topPadding + (topPadding2 * (getTileHeight(buttonSprites, 0) +
              lineSpacing)),
          helpTopLine, hintCount, 20);
    }
    // Draw header text
    final String headerText = strings[pauseKeyCodes[pageIndex]];
    setFontIndex(textSprites, 3);
    drawText(textSprites, canvasGraphics, headerText, 64, 6, 3);

    // Draw scroll arrows
    if (helpTopLine > 0) {
      // Up arrow
      canvasGraphics.setColor(16777215);
      for (int i = 0; i <= 4; ++i) {
        canvasGraphics.drawLine(64 - i, 13 + i, 64 + i, 13 + i);
      }
    }
    if (screenId == 22) {
      // On screen 22 the value column's line count sets the scroll limit, and a down arrow with
      // its tip at y 114 is shown while lines remain below the window.
      if ((helpTopLine + hintCount) < digitChars[0]) {
        // Down arrow
        canvasGraphics.setColor(16777215);
        for (int i = 4; i >= 0; --i) {
          canvasGraphics.drawLine(64 - i, 118 - i, 64 + i, 118 - i);
        }
      }
    } else {
      if ((helpTopLine + hintCount) < imageBuffer[0]) {
        // Down arrow
        canvasGraphics.setColor(16777215);
        for (int i = 4; i >= 0; --i) {
          canvasGraphics.drawLine(64 - i, 118 - i, 64 + i, 118 - i);
        }
      }
    }
    drawSoftKeys(207, 206);
  }

  /**
   * Shows string 267 when the game is not unlocked and a notice is pending, otherwise string 189
   * when hasExtraText is set, and otherwise string 188 on one line.
   */
  private static void drawIntro() {
    clearScreen(0);
    setFontIndex(textSprites, 3);
    if (!fullUnlocked && noticePending) {
      imageBuffer = wrapText(
          textSprites, strings[267], 128, 128);
      drawFormattedText(textSprites, canvasGraphics, strings[267].getBytes(), imageBuffer, 62,
          64, 0, -1, 3);
    } else if (hasExtraText) {
      imageBuffer = wrapText(
          textSprites, strings[189], 128, 128);
      drawFormattedText(textSprites, canvasGraphics, strings[189].getBytes(), imageBuffer, 64,
          64, 0, -1, 3);
    } else {
      drawText(textSprites, canvasGraphics, strings[188], 64, 64, 17);
    }

    // Draw soft keys
    drawSoftKeys(212, 213);
  }

  /**
   * Paints the header and the items once, guarded by firstDraw, with item i centred at y = 40 + 15
   * * i (item 2 at 70). It also sets redrawNeeded and firstFrame so that the next screen repaints
   * in full.
   */
  private void drawOptions(final int[] etm, final int stringIndex) {
    if (firstDraw) {
      // Draw basic settings screen
      firstDraw = false;
      clearScreen(0);

      redrawNeeded = true;
      firstFrame = true;

      setFontIndex(textSprites, 0);
      drawText(textSprites, canvasGraphics, strings[stringIndex], 64, 10, 3);
      for (int i = 0; i < etm.length; ++i) {
        String itemText = strings[etm[i]];
        // On screen 32 the third item shows the sound state.
        if (i == 2 && screenId == 32) {
          if (soundOn) {
            itemText = itemText + "  " + strings[212];
          } else {
            itemText = itemText + "  " + strings[213];
          }
        }
        if (i == bufferSize) {
          setFontIndex(buttonSprites, 0);
          setFontIndex(textSprites, 3);

          canvasGraphics.setColor(255, 255, 255);

          canvasGraphics.fillRect(
              0, 40 + i * 15 - (((((byte[]) (textSprites[6])))[0] & 0xff) / 2) - 1, 127,
              (((((byte[]) (textSprites[6])))[0] & 0xff) + 2));

        } else {
          setFontIndex(buttonSprites, 2);
          setFontIndex(textSprites, 3);
        }
        drawText(textSprites, canvasGraphics, itemText, 64, 40 + i * 15, 3);

        setFontIndex(buttonSprites, 0);
      }
      drawSoftKeys(211, 206);
    }
    needsRedraw = true;
  }

  /**
   * Uses the absolute difference, so the width is correct whichever order computeAllBounds writes
   * the two edges in.
   */
  private static int measureWidth(final Object[] data, final int index) {
    computeAllBounds(data, measureBox, index, 0, 0, 0);
    return Math.abs(measureBox[2] - measureBox[0]);
  }

  private static int measureHeight(final Object[] data, final int index) {
    computeAllBounds(data, measureBox, index, 0, 0, 0);
    return Math.abs(measureBox[3] - measureBox[1]);
  }

  /**
   * Draws string 220 only on the first frame, so later calls paint nothing.
   */
  private static void drawLogo() {
    if (firstFrame) {
      clearScreen(0);

      setFontIndex(textSprites, 0);
      ((int[]) (textSprites[0]))[1] = lineSpacing;
      imageBuffer = wrapText(textSprites, strings[220], 128, 128);
      drawFormattedText(textSprites, canvasGraphics, strings[220].getBytes(), imageBuffer, 62,
          64, 0, -1, 3);
      drawSoftKeys(212, 213);
      firstFrame = false;
    }
  }

  /**
   * Refreshes the player status, then decodes up to 11 rows. At a row starting with two -1 bytes
   * it stops, leaving the remaining names null and their numbers 0.
   */
  private static void loadRankTable() {
    syncPlayerStatus(false);
    rankNames = new String[11];
    rankScores = new int[11];
    rankCounts = new int[11];
    for (int i = 0; i < 11; ++i) {
      // scoreTable needs 11 rows of at least 10 bytes unless the end marker comes earlier.
      if (scoreTable[i][0] == -1 && scoreTable[i][1] == -1) {
        return;
      }
      final byte[] data = new byte[6];
      for (int j = 0; j < 6; ++j) {
        data[j] = scoreTable[i][j];
      }
      // The 6 name bytes are decoded with the platform's default character encoding.
      rankNames[i] = new String(data);
      final byte[] scoreData = new byte[2];
      scoreData[0] = scoreTable[i][6];
      scoreData[1] = scoreTable[i][7];
      rankScores[i] = bytesToShort(scoreData);
      scoreData[0] = scoreTable[i][8];
      scoreData[1] = scoreTable[i][9];
      rankCounts[i] = bytesToShort(scoreData);
    }
  }

  /**
   * Low byte first; 300 becomes {44, 1}. Only the low 16 bits are kept, so -1 becomes {-1, -1}.
   */
  private static byte[] shortToBytes(final int value) {
    final byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = (byte) (value & 0xFF);
    arrayOfByte[1] = (byte) (value >> 8 & 0xFF);
    return arrayOfByte;
  }

  /**
   * The inverse of shortToBytes, giving an unsigned value from 0 to 65535: {44, 1} becomes 44 +
   * 256 = 300, and {-1, -1} becomes 65535.
   */
  private static int bytesToShort(final byte[] byteArray) {
    return (byteArray[0] & 0xFF) + ((byteArray[1] & 0xFF) << 8);
  }
}
