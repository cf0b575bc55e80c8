// Stand-in for the host's math helpers (com.galdetix.math c): the least and greatest of three.
package com.galdetix.math;

public class c {

    public static double a(double x, double y, double z) {
        return Math.min(x, Math.min(y, z));
    }

    public static double b(double x, double y, double z) {
        return Math.max(x, Math.max(y, z));
    }
}
