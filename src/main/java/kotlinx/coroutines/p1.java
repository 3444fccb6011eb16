/*
 * Forwards to JobKt helpers that create jobs, cancel the job in a context and check that a job or
 * context is still active.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public final class p1 {
    /**
     * When bit 1 of i is set, the passed exception is dropped and cancel gets a null cause.
     */
    public static void d(CoroutineContext coroutineContext, CancellationException cancellationException, int i, Object obj) {
        JobKt.cancel(coroutineContext, (i & 1) != 0 ? null : cancellationException);
    }

    public static final CompletableJob a(Job job) {
        return JobKt.Job(job);
    }

    /**
     * Bit 1 of i makes the new job parentless by passing null.
     */
    public static CompletableJob b(Job job, int i, Object obj) {
        return JobKt.Job((i & 1) != 0 ? null : job);
    }

    public static final void c(CoroutineContext coroutineContext, CancellationException cancellationException) {
        JobKt.cancel(coroutineContext, cancellationException);
    }

    public static final void e(CoroutineContext coroutineContext) {
        JobKt.ensureActive(coroutineContext);
    }

    public static final void f(Job job) {
        JobKt.ensureActive(job);
    }
}
