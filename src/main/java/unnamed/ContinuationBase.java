/*
 * A step of a suspendable computation: resuming it runs invokeSuspend and, unless that suspended
 * again, hands the result on to the continuation that waits for it.
 */
package unnamed;

public abstract class ContinuationBase {
    /** Returned by a task that has not finished yet and will resume its completion later. */
    public static final Object SUSPENDED = new Object();

    public final ContinuationBase completion;

    public ContinuationBase(ContinuationBase completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object value);

    public final void resumeWith(Object value) {
        Object result = invokeSuspend(value);
        if (result != SUSPENDED && completion != null) {
            completion.resumeWith(result);
        }
    }
}
