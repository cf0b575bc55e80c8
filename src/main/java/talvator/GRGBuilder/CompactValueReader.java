/*
 * Reads a self-describing binary value tree in place from a ReadBuffer. readRoot takes the root's
 * width and packed type from the last two bytes and returns a ValueRef. Each ValueRef reads its
 * slot with one width and follows backward offsets through resolveIndirect to reach strings,
 * blobs, keys, vectors and maps, whose contents are read with a second width. Vectors and maps are
 * light views that read their size once and build a new ValueRef for each element on request. Key
 * lookups binary-search a map's sorted key vector, and the numeric accessors convert between the
 * stored kinds.
 */
package talvator.GRGBuilder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class CompactValueReader {
    /**
     * Type codes as held in the bits above the width code of a packed type byte. Codes 11 to 15
     * are variable-length typed vectors and 16 to 24 are two-, three- and four-element ones; 36
     * relates to 26 as 11 relates to 1.
     */
    public static final int TYPE_BOOL = 26;
    public static final int TYPE_VECTOR_BOOL = 36;
    public static final int TYPE_NULL = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_UINT = 2;
    public static final int TYPE_FLOAT = 3;
    public static final int TYPE_KEY = 4;
    public static final int TYPE_STRING = 5;
    public static final int TYPE_INDIRECT_INT = 6;
    public static final int TYPE_INDIRECT_UINT = 7;
    public static final int TYPE_INDIRECT_FLOAT = 8;
    public static final int TYPE_MAP = 9;
    public static final int TYPE_VECTOR = 10;
    public static final int TYPE_VECTOR_INT = 11;
    public static final int TYPE_VECTOR_UINT = 12;
    public static final int TYPE_VECTOR_FLOAT = 13;
    public static final int TYPE_VECTOR_KEY = 14;
    public static final int TYPE_VECTOR_STRING = 15;
    public static final int TYPE_VECTOR_INT2 = 16;
    public static final int TYPE_VECTOR_UINT2 = 17;
    public static final int TYPE_VECTOR_FLOAT2 = 18;
    public static final int TYPE_VECTOR_INT3 = 19;
    public static final int TYPE_VECTOR_UINT3 = 20;
    public static final int TYPE_VECTOR_FLOAT3 = 21;
    public static final int TYPE_VECTOR_INT4 = 22;
    public static final int TYPE_VECTOR_UINT4 = 23;
    public static final int TYPE_VECTOR_FLOAT4 = 24;
    public static final int TYPE_BLOB = 25;
    /**
     * A single zero byte with limit 1. The empty sentinels point into it, so one at offset 1 reads
     * its size from byte 0 and gets 0.
     */
    private static final ReadBuffer EMPTY_BUFFER = new ArrayReadBuffer(new byte[]{0}, 1);

    /**
     * A run of bytes starting at offset, whose length is the unsigned value stored in the
     * byteWidth bytes just before it.
     */
    public static class BlobValue extends SizedRef {
        static final BlobValue EMPTY = new BlobValue(CompactValueReader.EMPTY_BUFFER, 1, 1);

        BlobValue(ReadBuffer buffer, int offset, int byteWidth) {
            super(buffer, offset, byteWidth);
        }

        public static BlobValue empty() {
            return EMPTY;
        }

        @Override
        public StringBuilder appendTo(StringBuilder sb) {
            // The bytes are decoded through getString and wrapped in double quotes here, while
            // toString returns them without quotes.
            sb.append('\"');
            sb.append(this.buffer.getString(this.offset, getSize()));
            sb.append('\"');
            return sb;
        }

        public ByteBuffer asByteBuffer() {
            // The whole backing array is wrapped and then narrowed to the blob's range, so after
            // slice() index 0 is the blob's first byte and the view is read-only. The casts make
            // the calls bind to the Buffer methods rather than the covariant ByteBuffer overrides.
            ByteBuffer wrapped = ByteBuffer.wrap(this.buffer.data());
            ((Buffer) wrapped).position(this.offset);
            ((Buffer) wrapped).limit(this.offset + getSize());
            return wrapped.asReadOnlyBuffer().slice();
        }

        public byte byteAt(int index) {
            // The index is relative to the start of the blob.
            return this.buffer.get(this.offset + index);
        }

        public byte[] toByteArray() {
            // Copies getSize() bytes one at a time into a new array, so later writes to the array
            // do not reach the buffer.
            byte[] bytes = new byte[getSize()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = this.buffer.get(this.offset + i);
            }
            return bytes;
        }

        @Override
        public String toString() {
            return this.buffer.getString(this.offset, getSize());
        }
    }

    /**
     * A zero-terminated key starting at offset. byteWidth is used only by equals and hashCode;
     * keyAt passes 1 and asKey passes the value's parentWidth.
     */
    public static class KeyString extends RefBase {
        private static final KeyString EMPTY = new KeyString(CompactValueReader.EMPTY_BUFFER, 0, 0);

        KeyString(ReadBuffer buffer, int offset, int byteWidth) {
            super(buffer, offset, byteWidth);
        }

        public static KeyString empty() {
            return EMPTY;
        }

        @Override
        public StringBuilder appendTo(StringBuilder sb) {
            sb.append(toString());
            return sb;
        }

        // Compares the zero-terminated stored key against the given bytes.
        int compareKey(byte[] key) {
            // The result is negative, zero or positive, as with compareTo. A stored "a" against
            // "ab" hits its terminator while 'b' is wanted and returns 0 - 'b', so a shorter
            // prefix sorts first. Bytes compare as signed Java bytes.
            int position = this.offset;
            int index = 0;
            while (true) {
                byte stored = this.buffer.get(position);
                byte wanted = key[index];
                // The index advances only while the stored byte is nonzero. On the last given byte
                // the difference is returned, so "ab" against a stored "ab" ends with 'b' - 'b' =
                // 0, unless the stored key goes on: a stored "abc" sorts after "ab".
                if (stored != 0 && (index = index + 1) != key.length) {
                    if (stored != wanted) {
                        return stored - wanted;
                    }
                    position++;
                } else {
                    if (stored == wanted && stored != 0 && this.buffer.get(position + 1) != 0) {
                        return 1;
                    }
                    return stored - wanted;
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof KeyString)) {
                return false;
            }
            RefBase refBase = (KeyString) obj;
            // Equality is by position and width only; the buffer and the key bytes are not
            // compared, so equal text at two offsets gives unequal keys.
            if (refBase.offset == this.offset && refBase.byteWidth == this.byteWidth) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Agrees with equals because it uses the same two fields: offset 12 with width 1 gives
            // 12 ^ 1 = 13.
            return this.offset ^ this.byteWidth;
        }

        @Override
        public String toString() {
            // The length is found by scanning to the zero terminator rather than read from a
            // prefix.
            int end = this.offset;
            while (this.buffer.get(end) != 0) {
                end++;
            }
            return this.buffer.getString(this.offset, end - this.offset);
        }
    }

    /**
     * Wraps a typed vector in which each slot holds a backward offset to a zero-terminated key.
     */
    public static class KeyVector {
        private final TypedVector keys;

        KeyVector(TypedVector typedVector) {
            this.keys = typedVector;
        }

        public KeyString keyAt(int i) {
            // An index at or past the end yields the shared empty key instead of reading beyond
            // the vector.
            if (i >= size()) {
                return KeyString.empty();
            }
            TypedVector typedVector = this.keys;
            // The slot for index i sits at offset + i * byteWidth; with width 2, index 3 is read 6
            // bytes in, and resolveIndirect turns that slot into the key's start.
            return new KeyString(typedVector.buffer, CompactValueReader.resolveIndirect(typedVector.buffer, typedVector.offset + (i * typedVector.byteWidth), typedVector.byteWidth), 1);
        }

        public int size() {
            return this.keys.getSize();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            // Each element goes through ValueRef.appendTo as a key, so the output is quoted, for
            // example ["a", "b"].
            for (int i = 0; i < this.keys.getSize(); i++) {
                this.keys.refAt(i).appendTo(sb);
                if (i != this.keys.getSize() - 1) {
                    sb.append(", ");
                }
            }
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Masks sign-extended values back to their unsigned range: byte -1 becomes 255, short -1
     * becomes 65535 and int -1 becomes 4294967295.
     */
    static class UnsignedConverter {
        static int toUnsignedByte(byte value) {
            return value & 255;
        }

        static long toUnsignedInt(int value) {
            return ((long) value) & 4294967295L;
        }

        static int toUnsignedShort(short s) {
            return s & 65535;
        }
    }

    /**
     * Thrown by ValueRef.appendTo for the fixed-length typed vector codes 16 to 24.
     */
    public static class UnimplementedTypeException extends RuntimeException {
        UnimplementedTypeException(String str) {
            super(str);
        }
    }

    /**
     * size element slots of byteWidth bytes each, followed by one packed type byte per element.
     */
    public static class UntypedVector extends SizedRef {
        private static final UntypedVector EMPTY = new UntypedVector(CompactValueReader.EMPTY_BUFFER, 1, 1);

        UntypedVector(ReadBuffer buffer, int offset, int byteWidth) {
            super(buffer, offset, byteWidth);
        }

        public static UntypedVector empty() {
            return EMPTY;
        }

        @Override
        public StringBuilder appendTo(StringBuilder sb) {
            sb.append("[ ");
            int size = getSize();
            for (int i = 0; i < size; i++) {
                refAt(i).appendTo(sb);
                if (i != size - 1) {
                    sb.append(", ");
                }
            }
            sb.append(" ]");
            return sb;
        }

        // Element types are stored as one byte each after the element slots.
        public ValueRef refAt(int i) {
            // With offset 16, width 4 and size 3, element 1 has its slot at 20 and its type byte
            // at 16 + 4 * 3 + 1 = 29. The sums are done in long, and an index at or past size
            // returns the null sentinel.
            long size = getSize();
            long index = i;
            if (index >= size) {
                return ValueRef.EMPTY;
            }
            return new ValueRef(this.buffer, this.offset + (i * this.byteWidth), this.byteWidth, CompactValueReader.UnsignedConverter.toUnsignedByte(this.buffer.get((int) (((long) this.offset) + (((long) this.byteWidth) * size) + index))));
        }

        public boolean isEmptyVector() {
            // This is an identity check, so a zero-length vector read from real data is a
            // different instance and gives false.
            return this == EMPTY;
        }
    }

    /**
     * Every element shares elementType, so no per-element type bytes follow the slots.
     */
    public static class TypedVector extends UntypedVector {
        private static final TypedVector EMPTY_TYPED_VECTOR = new TypedVector(CompactValueReader.EMPTY_BUFFER, 1, 1, 1);
        private final int elementType;

        TypedVector(ReadBuffer buffer, int offset, int byteWidth, int elementType) {
            super(buffer, offset, byteWidth);
            this.elementType = elementType;
        }

        public static TypedVector emptyTypedVector() {
            return EMPTY_TYPED_VECTOR;
        }

        @Override
        public ValueRef refAt(int i) {
            if (i >= getSize()) {
                return ValueRef.EMPTY;
            }
            // Elements get parentWidth 1 and the shared element type directly, because there is no
            // packed type byte to decode.
            return new ValueRef(this.buffer, this.offset + (this.byteWidth * i), this.byteWidth, 1, this.elementType);
        }

        public int getElementType() {
            return this.elementType;
        }

        public boolean isEmptyTypedVector() {
            return this == EMPTY_TYPED_VECTOR;
        }
    }

    /**
     * The values are laid out like an untyped vector; three byteWidth fields before them hold the
     * key vector's backward offset, its width and the size.
     */
    public static class ValueMap extends UntypedVector {
        private static final ValueMap EMPTY_MAP = new ValueMap(CompactValueReader.EMPTY_BUFFER, 1, 1);

        ValueMap(ReadBuffer buffer, int offset, int byteWidth) {
            super(buffer, offset, byteWidth);
        }

        /**
         * Returns the matching index, or -(insertion point + 1) when absent. For keys "a" and "c"
         * and a search for "b": mid 0 compares below, so low becomes 1; mid 1 compares above, so
         * high becomes 0; low passes high and the result is -2.
         */
        private int binarySearchKey(KeyVector keyVector, byte[] key) {
            int mid;
            int size = keyVector.size();
            int low = 0;
            int high = size - 1;
            while (true) {
                int upper = high;
                if (low > upper) {
                    return -(low + 1);
                }
                // The unsigned shift keeps the midpoint correct even if low + upper overflows int.
                mid = (low + upper) >>> 1;
                int comparison = keyVector.keyAt(mid).compareKey(key);
                if (comparison >= 0) {
                    if (comparison <= 0) {
                        return mid;
                    }
                    high = mid - 1;
                } else {
                    low = mid + 1;
                }
            }
        }

        public static ValueMap emptyMap() {
            return EMPTY_MAP;
        }

        @Override
        public StringBuilder appendTo(StringBuilder sb) {
            // Produces text such as { "k" : 1, "s" : "x" }, with each value rendered by its own
            // ValueRef.toString.
            sb.append("{ ");
            KeyVector keys = keys();
            int size = getSize();
            UntypedVector values = values();
            for (int i = 0; i < size; i++) {
                sb.append('\"');
                sb.append(keys.keyAt(i).toString());
                sb.append("\" : ");
                sb.append(values.refAt(i).toString());
                if (i != size - 1) {
                    sb.append(", ");
                }
            }
            sb.append(" }");
            return sb;
        }

        public ValueRef getByKey(String str) {
            // The key is encoded as UTF-8 so it can be compared byte for byte with the stored
            // keys.
            return getByKeyBytes(str.getBytes(StandardCharsets.UTF_8));
        }

        public ValueRef getByKeyBytes(byte[] key) {
            KeyVector keys = keys();
            int size = keys.size();
            int index = binarySearchKey(keys, key);
            // Keys and values are parallel arrays, so the index found among the keys also selects
            // the value; a miss gives the null sentinel.
            return (index < 0 || index >= size) ? ValueRef.EMPTY : refAt(index);
        }

        // The key vector reference and its width precede the map's values.
        public KeyVector keys() {
            // With offset 40 and width 4, the key offset is read at 28, the key vector's width at
            // 32, and the map's size, which SizedRef reads, at 36.
            int keysPosition = this.offset - this.byteWidth * 3;
            return new KeyVector(new TypedVector(this.buffer, CompactValueReader.resolveIndirect(this.buffer, keysPosition, this.byteWidth), CompactValueReader.readInt(this.buffer, keysPosition + this.byteWidth, this.byteWidth), TYPE_KEY));
        }

        public UntypedVector values() {
            return new UntypedVector(this.buffer, this.offset, this.byteWidth);
        }
    }

    /**
     * Position and width state shared by every view. toString renders through appendTo into a
     * builder that starts with capacity 128.
     */
    private static abstract class RefBase {
        ReadBuffer buffer;
        int byteWidth;
        int offset;

        RefBase(ReadBuffer buffer, int offset, int byteWidth) {
            this.buffer = buffer;
            this.offset = offset;
            this.byteWidth = byteWidth;
        }

        @Override
        public String toString() {
            return appendTo(new StringBuilder(128)).toString();
        }

        public abstract StringBuilder appendTo(StringBuilder sb);
    }

    private static abstract class SizedRef extends RefBase {
        /**
         * Read once in the constructor, so the view keeps this size for its lifetime.
         */
        protected final int size;

        SizedRef(ReadBuffer buffer, int offset, int byteWidth) {
            super(buffer, offset, byteWidth);
            // The size sits just before the data: offset 10 with width 2 reads it from bytes 8 and
            // 9.
            this.size = CompactValueReader.readInt(this.buffer, offset - byteWidth, byteWidth);
        }

        public int getSize() {
            return this.size;
        }
    }

    public static class ValueRef {
        /**
         * A packed type of 0 gives parentWidth 1 and type null, so this sentinel prints as "null".
         */
        private static final ValueRef EMPTY = new ValueRef(CompactValueReader.EMPTY_BUFFER, 0, 1, 0);
        private ReadBuffer buffer;
        /**
         * Width of the slot at offset. Direct scalars and the backward offsets of indirect values
         * are both read with it.
         */
        private int byteWidth;
        private int offset;
        /**
         * Width of the data reached through an indirection, including size prefixes, taken from
         * the packed type's width code.
         */
        private int parentWidth;
        private int type;

        // The packed type holds the width code in its low two bits and the type above them.
        ValueRef(ReadBuffer buffer, int offset, int byteWidth, int packedType) {
            // A packed value of 21 has width code 1, giving parentWidth 2, and type 21 >> 2 = 5, a
            // string.
            this(buffer, offset, byteWidth, 1 << (packedType & 3), packedType >> 2);
        }

        ValueRef(ReadBuffer buffer, int offset, int byteWidth, int parentWidth, int type) {
            this.buffer = buffer;
            this.offset = offset;
            this.byteWidth = byteWidth;
            this.parentWidth = parentWidth;
            this.type = type;
        }

        public BlobValue asBlob() {
            // Strings are accepted as well as blobs; the blob's size is read with parentWidth just
            // before the target.
            return (isBlob() || isString()) ? new BlobValue(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth) : BlobValue.empty();
        }

        public boolean asBool() {
            // A bool reads a single byte whatever the slot width. Other types go through
            // asUnsignedLong, so a float of 0.5 truncates to 0 and gives false.
            if (isBool()) {
                return this.buffer.get(this.offset) != 0;
            }
            return asUnsignedLong() != 0;
        }

        public double asDouble() {
            // Direct kinds read the slot with byteWidth, and indirect kinds resolve first and read
            // the target with parentWidth. A vector gives its size, and unlisted types give 0.0.
            switch (this.type) {
                case TYPE_INT:
                    return CompactValueReader.readInt(this.buffer, this.offset, this.byteWidth);
                case TYPE_UINT:
                case TYPE_BOOL:
                    return CompactValueReader.readUnsignedLong(this.buffer, this.offset, this.byteWidth);
                case TYPE_FLOAT:
                    return CompactValueReader.readDouble(this.buffer, this.offset, this.byteWidth);
                case TYPE_STRING:
                    // Double.parseDouble throws NumberFormatException when the text is not a
                    // number.
                    return Double.parseDouble(asString());
                case TYPE_INDIRECT_INT:
                    return CompactValueReader.readInt(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_INDIRECT_UINT:
                    return CompactValueReader.readUnsignedLong(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_INDIRECT_FLOAT:
                    return CompactValueReader.readDouble(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_VECTOR:
                    return asVector().getSize();
                default:
                    return 0.0d;
            }
        }

        public int asInt() {
            // Narrowing casts truncate: an 8-byte unsigned 4294967301 becomes 5, and a float of
            // -2.9 becomes -2.
            switch (this.type) {
                case TYPE_INT:
                    return CompactValueReader.readInt(this.buffer, this.offset, this.byteWidth);
                case TYPE_UINT:
                    return (int) CompactValueReader.readUnsignedLong(this.buffer, this.offset, this.byteWidth);
                case TYPE_FLOAT:
                    return (int) CompactValueReader.readDouble(this.buffer, this.offset, this.byteWidth);
                case TYPE_STRING:
                    // Integer.parseInt throws NumberFormatException for text that is not a number
                    // or does not fit in an int.
                    return Integer.parseInt(asString());
                case TYPE_INDIRECT_INT:
                    return CompactValueReader.readInt(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_INDIRECT_UINT:
                    return (int) CompactValueReader.readUnsignedLong(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_INDIRECT_FLOAT:
                    return (int) CompactValueReader.readDouble(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_VECTOR:
                    return asVector().getSize();
                case TYPE_BOOL:
                    return CompactValueReader.readInt(this.buffer, this.offset, this.byteWidth);
                default:
                    return 0;
            }
        }

        public KeyString asKey() {
            return isKey() ? new KeyString(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth) : KeyString.empty();
        }

        public long asLong() {
            // Same dispatch as asInt but keeps all 64 bits; unparseable string text gives 0
            // instead of throwing.
            switch (this.type) {
                case TYPE_INT:
                    return CompactValueReader.readLong(this.buffer, this.offset, this.byteWidth);
                case TYPE_UINT:
                    return CompactValueReader.readUnsignedLong(this.buffer, this.offset, this.byteWidth);
                case TYPE_FLOAT:
                    return (long) CompactValueReader.readDouble(this.buffer, this.offset, this.byteWidth);
                case TYPE_STRING:
                    try {
                        return Long.parseLong(asString());
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                case TYPE_INDIRECT_INT:
                    return CompactValueReader.readLong(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_INDIRECT_UINT:
                    return CompactValueReader.readUnsignedLong(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_INDIRECT_FLOAT:
                    return (long) CompactValueReader.readDouble(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_VECTOR:
                    return asVector().getSize();
                case TYPE_BOOL:
                    return CompactValueReader.readInt(this.buffer, this.offset, this.byteWidth);
                default:
                    return 0;
            }
        }

        public ValueMap asMap() {
            return isMap() ? new ValueMap(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth) : ValueMap.emptyMap();
        }

        public String asString() {
            if (isString()) {
                // The length is read unsigned with parentWidth just before the text: a start of 50
                // with width 1 reads the length from byte 49.
                int start = CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth);
                return this.buffer.getString(start, (int) CompactValueReader.readUnsignedLong(this.buffer, start - this.parentWidth, this.parentWidth));
            } else if (isKey()) {
                // Keys carry no length prefix, so the end is found by scanning to the zero byte.
                int keyStart = CompactValueReader.resolveIndirect(this.buffer, this.offset, this.parentWidth);
                int end = keyStart;
                while (this.buffer.get(end) != 0) {
                    end++;
                }
                return this.buffer.getString(keyStart, end - keyStart);
            } else {
                return "";
            }
        }

        public long asUnsignedLong() {
            // Despite the name, signed kinds go through readLong and keep their sign; only the two
            // unsigned kinds are read unsigned. parseLong here throws on bad text, unlike asLong.
            switch (this.type) {
                case TYPE_INT:
                    return CompactValueReader.readLong(this.buffer, this.offset, this.byteWidth);
                case TYPE_UINT:
                    return CompactValueReader.readUnsignedLong(this.buffer, this.offset, this.byteWidth);
                case TYPE_FLOAT:
                    return (long) CompactValueReader.readDouble(this.buffer, this.offset, this.byteWidth);
                case TYPE_STRING:
                    return Long.parseLong(asString());
                case TYPE_INDIRECT_INT:
                    return CompactValueReader.readLong(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_INDIRECT_UINT:
                    return CompactValueReader.readUnsignedLong(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_INDIRECT_FLOAT:
                    return (long) CompactValueReader.readDouble(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
                case TYPE_VECTOR:
                    return asVector().getSize();
                case TYPE_BOOL:
                    return CompactValueReader.readInt(this.buffer, this.offset, this.byteWidth);
                default:
                    return 0;
            }
        }

        public UntypedVector asVector() {
            UntypedVector untypedVector;
            if (isVectorOrMap()) {
                // A map read this way yields a view of its values together with their per-element
                // type bytes.
                return new UntypedVector(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth);
            }
            // Type 15 elements are read as keys (type 4), where toElementType would give 5.
            if (this.type == TYPE_VECTOR_STRING) {
                untypedVector = new TypedVector(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth, TYPE_KEY);
            } else if (!CompactValueReader.isTypedVectorType(this.type)) {
                // Every other type, including the fixed-length codes 16 to 24, gives the shared
                // empty untyped vector.
                return UntypedVector.empty();
            } else {
                untypedVector = new TypedVector(this.buffer, CompactValueReader.resolveIndirect(this.buffer, this.offset, this.byteWidth), this.parentWidth, CompactValueReader.toElementType(this.type));
            }
            return untypedVector;
        }

        public int getType() {
            return this.type;
        }

        public boolean isBlob() {
            return this.type == TYPE_BLOB;
        }

        public boolean isBool() {
            return this.type == TYPE_BOOL;
        }

        public boolean isFloat() {
            return this.type == TYPE_FLOAT || this.type == TYPE_INDIRECT_FLOAT;
        }

        public boolean isInt() {
            return this.type == TYPE_INT || this.type == TYPE_INDIRECT_INT;
        }

        /**
         * Floats are excluded here and added by isNumeric. Type 26 is in neither set, though
         * isTypedVectorElementType counts it.
         */
        public boolean isNumber() {
            return isInt() || isUnsignedInt();
        }

        public boolean isKey() {
            return this.type == TYPE_KEY;
        }

        public boolean isMap() {
            return this.type == TYPE_MAP;
        }

        public boolean isNull() {
            return this.type == TYPE_NULL;
        }

        public boolean isNumeric() {
            return isNumber() || isFloat();
        }

        public boolean isString() {
            return this.type == TYPE_STRING;
        }

        public boolean isTypedVector() {
            // True only for codes 11 to 15 and 36; the fixed-length codes 16 to 24 are not
            // counted.
            return CompactValueReader.isTypedVectorType(this.type);
        }

        public boolean isUnsignedInt() {
            return this.type == TYPE_UINT || this.type == TYPE_INDIRECT_UINT;
        }

        public boolean isVectorOrMap() {
            return this.type == TYPE_VECTOR || this.type == TYPE_MAP;
        }

        @Override
        public String toString() {
            return appendTo(new StringBuilder(128)).toString();
        }

        StringBuilder appendTo(StringBuilder sb) {
            // Scalars are written as numbers, keys and strings quoted, and maps and vectors
            // recursively; a type with no case appends nothing.
            switch (this.type) {
                case TYPE_NULL:
                    sb.append("null");
                    break;
                case TYPE_INT:
                case TYPE_INDIRECT_INT:
                    sb.append(asLong());
                    break;
                case TYPE_UINT:
                case TYPE_INDIRECT_UINT:
                    sb.append(asUnsignedLong());
                    break;
                case TYPE_FLOAT:
                case TYPE_INDIRECT_FLOAT:
                    sb.append(asDouble());
                    break;
                case TYPE_KEY:
                    KeyString key = asKey();
                    sb.append('\"');
                    key.appendTo(sb).append('\"');
                    break;
                case TYPE_STRING:
                    sb.append('\"');
                    sb.append(asString());
                    sb.append('\"');
                    break;
                case TYPE_MAP:
                    asMap().appendTo(sb);
                    break;
                case TYPE_VECTOR:
                    asVector().appendTo(sb);
                    break;
                case TYPE_VECTOR_INT2:
                case TYPE_VECTOR_UINT2:
                case TYPE_VECTOR_FLOAT2:
                case TYPE_VECTOR_INT3:
                case TYPE_VECTOR_UINT3:
                case TYPE_VECTOR_FLOAT3:
                case TYPE_VECTOR_INT4:
                case TYPE_VECTOR_UINT4:
                case TYPE_VECTOR_FLOAT4:
                    throw new UnimplementedTypeException("not_implemented:" + this.type);
                case TYPE_BLOB:
                    asBlob().appendTo(sb);
                    break;
                case TYPE_BOOL:
                    sb.append(asBool());
                    break;
                case TYPE_VECTOR_INT:
                case TYPE_VECTOR_UINT:
                case TYPE_VECTOR_FLOAT:
                case TYPE_VECTOR_KEY:
                case TYPE_VECTOR_STRING:
                case TYPE_VECTOR_BOOL:
                    // Appended through the vector's toString, which renders it with
                    // UntypedVector.appendTo.
                    sb.append(asVector());
                    break;
            }
            return sb;
        }
    }

    // The last byte holds the root's byte width, the one before it the root's packed type.
    public static ValueRef readRoot(ReadBuffer buffer) {
        // With a limit of 20 and a last byte of 4, the packed type is at 18 and the root slot at
        // 18 - 4 = 14.
        int end = buffer.limit();
        byte rootWidth = buffer.get(end - 1);
        int packedType = UnsignedConverter.toUnsignedByte(buffer.get(end - 2));
        return new ValueRef(buffer, (end - 2) - rootWidth, rootWidth, packedType);
    }

    @Deprecated
    public static ValueRef readRootBuffer(ByteBuffer byteBuffer) {
        // An array-backed buffer is read through its array up to its limit; any other ByteBuffer
        // is wrapped as it is.
        return readRoot(byteBuffer.hasArray() ? new ArrayReadBuffer(byteBuffer.array(), byteBuffer.limit()) : new ByteBufferReadBuffer(byteBuffer));
    }

    // Follows a backwards offset stored at the given position.
    private static int resolveIndirect(ReadBuffer buffer, int offset, int width) {
        // An offset stored at 100 holding 30 points back to 70; the subtraction is done in long
        // before narrowing.
        return (int) (((long) offset) - readUnsignedLong(buffer, offset, width));
    }

    static boolean isScalarType(int type) {
        // True for codes 0 to 3 and for 26.
        return type <= TYPE_FLOAT || type == TYPE_BOOL;
    }

    static boolean isTypedVectorType(int type) {
        return (type >= TYPE_VECTOR_INT && type <= TYPE_VECTOR_STRING) || type == TYPE_VECTOR_BOOL;
    }

    static boolean isTypedVectorElementType(int type) {
        // True for codes 1 to 4 and for 26, the codes that typed vectors map back to.
        return (type >= TYPE_INT && type <= TYPE_KEY) || type == TYPE_BOOL;
    }

    private static double readDouble(ReadBuffer buffer, int offset, int width) {
        // A 4-byte float is widened to double, 8 bytes are read as a double, and any other width
        // gives -1.0.
        if (width == 4) {
            return buffer.getFloat(offset);
        }
        if (width != 8) {
            return -1.0d;
        }
        return buffer.getDouble(offset);
    }

    private static int readInt(ReadBuffer buffer, int offset, int width) {
        // Reading 8 bytes keeps only the low 32 bits after the cast.
        return (int) readLong(buffer, offset, width);
    }

    private static long readLong(ReadBuffer buffer, int offset, int width) {
        int value;
        // Values are sign-extended: a 2-byte -2 stays -2 here but reads as 65534 through
        // readUnsignedLong. Widths other than 1, 2, 4 and 8 give -1.
        if (width == 1) {
            value = buffer.get(offset);
        } else if (width == 2) {
            value = buffer.getShort(offset);
        } else if (width == 4) {
            value = buffer.getInt(offset);
        } else if (width != 8) {
            return -1;
        } else {
            return buffer.getLong(offset);
        }
        return value;
    }

    private static long readUnsignedLong(ReadBuffer buffer, int offset, int width) {
        if (width == 1) {
            return UnsignedConverter.toUnsignedByte(buffer.get(offset));
        }
        if (width == 2) {
            return UnsignedConverter.toUnsignedShort(buffer.getShort(offset));
        }
        if (width == 4) {
            return UnsignedConverter.toUnsignedInt(buffer.getInt(offset));
        }
        if (width != 8) {
            return -1;
        }
        // The 8-byte value is returned unchanged, so a value with its top bit set comes back
        // negative.
        return buffer.getLong(offset);
    }

    /**
     * Length 0 gives type + 10 (1 becomes 11). Lengths 2, 3 and 4 give the two-, three- and
     * four-element types (1 becomes 16, 19 or 22). Length 1 and any other length give 0.
     */
    static int toTypedVectorType(int type, int fixedLength) {
        if (fixedLength == 0) {
            return type + 10;
        }
        if (fixedLength == 2) {
            return type + 15;
        }
        if (fixedLength == 3) {
            return type + 18;
        }
        if (fixedLength != 4) {
            return 0;
        }
        return type + 21;
    }

    /**
     * Reverses the length-0 mapping: 13 becomes 3, and 36 becomes 26.
     */
    static int toElementType(int type) {
        return type - 10;
    }
}
