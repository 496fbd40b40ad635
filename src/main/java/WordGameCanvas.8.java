/*
 * Runs the screens of a word and numbers game on a Nokia full-screen canvas, keeping all game
 * state in fields that the key handlers and drawing routines share. In the letter round,
 * handleActionKey turns keys into request flags, and drawRoundScreen applies them while it
 * animates nine tiles being filled as vowels or consonants. After the ninth tile, drawRoundScreen
 * picks a nine-letter word and lays its letters out in answerWord2. handleLetterKey then builds
 * the player's word from those tiles with a cursor and an undo stack, and also drives the
 * two-option dialog that drawOptionButtons paints. generatePuzzle sets up the numbers round: six
 * numbers, a checked chain of operations that gives a three-digit target, one equation line per
 * step, and the computer's guess, with small search helpers below it.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

public final class WordGameCanvas extends FullCanvas implements Runnable
{
    public static int bufferLength;
    public static int bufferCursor;
    public static char[] lastInputBuffer = new char[100];
    public static int lastKey = -1;
    public static int pendingAction = -1;
    public static int[] crcTable = new int[256];
    public static int lastDrawnIndex;
    public static int lastDrawnFrame;
    public static int lastDrawnX;
    public static int lastDrawnY;
    public static boolean redrawNeeded;
    public static boolean wasRenderQueued;
    public static int cursorCol;
    public static int mode;
    public static Object[] frameImages;
    public static boolean firstFrame;
    public static boolean isDownPressed;
    public static boolean isFirePressed;
    public static String[] wordList;
    public static int[] counters;
    public static int[] cursorPos;
    public static long stateStartTime;
    public static long elapsedTime;
    public static String playerName;
    public static String inputText;
    public static boolean bonusEarned;
    public static boolean isConfirmed;
    public static String[] answerWords;
    public static int targetIndex;
    /**
     * Stack of tile indices in the order their letters were appended to playerName; phase is its
     * depth, so undo pops the last entry and makes that tile available again.
     */
    public static int[] cooldowns;
    public static int attempts;
    public static int timerEnabled;
    public static int hintLevel;
    public static String answerWord;
    public static int attemptLimit;
    public static int phase;
    public static boolean gameOver2;
    /**
     * Cursor tile, 0 to 8, over the nine letters of answerWord2.
     */
    public static int frame;
    public static int[] choices;
    public static int[] cardValues;
    /**
     * One entry per tile of answerWord2, true while its letter can still be taken; the cursor
     * loops skip tiles that are false.
     */
    public static boolean[] cellLocked;
    public static boolean clipPending;
    public static boolean isSoundReady;
    public static char maxBroadLetter;
    public static int firstIndex;
    public static int activeKey;
    public static boolean confirmSelected;                   // Which of the two menu options is highlighted

    public int[] slotValues;                    // Vowel/consonant/empty per tile
    public int cameraX;                      // Tiles revealed so far
    public int cameraY;                   // Kind of the last tile requested by key (0 vowel, 1 consonant)
    public int cameraZ;                      // Vowel count
    public int selectedPos;               // Consonant count
    public int tileSize;                  // Vowels placed while picking automatically
    public int tileCount;                 // Consonants placed while picking automatically
    public boolean hasFocus = false;                   // Remaining tiles are picked at random
    /**
     * Set by a manual vowel or consonant request and cleared on automatic picks; a tile's landing
     * sound plays only while it is true.
     */
    public boolean isShuffled = false;
    public boolean isDragging = false;
    public boolean isRepeating = false;               // Vowel requested
    public boolean isPlaying = false;                   // Consonant requested
    public static Random rng;
    /**
     * The six numbers of the numbers round; the first difficulty entries are large and the rest
     * small, and the array is reshuffled in place while a target is built.
     */
    public int[] frameDurations;
    /**
     * One equation string per step of the chain, such as 8 - 3 = 5, sized by lineCount.
     */
    public String[] dialogLines;
    public static int lineCount;
    public static int targetValue;
    public static int guessValue;
    /**
     * Shuffled in place on each attempt, so its order carries over between calls; applyOperator
     * compares these by identity, which works because every operator string involved is a literal
     * and Java interns literals.
     */
    public String[] operatorSymbols = {"+", "*", "-", "/"};
    public int difficulty = 1;
    public static int wordIndex;
    /**
     * The nine letters laid on the tiles in shuffled order; answerWord keeps the unscrambled word.
     */
    public static String answerWord2;

    public static Object[][] animationData;
    public static Object[] backgroundSprites;
    public static Object[] boardSprites;
    public static Object[] bannerSprites;
    public static Object[] buttonSprites;
    public static Object[] textSprites;
    public static Object[] digitSprite;
    public static int bufferStride;
    public static Graphics canvasGraphics;
    public static int lineSpacing;
    public static String[] strings;
    public static String[] nineLetterWords;
    /**
     * Tuning values held as strings and parsed with Integer.parseInt when used; entries 27 to 30
     * are the exact-guess thresholds for attempts 1 to 4, and the entries read from 60 on are
     * offset by targetIndex.
     */
    public static String[] cpuTuning;
    public boolean debugOverlay = false;

    /**
     * Draws a title and two options. The highlight bar sits behind the option chosen by
     * confirmSelected, and that option is drawn with font frame 2. Row y is 2 + n × (font height +
     * lineSpacing): with a height of 10 and lineSpacing 2, the rows fall at 2, 14 and 26.
     */
    private void drawOptionButtons()
    {
        drawBanner(0);
        setCurFrame(buttonSprites, 1);
        drawContentString(buttonSprites, strings[66], 64, 2, 17);
        if(confirmSelected)
        {
            drawImage(bannerSprites, canvasGraphics, 10, 24, 2 + (getFontHeight(buttonSprites, 0) + lineSpacing), 0);
            setCurFrame(buttonSprites, 2);
            drawContentString(buttonSprites, strings[212], 64, 2 + (getFontHeight(buttonSprites, 0) + lineSpacing), 17);
            setCurFrame(buttonSprites, 1);
            drawContentString(buttonSprites, strings[213], 64, 2 * (getFontHeight(buttonSprites, 0) + lineSpacing) + 2, 17);
        } else
        {
            drawImage(bannerSprites, canvasGraphics, 10, 24, 2 * (getFontHeight(buttonSprites, 0) + lineSpacing) + 2, 0);
            drawContentString(buttonSprites, strings[212], 64, 2 + (getFontHeight(buttonSprites, 0) + lineSpacing), 17);
            setCurFrame(buttonSprites, 2);
            drawContentString(buttonSprites, strings[213], 64, 2 * (getFontHeight(buttonSprites, 0) + lineSpacing) + 2, 17);
        }
        // Font frame 2 stays selected after the call, whichever option was highlighted.
        setCurFrame(buttonSprites, 2);
    }

    /**
     * Outside the dialog, keys move the cursor over the nine letter tiles, take a letter, undo, or
     * open the dialog; while gameOver2 is set, keys only toggle or confirm the two dialog options.
     */
    private void handleLetterKey(int key)
    {
        if(!gameOver2)
        {
            // Moving left uses (frame + 8) % 9, which is frame - 1 wrapped around, so from tile 0
            // the search goes to 8; it repeats until it reaches a tile that is still available.
            if(key == 5 || key == 15)
            {
                if(playerName.length() < 8)
                {
                    playSound(14);
                    do
                        frame = (frame + 8) % 9;
                    while(!cellLocked[frame]);
                }
                // After every cursor change, activeKey keeps the previous cursor tile and
                // firstIndex the new one.
                activeKey = firstIndex;
                firstIndex = frame;
            } else
            if(key == 6 || key == 17)
            {
                playSound(10);
                try
                {
                    // Below eight letters, the letter is appended, its tile disabled, its index
                    // pushed on the undo stack, and the cursor moved right to the next free tile.
                    if(playerName.length() < 8)
                    {
                        playerName = new StringBuffer().append(playerName).append(answerWord2.charAt(frame)).toString();
                        cellLocked[frame] = false;
                        cooldowns[phase] = frame;
                        phase++;
                        do
                            frame = (frame + 1) % 9;
                        while(!cellLocked[frame]);
                    } else
                    if(playerName.length() == 8)
                    {
                        playerName = new StringBuffer().append(playerName).append(answerWord2.charAt(frame)).toString();
                        cellLocked[frame] = false;
                        cooldowns[phase] = frame;
                        phase++;
                    }
                }
                catch(Exception exception)
                {
                    phase -= 2;
                }
                activeKey = firstIndex;
                firstIndex = frame;
            } else
            if(key == 7 || key == 16)
            {
                if(playerName.length() < 8)
                {
                    playSound(14);
                    do
                        frame = (frame + 1) % 9;
                    while(!cellLocked[frame]);
                }
                activeKey = firstIndex;
                firstIndex = frame;
            } else
            if(key == 1)
            {
                // Undo only runs when a letter has been taken; activeKey then points at the tile
                // that became available again.
                if(phase > 0)
                {
                    phase--;                    // decide what letter to delete
                    playerName = playerName.substring(0, playerName.length() - 1);                    // modify name
                    cellLocked[cooldowns[phase]] = true;
                    activeKey = cooldowns[phase];
                    cooldowns[phase] = 0;
                }
                clipPending = true;
            } else
            if(key == 12)
            {
                // isFirePressed can be toggled only while debugOverlay is on.
                if(debugOverlay)
                    isFirePressed = !isFirePressed;
            } else
            if(key == 18)
            {
                // Opens the two-option dialog; isDownPressed is set both when the dialog opens and
                // when it closes.
                gameOver2 = true;
                isDownPressed = true;
            }
        } else
        {
            if(key == 6 || key == 17 || key == 18)
            {
                // With confirmSelected, the word-entry state is reset and screen 65 is shown;
                // otherwise the dialog simply closes and entry resumes.
                if(confirmSelected)
                {
                    playSound(15);
                    stateStartTime = System.currentTimeMillis();
                    changeScreen(65);
                    phase = 0;
                    firstFrame = true;
                    gameOver2 = false;
                    isDownPressed = true;
                } else
                {
                    gameOver2 = false;
                    isDownPressed = true;
                }
                return;
            }
            // Four keys flip the highlight, since with only two options every direction leads to
            // the other one.
            if(key == 3 || key == 13 || key == 9 || key == 14)
                confirmSelected = !confirmSelected;
        }
    }

    /**
     * Runs on each paint while nine tiles are chosen as vowel or consonant. Requests from
     * handleActionKey arrive as flags and are applied at the end of this method. Each filled tile
     * flips by animation half a second after the previous one landed, and once the ninth lands the
     * word is chosen and its letters are revealed before the screen changes to 64.
     */
    private void drawRoundScreen()
    {
        // The static background is drawn only on the first paint; later paints redraw just the
        // clipped button strip and the tiles.
        if(firstFrame)
        {
            drawImage(backgroundSprites, canvasGraphics, 1, 64, 64, 0);
            drawImage(animationData[8], canvasGraphics, 0, 64, 64, 0);
            stateStartTime = 0L;
            canvasGraphics.setColor(16766456);
            canvasGraphics.fillRect(3, 61, 125, getImageHeight(bannerSprites, 0));
            drawImage(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            drawImage(boardSprites, canvasGraphics, 47, 64, 75, 0);
            cursorPos[0] = 0;
            cursorPos[1] = 0;
            setCurFrame(textSprites, 0);
            firstFrame = false;
        }
        // Clips to the button strip centred on y 109, so the repeated banner and button redraws
        // stay off the tile row.
        canvasGraphics.setClip(10, 109 - (getFrameHeight(boardSprites, 36) >> 1) - 2, 118, getFrameHeight(boardSprites, 36) + 12);
        canvasGraphics.setColor(16766456);
        canvasGraphics.fillRect(3, 61, 125, getImageHeight(bannerSprites, 0));
        drawImage(bannerSprites, canvasGraphics, 0, 64, 61, 0);
        drawAnim(boardSprites, 7, canvasGraphics, 27, 109 - (getFrameHeight(boardSprites, 36) >> 1), true);
        // The animation of the button pressed last plays over the plain buttons until it has
        // passed its final frame.
        if(cameraY == 0 && getAnimFrame(boardSprites, 8) < getAnimFrameCount(boardSprites, 8) + 1)
        {
            canvasGraphics.setColor(16766456);
            canvasGraphics.fillRect(3, 61, 125, getImageHeight(bannerSprites, 0));
            drawImage(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            drawAnim(boardSprites, 8, canvasGraphics, 27, 109 - (getFrameHeight(boardSprites, 36) >> 1), false);
        }
        if(cameraY == 1 && getAnimFrame(boardSprites, 9) < getAnimFrameCount(boardSprites, 9) + 1)
        {
            canvasGraphics.setColor(16766456);
            canvasGraphics.fillRect(3, 61, 125, getImageHeight(bannerSprites, 0));
            drawImage(bannerSprites, canvasGraphics, 0, 64, 61, 0);
            drawAnim(boardSprites, 9, canvasGraphics, 27, 109 - (getFrameHeight(boardSprites, 36) >> 1), false);
        }
        setCurFrame(digitSprite, 0);
        setCurFrame(buttonSprites, 0);
        drawContentString(buttonSprites, "VOWEL", 35, 120, 3);
        drawContentString(buttonSprites, "CONSONANT", 93, 120, 3);
        canvasGraphics.setClip(0, 0, 128, 128);
        // Empty tiles (2) are skipped, vowels use frame 42 and consonants frame 10. Tile i sits at
        // 5 + i × (frame width − 1), so neighbours overlap by one pixel: with a width of 14, tiles
        // start at 5, 18, 31 and so on.
        if(redrawNeeded)
        {
            for(int i = 0; i < 9; i++)
                if(slotValues[i] != 2)
                    if(slotValues[i] == 0)
                        drawImage(boardSprites, canvasGraphics, 42, 5 + i * (getFrameWidth(boardSprites, 10) - 1), 75, 0);
                    else
                        drawImage(boardSprites, canvasGraphics, 10, 5 + i * (getFrameWidth(boardSprites, 10) - 1), 75, 0);

        }
        if(cameraX == 9)
        {
            // All nine tiles share animation 2 for the reveal.
            for(int j = 0; j < cameraX; j++)
            {
                if(getAnimFrame(boardSprites, 2) < getAnimFrameCount(boardSprites, 2) + 1)
                {
                    drawAnim(boardSprites, 2, canvasGraphics, 5 + j * (getFrameWidth(boardSprites, 10) - 1), 75, false);
                    // The frame is moved back after every tile but the last, so all nine tiles
                    // draw the same animation frame within one paint.
                    if(j < cameraX - 1)
                        gotoFrame(boardSprites, 2, getAnimFrame(boardSprites, 2) - 1);
                    continue;
                }
                // Once the flip has ended, each tile shows its letter of answerWord2 in upper
                // case, centred on the tile.
                setCurFrame(digitSprite, 0);
                drawContentString(digitSprite, new StringBuffer().append("").append(answerWord2.charAt(j)).toString().toUpperCase(), 5 + j * (getFrameWidth(boardSprites, 10) - 1) + (getFrameWidth(boardSprites, 10) >> 1), 75 + (getFrameHeight(boardSprites, 10) >> 1), 3);
                // After the last letter is drawn, the screen changes to 64 and firstFrame is set
                // for that screen's first paint.
                if(j >= cameraX - 1)
                {
                    changeScreen(64);
                    firstFrame = true;
                }
            }

        } else
        if(slotValues[cameraX] != 2)
        {
            // Consonant tiles flip with animation 2 and vowel tiles with animation 10, each
            // starting only 500 ms after stateStartTime, which is reset when the previous tile
            // lands.
            if(slotValues[cameraX] == 1 && getAnimFrame(boardSprites, 2) < getAnimFrameCount(boardSprites, 2) + 1)
            {
                if(System.currentTimeMillis() - stateStartTime > 500L)
                    drawAnim(boardSprites, 2, canvasGraphics, 5 + counters[0] * (getFrameWidth(boardSprites, 10) - 1), 75, false);
            } else
            if(slotValues[cameraX] == 0 && getAnimFrame(boardSprites, 10) < getAnimFrameCount(boardSprites, 10) + 1)
            {
                if(System.currentTimeMillis() - stateStartTime > 500L)
                    drawAnim(boardSprites, 10, canvasGraphics, 5 + counters[0] * (getFrameWidth(boardSprites, 10) - 1), 75, false);
            } else
            {
                // The flip has finished. The landing sound depends on the tile kind and on
                // isSoundReady, and it is played only after a manual request.
                if(slotValues[cameraX] == 0)
                {
                    if(isShuffled)
                        if(isSoundReady)
                            playSound(35);
                        else
                            playSound(34);
                } else
                if(isShuffled)
                    if(isSoundReady)
                        playSound(33);
                    else
                        playSound(32);
                // cameraX and counters[0] advance together, moving both the logical tile and the
                // drawing position to the next tile.
                stateStartTime = System.currentTimeMillis();
                cameraX++;
                counters[0]++;
                if(cameraX == 9)
                {
                    // With all nine tiles filled, a word is chosen by the vowel count and its
                    // letters are redistributed to match the tile kinds.
                    int randomName = 0;
                    int vowelCount = 0;
                    String vowelGroup = "";
                    String consonantGroup = "";
                    for(int k = 0; k < 9; k++)
                        if(slotValues[k] == 0)
                            vowelCount++;

                    // The more vowels were asked for, the later the word is taken from the list
                    if(vowelCount <= 2)
                        randomName = randomPick(1, 100);
                    else
                    if(vowelCount == 3)
                        randomName = randomPick(1, 40);
                    else
                    if(vowelCount == 4)
                        randomName = randomPick(40, 70);
                    else
                    if(vowelCount == 5)
                        randomName = randomPick(70, 100);
                    else
                    if(vowelCount >= 6)
                        randomName = randomPick(100, 100);
                    // nineLetterWords[randomName] must hold at least 9 characters. Its letters are
                    // split into vowels and consonants, and each group is shuffled.
                    for(int k = 0; k < 9; k++)
                    {
                        char character;
                        if(isVowel(character = nineLetterWords[randomName].charAt(k)))
                            vowelGroup = new StringBuffer().append(vowelGroup).append(character).toString();
                        else
                            consonantGroup = new StringBuffer().append(consonantGroup).append(character).toString();
                    }

                    vowelGroup = "".concat(String.valueOf(shuffleChars(vowelGroup, vowelGroup.length())));
                    consonantGroup = "".concat(String.valueOf(shuffleChars(consonantGroup, consonantGroup.length())));
                    char letters[] = new char[9];
                    int vowelIndex = 0;
                    int consonantIndex = 0;
                    // For 3 to 6 vowels, each vowel tile takes the next shuffled vowel and each
                    // consonant tile the next shuffled consonant, so each letter lands on a tile
                    // of the kind the player asked for.
                    for(int k = 0; k < 9; k++)
                        if(vowelCount <= 6 && vowelCount >= 3)
                        {
                            if(slotValues[k] == 0)
                            {
                                if(vowelIndex < vowelGroup.length())
                                    letters[k] = vowelGroup.charAt(vowelIndex++);
                            } else
                            if(slotValues[k] == 1 && consonantIndex < consonantGroup.length())
                                letters[k] = consonantGroup.charAt(consonantIndex++);
                        } else
                        {
                            // Outside that range the word is copied in order and shuffled
                            // afterwards.
                            letters[k] = nineLetterWords[randomName].charAt(k);
                        }

                    if(vowelCount > 6 || vowelCount < 3)
                        letters = shuffleChars("".concat(String.valueOf(letters)), 6);
                    answerWord = nineLetterWords[randomName];
                    wordIndex = randomName;
                    answerWord2 = String.valueOf(letters);
                } else
                if(hasFocus)
                {
                    // In automatic mode the next tile is chosen here: a random kind while both
                    // quotas have room, otherwise the kind whose quota is still open. For example,
                    // with a quota of 4 vowels and 4 vowels already placed, every later tile is a
                    // consonant.
                    if(tileSize < cameraZ && tileCount < selectedPos)
                        slotValues[cameraX] = randomInRange(0, 2);
                    else
                    if(tileSize >= cameraZ)
                        slotValues[cameraX] = 1;
                    else
                    if(tileCount >= selectedPos)
                        slotValues[cameraX] = 0;
                    if(slotValues[cameraX] == 0)
                        tileSize++;
                    if(slotValues[cameraX] == 1)
                        tileCount++;
                    isShuffled = false;
                } else
                if(cameraZ == 5)
                {
                    // Manual caps apply: after five vowels every remaining tile becomes a
                    // consonant, and after six consonants every remaining tile becomes a vowel, so
                    // a manual board holds three to five vowels. Until a cap is reached the next
                    // tile stays empty (2) and waits for a key request.
                    slotValues[cameraX] = 1;
                    selectedPos++;
                } else
                if(selectedPos == 6)
                {
                    slotValues[cameraX] = 0;
                    cameraZ++;
                }
                // Both flip animations are rewound for the next tile.
                resetAnim(boardSprites, 2);
                resetAnim(boardSprites, 10);
            }
        }
        // Requests flagged by handleActionKey are applied here: the current tile gets its kind,
        // the matching count rises, isShuffled enables the landing sound, and the pressed button's
        // animation restarts.
        if(isRepeating)
        {
            slotValues[cameraX] = 0;
            cameraZ++;
            isShuffled = true;
            isDragging = true;
            cameraY = 0;
            resetAnim(boardSprites, 8);
            isDragging = false;
            isRepeating = false;
        } else
        if(isPlaying)
        {
            slotValues[cameraX] = 1;
            selectedPos++;
            isShuffled = true;
            isDragging = true;
            cameraY = 1;
            resetAnim(boardSprites, 9);
            isDragging = false;
            isPlaying = false;
        }
        drawSoftKeys(209, 208);
        // redrawNeeded forces a full tile redraw for one paint only.
        if(redrawNeeded)
            redrawNeeded = false;
    }

    /**
     * Vowel and consonant keys only set isRepeating or isPlaying, which drawRoundScreen consumes
     * on its next paint. While one flag is pending the other key is refused. Both keys are also
     * refused in automatic mode, once nine tiles are filled, or once the five-vowel or
     * six-consonant cap is reached.
     */
    private void handleActionKey(int key)
    {
        if(key == 5 || key == 15)
        {
            if(!hasFocus && cameraX < 9 && cameraZ < 5 && selectedPos < 6 && !isDragging && !isPlaying)
            {
                isRepeating = true;
                return;
            }
        } else
        if(key == 7 || key == 16)
        {
            if(!hasFocus && cameraX < 9 && cameraZ < 5 && selectedPos < 6 && !isDragging && !isRepeating)
            {
                isPlaying = true;
                return;
            }
        } else
        if(key == 6 || key == 17)
        {
            // Skips the reveal wait once all nine tiles are filled.
            if(cameraX == 9)
            {
                changeScreen(64);
                firstFrame = true;
                return;
            }
        } else
        if(key == 18 && !hasFocus && cameraX != 9)
        {
            // Pick a random vowel/consonant split and fill the remaining tiles automatically
            tileSize = cameraZ;
            // tileSize and tileCount start from the tiles already placed, and the vowel quota is
            // redrawn until it is not below the vowels already placed; consonants get the rest of
            // nine. For example, with 2 vowels placed and cameraZ drawn as 4, selectedPos becomes
            // 5.
            tileCount = selectedPos;
            do
                cameraZ = randomInRange(3, 6);
            while(tileSize > cameraZ);
            selectedPos = 9 - cameraZ;
            // The current tile is assigned at once, by the same rule drawRoundScreen uses for the
            // later tiles.
            if(tileSize < cameraZ && tileCount < selectedPos)
                slotValues[cameraX] = randomInRange(0, 2);
            else
            if(tileSize >= cameraZ)
                slotValues[cameraX] = 1;
            else
            if(tileCount >= selectedPos)
                slotValues[cameraX] = 0;
            if(slotValues[cameraX] == 0)
                tileSize++;
            if(slotValues[cameraX] == 1)
                tileCount++;
            // From here on, hasFocus blocks manual requests and a second automatic start.
            hasFocus = true;
        }
    }

    /**
     * The first difficulty numbers are large and the rest small, and all six are also copied into
     * cardValues. Operations are then chained over the shuffled numbers until the result is a
     * three-digit target, with one equation line per step; finally the computer's guess is set.
     */
    private void generatePuzzle()
    {
        frameDurations = new int[6];
        rng = new Random();
        String ops[] = new String[5];
        answerWords = new String[5];
        for(int k = 0; k < 5; k++)
            answerWords[k] = "";

        // lineCount, taken from pickTier and lowered by one when bufferStride is at most 4, is the
        // number of steps; the chain reads ops[step] and frameDurations[step + 1], so it can hold
        // at most five steps.
        lineCount = pickTier();
        if(bufferStride <= 4)
            lineCount--;
        dialogLines = new String[lineCount];
        for(int i = 0; i < difficulty; i++)
        {
            // Large numbers are (randomBelow(4) + 1) × 25, drawn again while equal to an earlier
            // large number.
            do
                frameDurations[i] = (randomBelow(4) + 1) * 25;
            while(hasValueBefore(frameDurations[i], i));
            cardValues[i] = frameDurations[i];
        }

        for(int j = difficulty; j < 6; j++)
        {
            // Small numbers are randomBelow(10) + 1, drawn again only when that value already
            // occurs twice among the earlier small numbers, so no small value appears more than
            // twice.
            do
                frameDurations[j] = randomBelow(10) + 1;
            while(hasRepeatFrom(frameDurations[j], j));
            cardValues[j] = frameDurations[j];
        }

        cardValues[11] = 0;
        // Retry until the chain of operations gives a three-digit target
        label0:
        do
        {
            // A chain is built only while targetValue lies outside 101 to 999 on entry; each
            // rejected attempt sets it to 0, so the loop tries again.
            while(targetValue < 101 || targetValue > 999)
            {
                // The numbers and the operators are both reshuffled on every attempt, swapping
                // from the end towards the front.
                for(int n = frameDurations.length; n > 1; n--)
                {
                    int swapIndex = randomBelow(n - 1);
                    int temp = frameDurations[swapIndex];
                    frameDurations[swapIndex] = frameDurations[n - 1];
                    frameDurations[n - 1] = temp;
                }

                for(int n = operatorSymbols.length; n > 1; n--)
                {
                    int swapIndex = randomBelow(n - 1);
                    String temp = operatorSymbols[swapIndex];
                    operatorSymbols[swapIndex] = operatorSymbols[n - 1];
                    operatorSymbols[n - 1] = temp;
                }

                for(int k = 0; k < operatorSymbols.length; k++)
                    ops[k] = operatorSymbols[k];

                // The fifth operator is always multiplication.
                ops[4] = "*";
                targetValue = frameDurations[0];
                int previousValue = targetValue;
                int results[] = new int[lineCount];
                for(int step = 0; step < lineCount; step++)
                {
                    // Division is kept only when it is exact and neither side is 1, and it divides
                    // the larger value by the smaller. Otherwise the step becomes subtraction
                    // (larger minus smaller) or addition. For example, 12 with 4 gives 3, while 12
                    // with 5 gives |12 − 5| = 7.
                    if(ops[step] == "/")
                    {
                        if(targetValue > frameDurations[step + 1])
                        {
                            if(targetValue == 1 || frameDurations[step + 1] == 1 || targetValue % frameDurations[step + 1] != 0)
                            {
                                targetValue = Math.abs(applyOperator(targetValue, "-", frameDurations[step + 1]));
                                dialogLines[step] = "-";
                            } else
                            {
                                targetValue = applyOperator(targetValue, ops[step], frameDurations[step + 1]);
                                dialogLines[step] = new StringBuffer().append("").append(ops[step]).toString();
                            }
                        } else
                        if(targetValue > 1 && frameDurations[step + 1] != 1 && frameDurations[step + 1] % targetValue == 0)
                        {
                            targetValue = applyOperator(frameDurations[step + 1], ops[step], targetValue);
                            dialogLines[step] = new StringBuffer().append("").append(ops[step]).toString();
                        } else
                        {
                            targetValue = applyOperator(frameDurations[step + 1], "+", targetValue);
                            dialogLines[step] = "+";
                        }
                    } else
                    if(ops[step] == "*" && targetValue == 1 || ops[step] == "*" && frameDurations[step + 1] == 1)
                    {
                        targetValue = applyOperator(targetValue, "+", frameDurations[step + 1]);
                        dialogLines[step] = "+";
                    } else
                    {
                        targetValue = applyOperator(targetValue, ops[step], frameDurations[step + 1]);
                        dialogLines[step] = new StringBuffer().append("").append(ops[step]).toString();
                    }
                    targetValue = Math.abs(targetValue);
                    // The step is written as previous op number = result. After subtraction or
                    // division with a larger drawn number, the operands swap so the larger one
                    // comes first: previous 3, number 8 and '-' give 8 - 3 = 5.
                    if(!ops[step].equals("-") && !ops[step].equals("/") || previousValue >= frameDurations[step + 1])
                        dialogLines[step] = "".concat(new StringBuffer().append("").append(previousValue).append(" ").append(dialogLines[step]).append(" ").append(frameDurations[step + 1]).append(" = ").append(targetValue).toString());
                    else
                        dialogLines[step] = "".concat(new StringBuffer().append("").append(frameDurations[step + 1]).append(" ").append(dialogLines[step]).append(" ").append(previousValue).append(" = ").append(targetValue).toString());
                    targetValue = Math.abs(targetValue);
                    previousValue = targetValue;
                    results[step] = targetValue;
                    // A result equal to any of the six numbers or to an earlier step's result
                    // discards the attempt by setting targetValue to 0.
                    boolean duplicate = false;
                    for(int k = 0; k < frameDurations.length; k++)
                    {
                        if(targetValue != frameDurations[k])
                            continue;
                        duplicate = true;
                        break;
                    }

                    for(int k = 0; k < step; k++)
                    {
                        if(targetValue != results[k])
                            continue;
                        duplicate = true;
                        break;
                    }

                    if(duplicate)
                    {
                        targetValue = 0;
                        break;
                    }
                }

                // The final result must also differ from every earlier step result.
                boolean repeated = false;
                for(int k = 0; k < lineCount - 1; k++)
                    if(targetValue == results[k])
                    {
                        repeated = true;
                        break;
                    }

                if(repeated)
                    targetValue = 0;
                // Continuing the labelled loop re-tests the while condition, which fails the range
                // check and builds a new chain.
                if(targetValue <= 100)
                    continue label0;
                // A target equal to the sum or product of frameDurations[4] and any of the other
                // numbers is also rejected.
                for(int k = 0; k < 6; k++)
                {
                    if(k == 4)
                        continue;
                    if(frameDurations[4] * frameDurations[k] != targetValue && frameDurations[4] + frameDurations[k] != targetValue)
                        continue;
                    targetValue = 0;
                    break;
                }

            }

            // Reached only once targetValue lies in 101 to 999.
            break;
        } while(true);
        int bonus = 0;
        boolean exact = false;
        // The guess is exact when roll, randomBelow(100) + 1, is below the threshold for the
        // current attempts plus bonus. For example, attempts 2, cpuTuning[28] of 50 and a bonus of
        // 10 make every roll below 60 exact.
        int roll = randomBelow(100) + 1;
        // The bonus is 10 or 20 from the tuning entry for targetIndex. isConfirmed takes 10 off
        // and bonusEarned adds 10, each only once, because both flags are cleared when used.
        if(Integer.parseInt(cpuTuning[60 + targetIndex]) == 1)
            bonus = 10;
        else
        if(Integer.parseInt(cpuTuning[60 + targetIndex]) == 2)
            bonus = 20;
        if(isConfirmed)
        {
            bonus -= 10;
            isConfirmed = false;
        }
        if(bonusEarned)
        {
            bonus += 10;
            bonusEarned = false;
        }
        // Values of attempts outside 1 to 4 leave exact false.
        if(attempts == 1)
            if(roll < (Integer.parseInt(cpuTuning[27]) + bonus))
                exact = true;
            else
                exact = false;
        else
        if(attempts == 2)
        {
            if(roll < (Integer.parseInt(cpuTuning[28]) + bonus))
                exact = true;
            else
                exact = false;
        } else
        if(attempts == 3)
        {
            if(roll < (Integer.parseInt(cpuTuning[29]) + bonus))
                exact = true;
            else
                exact = false;
        } else
        if(attempts == 4)
        {
            if(roll < (Integer.parseInt(cpuTuning[30]) + bonus))
                exact = true;
            else
                exact = false;
        }
        if(exact)
        {
            guessValue = targetValue;
        } else
        {
            // A missed guess adds randomBelow(25) to the target.
            int offset = randomBelow(25);
            guessValue = targetValue + offset;
        }
    }

    /**
     * Returns true when value occurs in frameDurations[0] to frameDurations[count − 1]; this keeps
     * the large numbers distinct.
     */
    private boolean hasValueBefore(int value, int count)
    {
        for(int k = 0; k < count; k++)
            if(frameDurations[k] == value)
                return true;

        return false;
    }

    /**
     * Looks only at the small numbers from index difficulty up to count − 1 and returns true when
     * value appears there at least twice; the slot being filled, index count, is not examined.
     */
    private boolean hasRepeatFrom(int value, int count)
    {
        for(int k = difficulty; k < count; k++)
            if(frameDurations[k] == value)
            {
                for(int l = k + 1; l < count; l++)
                    if(frameDurations[l] == value)
                        return true;

            }

        return false;
    }

    /**
     * Scans cardValues[0] to cardValues[10], ignores entries that are not positive, and keeps in
     * choices[0] the value nearest targetValue. Only a strictly closer value replaces it, so ties
     * keep the earlier one, and the result depends on choices[0] before the call. An exact match
     * stores the value, sets cursorPos[0] to 10 and stops at once.
     */
    private static void updateClosest()
    {
        for(int i = 0; i < 11; i++)
            if(cardValues[i] > 0)
                if(cardValues[i] == targetValue)
                {
                    choices[0] = cardValues[i];
                    cursorPos[0] = 10;
                    return;
                } else
                if(Math.abs(cardValues[i] - targetValue) < Math.abs(choices[0] - targetValue))
                    choices[0] = cardValues[i];

    }

    /**
     * Operators are matched by reference against the four literals; division truncates toward
     * zero, and any other operator string yields 0.
     */
    private static int applyOperator(int left, String op, int right)
    {
        if(op == "*")
            return left * right;
        if(op == "+")
            return left + right;
        if(op == "-")
            return left - right;
        if(op == "/")
            return left / right;
        else
            return 0;
    }

}
