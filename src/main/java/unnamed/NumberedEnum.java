/*
 * An enum constant that is written with its own number instead of its ordinal.
 */
package unnamed;

public interface NumberedEnum {
    int number();
}
