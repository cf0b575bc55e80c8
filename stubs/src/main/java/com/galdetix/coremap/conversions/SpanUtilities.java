// Stand-in for the host's length conversion (coremap SpanUtilities).
package com.galdetix.coremap.conversions;

public class SpanUtilities {

    /** Converts a length between units. A missing (null) unit leaves the value as it is. */
    public static double convert(double value, Span from, Span to) {
        if (from == null || to == null)
            return value;
        return value * from.metres / to.metres;
    }
}
