/**
 * Stand-in for the outside more-games portal's data: the NEW marker shows until the item is
 * visited.
 */
public final class GameData {

	public static boolean showMarker = true;
}
