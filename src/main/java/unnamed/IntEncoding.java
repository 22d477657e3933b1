/*
 * How an integer field is written; ProtobufWriter switches on it: plain varint, ZigZag
 * varint, fixed width.
 */
package unnamed;

public enum IntEncoding {
    DEFAULT,
    SIGNED,
    FIXED
}
