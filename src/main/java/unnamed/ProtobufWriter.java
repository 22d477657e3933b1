/*
 * Serializes objects into the protobuf wire format on an output stream. encodeValue picks an
 * encoding from the runtime type of each value. Strings, byte arrays, numbers and booleans are
 * written directly, and collections and maps are expanded into repeated fields. Any other object
 * goes to a registered message encoder, then a scalar value encoder, then enum numbering, and
 * finally the fallback encoder. Nested messages get a length prefix by running their encoder
 * twice: first into a counting stream to learn the size, then into the real stream, which is why
 * the out field is swapped for a while.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** ProtoWriter implementation that encodes values to protobufs */
public final class ProtobufWriter implements ProtoWriter {
    /**
     * One context object is reused for every scalar value encoder call, and encodeValue resets its
     * encoded, field and skipDefault fields before each use.
     */
    public final FieldContext fieldContext = new FieldContext(this, 1);
    /**
     * Not final because encodeNested points it at a counting stream during the sizing pass and
     * restores it afterwards.
     */
    public OutputStream out;
    /**
     * Looked up by the exact runtime class of a value, so a subclass of a registered type does not
     * match.
     */
    public final HashMap encoders;
    public final HashMap valueEncoders;
    public final MessageEncoder fallbackEncoder;

    public ProtobufWriter(
            ByteArrayOutputStream out,
            HashMap encoders,
            HashMap valueEncoders,
            MessageEncoder fallbackEncoder) {
        this.out = out;
        this.encoders = encoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    @Override
    public final ProtoWriter add(ProtoFieldDescriptor field, Object value) throws IOException {
        // Top-level adds pass skipDefault true, so empty strings, zero numbers, false and empty
        // nested messages are omitted.
        encodeValue(field, value, true);
        return this;
    }

    public final ProtoWriter encodeValue(ProtoFieldDescriptor field, Object value, boolean skipDefault)
            throws IOException {
        if (value == null) {
            return this;
        }

        if (value instanceof CharSequence) { // Assume all strings are utf-8
            final CharSequence s = (CharSequence) value;
            if (skipDefault && s.length() == 0) {
                return this;
            }
            // The key is the field number shifted left by three, with wire type 2
            // (length-delimited); for field 3 that is 3 << 3 | 2 = 26.
            writeVarint32((getFieldNumber(field) << 3) | 2);
            byte[] encoded = s.toString().getBytes(UTF8);
            // The prefix is the UTF-8 byte length, not the character count; "é" has length 1 but
            // encodes to 2 bytes.
            writeVarint32(encoded.length);
            out.write(encoded);
            return this;
        }

        if (value instanceof Collection) { // Same as repeated
            for (final Object element : (Collection) value) {
                // Each element becomes a separate field with the same number and skipDefault
                // false, so zero or empty elements are still written and list positions survive.
                encodeValue(field, element, false);
            }
            return this;
        }

        if (value instanceof Map) { // Same as repeated
            for (final Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                // Each entry becomes a nested length-delimited message under the map's field
                // number, written by MAP_ENTRY_WRITER; skipDefault false keeps an entry even when
                // it encodes to nothing.
                encodeNested(MAP_ENTRY_WRITER, field, entry, false);
            }
            return this;
        }

        // Double and Float are tested before the general Number case so they keep their floating
        // encodings instead of going through longValue.
        if (value instanceof Double) {
            final double v = (double) value;
            // -0.0 == 0 is true in Java, so negative zero is also skipped when skipDefault is set.
            if (skipDefault && v == 0) {
                return this;
            }
            // Wire type 1 is the 64-bit fixed field: eight little-endian bytes.
            writeVarint32((getFieldNumber(field) << 3) | 1);
            out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(v).array());
            return this;
        }

        if (value instanceof Float) {
            final float v = (float) value;
            if (skipDefault && v == 0) {
                return this;
            }
            // Wire type 5 is the 32-bit fixed field: four little-endian bytes.
            writeVarint32((getFieldNumber(field) << 3) | 5);
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array());
            return this;
        }

        if (value instanceof Number) {
            // Integer, Long, Short, Byte and other Number types all widen to long and use the
            // annotation's integer encoding through encodeInt64.
            encodeInt64(field, ((Number) value).longValue(), skipDefault);
            return this;
        }

        if (value instanceof Boolean) {
            encodeInt32(field, (boolean) value ? 1 : 0, skipDefault);
            return this;
        }

        if (value instanceof byte[]) { // Length-delimited raw bytes
            final byte[] vBytes = (byte[]) value;
            if (skipDefault && vBytes.length == 0) {
                return this;
            }
            writeVarint32((getFieldNumber(field) << 3) | 2);
            writeVarint32(vBytes.length);
            out.write(vBytes);
            return this;
        }

        // Message encoders are consulted before scalar encoders, so a class registered in both
        // maps is written as a nested message.
        final MessageEncoder nestedEncoder = (MessageEncoder) encoders.get(value.getClass());
        if (nestedEncoder != null) {
            encodeNested(nestedEncoder, field, value, skipDefault);
            return this;
        }

        final ScalarEncoder valueEncoder = (ScalarEncoder) valueEncoders.get(value.getClass());
        if (valueEncoder != null) {
            // Reset the shared context so that state left from the previous scalar encoding does
            // not carry into this one.
            fieldContext.encoded = false;
            fieldContext.field = field;
            fieldContext.skipDefault = skipDefault;
            valueEncoder.encode(value, fieldContext);
            return this;
        }

        // Maybe a numbered enum or a plain enum
        if (value instanceof NumberedEnum) {
            encodeInt32(field, ((NumberedEnum) value).number(), skipDefault);
            return this;
        }
        if (value instanceof Enum) {
            encodeInt32(field, ((Enum) value).ordinal(), skipDefault);
            return this;
        }

        // Fail over to nested message
        encodeNested(fallbackEncoder, field, value, skipDefault);
        return this;
    }

    @Override
    public final ProtoWriter add(ProtoFieldDescriptor fieldDescriptor, long value) throws IOException {
        encodeInt64(fieldDescriptor, value, true);
        return this;
    }

    /**
     * Uses the annotation's intEncoding: DEFAULT writes a plain varint, SIGNED a ZigZag varint and
     * FIXED a fixed 32-bit field.
     */
    public final void encodeInt32(ProtoFieldDescriptor field, int value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return;
        }

        final Protobuf protobuf = (Protobuf) field.getAnnotation(Protobuf.class);
        if (protobuf == null) {
            throw new ProtobufException("Field has no @Protobuf config");
        }
        switch (protobuf.intEncoding()) {
            case DEFAULT:
                // Wire type 0; a negative value takes five bytes because writeVarint32 shifts
                // without sign.
                writeVarint32(protobuf.tag() << 3);
                writeVarint32(value);
                break;
            case SIGNED:
                writeVarint32(protobuf.tag() << 3);
                // ZigZag maps signed values to unsigned ones so small magnitudes stay short: 0→0,
                // -1→1, 1→2, -2→3.
                writeVarint32((value << 1) ^ (value >> 31));
                break;
            case FIXED:
                writeVarint32((protobuf.tag() << 3) | 5);
                out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
                break;
        }
    }

    /**
     * The same three encodings as encodeInt32, but with 64-bit varints and an eight-byte fixed
     * form (wire type 1).
     */
    public final void encodeInt64(ProtoFieldDescriptor field, long value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return;
        }

        final Protobuf protobuf = (Protobuf) field.getAnnotation(Protobuf.class);
        if (protobuf == null) {
            throw new ProtobufException("Field has no @Protobuf config");
        }
        switch (protobuf.intEncoding()) {
            case DEFAULT:
                writeVarint32(protobuf.tag() << 3);
                writeVarint64(value);
                break;
            case SIGNED:
                writeVarint32(protobuf.tag() << 3);
                // ZigZag with a 63-bit arithmetic shift; -3 becomes (-6) ^ (-1) = 5.
                writeVarint64((value << 1) ^ (value >> 63));
                break;
            case FIXED:
                writeVarint32((protobuf.tag() << 3) | 1);
                out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array());
                break;
        }
    }

    /**
     * The nested encoder must produce the same bytes on both calls, because the size from the
     * counting pass becomes the length prefix of the real pass.
     */
    public final void encodeNested(MessageEncoder nestedEncoder, ProtoFieldDescriptor field, Object value, boolean skipDefault) throws IOException {
        long size;
        // First pass only counts the bytes of the nested message
        try (final CountingStream countingStream = new CountingStream(1)) {
            // count is cleared first so the size covers only this message.
            countingStream.count = 0L;
            final OutputStream originalStream = out;
            out = countingStream;
            try {
                nestedEncoder.encode(value, this);
            } finally {
                // Restored in finally, so an exception in the counting pass still leaves the
                // writer on its real stream.
                out = originalStream;
            }
            size = countingStream.count;
        }
        // A nested message that encodes to zero bytes is dropped entirely when skipDefault is set.
        if (skipDefault && size == 0) {
            return;
        }
        writeVarint32((getFieldNumber(field) << 3) | 2);
        writeVarint64(size);
        nestedEncoder.encode(value, this);
    }

    public static int getFieldNumber(ProtoFieldDescriptor field) {
        final Protobuf protobuf = (Protobuf) field.getAnnotation(Protobuf.class);
        if (protobuf == null) {
            throw new ProtobufException("Field has no @Protobuf config");
        }
        return protobuf.tag();
    }

    /**
     * Emits 7 bits per byte, lowest group first, and sets the high bit on every byte but the last;
     * 300 writes 0xAC then 0x02.
     */
    public final void writeVarint32(int value) throws IOException {
        while (true) {
            final int bits = value & 0x7F;
            value >>>= 7;
            if (value == 0) {
                out.write(bits);
                return;
            }
            out.write(bits | 0x80);
        }
    }

    /**
     * Same loop for long; a negative value always takes ten bytes, since the unsigned shift needs
     * ten rounds of 7 bits to reach zero.
     */
    public final void writeVarint64(long value) throws IOException {
        while (true) {
            final int bits = ((int) value) & 0x7F;
            value >>>= 7;
            if (value == 0) {
                out.write(bits);
                return;
            }
            out.write(bits | 0x80);
        }
    }

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static final ProtoFieldDescriptor KEY_FIELD;
    public static final ProtoFieldDescriptor VALUE_FIELD;
    public static final IndexedEncoder MAP_ENTRY_WRITER;

    static {
        // Map entries are described as a key with tag 1 and a value with tag 2, both using the
        // default integer encoding.
        HashMap keyProperties = Util.protobufMap(Protobuf.class, new ProtobufImpl(1, IntEncoding.DEFAULT));
        KEY_FIELD = new ProtoFieldDescriptor("key", Util.unmodifiableMap(keyProperties));
        HashMap valueProperties = Util.protobufMap(Protobuf.class, new ProtobufImpl(2, IntEncoding.DEFAULT));
        VALUE_FIELD = new ProtoFieldDescriptor("value", Util.unmodifiableMap(valueProperties));
        MAP_ENTRY_WRITER = new IndexedEncoder(3);
    }
}
