/*
 * Decodes LZW-compressed bytes into an OutputStream, reading codes of 9 to 12 bits
 * most-significant bit first. Codes 0-255 are literal bytes, 256 resets the table, 257 ends the
 * data, and new entries start at 258. decode resets all state, then loops: each code's bytes are
 * written and the previous entry plus one byte is added to the table. Running out of input reads
 * as code 257, so truncated data just ends the output. Stream write failures are rethrown as
 * WrappedException.
 */
package talvator.GRGBuilder;

import java.io.IOException;
import java.io.OutputStream;

public class LzwDecoder {
    /**
     * There are 8192 slots, rebuilt on every reset. Only indices below nextCode hold valid
     * entries.
     */
    byte[][] table;
    int inputPos;
    byte[] input;
    OutputStream output;
    int outCount;
    int nextCode;
    int codeSize;
    /**
     * New bytes are shifted in at the low end, and bitCount tells how many of the lowest bits are
     * still unread.
     */
    int bitBuffer;
    int bitCount;

    public LzwDecoder() {
        this.input = null;
        this.codeSize = 9;
        this.bitBuffer = 0;
        this.bitCount = 0;
    }

    /**
     * The width grows one code early. After storing code 510, nextCode is 511 and reads switch to
     * 10 bits; the same happens at 1023 for 11 bits and 2047 for 12 bits.
     */
    public void addEntry(final byte[] array) {
        this.table[this.nextCode++] = array;
        if (this.nextCode == 511) {
            this.codeSize = 10;
        }
        else if (this.nextCode == 1023) {
            this.codeSize = 11;
        }
        else if (this.nextCode == 2047) {
            this.codeSize = 12;
        }
    }

    /**
     * Follows the same width-growth rule as addEntry, but stores a new copy of array with b
     * appended.
     */
    public void addEntryWithByte(final byte[] array, final byte b) {
        final byte[] entry = new byte[array.length + 1];
        System.arraycopy(array, 0, entry, 0, array.length);
        entry[array.length] = b;
        this.table[this.nextCode++] = entry;
        if (this.nextCode == 511) {
            this.codeSize = 10;
        }
        else if (this.nextCode == 1023) {
            this.codeSize = 11;
        }
        else if (this.nextCode == 2047) {
            this.codeSize = 12;
        }
    }

    public byte[] appendByte(final byte[] array, final byte b) {
        final byte[] result = new byte[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = b;
        return result;
    }

    public void decode(final byte[] input, final OutputStream output) {
        // Input must hold at least two bytes. A leading 0x00 0x01 pair is rejected with a
        // RuntimeException.
        if (input[0] == 0 && input[1] == 1) {
            throw new RuntimeException(Messages.compose("lzw.flavour.not.supported"));
        }
        this.resetTable();
        this.input = input;
        this.output = output;
        this.inputPos = 0;
        this.outCount = 0;
        this.bitBuffer = 0;
        this.bitCount = 0;
        // previousCode is used as a table index for the first code that is not a reset.
        int previousCode = 0;
        while (true) {
            final int code = this.readCode();
            if (code == 257) {
                break;
            }
            // After a reset, the next code is written directly and becomes previousCode without
            // adding any entry. An immediate 257 ends decoding.
            if (code == 256) {
                this.resetTable();
                previousCode = this.readCode();
                if (previousCode == 257) {
                    break;
                }
                this.writeEntry(this.table[previousCode]);
            }
            else {
                // For a known code, its entry is written and previous entry + first byte of this
                // entry is added. For example, previous "A" and a code for "B" writes "B" and adds
                // "AB".
                if (code < this.nextCode) {
                    final byte[] entry = this.table[code];
                    this.writeEntry(entry);
                    this.addEntryWithByte(this.table[previousCode], entry[0]);
                }
                else {
                    // For a code not yet in the table, the entry is built as previous + its own
                    // first byte. For example, previous "AB" gives "ABA", which is both written
                    // and added.
                    byte[] entry = this.table[previousCode];
                    entry = this.appendByte(entry, entry[0]);
                    this.writeEntry(entry);
                    this.addEntry(entry);
                }
                previousCode = code;
            }
        }
    }

    /**
     * Reads one byte, plus a second when fewer than codeSize bits are buffered, then takes the top
     * codeSize valid bits. Precedence makes this (buffer >> (bitCount - codeSize)) & mask. For
     * example, from an empty buffer with 9-bit codes, two bytes give 16 bits; the code is bits
     * 15..7 and 7 bits remain.
     */
    public int readCode() {
        try {
            this.bitBuffer = ((this.bitBuffer << 8) | (this.input[this.inputPos++] & 0xFF));
            this.bitCount += 8;
            if (this.bitCount < this.codeSize) {
                this.bitBuffer = ((this.bitBuffer << 8) | (this.input[this.inputPos++] & 0xFF));
                this.bitCount += 8;
            }
            final int n = this.bitBuffer >> this.bitCount - this.codeSize & this.codeMasks[this.codeSize - 9];
            this.bitCount -= this.codeSize;
            return n;
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            // Reading past the end of input yields the end code 257, so decode stops.
            return 257;
        }
    }

    /**
     * Indexed by codeSize - 9, each mask holds 9, 10, 11 or 12 one-bits.
     */
    int[] codeMasks = { 511, 1023, 2047, 4095 };

    /**
     * Codes 0-255 map to their single byte. Slots 256 and 257 stay empty as control codes, so
     * nextCode starts at 258 and the width returns to 9.
     */
    public void resetTable() {
        this.table = new byte[8192][];
        for (int i = 0; i < 256; ++i) {
            (this.table[i] = new byte[1])[0] = (byte) i;
        }
        this.nextCode = 258;
        this.codeSize = 9;
    }

    /**
     * An IOException from the stream is rethrown unchecked as WrappedException, so decode need not
     * declare it.
     */
    public void writeEntry(final byte[] bytes) {
        try {
            this.output.write(bytes);
        }
        catch (IOException cause) {
            throw new WrappedException(cause);
        }
    }
}
