import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Menu jobs of shared/JOBS.md (1 start, 2 main menu, 9 time limit, 11 help, 12 options, 14 about,
 * 18 debug cheat), played with keys from the main menu. One game per class: every test starts and
 * ends on the main menu; the tests that need a running round come last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

	private static void menu() throws Exception {
		if (Game.midlet == null) {
			Game.toMainMenu();
		}
		// after a failed test: back out of menus
		for (int i = 0; i < 4 && !Game.waitScreen(9, 3000); i++) {
			Game.press(Game.LEFT_SOFT);
		}
		assertTrue("not on the main menu", Game.waitScreen(9, 20000));
	}

	private static void expect(int screen) throws Exception {
		assertTrue("expected screen " + screen + ", on " + Game.getInt("currentScreen"), Game.waitScreen(screen, 20000));
	}

	/** Presses FIRE while the screen is one of the given ones; stops on any other screen. */
	private static void fireWhile(int... screens) throws Exception {
		for (int n = 0; n < 60; n++) {
			int s = Game.getInt("currentScreen");
			boolean on = false;
			for (int i = 0; i < screens.length; i++) {
				on |= s == screens[i];
			}
			if (!on) {
				return;
			}
			Game.press(Game.FIRE);
		}
	}

	/** Practice, numbers, first opponent, time limit slow: the round starts (50). */
	private static void startPracticeNumbers() throws Exception {
		Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
		expect(10);
		Game.press(Game.FIRE);
		expect(48);
		Game.press(Game.FIRE);
		expect(49);
		Game.press(Game.FIRE);
		expect(20);
		Game.press(Game.FIRE);
		expect(50);
	}

	/** Pause menu (32) item "main menu", confirmed: back to the main menu. */
	private static void pauseToMenu() throws Exception {
		expect(32);
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
		expect(16);
		Game.press(Game.RIGHT_SOFT);
		expect(9);
	}

	private static boolean canRestart() throws Exception {
		Field f = Game.canvasClass.getDeclaredField("canRestart");
		f.setAccessible(true);
		return f.getBoolean(Game.canvas());
	}

	@Test
	public void job01_startLoadsDataAndReachesMainMenu() throws Exception {
		menu();
		assertEquals("left soft key at the sound prompt: sound off", Boolean.FALSE, Game.get("optionOn"));
		assertEquals(297, ((String[]) Game.get("messages")).length);
		assertNotNull(Game.get("textFont"));
		assertNotNull(Game.get("cardSprites"));
		assertNotNull(Game.get("frameSprite"));
		// the last loading step sets up the score table and reads the saved status
		assertEquals(-1, ((byte[][]) Game.get("scoreRows"))[0][0]);
	}

	@Test
	public void job02_mainMenuMovesOverItsItems() throws Exception {
		menu();
		assertArrayEquals(new int[] { 20, 3, 2, 4, 6, 5, 7, 8 }, (int[]) Game.get("lastMenu"));
		for (int i = 1; i <= 8; i++) {
			Game.press(Game.DOWN);
			assertEquals(i % 8, Game.getInt("selectedIndex"));
		}
		Game.press(Game.UP);
		assertEquals(7, Game.getInt("selectedIndex"));
		Game.press(Game.UP, Game.UP, Game.UP, Game.UP, Game.FIRE); // item 3: help
		expect(12);
		Game.press(Game.LEFT_SOFT);
		expect(9);
	}

	@Test
	public void job09_timeLimitIsKept() throws Exception {
		menu();
		Game.press(Game.DOWN, Game.FIRE);
		expect(11);
		Game.press(Game.DOWN, Game.FIRE); // career menu item 2: time limit
		expect(20);
		Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
		expect(11);
		assertEquals(5, Game.getInt("timeLimitSetting"));
		Game.press(Game.DOWN, Game.FIRE);
		expect(20);
		assertEquals("the chosen limit is shown again", 2, Game.getInt("selectedIndex"));
		Game.press(Game.UP, Game.UP, Game.FIRE);
		expect(11);
		assertEquals(3, Game.getInt("timeLimitSetting"));
		Game.press(Game.LEFT_SOFT);
		expect(9);
	}

	@Test
	public void job11_helpRulesAndControls() throws Exception {
		menu();
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
		expect(12);
		Game.press(Game.FIRE);
		expect(21);
		Game.press(Game.RIGHT_SOFT);
		assertEquals("next round type", 1, Game.getInt("helpSection"));
		Game.press(Game.DOWN, Game.UP);
		assertEquals(0, Game.getInt("scrollOffset"));
		Game.press(Game.LEFT_SOFT);
		expect(12);
		Game.press(Game.DOWN, Game.FIRE);
		expect(22);
		assertEquals(0, Game.getInt("helpSection"));
		Game.press(Game.LEFT_SOFT);
		expect(12);
		Game.press(Game.LEFT_SOFT);
		expect(9);
	}

	@Test
	public void job12_optionsSoundAndResetData() throws Exception {
		menu();
		// a career with a name, saved when the first match starts
		Game.press(Game.DOWN, Game.FIRE);
		expect(11);
		Game.press(Game.FIRE);
		expect(24);
		Game.press(50, 51, 52);
		Thread.sleep(1300);
		Game.press(Game.RIGHT_SOFT);
		expect(48);
		Game.press(Game.FIRE);
		expect(49);
		Game.press(Game.FIRE);
		expect(79);
		Game.press(Game.FIRE);
		expect(50);
		Game.press(Game.LEFT_SOFT);
		pauseToMenu();
		assertEquals("ADG", ((String) Game.get("playerName")).trim());

		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
		expect(14);
		boolean sound = ((Boolean) Game.get("optionOn")).booleanValue();
		Game.press(Game.FIRE);
		assertEquals(!sound, ((Boolean) Game.get("optionOn")).booleanValue());
		Game.press(Game.DOWN, Game.FIRE);
		expect(35);
		Game.press(Game.RIGHT_SOFT);
		expect(14);
		assertEquals("", Game.get("playerName"));
		assertEquals(-1, ((byte[][]) Game.get("scoreRows"))[0][0]);
		// the saved status read back holds no name
		Game.call("accessRecordStore", new Class[] { boolean.class }, new Object[] { Boolean.FALSE });
		assertEquals('#', ((String) Game.get("playerName")).charAt(1));
		assertEquals(-1, ((byte[][]) Game.get("scoreRows"))[0][0]);
		Game.press(Game.LEFT_SOFT);
		expect(9);
	}

	@Test
	public void job14_aboutScrollsWithVersionThenReturns() throws Exception {
		menu();
		Game.press(Game.UP, Game.UP, Game.FIRE);
		expect(15);
		Thread.sleep(500);
		String[] lines = (String[]) Game.get("aboutLines");
		assertEquals("VERSION ", lines[8]); // drawn with the JAD's MIDlet-Version appended
		assertEquals("1.0.0", Game.midlet.getAppProperty("MIDlet-Version"));
		int y = Game.getInt("layoutX");
		Thread.sleep(1000);
		assertTrue("scrolls", Game.getInt("layoutX") < y);
		assertTrue("returns to the menu at the end", Game.waitScreen(9, 40000));
		// lines are drawn 14 px apart: the last of the 127 has scrolled through the window (y 30 to 174)
		assertTrue("last line shown", Game.getInt("layoutX") + 126 * 14 < 30);
	}

	@Test
	public void job18_cheatCodeOpensCheatMenu() throws Exception {
		menu();
		assertTrue(!canRestart());
		Game.press(Game.STAR, '1', '9', '7', '3', Game.POUND);
		assertTrue("cheat code turns canRestart on", canRestart());
		startPracticeNumbers();
		fireWhile(50, 51, 52, 53, 54, 80, 55);
		expect(56);
		Game.press(Game.STAR);
		expect(81);
		Game.press(Game.LEFT_SOFT);
		expect(56);
		Game.press(Game.STAR);
		expect(81);
		Game.press(Game.FIRE); // player wins: a 40-point lead ends the practice
		expect(78);
		int[] total = (int[]) Game.get("totalPoints");
		assertEquals(40, total[0] - total[1]);
		fireWhile(78);
		expect(9);
	}

	@Test
	public void pause_job11HelpFromPauseMenu() throws Exception {
		menu();
		startPracticeNumbers();
		Game.notify("hideNotify");
		expect(32);
		Game.notify("showNotify");
		Game.press(Game.DOWN, Game.FIRE);
		expect(28);
		Game.press(Game.FIRE);
		expect(21);
		Game.press(Game.LEFT_SOFT);
		expect(28);
		Game.press(Game.DOWN, Game.FIRE);
		expect(22);
		Game.press(Game.LEFT_SOFT);
		expect(28);
		Game.press(Game.LEFT_SOFT);
		pauseToMenu();
	}
}
