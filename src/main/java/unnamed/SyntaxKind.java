/*
 * The syntax a message was declared in.
 */
package unnamed;

public enum SyntaxKind {
    PROTO2,
    PROTO3,
    EDITIONS
}
