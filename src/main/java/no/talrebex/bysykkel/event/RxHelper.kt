package no.talrebex.bysykkel.event

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import no.talrebex.bysykkel.event.rx.DisposableUtils

/**
 * The name some presenters use for [DisposableUtils]; DisposableManager is reached through it too.
 */
object RxHelper {

    fun add(container: CompositeDisposable?, disposable: Disposable): CompositeDisposable =
        DisposableUtils.add(container, disposable)

    fun dispose(container: CompositeDisposable?) = DisposableUtils.dispose(container)

    object DisposableManager {
        fun add(container: CompositeDisposable?, disposable: Disposable): CompositeDisposable =
            DisposableUtils.add(container, disposable)

        fun dispose(container: CompositeDisposable?) = DisposableUtils.dispose(container)
    }
}
