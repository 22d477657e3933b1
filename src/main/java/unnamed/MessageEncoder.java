/*
 * Writes the fields of one value as a message; ctx is the ProtoWriter to add them to.
 */
package unnamed;

import java.io.IOException;

public interface MessageEncoder {
    void encode(Object value, Object ctx) throws IOException;
}
