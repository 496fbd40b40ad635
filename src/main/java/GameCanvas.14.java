import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{

  public static boolean resumed;

  public static boolean paused;

  public static boolean introNeedsClear = true;

  public static int gridLeft = 43;

  public static int gridTop = 44;

  public static int gridWidth = 183;

  public static int charHeight = 2;

  public static boolean featureEnabled = false;

  public static boolean exitRequested2 = false;

  private static Sprite frameSprite;

  public static int frameCounter = 0;

  public static boolean redrawNeeded;

  public static boolean clearPending;

  public static boolean answerIsCorrect;

  public static boolean active2;

  public static boolean dirtyHud;

  public static boolean active3 = true;

  private static boolean gameOver2;

  private static boolean cpuReady;

  public static String[] playerNames = new String[] {
      "", "", "", "", "", "", "", ""
  };

  public static int counters[] = new int[] {
      0, 0, 0
  };

  public static int[] playerScores = new int[] {
      0, 0
  };

  public static int[] totalPoints = new int[] {
      0, 0
  };

  public static long startTime = 0;

  public static long elapsedTime = 0;

  public static String enteredText = "";

  public static String acceptedText = "";

  public static boolean bonusReady;

  public static boolean cpuGameOver;

  public static boolean bonusReadyB;

  public static int currentIndex = 0;

  public static int lastSelection = -1;

  public static int frameX;

  public static int round;

  public static int score;

  public static String currentEntry;

  public static int hitCount;

  public static int stage;

  public static long phaseDuration;

  public static boolean inputActive;

  public static int animFrame;

  public static int animTicks;

  public static int[][] equationSlots;

  public static int[][] answerTable;

  public static int bannerY;

  public static int bannerX;

  public static int cursorPos;

  public static boolean bonusPending2;

  public static int cursorLock;

  public static int cursorIndex;

  public int keyRepeat = 0;

  public static int letterCount;

  public static int cursorPos2;

  public static int bonusTimer;

  public static int combo;

  public static int cycleIndex;

  public int rowOffset = 0;

  public static Random random;

  public static int baseScore;

  public static int difficulty2;

  public static String alphabet;

  public static boolean musicPlaying;

  public static int flashTimer;

  public static boolean altText;

  public static char charWidths[];

  public int animationTick;

  public static int menuBaseX;

  public static int menuBaseY;

  private static Sprite titleAnim;

  private static Sprite introAnim;

  private static Image logoImage;

  private static Image fontImage;

  private static Sprite bgAnim;

  private static Sprite confirmView;

  private static Sprite iconSprite;

  private static Sprite backgroundSprite;

  private static Sprite cardSprites[];

  private static Sprite titleSprite;

  private static Sprite background;

  private static Sprite tileSprite;

  private static Sprite arrowSprite;

  private static Sprite buttonSprite;

  public static Sprite textFont;

  private static Sprite smallFont;

  private static Sprite helpSprite;

  private static Sprite layoutTable;

  private static Sprite arrowSprite2;

  private static Sprite bigFont;

  private static Sprite digitFont;

  public static int layoutX;

  public static int layoutY;

  public static int[] lastMenu;

  public static final int fireFrames[];

  public static final int jumpFrames[];

  public static final int menuItemsD[];

  public static final int pageOffsets[];

  public static final int confirmKeys[];

  public static final int backKeys[];

  public static final int animIndexMap[];

  private static int selectedIndex;

  public static boolean gameOver;

  public static boolean clearInput;

  public static boolean bonusPending;

  public static int headerY;

  public static int hintCount;

  public static int atkBonus;

  public static int defBonus;

  public static int playCount;

  public static int headerLine;

  public static int expBonus;

  public static int itemBonus;

  public static String playerName;

  public static boolean confirmed;

  public static byte messageBytes[][];

  public static int keyCode;

  public static int bannerSlot;

  public static boolean dirty;

  public static int currentScreen;

  public static int lastCommand;

  public static int menuState;

  public static String messages[];

  public static String levelTitles[];

  public static String answerPairs[];

  public static String configValues[];

  public boolean canRestart = false;

  public static long frameMillis;

  public static int hideCount;

  public static int focusIndex;

  public static Player musicPlayer;

  public static int backScreen;

  public static boolean audioReady;

  public static Graphics graphics;

  /**
   * The player and a CPU opponent race to buzz in. gameOver2 marks the player's buzz, set in
   * handleKeyAction, and cpuReady marks the CPU's. Whichever is set first ends the race, and 30
   * frames later the next state is chosen.
   */
  private void drawBuzzerScreen()
  {
    if (redrawNeeded)
    {
      drawPanel(0);
      drawOverlayIf(false, 11, 88, 124, 0, 0, 0);
      // The CPU delay is counted from this redraw, so after a resume the clock restarts from zero
      // but keeps the delay already rolled.
      startTime = System.currentTimeMillis();
      smallFont.setPalette(0);
      if (!gameOver2)
      {
        background.drawFrame(graphics, 49, 88, 124, 0);
      }
      if (!cpuReady)
      {
        background.drawFrame(graphics, 51, 88, 124, 0);
      }
      bigFont.setPalette(0);
      for (int i = 0; i < 9; i++)
      {
        // There are nine letter tiles starting at x=11, each spriteWidth+2 pixels from the last,
        // and each letter is centred on its tile.
        tileSprite.drawFrame(graphics, 30, 11 + i * (spriteWidth(tileSprite, 30) + 2), 138, 0);
        bigFont.drawString(("" + alphabet.charAt(i)).toUpperCase(),
            11 + i * (spriteWidth(tileSprite, 30) + 2) + (spriteWidth(tileSprite, 30) >> 1),
            138 + (spriteHeight(tileSprite, 30) >> 1),
            Graphics.HCENTER | Graphics.VCENTER);
      }
      animFrame = 0;
      // On resume the CPU state and its delay are kept rather than rolled again.
      if (!resumed)
      {
        cpuReady = false;
        phaseDuration = rollSpeed();
      }
      redrawNeeded = false;
    }
    if (!gameOver2 && !cpuReady)
    {
      // The prompt blinks. When frameCounter mod 9 is 6 to 8 its strip is erased, and from 0 to 5
      // it is drawn, so it shows on 6 frames in 9.
      if (frameCounter % 9 > 5)
      {
        graphics.setClip(0, spriteHeight(background, 21) - smallFont.getFrameWidth(1) - 2 + 0,
            176, smallFont.getFrameWidth(1) + 4);
        drawPanel(0);
        // The full-screen clip is restored because later drawing relies on it.
        graphics.setClip(0, 0, 176, 204);
      }
      else
      {
        smallFont.setPalette(3);
        smallFont.drawString(messages[49], 88, spriteHeight(background, 21) - 1 + 0, 0x21);
      }
    }
    if (gameOver2)
    {
      graphics.setClip(0, 0, 176, spriteHeight(background, 21));
      drawPanel(0);
      graphics.setClip(0, 0, 176, 204);
      background.drawFrame(graphics, 50, 88, 124, 0);
      background.paintAnim(8, graphics, 88, 124, true);
      for (int i = 0; i < 9; i++)
      {
        tileSprite.drawFrame(graphics, 30, 11 + i * (spriteWidth(tileSprite, 30) + 2), 138, 0);
        bigFont.drawString(("" + alphabet.charAt(i)).toUpperCase(),
            11 + i * (spriteWidth(tileSprite, 30) + 2) + (spriteWidth(tileSprite, 30) >> 1),
            138 + (spriteHeight(tileSprite, 30) >> 1),
            Graphics.HCENTER | Graphics.VCENTER);
      }
      animFrame++;
    }
    if (cpuReady)
    {
      // The sound plays only on the first frame of the CPU's buzz, and not when redrawing after a
      // resume.
      if (animFrame == 0)
      {
        releasePlayer();
        if (!resumed)
        {
          playSound(10);
        }
      }
      graphics.setClip(0, 0, 176, spriteHeight(background, 21));
      drawPanel(0);
      graphics.setClip(0, 0, 176, 204);
      background.paintAnim(9, graphics, 88, 124, true);
      animFrame++;
    }
    // Both outcomes wait 30 frames of buzz animation before leaving this screen.
    if (animFrame > 30)
    {
      if (gameOver2)
      {
        setState(64);
        animFrame = 0;
        stage = 0;
        redrawNeeded = true;
        clearPending = false;
        inputActive = false;
      }
      else if (cpuReady)
      {
        // The CPU answers by chance. A correct answer copies the whole entry, and a wrong one
        // keeps only its last two characters, so currentEntry must hold at least two characters
        // here.
        answerIsCorrect = rollChance();
        if (answerIsCorrect)
        {
          enteredText = "";
          acceptedText = currentEntry;
          playerScores[1] = 10;
        }
        else
        {
          enteredText = "";
          acceptedText = currentEntry.substring(currentEntry.length() - 2);
          playerScores[0] = 0;
        }
        setState(66);
        stage = 0;
        counters[2] = 0;
        phaseDuration = 0;
        redrawNeeded = true;
      }
    }
    // the CPU buzzes in once its delay (in seconds) has passed
    if (!gameOver2 && (System.currentTimeMillis() - startTime) / 1000L > phaseDuration)
    {
      cpuReady = true;
    }
    drawNames(210, 208);
    // resumed affects only the first frame drawn after a resume.
    if (resumed)
    {
      resumed = false;
    }
  }

  /**
   * Keys 6 and 17 buzz for the player, but only while neither side has buzzed; later presses are
   * ignored.
   */
  private static void handleKeyAction(int j)
  {
    if (!cpuReady && !gameOver2)
    {
      switch (j)
      {
        case 6: // '\006'
        case 17: // '\021'
          gameOver2 = true;
          releasePlayer();
          playSound(10);
          break;
        default:
          break;
      }
    }
  }

  public final void paint(Graphics g)
  {
    graphics = g;
    if (canRestart)
    {
      g.setColor(0xFF0000);
      g.drawString("C", 10, 10, Graphics.TOP | Graphics.LEFT);
    }
    // paused forces musicPlaying false for this frame. The block after the state call sets it back
    // and clears paused, so a pause lasts one paint.
    if (paused)
    {
      musicPlaying = false;
    }
    // dirty is cleared before each state runs, and states that keep animating set it again.
    dirty = false;
    runCurrentState();
    if (!musicPlaying)
    {
      paused = false;
      musicPlaying = true;
    }
    if (canRestart)
    {
      graphics.setClip(0, 0, 176, 204);
      if (currentEntry != null)
      {
        graphics.setColor(0);
        graphics.fillRect(30, 5, 70, 15);
        graphics.setColor(0xffffff);
        graphics.drawString(currentEntry.toUpperCase(), 30, 5, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  private void runCurrentState()
  {
    switch (currentScreen)
    {
      case 0: // '\0'
        loadStartAssets();
        break;

      case 1: // '\001'
        drawLoadingScreen();
        dirty = true;
        break;

      case 4: // '\004'
        showTitleScreen();
        break;

      case 6: // '\006'
        drawScoreScreen2();
        dirty = true;
        break;

      case 5: // '\005'
        drawIntroAnimation();
        break;

      case 7: // '\007'
        drawLogoScreen();
        break;

      case 8: // '\b'
        drawNames(210, 210);
        setState(39);
        break;

      case 9: // '\t'
        altText = false;
        drawMenuItems(lastMenu, 1);
        dirty = true;
        break;

      case 10: // '\n'
        drawMenuItems(fireFrames, 2);
        dirty = true;
        break;

      case 11: // '\013'
        drawMenuItems(jumpFrames, 3);
        dirty = true;
        break;

      case 12: // '\f'
        drawMenuItems(backKeys, 4);
        dirty = true;
        break;

      case 20: // '\024'
        drawMenuItems(menuItemsD, 14);
        dirty = true;
        break;

      case 13: // '\r'
        boolean flag1;
        switch (keyCode)
        {
          case 5: // '\005'
          case 15: // '\017'
            flag1 = MoreGamesMenu.shouldShow(23);
            break;

          case 7: // '\007'
          case 16: // '\020'
            flag1 = MoreGamesMenu.shouldShow(24);
            break;

          case 6: // '\006'
          case 17: // '\021'
          case 18: // '\022'
            flag1 = MoreGamesMenu.shouldShow(25);
            break;

          case 13: // '\r'
          case 3: // '\003'
            flag1 = MoreGamesMenu.shouldShow(21);
            break;

          case 9: // '\t'
          case 14: // '\016'
            flag1 = MoreGamesMenu.shouldShow(32);
            break;

          case 19: // '\023'
            flag1 = MoreGamesMenu.shouldShow(26);
            break;

          default:
            flag1 = MoreGamesMenu.shouldShow(0);
            break;
        }
        // Reset so that one key press is acted on only once.
        keyCode = -1;
        // Once a link is chosen, the request is made and the MIDlet is destroyed even if the
        // request throws.
        if (MoreGamesMenu.url != null)
        {
          stopSoundIfPlaying(6);
          try
          {
            ((MIDlet) GloftCTDN.midlet).platformRequest(MoreGamesMenu.url);
          }
          catch (Exception exception)
          {

          }
          GloftCTDN.midlet.destroyApp(true);
        }
        if (flag1)
        {
          stopSoundIfPlaying(6);
          setState(8);
        }
        MoreGamesMenu.draw(graphics);
        dirty = true;
        break;

      case 32: // ' '
        drawMenu(pageOffsets, 208);
        break;

      case 80: // 'P'
        selectModeTheme();
        break;

      case 28: // '\034'
        drawMenu(backKeys, 4);
        break;

      case 81: // 'Q'
        showMenu();
        break;

      case 14: // '\016'
        drawMenuItems(confirmKeys, 5);
        dirty = true;
        drawNames(211, 206);
        // When item 1 is selected and these checks on playerName and messageBytes hold, the
        // lower-right strip is repainted with the background over what drawMenuItems drew there.
        if ((selectedIndex == 1) &&
            (playerName.length() < 3 || playerName.charAt(1) == '#') && messageBytes[0][0] == -1)
        {
          graphics.setClip(88, 204 - smallFont.getLineHeight() - 4, 88,
              smallFont.getLineHeight() + 4);
          drawBackground();
          graphics.setClip(0, 0, 176, 204);
        }
        break;

      case 15: // '\017'
        drawSettingsScreen();
        dirty = true;
        break;

      case 16: // '\020'
        stopSoundIfPlaying(6);
        drawConfirmDialog();
        break;

      case 21: // '\025'
      case 22: // '\026'
        drawBannerScreen();
        break;

      case 39: // '\''
        drawLoadingBar();
        break;

      case 38: // '&'
        drawScoreScreen();
        dirty = true;
        break;

      case 23: // '\027'
        drawScores();
        break;

      case 24: // '\030'
        drawScreen();
        break;

      case 33: // '!'
        animateIntro();
        dirty = true;
        break;

      case 49: // '1'
        if (bonusPending)
        {
        }
        drawTurnScreen();
        dirty = true;
        break;

      case 50: // '2'
        runIntroFrame();
        dirty = true;
        break;

      case 51: // '3'
        runTitleFrame();
        dirty = true;
        break;

      case 52: // '4'
        runRoundFrame();
        dirty = true;
        break;

      case 53: // '5'
        runGameFrame();
        dirty = true;
        break;

      case 54: // '6'
        paintGame();
        dirty = true;
        break;

      case 55: // '7'
        runResultFrame();
        dirty = true;
        break;

      case 56: // '8'
        renderGame();
        dirty = true;
        break;

      case 69: // 'E'
        drawBuzzerScreen();
        dirty = true;
        break;

      case 61: // '='
        updateScreen();
        dirty = true;
        break;

      case 62: // '>'
        drawLetterRow();
        dirty = true;
        break;

      case 63: // '?'
        drawPlay();
        dirty = true;
        break;

      case 64: // '@'
        renderFrame();
        dirty = true;
        break;

      case 65: // 'A'
        updateGamePhase();
        dirty = true;
        break;

      case 66: // 'B'
        drawBottomPanel();
        dirty = true;
        break;

      case 67: // 'C'
        updateRound();
        dirty = true;
        break;

      case 57: // '9'
        updateFrame();
        dirty = true;
        break;

      case 58: // ':'
        updateTargetReveal();
        dirty = true;
        break;

      case 59: // ';'
        scrollMessage();
        dirty = true;
        break;

      case 60: // '<'
      case 68: // 'D'
        updateState();
        dirty = true;
        break;

      case 78: // 'N'
        drawSummaryScreen();
        dirty = true;
        break;

      default:
        break;

      case 79: // 'O'
        drawResultScreen();
        dirty = true;
        break;

      case 48: // '0'
        drawMainMenu();
        dirty = true;
        break;

      case 35: // '#'
        drawLoadingMessage();
        break;
    }
    // This counts every paint in every state. The blink phases elsewhere take it modulo 9.
    frameCounter++;
  }

  private static final void fillBlack()
  {
    fillScreen(0);
  }

  /**
   * 176 x 204 is the drawing area used throughout this class.
   */
  private static final void fillScreen(int i)
  {
    graphics.setColor(i);
    graphics.fillRect(0, 0, 176, 204);
  }

  private static void setState(int next)
  {
    // For game screens 50 to 78 and 80, the screen being left is remembered in flashTimer.
    if (currentScreen >= 50 && currentScreen <= 78 || currentScreen == 80)
    {
      flashTimer = currentScreen;
    }
    if (next == 32)
    {
      if (currentScreen == 38)
      {
        stage = 1;
        redrawNeeded = true;
        flashTimer = currentScreen;
      }
      stopSoundIfPlaying(backScreen);
    }
    lastCommand = currentScreen;
    currentScreen = next;
    if (next == 33)
    {
      exitRequested2 = true;
    }
    // menuBaseX is reset because the loading screens use it as a step counter starting from 0.
    menuState = 0;
    // The menu selection survives only when leaving screen 48.
    if (lastCommand != 48)
    {
      selectedIndex = 0;
    }
    menuBaseX = 0;
    frameMillis = System.currentTimeMillis();
    dirty = true;
  }

  private static void loadStartAssets()
  {
    if (titleAnim == null)
    {
      loadResourceIndex("/s");
      introAnim = new Sprite();
      introAnim.load(getResource(0), 0);
      confirmView = new Sprite();
      confirmView.load(getResource(2), 0);
      releaseResourceIndex();
    }
    fillBlack();
    setState(5);
  }

  private void drawLogoScreen()
  {
    if (redrawNeeded)
    {
      iconSprite.drawFrame(graphics, 0, 88, 102, 0);
      introAnim.paintAnim(0, graphics, 88, 102,
          false);
      dirty = true;
      redrawNeeded = false;
    }
    else
    {
      iconSprite.drawFrame(graphics, 0, 88, 102, 0);
      introAnim.paintAnim(0, graphics, 88, 102, false);
      // The logo text starts blinking once the intro animation reaches its last frame.
      if (introAnim == null || introAnim.getCurrentFrame(0) == introAnim.getFrameCount(0))
      {
        drawLogoText();
      }
      dirty = true;
    }
    graphics.setClip(0, 0, 176, 204);
    textFont.drawText(graphics, "\u00a9 2008 EXAMPLE STUDIO", 88, 201,
        0x21);
  }

  private static void drawLogoText()
  {
    String s1 = messages[191];
    textFont.setFontData(s1.getBytes());
    // The text shows on 5 frames in 9, when animFrame mod 9 is 4 to 8.
    if (animFrame % 9 > 3)
    {
      textFont.drawText(graphics, s1, 88, 165, 0x11);
    }
    animFrame++;
  }

  private static void drawLoadingScreen()
  {
    if (redrawNeeded)
    {
      fillBlack();
      smallFont.setPalette(3);
      if (stage == 0)
      {
        try
        {
          if (logoImage == null)
          {
            logoImage = Image.createImage("/granada.png");
          }
        }
        catch (Exception exception2)
        {

        }
        graphics.drawImage(logoImage, 88, 102, 3);
        startTime = System.currentTimeMillis();
      }
      else if (stage == 1)
      {
        smallFont.spacing = charHeight;
        charWidths = smallFont.wrapText(messages[280], 156, 204);
        smallFont.drawWrapped(graphics, messages[280].getBytes(), charWidths, 88, 102, 0, -1, 3);
      }
      else
      {
        smallFont.spacing = charHeight;
        charWidths = smallFont.wrapText(messages[281], 156, 204);
        smallFont.drawWrapped(graphics, messages[281].getBytes(), charWidths, 88, 27, 0, -1, 0x11);
        // charWidths[0] is used as the line count of the wrapped text. The second block starts
        // c1+1 lines down, leaving one blank line, and the third starts lines+2 down. For example,
        // if the first block wraps to 2 lines with line height 10 and charHeight 2, the second
        // starts at y = 27 + 3*12 = 63.
        char c1 = charWidths[0];
        charWidths = smallFont.wrapText(messages[282], 156, 204);
        smallFont.drawWrapped(graphics, messages[282].getBytes(), charWidths, 88, 27 + (c1 + 1) * (smallFont.getLineHeight() + charHeight), 0, -1, 0x11);
        int lines = c1 + charWidths[0];
        charWidths = smallFont.wrapText(messages[283], 156, 204);
        smallFont.drawWrapped(graphics, messages[283].getBytes(), charWidths, 88, 27 + (lines + 2) * (smallFont.getLineHeight() + charHeight), 0, -1, 0x11);
      }
      if (resumed)
      {
        // startTime is moved back by the time already shown, so after a resume the timer continues
        // instead of restarting.
        startTime = System.currentTimeMillis() - elapsedTime;
        resumed = false;
      }
      redrawNeeded = false;
    }
    elapsedTime = System.currentTimeMillis() - startTime;
    // The logo shows up to 3.5 s, message 280 up to 7 s and the three stacked messages up to 10.5
    // s, then title state 4 follows. From 3.5 s on, redrawNeeded is set every frame, so the text
    // is repainted each frame.
    if (elapsedTime > 10500L)
    {
      setState(4);
      stage = 0;
      logoImage = null;
      redrawNeeded = true;
    }
    else if (elapsedTime > 7000L)
    {
      stage = 2;
      redrawNeeded = true;
    }
    else if (elapsedTime > 3500L)
    {
      stage = 1;
      redrawNeeded = true;
    }
    dirty = true;
  }

  private void drawIntroAnimation()
  {
    if (introNeedsClear)
    {
      fillBlack();
      introNeedsClear = false;
    }
    // Up to nine progress segments are drawn 22 pixels apart, one more for each loading step done.
    if (menuBaseX <= 8)
    {
      for (int i = 0; i <= menuBaseX; i++)
      {
        confirmView.drawFrame(graphics, 28, i * 22, 204 - confirmView.getFrameHeight(28) - confirmView.getFrameHeight(0) - 1,
            0);
      }
    }
    // load the next batch of assets in step with the animation
    if (confirmView.getCurrentFrame(0) == menuBaseX * confirmView.getFrameCount(0) / 8)
    {
      // A step fires when the animation passes menuBaseX eighths of its length, using integer
      // division. With 40 frames that is frames 0, 5, 10 and so on. loadStageAssets raises
      // menuBaseX each call, so each step runs only once.
      loadStageAssets();
    }
    confirmView.paintAnim(0, graphics, 88, 204, false);
    if (confirmView.isFinished(0))
    {
      setState(1);
      stage = 0;
      redrawNeeded = true;
      dirty = true;
    }
    dirty = true;
  }

  private void drawScoreScreen2()
  {
    // This is the loading screen between rounds. Each time frameSprite finishes a loop, one
    // loadLevelAssets step runs and the loop restarts.
    drawGradient(0xFF, 220, 195, 152, 82, 217, 204);
    textFont.setPalette(0);
    frameSprite.paintAnim(0, graphics, 88, 179, false);
    textFont.drawText(graphics, messages[187], 88, 179, 0x11);
    graphics.setColor(0x9B4DEC);
    graphics.fillRect(0, 51, 176, 51);
    if (frameSprite.getCurrentFrame(0) == frameSprite.getFrameCount(0))
    {
      loadLevelAssets();
      frameSprite.reset(0);
    }
    // The hint message index is chosen in loadLevelAssets step 0 and is 270 or higher.
    if (animationTick >= 270 && audioReady)
    {
      charWidths = textFont.wrapText(messages[animationTick].toUpperCase(), 156, 51);
      textFont.drawWrapped(graphics, messages[animationTick].toUpperCase().getBytes(), charWidths, 10, 76, 0, -1, 6);
    }
    graphics.setColor(0xffffff);
    drawNames(210, 210);
    // progress bar
    graphics.fillRect(88 - menuBaseX * 10,
        179 + textFont.getLineHeight() + 3,
        2 * menuBaseX * 10, 2);
    // After 8 steps the bar is 160 px wide (88 ± 80) and the screen moves on. The resource index
    // opened in step 5 is released here.
    if (menuBaseX >= 8)
    {
      releaseResourceIndex();
      if (gameOver || bonusPending || clearInput)
      {
        setState(50);
      }
      else
      {
        setState(79);
      }
      animationTick = 0;
      redrawNeeded = true;
      resumed = false;
      startTime = System.currentTimeMillis();
      counters[2] = 0;
      stage = 0;
      bonusPending = false;
      dirty = true;
    }
  }

  /**
   * releaseAssets drops the references to the menu-phase sprites and the nine card sprites.
   */
  private static void releaseAssets()
  {
    if (bgAnim != null)
    {
      bgAnim = null;
    }
    if (iconSprite != null)
    {
      iconSprite = null;
    }
    for (int i = 0; i < 9; i++)
    {
      cardSprites[i] = null;
    }
    backgroundSprite = null;
  }

  /**
   * Each call runs one asset step keyed on menuBaseX, which is raised at the end. Order matters:
   * step 1 creates textFont and smallFont, which step 2 then gives font data and spacing. Step 2
   * also loads the strings that the player names are read from.
   */
  private void loadStageAssets()
  {
    switch (menuBaseX)
    {
      case 7: // '\007'
        resetGame(false);
        initScoreTable();
        accessRecordStore(false);
        break;

      case 3: // '\003'
        loadResourceIndex("/m");
        if (iconSprite == null)
        {
          iconSprite = new Sprite();
          iconSprite.load(getResource(0), 0);
        }
        break;

      case 2: // '\002'
        byte byte0[] = null;
        try
        {
          InputStream inputstream = getClass().
              getResourceAsStream("/font.bin");
          byte0 = new byte[256];
          // read() returns -1 at end of stream, so bytes past the end are stored as -1.
          for (int i = 0; i < 256; i++)
          {
            byte0[i] = (byte) inputstream.read();
          }
        }
        catch (Exception exception)
        {

        }
        textFont.fontData = byte0;
        smallFont.fontData = byte0;
        textFont.spacing = charHeight;
        messages = readStringTable("/strings00.str");
        for (int j = 0; j < 8; j++)
        {
          // The names come from every other string starting at index 0xe3, that is 227, 229 and so
          // on up to 241.
          playerNames[j] = messages[0xe3 + j * 2].toUpperCase();
        }
        loadMainAssets();
        break;

      case 1: // '\001'
        random = new Random();
        loadResourceIndex("/sc");
        helpSprite = new Sprite();
        helpSprite.load(getResource(0), 0);
        layoutTable = new Sprite();
        layoutTable.load(getResource(2), 0);
        arrowSprite2 = new Sprite();
        arrowSprite2.load(getResource(3), 0);
        releaseResourceIndex();
        loadResourceIndex("/f");
        textFont = new Sprite();
        textFont.load(getResource(0), 0);
        smallFont = new Sprite();
        smallFont.load(getResource(1), 0);
        releaseResourceIndex();
        break;

      case 4: // '\004'
        loadResourceIndex("/l");
        cardSprites = new Sprite[9];
        for (int k = 0; k < 9; k++)
        {
          cardSprites[k] = new Sprite();
          cardSprites[k].load(getResource(animIndexMap[k]), 0);
        }
        frameSprite = new Sprite();
        frameSprite.load(getResource(11), 0);
        backgroundSprite = new Sprite();
        backgroundSprite.load(getResource(9), 0);
        releaseResourceIndex();
        break;

      default:
        break;
    }
    menuBaseX++;
  }

  /**
   * The splash image is loaded only while confirmed is false, and a failed load leaves it null.
   */
  private static void loadMainAssets()
  {
    if (!confirmed)
    {
      try
      {
        if (fontImage == null)
        {
          fontImage = Image.createImage("/NEW.png");
        }
      }
      catch (Exception exception1)
      {

      }
    }
    loadResourceIndex("/m");
    if (iconSprite == null)
    {
      iconSprite = new Sprite();
      iconSprite.load(getResource(0), 0);
    }
    releaseResourceIndex();
  }

  /**
   * These are level-loading steps, one per call as menuBaseX rises. Step 0 leaves /i open for
   * steps 1 and 3, which read resources 2 and 1 from it. Step 5 closes it and opens /f for bigFont
   * and digitFont, which step 6 then gives font data.
   */
  private void loadLevelAssets()
  {
    switch (menuBaseX)
    {
      case 8: // '\b'
        releaseResourceIndex();
        break;

      case 0: // '\0'
        // This picks the message shown while loading. After gameOver, score 1 draws from the 273
        // range and score 3 gives 276. Other gameOver scores except 2 leave animationTick
        // unchanged, and every other case draws from the 270 range.
        if (gameOver && score != 2)
        {
          if (score == 1)
          {
            animationTick = randomInRange(273, 276);
          }
          else if (score == 3)
          {
            animationTick = 276;
          }
        }
        else
        {
          animationTick = randomInRange(270, 273);
        }
        fontImage = null;
        // The first eight card sprites are freed except the two selected ones.
        for (int i = 0; i < 8; i++)
        {
          if (i != lastSelection && i != currentIndex)
          {
            cardSprites[i] = null;
          }
        }
        bgAnim = null;
        confirmView = null;
        iconSprite = null;
        stopMusic();
        // bonusPending2 is false only for selections 0, 1, 6 and 7.
        if (lastSelection != 0 && lastSelection != 1 && lastSelection != 6 && lastSelection != 7)
        {
          bonusPending2 = true;
        }
        else
        {
          bonusPending2 = false;
        }
        answerPairs = loadWordList();
        loadResourceIndex("/w");
        if (buttonSprite == null)
        {
          buttonSprite = new Sprite();
          buttonSprite.load(getResource(0), 0);
        }
        releaseResourceIndex();
        loadResourceIndex("/i");
        if (titleSprite == null)
        {
          titleSprite = new Sprite();
          titleSprite.load(getResource(0), 0);
        }
        if (arrowSprite == null)
        {
          arrowSprite = new Sprite();
          arrowSprite.load(getResource(3), 0);
        }
        break;

      case 1: // '\001'
        if (tileSprite == null)
        {
          tileSprite = new Sprite();
          tileSprite.load(getResource(2), 0);
        }
        break;

      case 2: // '\002'
        configValues = readStringTable("/Questions_Hard00.str");
        levelTitles = readStringTable("/Questions_Medium00.str");
        break;

      case 3: // '\003'
        if (background == null)
        {
          background = new Sprite();
          background.load(getResource(1), 0);
        }
        break;

      case 6: // '\006'
        byte byte0[] = null;
        try
        {
          InputStream inputstream = getClass().
              getResourceAsStream("/font.bin");
          byte0 = new byte[256];
          for (int j = 0; j < 256; j++)
          {
            byte0[j] = (byte) inputstream.read();
          }
        }
        catch (Exception exception)
        {

        }
        bigFont.fontData = byte0;
        digitFont.fontData = byte0;
        break;

      case 5: // '\005'
        releaseResourceIndex();
        loadResourceIndex("/f");
        if (bigFont == null)
        {
          bigFont = new Sprite();
          bigFont.load(getResource(2), 0);
        }
        if (digitFont == null)
        {
          digitFont = new Sprite();
          digitFont.load(getResource(3), 0);
        }
        break;

      default:
        break;
    }
    menuBaseX++;
  }

}
