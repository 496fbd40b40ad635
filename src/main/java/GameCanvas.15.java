import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{
    public static boolean optionOn = true;

    public static boolean resumed;

    public static boolean paused;

    public static boolean running = true;

    public boolean active = true;

    // First visible line of the scrolled help text
    public static int stage2 = 0;


    public static int columnCount = 2;


    public static int panelHeight = 156;

    /**
     * Computed once when the class loads, so changing panelHeight later does not change it; with
     * 156 it is 48.
     */
    public static int bottomOffset = 204 - panelHeight;

    public static int itemSpacing = 12;

    public static int boxHeight = 43;

    // Extra pixels between text lines
    public static int lineSpacing = 2;


    public static boolean paused2 = false;


    public static boolean exitRequested2 = false;

    private static Sprite frameSprite;

    public static boolean redrawNeeded;

    public static boolean active2;

    public static int[] counters = {0, 0, 0};

    public static int difficulty2;

    public static String currentEntry;

    public static int animFrame;

    public static int[][] valueTable;

    public static boolean bonusPending2;

    // Number of text lines that fit on the help page
    public static int cursorLock;

    public static char inputChar;

    public static int menuValue;

    public static int lastDictIndex;

    public String[] optionLabels;

    public String[] descriptions;


    public String[] choices;


    public static boolean altText;

    public static char[] charWidths;

    public static char[] keyLabels;

    public static char[] maxSlotsB;

    public int tickCount;

    // Current step of the staged asset loading
    public static int loadStep;

    private static Image overlayImage;

    private static Image fontImage;

    private static Sprite iconSprite;

    private static Sprite backgroundSprite;

    private static Sprite[] cardSprites;

    private static Sprite titleSprite;

    private static Sprite background;

    private static Sprite tileSprite;

    private static Sprite panelSprite;

    private static Sprite buttonSprite;

    public static Sprite textFont;

    private static Sprite smallFont;

    private static Sprite helpSprite;

    private static Sprite bigFont;

    private static Sprite digitFont;

    public static String[] aboutLines;

    public static int layoutX;

    public static int layoutY;

    public static boolean gameOver;

    public static boolean bonusPending;

    // Scratch buffer for a frame's bounding box
    public static int[] bonusSlots;

    public static String[] enemyNames;

    public static int[] enemyLevels;

    public static int[] enemyRewards;

    public static int scoreValue;

    public static int levelValue;

    // Index of the help section being shown
    public static int animFrame2;

    public static int pageCount;

    public static Graphics graphics;

    public static boolean dirty;

    public static int currentScreen;

    public static int screenParam;

    public static int menuState;

    public static String[] messages;

    public static String[] aboutSource;

    public static String[] levelTitles;


    public static Player musicPlayer;

    private void drawLoadingBar() {
        fillBlack();
        frameSprite.paintAnim(0, graphics, 88, 179, false);
        textFont.setPalette(0);
        textFont.drawString(graphics, messages[187], 88, 179, 17);
        // A load step runs only when the frame animation finishes a cycle, so each step costs one
        // full animation cycle.
        if (frameSprite.getAnimFrame(0) == frameSprite.getAnimLength(0)) {
            loadStage();
            frameSprite.resetAnim(0);
        }
        graphics.setColor(0xA800FF);
        // The bar grows 20 px per step, centred on x 88 and drawn 3 px below the text: at step 3
        // it spans x 58 to 118.
        graphics.fillRect(88 - loadStep * 10, 179
                + textFont.getHeight() + 3, 2 * loadStep
                * 10, 2);
        if (loadStep >= 10) {
            if (bonusPending) {
                redrawNeeded = true;
                counters[0] = 0;
                counters[1] = 0;
                setState(49);
            } else {
                playSound(6);
                setState(9);
                redrawNeeded = true;
            }
        }
        dirty = true;
    }

    // Frees old assets and loads new ones, one step per call
    private void loadStage()
    {
        // Only steps 0, 2 and 3 do work; every other step just advances loadStep, so the bar keeps
        // growing and the state change waits until step 10.
        switch(loadStep)
        {
            case 0:
                // References are dropped before System.gc() so the old assets can be reclaimed
                // before steps 2 and 3 load new ones.
                panelSprite = null;
                clearWordLists();
                titleSprite = null;
                tileSprite = null;
                background = null;
                buttonSprite = null;
                bigFont = null;
                digitFont = null;
                if(gameOver)
                    playerName = "";
                bonusPending2 = true;
                System.gc();
                break;
            case 2:
                loadMainAssets();
                break;
            case 3:
                openResourcePack("/l");
                // Only empty slots are loaded, so card sprites left from an earlier load are
                // reused. Every readResource call must stay between openResourcePack and
                // closeResourcePack.
                for(int i = 0; i < 9; i++)
                    if(cardSprites[i] == null)
                    {
                        cardSprites[i] = new Sprite();
                        cardSprites[i].load(readResource(animIndexMap[i]), 0);
                    }
                backgroundSprite = new Sprite();
                backgroundSprite.load(readResource(9), 0);
                closeResourcePack();
                break;
        }
        loadStep++;
    }

    private void drawBottomPanel() {
        if (redrawNeeded) {
            drawPanel(0);
            textFont.setPalette(0);
            redrawNeeded = false;
        }
        graphics.setColor(0xFF);
        // Fills the strip from y 156 down to the 204 px screen bottom, 48 px high with the current
        // values.
        graphics.fillRect(0, panelHeight, 0xB0, bottomOffset);
        frameSprite.paintAnim(0, graphics, 88, 194, false);
        textFont.drawString(graphics, messages[257], 88, 194, 17);
        if (frameSprite.getAnimFrame(0) == frameSprite.getAnimLength(0)) {
            loadLevelData();
            frameSprite.resetAnim(0);
        }
    }

    /**
     * Shares loadStep with loadStage and acts only on values 0 to 3. When difficulty2 is 3 the
     * word lists are not reloaded, but steps 0 to 2 still take one animation cycle each before
     * state 65.
     */
    private void loadLevelData() {
        switch (loadStep) {
            case 0:
                if (difficulty2 != 3) {
                    currentEntry = levelTitles[lastDictIndex];
                    // lastDictIndex picks both the title and chunk 1 + lastDictIndex, so it has to
                    // be read here before it is reset to 0.
                    choices = loadWordChunk(1 + lastDictIndex);
                    lastDictIndex = 0;
                }
                break;
            case 1:
                if (difficulty2 != 3)
                    optionLabels = loadWordChunk(0);
                break;
            case 2:
                if (difficulty2 != 3)
                    descriptions = loadWordChunk(1);
                break;
            case 3:
                resumed = false;
                setState(65);
                redrawNeeded = true;
                break;
        }
        loadStep++;
    }

    public static int[] lastMenu;

    public int idleTicks = 0;

    public static int hideCount;

    public static final int[] sectionIds;


    public static final int[] sectionTitleIds;


    public static final int[] animIndexMap;


    private static int selectedIndex;

    /**
     * Text starts at y 154 and, with layoutY at 0, moves up 18 px per call. It stops when lines *
     * 12 + layoutX <= 25; for 127 lines layoutX must reach -1499, which takes 92 calls.
     */
    private void updateAboutScroll() {
        switch (menuState) {
            case 0:
                loadAboutText();
                menuState = 1;
                layoutX = 154;
                layoutY = 0;
                break;
            case 1:
                drawAboutText();
                int bottom;
                if ((bottom = aboutLines.length * 12 + layoutX) <= 25) {
                    redrawNeeded = true;
                    if (exitRequested2) {
                        exitRequested2 = false;
                        setState(8);
                    } else {
                        setState(9);
                    }
                    dirty = true;
                    // Drops the lines to free them; case 0 reads them in again the next time
                    // menuState is 0.
                    aboutLines = null;
                }
                break;
        }
    }

    /**
     * A full redraw happens only when redrawNeeded is set; after that only the selected row is
     * repainted on each call. Row i sits at y 102 + moduleY(0, 2) + i times the gap between
     * helpSprite modules 2 and 3.
     */
    private static void drawMenuItems(int[] ids, int titleId) {
        int i;
        if (redrawNeeded) {
            redrawNeeded = false;
            paused = false;
            frameSprite.resetAnim(1);
            drawBackground();
            if (currentScreen == 9)
                iconSprite.paintFrame(graphics, 12, 88, 0, 0);
            if (currentScreen != 9) {
                smallFont.setPalette(0);
                smallFont.drawString(graphics, messages[titleId], 88,
                        102 + helpSprite.getModuleY(0, 1), 3);
            }
            // Without a valid player name the first entry is skipped
            i = currentScreen != 11 || playerName.length() >= 3
                    && playerName.charAt(1) != '#' ? 0 : 1;
            for (; i < ids.length; i++) {
                // Keeps the selection off the hidden first entry while the name has fewer than 3
                // characters or '#' as its second character.
                if (selectedIndex == 0 && currentScreen == 11 && (playerName.length() < 3 || playerName.charAt(1) == '#'))
                    selectedIndex = 1;
                String str = messages[ids[i]];
                // On screen 14 the first entry also shows the on or off text chosen by optionOn.
                if (i == 0 && currentScreen == 14) {
                    if (optionOn)
                        str = new StringBuffer().append(str).append("  ").append(messages[214])
                                .toString();
                    else
                        str = new StringBuffer().append(str).append("  ").append(messages[215])
                                .toString();
                }
                if (i == selectedIndex) {
                    textFont.setPalette(2);
                    smallFont.setPalette(2);
                    smallFont.measureText(str.getBytes());
                    // \253 and \273 are the Latin-1 guillemets « and », placed around the selected
                    // entry.
                    smallFont.drawString(graphics, (new StringBuffer()).append("\253 ").append(str).append(" \273")
                            .toString(), 88, 102 + helpSprite.getModuleY(0, 2) + i * (helpSprite.getModuleY(0, 3) - helpSprite.getModuleY(0, 2)), 3);
                } else {
                    textFont.setPalette(1);
                    smallFont.setPalette(0);
                    smallFont.drawString(graphics, str, 88, 102 + helpSprite.getModuleY(0, 2) + i * (helpSprite.getModuleY(0, 3) - helpSprite.getModuleY(0, 2)), 3);
                }
                textFont.setPalette(2);
            }

            // Compares array identity, not contents, so only the lastMenu array itself gets label
            // 210.
            if (lastMenu == ids)
                drawNames(211, 210);
            else
                drawNames(211, 206);
        }
        if (frameSprite.getAnimFrame(1) < frameSprite.getAnimLength(1) + 1 || running) {
            for (i = 0; i < ids.length; i++) {
                if (i != selectedIndex)
                    continue;
                // The clip limits the background redraw to a band one frame-14 high, centred on
                // the row, so the other rows are not erased; it is reset to the full screen right
                // after.
                graphics.setClip(0, 102 + helpSprite.getModuleY(0, 2) + i * (helpSprite.getModuleY(0, 3) - helpSprite.getModuleY(0, 2)) - (frameSprite.getFrameHeight(14) >> 1), 176, frameSprite.getFrameHeight(14));
                drawBackground();
                graphics.setClip(0, 0, 176, 204);
                frameSprite.paintAnim(1, graphics, 88, 102 + helpSprite.getModuleY(0, 2) + i * (helpSprite.getModuleY(0, 3) - helpSprite.getModuleY(0, 2)), false);
                smallFont.setPalette(2);
                String str = messages[ids[i]];
                if (i == 0 && currentScreen == 14) {
                    if (optionOn)
                        str = new StringBuffer().append(str).append("  ").append(messages[214])
                                .toString();
                    else
                        str = new StringBuffer().append(str).append("  ").append(messages[215])
                                .toString();
                }
                smallFont.measureText(str.getBytes());
                smallFont.drawString(graphics, (new StringBuffer()).append("\253 ").append(str).append(" \273")
                        .toString(), 88, 102 + helpSprite.getModuleY(0, 2) + i * (helpSprite.getModuleY(0, 3) - helpSprite.getModuleY(0, 2)), 3);
            }

        }
        // animFrame advances once per call; the marker is drawn when animFrame % 9 is 4 to 8 and
        // erased for the other 4 of every 9 calls.
        if (currentScreen == 9 && GameData.showMarker && !confirmed) {
            // Blinking marker next to the menu entry
            if (animFrame % 9 > 3) {
                // x assumes a fixed-width font: 93 plus the width of module 0 times the length of
                // messages[6].
                graphics.drawImage(fontImage, 93 + textFont.getModuleWidth(0, 0) * messages[6].length(), 102 + helpSprite.getModuleY(0, 12), 3);
            } else {
                graphics.setClip(93 - (helpSprite.getModuleWidth(0, 12) >> 1) + textFont.getModuleWidth(0, 0) * messages[6].length(), 102 + helpSprite.getModuleY(0, 12)
                        - (helpSprite.getModuleHeight(0, 12) >> 1), helpSprite.getModuleWidth(0, 12), helpSprite.getModuleHeight(0, 12));
                drawBackground();
                // When entry 4 is selected, its highlight overlaps the erased area, so it is
                // painted again.
                if (selectedIndex == 4) {
                    frameSprite.paintFrame(graphics, 14, 88, 102 + helpSprite.getModuleY(0, 2) + selectedIndex
                            * (helpSprite.getModuleY(0, 3) - helpSprite.getModuleY(0, 2)), 0);
                    smallFont.drawString(graphics, (new StringBuffer()).append("\253 ").append(messages[ids[selectedIndex]]).append(" \273")
                            .toString(), 88, 102 + helpSprite.getModuleY(0, 2 + selectedIndex), 3);
                }
            }
            animFrame++;
        }
        resumed = false;
    }

    private static void loadAboutText() {
        aboutSource = readStringTable("/aboutmaster00.str");
        aboutLines = new String[127];
        // Entry 0 of the table is skipped, so the table needs at least 128 entries or the copy
        // throws ArrayIndexOutOfBoundsException.
        for (int index = 1; index < 128; index++)
            aboutLines[index - 0 - 1] = aboutSource[index];

        aboutSource = null;
    }

    private static void drawAboutText() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        // Scrolled lines outside y 30 to 174 are cut off; the clip goes back to the full 176 x 204
        // screen after the loop.
        graphics.setClip(0, 30, 176, 144);
        String appVersion = ((MIDlet) GloftCTDN.instance).getAppProperty("MIDlet-Version");
        for (int index = 0; index < aboutLines.length; index++) {
            int y = layoutX + index * 14;
            String line = aboutLines[index];
            if (index == 8)
                line = new StringBuffer().append(line).append(appVersion).toString();
            // A trailing '~' marks a highlighted line
            if (aboutLines[index].endsWith("~")) {
                smallFont.setPalette(3);
                line = line.substring(0, line.length() - 1);
            } else {
                smallFont.setPalette(1);
            }
            if (index == 6)
                smallFont.drawString(graphics, line, 88, y, 17);
            else {
                charWidths = smallFont.wrapText(line, 176, y);

                smallFont.drawWrapped(graphics, line.getBytes(), charWidths, 88, y, 0, -1, 3);
            }
        }
        graphics.setClip(0, 0, 176, 204);
        drawNames(210, 206);
        if (layoutY == 0) {
            layoutX -= 18;
            layoutY = 0;
        } else {
            layoutY++;
        }
    }

    private static void drawHelpScreen() {
        fillBlack();
        graphics.setColor(0xFFBA75);
        graphics.fillRect(9, 24, 0x9F, 0x9D);
        graphics.setColor(0xA93400);
        graphics.drawLine(5, 25, 0xAB, 25);
        graphics.drawLine(10, 20, 10, 184);
        graphics.drawLine(0xA6, 20, 0xA6, 184);
        graphics.drawLine(5, 179, 0xAB, 179);
        int lineOffset = 0;
        // With a 10 px line height this gives 152 / 10 - 4 = 11 lines.
        cursorLock = 152 / textFont.getLineHeight(0) - 4;
        String lines = "";
        String leftLines = "";
        String rightLines = "";
        // A section is at most 5 consecutive messages starting at sectionIds[animFrame2].
        for (int i = sectionIds[animFrame2]; i < sectionIds[animFrame2] + 5; i++) {
            if (currentScreen == 21) {
                if (messages[i].trim().equals(""))
                    break;
                lines = new StringBuffer().append(lines).append(messages[i].toUpperCase())
                        .toString();
            }
            if (currentScreen == 22) {
                // Controls entries sit sectionIds.length * 6 messages after the help entries with
                // the same index; a blank entry ends the section early.
                if (messages[i + sectionIds.length * 6].trim().equals(""))
                    break;
                // Entries are "key-description"
                String key;
                // Every non-blank controls entry must contain '-', or indexOf gives -1 and
                // substring throws StringIndexOutOfBoundsException. Any key containing "LEFT" is
                // shown as "Right Soft Key".
                if ((key = messages[i + sectionIds.length * 6].substring(0, messages[i + sectionIds.length * 6].indexOf('-'))).toUpperCase().indexOf("LEFT") != -1)
                    key = "Right Soft Key";
                String value = messages[i + sectionIds.length * 6].substring(messages[i + sectionIds.length * 6].indexOf('-') + 1);
                keyLabels = textFont.wrapText(key.trim().toUpperCase(), 50, textFont.getLineHeight(0));
                maxSlotsB = textFont.wrapText(value.toUpperCase(), 102, textFont.getLineHeight(0));
                rightLines = new StringBuffer().append(rightLines).append(value.toUpperCase())
                        .toString();
                leftLines = new StringBuffer().append(leftLines).append(key.trim().toUpperCase())
                        .toString();
                // Pads the key column with one newline per extra wrapped description line, so the
                // next key lines up with its description; element 0 of a wrapText result is its
                // line count.
                for (int charIndex = 0; charIndex < maxSlotsB[0] - 1; charIndex++)
                    leftLines = new StringBuffer().append(leftLines).append('\n').toString();
            }
            if (currentScreen == 21)
                lines = new StringBuffer().append(lines).append('\n').append('\n').toString();
            if (currentScreen == 22) {
                leftLines = new StringBuffer().append(leftLines).append('\n').append('\n')
                        .toString();
                rightLines = new StringBuffer().append(rightLines).append('\n').append('\n')
                        .toString();
            }
        }
        if (currentScreen == 21) {
            textFont.setPalette(1);
            charWidths = textFont.wrapText(lines, 137, textFont.getLineHeight(0));
            textFont.drawWrapped(graphics, lines.getBytes(), charWidths, 12, 34
                    + 0 * (textFont.getLineHeight(0) + lineSpacing), stage2, cursorLock, 20);
            lineOffset = 0 + (charWidths[0] + 1);
        }
        if (currentScreen == 22) {
            textFont.setPalette(0);
            keyLabels = textFont.wrapText(leftLines, 50, textFont.getLineHeight(0));
            textFont.drawWrapped(graphics, leftLines.getBytes(), keyLabels, 12, 34
                    + lineOffset * (textFont.getLineHeight(0) + lineSpacing), stage2, cursorLock, 20);
            textFont.setPalette(1);
            maxSlotsB = textFont.wrapText(rightLines, 102, textFont.getLineHeight(0));
            textFont.drawWrapped(graphics, rightLines.getBytes(), maxSlotsB, 62, 34
                    + lineOffset * (textFont.getLineHeight(0) + lineSpacing), stage2, cursorLock, 20);
        }
        String title = messages[sectionTitleIds[animFrame2]];
        smallFont.setPalette(3);
        smallFont.drawString(graphics, title, 88, 10, 3);
        // Scroll arrows
        if (stage2 > 0) {
            graphics.setColor(0xFFFFFF);
            for (int i = 0; i <= 4; i++)
                graphics.drawLine(88 - i, 17 + i, 88 + i, 17 + i);

        }
        if (currentScreen == 22) {
            // The down arrow shows while wrapped lines remain below the visible window; screen 22
            // counts the description column.
            if (stage2 + cursorLock < maxSlotsB[0]) {
                graphics.setColor(0xFFFFFF);
                for (int i = 4; i >= 0; i--)
                    graphics.drawLine(88 - i, 194 - i, 88 + i, 194 - i);

            }
        } else if (stage2 + cursorLock < charWidths[0]) {
            graphics.setColor(0xFFFFFF);
            for (int i = 4; i >= 0; i--)
                graphics.drawLine(88 - i, 194 - i, 88 + i, 194 - i);

        }
        drawNames(207, 206);
    }

    /**
     * With gameOver set and altText clear, message 188 is drawn as a single line; every other case
     * wraps the message to the screen width.
     */
    private static void drawConfirmDialog() {
        fillBlack();
        smallFont.setPalette(3);
        if (!gameOver) {
            if (altText) {
                charWidths = smallFont.wrapText(messages[189], 176, 204);
                smallFont.drawWrapped(graphics, messages[189].getBytes(), charWidths, 88, 102, 0, -1, 3);
            } else {
                charWidths = smallFont.wrapText(messages[188], 176, 204);
                smallFont.drawWrapped(graphics, messages[188].getBytes(), charWidths, 88, 102, 0, -1, 3);
            }
        } else if (altText) {
            charWidths = smallFont.wrapText(messages[189], 176, 204);
            smallFont.drawWrapped(graphics, messages[189].getBytes(), charWidths, 88, 102, 0, -1, 3);
        } else {
            smallFont.drawString(graphics, messages[188], 88, 102, 17);
        }
        drawNames(212, 213);
    }

    /**
     * Paints only while active is set and then clears it, so the menu is drawn once until active
     * is set again; rows are 20 px apart, starting at y 60.
     */
    private void drawMenu(int[] ids, int titleId) {
        if (active) {
            active = false;
            fillBlack();
            resumed = true;
            redrawNeeded = true;
            smallFont.setPalette(0);
            smallFont.drawString(graphics, messages[titleId], 88, 20, 3);
            for (int index = 0; index < ids.length; index++) {
                String line = messages[ids[index]];
                if (index == 2 && currentScreen == 32)
                    if (optionOn)
                        line = new StringBuffer().append(line).append(" ").append(messages[214])
                                .toString();
                    else
                        line = new StringBuffer().append(line).append(" ").append(messages[215])
                                .toString();
                if (index == selectedIndex) {
                    textFont.setPalette(0);
                    smallFont.setPalette(2);
                    frameSprite.paintFrame(graphics, 14, 88, 60 + index * 20, 0);
                } else {
                    textFont.setPalette(2);
                    smallFont.setPalette(3);
                }
                smallFont.drawString(graphics, line, 88, 60 + index * 20, 3);
                textFont.setPalette(0);
            }

            drawNames(211, 206);
        }
        dirty = true;
    }

    /**
     * Both size helpers write into the shared bonusSlots buffer, which needs at least 4 entries;
     * abs keeps the size positive whichever corner comes first.
     */
    private static int spriteWidth(Sprite sprite, int frame) {
        sprite.getFrameRect(bonusSlots, frame, 0, 0, 0);
        return Math.abs(bonusSlots[2] - bonusSlots[0]);
    }

    private static int spriteHeight(Sprite sprite, int frame) {
        sprite.getFrameRect(bonusSlots, frame, 0, 0, 0);
        return Math.abs(bonusSlots[3] - bonusSlots[1]);
    }

    private static void drawLoadingMessage() {
        if (redrawNeeded) {
            fillBlack();
            smallFont.setPalette(0);
            // The line gap stays set on smallFont for all later text drawn with it.
            smallFont.lineGap = lineSpacing;
            charWidths = smallFont.wrapText(messages[220], 176, 204);
            smallFont.drawWrapped(graphics, messages[220].getBytes(), charWidths, 88, 102, 0, -1, 3);
            drawNames(212, 213);
            redrawNeeded = false;
        }
    }

    public static String playerName;
    public static boolean confirmed;

    public static int bestSlot;

    // Each record: 6 name bytes, then two little-endian shorts
    private static void loadRecords() {
        accessRecordStore(false);

        // The arrays have 11 entries, but drawScores only shows the first 10.
        enemyNames = new String[11];
        enemyLevels = new int[11];
        enemyRewards = new int[11];

        for (int i = 0; i < 11; i++) {
            // A record whose first two bytes are both 0xFF ends the list; the remaining slots stay
            // null and are shown as dashes in the score table.
            if (messageBytes[i][0] == -1 && messageBytes[i][1] == -1)
                break;
            // Names are exactly 6 bytes decoded with the platform default encoding, so every
            // record read here needs at least 10 bytes.
            byte[] nameBytes = new byte[6];

            for (int j = 0; j < 6; j++)
                nameBytes[j] = messageBytes[i][j];

            enemyNames[i] = new String(nameBytes);

            byte[] pair = new byte[2];
            pair[0] = messageBytes[i][6];
            pair[1] = messageBytes[i][7];
            enemyLevels[i] = readShort(pair);

            pair[0] = messageBytes[i][8];
            pair[1] = messageBytes[i][9];
            enemyRewards[i] = readShort(pair);
        }
    }

    public static int headerY;
    public static int hintCount;
    public static int atkBonus;
    public static int defBonus;
    public static int playCount;
    public static int headerLine;
    public static int expBonus;
    public static int goldBonus;
    public static int itemBonus;

    private static void initScores() {
        openResourcePack("/sc");
        Sprite sprite;
        (sprite = new Sprite()).load(readResource(1), 0);
        // Columns sit at x 5, 30, 85 and 130, the header at y 10 and the rule at y 30; rows start
        // at y 40 and are 13 px apart, so row 10 is at y 157.
        headerY = 10;
        hintCount = 5;
        atkBonus = 30;
        defBonus = 85;
        playCount = 130;
        headerLine = 30;
        expBonus = 40;
        goldBonus = 53;
        itemBonus = goldBonus - expBonus;
        closeResourcePack();
        loadRecords();
    }

    /**
     * Reloads the records from storage on every call.
     */
    private static void drawScores() {
        initScores();
        fillBlack();
        if (!exitRequested2)
            drawNames(210, 206);
        else {
            textFont.setPalette(0);
            textFont.drawString(graphics, (new StringBuffer()).append(messages[193]).append(" ").append(messages[12]).toString(), 44, 194, 20);
        }
        textFont.setPalette(0);
        textFont.drawString(graphics, messages[221], hintCount, headerY, 20);
        textFont.drawString(graphics, messages[222], atkBonus, headerY, 20);
        textFont.drawString(graphics, messages[255], defBonus, headerY, 20);
        textFont.drawString(graphics, messages[256], playCount, headerY, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(0, headerLine, 0xB0, headerLine);
        textFont.setPalette(0);
        for (int i = 0; i < 10; i++)
            if (enemyNames[i] != null) {
                textFont.drawString(graphics, (new StringBuffer()).append("").append(i + 1).toString(), hintCount, expBonus + i * itemBonus, 20);
                textFont.drawString(graphics, enemyNames[i].toUpperCase(), atkBonus, expBonus + i * itemBonus, 20);
                textFont.drawString(graphics, (new StringBuffer()).append("").append(enemyLevels[i]).toString(), defBonus, expBonus + i * itemBonus, 20);
                textFont.drawString(graphics, (new StringBuffer()).append("").append(enemyRewards[i]).toString(), playCount, expBonus + i * itemBonus, 20);
            } else {
                textFont.drawString(graphics, (new StringBuffer()).append("").append(i + 1).toString(), hintCount, expBonus + i * itemBonus, 20);
                textFont.drawString(graphics, "--------", atkBonus, expBonus + i * itemBonus, 20);
                textFont.drawString(graphics, "-----", defBonus, expBonus + i * itemBonus, 20);
                textFont.drawString(graphics, "-----", playCount, expBonus + i * itemBonus, 20);
            }

        dirty = false;
    }


    public static byte[][] messageBytes;

    // Little-endian 16-bit encoding
    private static byte[] toShortBytes(int value) {
        // Only the low 16 bits are kept, so 300 becomes {0x2C, 0x01}, while values below 0 or
        // above 65535 do not come back unchanged through readShort.
        byte[] bytes = new byte[2];

        bytes[0] = (byte) (value & 0xff);
        bytes[1] = (byte) ((value >> 8) & 0xff);
        return bytes;
    }

    private static int readShort(byte[] bytes) {
        int low;
        // Masking with 0xff keeps each byte unsigned, so the result is always 0 to 65535: {0x2C,
        // 0x01} reads back as 44 + 256 = 300, and {-1, -1} as 65535.
        int high = (low = bytes[0] & 0xff) + ((bytes[1] & 0xff) << 8);
        return high;
    }

}
