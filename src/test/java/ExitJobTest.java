import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 17 of shared/JOBS.md: main menu item Exit, the confirmation (16), then the game loop ends
 * and the MIDlet is destroyed. In its own class (own JVM), since the game is gone afterwards.
 */
public class ExitJobTest {

	@Test
	public void job17_exitEndsLoopAndDestroysMidlet() throws Exception {
		Game.toMainMenu();
		Game.press(Game.UP); // last item: Exit
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(16, 5000));
		Game.press(Game.LEFT_SOFT); // "no" goes back
		assertTrue(Game.waitScreen(9, 5000));
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(16, 5000));
		Class midletClass = Game.midlet.getClass();
		Game.press(Game.RIGHT_SOFT); // "yes"
		assertEquals(Boolean.FALSE, Game.get("gameLoopRunning"));
		Object destroyed = null;
		for (int i = 0; i < 50; i++) {
			destroyed = midletClass.getField("midlet").get(null);
			if (destroyed == null) {
				break;
			}
			Thread.sleep(100);
		}
		assertNull("destroyApp ran when the loop ended", destroyed);
	}
}
