/*
 * Stops an update operation with a message for the user.
 */
package unnamed;

import java.io.IOException;

public final class ErrorReporter {
    public static void report(String message) throws IOException {
        throw new IOException(message);
    }
}
