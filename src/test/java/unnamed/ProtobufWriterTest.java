/*
 * Drives ProtobufWriter into a byte stream and compares the result with hand-written wire bytes,
 * where each tag is field number times 8 plus wire type, followed by a varint, fixed or
 * length-prefixed payload. Message encoders are found by value class in encoders, single-value
 * encoders in valueEncoders, and each descriptor carries a ProtobufImpl giving tag and integer
 * encoding.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class ProtobufWriterTest {
    static class Inner {
        final String text;

        Inner(String text) {
            this.text = text;
        }
    }

    static class Cents {
        final long value;

        Cents(long value) {
            this.value = value;
        }
    }

    enum Color implements NumberedEnum {
        RED;

        @Override
        public int number() {
            return 7;
        }
    }

    enum Plain { A, B }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final HashMap encoders = new HashMap();
    private final HashMap valueEncoders = new HashMap();
    private final ProtobufWriter writer = new ProtobufWriter(out, encoders, valueEncoders, NoOpEncoder.INSTANCE);

    {
        // Inner is written as a nested message whose field 1 holds its text.
        encoders.put(Inner.class, (MessageEncoder) (value, ctx) -> ((ProtoWriter) ctx).add(field(1), ((Inner) value).text));
    }

    private static ProtoFieldDescriptor field(int tag, IntEncoding encoding) {
        // The single annotation sits under Protobuf.class, the key getAnnotation looks up.
        return new ProtoFieldDescriptor("f" + tag, Util.unmodifiableMap(Util.protobufMap(Protobuf.class, new ProtobufImpl(tag, encoding))));
    }

    private static ProtoFieldDescriptor field(int tag) {
        return field(tag, IntEncoding.DEFAULT);
    }

    /**
     * Takes ints so bytes above 0x7F can be written as literals; the cast keeps the low eight
     * bits, 0xC3 becoming -61.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void encodesAMessageToProtobufBytes() throws Exception {
        // Int literals like 300 pick the long overload by widening. Bytes: 300 is varint AC 02;
        // SIGNED -3 ZigZags to 5; FIXED field 4 is wire type 1, tag 0x21, eight bytes; the map
        // entry nests key field 1 and value field 2, length 5; lists repeat the tag per element
        // and keep 0; RED writes its number 7.
        MessageEncoder message = (value, ctx) -> ((ProtoWriter) ctx)
                .add(field(1), "é")
                .add(field(2), 300)
                .add(field(3, IntEncoding.SIGNED), -3L)
                .add(field(4, IntEncoding.FIXED), 1)
                .add(field(5), 1.0)
                .add(field(6), 1.0f)
                .add(field(7), true)
                .add(field(8), new byte[] {1, 2})
                .add(field(9), Arrays.asList(0, 5))
                .add(field(10), Collections.singletonMap("a", 1))
                .add(field(11), new Inner("x"))
                .add(field(12), Color.RED)
                .add(field(13), Plain.B)
                .add(field(14), Arrays.asList(Plain.A, Plain.B));
        message.encode(null, writer);
        assertArrayEquals(bytes(
                0x0A, 2, 0xC3, 0xA9,
                0x10, 0xAC, 0x02,
                0x18, 0x05,
                0x21, 1, 0, 0, 0, 0, 0, 0, 0,
                0x29, 0, 0, 0, 0, 0, 0, 0xF0, 0x3F,
                0x35, 0, 0, 0x80, 0x3F,
                0x38, 1,
                0x42, 2, 1, 2,
                0x48, 0, 0x48, 5,
                0x52, 5, 0x0A, 1, 'a', 0x10, 1,
                0x5A, 3, 0x0A, 1, 'x',
                0x60, 7,
                0x68, 1,
                0x70, 0, 0x70, 1), out.toByteArray());
    }

    @Test
    public void encodesNegativeVarintsAndFixedInt32() throws Exception {
        // -1 as a plain varint takes all ten bytes; SIGNED -2 ZigZags to 3; FIXED int32 is wire
        // type 5, tag 0x1D, four bytes.
        writer.add(field(1), -1L);
        writer.encodeInt32(field(2, IntEncoding.SIGNED), -2, true);
        writer.encodeInt32(field(3, IntEncoding.FIXED), -1, true);
        assertArrayEquals(bytes(
                0x08, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x01,
                0x10, 3,
                0x1D, 0xFF, 0xFF, 0xFF, 0xFF), out.toByteArray());
    }

    @Test
    public void leavesOutTopLevelDefaults() throws Exception {
        // Every value is its type's default, including an Inner with empty text and Plain.A with
        // ordinal 0, so none is written, unlike inside the lists above.
        writer.add(field(1), "").add(field(2), 0).add(field(3), 0.0).add(field(4), 0f)
                .add(field(5), false).add(field(6), new byte[0]).add(field(7), new Inner(""))
                .add(field(8), 0L).add(field(9), Plain.A);
        assertEquals(0, out.size());
    }

    @Test
    public void valueEncoderWritesOneValueUnderItsField() throws Exception {
        // The scalar encoder's one value goes under the outer field 3, giving 0x18 then 5.
        valueEncoders.put(Cents.class, (ScalarEncoder) (value, ctx) -> ctx.add(((Cents) value).value));
        writer.add(field(3), new Cents(5));
        assertArrayEquals(bytes(0x18, 5), out.toByteArray());

        valueEncoders.put(Cents.class, (ScalarEncoder) (value, ctx) -> ctx.add(1).add(2));
        assertThrows(ProtobufException.class, () -> writer.add(field(3), new Cents(5)));
    }

    @Test
    public void refusesWhatItCannotEncode() {
        ProtobufException unknown = assertThrows(ProtobufException.class, () -> writer.add(field(1), new Object() { }));
        // The message names the value's runtime class, here the test's first anonymous class.
        assertEquals("No encoder for class unnamed.ProtobufWriterTest$1", unknown.getMessage());
        // No Protobuf annotation, so the writer has no tag to use.
        ProtoFieldDescriptor bare = new ProtoFieldDescriptor("bare", Collections.emptyMap());
        ProtobufException noConfig = assertThrows(ProtobufException.class, () -> writer.add(bare, 5L));
        assertEquals("Field has no @Protobuf config", noConfig.getMessage());
    }
}
