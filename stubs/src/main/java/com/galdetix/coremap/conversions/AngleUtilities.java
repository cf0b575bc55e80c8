// Stand-in for the host's angle formatting (coremap AngleUtilities).
package com.galdetix.coremap.conversions;

import java.util.Locale;

public class AngleUtilities {

    /** The angle, given in "from" units, as a whole number of "to" units with their symbol. */
    public static String format(double value, Angle from, Angle to) {
        double converted = value / from.perCircle * to.perCircle;
        return String.format(Locale.US, "%.0f%s", converted, to.symbol);
    }
}
