package talvator.GRGBuilder;

import com.google.flatbuffers.ReadBuf;

/**
 * Little-endian reads from a byte buffer, as FlatBuffers' ReadBuf does them.
 */
public interface ReadBuffer extends ReadBuf {
}
