// Stand-in for the host's length units (coremap Span), with the size of each unit in metres.
package com.galdetix.coremap.conversions;

public enum Span {
    METER("meter", "meters", "m", 1.0),
    KILOMETER("kilometer", "kilometers", "km", 1000.0),
    FOOT("foot", "feet", "ft", 0.3048),
    YARD("yard", "yards", "yd", 0.9144),
    MILE("mile", "miles", "mi", 1609.344),
    NAUTICALMILE("nautical mile", "nautical miles", "nm", 1852.0);

    private final String singular;
    private final String plural;
    private final String abbrev;
    final double metres;

    Span(String singular, String plural, String abbrev, double metres) {
        this.singular = singular;
        this.plural = plural;
        this.abbrev = abbrev;
        this.metres = metres;
    }

    public String getSingular() {
        return singular;
    }

    public String getPlural() {
        return plural;
    }

    public String getAbbrev() {
        return abbrev;
    }

    /** The unit with this abbreviation, or null if there is none. */
    public static Span findFromAbbrev(String abbrev) {
        for (Span s : values())
            if (s.abbrev.equals(abbrev))
                return s;
        return null;
    }

    /** The unit with this plural name, or null if there is none. */
    public static Span findFromPluralName(String plural) {
        for (Span s : values())
            if (s.plural.equals(plural))
                return s;
        return null;
    }
}
