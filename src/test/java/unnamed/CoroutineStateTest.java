/*
 * Runs SuspendingTask over futures that are done or still pending, and compares its direct return
 * value with what reaches a root Caller continuation through resumeWith.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import org.junit.Test;

public class CoroutineStateTest {
    /** The caller's root completion: it keeps the value the task finishes with. */
    static class Caller extends ContinuationBase {
        Object received;

        Caller() {
            // With no completion, resumeWith ends the chain here.
            super(null);
        }

        @Override
        public Object invokeSuspend(Object value) {
            received = value;
            return value;
        }
    }

    @Test
    public void doneFuturesGiveTheLastValueAtOnce() {
        Caller caller = new Caller();
        Object result = new SuspendingTask().invoke(
                Arrays.asList(CompletableFuture.completedFuture("a"), CompletableFuture.completedFuture("b")), caller);
        assertEquals("b", result);
        // The task returned its value directly, so nothing resumed the caller.
        assertNull(caller.received);
    }

    @Test
    public void aPendingFutureSuspendsAndResumingHandsItsValueOn() {
        Caller caller = new Caller();
        CompletableFuture<String> pending = new CompletableFuture<>();
        Object result = new SuspendingTask().invoke(
                Arrays.asList(CompletableFuture.completedFuture("a"), pending), caller);
        assertSame(ContinuationBase.SUSPENDED, result);
        assertNull(caller.received);

        // Completing runs the thenAccept callback on this thread before complete returns, so the
        // resumed task's result reaches the caller at once.
        pending.complete("b");
        assertEquals("b", caller.received);
    }
}
