import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Jobs 3 (quick match) and 6 (numbers round), played with keys, and the numbers-round rules
 * (scoring, equation checks, target built from the cards) called on the game's own methods.
 */
public class NumbersJobsTest {

	private static boolean booted;

	/** The main menu: from the start the first time, later through the pause menu's main-menu item. */
	private static void mainMenu() throws Exception {
		if (!booted) {
			Game.toMainMenu();
			booted = true;
			return;
		}
		if (screen() == 9) {
			return;
		}
		if (screen() != 32) {
			// Back: from the face-off (49) straight to the menu, from a round to the pause menu.
			Game.press(Game.LEFT_SOFT);
			if (Game.waitScreen(9, 500)) {
				return;
			}
			assertTrue(Game.waitScreen(32, 5000));
		}
		while (Game.getInt("selectedIndex") != 3) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(16, 5000));
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitScreen(9, 30000));
	}

	private static int screen() throws Exception {
		return Game.getInt("currentScreen");
	}

	private static int[] ints(String name) throws Exception {
		return (int[]) Game.get(name);
	}

	private static Object field(String name) throws Exception {
		java.lang.reflect.Field f = Game.canvasClass.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : Game.canvas());
	}

	/** Presses a key a few frames later (past the debounce on 63), only if the screen is still s. */
	private static void press(int s, int code) throws Exception {
		Thread.sleep(s == 63 ? 350 : 250);
		if (screen() != s) {
			return;
		}
		Game.key(Game.canvas(), "keyPressed", code);
		Game.key(Game.canvas(), "keyReleased", code);
	}

	/** Moves the main-menu cursor to the item with this id and selects it. */
	private static void menuItem(int id) throws Exception {
		while (((int[]) Game.get("lastMenu"))[Game.getInt("selectedIndex")] != id) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
	}

	/** One player's move on a match screen: skips texts, takes random letters, submits at once. */
	private static void step(int s) throws Exception {
		switch (s) {
		case 6:
		case 8:
		case 39:
		case 66:
			Thread.sleep(100);
			break;
		case 63:
			press(s, Game.RIGHT_SOFT);
			Game.waitScreen(64, 15000);
			break;
		case 56:
		case 64:
			press(s, Game.RIGHT_SOFT);
			press(s, Game.UP);
			press(s, Game.FIRE);
			break;
		case 59:
		case 60:
		case 68:
			press(s, Game.RIGHT_SOFT);
			break;
		default:
			press(s, Game.FIRE);
		}
	}

	/** Plays on until the screen is reached; returns the screens seen. */
	private static Set play(int until, long millis) throws Exception {
		Set seen = new HashSet();
		long end = System.currentTimeMillis() + millis;
		int s;
		while ((s = screen()) != until) {
			assertTrue("stuck on screen " + s, System.currentTimeMillis() < end);
			seen.add(new Integer(s));
			step(s);
		}
		return seen;
	}

	@Test
	public void quickMatchPlaysEveryRoundAndReturnsToTheMenu() throws Exception {
		mainMenu();
		menuItem(20);
		assertTrue(Game.waitScreen(49, 5000));
		int opponent = Game.getInt("currentIndex");
		assertTrue(opponent >= 0 && opponent < 8 && opponent != Game.getInt("lastSelection"));
		Set seen = play(78, 20 * 60000);
		int[] rounds = { 49, 6, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 69 };
		for (int i = 0; i < rounds.length; i++) {
			assertTrue("screen " + rounds[i] + " not seen", seen.contains(new Integer(rounds[i])));
		}
		long end = System.currentTimeMillis() + 60000;
		while ((screen() == 78 || screen() == 8 || screen() == 39) && System.currentTimeMillis() < end) {
			step(screen());
		}
		assertEquals("after the match", 9, screen());
	}

	/** From the menu: practice (item 2), numbers, first opponent, face-off, first time limit, two large numbers. */
	private static void practiceNumbersRound() throws Exception {
		mainMenu();
		menuItem(2);
		assertTrue(Game.waitScreen(10, 5000));
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(48, 5000));
		assertEquals(1, Game.getInt("roundType"));
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(49, 5000));
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(20, 5000));
		Game.press(Game.FIRE);
		play(54, 60000);
		Thread.sleep(500);
		// The choice shows 4 - animTicks large numbers.
		while (Game.getInt("animTicks") != 2) {
			Game.press(Game.RIGHT);
		}
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		play(56, 30000);
		assertEquals(2, ((Integer) field("displayRound")).intValue());
	}

	/** A numbers round paused on its equations screen, where the round's data is loaded. */
	private static void pausedNumbersRound() throws Exception {
		if (booted && screen() == 32 && Game.getInt("lastGameScreen") == 56) {
			return;
		}
		practiceNumbersRound();
		Game.press(Game.LEFT_SOFT);
		assertTrue(Game.waitScreen(32, 5000));
	}

	@Test
	public void numbersRoundBuildsAnEquationAndScoresIt() throws Exception {
		practiceNumbersRound();
		int[] cards = ints("cardValues");
		int target = Game.getInt("baseScore");
		assertTrue(target >= 101 && target <= 999);
		for (int i = 0; i < 6; i++) {
			assertTrue(i < 2 ? cards[i] % 25 == 0 && cards[i] <= 100 : cards[i] >= 1 && cards[i] <= 10);
		}

		// Left card, '+', next card, then confirm.
		Game.press(Game.LEFT);
		Game.press(Game.LEFT);
		Game.press(Game.DOWN);
		Game.press(Game.RIGHT);
		Game.press(Game.DOWN);
		Game.press(Game.RIGHT);
		Game.press(Game.DOWN);
		int sum = cards[0] + cards[1];
		if (sum != target) {
			Game.press(Game.FIRE);
			assertEquals(sum, ints("cardValues")[6]);
			assertEquals(1, Game.getInt("equationCount"));
			assertFalse(((boolean[]) Game.get("letterUsed"))[0]);
			// Submit: right soft key, yes, confirm.
			Game.press(Game.RIGHT_SOFT);
			Game.press(Game.UP);
			Game.press(Game.FIRE);
		}
		assertTrue(Game.waitScreen(57, 5000));
		// The player's result is the available card nearest the target.
		int mine = Math.abs(ints("bestResult")[0] - target);
		for (int i = 2; i < 7; i++) {
			assertTrue(mine <= Math.abs(ints("cardValues")[i] - target));
		}
		int[] before = (int[]) ints("totalPoints").clone();
		assertTrue(Game.waitScreen(58, 15000));
		int[] points = ints("playerScores");
		assertEquals(mine == 0, points[0] == 10);
		assertEquals(before[0] + points[0], ints("totalPoints")[0]);
		assertEquals(before[1] + points[1], ints("totalPoints")[1]);
		Set seen = play(53, 60000);
		assertTrue(seen.contains(new Integer(59)) && seen.contains(new Integer(60)));
	}

	/** Scores of the numbers round: exact 10, the nearer within 5 gets 7, within 10 gets 5, a tie both. */
	@Test
	public void numbersScoringRule() throws Exception {
		pausedNumbersRound();
		int[][] cases = {
				// player, cpu, expected player, expected cpu (target 500)
				{ 500, 512, 10, 0 }, { 495, 510, 7, 0 }, { 490, 515, 5, 0 }, { 489, 520, 0, 0 },
				{ 520, 505, 0, 7 }, { 495, 505, 7, 7 }, { 508, 492, 5, 5 }, { 503, 500, 0, 10 } };
		for (int i = 0; i < cases.length; i++) {
			int[] c = cases[i];
			Game.call("resetGame", new Class[0], new Object[0]);
			Game.set("baseScore", new Integer(500));
			Game.set("answerStep", new Integer(c[1]));
			int[] cards = ints("cardValues");
			cards[0] = c[0];
			cards[1] = 1;
			Game.call("resetTurn", new Class[0], new Object[0]);
			assertEquals(c[0], ints("bestResult")[0]);
			Game.set("stage", new Integer(0));
			Game.set("redrawNeeded", Boolean.TRUE);
			Game.call("updateFrame", new Class[0], new Object[0]);
			int[] p = ints("playerScores");
			assertEquals("player " + c[0] + " cpu " + c[1], c[2], p[0]);
			assertEquals("player " + c[0] + " cpu " + c[1], c[3], p[1]);
		}
	}

	/** An operator is refused when the division is not exact or the product passes 9999. */
	@Test
	public void equationOperatorRule() throws Exception {
		mainMenu();
		Game.call("resetGame", new Class[0], new Object[0]);
		int[] cards = ints("cardValues");
		int[] values = { 7, 2, 100, 8, 75, 4, 200 };
		System.arraycopy(values, 0, cards, 0, 7);
		int[] ballot = ints("ballotIndex");
		boolean[] marks = (boolean[]) Game.get("flags3");
		Game.set("inputActive", Boolean.FALSE);
		Game.set("clockStopped", Boolean.FALSE);
		// left card, operator (0 '+', 1 '-', 2 '/', 3 '*'), right card, accepted
		int[][] cases = { { 0, 2, 1, 0 }, { 3, 2, 5, 1 }, { 1, 2, 3, 0 }, { 2, 3, 4, 1 }, { 6, 3, 2, 0 } };
		for (int i = 0; i < cases.length; i++) {
			int[] c = cases[i];
			ballot[0] = c[0];
			ballot[1] = c[1] - 1;
			ballot[2] = c[2];
			marks[0] = marks[2] = true;
			marks[1] = false;
			Game.set("animTicks", new Integer(1));
			Game.call("onKeyAction", new Class[] { int.class }, new Object[] { new Integer(14) });
			assertEquals(c[1], ballot[1]);
			assertEquals("case " + i, c[3] == 1, marks[1]);
		}
	}

	private static void setInstance(String name, int value) throws Exception {
		java.lang.reflect.Field f = Game.canvasClass.getDeclaredField(name);
		f.setAccessible(true);
		f.set(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : Game.canvas(), new Integer(value));
	}

	/** The target is built from the six cards: each step of the shown solution is right and ends on it. */
	@Test
	public void targetComesFromTheCards() throws Exception {
		pausedNumbersRound();
		for (int large = 1; large <= 4; large++) {
			Game.call("resetGame", new Class[0], new Object[0]);
			setInstance("displayRound", large);
			Game.call("generateNumbers", new Class[0], new Object[0]);
			int target = Game.getInt("baseScore");
			assertTrue(target >= 101 && target <= 999);
			String[] lines = (String[]) field("lines");
			int last = 0;
			for (int i = 0; i < lines.length; i++) {
				String[] t = lines[i].split(" ");
				int a = Integer.parseInt(t[0]), b = Integer.parseInt(t[2]);
				char op = t[1].charAt(0);
				last = Integer.parseInt(t[4]);
				assertEquals(lines[i], op == '+' ? a + b : op == '-' ? a - b : op == '*' ? a * b : a / b, last);
			}
			assertEquals(target, last);
		}
	}
}
