// Stand-in for the host's clock (coremap CoordinatedTime): the system clock.
package com.galdetix.coremap.maps.time;

import java.util.Date;

public class CoordinatedTime {

    public static Date currentDate() {
        return new Date();
    }
}
