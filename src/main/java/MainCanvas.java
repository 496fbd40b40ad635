/*
 * Holds the game's shared state in static fields and draws its loading, credits, menu, help,
 * message and high score screens through the static graphics context. Loading is split into
 * numbered stages: loadResources, loadNextStage and prepareQuestions each handle the stage held in
 * loadStage and then add one. drawLoadingScreen and drawQuestionLoading call loadNextStage or
 * prepareQuestions each time a cursor animation loop completes, so the work is spread over many
 * frames. Resources are read by opening an index with loadResourceIndex, taking entries by number
 * with getResourceData into Sprite objects, and releasing them with clearResources. Draw methods
 * paint the full screen once while needsUpdate or needsLayout is set, then repaint only the parts
 * that change, and leave through setScreen.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MainCanvas
  extends Canvas
  implements Runnable
{
  /**
   * Chooses the sound suffix on the sound menu entries: message 214 when true, 215 when false.
   */
  public static boolean soundEnabled = true;
  public static boolean firstFrame;
  public static boolean selectionChanged;
  public static boolean running = true;
  public static int currentCursorTop = 0;
  public static int levelCount = 2;
  /**
   * cellWidth, baseY and maxBarHeight give the rectangle that drawQuestionLoading paints and clips
   * to; with 13, 220 and 75 it is 240 - 26 + 1 = 215 wide, from x 13 to 227 and y 220 to 294.
   */
  public static int cellWidth = 13;
  public static int baseY = 220;
  public static int maxBarHeight = 75;
  public static int barHeight = 10;
  public static int maxLevel = 254;
  /**
   * Added to the text line height when placing help columns, and copied into menuFont's spacing by
   * drawHelpPrompt.
   */
  public static int lineGap = 6;
  public static boolean paused = false;
  public static boolean exitRequested = false;
  private static Sprite cursorSprite;
  public static boolean needsUpdate;
  public static String[] lineBuffer = { "", "", "", "", "", "", "", "" };
  public static int[] counters = { 0, 0, 0 };
  public static int[] extraCounters = { 0, 0 };
  public static int currentIndex = 0;
  public static int currentLevel = -1;
  public static int gameMode;
  public static String answerText;
  public static int animFrame;
  public static int[][] cellGrid;
  public static int[][] markGrid;
  public static boolean active;
  public static int linesPerPage;
  public static char lastChar;
  public int selectedValue = 0;
  public static int lastDictIndex;
  public String[] choices;
  public String[] explanationLines;
  public String[] answers;
  public static boolean isWinner;
  /**
   * Holds the latest wrapText result; element 0 is compared as the number of wrapped rows when
   * deciding whether the help screen shows its down arrow.
   */
  public static char[] rowLimits;
  public static char[] leftColumnLines;
  public static char[] rightColumnLines;
  public int hintMessageId;
  /**
   * Stage counter shared by loadResources, loadNextStage and prepareQuestions; each call handles
   * one stage and adds one, so a sequence starts over only when the field is set back to 0.
   */
  public static int loadStage;
  private static Image newMarkerImage;
  private static Sprite spriteE;
  private static Sprite backgroundSprite;
  private static Sprite counterSprite;
  private static Sprite explosionSprite;
  private static Sprite cardSprite;
  private static Sprite[] allSprites;
  private static Sprite boardSprite;
  private static Sprite bannerSprite;
  private static Sprite letterSprite;
  private static Sprite cursorSprite2;
  private static Image backgroundImage;
  private static Image background;
  private static Sprite cursorSprite3;
  public static Sprite textFont;
  private static Sprite menuFont;
  private static Sprite menuLayoutSprite;
  private static Sprite hudSprite;
  private static Sprite bodyText;
  public static String[] aboutLines;
  public static int creditsY;
  public static int creditsPause;
  public boolean needsLayout = true;
  public static int[] currentMenu;
  /**
   * First message id of each help section; drawHelpScreen reads up to five entries from there, and
   * screen 22 reads the same range shifted by six times sectionIds.length.
   */
  public static final int[] sectionIds;
  public static final int[] sectionTitleIds;
  public static final int[] slotResourceIds;
  /**
   * Selected row in the option menus; drawOptionMenu moves it from 0 to 1 when the first entry is
   * hidden on screen 11.
   */
  private static int cursorIndex;
  public static boolean vsMode;
  public static boolean adShown;
  /**
   * Scratch array that getSpriteWidth and getSpriteHeight pass to getFrameBounds; each call
   * overwrites it.
   */
  public static int[] boundsBuffer;
  public static int headerY;
  public static int rankX;
  public static int nameX;
  public static int pointsX;
  public static int scoreX;
  public static int ruleY;
  public static int firstRowY;
  public static int secondRowY;
  public static int rowGap;
  public static String[] highScoreNames;
  public static int[] highScores;
  public static int[] highLevels;
  public static String playerName;
  public static boolean moreGamesVisited;
  public static int aboutFrame;
  /**
   * Raw score table from loadScoreRecords; loadHighScores reads 11 rows of at least 10 bytes each.
   */
  public static byte[][] scoreRows;
  public static int fieldIndex;
  public static int actionCount;
  public static int helpSection;
  public static int pageIndex;
  public static Graphics graphics;
  public static boolean dirty;
  public static int currentScreen;
  public static int lastKeyCode;
  public static int creditsState;
  public static String[] messages;
  public static String[] aboutRawLines;
  public static String[] clueAnswers;
  public static String[] hardQuestions;
  public static String[] hardQuestionPool;
  public static Player currentPlayer;
  
  // Loads game resources one stage per call.
  private void loadResources()
  {
    // Stages 4, 7 and 9 and any other value have no case and only advance loadStage, so a full
    // pass from 0 through 9 takes ten calls.
    switch (loadStage)
    {
    case 0: 
      // In vs mode with a gameMode other than 1, 2 or 3, hintMessageId keeps its previous value.
      if ((vsMode) && (gameMode != 2))
      {
        if (gameMode == 1) {
          // vs mode 1 takes the hint id from nextPooledValue with bounds 273 and 276, vs mode 3
          // uses the fixed 276, and single play or vs mode 2 uses bounds 270 and 273.
          this.hintMessageId = nextPooledValue(273, 276);
        } else if (gameMode == 3) {
          this.hintMessageId = 276;
        }
      }
      else {
        this.hintMessageId = nextPooledValue(270, 273);
      }
      newMarkerImage = null;
      // Slots for the current level and currentIndex are kept. Stage 3 of loadNextStage only
      // creates sprites for null slots, so those two are not reloaded.
      for (int i = 0; i < 8; i++) {
        if ((i != currentLevel) && (i != currentIndex)) {
          // Only slots 0 to 7 are cleared here, so slot 8 of allSprites keeps whatever sprite it
          // holds.
          allSprites[i] = null;
        }
      }
      spriteE = null;
      
      counterSprite = null;
      backgroundSprite = null;
      explosionSprite = null;
      
      initSprites();
      
      // Levels 0, 1, 6 and 7 start inactive. Stage 0 of loadNextStage sets active back to true.
      if ((currentLevel == 0) || (currentLevel == 1) || (currentLevel == 6) || (currentLevel == 7)) {
        active = false;
      } else {
        active = true;
      }
      hardQuestions = loadWordList();
      
      // getResourceData reads from the index most recently opened by loadResourceIndex, so entry 0
      // means the '/w' entry here and the '/i' entry after the reload below, with clearResources
      // run between the two.
      loadResourceIndex("/w");
      if (cursorSprite3 == null)
      {
        cursorSprite3 = new Sprite();
        
        cursorSprite3.loadData(getResourceData(0), 0);
      }
      clearResources();
      // '/i' stays open when this stage ends; stages 1 and 3 read its entries 2 and 1 without
      // opening an index of their own, so they depend on stage 0 having run first and on nothing
      // in between replacing it.
      loadResourceIndex("/i");
      
      if (boardSprite == null)
      {
        boardSprite = new Sprite();
        
        boardSprite.loadData(getResourceData(0), 0);
      }
      if (cursorSprite2 == null)
      {
        cursorSprite2 = new Sprite();
        
        cursorSprite2.loadData(getResourceData(3), 0);
      }
      
      break;
    case 2: 
      hardQuestionPool = loadStringTable("/Questions_Hard00.str");
      clueAnswers = loadStringTable("/Questions_Medium00.str");
      break;
    case 1: 
      if (letterSprite == null)
      {
        letterSprite = new Sprite();
        
        letterSprite.loadData(getResourceData(2), 0);
      }
      try
      {
        // If createImage throws, the exception is swallowed and the field keeps its earlier value;
        // a failure on the first image also skips the second.
        backgroundImage = Image.createImage("/TRANSPARENT_WHITE.png");
        background = Image.createImage("/TRANSPARENT_BLUE.png");
      }
      catch (Exception e) {}
      break;
    case 3: 
      if (bannerSprite == null)
      {
        bannerSprite = new Sprite();
        
        bannerSprite.loadData(getResourceData(1), 0);
      }
      break;
    case 5: 
      // '/f' replaces the earlier index; its entries 2 and 3 become hudSprite and bodyText, which
      // stage 6 needs to be non-null.
      clearResources(); loadResourceIndex("/f");
      if (hudSprite == null)
      {
        hudSprite = new Sprite();
        
        hudSprite.loadData(getResourceData(2), 0);
      }
      
      if (bodyText == null)
      {
        bodyText = new Sprite();
        
        bodyText.loadData(getResourceData(3), 0);
      }
      break;
    case 6: 
      byte[] fontMap = null;
      try
      {
        InputStream stream = getClass().getResourceAsStream("/font.bin");
        
        // The buffer is sized from available() and filled by a single read call. If the resource
        // is missing, getResourceAsStream returns null, the exception is caught, and the null
        // fontMap is stored in both sprites' labels.
        fontMap = new byte[stream.available()];
        
        stream.read(fontMap);
        stream.close();
      }
      catch (Exception e) {}
      hudSprite.labels = fontMap;
      bodyText.labels = fontMap;
      break;
    case 8: 
      // Releases the index still open from stage 5.
      clearResources();
      break;
    default:
      break;
    }
    loadStage += 1;
  }
  
  private void drawLoadingScreen()
  {
    clearScreen();
    
    // One stage runs each time animation 0 of cursorSprite reaches its last frame, and the
    // animation is then rewound, so loading advances while the animation keeps playing.
    cursorSprite.drawAnimation(0, graphics, 120, 263, false);
    
    textFont.setMode(0);
    
    textFont.drawText(graphics, messages[187], 120, 263, 17);
    
    if (cursorSprite.getAnimFrame(0) == cursorSprite.getFrameCount(0))
    {
      loadNextStage();
      
      cursorSprite.resetAnim(0);
    }
    
    // Progress bar grows with the loading stage.
    graphics.setColor(11010303);
    // The bar is centred on x 120 and widens by 20 pixels per stage: at loadStage 4 it starts at x
    // 80 with width 80, and at 10 it spans x 20 to 220.
    graphics.fillRect(120 - loadStage * 10, 263 + textFont.getHeight() + 3, 2 * loadStage * 10, 2);
    // loadNextStage adds one per completed loop, so from a stage of 0 this needs ten loops. With
    // adShown the first two counters are cleared and the game goes to screen 49; otherwise sound 6
    // plays and the game goes to screen 9.
    if (loadStage >= 10) {
      if (adShown)
      {
        needsUpdate = true;
        counters[0] = 0;
        counters[1] = 0;
        setScreen(49);
      }
      else
      {
        playSound(6);
        setScreen(9);
        needsUpdate = true;
      }
    }
    dirty = true;
  }
  
  private void loadNextStage()
  {
    // Uses the same loadStage counter as loadResources; only stages 0, 2 and 3 do any work, and
    // every call adds one.
    switch (loadStage)
    {
    case 0: 
      cursorSprite2 = null;
      
      // Stage 0 drops these sprite and word list references and then calls System.gc, so their
      // memory can be reclaimed before stage 3 loads the slot sprites.
      clearWordLists(); boardSprite = null;
      letterSprite = null;
      bannerSprite = null;
      
      cursorSprite3 = null;
      
      hudSprite = null;
      bodyText = null;
      
      if (vsMode) {
        playerName = "";
      }
      active = true;
      
      System.gc();
      break;
    case 2: 
      prepareLevel();
      break;
    case 3: 
      loadResourceIndex("/l");
      for (int i = 0; i < 9; i++) {
        if (allSprites[i] == null)
        {
          allSprites[i] = new Sprite();
          
          // slotResourceIds gives the resource number for each of the 9 slots.
          allSprites[i].loadData(getResourceData(slotResourceIds[i]), 0);
        }
      }
      // Unlike the slots, which load only when null, cardSprite is built again from entry 9 on
      // every pass; clearResources then releases the '/l' index.
      cardSprite = new Sprite();
      
      cardSprite.loadData(getResourceData(9), 0);
      clearResources();
      break;
    case 1: 
      break;
    }
    loadStage += 1;
  }
  
  private void drawQuestionLoading()
  {
    // While needsUpdate is set the panel is painted once without a clip; later frames clip to the
    // same rectangle and repaint the character and tiled background under the animation and text.
    if (needsUpdate)
    {
      drawCharacter(0);
      
      textFont.setMode(0);
      fillTiled(background, cellWidth, baseY, 240 - 2 * cellWidth + 1, maxBarHeight);
      needsUpdate = false;
    }
    
    // This clip is still in force when the method returns.
    graphics.setClip(cellWidth, baseY, 240 - 2 * cellWidth + 1, maxBarHeight);
    
    drawCharacter(0);
    fillTiled(background, cellWidth, baseY, 240 - 2 * cellWidth + 1, maxBarHeight);
    
    cursorSprite.drawAnimation(0, graphics, 120, 283, false);
    textFont.drawText(graphics, messages[257], 120, 283, 17);
    // Each completed loop of animation 0 runs one stage of prepareQuestions; stage 3 moves to
    // screen 65, so from a stage of 0 this takes four loops.
    if (cursorSprite.getAnimFrame(0) == cursorSprite.getFrameCount(0))
    {
      prepareQuestions();
      cursorSprite.resetAnim(0);
    }
  }
  
  private void prepareQuestions()
  {
    switch (loadStage)
    {
    case 0: 
      // In gameMode 3 stages 0 to 2 load nothing, but loadStage still advances, so the move to
      // screen 65 comes at the same stage.
      if (gameMode != 3)
      {
        // lastDictIndex picks both the clue answer and the dictionary part, and is then reset to 0.
        answerText = clueAnswers[lastDictIndex];
        
        // For example, with lastDictIndex 2 answerText is clueAnswers[2] and answers is read from
        // part 3, while the next two stages always read parts 0 and 1.
        answers = loadDictionaryPart(1 + lastDictIndex);
        
        lastDictIndex = 0;
      }
      break;
    case 1: 
      if (gameMode != 3) {
        choices = loadDictionaryPart(0);
      }
      break;
    case 2: 
      if (gameMode != 3) {
        explanationLines = loadDictionaryPart(1);
      }
      break;
    case 3: 
      firstFrame = false;
      
      setScreen(65);
      needsUpdate = true;
    }
    loadStage += 1;
  }
  
  private void updateCredits()
  {
    // State 0 runs once to load the text and set the start position; state 1 draws and scrolls on
    // each call until the block has passed the top.
    switch (creditsState)
    {
    case 0: 
      loadAboutText();
      creditsState = 1;
      // creditsY is the y position of the first credits line. Starting at 250 puts it below the
      // 75 to 225 clip band.
      creditsY = 250;
      creditsPause = 0;
      break;
    case 1: 
      drawAboutText();
      
      // The end test uses the 14 pixels per line that the lines are drawn with. With 118 lines it
      // passes once creditsY reaches -1627, about 470 frames at 4 pixels each from the start
      // value of 250.
      int i = creditsY + aboutLines.length * 14;
      
      // Credits have scrolled past the top.
      if (i <= 25)
      {
        needsUpdate = true;
        // exitRequested sends the game to screen 8 instead of screen 9, and it is cleared so that
        // a later run of the credits goes to 9.
        if (exitRequested)
        {
          exitRequested = false;
          
          setScreen(8);
        }
        else
        {
          setScreen(9);
        }
        dirty = true;
        // Releasing aboutLines frees the text; state 0 is the only place that loads it again.
        aboutLines = null;
      }
      break;
    }
  }
  
  private static void loadAboutText()
  {
    aboutRawLines = loadStringTable("/aboutmaster00.str");
    
    // Entries 1 to 118 of the table are copied and entry 0 is skipped, so the table must hold at
    // least 119 strings or the loop throws ArrayIndexOutOfBoundsException.
    aboutLines = new String[118];
    
    for (int i = 1; i < 119; i++) {
      aboutLines[i - 1] = aboutRawLines[i];
    }
    aboutRawLines = null;
  }
  
  private static void drawAboutText()
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 300);
    // Only the band from y 75 to 225 shows, while lines are placed anywhere in the 0 to 300 range.
    graphics.setClip(0, 75, 240, 150);
    
    String version = GloftCTDN.midlet.getAppProperty("MIDlet-Version");
    
    int i = 0;
    if (creditsY < 0) {
      i = -creditsY / 14;
    }
    for (; i < aboutLines.length; i++)
    {
      int j;
      if ((j = creditsY + i * 14) < 0) {
        continue;
      }
      // Line positions grow with the index, so the first line below y 300 ends the loop.
      if (j > 300) {
        break;
      }
      String str1 = aboutLines[i];
      
      if (i == 8) {
        str1 = str1 + version;
      }
      // A trailing '~' marks a heading line.
      if (aboutLines[i].endsWith("~"))
      {
        menuFont.setMode(3);
        
        str1 = str1.substring(0, str1.length() - 1);
      }
      else
      {
        menuFont.setMode(1);
      }
      
      if (i == 6)
      {
        menuFont.drawText(graphics, str1, 120, j, 17);
      }
      else
      {
        rowLimits = menuFont.wrapText(str1, 240, j);
        menuFont.drawBytes(graphics, str1.getBytes(), rowLimits, 120, j, 0, -1, 3);
      }
    }
    
    graphics.setClip(0, 0, 240, 300);
    drawPlayerNames(210, 206);
    // The text scrolls 4 pixels per frame only while creditsPause is 0.
    if (creditsPause == 0)
    {
      creditsY -= 4;
      creditsPause = 0;
    }
    else
    {
      creditsPause += 1;
    }
  }
  
  private static void drawOptionMenu(int[] ids, int titleId)
  {
    // The whole menu is painted only while needsUpdate is set; every call then goes on to the
    // block below, which repaints the selected row.
    if (needsUpdate)
    {
      needsUpdate = false;
      selectionChanged = false;
      
      cursorSprite.resetAnim(1);
      
      drawMenuBackground();
      
      // Screen 9 shows frame 12 of explosionSprite in place of a text title.
      if (currentScreen == 9) {
        explosionSprite.drawFrame(graphics, 12, 120, 0, 0);
      }
      if (currentScreen != 9)
      {
        menuFont.setMode(0);
        
        menuFont.drawText(graphics, messages[titleId], 120, 150 + menuLayoutSprite.getOffsetY(0, 1), 3);
      }
      
      int k = 0;
      // On screen 11 the first entry is hidden when playerName is shorter than 3 characters or has
      // '#' as its second character. The length test runs first, so charAt(1) is reached only with
      // at least 3 characters.
      if ((currentScreen == 11) && ((playerName.length() < 3) || (playerName.charAt(1) == '#'))) {
        k = 1;
      }
      for (int i = k; i < ids.length; i++)
      {
        if ((cursorIndex == 0) && (currentScreen == 11) && ((playerName.length() < 3) || (playerName.charAt(1) == '#'))) {
          cursorIndex = 1;
        }
        String str = messages[ids[i]];
        // On screen 14 the first entry shows the sound state by adding message 214 when sound is
        // on or 215 when it is off.
        if ((i == 0) && (currentScreen == 14))
        {
          if (soundEnabled) {
            str = str + "  " + messages[214];
          } else {
            str = str + "  " + messages[215];
          }
        }
        if (i == cursorIndex)
        {
          textFont.setMode(2);
          
          menuFont.setMode(2);
          
          menuFont.setText(str.getBytes());
          
          // Row i is centred at 165 plus the layout offset of module 2, stepping by the gap
          // between modules 2 and 3; with offsets 10 and 30, rows 0 to 2 sit at y 175, 195 and
          // 215.
          menuFont.drawText(graphics, "\u00ab " + str + " \u00bb", 120, 165 + menuLayoutSprite.getOffsetY(0, 2) + i * (menuLayoutSprite.getOffsetY(0, 3) - menuLayoutSprite.getOffsetY(0, 2)), 3);
        }
        else
        {
          textFont.setMode(1);
          
          menuFont.setMode(0);
          
          menuFont.drawText(graphics, str, 120, 165 + menuLayoutSprite.getOffsetY(0, 2) + i * (menuLayoutSprite.getOffsetY(0, 3) - menuLayoutSprite.getOffsetY(0, 2)), 3);
        }
        
        textFont.setMode(2);
      }
      // This compares array references, not contents, so only the very array held in currentMenu
      // gets 210 as the second argument.
      if (currentMenu == ids) {
        drawPlayerNames(211, 210);
      } else {
        drawPlayerNames(211, 206);
      }
    }
    // Redraw the selected entry while its cursor animation runs.
    if ((cursorSprite.getAnimFrame(1) < cursorSprite.getFrameCount(1) + 1) || (running))
    {
      for (int i = 0; i < ids.length; i++) {
        if (i == cursorIndex)
        {
          // A band as tall as cursor frame 14, centred on the selected row, is cleared with the
          // menu background before the animation and the bracketed text are drawn again; the clip
          // then goes back to the full 240 by 300 screen.
          graphics.setClip(0, 165 + menuLayoutSprite.getOffsetY(0, 2) + i * (menuLayoutSprite.getOffsetY(0, 3) - menuLayoutSprite.getOffsetY(0, 2)) - (cursorSprite.getFrameHeight(14) >> 1), 240, cursorSprite.getFrameHeight(14));
          
          drawMenuBackground();
          
          graphics.setClip(0, 0, 240, 300);
          
          cursorSprite.drawAnimation(1, graphics, 120, 165 + menuLayoutSprite.getOffsetY(0, 2) + i * (menuLayoutSprite.getOffsetY(0, 3) - menuLayoutSprite.getOffsetY(0, 2)), false);
          
          menuFont.setMode(2);
          String str = messages[ids[i]];
          if ((i == 0) && (currentScreen == 14))
          {
            if (soundEnabled) {
              str = str + "  " + messages[214];
            } else {
              str = str + "  " + messages[215];
            }
          }
          
          menuFont.setText(str.getBytes());
          
          menuFont.drawText(graphics, "\u00ab " + str + " \u00bb", 120, 165 + menuLayoutSprite.getOffsetY(0, 2) + i * (menuLayoutSprite.getOffsetY(0, 3) - menuLayoutSprite.getOffsetY(0, 2)), 3);
        }
      }
    }
    
    // The marker is handled on screen 9 only, while GameData.showMarker is set and
    // moreGamesVisited is false.
    if ((currentScreen == 9) && (GameData.showMarker) && (!moreGamesVisited))
    {
      // Blink the cursor image.
      if (animFrame % 9 > 3)
      {
        // animFrame modulo 9 above 3 shows the image in 5 of every 9 frames; its x adds the width
        // of textFont module 0 once for each character of message 6.
        graphics.drawImage(newMarkerImage, 120 + textFont.getModuleWidth(0, 0) * messages[6].length(), 164 + menuLayoutSprite.getOffsetY(0, 12), 3);
      }
      else
      {
        // In the other 4 frames the marker area is cleared with the menu background, and when the
        // cursor is on entry 4 that entry's highlight and text are drawn again, since the cleared
        // area can cover them.
        graphics.setClip(120 - (menuLayoutSprite.getModuleWidth(0, 12) >> 1) + textFont.getModuleWidth(0, 0) * messages[6].length(), 164 + menuLayoutSprite.getOffsetY(0, 12) - (menuLayoutSprite.getModuleHeight(0, 12) >> 1), menuLayoutSprite.getModuleWidth(0, 12), menuLayoutSprite.getModuleHeight(0, 12));
        
        drawMenuBackground();
        
        if (cursorIndex == 4)
        {
          cursorSprite.drawFrame(graphics, 14, 120, 165 + menuLayoutSprite.getOffsetY(0, 2) + cursorIndex * (menuLayoutSprite.getOffsetY(0, 3) - menuLayoutSprite.getOffsetY(0, 2)), 0);
          
          menuFont.drawText(graphics, "\u00ab " + messages[ids[cursorIndex]] + " \u00bb", 120, 150 + menuLayoutSprite.getOffsetY(0, 2 + cursorIndex), 3);
        }
      }
      
      animFrame += 1;
    }
    
    firstFrame = false;
  }
  
  private static void drawHelpScreen()
  {
    clearScreen();
    graphics.setColor(16759413);
    graphics.fillRect(9, 24, 223, 253);
    graphics.setColor(11088896);
    
    graphics.drawLine(5, 25, 5 + 230, 25);
    
    graphics.drawLine(10, 20, 10, 20 + 260);
    
    graphics.drawLine(230, 20, 230, 20 + 260);
    
    graphics.drawLine(5, 275, 5 + 230, 275);
    
    // linesPerPage is the number of lines that fit in 248 pixels, less four: with a line height of
    // 12 it is 248 / 12 - 4 = 16.
    int i = 248 / textFont.getLineHeight(0) - 4;
    
    int j = lineGap;
    linesPerPage = i;
    
    int k = 0;
    String str1 = "";
    String str2 = "";
    String str3 = "";
    // Up to 5 entries are read, starting at sectionIds[helpSection] and stopping at the first blank
    // one.
    for (int m = sectionIds[helpSection]; m < sectionIds[helpSection] + 5; m++)
    {
      if (currentScreen == 21)
      {
        if (messages[m].trim().equals("")) {
          break;
        }
        // Screen 21 joins the entries in upper case with a blank line after each and wraps the
        // result to 210 pixels as one text.
        str1 = str1 + messages[m].toUpperCase();
      }
      if (currentScreen == 22)
      {
        // Screen 22 reads a second block of messages, offset by six times the length of
        // sectionIds. Each non-blank entry needs a '-', or substring throws.
        if (messages[(m + sectionIds.length * 6)].trim().equals("")) {
          break;
        }
        // Entries are split at '-' into a left and a right column.
        String str4 = messages[(m + sectionIds.length * 6)].substring(0, messages[(m + sectionIds.length * 6)].indexOf('-'));
        
        String str5 = messages[(m + sectionIds.length * 6)].substring(messages[(m + sectionIds.length * 6)].indexOf('-') + 1);
        
        leftColumnLines = textFont.wrapText(str4.trim().toUpperCase(), 60, textFont.getLineHeight(0));
        
        rightColumnLines = textFont.wrapText(str5.toUpperCase(), 150, textFont.getLineHeight(0));
        
        str3 = str3 + str5.toUpperCase();
        // The left column gets rightColumnLines[0] - 1 newlines per entry, so a right part that
        // wraps to 3 rows adds 2 newlines and the next left entry starts level with the next right
        // entry.
        str2 = str2 + str4.trim().toUpperCase();
        
        for (int n = 0; n < rightColumnLines[0] - 1; n++) {
          str2 = str2 + '\n';
        }
      }
      if (currentScreen == 21) {
        str1 = str1 + '\n' + '\n';
      }
      if (currentScreen == 22)
      {
        str2 = str2 + '\n' + '\n';
        str3 = str3 + '\n' + '\n';
      }
    }
    if (currentScreen == 21)
    {
      textFont.setMode(1);
      
      rowLimits = textFont.wrapText(str1, 210, textFont.getLineHeight(0));
      
      textFont.drawBytes(graphics, str1.getBytes(), rowLimits, 15, 45 + 0 * (textFont.getLineHeight(0) + j), currentCursorTop, linesPerPage, 20);
      
      k += rowLimits[0] + 1;
    }
    if (currentScreen == 22)
    {
      textFont.setMode(0);
      
      leftColumnLines = textFont.wrapText(str2, 60, textFont.getLineHeight(0));
      
      // k stays 0 on screen 22, so both columns start at y 45, the left at x 15 and the right at x
      // 75.
      textFont.drawBytes(graphics, str2.getBytes(), leftColumnLines, 15, 45 + k * (textFont.getLineHeight(0) + j), currentCursorTop, linesPerPage, 20);
      
      textFont.setMode(1);
      
      rightColumnLines = textFont.wrapText(str3, 150, textFont.getLineHeight(0));
      
      textFont.drawBytes(graphics, str3.getBytes(), rightColumnLines, 75, 45 + k * (textFont.getLineHeight(0) + j), currentCursorTop, linesPerPage, 20);
    }
    
    String str6 = messages[sectionTitleIds[helpSection]];
    
    menuFont.setMode(3);
    menuFont.drawText(graphics, str6, 120, 10, 3);
    // Scroll arrows.
    if (currentCursorTop > 0)
    {
      graphics.setColor(16777215);
      // The up arrow is a triangle from y 17 to 21 that widens downwards, so it points up; it
      // shows whenever currentCursorTop is above 0.
      for (int i1 = 0; i1 <= 4; i1++) {
        graphics.drawLine(120 - i1, 17 + i1, 120 + i1, 17 + i1);
      }
    }
    if (currentScreen == 22)
    {
      // The test treats currentCursorTop as the first row shown and linesPerPage as the page size:
      // with top 10, 16 lines per page and 30 rows, the down arrow shows.
      if (currentCursorTop + linesPerPage < rightColumnLines[0])
      {
        graphics.setColor(16777215);
        // This triangle narrows to a point at y 290, so it points down.
        for (int i1 = 4; i1 >= 0; i1--) {
          graphics.drawLine(120 - i1, 290 - i1, 120 + i1, 290 - i1);
        }
      }
    }
    else if (currentCursorTop + linesPerPage < rowLimits[0])
    {
      graphics.setColor(16777215);
      for (int i1 = 4; i1 >= 0; i1--) {
        graphics.drawLine(120 - i1, 290 - i1, 120 + i1, 290 - i1);
      }
    }
    drawPlayerNames(207, 206);
  }
  
  private static void drawMessage()
  {
    clearScreen();
    
    menuFont.setMode(3);
    // Message 189 is shown when isWinner is set and 188 otherwise; every case is wrapped and
    // centred except a loss in vs mode, which is drawn as one line anchored at y 150.
    if (!vsMode)
    {
      if (isWinner)
      {
        rowLimits = menuFont.wrapText(messages[189], 240, 300);
        
        menuFont.drawBytes(graphics, messages[189].getBytes(), rowLimits, 120, 150, 0, -1, 3);
      }
      else
      {
        rowLimits = menuFont.wrapText(messages[188], 240, 300);
        menuFont.drawBytes(graphics, messages[188].getBytes(), rowLimits, 120, 150, 0, -1, 3);
      }
        
    }
    else if (isWinner)
    {
      rowLimits = menuFont.wrapText(messages[189], 240, 300);
      
      menuFont.drawBytes(graphics, messages[189].getBytes(), rowLimits, 120, 150, 0, -1, 3);
    }
    else
    {
      menuFont.drawText(graphics, messages[188], 120, 150, 17);
    }
    drawPlayerNames(212, 213);
  }
  
  private void showOptionMenu(int[] ids, int titleId)
  {
    String str;
    // needsLayout is cleared here, so the screen is painted once and stays as drawn until
    // something sets the flag again; dirty is still set on every call.
    if (needsLayout)
    {
      needsLayout = false;
      
      clearScreen();
      firstFrame = true;
      needsUpdate = true;
      
      menuFont.setMode(0);
      menuFont.drawText(graphics, messages[titleId], 120, 30, 3);
      
      for (int i = 0; i < ids.length; i++)
      {
        str = messages[ids[i]];
        // On screen 32 the third entry gets the sound suffix, message 214 or 215.
        if ((i == 2) && (currentScreen == 32)) {
          if (soundEnabled) {
            str = str + " " + messages[214];
          } else {
            str = str + " " + messages[215];
          }
        }
        if (i == cursorIndex)
        {
          textFont.setMode(0);
          
          menuFont.setMode(2);
          
          // Rows are 30 pixels apart starting at y 90, and the selected row gets cursor frame 14
          // behind its text.
          cursorSprite.drawFrame(graphics, 14, 120, 90 + i * 30, 0);
        }
        else
        {
          textFont.setMode(2);
          
          menuFont.setMode(3);
        }
        
        menuFont.drawText(graphics, str, 120, 90 + i * 30, 3);
        
        textFont.setMode(0);
      }
      drawPlayerNames(211, 206);
    }
    dirty = true;
  }
  
  private static int getSpriteWidth(Sprite sprite, int frame)
  {
    // Bounds go into the shared boundsBuffer, and Math.abs keeps the width positive whichever
    // corner comes first: x values 10 and -20 give 30.
    sprite.getFrameBounds(boundsBuffer, frame, 0, 0, 0);
    
    return Math.abs(boundsBuffer[2] - boundsBuffer[0]);
  }
  
  private static int getSpriteHeight(Sprite sprite, int frame)
  {
    sprite.getFrameBounds(boundsBuffer, frame, 0, 0, 0);
    
    // Height is the distance between elements 1 and 3 of the same buffer, filled by a fresh
    // getFrameBounds call.
    return Math.abs(boundsBuffer[3] - boundsBuffer[1]);
  }
  
  private static void drawHelpPrompt()
  {
    if (needsUpdate)
    {
      clearScreen();
      
      menuFont.setMode(0);
      
      // spacing stays at lineGap for all later text drawn with menuFont.
      menuFont.spacing = lineGap;
      
      rowLimits = menuFont.wrapText(messages[220], 240, 300);
      
      menuFont.drawBytes(graphics, messages[220].getBytes(), rowLimits, 120, 150, 0, -1, 3);
      
      drawPlayerNames(212, 213);
      needsUpdate = false;
    }
  }
  
  // Each record: 6 name bytes, then score and level as two-byte values.
  private static void loadHighScores()
  {
    // scoreRows comes from loadScoreRecords, and all 11 rows must exist because the loop indexes
    // each one until it meets the end marker.
    loadScoreRecords(false);
    highScoreNames = new String[11];
    highScores = new int[11];
    highLevels = new int[11];
    for (int i = 0; i < 11; i++) {
      // A row whose first two bytes are both -1 ends the table; later rows are not read, so their
      // names stay null and their scores and levels stay 0.
      if ((scoreRows[i][0] == -1) && (scoreRows[i][1] == -1)) {
        break;
      }
      byte[] nameBytes = new byte[6];
      for (int j = 0; j < 6; j++) {
        nameBytes[j] = scoreRows[i][j];
      }
      // The six bytes are decoded with the platform's default character encoding.
      highScoreNames[i] = new String(nameBytes);
      
      byte[] pair = new byte[2];
      pair[0] = scoreRows[i][6];
      pair[1] = scoreRows[i][7];
      highScores[i] = readLittleEndian(pair);
      
      pair[0] = scoreRows[i][8];
      pair[1] = scoreRows[i][9];
      highLevels[i] = readLittleEndian(pair);
    }
  }
  
  private static void initLayout()
  {
    // Positions come from the module offsets of entry 1 in '/sc', measured from the point 120,
    // 150; the index is released after all of them are read and before the score records are
    // loaded.
    loadResourceIndex("/sc");
    Sprite layoutSprite = new Sprite();
    layoutSprite.loadData(getResourceData(1), 0);
    // A module 1 y offset of -40 puts the header at y 110.
    headerY = 150 + layoutSprite.getOffsetY(0, 1);
    rankX = 120 + layoutSprite.getOffsetX(0, 1);
    nameX = 120 + layoutSprite.getOffsetX(0, 2);
    pointsX = 120 + layoutSprite.getOffsetX(0, 3);
    scoreX = 120 + layoutSprite.getOffsetX(0, 4);
    ruleY = 150 + layoutSprite.getOffsetY(0, 5);
    firstRowY = 150 + layoutSprite.getOffsetY(0, 6);
    secondRowY = 150 + layoutSprite.getOffsetY(0, 7);
    // rowGap is the vertical distance between the first two rows.
    rowGap = secondRowY - firstRowY;
    clearResources();
    
    loadHighScores();
  }
}
