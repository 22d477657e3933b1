/*
 * Holds the saved fields of a suspended SuspendingTask call and re-enters that task when the call
 * is resumed.
 */
package unnamed;

import java.util.Iterator;

/**
 * Continuation holding the state of a suspended {@link SuspendingTask} call.
 */
public final class CoroutineState extends ContinuationBase {

    public final SuspendingTask owner;

    public Iterator iterator;

    // Fields holding the state of the coroutine machine
    public Object result;

    public ResultHolder holder;

    public int label;

    /**
     * @param owner      The task whose state is kept here.
     * @param completion The continuation to resume when the task completes.
     */
    public CoroutineState(SuspendingTask owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    /**
     * Stores the result, marks the state as resumed and runs the task again.
     *
     * @param obj The result of the resumed operation.
     * @return The result of the task.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets the sign bit and leaves the lower bits of label
        // unchanged; owner.invoke then receives this same object, with result already stored, as
        // its continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }

}
