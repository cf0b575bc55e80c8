/*
 * Checks the LZW decoder on a known sample, on a stream of a kind it does not support, and on an
 * output stream that fails when written to.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

public class LzwDecoderTest {
    // The LZW sample of the PDF reference: 45 45 45 45 45 65 45 45 45 66 with early change
    private static final byte[] SAMPLE = {(byte) 0x80, 0x0B, 0x60, 0x50, 0x22, 0x0C, 0x0C, (byte) 0x85, 0x01};

    @Test
    public void decodesTheSampleIncludingCodesNotYetInTheTable() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The sample holds a code that refers to the table entry being built at that moment, which
        // the decoder must handle.
        new LzwDecoder().decode(SAMPLE, out);
        assertEquals("-----A---B", out.toString());
    }

    @Test
    public void refusesTheOldFlavourAndWrapsWriteErrors() {
        try {
            // These three bytes are refused with a plain RuntimeException and not a
            // WrappedException.
            new LzwDecoder().decode(new byte[]{0, 1, 2}, new ByteArrayOutputStream());
            fail();
        } catch (RuntimeException e) {
            assertEquals("LZW flavour not supported.", e.getMessage());
        }
        IOException broken = new IOException("disk full");
        try {
            // The first write throws, and the decoder rethrows inside a WrappedException whose
            // cause is the same IOException.
            new LzwDecoder().decode(SAMPLE, new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    throw broken;
                }
            });
            fail();
        } catch (WrappedException e) {
            assertSame(broken, e.getCause());
        }
    }
}
