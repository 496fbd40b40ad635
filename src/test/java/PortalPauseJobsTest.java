import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Jobs 13 (more games) and 15 (pause and resume), played with keys on one game: each test starts
 * and ends on the main menu (9). The game-ending link of job 13 is in PortalLinkJobsTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalPauseJobsTest {

	/** The text of every message the headless emulator shows, where its platformRequest lands. */
	static final List<String> MESSAGES = new Vector<String>();

	static {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				MESSAGES.add(text);
			}
		});
	}

	/** The main menu: from the start for the first test, then where the last test left it. */
	static void toMenu() throws Exception {
		if (Game.midlet == null) {
			Game.toMainMenu();
		}
		assertTrue(Game.waitScreen(9, 10000));
	}

	/**
	 * Holds a key until a frame has read it, as a player's press lasts: screen 13 reads the key in
	 * its frame, not on the key event, and a release clears it.
	 */
	static void hold(int code) throws Exception {
		// The canvas is kept: a press that ends the game drops GloftCTDN.gameCanvas before the release.
		Object canvas = Game.canvas();
		Thread.sleep(350);
		Game.key(canvas, "keyPressed", code);
		for (int i = 0; i < 60 && Game.getInt("keyCode") != -1; i++) {
			Thread.sleep(50);
		}
		Game.key(canvas, "keyReleased", code);
	}

	static void pressAll(int code, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			Game.press(code);
		}
	}

	static boolean waitMessage(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (int j = 0; j < MESSAGES.size(); j++) {
				if (((String) MESSAGES.get(j)).indexOf(text) >= 0) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Job 13: More games opens the portal (13); back from the left soft key returns to the menu. */
	@Test
	public void job13MoreGamesOpensAndClosesThePortal() throws Exception {
		toMenu();
		// A quick match looked at and left first: closing the portal must still reach the menu.
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(49, 5000));
		Game.press(Game.LEFT_SOFT);
		assertTrue(Game.waitScreen(9, 5000));
		pressAll(Game.DOWN, 4);
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(13, 5000));
		hold(Game.LEFT_SOFT);
		boolean menu = Game.waitScreen(9, 15000);
		assertTrue("portal closed to the main menu, screen " + Game.getInt("currentScreen"), menu);
	}

	/**
	 * Job 13: a locked character (cell 3 of the grid, 48) hands the JAD's URL-IGE to the platform
	 * and the game goes on. No key reaches a locked cell (moves step over them), so the cursor is
	 * placed on it.
	 */
	@Test
	public void job13LockedCharacterOpensUrlIge() throws Exception {
		toMenu();
		pressAll(Game.DOWN, 2);
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(10, 5000));
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(48, 5000));
		// The grid's first frame puts the cursor on cell 0.
		Thread.sleep(500);
		MESSAGES.clear();
		Game.set("selectedIndex", new Integer(3));
		Game.press(Game.FIRE);
		assertTrue(waitMessage("http://localhost:8080/"));
		assertEquals(48, Game.getInt("currentScreen"));
		Game.press(Game.LEFT_SOFT);
		assertTrue(Game.waitScreen(10, 5000));
		Game.press(Game.LEFT_SOFT);
	}

	/**
	 * Job 15: hiding the game during a round opens the pause menu (32); after showNotify its items
	 * work: help, sound, resume (the round goes on), and main menu with its confirmation.
	 */
	@Test
	public void job15PauseMenuDuringARound() throws Exception {
		toMenu();
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(49, 5000));
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(50, 20000));
		Game.notify("hideNotify");
		assertEquals(32, Game.getInt("currentScreen"));
		Game.notify("showNotify");
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertTrue("the pause menu answers after showNotify", Game.waitScreen(28, 3000));
		Game.press(Game.LEFT_SOFT);
		assertTrue(Game.waitScreen(32, 3000));
		boolean sound = ((Boolean) Game.get("optionOn")).booleanValue();
		pressAll(Game.DOWN, 2);
		Game.press(Game.FIRE);
		Thread.sleep(300);
		assertEquals(!sound, ((Boolean) Game.get("optionOn")).booleanValue());
		pressAll(Game.UP, 2);
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(50, 3000));
		assertTrue("the round goes on after resume", Game.waitScreen(51, 15000));
		Game.notify("hideNotify");
		assertEquals(32, Game.getInt("currentScreen"));
		Game.notify("showNotify");
		pressAll(Game.DOWN, 3);
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(16, 3000));
		Game.press(Game.RIGHT_SOFT);
		boolean menu = Game.waitScreen(9, 15000);
		assertTrue("main menu from the pause menu, screen " + Game.getInt("currentScreen"), menu);
	}
}
