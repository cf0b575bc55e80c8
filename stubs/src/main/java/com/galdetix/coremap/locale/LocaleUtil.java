// Stand-in for the host's locale helper (coremap LocaleUtil).
package com.galdetix.coremap.locale;

import java.util.Locale;

public class LocaleUtil {

    public static final Locale US = Locale.US;

    public static Locale getCurrent() {
        return Locale.getDefault();
    }
}
