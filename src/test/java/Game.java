import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GloftCTDN once per test JVM in MicroEmulator's headless host, through the emulator's
 * MIDlet class loader and the project's JAD, with an in-memory record store, and reaches the
 * game's state through that loader.
 */
public final class Game {

	/** Device key codes that mapKeyCode turns into the game's action codes 13 to 19. */
	public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, LEFT_SOFT = -21,
			RIGHT_SOFT = -22, STAR = 42, POUND = 35;

	public static MIDlet midlet;
	public static Class canvasClass;

	private Game() {
	}

	public static synchronized void start() throws Exception {
		if (midlet != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclasspath", "target/classes", "--propertiesjad",
				"GloftCTDN.jad", "GloftCTDN" });
		for (int i = 0; i < 100 && midlet == null; i++) {
			midlet = MIDletBridge.getCurrentMIDlet();
			Thread.sleep(100);
		}
		canvasClass = midlet.getClass().getClassLoader().loadClass("GameCanvas");
	}

	public static Object canvas() throws Exception {
		return midlet.getClass().getField("gameCanvas").get(null);
	}

	public static Object get(String name) throws Exception {
		return field(name).get(null);
	}

	public static int getInt(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	public static void set(String name, Object value) throws Exception {
		field(name).set(null, value);
	}

	private static Field field(String name) throws Exception {
		Field f = canvasClass.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Calls a declared method of GameCanvas (static, or on the canvas). */
	public static Object call(String name, Class[] types, Object[] args) throws Exception {
		Method m = canvasClass.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : canvas(), args);
	}

	/** Presses device keys in turn as the platform would, each past the 300 ms debounce of the menus. */
	public static void press(int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			Thread.sleep(350);
			key(canvas(), "keyPressed", codes[i]);
			key(canvas(), "keyReleased", codes[i]);
		}
	}

	/** Sends one key event ("keyPressed" or "keyReleased") to a canvas. */
	public static void key(Object canvas, String event, int code) throws Exception {
		canvas.getClass().getMethod(event, new Class[] { int.class }).invoke(canvas,
				new Object[] { new Integer(code) });
	}

	public static void notify(String hideOrShow) throws Exception {
		canvas().getClass().getMethod(hideOrShow, new Class[0]).invoke(canvas(), new Object[0]);
	}

	/** Waits until currentScreen is the given screen; false after the time-out. */
	public static boolean waitScreen(int screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (getInt("currentScreen") == screen) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** From the start: the sound prompt (sound off), the title, then the main menu. */
	public static void toMainMenu() throws Exception {
		start();
		if (!waitScreen(4, 60000)) {
			throw new AssertionError("no sound prompt, screen " + getInt("currentScreen"));
		}
		press(LEFT_SOFT);
		waitScreen(7, 10000);
		while (getInt("currentScreen") != 9) {
			press(FIRE);
			Thread.sleep(200);
		}
	}
}
