import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the outside more-games portal's menu: a plain screen. Back (26) closes it; select
 * (25) hands back the JAD's URL-IGE link for the game to open.
 */
public final class MoreGamesMenu {

	public static String url;

	/** Takes one of the portal's key codes (0 none); returns true once the portal is closed. */
	public static boolean shouldShow(int key) {
		if (key == 25) {
			url = AdBanner.midlet.getAppProperty("URL-IGE");
		}
		return key == 26;
	}

	public static void draw(Graphics g) {
		g.setClip(0, 0, 176, 204);
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 204);
		g.setColor(0xFFFFFF);
		g.drawString("More games", 88, 90, Graphics.TOP | Graphics.HCENTER);
	}
}
