/**
 * Global mutable settings with their default values.
 */
public final class ConfigDefaults {

    /**
     * Each field here is public, static and non-final, so any code can overwrite it at run time;
     * these values are only the starting state set at class initialization.
     */
    public static boolean flagAlpha = true;
    public static int limitAlpha = 2;
    public static int counter = 0;

    public static boolean flagBeta = true;
    public static boolean flagGamma = true;
    public static boolean flagDelta = false;
    public static boolean flagEpsilon = true;
    /**
     * Starts at 2 like limitAlpha, but is a separate field.
     */
    public static int limitGamma = 2;

    public static boolean flagZeta = true;
    public static boolean flagEta = true;
    public static boolean flagTheta = true;
    /**
     * Unlike the three flags above, flagIota through flagNu all start false.
     */
    public static boolean flagIota = false;
    public static boolean flagKappa = false;
    public static boolean flagLambda = false;
    public static boolean flagMu = false;
    public static boolean flagNu = false;
}
