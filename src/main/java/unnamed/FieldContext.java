/*
 * The context of one scalar encoder call: it writes the single value of the current field
 * through the writer, and refuses a second one.
 */
package unnamed;

import java.io.IOException;

public final class FieldContext {
    public final ProtobufWriter writer;
    public boolean encoded;
    public ProtoFieldDescriptor field;
    public boolean skipDefault;

    public FieldContext(ProtobufWriter writer, int kind) {
        this.writer = writer;
    }

    public final FieldContext add(Object value) throws IOException {
        if (encoded) {
            throw new ProtobufException("Cannot encode a second value in one scalar encoder call");
        }
        encoded = true;
        writer.encodeValue(field, value, skipDefault);
        return this;
    }
}
