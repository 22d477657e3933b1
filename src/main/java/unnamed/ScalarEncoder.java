/*
 * Writes one value as a single field through the context it is given.
 */
package unnamed;

import java.io.IOException;

public interface ScalarEncoder {
    void encode(Object value, FieldContext ctx) throws IOException;
}
