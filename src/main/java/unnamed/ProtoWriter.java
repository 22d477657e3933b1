/*
 * Writes the fields of a message; ProtobufWriter implements it and hands itself to each message
 * encoder as its context.
 */
package unnamed;

import java.io.IOException;

public interface ProtoWriter {
    ProtoWriter add(ProtoFieldDescriptor field, Object value) throws IOException;

    ProtoWriter add(ProtoFieldDescriptor field, long value) throws IOException;
}
