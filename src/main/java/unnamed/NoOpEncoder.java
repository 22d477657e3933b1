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
    Class<Protobuf> first = Protobuf.class;
    IntEncoding firstEncoding = IntEncoding.DEFAULT;
    Util.unmodifiableMap(Util.protobufMap(first, new ProtobufImpl(1, firstEncoding)));
    Class<Protobuf> second = Protobuf.class;
    IntEncoding secondEncoding = IntEncoding.DEFAULT;
    Util.unmodifiableMap(Util.protobufMap(second, new ProtobufImpl(2, secondEncoding)));
    Class<Protobuf> third = Protobuf.class;
    IntEncoding thirdEncoding = IntEncoding.DEFAULT;
    Util.unmodifiableMap(Util.protobufMap(third, new ProtobufImpl(3, thirdEncoding)));
  }

  @Override
  public final void encode(Object obj, Object ctx) {
    throw Util.noEncoderFound(obj);
  }
}
