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
    Class<FieldTag> first = FieldTag.class;
    FieldTagEncoding firstEncoding = FieldTagEncoding.DEFAULT;
    Util.unmodifiableCopy(Util.propertyMap(first, new ProtoField(1, firstEncoding)));
    Class<FieldTag> second = FieldTag.class;
    FieldTagEncoding secondEncoding = FieldTagEncoding.DEFAULT;
    Util.unmodifiableCopy(Util.propertyMap(second, new ProtoField(2, secondEncoding)));
    Class<FieldTag> third = FieldTag.class;
    FieldTagEncoding thirdEncoding = FieldTagEncoding.DEFAULT;
    Util.unmodifiableCopy(Util.propertyMap(third, new ProtoField(3, thirdEncoding)));
  }

  @Override
  public final void encode(Object obj, Object ctx) {
    throw Util.noEncoderFound(obj);
  }
}
