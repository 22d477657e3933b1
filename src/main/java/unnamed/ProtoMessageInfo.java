/*
 * Reads the flags of a message description from the start of its info string and maps them to a
 * syntax kind.
 */
package unnamed;

/**
 * Describes a message by its default instance, an encoded info string and its
 * referenced objects; the leading characters of the info string hold the flags.
 */
public final class ProtoMessageInfo {
  public final MessageBase messageType;
  public final String info;
  public final Object[] objects;
  public final int flags;

  public ProtoMessageInfo(MessageImpl messageType, String info, Object[] objects) {
    this.messageType = messageType;
    this.info = info;
    this.objects = objects;

    // Calculate flags.
    int position = 0;
    // A char below 0xD800 ends the value, and each char of 0xD800 or more before it adds its low
    // 13 bits, lowest group first; such chars are written as 0xE000 plus 13 bits, so the chars
    // 0xE001, 0x0002 give 1 | (2 << 13) = 16385.
    int currentChar = info.charAt(position++);
    if (currentChar < 0xD800) {
      this.flags = currentChar;
    } else {
      int result = currentChar & 0x1FFF;
      int shift = 13;
      while ((currentChar = info.charAt(position++)) >= 0xD800) {
        result |= (currentChar & 0x1FFF) << shift;
        shift += 13;
      }
      this.flags = result | (currentChar << shift);
    }
  }

  /** Gets the syntax of the message from its flags. */
  public final SyntaxKind getSyntax() {
    // Bit 1 is tested first, so flags 5 still report PROTO2 even though bit 4 is set.
    if ((flags & 1) != 0) {
      return SyntaxKind.PROTO2;
    } else if ((flags & 4) == 4) {
      return SyntaxKind.EDITIONS;
    } else {
      return SyntaxKind.PROTO3;
    }
  }
}
