import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13, the link the portal hands back: it goes to platformRequest and the game ends. It
 * destroys the MIDlet, so it has a JVM of its own.
 */
public class PortalLinkJobsTest {

	@Test
	public void job13PortalLinkIsOpenedAndTheGameEnds() throws Exception {
		Game.toMainMenu();
		Class midletClass = Game.midlet.getClass();
		PortalPauseJobsTest.pressAll(Game.DOWN, 4);
		Game.press(Game.FIRE);
		assertTrue(Game.waitScreen(13, 5000));
		PortalPauseJobsTest.MESSAGES.clear();
		PortalPauseJobsTest.hold(Game.FIRE);
		// The headless emulator shows the requested URL as a message.
		assertTrue(PortalPauseJobsTest.waitMessage("http://localhost:8080/"));
		// destroyApp has run: it drops the MIDlet and its canvas.
		for (int i = 0; i < 40 && midletClass.getField("midlet").get(null) != null; i++) {
			Thread.sleep(50);
		}
		assertNull(midletClass.getField("midlet").get(null));
		assertNull(midletClass.getField("gameCanvas").get(null));
	}
}
