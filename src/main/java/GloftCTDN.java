/*
 * MIDlet entry point that builds and starts a single GameCanvas on first start, shows it on every
 * start, and forwards pauses to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftCTDN extends MIDlet {

	public static GloftCTDN midlet;
	public static GameCanvas gameCanvas;

	public void startApp() {
		if (null == midlet) {
			midlet = this;
		}
		// startApp runs again on resume, so the canvas and game start only once.
		if (null == gameCanvas) {
			gameCanvas = new GameCanvas();
			gameCanvas.startGame();
		}
		Display.getDisplay(this).setCurrent(gameCanvas);
	}

	public void pauseApp() {
		gameCanvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
		gameCanvas = null;
		midlet = null;
	}

}
