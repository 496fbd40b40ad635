import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas whose state is held in static fields, so all methods share one game state.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public static boolean optionOn = true;
	public static boolean resumed;
	public static boolean paused;
	public static boolean running = true;
	public static int difficulty = 2;
	public static boolean paused2 = false;
	public static boolean fastMode = false;
	public static boolean answered = false;
	public static boolean bonusMusicPlayed = false;
	public static int frameCounter = 0;
	public static boolean redrawNeeded;
	public static boolean keyPressed;
	public static boolean active2;
	public static boolean dirtyMap;
	public static int[] totalPoints = new int[] { 0, 0 };
	public static int lastSelection = -1;
	public static int[] levels = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static int round;
	public static int stage;
	public static boolean[] flags;
	public static int[][] valueTable;
	public static int bannerY;
	public static int score;
	public static int cursorPos;
	public static boolean[] cellFilled;
	public static boolean exitPending;

	public static char[] charWidths;

	public int counter;

	private static Image logoImage;
	private static SpriteSheet[] cardSprites;
	public static SpriteSheet textFont;
	private static SpriteSheet smallFont;

	public boolean active = true;
	private static int lastKey;
	private static int selectedIndex;
	public static boolean gameOver;
	public static boolean clearInput;

	public static String playerName; // player name

	public static boolean confirmed;
	public static int bestSlot;
	public static int[] levelScores;
	/**
	 * Rows are allocated 11 bytes wide, but only the first 10 are ever copied, saved or compared.
	 */
	public static byte[][] messageBytes; // ranking rows: 6 name bytes followed by two 16-bit values

	public static int keyCode;
	public static int stage2;

	public static boolean dirty;
	public static int currentScreen; // current view id
	public static boolean gameLoopRunning;
	public static byte[] rawData;
	public static String[] messages;
	public static long lastFrameTime;
	public static long frameMillis;
	public static int hideCount;
	public static int focusIndex;
	public static boolean gameLoaded;
	public static final int[] directionTable; // per sound id: 0 midi, 1 wav, -1 none
	public static int backScreen; // id of the loaded sound

	// ----------------------------------------------------------

	// saving and loading the player status

	private static byte[] buildSaveData() {
		int x = 0;
		byte[] data = new byte[12 * 3 * 4];

		byte[] name = new byte[6];
		byte[] nameBytes = playerName.getBytes();
		int i = 0;
		while (i < nameBytes.length) {
			name[i] = nameBytes[i];
			i++;
		}
		// Short names are padded with '#', which the loader cuts off again. An empty name is saved
		// as six '#', and since indexOf then returns 0 it is not trimmed on load.
		while (i < 6) {
			name[i++] = '#';
		}
		for (int idx = 0; idx < name.length;)
			data[x++] = name[idx++];
		byte[] buf3 = toShortBytes(totalPoints[0]);
		for (int idx = 0; idx < buf3.length;)
			data[x++] = buf3[idx++];
		data[x++] = (byte) (lastSelection & 0xff);
		data[x++] = (byte) (round & 0xff);
		data[x++] = (byte) (cursorPos & 0xff);
		// The loader reads exactly 7 level bytes, so levelScores must hold 7 values for the later
		// offsets to line up. A reset value of -1 is stored as 0xFF and loads back as 255.
		int idx = 0;

		do {
			if (idx >= levelScores.length)
				break;
			for (; idx < levelScores.length;) {
				data[x++] = (byte) (levelScores[idx++] & 0xff);
			}
			break;
		} while (true);

		byte[] buf4 = toShortBytes(totalPoints[1]);
		idx = 0;
		do {
			if (idx >= buf4.length)
				break;
			for (; idx < buf4.length;)
				data[x++] = buf4[idx++];
			break;
		} while (true);
		data[x++] = (byte) bannerY;
		idx = 0;
		do {
			if (idx >= cellFilled.length)
				break;
			for (; idx < cellFilled.length;) {
				int val = cellFilled[idx++] ? 1 : 0;
				data[x++] = (byte) (val & 0xff);
			}
			break;
		} while (true);

		// Score is kept as its low 16 bits, low byte first: 300 becomes 0x2C, 0x01.
		int v1 = score;
		data[x++] = (byte) (v1 & 0xff);
		int v2 = score >> 8;
		data[x++] = (byte) (v2 & 0xff);

		// The ranking is created on demand so that a save before any entry still writes 11 rows of
		// -1.
		if (messageBytes == null)
			initScoreTable();
		idx = 0;
		do {
			if (idx >= 11)
				break;
			int j2 = 0;
			while (j2 < 10)
				data[x++] = messageBytes[idx][j2++];
			idx++;
		} while (true);

		if (confirmed) {
			data[x++] = 1;
		} else {
			data[x++] = 0;
		}
		data[x++] = (byte) bestSlot;
		return data;
	}

	/**
	 * Reads the layout written by buildSaveData. levelScores, cellFilled and messageBytes must
	 * already be allocated.
	 */
	private static void loadSaveData(byte[] data) {
		int x = 0;

		byte[] nameBytes = new byte[6];
		for (int ii = 0; ii < 6;) {
			nameBytes[ii] = data[x];
			ii++;
			x++;
		}
		playerName = new String(nameBytes);

		if (playerName.indexOf('#') > 0)
			playerName = playerName.substring(0, playerName.indexOf('#'));

		byte ai[] = new byte[2];
		int i = 0;
		while (i < 2) {
			ai[i] = data[x];
			i++;
			x++;
		}
		totalPoints[0] = readShort(ai);
		lastSelection = data[x++] & 0xff;
		round = data[x++] & 0xff;

		Object obj = null;
		i = 0;
		do {
			if (i >= 1)
				break;
			for (; i < 1;) {
				cursorPos = data[x++] & 0xff;
				i++;
			}
			break;
		} while (true);
		i = 0;
		do {
			if (i >= 7)
				break;
			for (; i < 7;)
				levelScores[i++] = data[x++] & 0xff;
			break;
		} while (true);

		ai = new byte[2];
		i = 0;
		do {
			if (i >= 2)
				break;
			for (; i < 2;)
				ai[i++] = data[x++];
			break;
		} while (true);
		totalPoints[1] = readShort(ai);

		bannerY = data[x++] & 0xff;
		int ai2[] = new int[9];
		i = 0;
		do {
			if (i >= cellFilled.length)
				break;
			for (; i < cellFilled.length;) {
				ai2[i] = data[x++] & 0xff;
				i++;
				if (ai2[i - 1] == 0)
					cellFilled[i - 1] = false;
				else
					cellFilled[i - 1] = true;
			}
			break;
		} while (true);
		score = data[x++] & 0xff;
		score += (data[x++] & 0xff) << 8;
		i = 0;
		do {
			if (i >= 11)
				break;
			for (int j = 0; j < 10;)
				messageBytes[i][j++] = data[x++];
			i++;
		} while (true);

		int flag = data[x++];
		if (flag == 1)
			confirmed = true;
		else
			confirmed = false;
		bestSlot = data[x];
	}

	/**
	 * A row whose first byte is -1 counts as empty in insertSortedEntry.
	 */
	private static void initScoreTable() {
		if (messageBytes == null)
			messageBytes = new byte[11][11];
		for (int i = 0; i < 11;) {
			for (int j = 0; j < 11;)
				messageBytes[i][j++] = -1;
			i++;
		}
	}

	private static void clearLastRow() {
		for (int i = 0; i < 10;)
			messageBytes[10][i++] = -1;
	}

	/**
	 * Names are cut or space-padded to 6 chars, each char reduced to one byte. With no bestSlot
	 * the entry is inserted as a new row; otherwise its points are added to that row.
	 */
	private static void saveNamedEntry(String s, int j, int k) {
		byte[] buf = new byte[10];
		for (int idx = 0; idx < 6;) {
			if (idx < s.length())
				buf[idx] = (byte) s.charAt(idx);
			else
				buf[idx] = 32;
			idx++;
		}

		byte[] wav = toShortBytes(j);
		buf[6] = wav[0];
		buf[7] = wav[1];
		wav = toShortBytes(k);
		buf[8] = wav[0];
		buf[9] = wav[1];

		int found;
		if ((found = getBestSlot()) == -1) {
			// Emptying the bottom row guarantees the carried entry lands somewhere, and the old
			// bottom row is the one dropped.
			clearLastRow();
			insertSortedEntry(buf);
		} else {
			updateEntry(buf, found);
		}
	}

	/**
	 * Keeps rows sorted by the value in bytes 6-7, largest first. The new row is swapped into the
	 * first empty or not-larger row. The displaced row is then carried down the same way, shifting
	 * everything below by one. Ties place the newer row above.
	 */
	private static void insertSortedEntry(byte[] buf) {
		int i = 0;
		do {
			if (i >= 11)
				break;

			byte[] buf1 = new byte[2];
			buf1[0] = (byte) buf[6];
			buf1[1] = (byte) buf[7];
			int newjf = readShort(buf1);

			buf1[0] = (byte) messageBytes[i][6];
			buf1[1] = (byte) messageBytes[i][7];
			int oldjf = readShort(buf1);

			if (messageBytes[i][0] == -1 || newjf >= oldjf) {
				if (bestSlot == -1)
					bestSlot = i;
				int j = 0;
				while (j < 10) {
					byte byte0 = messageBytes[i][j];
					messageBytes[i][j] = buf[j];
					buf[j] = byte0;
					j++;
				}
			}

			i++;
		} while (true);
	}

	private static String bytesToName(byte[] buf) {
		byte[] namebuf = new byte[6];
		for (int idx = 0; idx < 6; idx++)
			namebuf[idx] = buf[idx];
		String name = new String(namebuf);
		return name;
	}

	private static int getBestSlot() {
		return bestSlot;
	}

	/**
	 * Takes name and bytes 8-9 from buf, and the sum of both rows' bytes 6-7 as the new key.
	 */
	private static void updateEntry(byte[] buf, int k) {
		String s = bytesToName(buf);
		bytesToName(messageBytes[k]);
		byte[] namebuf = new byte[2];
		namebuf[0] = messageBytes[k][6];
		namebuf[1] = messageBytes[k][7];
		int oldjf = readShort(namebuf);
		namebuf[0] = buf[6];
		namebuf[1] = buf[7];
		int newjf = readShort(namebuf);
		int totaljf = oldjf + newjf;

		byte abyte[] = toShortBytes(totaljf);
		int idx = 0;
		while (idx < 10) {
			messageBytes[k][idx] = buf[idx];
			idx++;
		}
		messageBytes[k][6] = abyte[0];
		messageBytes[k][7] = abyte[1];
		bubbleUp(k);
	}

	/**
	 * Moves row k up past rows whose key is not larger, with bestSlot following each swap.
	 */
	private static void bubbleUp(int k) {
		for (int idx = k; idx > 0; idx--) {
			byte namebuf[] = new byte[2];
			namebuf[0] = messageBytes[idx][6];
			namebuf[1] = messageBytes[idx][7];
			int curjf = readShort(namebuf);
			namebuf[0] = messageBytes[idx - 1][6];
			namebuf[1] = messageBytes[idx - 1][7];
			int abovejf = readShort(namebuf);
			if (abovejf > curjf)
				continue;
			int j = 0;
			while (j < 10) {
				byte byte0 = messageBytes[idx][j];
				messageBytes[idx][j] = messageBytes[idx - 1][j];
				messageBytes[idx - 1][j] = byte0;
				j++;
			}
			bestSlot = idx - 1;
		}
	}

	/**
	 * flag true skips the reset while clearInput or gameOver is set. With flag false the last two
	 * cellFilled entries are left as they are.
	 */
	private static void resetGame(boolean flag) {
		if (flag && (clearInput || gameOver)) {
			return;
		}
		playerName = "";
		totalPoints[0] = 0;
		cursorPos = 0;
		totalPoints[1] = 0;
		round = 1;
		for (int idx = 0; idx < (flag ? cellFilled.length : cellFilled.length - 2);)
			cellFilled[idx++] = false;
		bannerY = 0;
		for (int idx = 0; idx < levelScores.length;)
			levelScores[idx++] = -1;
	}

	/**
	 * flag true saves, false loads. The store keeps one record, overwritten on every save. Returns
	 * true only if a record was written or read. A load with no record leaves all fields
	 * untouched.
	 */
	private static boolean accessRecordStore(boolean flag) {
		if (flag && (clearInput || gameOver)) {
			return false;
		}
		boolean result = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("PLAYER_STATUS", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			if (flag) {
				byte[] data = buildSaveData();
				if (enumeration.hasNextElement())
					store.setRecord(enumeration.nextRecordId(), data, 0, data.length);
				else
					store.addRecord(data, 0, data.length);
				result = true;
			} else if (enumeration.hasNextElement()) {
				byte[] data = store.getRecord(enumeration.nextRecordId());
				loadSaveData(data);
				result = true;
			}
			enumeration.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Closing sits in its own try so the store is closed even after a failed read or write.
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (Exception ex) {
		}
		return result;
	}

	// ----------------------------------------------------------

	public static Graphics graphics;

	public final void run() {
		while (gameLoopRunning) {
			if (!paused2) {
				if (dirty) {
					repaint();
					serviceRepaints();
				}

				try {
					long systime = System.currentTimeMillis();
					// Targets about 83 ms per frame, with a floor of 10 ms plus a fixed 100 ms. If
					// the last frame was 50 ms ago, delay is 33 and the thread sleeps 133 ms.
					long delay = 83 - (systime - lastFrameTime);
					lastFrameTime = systime;

					if (delay < 10) {
						delay = 10;
					}
					Thread.sleep(delay + 100);
				} catch (Exception e) {
				}
			}
		}
		GloftCTDN.instance.destroyApp(true);
	}

	public final void hideNotify() {
		if (currentScreen == 56) {
			gameLoaded = true;
		}
		paused2 = true;
		if ((53 == currentScreen || 61 == currentScreen) && stage == 2) {
			stage = 1;
		}
		dirty = false;
		keyCode = -1;

		// Screens 50-77, 80 and 38 go to state 32 on hide, except 66, which keeps its state.
		if ((currentScreen >= 50 && currentScreen < 78) || currentScreen == 80 || currentScreen == 38) {
			if (currentScreen != 66) {
				setState(32);
			}
			dirtyMap = true;
		}

		if (currentScreen == 78) {
			stage--;
			exitPending = true;
		}

		// A sound still playing is released but its id kept, so resumeMusic can restart it.
		// Otherwise the id is cleared.
		stopIfNotPlaying();
		hideCount++;
		focusIndex = 0;
	}

	public final void showNotify() {

		try {
			Thread.sleep(500L);
		} catch (Exception e) {
		}

		active = true;
		paused2 = false;
		keyCode = -1;

		frameMillis -= System.currentTimeMillis() - frameMillis;

		dirty = true;
		running = true;
		resumed = true;
		redrawNeeded = true;
		resumeMusic();
		focusIndex++;
		hideCount = 0;
	}

	private static void stopIfNotPlaying() {
		if (isSoundPlaying(backScreen)) {
			releasePlayer();
		} else {
			backScreen = -1;
		}
	}

	private static void resumeMusic() {
		if (currentScreen == 9 || currentScreen == 7) {
			playSound(backScreen);
		}
	}

	/**
	 * Only one player exists, so starting a sound releases the previous one. Ids 11 and 20 never
	 * play. Nothing starts while 1 or 3 plays, 12 waits for 4, 5 and 6, and 26 does not cut 33.
	 */
	private static void playSound(int soundId) {
		if (soundId < 0) {
			return;
		}
		if (directionTable[soundId] == -1) {
			return;
		}
		if (!optionOn) {
			return;
		}
		if (soundId == 11 || soundId == 20) {
			return;
		}
		if (isSoundPlaying(1) || isSoundPlaying(3)) {
			return;
		}
		if ((soundId == 12 || soundId == 20 || soundId == 11)
				&& (isSoundPlaying(6) || isSoundPlaying(4) || isSoundPlaying(5))) {
			return;
		}
		if (soundId == 26 && isSoundPlaying(33)) {
			return;
		}
		if (soundId == 7) {
			answered = true;
			fastMode = true;
		} else if (soundId == 0) {
			answered = true;
			fastMode = false;
		}
		releasePlayer();
		try {
			// The resource name is the id itself: sound 12 loads from "/12".
			InputStream is = "".getClass().getResourceAsStream(
					"/" + soundId);
			if (is != null) {
				if (directionTable[soundId] == 0) {
					musicPlayer = Manager.createPlayer(is, "audio/midi");
				}
				if (directionTable[soundId] == 1) {
					musicPlayer = Manager.createPlayer(is, "audio/x-wav");
				}
				if (musicPlayer != null) {
					// Realizing and prefetching before start() keeps the start delay short.
					musicPlayer.realize();
					musicPlayer.prefetch();
				}
			}
			if (musicPlayer != null) {
				musicPlayer.start();
				// backScreen is set only after start() succeeds.
				backScreen = soundId;
				if (soundId == 33) {
					bonusMusicPlayed = true;
				}
			}
		} catch (Exception e) {
			System.out.println("Exception in playing   " + e);
			releasePlayer();
			return;
		}
	}

	private static void stopMusic() {
		releasePlayer();
	}

	private static void stopSoundIfPlaying(int soundId) {
		if (soundId < 0) {
			return;
		}
		if (directionTable[soundId] == -1) {
			return;
		}
		if (isSoundPlaying(soundId)) {
			releasePlayer();
		}
	}

	private static void releasePlayer() {
		if (!optionOn) {
			return;
		}
		if (musicPlayer == null || musicPlayer.getState() == Player.CLOSED) {
			return;
		}
		try {
			// MMAPI order: stop, then free resources, then close for good.
			musicPlayer.stop();
			musicPlayer.deallocate();
			musicPlayer.close();
			musicPlayer = null;
		} catch (Exception e) {
			System.out.println("load exception  e" + e);
			musicPlayer = null;
			return;
		}
	}

	private static boolean isSoundPlaying(int soundId) {
		if (soundId < 0) {
			return false;
		}
		if (directionTable[soundId] == -1) {
			return false;
		}
		// True only for the last started id while its player is in STARTED state.
		return backScreen == soundId && musicPlayer != null
				&& musicPlayer.getState() == Player.STARTED;
	}

	/**
	 * Format: 2-byte little-endian count, then for each string a 2-byte length and that many
	 * bytes. Each byte maps to char 0-255. On failure the table comes back null or partly filled.
	 */
	private static String[] readStringTable(String path) {
		String[] s_Table = null;
		int i_Amount = 0;
		int i_Size = 0;
		try {
			InputStream is = path.getClass().getResourceAsStream(path);
			byte[] bytes = new byte[2];

			bytes[0] = (byte) is.read();
			bytes[1] = (byte) is.read();

			i_Amount = readShort2(bytes);
			s_Table = new String[i_Amount];

			for (int i = 0; i < i_Amount; i++) {

				byte[] stringSizeBytes = new byte[2];
				stringSizeBytes[0] = (byte) is.read();
				stringSizeBytes[1] = (byte) is.read();
				i_Size = readShortAt(stringSizeBytes, 0);
				byte[] dataBytes = new byte[i_Size];

				for (int j = 0; j < i_Size; j++) {
					dataBytes[j] = (byte) is.read();
				}

				StringBuffer sb = new StringBuffer();
				sb.setLength(i_Size);
				for (int j = 0; j < i_Size; j++) {
					sb.setCharAt(j, (char) (dataBytes[j] & 0xff));
				}
				String string = sb.toString();

				s_Table[i] = string;
			}
			is.close();
		} catch (Exception localException) {
		}
		return s_Table;
	}

	/**
	 * Little-endian: {0x2C, 0x01} gives 300.
	 */
	private static int readShort2(byte[] bytes) {
		return bytes[0] & 0xff | (bytes[1] & 0xff) << 8;
	}

	private static int readShortAt(byte[] bytes, int offset) {
		return bytes[offset] & 0xff | (bytes[offset + 1] & 0xff) << 8;
	}

	public static byte[][] dt;
	public static int[] t;
	public static InputStream inputStream;

	/**
	 * Header: 2-byte count n, then n 4-byte little-endian offsets. Block i runs from t[i] to
	 * t[i+1], so the last offset only marks the end and n-1 blocks follow. Offsets {0, 10, 25}
	 * give blocks of 10 and 15 bytes. Empty blocks stay null.
	 */
	private static void loadResourceIndex(String path) {
		try {
			inputStream = "".getClass().getResourceAsStream(path);

			stage2 = inputStream.read() & 0xff;
			stage2 += (inputStream.read() & 0xff) << 8;

			t = new int[stage2];
			for (int i = 0; i < stage2; i++) {
				t[i] = inputStream.read() & 0xff;
				t[i] += (inputStream.read() & 0xff) << 8;
				t[i] += (inputStream.read() & 0xff) << 16;
				t[i] += (inputStream.read() & 0xff) << 24;
			}

			dt = new byte[stage2][];
			for (int i = 0; i < stage2 - 1; i++) {
				int blockSize = t[i + 1] - t[i];
				if (blockSize > 0) {
					dt[i] = new byte[blockSize];
					inputStream.read(dt[i]);
				}
			}

			inputStream.close();
			inputStream = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Reads only block resourceId and skips the rest. It shares t, dt and stage2 with
	 * loadResourceIndex, so any index loaded before is replaced. An empty block returns null.
	 */
	private static byte[] readResource(String filePath, int resourceId) {
		try {
			inputStream = "".getClass().getResourceAsStream(filePath);

			stage2 = inputStream.read() & 0xff;
			stage2 += (inputStream.read() & 0xff) << 8;

			t = new int[stage2];
			for (int i = 0; i < stage2; i++) {
				t[i] = inputStream.read() & 0xff;
				t[i] += (inputStream.read() & 0xff) << 8;
				t[i] += (inputStream.read() & 0xff) << 16;
				t[i] += (inputStream.read() & 0xff) << 24;
			}

			dt = new byte[stage2][];
			for (int i = 0; i < stage2 - 1; i++) {
				int blockSize = t[i + 1] - t[i];
				if (i == resourceId) {
					if (blockSize > 0) {
						dt[i] = new byte[blockSize];
						inputStream.read(dt[i]);
						break;
					}
				} else {
					inputStream.skip(blockSize);
				}
			}

			inputStream.close();
			inputStream = null;
		} catch (Exception e) {
		}

		return dt[resourceId];
	}

	private static void releaseResourceIndex() {
		t = null;
		dt = null;
		stage2 = 0;
	}

	private static byte[] getResource(int index) {
		return dt[index];
	}

	private static void showTitleScreen() {

		String s_Title = messages[190];

		smallFont.setMode(3);
		smallFont.colorIndex = difficulty;
		charWidths = smallFont.layoutText(s_Title, 176, 204);
		fillBlack();
		// 88, 102 is the centre of the 176 x 204 area given to layoutText.
		smallFont.drawText(graphics, s_Title.getBytes(), charWidths, 88, 102, 0, -1, 3);
		drawNames(212, 213);
	}

	public static Player musicPlayer;

}
