import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    public static boolean resumed;
    public static boolean running;
    public static boolean active2 = true;
    public static int answerStep = 0;
    public static int boardCols = 13;
    public static int bannerY = 10;
    public static int boxHeight = 43;
    public static int difficulty = 2;
    public static boolean gameOver2 = false;
    private static Sprite frameSprite;
    public static boolean redrawNeeded;
    public static boolean clearPending;
    public static boolean answered;
    public static boolean dirtyHud;
    public static boolean active3 = true;
    private static boolean paused;
    public static String[] playerNames = {"", "", "", "", "", "", "", ""};
    public static int[] counters = {0, 0, 0};
    public static int textLength = 0;
    public static int[] playerScores = {0, 0};
    public static int[] totalPoints = {0, 0};
    public static long startTime = 0L;
    public static long elapsedTime = 0L;
    public static String acceptedText = "";
    public static String enteredText = "";
    public static String alternateWord = "";
    public static boolean bonusTenA;
    public static boolean bonusReady;
    public static boolean cpuGameOver;
    public static boolean bonusReadyB;
    public static String[] equationTexts;
    public static int currentIndex = 0;
    public static int round;
    public static String currentEntry;
    public static String inputText;
    public static int stage;
    public static long phaseDuration;
    public static int animFrame;
    public static boolean[] flagTable;
    public static boolean animating;
    public static char[] operators;
    public static int animTicks;
    public static int[][] numberGrid;
    public static int score;
    public static int cursorPos;
    public static int cursorIndex;
    public static char currentChar;
    public static final char[][] alphabetTable;
    public int[] choiceIndices;
    public int rowOffset = 0;
    public int colOffset = 0;
    public int pendingCount = 0;
    public boolean pairAssigned = false;
    public boolean awaitingChoice = false;
    public boolean forcedSwitch = false;
    public boolean solvedJ = false;
    public boolean consonantRequested = false;
    public int animationStep = 0;
    public static Random random;
    public static int animFrame2;
    public static int baseScore;
    public static int score2;
    public int displayRound = 1;
    public static int lastDictIndex;
    public String[] optionLabels;
    public String[] descriptions;
    public String[] choices;
    public static int flashTimer;
    public int animationTick;
    private static Sprite backgroundSprite;
    private static Sprite background;
    private static Sprite tileSprite;
    public static Sprite textFont;
    private static Sprite smallFont;
    private static Sprite bigFont;
    public static final int[] castFrames;
    private static int selectedIndex;
    public static boolean gameOver;
    public static boolean bonusPending;
    public static String playerName;
    public static Graphics graphics;
    public static boolean dirty;
    public static String[] messages;
    public static String[] levelTitles;
    public static String[] answerPairs;
    public static String[] configValues;

    /**
     * Returns baseScore when the roll passes the round's threshold in configValues[27..30],
     * otherwise baseScore plus randomInt(25). Rounds outside 1..4 always take the second path.
     */
    private static int rollScore() {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = randomInt(100) + 1;
        if (Integer.parseInt(configValues[60 + currentIndex]) == 1) {
            i = 10;
        } else if (Integer.parseInt(configValues[60 + currentIndex]) == 2) {
            i = 20;
        }
        // Each flag moves the threshold by 10 for this one call and is then cleared.
        if (cpuGameOver) {
            i -= 10;
            cpuGameOver = false;
        }
        if (bonusTenA) {
            i += 10;
            bonusTenA = false;
        }
        switch (round) {
            case 1: // '\001'
                if (l < Integer.parseInt(configValues[27]) + i) {
                    j = 1;
                } else {
                    j = 0;
                }
                break;

            case 2: // '\002'
                if (l < Integer.parseInt(configValues[28]) + i) {
                    j = 1;
                } else {
                    j = 0;
                }
                break;

            case 3: // '\003'
                if (l < Integer.parseInt(configValues[29]) + i) {
                    j = 1;
                } else {
                    j = 0;
                }
                break;

            case 4: // '\004'
                if (l < Integer.parseInt(configValues[30]) + i) {
                    j = 1;
                } else {
                    j = 0;
                }
                break;
        }
        if (j != 0) {
            k = baseScore;
        } else {
            k = baseScore + randomInt(25);
        }
        return k;
    } // rollScore

    /**
     * Thresholds per round are cumulative: configValues[31..34] for 3, [35..38] for 4 and [39..42]
     * for 5. Each later threshold must be at least the earlier one, or its tier can't be reached.
     * A roll past all of them, or a round outside 1..4, gives 3.
     */
    private static int rollTier() {
        int i = 0;
        int j = 3;
        i = randomInt(100) + 1;
        switch (round) {
            case 1: // '\001'
                if (i < Integer.parseInt(configValues[31])) {
                    return 3;
                }
                if (i < Integer.parseInt(configValues[35])) {
                    return 4;
                }
                if (i < Integer.parseInt(configValues[39])) {
                    return 5;
                }
                break;

            case 2: // '\002'
                if (i < Integer.parseInt(configValues[32])) {
                    return 3;
                }
                if (i < Integer.parseInt(configValues[36])) {
                    return 4;
                }
                if (i < Integer.parseInt(configValues[40])) {
                    return 5;
                }
                break;

            case 3: // '\003'
                if (i < Integer.parseInt(configValues[33])) {
                    return 3;
                }
                if (i < Integer.parseInt(configValues[37])) {
                    return 4;
                }
                if (i < Integer.parseInt(configValues[41])) {
                    return 5;
                }
                break;

            case 4: // '\004'
                if (i < Integer.parseInt(configValues[34])) {
                    return 3;
                }
                if (i < Integer.parseInt(configValues[38])) {
                    return 4;
                }
                if (i < Integer.parseInt(configValues[42])) {
                    return 5;
                }
                break;
        }
        return j;
    } // rollTier

    private static String pickWord() {
        int i = 0;
        String s = null;
        // answerPairs holds pairs: the word at 2i is returned and the entry at 2i + 1 goes to
        // currentEntry. For example, slot 4 reads elements 8 and 9.
        lastDictIndex = i = nextSoundSlot(0, 149);
        currentEntry = answerPairs[i * 2 + 1];
        s = answerPairs[i * 2];
        return s;
    } // pickWord

    private String buildScrambledWord() {
        int i = 0;
        int j = 0;
        int k = 0;
        String s = "";
        String s1 = "";
        // count the slots the player asked to be vowels
        for (int l = 0; l < 9; l++) {
            if (choiceIndices[l] == 0) {
                k++;
            }
        }

        // The vowel count picks the dictionary range: 3 gives 1..85, 4 gives 85..169, 5 gives
        // 169..251, 6 or more gives 251 only, and 2 or fewer gives 1..251.
        if (k <= 2) {
            i = nextTimerSlot(1, 251);
            (new StringBuffer()).append("Ivalid nVowel = ").append(k).append(" dic = ").append(i).toString();
        } else if (k == 3) {
            i = nextTimerSlot(1, 85);
        } else if (k == 4) {
            i = nextTimerSlot(85, 169);
        } else if (k == 5) {
            i = nextTimerSlot(169, 251);
        } else if (k >= 6) {
            i = nextTimerSlot(251, 251);
            (new StringBuffer()).append("Ivalid nVowel = ").append(k).append(" dic = ").append(i).toString();
        }
        // Only the first nine letters of levelTitles[i] are split, so every entry there must be at
        // least nine characters long.
        for (int i1 = 0; i1 < 9; i1++) {
            char c;
            if (isVowel(c = levelTitles[i].charAt(i1))) {
                s = (new StringBuffer()).append(s).append(c).toString();
            } else {
                s1 = (new StringBuffer()).append(s1).append(c).toString();
            }
        }

        String s2 = String.valueOf(shuffleChars(s, s.length()));
        String s3 = String.valueOf(shuffleChars(s1, s1.length()));
        char ac[] = new char[9];
        int j1 = 0;
        int k1 = 0;
        for (int l1 = 0; l1 < 9; l1++) {
            // Counts outside 3..6 ignore the player's choices and copy the word as it stands; it
            // is partly shuffled below.
            if (k > 6 || k < 3) {
                (new StringBuffer()).append("invalid nVowel = ").append(k).append(" dic ").append(i).toString();
                ac[l1] = levelTitles[i].charAt(l1);
                continue;
            }
            // A slot marked 0 takes the next shuffled vowel and a slot marked 1 the next
            // consonant. When that pool is used up, or the slot still holds the reset value 2, the
            // slot stays '\0'.
            if (choiceIndices[l1] == 0) {
                if (j1 < s2.length()) {
                    ac[l1] = s2.charAt(j1++);
                }
                continue;
            }
            if (choiceIndices[l1] == 1 && k1 < s3.length()) {
                ac[l1] = s3.charAt(k1++);
            }
        }

        // Only the first 6 positions are permuted, so the last three letters keep their dictionary
        // order.
        if (k > 6 || k < 3) {
            ac = shuffleChars(String.valueOf(ac), 6);
        }
        // currentEntry holds the unscrambled word and lastDictIndex its index.
        currentEntry = levelTitles[i];
        lastDictIndex = i;
        return String.valueOf(ac);
    } // buildScrambledWord

    /**
     * Two-letter words are looked up in optionLabels, three-letter words in descriptions, and all
     * others in choices. The lists must be loaded, since clearWordLists sets them to null.
     */
    private boolean isValidWord(String s) {
        int i = 0;
        if (s.length() == 2) {
            (new StringBuffer()).append("2 chars letter = ").append(s).toString();
            for (i = 0; i < optionLabels.length; i++) {
                if (isPrefixOfEntry(s, optionLabels[i])) {
                    // A matched entry containing the digit 7 also sets dirtyHud.
                    if (optionLabels[i].indexOf("7") >= 0) {
                        dirtyHud = true;
                    }
                    return true;
                }
            }

            return false;
        }
        if (s.length() == 3) {
            for (i = 0; i < descriptions.length; i++) {
                if (isPrefixOfEntry(s, descriptions[i])) {
                    if (descriptions[i].indexOf("7") >= 0) {
                        dirtyHud = true;
                    }
                    return true;
                }
            }

            return false;
        }
        for (i = 0; i < choices.length; i++) {
            if (isPrefixOfEntry(s, choices[i])) {
                if (choices[i].indexOf("7") >= 0) {
                    dirtyHud = true;
                }
                return true;
            }
        }

        return false;
    } // isValidWord

    private static String[] loadWordList() {
        int i = 0;
        // There is fixed room for 298 entries. More than 297 newlines overflows the array, and
        // fewer leaves the tail null.
        String as[] = new String[298];
        byte abyte0[] = readResource("/conundrum", 0);
        releaseResourceIndex();
        int j = 0;
        StringBuffer stringbuffer = new StringBuffer();
        // one entry per line
        for (i = 0; i < abyte0.length; i++) {
            byte byte0;
            // Byte 10 ends a line, and trim() drops a preceding carriage return. Each byte becomes
            // one char, so only single-byte text reads correctly.
            if ((byte0 = abyte0[i]) == 10) {
                as[j] = stringbuffer.toString().trim();
                // Giving delete an end past the length clears the whole buffer.
                stringbuffer.delete(0, stringbuffer.capacity());
                j++;
            } else {
                stringbuffer.append((char) byte0);
            }
        }

        as[j] = stringbuffer.toString().trim();
        stringbuffer.delete(0, stringbuffer.capacity());
        return as;
    } // loadWordList

    private static String[] loadWordChunk(int i) {
        int j = 0;
        String s = "";
        int k = 0;
        // the dictionary is split over five resource files
        if (i < 49) {
            s = "/di1";
            k = i;
        } else if (i < 99) {
            s = "/di2";
            k = i - 50 + 1;
        } else if (i < 149) {
            s = "/di3";
            k = i - 100 + 1;
        } else if (i < 199) {
            s = "/di4";
            k = i - 150 + 1;
        } else if (i <= 251) {
            s = "/di5";
            k = i - 200 + 1;
        }
        byte abyte0[] = readResource(s, k);
        releaseResourceIndex();
        int l = 0;
        // Holds at most 1000 lines. The copy below trims the array to the l + 1 lines read, which
        // includes a trailing empty line when the data ends with a newline.
        String as[] = new String[1000];
        StringBuffer stringbuffer = new StringBuffer();
        for (j = 0; j < abyte0.length; j++) {
            byte byte0;
            if ((byte0 = abyte0[j]) == 10) {
                as[l] = stringbuffer.toString().trim();
                stringbuffer.delete(0, stringbuffer.capacity());
                l++;
            } else {
                stringbuffer.append((char) byte0);
            }
        }

        as[l] = stringbuffer.toString().trim();
        stringbuffer.delete(0, stringbuffer.capacity());
        String as1[] = new String[l + 1];
        for (j = 0; j <= l; j++) {
            as1[j] = as[j];
        }

        return as1;
    } // loadWordChunk

    /**
     * Permutes only the first i characters and returns a new array. i must not exceed s.length(),
     * and an i of 0 or 1 returns the characters unchanged.
     */
    private static char[] shuffleChars(String s, int i) {
        char ac[] = s.toCharArray();
        for (int j = i; j > 1; j--) {
            int k = randomInt(j - 1);
            char c = ac[k];
            ac[k] = ac[j - 1];
            ac[j - 1] = c;
        }

        return ac;
    } // shuffleChars

    private String selectClue(int i, String s, String as[]) {
        int j = 0;
        int k = 0;
        int l = 0;
        int i1 = 0;
        // Setting 3 adds 10 and setting 4 adds 20 to the pass threshold. The two bonus flags shift
        // it by 10 more and are cleared, so each applies to one call only.
        if (Integer.parseInt(configValues[60 + currentIndex]) == 3) {
            l = 10;
        } else if (Integer.parseInt(configValues[60 + currentIndex]) == 4) {
            l = 20;
        }
        if (bonusReadyB) {
            l -= 10;
            bonusReadyB = false;
        }
        if (bonusReady) {
            l += 10;
            bonusReady = false;
        }
        j = randomInt(100) + 1;
        // i is the round 1..4 and selects configValues[1..4]. Any other value leaves i1 at 0 and
        // takes the shuffled four-letter path.
        switch (i) {
            case 1: // '\001'
                if (j < Integer.parseInt(configValues[1]) + l) {
                    i1 = 1;
                } else {
                    i1 = 0;
                }
                break;

            case 2: // '\002'
                if (j < Integer.parseInt(configValues[2]) + l) {
                    i1 = 1;
                } else {
                    i1 = 0;
                }
                break;

            case 3: // '\003'
                if (j < Integer.parseInt(configValues[3]) + l) {
                    i1 = 1;
                } else {
                    i1 = 0;
                }
                break;

            case 4: // '\004'
                if (j < Integer.parseInt(configValues[4]) + l) {
                    i1 = 1;
                } else {
                    i1 = 0;
                }
                break;
        }
        j = randomInt(100) + 1;
        // Set before the branch, so alternateWord holds a same-length word even when the return
        // value differs; the short-word path replaces it.
        alternateWord = pickClue(s.length(), s, as);
        if (i1 != 0) {
            // These thresholds are cumulative. A roll below configValues[5..8] keeps the length,
            // one below [9..12] goes one letter shorter, and anything else goes longer. The first
            // value must not exceed the second, or k = 1 can't occur.
            switch (i) {
                case 1: // '\001'
                    if (j < Integer.parseInt(configValues[5])) {
                        k = 0;
                    } else if (j < Integer.parseInt(configValues[9])) {
                        k = 1;
                    } else {
                        k = 2;
                    }
                    break;

                case 2: // '\002'
                    if (j < Integer.parseInt(configValues[6])) {
                        k = 0;
                    } else if (j < Integer.parseInt(configValues[10])) {
                        k = 1;
                    } else {
                        k = 2;
                    }
                    break;

                case 3: // '\003'
                    if (j < Integer.parseInt(configValues[7])) {
                        k = 0;
                    } else if (j < Integer.parseInt(configValues[11])) {
                        k = 1;
                    } else {
                        k = 2;
                    }
                    break;

                case 4: // '\004'
                    if (j < Integer.parseInt(configValues[8])) {
                        k = 0;
                    } else if (j < Integer.parseInt(configValues[12])) {
                        k = 1;
                    } else {
                        k = 2;
                    }
                    break;
            }
            // Words of four letters or fewer always ask for six letters. The two pickClue calls
            // roll separately, so the returned word can differ from alternateWord.
            if (s.length() <= 4) {
                alternateWord = pickClue(6, s, as);
                return pickClue(6, s, as);
            }
            switch (k) {
                default:
                    break;

                case 0: // '\0'
                    return pickClue(s.length(), s, as);

                case 1: // '\001'
                    return pickClue(s.length() - 1, s, as);

                case 2: // '\002'
                    // The length grows by randomInt(10 - length); e.g. 9 - 6 + 1 = 4 for a
                    // six-letter word.
                    return pickClue(s.length() + randomInt(9 - s.length() + 1), s, as);
            }
        } else {
            // Only the first four letters of the chosen word are reordered.
            return String.valueOf(shuffleChars(pickClue(4, s, as), 4));
        }
        return s;
    } // selectClue

    /**
     * Counts lowercase a, e, i, o and u only, so 'y' and uppercase letters go to the consonant
     * pool.
     */
    private static boolean isVowel(char c) {
        if (c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u') {
            return true;
        }
        return false;
    } // isVowel

    /**
     * Scans the entries from the last down to index 1, so index 0 is never examined by the loop.
     * An entry shorter than i + 1 characters returns at once with the letters before its first
     * digit, so a short entry near the end wins over any exact-length match. That text is empty
     * when the entry starts with a digit.
     */
    private static String pickClue(int i, String s, String as[]) {
        Object obj = null;
        String s1 = null;
        // Drawn once per call, so every match equal to s in this scan faces the same j.
        int j = randomInt(100);
        for (int k = as.length - 1; k > 0; k--) {
            if (as[k].length() < i + 1) {
                String s2 = "";
                for (int i1 = 0; i1 < as[k].length(); i1++) {
                    if (Character.isDigit(as[k].charAt(i1))) {
                        return s2;
                    }
                    s2 = (new StringBuffer()).append(s2).append(as[k].charAt(i1)).toString();
                }

            } else if (Character.isDigit((s1 = as[k].substring(0, i + 1)).charAt(s1.length() - 1)) && !Character.isDigit(s1.charAt(s1.length() - 2))) {
                // Here the entry has a digit at position i with a non-digit before it; e.g. i = 4
                // and "cats3" gives "cats". A word equal to s is returned only when j > 90, so the
                // scan usually moves on to a different word.
                if (!s1.substring(0, s1.length() - 1).equals(s)) {
                    return s1.substring(0, s1.length() - 1);
                }
                if (j > 90) {
                    return s1.substring(0, s1.length() - 1);
                }
            }
        }

        // When nothing matched, a random entry is used with its digits removed, which can be
        // "NOTPOSSIBLE" from trimSuffix.
        return trimSuffix(as[randomInt(as.length - 1)]);
    } // pickClue

    private void resetRoundState() {
        counters[0] = 0;
        choiceIndices = new int[9];
        awaitingChoice = false;
        forcedSwitch = false;
        animationStep = 0;
        pairAssigned = false;
        consonantRequested = false;
        solvedJ = false;
        rowOffset = 0;
        colOffset = 0;
        pendingCount = 0;
        // 2 marks a slot as neither vowel (0) nor consonant (1) for buildScrambledWord.
        for (int i = 0; i < 9; i++) {
            choiceIndices[i] = 2;
        }

    } // resetRoundState

    private void clearWordLists() {
        choices = null;
        optionLabels = null;
        descriptions = null;
    } // clearWordLists

    // strips the trailing digits from a dictionary entry
    private static String trimSuffix(String s) {
        // Scans back only to index 2, so a one-letter word never matches. For example, "house12"
        // stops at index 5 and gives "house". With no such digit, the marker "NOTPOSSIBLE" is
        // returned.
        for (int i = s.length() - 1; i > 1; i--) {
            if (Character.isDigit(s.charAt(i)) && !Character.isDigit(s.charAt(i - 1))) {
                return s.substring(0, i);
            }
        }

        return "NOTPOSSIBLE";
    } // trimSuffix

    // dictionary entries are the word followed directly by digits
    private static boolean isPrefixOfEntry(String s, String s1) {
        // s must be strictly shorter than the entry and be followed by a digit, so "car" matches
        // "car12" but not "card5" or "car".
        if (s.length() < s1.length()) {
            if (s1.startsWith(s)) {
                if (Character.isDigit(s1.charAt(s.length()))) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    } // isPrefixOfEntry

    /**
     * Cumulative thresholds in configValues[52..56] map to the values in [46..50]; a roll past the
     * last one gives 8.
     */
    private static int rollSpeed() {
        int i = 0;
        boolean flag = false;
        if ((i = randomInt(100) + 1) < Integer.parseInt(configValues[52])) {
            return Integer.parseInt(configValues[46]);
        }
        if (i < Integer.parseInt(configValues[53])) {
            return Integer.parseInt(configValues[47]);
        }
        if (i < Integer.parseInt(configValues[54])) {
            return Integer.parseInt(configValues[48]);
        }
        if (i < Integer.parseInt(configValues[55])) {
            return Integer.parseInt(configValues[49]);
        }
        if (i < Integer.parseInt(configValues[56])) {
            return Integer.parseInt(configValues[50]);
        } else {
            return 8;
        }
    } // rollSpeed

    private static boolean rollChance() {
        int i = 0;
        i = randomInt(100) + 1;
        // True when the roll is below configValues[45]. If randomInt(n) yields 0..n-1, the roll is
        // 1..100, so a value of 31 gives a 30% chance.
        if (i < Integer.parseInt(configValues[45])) {
            return true;
        } else {
            return false;
        }
    } // rollChance

    private void animateIntro() {
        // Frames 1..20 blink the two messages, drawn for two frames and cleared for two; frame 21
        // ends the sequence.
        if (++animFrame < 21) {
            if (animFrame % 4 < 2) {
                smallFont.setColor(0);
                smallFont.drawText(messages[278], 88, 46, 17);
                smallFont.drawText(messages[263], 88, 104, 17);
            } else {
                drawBackground(false);
            }
        } else {
            // The 250 bonus is added and saved before score is zeroed.
            score += 250;
            saveNamedEntry(playerName, totalPoints[0], score);
            resetGame(false);
            score = 0;
            accessRecordStore(true);
            setState(23);
            bonusPending = false;
        }
    } // animateIntro

    private static void showMenu() {
        fillBlack();
        // Makes the next paintGame do a full redraw while keeping the elapsed time.
        resumed = true;
        redrawNeeded = true;
        for (int i = 0; i < castFrames.length; i++) {
            String s = messages[castFrames[i]];
            if (i == selectedIndex) {
                smallFont.setColor(2);
                frameSprite.draw(graphics, 14, 88, 60 + i * 20, 0);
            } else {
                smallFont.setColor(0);
            }
            smallFont.drawText(graphics, s, 88, 60 + i * 20, 3);
            smallFont.setColor(0);
        }

        drawNames(211, 206);
        dirty = true;
    } // showMenu

    private static void applyKeyBonus() {
        // Only flashTimer values 56, 63 and 73..75 award points and move to state 60. The round
        // scores are overwritten, then added to the totals.
        if (flashTimer == 56) {
            playerScores[0] = 10;
            playerScores[1] = 7;
            totalPoints[0] += playerScores[0];
            totalPoints[1] += playerScores[1];
            setState(60);
        } else if (flashTimer == 63) {
            playerScores[0] = 10;
            playerScores[1] = 7;
            totalPoints[0] += playerScores[0];
            totalPoints[1] += playerScores[1];
            setState(60);
        } else if (flashTimer == 73 || flashTimer == 75 || flashTimer == 74) {
            playerScores[0] = 10;
            playerScores[1] = 0;
            totalPoints[0] += playerScores[0];
            totalPoints[1] += playerScores[1];
            setState(60);
        }
    } // applyKeyBonus

    private void paintGame() {
        if (clearPending) {
            background.draw(graphics, 21, 88, 40, 0);
            clearPending = false;
        }
        if (redrawNeeded) {
            drawPanel(0);
            bigFont.setColor(0);
            drawBanner(3);
            cursorIndex = 3;
            backgroundSprite.draw(graphics, 2, 8, 2, 0);
            // A fresh entry restarts the timer and the selection. After showMenu sets resumed,
            // startTime is moved forward by the elapsed time so the pause does not count.
            if (!resumed) {
                animating = false;
                startTime = System.currentTimeMillis();
                elapsedTime = System.currentTimeMillis() - startTime;
                phaseDuration = 0L;
                stage = 0;
                animTicks = randomInt(4);
            } else {
                startTime = System.currentTimeMillis() - elapsedTime;
            }
            drawNames(203, 208);
            redrawNeeded = false;
        }
        // Only the banner strip is redrawn each frame. The clip must be restored to the full 176 x
        // 204 area before the rest is drawn.
        graphics.setClip(42, 0, 134, 38);
        drawBanner(3);
        graphics.setClip(0, 0, 176, 204);
        if (stage < 1) {
            setMessage(messages[286], 42);
            tileSprite.drawFrame(12, graphics, 100 - spriteWidth(tileSprite, 36) / 2, 36 - spriteHeight(tileSprite, 36), true);
            textFont.setColor(3);
            // animTicks is 0..3, so the digit shown runs 4..1 and equals the displayRound that
            // confirming sets.
            textFont.drawText((new StringBuffer()).append(4 - animTicks).append("").toString().getBytes(), 100, 35 - spriteHeight(tileSprite, 36) / 2, 3);
        } else if (displayRound == 1) {
            setMessage((new StringBuffer()).append(messages[287]).append(displayRound).append(messages[288]).append(messages[289]).toString(), 42);
        } else {
            setMessage((new StringBuffer()).append(messages[287]).append(displayRound).append(messages[288]).append("S").append(messages[289]).toString(), 42);
        }
        textLength = inputText.length();
        updateText();
        // Cleared so that only the first repaint after showMenu keeps the timer.
        resumed = false;
    } // paintGame

    private void handleKey3(int i) {
        switch (i) {
            case 7: // '\007'
            case 16: // '\020'
                // Keys 7/16 and 5/15 step animTicks up and down with wraparound in 0..3, and only
                // before the count is confirmed.
                if (stage < 1) {
                    playSound(11);
                    animTicks++;
                    if (animTicks > 3) {
                        animTicks = 0;
                    }
                }
                break;

            case 5: // '\005'
            case 15: // '\017'
                if (stage < 1) {
                    playSound(11);
                    animTicks--;
                    if (animTicks < 0) {
                        animTicks = 3;
                    }
                }
                break;

            case 6: // '\006'
            case 17: // '\021'
            case 18: // '\022'
                // The first confirm fixes displayRound and moves to stage 1; the next one starts
                // the round.
                if (stage < 1) {
                    displayRound = 4 - animTicks;
                    stage = 1;
                } else {
                    startRound();
                    generateNumbers();
                    // gameOver and cursorPos are read after startRound and generateNumbers have
                    // run. State 80 on game over is taken only once, because active3 is cleared.
                    if (gameOver && active3) {
                        setState(80);
                        active3 = false;
                        redrawNeeded = false;
                    } else if (!gameOver && cursorPos == 5 && round == 1) {
                        setState(80);
                        redrawNeeded = false;
                    } else {
                        setState(55);
                        redrawNeeded = true;
                    }
                    // -1 is below 1, so the selection prompt shows again on the next repaint.
                    stage = -1;
                    counters[2] = 0;
                }
                break;
        }
    } // handleKey3

}
