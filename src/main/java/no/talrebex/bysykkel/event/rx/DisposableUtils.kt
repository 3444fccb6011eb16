package no.talrebex.bysykkel.event.rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Helpers for a CompositeDisposable held in a var. add returns the container to keep: a missing or
 * already disposed container is replaced by a new one, so adding after dispose still works.
 */
object DisposableUtils {

    fun add(container: CompositeDisposable?, disposable: Disposable): CompositeDisposable {
        val target = if (container == null || container.isDisposed) CompositeDisposable() else container
        target.add(disposable)
        return target
    }

    fun dispose(container: CompositeDisposable?) {
        container?.dispose()
    }

    /** Cancels what the container holds and keeps it usable. */
    fun reset(container: CompositeDisposable?) {
        container?.clear()
    }
}
