/*
 * A Protobuf annotation for field descriptors that are built in code rather than read from a
 * declaration.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class ProtobufImpl implements Protobuf {
    public final int tag;
    public final IntEncoding intEncoding;

    public ProtobufImpl(int tag, IntEncoding intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }

    @Override
    public final int tag() {
        return tag;
    }

    @Override
    public final IntEncoding intEncoding() {
        return intEncoding;
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }
}
