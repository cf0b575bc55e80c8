package talvator.GRGBuilder;

import com.google.flatbuffers.ByteBufferReadWriteBuf;

import java.nio.ByteBuffer;

/**
 * Reads a ByteBuffer up to its limit.
 */
public class ByteBufferReadBuffer extends ByteBufferReadWriteBuf implements ReadBuffer {
    public ByteBufferReadBuffer(ByteBuffer buffer) {
        super(buffer);
    }
}
