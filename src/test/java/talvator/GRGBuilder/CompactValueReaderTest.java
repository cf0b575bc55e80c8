package talvator.GRGBuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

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
        assertEquals(6, map.getSize());
        assertEquals("[\"count\", \"list\", \"name\", \"on\", \"raw\", \"scale\"]", map.keys().toString());
        assertEquals("grid", map.getByKey("name").asString());
        assertEquals(300, map.getByKey("count").asInt());
        assertEquals(2.5, map.getByKey("scale").asDouble(), 0);
        assertTrue(map.getByKey("on").asBool());
        assertArrayEquals(new byte[]{1, 2, 3}, map.getByKey("raw").asBlob().toByteArray());
        CompactValueReader.UntypedVector list = map.getByKey("list").asVector();
        assertEquals(2, list.getSize());
        assertEquals(-1, list.refAt(0).asLong());
        assertEquals(70000, list.refAt(1).asInt());
        assertTrue(map.getByKey("missing").isNull());
    }

    @Test
    public void readsADirectBuffer() {
        ByteBuffer heap = sample();
        ByteBuffer direct = ByteBuffer.allocateDirect(heap.limit());
        direct.put(heap).flip();
        CompactValueReader.ValueMap map = CompactValueReader.readRootBuffer(direct).asMap();
        assertEquals("grid", map.getByKey("name").asString());
        assertEquals(70000, map.getByKey("list").asVector().refAt(1).asInt());
    }
}
