import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules first (multi-tap name entry, the save record read back, through the game's own
 * methods), then jobs 4 (practice), 5 (career, with 16: save and continue) and 10 (high scores),
 * played with keys. The tests share one game and run in name order; each starts and ends on the
 * main menu, and the high-score test reads what the career test added.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerJobsTest {

	private static final int KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_5 = 53, KEY_6 = 54, KEY_7 = 55, KEY_9 = 57;

	private static boolean started;

	/** The main menu; the first time from the start, with the debug cheat (JOBS 18) typed in. */
	private static void menu() throws Exception {
		if (!started) {
			Game.toMainMenu();
			Game.press(Game.STAR, KEY_1, KEY_9, KEY_7, KEY_3, Game.POUND);
			started = true;
		}
		assertTrue("main menu", Game.waitScreen(9, 20000));
	}

	private static int screen() throws Exception {
		return Game.getInt("currentScreen");
	}

	private static void expect(int screen) throws Exception {
		assertTrue("screen " + screen + ", at " + screen(), Game.waitScreen(screen, 10000));
	}

	/** A key press one frame after the last, for the round screens, which have no debounce. */
	private static void quick(int code) throws Exception {
		Thread.sleep(200);
		Game.key(Game.canvas(), "keyPressed", code);
		Game.key(Game.canvas(), "keyReleased", code);
	}

	private static boolean in(int s, int[] set) {
		for (int i = 0; i < set.length; i++) {
			if (set[i] == s) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves on through the round screens with key 5 (random letters on 63) until one of the
	 * given screens; loading screens (6, 8, 39) and the finale (33) are waited out, not pressed.
	 */
	private static int advance(int... targets) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		int last = -1;
		while (System.currentTimeMillis() < end) {
			int s = screen();
			if (in(s, targets)) {
				return s;
			}
			if (s == 6 || s == 8 || s == 39 || s == 33) {
				Thread.sleep(100);
			} else if (s == 63) {
				Game.press(last != 63 ? Game.RIGHT_SOFT : Game.FIRE);
			} else {
				quick(KEY_5);
			}
			last = s;
		}
		throw new AssertionError("none of the screens reached, at " + screen());
	}

	/** From a face-off, plays to the first word or equation entry and ends the match with the cheat menu. */
	private static void cheatMatch(boolean win) throws Exception {
		advance(56, 64);
		Game.press(Game.STAR);
		expect(81);
		if (!win) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		expect(78);
	}

	private static void tap(int key) throws Exception {
		Game.call("handleKey", new Class[] { int.class }, new Object[] { new Integer(key) });
	}

	/** Multi-tap: repeats cycle a key's letters, another key or a second's pause commits, 6 at most. */
	@Test
	public void a1MultiTapNameEntry() throws Exception {
		menu();
		Game.call("resetInput", new Class[0], new Object[0]);
		tap(3);
		tap(3);
		tap(3);
		assertEquals("C", Game.get("displayText"));
		tap(7);
		assertEquals("C", Game.get("typedText"));
		assertEquals("CM", Game.get("displayText"));
		Thread.sleep(1100);
		Game.call("commitPendingChar", new Class[0], new Object[0]);
		assertEquals("CM", Game.get("typedText"));
		tap(4);
		tap(5);
		tap(6);
		tap(8);
		tap(10);
		tap(10);
		assertEquals("CMDGJP", Game.get("typedText"));
		assertTrue(((Boolean) Game.get("inputFull")).booleanValue());
		assertEquals("CMDGJP", Game.get("displayText"));
		Game.call("resetInput", new Class[0], new Object[0]);
	}

	/** The 144-byte PLAYER_STATUS record written by the game is read back into the same state. */
	@Test
	public void a2SaveRecordReadBack() throws Exception {
		menu();
		Game.set("practiceMode", Boolean.FALSE);
		Game.set("quickMatch", Boolean.FALSE);
		Game.set("playerName", "ANN");
		System.arraycopy(new int[] { 312, 57 }, 0, (int[]) Game.get("totalPoints"), 0, 2);
		Game.set("lastSelection", new Integer(5));
		Game.set("round", new Integer(2));
		Game.set("cursorPos", new Integer(3));
		System.arraycopy(new int[] { 1, 2, 0, 4, 6, 3, 7 }, 0, (int[]) Game.get("opponentLadder"), 0, 7);
		Game.set("ladderPos", new Integer(4));
		boolean[] pattern = { true, false, true, false, false, true, false, true, false };
		System.arraycopy(pattern, 0, (boolean[]) Game.get("cellFilled"), 0, 9);
		Game.set("score", new Integer(450));
		Game.set("bestSlot", new Integer(-1));
		Game.call("initScoreTable", new Class[0], new Object[0]);
		Game.call("saveNamedEntry", new Class[] { String.class, int.class, int.class },
				new Object[] { "ANN", new Integer(312), new Integer(450) });
		byte[] row = (byte[]) ((byte[][]) Game.get("scoreRows"))[0].clone();
		assertEquals(144, ((byte[]) Game.call("buildSaveData", new Class[0], new Object[0])).length);
		assertTrue(((Boolean) Game.call("accessRecordStore", new Class[] { boolean.class },
				new Object[] { Boolean.TRUE })).booleanValue());

		Game.call("resetGame", new Class[] { boolean.class }, new Object[] { Boolean.TRUE });
		Game.call("initScoreTable", new Class[0], new Object[0]);
		Game.set("score", new Integer(0));
		Game.set("bestSlot", new Integer(-1));
		Game.set("lastSelection", new Integer(0));
		assertTrue(((Boolean) Game.call("accessRecordStore", new Class[] { boolean.class },
				new Object[] { Boolean.FALSE })).booleanValue());

		assertEquals("ANN", Game.get("playerName"));
		assertArrayEquals(new int[] { 312, 57 }, (int[]) Game.get("totalPoints"));
		assertEquals(5, Game.getInt("lastSelection"));
		assertEquals(2, Game.getInt("round"));
		assertEquals(3, Game.getInt("cursorPos"));
		assertArrayEquals(new int[] { 1, 2, 0, 4, 6, 3, 7 }, (int[]) Game.get("opponentLadder"));
		assertEquals(4, Game.getInt("ladderPos"));
		assertTrue(java.util.Arrays.equals(pattern, (boolean[]) Game.get("cellFilled")));
		assertEquals(450, Game.getInt("score"));
		assertEquals(0, Game.getInt("bestSlot"));
		assertArrayEquals(row, ((byte[][]) Game.get("scoreRows"))[0]);

		// Clean up as the reset-data item does (screen 35 from the options).
		Game.set("score", new Integer(0));
		Game.call("resetGame", new Class[] { boolean.class }, new Object[] { Boolean.TRUE });
		Game.call("initScoreTable", new Class[0], new Object[0]);
		Game.call("accessRecordStore", new Class[] { boolean.class }, new Object[] { Boolean.TRUE });
	}

	/** A career row that stays below the row above keeps its place; two equal rows above it are not swapped. */
	@Test
	public void a3ScoreTableRowKeepsItsPlace() throws Exception {
		menu();
		Game.call("initScoreTable", new Class[0], new Object[0]);
		String[] names = { "AAA", "BBB", "CCC", "DDD", "DDD" };
		int[] points = { 100, 50, 50, 10, 5 };
		for (int i = 0; i < names.length; i++) {
			Game.set("bestSlot", new Integer(i < 4 ? -1 : 3));
			Game.call("saveNamedEntry", new Class[] { String.class, int.class, int.class },
					new Object[] { names[i], new Integer(points[i]), new Integer(0) });
		}
		byte[][] rows = (byte[][]) Game.get("scoreRows");
		assertEquals("ACBD", "" + (char) rows[0][0] + (char) rows[1][0] + (char) rows[2][0] + (char) rows[3][0]);
		assertEquals(15, (rows[3][6] & 0xff) | (rows[3][7] & 0xff) << 8);
		assertEquals(3, Game.getInt("bestSlot"));
		Game.call("initScoreTable", new Class[0], new Object[0]);
		Game.set("bestSlot", new Integer(-1));
	}

	/** Job 4: practice of one round type against a chosen opponent, rounds until a 40-point lead. */
	@Test
	public void job04Practice() throws Exception {
		menu();
		Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
		expect(10);
		Game.press(Game.FIRE);
		expect(48);
		assertEquals("numbers", 1, Game.getInt("roundType"));
		Game.press(Game.FIRE);
		expect(49);
		Game.press(Game.FIRE);
		expect(20);
		Game.press(Game.DOWN, Game.FIRE);
		assertEquals("time limit kept", 4, Game.getInt("timeLimitSetting"));
		advance(56);
		// Cheat item 2 scores the round 10 to 7 and ends it normally.
		Game.press(Game.STAR);
		expect(81);
		Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
		advance(53, 54);
		assertEquals(2, Game.getInt("round"));
		assertEquals("same round type", 1, Game.getInt("roundType"));
		cheatMatch(true);
		advance(9);
	}

	/** Job 4 beside a saved career at its last opponent: a won practice ends on the menu, the career stays. */
	@Test
	public void job04PracticeWonBesideLastCareerOpponent() throws Exception {
		menu();
		Game.set("practiceMode", Boolean.FALSE);
		Game.set("quickMatch", Boolean.FALSE);
		Game.set("playerName", "ANN");
		Game.set("ladderPos", new Integer(6));
		Game.call("accessRecordStore", new Class[] { boolean.class }, new Object[] { Boolean.TRUE });
		Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
		expect(10);
		Game.press(Game.FIRE, Game.FIRE, Game.FIRE);
		expect(20);
		Game.press(Game.FIRE);
		cheatMatch(true);
		advance(9);
		Game.press(Game.DOWN, Game.FIRE);
		expect(11);
		assertEquals("ANN", Game.get("playerName"));
		assertEquals(6, Game.getInt("ladderPos"));
		// Clean up as the reset-data item does.
		Game.call("resetGame", new Class[] { boolean.class }, new Object[] { Boolean.TRUE });
		Game.call("accessRecordStore", new Class[] { boolean.class }, new Object[] { Boolean.TRUE });
		Game.press(Game.LEFT_SOFT);
		expect(9);
	}

	/**
	 * Job 5 with job 16: new career with a multi-tap name, the grid, a won match saves and leads to
	 * the next face-off, the career continues from the record, the erase prompt, then the ladder to
	 * the finale, the high-score table and the credits.
	 */
	@Test
	public void job05Career() throws Exception {
		menu();
		Game.press(Game.DOWN, Game.FIRE);
		expect(11);
		Game.press(Game.FIRE);
		expect(24);
		Game.press(KEY_2, KEY_2, KEY_6, KEY_6, KEY_6, KEY_2, KEY_2);
		Thread.sleep(1200);
		Game.press(Game.RIGHT_SOFT);
		expect(48);
		assertEquals("BOB", Game.get("playerName"));
		// Right from cell 2 steps over the locked cell 3.
		Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT);
		assertEquals(4, Game.getInt("selectedIndex"));
		Game.press(Game.FIRE);
		expect(49);
		assertArrayEquals(new int[] { 0, 6, 1, 2, 5, 3, 7 }, (int[]) Game.get("opponentLadder"));
		cheatMatch(true);
		assertEquals("next face-off", 49, advance(49, 9));
		assertEquals(1, Game.getInt("ladderPos"));
		Game.press(Game.LEFT_SOFT);
		expect(11);
		Game.press(Game.LEFT_SOFT);
		expect(9);
		Game.press(Game.DOWN, Game.FIRE);
		expect(11);
		// New asks before erasing the saved career; no keeps it.
		Game.press(Game.DOWN, Game.FIRE);
		expect(35);
		Game.press(Game.LEFT_SOFT);
		expect(11);
		Game.press(Game.FIRE);
		expect(6);
		assertEquals("second opponent", 6, Game.getInt("currentIndex"));
		for (int i = 1; i < 7; i++) {
			cheatMatch(true);
			if (i < 6) {
				advance(49);
				assertEquals(i + 1, Game.getInt("ladderPos"));
			}
		}
		advance(33);
		expect(23);
		Game.press(Game.FIRE);
		expect(15);
		Game.press(Game.LEFT_SOFT);
		advance(9);
	}

	/** Job 10: the career's result is in the table read from the saved status. */
	@Test
	public void job10HighScores() throws Exception {
		menu();
		Game.press(Game.DOWN, Game.FIRE);
		expect(11);
		Game.press(Game.UP, Game.FIRE);
		expect(23);
		Thread.sleep(300);
		assertEquals("BOB   ", ((String[]) Game.get("tableNames"))[0]);
		assertEquals("seven wins of 40", 280, ((int[]) Game.get("tablePoints"))[0]);
		Game.press(Game.LEFT_SOFT);
		expect(11);
		Game.press(Game.LEFT_SOFT);
		expect(9);
	}
}
