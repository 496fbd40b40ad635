import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside more-games portal's banner component, which no registry serves: it
 * keeps the MIDlet and reports the portal as enabled, so the main menu shows its More games item.
 */
public final class AdBanner {

	public static boolean enabled = true;
	public static MIDlet midlet;

	public static void init(MIDlet m) {
		midlet = m;
	}
}
