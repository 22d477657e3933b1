/*
 * Output stream that keeps no bytes and only counts them; ProtobufWriter sizes nested messages
 * with it.
 */
package unnamed;

import java.io.OutputStream;

public final class CountingStream extends OutputStream {
    public long count;

    public CountingStream(int kind) {
    }

    @Override
    public final void write(int b) {
        count++;
    }

    @Override
    public final void write(byte[] b, int off, int len) {
        count += len;
    }
}
