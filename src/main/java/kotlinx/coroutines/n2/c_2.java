package kotlinx.coroutines.n2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Stateless facade: names do not match the targets, e.g. c goes to e_2.a and e to f_2.a.
 * timeMillis is passed on without range checks.
 */
public final class c_2 {
    public static final <T> q<T> b(i_2<T> source) {
        return g_2.b(source);
    }

    public static final <T> Flow<T> d(T t) {
        return d_2.a(t);
    }

    public static final <T> Flow<T> c(Flow<? extends T> flow, long timeMillis) {
        return e_2.a(flow, timeMillis);
    }

    public static final <T> l_2<T> a(h_2<T> source) {
        return g_2.a(source);
    }

    public static final <T> Flow<T> e(Flow<? extends T> flow, Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
        return f_2.a(flow, function2);
    }
}
