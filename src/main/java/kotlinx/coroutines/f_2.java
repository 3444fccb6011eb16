/*
 * Forwards to the kotlinx.coroutines builders launch, runBlocking and withContext. Arguments pass
 * through unchanged except in the masked variants b and d, which read bit flags from the int
 * argument and substitute library defaults before delegating.
 */
package kotlinx.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class f_2 {
    /**
     * Bit 1 of i replaces the context with EmptyCoroutineContext and bit 2 replaces the start mode
     * with DEFAULT; for example i = 3 ignores both passed values, while i = 2 keeps the given
     * context and starts with DEFAULT.
     */
    public static Job b(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 function2, int i, Object obj) {
        return BuildersKt.launch(coroutineScope, (i & 1) != 0 ? kotlin.coroutines.EmptyCoroutineContext.INSTANCE : coroutineContext, (i & 2) != 0 ? CoroutineStart.DEFAULT : coroutineStart, function2);
    }

    public static final <T> T c(CoroutineContext coroutineContext, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2) throws InterruptedException {
        return BuildersKt.runBlocking(coroutineContext, function2);
    }

    public static Object d(CoroutineContext coroutineContext, Function2 function2, int i, Object obj) throws InterruptedException {
        // Only bit 1 of i is read: when set, the given context is ignored and runBlocking gets
        // EmptyCoroutineContext.
        return BuildersKt.runBlocking((i & 1) != 0 ? kotlin.coroutines.EmptyCoroutineContext.INSTANCE : coroutineContext, function2);
    }

    public static final <T> Object e(CoroutineContext coroutineContext, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2, Continuation<? super T> continuation) {
        return BuildersKt.withContext(coroutineContext, function2, continuation);
    }

    public static final Job a(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> function2) {
        return BuildersKt.launch(coroutineScope, coroutineContext, coroutineStart, function2);
    }
}
