/*
 * Thin forwarders to kotlinx.coroutines.flow operators: read-only views of mutable state and
 * shared flows, a single-value flow, debouncing and an onStart hook. Each returns exactly what the
 * library call returns and keeps no state of its own.
 */
package kotlinx.coroutines.n2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class c_2 {
    public static final <T> kotlinx.coroutines.flow.StateFlow<T> b(kotlinx.coroutines.flow.MutableStateFlow<T> source) {
        return kotlinx.coroutines.flow.FlowKt.asStateFlow(source);
    }

    public static final <T> Flow<T> d(T t) {
        return kotlinx.coroutines.flow.FlowKt.flowOf(t);
    }

    /**
     * A value is emitted only if no newer one arrives within timeMillis milliseconds after it.
     */
    public static final <T> Flow<T> c(Flow<? extends T> flow, long timeMillis) {
        return kotlinx.coroutines.flow.FlowKt.debounce(flow, timeMillis);
    }

    public static final <T> kotlinx.coroutines.flow.SharedFlow<T> a(kotlinx.coroutines.flow.MutableSharedFlow<T> source) {
        return kotlinx.coroutines.flow.FlowKt.asSharedFlow(source);
    }

    public static final <T> Flow<T> e(Flow<? extends T> flow, Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
        return kotlinx.coroutines.flow.FlowKt.onStart(flow, function2);
    }
}
