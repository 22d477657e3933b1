/*
 * Awaits a sequence of futures in order and gives the value of the last one, suspending at each
 * future that is not done yet; its state between suspensions lives in a CoroutineState.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CompletableFuture;

public final class SuspendingTask {

    /**
     * @param futures    an Iterable of CompletableFuture on the first call, null on a resumed one
     * @param completion the caller's continuation, or the CoroutineState being resumed
     * @return the last future's value, or ContinuationBase.SUSPENDED
     */
    public Object invoke(Object futures, ContinuationBase completion) {
        final CoroutineState state;
        if (completion instanceof CoroutineState
                && (((CoroutineState) completion).label & Integer.MIN_VALUE) != 0) {
            state = (CoroutineState) completion;
            state.label &= Integer.MAX_VALUE;
        } else {
            state = new CoroutineState(this, completion);
        }

        Iterator iterator;
        ResultHolder holder;
        if (state.label == 0) {
            iterator = ((Iterable) futures).iterator();
            holder = new ResultHolder();
        } else {
            iterator = state.iterator;
            holder = state.holder;
            holder.value = state.result;
        }

        while (iterator.hasNext()) {
            CompletableFuture future = (CompletableFuture) iterator.next();
            if (!future.isDone()) {
                state.iterator = iterator;
                state.holder = holder;
                state.label = 1;
                future.thenAccept(state::resumeWith);
                return ContinuationBase.SUSPENDED;
            }
            holder.value = future.join();
        }
        return holder.value;
    }
}
