package talvator.GRGBuilder;

import com.google.flatbuffers.ArrayReadWriteBuf;

/**
 * Reads the first limit bytes of an array.
 */
public class ArrayReadBuffer extends ArrayReadWriteBuf implements ReadBuffer {
    public ArrayReadBuffer(byte[] data, int limit) {
        super(data, limit);
    }
}
