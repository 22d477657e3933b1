/*
 * Message encoders of the writer itself, picked by index; 3 writes a map entry as its key and
 * value fields.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public final class IndexedEncoder implements MessageEncoder {
    public final int index;

    public IndexedEncoder(int index) {
        this.index = index;
    }

    @Override
    public final void encode(Object value, Object ctx) throws IOException {
        switch (index) {
            case 3:
                Map.Entry entry = (Map.Entry) value;
                ((ProtoWriter) ctx)
                        .add(ProtobufWriter.KEY_FIELD, entry.getKey())
                        .add(ProtobufWriter.VALUE_FIELD, entry.getValue());
                return;
            default:
                throw new IllegalStateException("No encoder " + index);
        }
    }
}
