/*
 * The type of a protobuf message.
 */
package unnamed;

public interface MessageBase {
}
