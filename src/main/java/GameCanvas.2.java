import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    public static boolean optionOn = true;
    public static boolean gameResumed;
    public static boolean paused;
    public static boolean firstStart = true;
    public static int scrollOffset = 0;
    public static int columnCount = 2;
    public static int rowHeight = 12;
    public static int boardCols = 13;
    public static int bannerX = 6;
    public static int bannerY2 = 10;
    public static int boxHeight = 43;
    public static int buttonSpacing = 44;
    public static int baseY = 183;
    public static int difficulty = 2;
    public static boolean exitRequested2 = false;
    private static AnimSprite frameSprite;
    public static boolean redrawNeeded;
    public static boolean selectionChanged;
    public static boolean loadingDone;
    public static boolean loadStarted;
    public static boolean awaitingConfirm;
    public static boolean newGame = true;
    private static boolean choiceLocked;
    public static String[] playerNames = {"", "", "", "", "", "", "", ""};
    public static int[] counters = {0, 0, 0};
    public static int textLength = 0;
    public static int[] bonusValues = {0, 0};
    public static long score = 0L;
    public static int currentIndex = 0;
    public static int lastCommand = -1;
    public static int menuStep;
    public static int gameMode;
    public static String inputText;
    public static int stage;
    public static long phaseDuration;
    public static int[] blockedIndices;
    public static int levelIndex;
    public static int loadStep;
    public static int frameCounter;
    public static boolean[] cellFilled;
    public static int cursorLock;
    public static boolean bonusPending;
    public static char currentChar;
    public static String typedText;
    public static String displayText;
    public static int keyTapCount;
    public static int cursorPos2;
    public static int bulletChar;
    public static boolean inputFull;
    public boolean finished = false;
    public static boolean finished2;
    public int displayRound = 1;
    public static int bonusTimer;
    public static boolean isHelpDirty;
    public static boolean helpFromMenu;
    public static char[] charWidths;
    public static char[] maxSlotsB;
    private static AnimSprite introAnim;
    private static AnimSprite confirmView;
    private static AnimSprite titleAnim;
    private static AnimSprite iconSprite;
    public static String[] aboutLines;
    public boolean menuActive = true;
    public static int[] lastMenu;
    public static final int[] difficultyItems;
    public static final int[] gameItems;
    public static final int[] slotItems;
    public static final int[] pauseItems;
    public static final int[] soundItems;
    public static final int[] recordItems;
    public static final int[] cheatItems;
    private static boolean isScrolling;
    private static int selectedIndex;
    private static int lastSoundTick;
    public static boolean gameOver;
    public static boolean clearInput;
    public static boolean returnToPlayMenu;
    public static int frameTick;
    public static String playerName;
    public static boolean confirmed;
    public static int[] levelStarts;
    public static byte[][] savedRecords;
    public static int keyCode;
    public static int animFrame2;
    public static Graphics graphics;
    public static boolean dirty;
    public static boolean forceRefresh;
    public static int currentScreen;
    public static int previousScreen;
    public static boolean helpOverlay;
    public static byte[] dataBuffer;
    public static String[] messages;
    public boolean canRestart = false;
    /**
     * The key sequence matched on screen 9. Completing it sets canRestart, which lets key 11 on
     * screens 56 and 64 open screen 81.
     */
    public int[] ringOrder = {11, 2, 10, 8, 4, 12};
    /**
     * Despite its name, this is the number of ringOrder keys matched so far, not a tick count.
     */
    public int idleTicks = 0;
    public static int progress;
    public static int backScreen;

    /**
     * Dispatches the pending keyCode for currentScreen. Nothing happens while paused is set. Most
     * transitions below set paused, so further keys are ignored until it is cleared. Cases that
     * break out of the switch fall through to the shared exit, help and back handling at the end.
     */
    private void processMenuInput() {
        if (!paused) {
            afterSwitch: {
                switch (currentScreen) {
                    case 0:
                        redrawNeeded = true;
                        return;
                    case 1:
                        return;
                    case 2:
                        return;
                    case 4:
                        // Keys 18 and 19 answer the sound prompt. Both set optionOn accordingly
                        // and go to screen 7. Only 18 starts sound 6.
                        if (keyCode == 18) {
                            optionOn = true;
                            dirty = true;
                            setState(7);
                            redrawNeeded = true;
                            paused = true;
                            playSound(6);
                        } else if (keyCode == 19) {
                            dirty = true;
                            optionOn = false;
                            setState(7);
                            redrawNeeded = true;
                            paused = true;
                        }
                        if (keyCode == 18 || keyCode == 19) {
                            drawNames(210, 210);
                        }
                        redrawNeeded = true;
                        return;
                    case 7:
                        if (keyCode != -1 && keyCode != 20) {
                            // The first key jumps the intro animation to its last frame. Only a
                            // key while it is already there moves on to screen 9.
                            if (introAnim.getFrame(0) != introAnim.getLastFrame(0)) {
                                introAnim.setFrame(0, introAnim.getLastFrame(0));
                            } else {
                                setState(9);
                            }
                            // The checked sound is started only if it is not already playing, so a
                            // skip does not restart it.
                            if (!isSoundPlaying(6)) {
                                playSound(6);
                            }
                            redrawNeeded = true;
                            titleAnim = null;
                            dirty = true;
                            paused = true;
                            graphics.setClip(0, 0, 176, 204);
                            return;
                        }
                        return;
                    case 9:
                        {
                            if (moveCursor(lastMenu)) {
                                playSound(11);
                                return;
                            }
                            // Keys other than 17, 6 and 18 never select on screen 9. Those in
                            // ringOrder feed the key sequence, and the rest are ignored.
                            if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                                // Typing the key sequence in ringOrder unlocks screen 81
                                if (keyCode != 11 && keyCode != 2 && keyCode != 10 && keyCode != 8 && keyCode != 4 && keyCode != 12 || canRestart) {
                                    return;
                                }
                                // Progress through ringOrder is counted in idleTicks. A wrong key
                                // from the set resets it to 0, and that key is not re-tested as a
                                // fresh first key. Keys outside the set return early above and
                                // leave progress untouched.
                                if (ringOrder[idleTicks] == keyCode) {
                                    idleTicks++;
                                    // Once the whole sequence matches, canRestart stays true. The
                                    // early return above then stops idleTicks from growing past
                                    // ringOrder.length, so ringOrder[idleTicks] can never go out
                                    // of bounds.
                                    if (idleTicks >= ringOrder.length) {
                                        canRestart = true;
                                        return;
                                    }
                                    return;
                                }
                                idleTicks = 0;
                                return;
                            }
                            if (introAnim != null) {
                                introAnim = null;
                            }
                            frameSprite.play(1);
                            int index = 0;
                            int menuIndex = selectedIndex;
                            // While isScrolling, menu entry 4 is skipped. For example,
                            // selectedIndex 4 reads lastMenu[5] and selectedIndex 5 reads
                            // lastMenu[6].
                            if (isScrolling && menuIndex >= 4) {
                                menuIndex++;
                            }
                            // The action depends on the menu entry's id, not its position, since
                            // lastMenu lists the ids shown.
                            switch (lastMenu[menuIndex]) {
                                case 2:
                                    setState(10);
                                    dirty = true;
                                    gameOver = true;
                                    clearInput = false;
                                    menuStep = 1;
                                    frameCounter = 0;
                                    redrawNeeded = true;
                                    break;
                                case 3:
                                    {
                                        clearInput = false;
                                        gameOver = false;
                                        gameMode = 2;
                                        resetGame(false);
                                        accessRecordStore(false);
                                        setState(11);
                                        dirty = true;
                                        redrawNeeded = true;
                                        break;
                                    }
                                case 4:
                                    setState(12);
                                    dirty = true;
                                    break;
                                case 5:
                                    setState(14);
                                    gameOver = false;
                                    clearInput = false;
                                    selectedIndex = 0;
                                    dirty = true;
                                    break;
                                case 6:
                                    {
                                        stopSoundIfPlaying(6);
                                        // The text load happens before the record store is written
                                        // and assets are released, ahead of leaving for screen 13.
                                        TextLoader.load(new StringBuffer().append("").append(messages[187]).toString(), 0);
                                        confirmed = true;
                                        accessRecordStore(true);
                                        releaseAssets();
                                        setState(13);
                                        dirty = true;
                                        break;
                                    }
                                case 7:
                                    setState(15);
                                    dirty = true;
                                    break;
                                case 8:
                                    stopSoundIfPlaying(6);
                                    setState(16);
                                    dirty = true;
                                    break;
                                case 20:
                                    stopAllSounds();
                                    clearInput = true;
                                    // Both counters are reset before screen 49, as on screen 48
                                    // when a cell is chosen.
                                    counters[0] = 0;
                                    counters[1] = 0;
                                    setState(49);
                                    finished2 = true;
                                    dirty = true;
                                    menuStep = 1;
                                    redrawNeeded = true;
                                    break;
                                default:
                                    break;
                            }
                            redrawNeeded = true;
                            return;
                        }
                    case 10:
                        if (moveCursor(difficultyItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            setState(9);
                            dirty = true;
                            redrawNeeded = true;
                            return;
                        }
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        frameSprite.play(1);
                        redrawNeeded = true;
                        // Difficulty row maps to gameMode 1 and up. For example, selectedIndex 0
                        // gives mode 1. Screen 80 later routes modes 1, 2 and 3 to screens 55, 63
                        // and 62.
                        gameMode = 1 + selectedIndex;
                        newGame = true;
                        setState(48);
                        redrawNeeded = true;
                        dirty = true;
                        finished2 = true;
                        dirty = true;
                        redrawNeeded = true;
                        return;
                    case 11:
                        if (moveCursor(gameItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            setState(9);
                            dirty = true;
                            redrawNeeded = true;
                            return;
                        }
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        switch (selectedIndex) {
                            case 0:
                                // length() > 2 also ensures charAt(1) exists. Without a usable
                                // name the first item does nothing, though the sound and redraw
                                // below still run.
                                if (playerName.length() > 2 && playerName.charAt(1) != '#') {
                                    currentIndex = levelStarts[levelIndex];
                                    setState(6);
                                    redrawNeeded = true;
                                    confirmView = null;
                                    iconSprite = null;
                                    dirty = true;
                                }
                                break;
                            case 1:
                                // With a usable name the player goes to screen 35 first. Otherwise
                                // they go straight to name entry on screen 24.
                                if (playerName.length() > 2 && playerName.charAt(1) != '#') {
                                    setState(35);
                                    break;
                                }
                                setState(24);
                                break;
                            case 2:
                                setState(20);
                                // lastSoundTick holds the chosen slot plus 3 (set on screen 20).
                                // Only values above 3 restore the selection, so slot 0 (stored as
                                // 3) is not restored here.
                                if (lastSoundTick > 3) {
                                    selectedIndex = lastSoundTick - 3;
                                }
                                break;
                            case 3:
                                setState(23);
                                break;
                            default:
                                break;
                        }
                        frameSprite.play(1);
                        dirty = true;
                        redrawNeeded = true;
                        return;
                    case 12:
                        if (moveCursor(recordItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            setState(9);
                            dirty = true;
                            redrawNeeded = true;
                            return;
                        }
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        frameSprite.play(1);
                        if (selectedIndex == 0) {
                            setState(21);
                            return;
                        }
                        setState(22);
                        return;
                    case 14:
                        if (moveCursor(soundItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            // Back returns to the pause menu when options were opened from it, and
                            // to the main menu otherwise.
                            if (previousScreen != 32) {
                                setState(9);
                            } else {
                                setState(32);
                            }
                            dirty = true;
                            redrawNeeded = true;
                            paused = true;
                            selectedIndex = 0;
                            return;
                        }
                        if (keyCode != 18 && keyCode != 17 && keyCode != 6) {
                            return;
                        }
                        frameSprite.play(1);
                        if (selectedIndex == 0) {
                            // Item 0 toggles sound. Turning it off stops the sound for backScreen,
                            // and turning it on plays sound 12.
                            if (!optionOn) {
                                optionOn = true;
                                playSound(12);
                            } else {
                                stopSoundIfPlaying(backScreen);
                                optionOn = false;
                            }
                        }
                        // The second item opens screen 35 only when there is a stored name (at
                        // least three characters, second not '#') or the first saved record's
                        // first byte is not -1.
                        if (selectedIndex == 1 && (playerName.length() >= 3 && playerName.charAt(1) != '#' || savedRecords[0][0] != -1)) {
                            setState(35);
                        }
                        dirty = true;
                        redrawNeeded = true;
                        paused = true;
                        return;
                    case 15:
                        break;
                    case 16:
                        break afterSwitch;
                    case 20:
                        if (moveCursor(slotItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            // While gameOver is set, the slot screen was entered from screen 49,
                            // so back returns to the cell choice on 48.
                            if (gameOver) {
                                setState(48);
                                gameResumed = false;
                            } else {
                                setState(11);
                            }
                            redrawNeeded = true;
                            dirty = true;
                            return;
                        }
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        frameSprite.play(1);
                        // Stores the slot offset by 3. For example, slot 2 is stored as 5 and
                        // later restored as 5 - 3 = 2 on screens 11 and 49.
                        lastSoundTick = selectedIndex + 3;
                        if (gameOver) {
                            setState(6);
                            redrawNeeded = true;
                            confirmView = null;
                            iconSprite = null;
                            dirty = true;
                        } else {
                            setState(11);
                        }
                        dirty = true;
                        redrawNeeded = true;
                        return;
                    case 21:
                    case 22:
                        if (keyCode == 18) {
                            // Cycles the view through 0, 1, 2 and back to 0, restarting the list
                            // at its top.
                            if (animFrame2 >= 2) {
                                animFrame2 = 0;
                            } else {
                                animFrame2++;
                            }
                            dirty = true;
                            paused = true;
                            scrollOffset = 0;
                            return;
                        }
                        if (keyCode == 19) {
                            animFrame2 = 0;
                            // Returns only to 12 or 28. From any other previous screen the state
                            // is left as it was, and only the flags change.
                            if (previousScreen == 12) {
                                setState(12);
                            } else if (previousScreen == 28) {
                                setState(28);
                            }
                            dirty = true;
                            redrawNeeded = true;
                            paused = true;
                            scrollOffset = 0;
                            return;
                        }
                        if (keyCode != 13 && keyCode != 3) {
                            if (keyCode != 14 && keyCode != 9) {
                                return;
                            }
                            scrollOffset++;
                            // Scrolling down stops when scrollOffset + cursorLock would exceed the
                            // list size held in charWidths[0] (screen 21) or maxSlotsB[0] (screen
                            // 22). The char values act as numbers.
                            if (currentScreen == 21 && scrollOffset + cursorLock > charWidths[0]) {
                                scrollOffset--;
                            }
                            if (currentScreen == 22 && scrollOffset + cursorLock > maxSlotsB[0]) {
                                scrollOffset--;
                            }
                            dirty = true;
                            paused = true;
                            return;
                        }
                        // Scrolling up is clamped at 0.
                        scrollOffset--;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                        dirty = true;
                        paused = true;
                        return;
                    case 23:
                        if (exitRequested2) {
                            if (keyCode != 6 && keyCode != 17) {
                                return;
                            }
                            setState(15);
                            dirty = true;
                            redrawNeeded = true;
                            paused = true;
                            return;
                        }
                        break;
                    case 24:
                        if (keyCode == 19) {
                            // Back with text pending deletes instead of leaving. bulletChar == -1
                            // means no multi-tap character is pending, so the last committed
                            // character is removed. Otherwise only the pending one is cancelled.
                            if (typedText.length() > 0) {
                                inputFull = false;
                                if (bulletChar == -1) {
                                    typedText = typedText.substring(0, typedText.length() - 1);
                                    cursorPos2--;
                                }
                                bulletChar = -1;
                                currentChar = ' ';
                                keyTapCount = 0;
                                // displayText is always typedText plus the pending character, with
                                // ' ' when none is pending.
                                displayText = new StringBuffer().append(typedText).append(currentChar).toString();
                            } else {
                                if (gameOver) {
                                    setState(10);
                                } else {
                                    setState(11);
                                }
                                resetInput();
                                dirty = true;
                                redrawNeeded = true;
                            }
                        } else if (keyCode == 18) {
                            // At least three committed characters are needed to accept. The stored
                            // name is displayText, which includes the trailing pending character.
                            if (typedText.length() >= 3) {
                                setState(48);
                                playerName = displayText;
                                resetInput();
                                redrawNeeded = true;
                                dirty = true;
                            }
                        } else if (keyCode != -1) {
                            handleKey(keyCode);
                        }
                        // Consumed here so the same key is not handled again on the next pass.
                        // Screens 48, 54, 56, 63, 64 and 69 do the same.
                        keyCode = -1;
                        return;
                    case 28:
                        menuActive = true;
                        if (moveCursor(recordItems)) {
                            playSound(11);
                            return;
                        }
                        if (keyCode == 19) {
                            setState(32);
                            dirty = true;
                            redrawNeeded = true;
                            return;
                        }
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        if (selectedIndex == 0) {
                            setState(21);
                            return;
                        }
                        setState(22);
                        return;
                    case 32:
                        if (keyCode == 19) {
                            // bonusTimer holds the screen to resume. Back and item 0 both return
                            // to it and mark the game as resumed.
                            setState(bonusTimer);
                            gameResumed = true;
                            bonusPending = true;
                            dirty = true;
                            paused = true;
                        } else if (keyCode == 13 || keyCode == 3) {
                            playSound(11);
                            selectedIndex--;
                            // The selection wraps at both ends of pauseItems.
                            if (selectedIndex < 0) {
                                selectedIndex = pauseItems.length - 1;
                            }
                            dirty = true;
                            paused = true;
                        } else if (keyCode == 14 || keyCode == 9) {
                            playSound(11);
                            selectedIndex++;
                            if (selectedIndex > pauseItems.length - 1) {
                                selectedIndex = 0;
                            }
                            dirty = true;
                            paused = true;
                        } else if (keyCode == 17 || keyCode == 6 || keyCode == 18) {
                            paused = false;
                            int index = 0;
                            int menuIndex;
                            if ((menuIndex = selectedIndex) == 0) {
                                setState(bonusTimer);
                                gameResumed = true;
                                bonusPending = true;
                            } else if (menuIndex == 1) {
                                setState(28);
                            } else if (menuIndex == 2) {
                                if (!optionOn) {
                                    optionOn = true;
                                    playSound(12);
                                } else {
                                    optionOn = false;
                                    stopSoundIfPlaying(backScreen);
                                }
                            } else if (menuIndex == 3) {
                                // Items 3 and 4 both open help (screen 16). They differ only in
                                // isHelpDirty, which decides whether key 18 there leaves to screen
                                // 8.
                                isHelpDirty = true;
                                setState(16);
                                helpFromMenu = true;
                            } else {
                                isHelpDirty = false;
                                setState(16);
                                helpFromMenu = true;
                            }
                            dirty = true;
                            paused = true;
                        }
                        menuActive = true;
                        return;
                    case 35:
                        if (keyCode == 19) {
                            // previousScreen 14 marks the sound/options route. Confirming there
                            // restores the saved game and returns to 14. From elsewhere,
                            // confirming starts fresh name entry on 24.
                            if (previousScreen != 14) {
                                setState(11);
                            } else {
                                setState(14);
                            }
                            dirty = true;
                        } else if (keyCode == 18) {
                            if (previousScreen != 14) {
                                // The record store is written after resetGame, so the reset state
                                // is what gets stored.
                                setState(24);
                                loadStep = 0;
                                resetGame(false);
                                accessRecordStore(true);
                            } else {
                                loadStep = 0;
                                resetGame(true);
                                restoreSavedGame();
                                accessRecordStore(true);
                                setState(14);
                            }
                        }
                        redrawNeeded = true;
                        return;
                    case 38:
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        if (stage == 1) {
                            // On stage 1 the record store is written only for key 18 and only when
                            // neither gameOver nor clearInput is set.
                            if (keyCode == 18 && !gameOver && !clearInput) {
                                accessRecordStore(true);
                            }
                            redrawNeeded = true;
                            return;
                        }
                        if (keyCode == 19) {
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 48:
                        if (keyCode == 19) {
                            // Back from the cell choice returns to name entry. While gameOver is
                            // set, it instead clears the name and returns to the difficulty menu
                            // at its first item.
                            if (!gameOver) {
                                setState(24);
                            } else {
                                playerName = "";
                                setState(10);
                                selectedIndex = 0;
                            }
                            redrawNeeded = true;
                        } else if (keyCode != 18 && keyCode != 17 && keyCode != 6) {
                            if (keyCode != 15 && keyCode != 5) {
                                if (keyCode != 16 && keyCode != 7) {
                                    if (keyCode != 13 && keyCode != 3) {
                                        if (keyCode == 14 || keyCode == 9) {
                                            playSound(11);
                                            // The 8 cells form two rows of four, so up and down
                                            // move by 4 with wraparound. For example, from 6: (6 +
                                            // 4) % 8 = 2.
                                            selectedIndex = (selectedIndex + 4) % 8;
                                            // A blocked index whose matching cellFilled flag (7 or
                                            // 8) is still false is stepped over once more in the
                                            // same direction. Only one extra step is taken, and
                                            // the new cell is not re-tested.
                                            if (blockedIndices[0] == selectedIndex && !cellFilled[7] || blockedIndices[1] == selectedIndex && !cellFilled[8]) {
                                                selectedIndex = (selectedIndex + 4) % 8;
                                            }
                                            selectionChanged = true;
                                            counters[1] = 0;
                                        }
                                    } else {
                                        playSound(11);
                                        // Adding 8 before subtracting keeps the operand
                                        // non-negative, so % stays in 0..7. For example, from 1:
                                        // (1 + 8 - 4) % 8 = 5.
                                        selectedIndex = (selectedIndex + 8 - 4) % 8;
                                        if (blockedIndices[0] == selectedIndex && !cellFilled[7] || blockedIndices[1] == selectedIndex && !cellFilled[8]) {
                                            selectedIndex = (selectedIndex + 8 - 4) % 8;
                                        }
                                        selectionChanged = true;
                                        counters[1] = 0;
                                    }
                                } else {
                                    playSound(11);
                                    selectedIndex = (selectedIndex + 1) % 8;
                                    if (blockedIndices[0] == selectedIndex && !cellFilled[7] || blockedIndices[1] == selectedIndex && !cellFilled[8]) {
                                        selectedIndex = (selectedIndex + 1) % 8;
                                    }
                                    selectionChanged = true;
                                    counters[1] = 0;
                                }
                            } else {
                                playSound(11);
                                // Same wraparound going back by one. For example, from 0: (0 + 8 -
                                // 1) % 8 = 7.
                                selectedIndex = (selectedIndex + 8 - 1) % 8;
                                if (blockedIndices[0] == selectedIndex && !cellFilled[7] || blockedIndices[1] == selectedIndex && !cellFilled[8]) {
                                    selectedIndex = (selectedIndex + 8 - 1) % 8;
                                }
                                selectionChanged = true;
                                counters[1] = 0;
                            }
                        } else if (!cellFilled[7] && selectedIndex == blockedIndices[0] || !cellFilled[8] && selectedIndex == blockedIndices[1]) {
                            // Locked entries open the URL-IGE link of the application descriptor
                            boolean launched = false;
                            try {
                                // The MIDlet call may throw. The catch below swallows it, leaving
                                // cellFilled unchanged.
                                launched = ((MIDlet) GloftCTDN.instance)
                                        .platformRequest(((MIDlet) GloftCTDN.instance).getAppProperty("URL-IGE"));
                                // Only reached if the platform request throws nothing.
                                // cellFilled[8] is set whichever of the two blocked cells was
                                // chosen.
                                cellFilled[8] = true;
                            } catch (Exception e) {}
                        } else {
                            playSound(20);
                            lastCommand = selectedIndex;
                            // The turn order is built from the chosen cell, except while gameOver
                            // is set, where a random choice is made instead.
                            if (!gameOver) {
                                buildTurnOrder();
                            } else {
                                pickRandomChoice();
                            }
                            redrawNeeded = true;
                            dirty = true;
                            counters[1] = 0;
                            selectionChanged = true;
                            choiceLocked = false;
                            // In these modes the name shown is replaced by a fixed message entry,
                            // overwriting whatever the player typed.
                            if (gameOver || clearInput) {
                                playerName = messages[294];
                            }
                            counters[0] = 0;
                            counters[1] = 0;
                            setState(49);
                            finished2 = true;
                            forceRefresh = true;
                        }
                        keyCode = -1;
                        return;
                    case 49:
                        if (keyCode != 18 && keyCode != 6 && keyCode != 17) {
                            if (keyCode == 19) {
                                // returnToPlayMenu is single-use. It is cleared below, after the
                                // record store is written and the play menu reopened.
                                if (returnToPlayMenu) {
                                    accessRecordStore(true);
                                    setState(11);
                                } else if (clearInput) {
                                    setState(9);
                                } else {
                                    setState(48);
                                }
                                gameResumed = false;
                                redrawNeeded = true;
                                dirty = true;
                                returnToPlayMenu = false;
                                return;
                            }
                            return;
                        }
                        // While gameOver is set, confirming goes to slot choice with the last slot
                        // restored. Otherwise play begins on screen 6, storing the record first
                        // unless clearInput is set.
                        if (gameOver) {
                            setState(20);
                            if (lastSoundTick > 3) {
                                selectedIndex = lastSoundTick - 3;
                            }
                        } else {
                            if (!clearInput && !gameOver) {
                                accessRecordStore(true);
                            }
                            // Unless finished2 is set, play restarts at the first index of the
                            // current level.
                            if (!finished2) {
                                currentIndex = levelStarts[levelIndex];
                            }
                            setState(6);
                            redrawNeeded = true;
                            dirty = true;
                        }
                        redrawNeeded = true;
                        return;
                    case 50:
                        // First confirm completes the text being revealed. A second confirm, once
                        // it is fully shown, ends the phase by zeroing phaseDuration. Screens 51,
                        // 52, 57, 58, 60, 61, 65, 67, 68 and 78 follow the same two-step rule.
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 51:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 52:
                        if (keyCode != 17 && keyCode != 6) {
                            if (keyCode == 19) {
                                setState(32);
                                // Backing out to the pause menu steps stage back one, so
                                // re-entering replays the current step.
                                stage--;
                                redrawNeeded = true;
                                return;
                            }
                            return;
                        }
                        if (textLength < inputText.length()) {
                            textLength = inputText.length();
                            return;
                        }
                        redrawNeeded = true;
                        phaseDuration = 0L;
                        return;
                    case 53:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                                // On stages 3 and 5, finishing the text also advances stage by
                                // one.
                                if (stage == 3 || stage == 5) {
                                    stage++;
                                }
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage--;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 54:
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                        } else if (keyCode != -1) {
                            handleKey3(keyCode);
                        }
                        keyCode = -1;
                        return;
                    case 55:
                        if (keyCode == 17 || keyCode == 6) {
                            stage = 1;
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage = 0;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 56:
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                        } else if (keyCode == 11) {
                            if (canRestart) {
                                setState(81);
                                redrawNeeded = true;
                            }
                        } else if (keyCode != -1) {
                            handleAction(keyCode);
                        }
                        keyCode = -1;
                        return;
                    case 57:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage--;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 58:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage--;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 59:
                        if (keyCode == 6 || keyCode == 18) {
                            // Two presses are needed. The first arms awaitingConfirm, and the
                            // second deducts 10000 from score and sets counters[2]. For example,
                            // 25000 becomes 15000.
                            if (awaitingConfirm) {
                                awaitingConfirm = false;
                                score -= 10000L;
                                counters[2] = 1;
                            } else {
                                awaitingConfirm = true;
                            }
                        }
                        if (keyCode == 19) {
                            // Leaving re-arms awaitingConfirm as true. The next 6 or 18 press here
                            // deducts at once without the arming step.
                            awaitingConfirm = true;
                            setState(32);
                            stage = 0;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 60:
                    case 68:
                        if (keyCode == 6 || keyCode == 18) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 61:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                                if (stage == 3 || stage == 5) {
                                    stage++;
                                }
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage--;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 62:
                        if (keyCode == 17 || keyCode == 6) {
                            stage = 1;
                            redrawNeeded = true;
                        }
                        if (keyCode == 19) {
                            setState(32);
                            stage = 0;
                            redrawNeeded = true;
                            return;
                        }
                        return;
                    case 63:
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                        } else if (keyCode != -1) {
                            onKeyAction(keyCode);
                        }
                        keyCode = -1;
                        return;
                    case 64:
                        if (keyCode == 19) {
                            setState(32);
                            redrawNeeded = true;
                        } else if (keyCode == 11) {
                            if (canRestart) {
                                setState(81);
                                redrawNeeded = true;
                            }
                        } else if (keyCode != -1) {
                            handleKey2(keyCode);
                        }
                        keyCode = -1;
                        return;
                    case 65:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            return;
                        }
                        return;
                    case 67:
                        if (keyCode == 17 || keyCode == 6) {
                            if (textLength < inputText.length()) {
                                textLength = inputText.length();
                            } else {
                                // Only stages 4, 7 and 10 mark the round finished when their text
                                // is dismissed.
                                if (stage == 4 || stage == 7 || stage == 10) {
                                    finished = true;
                                }
                                redrawNeeded = true;
                                phaseDuration = 0L;
                            }
                        }
                        if (keyCode == 19) {
                            setState(32);
                            return;
                        }
                        return;
                    case 69:
                        if (keyCode == 19) {
                            setState(32);
                        } else if (keyCode != -1) {
                            handleKeyAction(keyCode);
                        }
                        keyCode = -1;
                        return;
                    case 78:
                        // Screen 78 clears paused on every pass, so keys keep being handled here
                        // even after transitions that set it.
                        paused = false;
                        if (keyCode != 17 && keyCode != 6) {
                            return;
                        }
                        if (textLength < inputText.length()) {
                            textLength = inputText.length();
                            return;
                        }
                        redrawNeeded = true;
                        phaseDuration = 0L;
                        return;
                    case 79:
                        if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                            return;
                        }
                        redrawNeeded = true;
                        return;
                    case 80:
                        if (keyCode != 6 && keyCode != 17) {
                            if (keyCode == 19) {
                                setState(32);
                                stage = 0;
                                redrawNeeded = true;
                                return;
                            }
                            return;
                        }
                        // Mode 2 has no return, but the mode-3 and mode-1 tests that follow are
                        // then false, so only screen 63 is entered.
                        if (gameMode == 2) {
                            setState(63);
                            stage = -1;
                            redrawNeeded = true;
                            counters[2] = 0;
                        }
                        if (gameMode == 3) {
                            setState(62);
                            stage = -1;
                            redrawNeeded = true;
                            counters[2] = 0;
                            return;
                        }
                        if (gameMode == 1) {
                            setState(55);
                            stage = -1;
                            redrawNeeded = true;
                            counters[2] = 0;
                            return;
                        }
                        return;
                    // The cheat menu opened by the key sequence. Back returns to the screen saved
                    // in bonusTimer.
                    case 81:
                        if (keyCode == 19) {
                            setState(bonusTimer);
                            dirty = true;
                            paused = true;
                            return;
                        }
                        if (keyCode != 13 && keyCode != 3) {
                            if (keyCode != 14 && keyCode != 9) {
                                if (keyCode != 17 && keyCode != 6 && keyCode != 18) {
                                    return;
                                }
                                int index = 0;
                                int menuIndex;
                                if ((menuIndex = selectedIndex) == 0) {
                                    // Each of the first two options sets one bonus 40 above the
                                    // other. For example, bonusValues[1] = 15 makes bonusValues[0]
                                    // = 55.
                                    bonusValues[0] = bonusValues[1] + 40;
                                    setState(78);
                                    frameCounter = 0;
                                } else if (menuIndex == 1) {
                                    bonusValues[1] = bonusValues[0] + 40;
                                    setState(78);
                                    frameCounter = 0;
                                } else if (menuIndex == 2) {
                                    stopSoundIfPlaying(backScreen);
                                    applyCheatBonus();
                                }
                                dirty = true;
                                paused = true;
                                return;
                            }
                            selectedIndex++;
                            // The selection wraps over cheatItems at both ends.
                            if (selectedIndex > cheatItems.length - 1) {
                                selectedIndex = 0;
                            }
                            dirty = true;
                            paused = true;
                            return;
                        }
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = cheatItems.length - 1;
                        }
                        dirty = true;
                        paused = true;
                        return;
                    default:
                        return;
                }
                // Reached from screens 15 and 23 via break. Screen 16 jumps past this with break
                // afterSwitch. Screen 23 only gets here when exitRequested2 is false, so the test
                // fails and the shared 18/19 handling below runs.
                if (exitRequested2 && keyCode == 19) {
                    setState(8);
                    dirty = true;
                    redrawNeeded = true;
                    paused = true;
                    exitRequested2 = false;
                    return;
                }
            }
            if (keyCode == 18) {
                // Given the last test, the earlier inequalities always hold. This branch is taken
                // only on screen 16.
                if (currentScreen != 10 && currentScreen != 14 && currentScreen != 13 && currentScreen != 15 && currentScreen == 16) {
                    // Help opened from the pause menu with isHelpDirty (pause item 3) leaves to
                    // screen 8. Any other help entry only clears the overlay.
                    if (previousScreen == 32 && isHelpDirty) {
                        setState(8);
                    } else {
                        helpOverlay = false;
                    }
                }
                redrawNeeded = true;
                return;
            }
            if (keyCode == 19) {
                aboutLines = null;
                if (currentScreen == 12) {
                    animFrame2 = 0;
                }
                // previousScreen decides the return target first. Screen 23 goes back to 11 only
                // when it was not entered from 9 or 32.
                if (previousScreen == 9) {
                    setState(9);
                } else if (previousScreen == 32) {
                    setState(32);
                } else if (currentScreen == 23) {
                    setState(11);
                }
                dirty = true;
                redrawNeeded = true;
                paused = true;
                return;
            }
        }
    }
}
