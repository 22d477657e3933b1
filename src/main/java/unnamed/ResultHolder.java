/*
 * Holds one value across the suspensions of a task.
 */
package unnamed;

public final class ResultHolder {
    public Object value;
}
