/*
 * Runs a Nokia full-screen canvas game loop and keeps the game's shared state in static fields,
 * with helpers for saving progress, high scores, sound and packed resources. buildSaveData
 * serialises player progress and loadSaveData parses it, and syncPlayerStatus moves that 144-byte
 * record in or out of the PLAYER_STATUS record store. High scores live in scoreTable: submitScore
 * either inserts a new row in score order or adds to the row currentWorld points at, and bubbleUp
 * then restores the order. run repaints and sleeps while running is set, and hideNotify and
 * showNotify lock and unlock that loop and stop or replay the current sound. The resource helpers
 * read a two-byte count, a table of four-byte offsets and the entry bytes into the shared
 * comboValues and compressedSprites arrays, so each load replaces the previous one.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class WordGameCanvas extends FullCanvas implements Runnable {
    public static int stateValue;
    public static int selectedOption = -1;
    public static boolean soundOn;
    public static boolean redrawNeeded;
    public static boolean clearPending;
    public static int inputValue;
    public static int inputDelay;
    public static int inputCount;
    public static boolean firstFrame;
    public static boolean overlayVisible;
    public static boolean isMenuOpen;
    /**
     * Only indexes 0 and 1 are used here; both are saved through shortToBytes, restored through
     * bytesToShort and zeroed by resetSaveData.
     */
    public static int[] cardX;
    public static String statusText;
    public static int currentLevel;
    public static int attempts;
    public static int phase;
    public static char[] textChars;
    public static int[][] tileMap;
    public static int attempts2;
    public static int progressValue;
    public static int bonus;
    /**
     * Each flag takes one byte in the save record, stored as 1 or 0 and restored as true for any
     * non-zero byte; resetSaveData(false) leaves the last two flags untouched.
     */
    public static boolean[] unlockedFlags;
    public static boolean wasInterrupted;
    public static int layoutX;
    public static int layoutY;
    public static int layoutWidth;
    public static int layoutHeight;
    public static int layoutSpacing;
    public int viewX;
    public int viewY;
    public int viewDepth;
    public static Image bufferImage;
    public static Object[][] spriteData;
    public boolean firstDraw = true;
    public static String playerName2;
    public static boolean savedFlag;
    /**
     * Index of the high-score row the player owns, with -1 meaning none. submitScore adds to that
     * row when it is set, insertSorted sets it to the first row it writes when it is -1, and
     * bubbleUp follows the row as it moves up.
     */
    public static int currentWorld;
    /**
     * Each slot is saved as a single byte, so only values 0 to 255 survive a round trip; the -1
     * set by resetSaveData is saved as byte 255 and reloaded as 255, not -1.
     */
    public static int[] progressSlots;
    /**
     * High-score rows using ten bytes each: six name bytes, a two-byte score at columns 6 and 7
     * and a two-byte extra value at columns 8 and 9. A first byte of -1 marks an empty row. Row 10
     * is a scratch row that markEmptySlot clears before each insertion so the lowest entry can
     * fall off, and column 10 is allocated but never read.
     */
    public static byte[][] scoreTable;
    public static int activeFrame;
    public static int levelCount;
    /**
     * Start offsets of the entries in a packed resource; entry i spans offsets i to i+1, so the
     * last offset only marks the end of the data.
     */
    public static int[] comboValues;
    /**
     * Entry bytes indexed like comboValues; an entry stays null when it is empty, skipped, or has
     * no following offset.
     */
    public static byte[][] compressedSprites;
    public static InputStream resourceStream;
    public static boolean needsRedraw;
    public static int screenId;
    /**
     * run keeps looping while this is set, then destroys the MIDlet.
     */
    public static boolean running;
    /**
     * Set by hideNotify and cleared by showNotify; while it is set, run neither repaints nor
     * sleeps.
     */
    public static boolean isInputLocked;
    public static boolean hardMode2;
    public static boolean guessRecorded;
    /**
     * Millisecond stamp of the previous frame, used by run to shorten the next sleep.
     */
    public static long lastFrameTime;
    public static long pausedMillis;
    /**
     * Indexed by sound id; a non-zero entry makes playSound load the data but create no Sound for
     * that id.
     */
    public static final int[] mutedSounds;
    public static Sound sound;
    /**
     * Id of the last sound started, or -1; restartSound replays it when the canvas is shown again.
     */
    public static int currentSoundId;
    /**
     * Passed to Sound.play as its loop argument for every sound.
     */
    public static int currentTrack;

    // Serialises the player status into a fixed 144-byte record.
    private static byte[] buildSaveData() {
        // The size is fixed, so the field order here must match loadSaveData exactly. With
        // two-byte values from shortToBytes, seven progress slots and nine flags, the fields fill
        // 6+2+3+7+2+1+9+2+110+1+1 = 144 bytes, so a new field means growing this array and the
        // reader together.
        byte[] data = new byte[144];
        int pos = 0;
        byte[] nameBytes = new byte[6];
        // The name must encode to at most six bytes, or the copy into nameBytes throws.
        byte[] rawName = playerName2.getBytes();
        int index;
        for (index = 0; index < rawName.length; index++) {
            nameBytes[index] = rawName[index];
        }
        // pad the name with '#'
        for (; index < 6; index++) {
            // For the name "AB" the six bytes are A, B and four bytes of 35, which loadSaveData
            // cuts off again.
            nameBytes[index] = 35;
        }
        for (int i = 0; i < nameBytes.length; i++) {
            data[pos++] = nameBytes[i];
        }
        byte[] firstValue = shortToBytes(cardX[0]);
        for (int i = 0; i < firstValue.length; i++) {
            data[pos++] = firstValue[i];
        }
        // Single bytes keep only the low eight bits, so level, attempts and bonus must stay within
        // 0 to 255 to survive a round trip.
        data[pos++] = (byte) (currentLevel & 0xff);
        data[pos++] = (byte) (attempts & 0xff);
        data[pos++] = (byte) (bonus & 0xff);
        for (int i = 0; i < progressSlots.length; i++) {
            data[pos++] = (byte) (progressSlots[i] & 0xff);
        }
        byte[] secondValue = shortToBytes(cardX[1]);
        for (int i = 0; i < secondValue.length; i++) {
            data[pos++] = secondValue[i];
        }
        data[pos++] = (byte) attempts2;
        for (int i = 0; i < unlockedFlags.length; i++) {
            data[pos++] = (byte) ((unlockedFlags[i] ? 1 : 0) & 0xff);
        }
        // Stored little-endian in 16 bits: a progress value of 300 is written as 44 then 1, and
        // anything above 65535 loses its upper bits.
        data[pos++] = (byte) (progressValue & 0xff);
        data[pos++] = (byte) (progressValue >> 8 & 0xff);
        // The high-score table is saved even when nothing has been recorded, so a missing one is
        // first created and filled with -1.
        if (scoreTable == null) {
            initRecordSlots();
        }
        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 10; col++) {
                data[pos++] = scoreTable[row][col];
            }
        }
        if (savedFlag) {
            data[pos++] = 1;
        } else {
            data[pos++] = 0;
        }
        // Written and read back without masking, so a currentWorld of -1 survives the round trip.
        data[pos] = (byte) currentWorld;
        return data;
    }

    /**
     * Expects a record in the layout built by buildSaveData, and scoreTable must already be
     * allocated. A shorter record throws.
     */
    private static void loadSaveData(byte[] data) {
        int pos = 0;
        byte[] nameBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            nameBytes[i] = data[pos];
            pos++;
        }
        // Decoded with the platform's default encoding.
        playerName2 = new String(nameBytes);
        // strip the '#' padding
        if (playerName2.indexOf(35) >= 0) {
            // The cut is at the first '#', so a '#' inside a saved name also ends it.
            playerName2 = playerName2.substring(0, playerName2.indexOf(35));
        }
        byte[] firstValue = new byte[2];
        for (int i = 0; i < 2; i++) {
            firstValue[i] = data[pos++];
        }
        cardX[0] = bytesToShort(firstValue);
        currentLevel = data[pos++] & 0xff;
        attempts = data[pos++] & 0xff;
        for (int i = 0; i < 1; i++) {
            bonus = data[pos++] & 0xff;
        }
        // Exactly seven slots are read whatever the length of progressSlots, so that array must
        // hold at least seven entries.
        for (int i = 0; i < 7; i++) {
            progressSlots[i] = data[pos++] & 0xff;
        }
        byte[] secondValue = new byte[2];
        for (int i = 0; i < 2; i++) {
            secondValue[i] = data[pos++];
        }
        cardX[1] = bytesToShort(secondValue);
        attempts2 = data[pos++] & 0xff;
        // flagValues holds nine entries while the loop runs over unlockedFlags, so more than nine
        // flags would throw here.
        int[] flagValues = new int[9];
        for (int i = 0; i < unlockedFlags.length; i++) {
            flagValues[i] = data[pos++] & 0xff;
            if (flagValues[i] == 0) {
                unlockedFlags[i] = false;
            } else {
                unlockedFlags[i] = true;
            }
        }
        // Rebuilds the 16-bit value with the low byte first: bytes 44 and 1 give 44 + 256 = 300.
        progressValue = data[pos++] & 0xff;
        progressValue += (data[pos++] & 0xff) << 8;
        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 10; col++) {
                // Copies ten bytes per row into the existing table and leaves column 10 as it was.
                scoreTable[row][col] = data[pos++];
            }
        }
        // Only a byte of exactly 1 restores the flag; any other value clears it.
        if (data[pos++] == 1) {
            savedFlag = true;
        } else {
            savedFlag = false;
        }
        currentWorld = data[pos];
    }

    private static void initRecordSlots() {
        // The table is allocated only once; later calls just reset every row, including the
        // scratch row, to -1 so each one reads as empty.
        if (scoreTable == null) {
            scoreTable = new byte[11][11];
        }

        for (int row = 0; row < 11; ++row) {
            for (int col = 0; col < 11; ++col) {
                scoreTable[row][col] = -1;
            }
        }

    }

    private static void markEmptySlot() {
        // Emptying row 10 gives insertSorted room at the bottom: the entry pushed out of row 9
        // lands there and is dropped by the next clear.
        for (int i = 0; i < 10; ++i) {
            scoreTable[10][i] = -1;
        }
    }

    private static void submitScore(String name, int score, int extra) {
        // Builds a ten-byte row in the scoreTable layout.
        byte[] record = new byte[10];

        // Names are cut to six characters and padded with spaces (32), unlike the '#' padding of
        // the save record; each char keeps only its low eight bits.
        for (int i = 0; i < 6; ++i) {
            if (i < name.length()) {
                record[i] = (byte) name.charAt(i);
            } else {
                record[i] = 32;
            }
        }

        byte[] scoreBytes = shortToBytes(score);
        record[6] = scoreBytes[0];
        record[7] = scoreBytes[1];
        byte[] extraBytes = shortToBytes(extra);
        record[8] = extraBytes[0];
        record[9] = extraBytes[1];
        int slot;
        // With no owned row the score goes in as a new ranked row; otherwise it is added to the
        // owned row.
        if ((slot = getSelectedSlot()) == -1) {
            markEmptySlot();
            insertSorted(record);
            return;
        }
        updateRecord(record, slot);
    }

    private static void insertSorted(byte[] record) {
        // Walks every row and swaps the carried record into each row that is empty or scores no
        // more than it; the displaced row is then carried down and placed the same way, which
        // keeps scores in descending order. Example with rows 50 and 30 and a new 40: row 0 is
        // kept since 40 < 50, row 1 takes 40, and 30 is carried into row 2.
        for (int row = 0; row < 11; ++row) {
            byte[] pair = new byte[2];
            pair[0] = record[6];
            pair[1] = record[7];
            // The carried score is decoded again on every row because record changes after a swap,
            // so later rows are compared with the displaced row.
            int newScore = bytesToShort(pair);
            pair[0] = scoreTable[row][6];
            pair[1] = scoreTable[row][7];
            int rowScore = bytesToShort(pair);
            // The empty test comes first, so the score decoded from a -1 row never decides that
            // case.
            if (scoreTable[row][0] == -1 || newScore >= rowScore) {
                // Remembers where the new entry first lands, so later submissions add to that row.
                if (currentWorld == -1) {
                    currentWorld = row;
                }

                int col = 0;

                while (true) {
                    if (col >= 10) {
                        break;
                    }

                    byte swapped = scoreTable[row][col];
                    scoreTable[row][col] = record[col];
                    record[col] = swapped;
                    ++col;
                }
            }
        }

    }

    private static String bytesToName(byte[] record) {
        // Returns the six name bytes as a string in the platform's default encoding, keeping any
        // space padding.
        byte[] nameBytes = new byte[6];

        for (int i = 0; i < 6; ++i) {
            nameBytes[i] = record[i];
        }

        return new String(nameBytes);
    }

    private static int getSelectedSlot() {
        return currentWorld;
    }

    private static void updateRecord(byte[] record, int slot) {
        bytesToName(record);
        bytesToName(scoreTable[slot]);
        // Replaces the owned row with the new name and extra value but keeps a running score: an
        // old 120 plus a new 45 is stored as 165.
        byte[] pair = new byte[2];
        pair[0] = scoreTable[slot][6];
        pair[1] = scoreTable[slot][7];
        int oldScore = bytesToShort(pair);
        pair[0] = record[6];
        pair[1] = record[7];
        int addedScore = bytesToShort(pair);
        byte[] sumBytes = shortToBytes(oldScore + addedScore);

        for (int i = 0; i < 10; ++i) {
            scoreTable[slot][i] = record[i];
        }

        scoreTable[slot][6] = sumBytes[0];
        scoreTable[slot][7] = sumBytes[1];
        // The larger total may now outrank the rows above it, so bubbleUp moves it up.
        bubbleUp(slot);
    }

    /**
     * Each step swaps a row with the one above when the row above scores no higher, and moves
     * currentWorld to the new index; a higher row above ends the climb.
     */
    private static void bubbleUp(int slot) {
        while (slot > 0) {
            byte[] pair;
            (pair = new byte[2])[0] = scoreTable[slot][6];
            pair[1] = scoreTable[slot][7];
            int score = bytesToShort(pair);
            pair[0] = scoreTable[slot - 1][6];
            pair[1] = scoreTable[slot - 1][7];
            int aboveScore;
            if ((aboveScore = bytesToShort(pair)) <= score) {
                int col = 0;

                while (true) {
                    if (col >= 10) {
                        currentWorld = slot - 1;
                        break;
                    }

                    byte swapped = scoreTable[slot][col];
                    scoreTable[slot][col] = scoreTable[slot - 1][col];
                    scoreTable[slot - 1][col] = swapped;
                    ++col;
                }
            } else {
                break;
            }

            --slot;
        }

    }

    private static void resetSaveData(boolean resetAll) {
        // Only the player fields are reset; currentLevel, progressValue, savedFlag, currentWorld
        // and the high-score table keep their values.
        playerName2 = "";
        cardX[0] = 0;
        bonus = 0;
        cardX[1] = 0;
        attempts = 1;

        // With resetAll false the loop stops two short, so the last two unlock flags survive.
        for (int i = 0; i < (resetAll ? unlockedFlags.length : unlockedFlags.length - 2); ++i) {
            unlockedFlags[i] = false;
        }

        attempts2 = 0;

        for (int i = 0; i < progressSlots.length; ++i) {
            progressSlots[i] = -1;
        }

    }

    private static boolean syncPlayerStatus(boolean save) {
        // Returns true only when a record was written or read; a load from an empty store changes
        // nothing and returns false.
        boolean done = false;
        RecordStore store = null;

        try {
            // Opens the store and creates it when it is missing; the enumeration is not kept
            // updated, which is enough because only its first record is used.
            RecordEnumeration enumeration = (store = RecordStore.openRecordStore("PLAYER_STATUS", true)).enumerateRecords(null, null, false);
            if (save) {
                byte[] data = buildSaveData();

                // The store keeps one record: a save overwrites the first record found, or adds
                // one on the first save.
                if (enumeration.hasNextElement()) {
                    store.setRecord(enumeration.nextRecordId(), data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }

                done = true;
            } else if (enumeration.hasNextElement()) {
                byte[] record = store.getRecord(enumeration.nextRecordId());
                // loadSaveData needs scoreTable allocated, so a load before initRecordSlots throws
                // into the catch below and returns false, with the fields read so far already
                // changed.
                loadSaveData(record);
                done = true;
            }

            enumeration.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Closing has its own try after the main one, so the store is closed even when reading or
        // writing failed.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

        return done;
    }

    public final void run() {
        while (running) {
            // A pending MoreGamesMenu.url is handled first: sound is stopped, the field is cleared
            // before platformRequest so the request is made once, and the MIDlet is destroyed
            // after a short pause.
            if (MoreGamesMenu.url != null) {
                stopSoundBeforeLaunch();
                try {
                    String urlCopy = MoreGamesMenu.url;
                    MoreGamesMenu.url = null;

                    GloftCTDN.midlet.platformRequest(urlCopy);
                    Thread.sleep(200L);
                } catch (Exception e) {
                }
                GloftCTDN.midlet.destroyApp(true);
            }
            if (!isInputLocked) {
                // serviceRepaints makes the requested paint finish before the frame sleep starts.
                if (needsRedraw) {
                    repaint();
                    serviceRepaints();
                }

                try {
                    long now = System.currentTimeMillis();
                    // lastFrameTime is stamped before the sleep, so the elapsed time includes the
                    // previous sleep: after a 110 ms sleep and 5 ms of work, 125 - 115 = 10, which
                    // gives another 110 ms sleep. With the floor of 10 and the extra 100, each
                    // sleep lasts 110 to 225 ms while the clock moves forward.
                    long delay = 125L - (now - lastFrameTime);
                    lastFrameTime = now;
                    if (delay < 10L) {
                        delay = 10L;
                    }

                    Thread.sleep(delay + 100L);
                } catch (Exception e) {
                }
            }
        }
        GloftCTDN.midlet.destroyApp(true);
    }

    public final void hideNotify() {
        // On screens 53 and 61, a phase of 2 is stepped back to 1 when the canvas is hidden.
        if (53 == screenId || 61 == screenId) {
            if (phase == 2) {
                phase = 1;
            }
        }

        isInputLocked = true;
        needsRedraw = false;
        activeFrame = -1;
        // Screens 38, 80 and 50 to 77 mark the menu open when hidden, and all of them except 66
        // switch to screen 32 first.
        if (screenId >= 50 && screenId < 78 || screenId == 80 || screenId == 38) {
            if (screenId != 66) {
                changeScreen(32);
            }

            isMenuOpen = true;
        }

        // Screen 78 steps its phase back by one and records the interruption in wasInterrupted.
        if (screenId == 78) {
            phase--;
            wasInterrupted = true;
        }

        resumeOrResetSound();
    }

    public final void showNotify() {
        // Sets the redraw flags so the whole screen is drawn again, unlocks run, and replays the
        // sound that was playing when the canvas was hidden.
        this.firstDraw = true;
        isInputLocked = false;
        activeFrame = -1;
        // Subtracts the time since the stored stamp from the stamp itself: a stamp of 1000 read at
        // 1400 becomes 600.
        pausedMillis -= System.currentTimeMillis() - pausedMillis;
        needsRedraw = true;
        clearPending = true;
        redrawNeeded = true;
        firstFrame = true;
        restartSound();
    }

    private static void resumeOrResetSound() {
        // A playing sound is stopped but its id is kept, so restartSound replays it; if nothing
        // was playing the id becomes -1, and the later replay does nothing because playSound
        // ignores negative ids.
        if (isSoundPlaying()) {
            stopSound();
        } else {
            currentSoundId = -1;
        }

    }

    private static void restartSound() {
        // Screen 32 and screens 12, 14, 15, 16 and 21 to 23 get no replay on showNotify.
        if (screenId != 32
                && screenId != 12
                && screenId != 14
                && screenId != 15
                && screenId != 16
                && screenId != 21
                && screenId != 22
                && screenId != 23) {
            playSound(currentSoundId);
        }

    }

    private static void playSound(int soundId) {
        // Nothing plays while sound is off or for a negative id.
        if (soundOn && soundId >= 0) {
            // Ids 5, 14, 16 and 20 do not interrupt a sound that is still playing, and id 21 waits
            // the same way; any other id stops the current sound before loading.
            if ((soundId == 5 || soundId == 20 || soundId == 14 || soundId == 16) && isSoundPlaying()) {
                System.out.println("title sound is still playing.........");
            } else if (soundId != 21 || !isSoundPlaying() && !isSoundPlaying()) {
                // Ids 6 and 7 also set guessRecorded, with hardMode2 true for 6 and false for 7.
                if (soundId == 6) {
                    guessRecorded = true;
                    hardMode2 = true;
                } else if (soundId == 7) {
                    guessRecorded = true;
                    hardMode2 = false;
                }

                stopSound();
                InputStream stream = null;

                try {
                    // Each sound is a resource named by its id, read whole into memory with
                    // available() as its size.
                    stream = "a".getClass().getResourceAsStream("/" + soundId);
                    byte[] soundData = new byte[stream.available()];
                    stream.read(soundData);
                    if (stream != null) {
                        // When mutedSounds is non-zero for this id, sound stays null after
                        // stopSound and the method returns without playing.
                        if (mutedSounds[soundId] == 0) {
                            sound = new Sound(soundData, 1);
                        }

                        stream.close();
                    }

                    // Also returns here for a muted id, before currentSoundId changes.
                    if (sound == null) {
                        return;
                    }

                    // Id 0 alone is played at gain 255.
                    if (soundId == 0) {
                        sound.setGain(255);
                    }

                    // Any failure while loading or playing is swallowed, leaving currentSoundId at
                    // its previous value.
                    sound.play(currentTrack);
                    currentSoundId = soundId;
                } catch (Exception e) {
                }

            } else {
                System.out.println("applause sound is still playing.........");
            }
        }
    }

    private static void flushSound() {
        // stopSound clears sound on its first call, so the later calls find nothing to stop.
        int i = 0;
        do {
            stopSound();
            i++;
        } while (i < 37);
    }

    private static void stopSoundBeforeLaunch() {
        stopSound();
    }

    private static void stopSound() {
        // sound is cleared again after the try, so a failing stop or release still drops the
        // reference and isSoundPlaying then reports false.
        if (sound != null) {
            try {
                sound.stop();
                sound.release();
                sound = null;
            } catch (Exception e) {
            }

            sound = null;
        }

    }

    private static boolean isSoundPlaying() {
        // state 0 means the sound is playing
        return sound != null && sound.getState() == 0;
    }

    // Reads a table of strings, each prefixed by its little-endian 16-bit length.
    private static String[] loadStringTable(String path) {
        String[] strings = null;

        // Any read failure is swallowed: the result is null if the header failed, or an array
        // whose later strings are null.
        try {
            InputStream stream = path.getClass().getResourceAsStream(path);
            byte[] header = new byte[2];
            stream.read(header);
            int count;
            strings = new String[count = readUnsignedShort(header)];

            for (int index = 0; index < count; ++index) {
                byte[] lengthBytes = new byte[2];
                stream.read(lengthBytes);
                int length;
                // Length bytes 5 and 0 give a five-byte string.
                byte[] chars = new byte[length = readUnsignedShortAt(lengthBytes, 0)];
                stream.read(chars);
                StringBuffer buffer;
                (buffer = new StringBuffer()).setLength(length);

                for (int i = 0; i < length; ++i) {
                    // Each byte becomes the char with the same code from 0 to 255, so the file is
                    // read as single-byte text.
                    buffer.setCharAt(i, (char) (chars[i] & 255));
                }

                strings[index] = buffer.toString();
            }
            stream.close();
        } catch (Exception e) {
        }

        return strings;
    }

    private static int readUnsignedShort(byte[] bytes) {
        // Low byte first: bytes 0x34 and 0x12 give 0x1234, which is 4660; masking with 255 keeps
        // bytes above 127 from turning negative.
        int low = bytes[0] & 255;
        int high = bytes[1] & 255;
        return low | high << 8;
    }

    private static int readUnsignedShortAt(byte[] bytes, int offset) {
        // Same decoding starting at offset, so offset + 1 must lie inside the array.
        int low = bytes[offset] & 255;
        int high = bytes[offset + 1] & 255;
        return low | high << 8;
    }

    // Reads an offset table followed by all entries of a packed resource file.
    private static void loadResourceIndex(String path) {
        try {
            // The layout is a two-byte entry count, one four-byte little-endian offset per entry,
            // then the entry bytes back to back.
            resourceStream = "".getClass().getResourceAsStream(path);

            levelCount = resourceStream.read() & 255;
            levelCount += (resourceStream.read() & 255) << 8;
            comboValues = new int[levelCount];

            for (int i = 0; i < levelCount; ++i) {
                comboValues[i] = (resourceStream.read() & 255);
                comboValues[i] += (resourceStream.read() & 255) << 8;
                comboValues[i] += (resourceStream.read() & 255) << 16;
                comboValues[i] += (resourceStream.read() & 255) << 24;
            }

            compressedSprites = new byte[levelCount][];

            // The last offset has no following one, so only levelCount - 1 entries are read:
            // offsets 0, 10 and 25 give entries of 10 and 15 bytes, and entry 2 stays null.
            for (int i = 0; i < levelCount - 1; ++i) {
                int size;
                // A zero or negative difference leaves the entry null and reads nothing, so the
                // next entry starts at the same stream position.
                if ((size = comboValues[i + 1] - comboValues[i]) > 0) {
                    compressedSprites[i] = new byte[size];
                    resourceStream.read(compressedSprites[i]);
                }
            }

            resourceStream.close();
            resourceStream = null;
        } catch (Exception e) {
        }
    }

    // Reads only the requested entry of a packed resource file, skipping the others.
    private static byte[] loadResourceEntry(String path, int entry) {
        try {
            // Rereads the whole offset table and replaces comboValues and compressedSprites, so
            // entries kept from an earlier load are lost.
            int index = 0;
            resourceStream = "".getClass().getResourceAsStream(path);
            levelCount = (resourceStream.read() & 255);
            levelCount += (resourceStream.read() & 255) << 8;

            comboValues = new int[levelCount];

            for (int i = 0; i < levelCount; ++i) {
                comboValues[i] = (resourceStream.read() & 255);
                comboValues[i] += (resourceStream.read() & 255) << 8;
                comboValues[i] += (resourceStream.read() & 255) << 16;
                comboValues[i] += (resourceStream.read() & 255) << 24;
            }

            compressedSprites = new byte[levelCount][];

            while (true) {
                if (index >= levelCount - 1) {
                    break;
                }

                int size = comboValues[index + 1] - comboValues[index];
                // Entries before the requested one are skipped by size, and reading stops once it
                // is read; if the requested entry is empty the walk keeps skipping and the result
                // is null.
                if (index == entry) {
                    if (size > 0) {
                        compressedSprites[index] = new byte[size];
                        resourceStream.read(compressedSprites[index]);
                        break;
                    }
                } else {
                    resourceStream.skip(size);
                }

                ++index;
            }

            resourceStream.close();
            resourceStream = null;
        } catch (Exception e) {
        }

        // The return is outside the try, so an entry index at or above levelCount throws from
        // here.
        return compressedSprites[entry];
    }

    private static void clearResourceIndex() {
        // After this, compressedSprites is null, so getResourceEntry throws until another load.
        comboValues = null;
        compressedSprites = null;
        levelCount = 0;
    }

    private static byte[] getResourceEntry(int entry) {
        // Returns an entry from the last load without rereading the file, or null for an empty or
        // unread entry.
        return compressedSprites[entry];
    }
}
