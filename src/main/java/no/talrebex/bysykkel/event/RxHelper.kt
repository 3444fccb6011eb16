package no.talrebex.bysykkel.event

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import no.talrebex.bysykkel.event.rx.DisposableUtils

/**
 * The name the station details presenter uses for [DisposableUtils.add].
 */
object RxHelper {

    fun add(container: CompositeDisposable?, disposable: Disposable): CompositeDisposable =
        DisposableUtils.add(container, disposable)
}
