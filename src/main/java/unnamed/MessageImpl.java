/*
 * The base that generated messages extend.
 */
package unnamed;

public abstract class MessageImpl implements MessageBase {
}
