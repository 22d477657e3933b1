/*
 * Message encoder that refuses every value by throwing the exception built by Util.noEncoderFound;
 * a single shared instance is exposed.
 */
package unnamed;

public final class NoOpEncoder implements MessageEncoder {
  public static final NoOpEncoder INSTANCE = new NoOpEncoder();

  static {
    // The class initializer builds property maps for tags 1, 2 and 3 with the default encoding and
    // keeps none of the resulting copies.
    Util.unmodifiableMap(Util.protobufMap(Protobuf.class, new ProtobufImpl(1, IntEncoding.DEFAULT)));
    Util.unmodifiableMap(Util.protobufMap(Protobuf.class, new ProtobufImpl(2, IntEncoding.DEFAULT)));
    Util.unmodifiableMap(Util.protobufMap(Protobuf.class, new ProtobufImpl(3, IntEncoding.DEFAULT)));
  }

  @Override
  public final void encode(Object obj, Object ctx) {
    throw Util.noEncoderFound(obj);
  }
}
