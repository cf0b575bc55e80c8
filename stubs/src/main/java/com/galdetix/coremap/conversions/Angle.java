// Stand-in for the host's angle units (coremap Angle): units per full circle and symbol.
package com.galdetix.coremap.conversions;

public enum Angle {
    DEGREE(360, "\u00b0"),
    MIL(6400, "mils");

    final double perCircle;
    final String symbol;

    Angle(double perCircle, String symbol) {
        this.perCircle = perCircle;
        this.symbol = symbol;
    }
}
