/*
 * A scalar encoder as it is registered by class in ProtobufWriter's valueEncoders.
 */
package unnamed;

public interface ValueEncoderRegistry extends ScalarEncoder {
}
