/*
 * Unchecked failure of protobuf encoding: a field without its annotation, a value that nothing
 * can encode, or a second value from one scalar encoder call.
 */
package unnamed;

public final class ProtobufException extends RuntimeException {
    public ProtobufException(String message) {
        super(message);
    }
}
