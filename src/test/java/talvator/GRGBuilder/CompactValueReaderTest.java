/*
 * Builds FlexBuffers data with the FlatBuffers builder and reads it back with CompactValueReader,
 * from an array and from a direct buffer. It checks each value kind, key lookup and indirect
 * values. sample() writes a map holding a string, an int, a float, a bool, a blob and a two-int
 * vector, and two tests read it.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.flatbuffers.FlexBuffersBuilder;
import org.junit.Test;

public class CompactValueReaderTest {

    private static ByteBuffer sample() {
        FlexBuffersBuilder builder = new FlexBuffersBuilder();
        int map = builder.startMap();
        builder.putString("name", "grid");
        builder.putInt("count", 300);
        builder.putFloat("scale", 2.5);
        builder.putBoolean("on", true);
        builder.putBlob("raw", new byte[]{1, 2, 3});
        int vector = builder.startVector();
        builder.putInt(-1);
        builder.putInt(70000);
        builder.endVector("list", vector, false, false);
        builder.endMap(null, map);
        return builder.finish();
    }

    @Test
    public void readsAMapOfEveryKindOfValue() {
        ByteBuffer bytes = sample();
        CompactValueReader.ValueMap map = CompactValueReader.readRoot(
                new ArrayReadBuffer(bytes.array(), bytes.limit())).asMap();
        // Keys come back sorted, not in the order they were put.
        assertEquals(6, map.getSize());
        assertEquals("[\"count\", \"list\", \"name\", \"on\", \"raw\", \"scale\"]", map.keys().toString());
        assertEquals("grid", map.getByKey("name").asString());
        assertEquals(300, map.getByKey("count").asInt());
        assertEquals(2.5, map.getByKey("scale").asDouble(), 0);
        assertTrue(map.getByKey("on").asBool());
        assertArrayEquals(new byte[]{1, 2, 3}, map.getByKey("raw").asBlob().toByteArray());
        CompactValueReader.UntypedVector list = map.getByKey("list").asVector();
        assertEquals(2, list.getSize());
        // A small and a large int share one vector, so each element is read at the vector's width:
        // -1 as a long, 70000 as an int.
        assertEquals(-1, list.refAt(0).asLong());
        assertEquals(70000, list.refAt(1).asInt());
        // A key that is absent gives a null reference, not an exception.
        assertTrue(map.getByKey("missing").isNull());
    }

    @Test
    public void readsADirectBuffer() {
        // The same bytes copied into a direct buffer read the same through readRootBuffer.
        ByteBuffer heap = sample();
        ByteBuffer direct = ByteBuffer.allocateDirect(heap.limit());
        direct.put(heap).flip();
        CompactValueReader.ValueMap map = CompactValueReader.readRootBuffer(direct).asMap();
        assertEquals("grid", map.getByKey("name").asString());
        assertEquals(70000, map.getByKey("list").asVector().refAt(1).asInt());
    }

    @Test
    public void aKeyThatOnlyBeginsAStoredKeyIsNotFound() {
        FlexBuffersBuilder builder = new FlexBuffersBuilder();
        int map = builder.startMap();
        builder.putInt("abc", 1);
        builder.endMap(null, map);
        ByteBuffer bytes = builder.finish();
        CompactValueReader.ValueMap values = CompactValueReader.readRoot(
                new ArrayReadBuffer(bytes.array(), bytes.limit())).asMap();
        // The lookup must match whole keys: "ab" is a prefix of the stored "abc" and still finds
        // nothing.
        assertTrue(values.getByKey("ab").isNull());
        assertEquals(1, values.getByKey("abc").asInt());
    }

    @Test
    public void indirectValuesAreReadAtTheirOwnWidthBehindAOneByteSlot() {
        // Unsigned 258 in two bytes; the slot at 2 points back 2 bytes
        byte[] uint = {0x02, 0x01, 2, CompactValueReader.TYPE_INDIRECT_UINT << 2 | 1, 1};
        CompactValueReader.ValueRef value = CompactValueReader.readRoot(
                new ArrayReadBuffer(uint, uint.length));
        assertEquals(258, value.asInt());
        assertEquals(258, value.asLong());

        // A four-byte float 2.5 followed by a one-byte slot of 4 that points back to it. The type
        // byte gives the float's own width, and read as an unsigned long it is truncated to 2.
        ByteBuffer real = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).putFloat(2.5f)
                .put((byte) 4).put((byte) (CompactValueReader.TYPE_INDIRECT_FLOAT << 2 | 2))
                .put((byte) 1);
        assertEquals(2, CompactValueReader.readRoot(
                new ArrayReadBuffer(real.array(), 7)).asUnsignedLong());
    }
}
