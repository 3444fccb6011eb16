package no.talrebex.bysykkel.util.rx

/** The same helper as [no.talrebex.bysykkel.event.rx.DisposableUtils], under the util package. */
typealias DisposableUtils = no.talrebex.bysykkel.event.rx.DisposableUtils
