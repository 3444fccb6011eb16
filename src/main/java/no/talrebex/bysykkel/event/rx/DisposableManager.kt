package no.talrebex.bysykkel.event.rx

/** The name some presenters use for [DisposableUtils]. */
typealias DisposableManager = DisposableUtils
