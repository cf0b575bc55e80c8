// Stand-in for the map host's number parsing helpers (atak.core.Ja): parse a value, or give the
// default when the text isn't a number.
package atak.core;

public class Ja {

    public static int d(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double b(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
