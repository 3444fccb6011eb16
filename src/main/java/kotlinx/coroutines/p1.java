package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

/**
 * Stateless facade: each method forwards its arguments unchanged to the method of the same name in
 * q1, with no checks of its own.
 */
public final class p1 {
    public static void d(CoroutineContext coroutineContext, CancellationException cancellationException, int i, Object obj) {
        q1.d(coroutineContext, cancellationException, i, obj);
    }

    public static final u a(Job job) {
        return q1.a(job);
    }

    public static u b(Job job, int i, Object obj) {
        return q1.b(job, i, obj);
    }

    public static final void c(CoroutineContext coroutineContext, CancellationException cancellationException) {
        q1.c(coroutineContext, cancellationException);
    }

    public static final void e(CoroutineContext coroutineContext) {
        q1.e(coroutineContext);
    }

    public static final void f(Job job) {
        q1.f(job);
    }
}
