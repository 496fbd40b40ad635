import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 7 (letters round) and 8 (conundrum), played through Practice with keys only, and the rules
 * they rest on: the word check against the dictionary and the letters scoring.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LettersJobsTest {

	private static boolean started;

	/** Starts the game to its main menu once for the class; true if it was started here. */
	private static boolean start() throws Exception {
		if (started) {
			return false;
		}
		started = true;
		Game.toMainMenu();
		return true;
	}

	/** The main menu: from the start the first time, later through the pause menu's "main menu". */
	private static void menu() throws Exception {
		if (start()) {
			return;
		}
		// pause menu (32), its "main menu" item (3), the confirmation (16) answered yes
		for (int i = 0; i < 3 && Game.getInt("currentScreen") != 9; i++) {
			Game.press(Game.LEFT_SOFT);
			if (Game.waitScreen(32, 3000)) {
				Game.press(Game.DOWN);
				Game.press(Game.DOWN);
				Game.press(Game.DOWN);
				Game.press(Game.FIRE);
				Game.waitScreen(16, 3000);
				Game.press(Game.RIGHT_SOFT);
				Game.waitScreen(9, 20000);
			}
		}
		assertEquals(9, Game.getInt("currentScreen"));
	}

	/** Practice (main menu item 2), round type row, first opponent, face-off, first time limit. */
	private static void practice(int row) throws Exception {
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(10, 5000));
		for (int i = 0; i < row; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(48, 5000));
		assertEquals(row + 1, Game.getInt("roundType"));
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(49, 5000));
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(20, 5000));
		Game.press(Game.FIRE);
	}

	/** Presses fire (skipping the texts) until the screen is reached. */
	private static void fireUntil(int screen, int maxPresses) throws Exception {
		for (int i = 0; i < maxPresses && Game.getInt("currentScreen") != screen; i++) {
			Game.press(Game.FIRE);
		}
		assertEquals(screen, Game.getInt("currentScreen"));
	}

	/** Screen 64: moves the cursor over the free letters and places each letter of the word. */
	private static void type(String word) throws Exception {
		for (int j = 0; j < word.length(); j++) {
			String letters = (String) Game.get("alphabet");
			boolean[] free = (boolean[]) Game.get("letterUsed");
			int at = Game.getInt("animFrame");
			int right = 0;
			for (int p = at; letters.charAt(p) != word.charAt(j) || !free[p]; p = (p + 1) % 9) {
				if (free[p]) {
					right++;
				}
			}
			int left = 0;
			for (int p = at; letters.charAt(p) != word.charAt(j) || !free[p]; p = (p + 8) % 9) {
				if (free[p]) {
					left++;
				}
			}
			for (int k = 0; k < Math.min(left, right); k++) {
				Game.press(left < right ? Game.LEFT : Game.RIGHT);
			}
			Game.press(Game.FIRE);
		}
		assertEquals(word, Game.get("enteredText"));
		// right soft key opens the prompt, up selects its confirming option, fire submits
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(66, 5000));
	}

	/** Presses fire through the checking texts to the scores (68); the round's points are added. */
	private static void fireUntilPoints(int points) throws Exception {
		fireUntil(68, 60);
		for (int i = 0; i < 30 && ((int[]) Game.get("totalPoints"))[0] != points; i++) {
			Thread.sleep(100);
		}
		assertEquals(points, ((int[]) Game.get("totalPoints"))[0]);
	}

	private static Object instance(String name) throws Exception {
		java.lang.reflect.Field f = Game.canvasClass.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Game.canvas());
	}

	private static boolean vowel(char c) {
		return "aeiou".indexOf(c) >= 0;
	}

	@Test
	public void job7LettersRound() throws Exception {
		menu();
		practice(1);
		fireUntil(63, 40);
		String picks = "VCVCVCVCC";
		for (int i = 0; i < 9; i++) {
			Game.press(picks.charAt(i) == 'V' ? Game.LEFT : Game.RIGHT);
			if (i == 0) {
				// the vowel key again, past the key debounce, before the first tile has landed
				for (int t = 0; t < 100 && ((int[]) instance("choiceIndices"))[0] == 2; t++) {
					Thread.sleep(5);
				}
				Game.set("lastKeyTime", new Long(0));
				Game.key(Game.canvas(), "keyPressed", Game.LEFT);
				Game.key(Game.canvas(), "keyReleased", Game.LEFT);
			}
			for (int t = 0; t < 50 && ((int[]) Game.get("counters"))[0] <= i; t++) {
				Thread.sleep(100);
			}
			if (i == 0) {
				assertEquals("one vowel placed, counted once", 1, ((Integer) instance("colOffset")).intValue());
			}
		}
		assertTrue(Game.waitScreen(64, 10000));
		String letters = (String) Game.get("alphabet");
		for (int i = 0; i < 9; i++) {
			assertEquals(letters, picks.charAt(i) == 'V', vowel(letters.charAt(i)));
		}
		// the nine-letter word the letters come from is a dictionary word: 9 letters score 18
		type((String) Game.get("currentEntry"));
		fireUntilPoints(18);
		assertTrue(((Boolean) Game.get("answerIsCorrect")).booleanValue());
		assertTrue(((String) Game.get("acceptedText")).length() > 0);
	}

	@Test
	public void job8Conundrum() throws Exception {
		menu();
		practice(2);
		fireUntil(69, 40);
		Game.press(Game.FIRE);
		assertTrue(((Boolean) Game.get("clockStopped")).booleanValue());
		assertTrue(Game.waitScreen(64, 10000));
		type((String) Game.get("currentEntry"));
		fireUntilPoints(10);
		assertTrue(((Boolean) Game.get("answerIsCorrect")).booleanValue());
	}

	private static boolean valid(String word) throws Exception {
		return ((Boolean) Game.call("isValidWord", new Class[] { String.class }, new Object[] { word }))
				.booleanValue();
	}

	@Test
	public void ruleWordCheck() throws Exception {
		start();
		// the round's word lists as the letters round loads them, for dictionary entry 116
		Game.set("roundType", new Integer(2));
		Game.set("lastDictIndex", new Integer(116));
		Game.set("loadStep", new Integer(0));
		for (int i = 0; i < 3; i++) {
			Game.call("loadLevelData", new Class[0], new Object[0]);
		}
		assertEquals("dalliance", Game.get("currentEntry"));
		assertTrue(valid("dalliance"));
		assertTrue(valid("candle"));
		assertTrue(valid("ace"));
		assertTrue(valid("ad"));
		// a non-word from the offered letters, a word's prefix, a real word from letters not offered
		assertFalse(valid("tneld"));
		assertFalse(valid("cand"));
		assertFalse(valid("zebra"));
	}

	private static void score(String player, boolean playerOk, String cpu, boolean cpuOk) throws Exception {
		Game.set("roundType", new Integer(2));
		Game.set("enteredText", player);
		Game.set("acceptedText", cpu);
		Game.set("answerIsCorrect", Boolean.valueOf(playerOk));
		Game.set("cpuAnswerCorrect", Boolean.valueOf(cpuOk));
		Game.set("playerScores", new int[] { 0, 0 });
		Game.call("updateScores", new Class[0], new Object[0]);
	}

	@Test
	public void ruleLettersScoring() throws Exception {
		start();
		score("dalliance", true, "nice", true);
		assertEquals("[18, 0]", java.util.Arrays.toString((int[]) Game.get("playerScores")));
		score("candlea", false, "nice", true);
		assertEquals("[0, 4]", java.util.Arrays.toString((int[]) Game.get("playerScores")));
		score("deal", true, "dice", true);
		assertEquals("[4, 4]", java.util.Arrays.toString((int[]) Game.get("playerScores")));
	}
}
