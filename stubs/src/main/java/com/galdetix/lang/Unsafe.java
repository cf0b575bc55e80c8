// Stand-in for the host's direct-memory helper (com.galdetix.lang Unsafe): direct buffers from
// the JVM, freed by the garbage collector.
package com.galdetix.lang;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Unsafe {

    public static ByteBuffer a(int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

    /** Releases a buffer from a(int); the garbage collector frees its memory. */
    public static void a(ByteBuffer buffer) {
        buffer.clear();
    }
}
