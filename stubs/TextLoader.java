/**
 * Stand-in for the outside more-games portal's text loader: the game reads nothing it would keep.
 */
public final class TextLoader {

	public static void load(String text, int flags) {
	}
}
