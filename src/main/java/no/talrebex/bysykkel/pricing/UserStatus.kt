/*
 * Derives boolean user flags from users pushed into userSubject and holds each in a
 * BehaviorSubject seeded from SessionState's stored user, or false when no user is stored, so
 * readers get a value before any push. The init block builds one chain per flag that maps each
 * user to its flag and feeds the flag subject. If userSubject errors, each chain switches to
 * UserFallback, which emits the stored user once or passes the error on.
 */
package no.talrebex.bysykkel.pricing

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.User

object UserStatus {
    /**
     * One handler shared by all eight chains; each fallback helper just forwards to it.
     */
    private val fallback = UserFallback
    // Latest user, pushed by callers; every flag below is derived from it.
    @JvmField val userSubject = PublishSubject.create<User>()

    /**
     * The seed is read once, when the object is first used; later changes to the stored user reach
     * these flags only through userSubject.
     */
    @JvmField val hasSubscription = BehaviorSubject.createDefault(SessionState.instance.currentUser?.hasSubscription() ?: false)

    @JvmField val hasToAddPaymentMethod = BehaviorSubject.createDefault(SessionState.instance.currentUser?.hasToAddPaymentMethod() ?: false)

    @JvmField val hasToUpdateExpiredPaymentMethod = BehaviorSubject.createDefault(SessionState.instance.currentUser?.hasToUpdateExpiredPaymentMethod() ?: false)

    @JvmField val hasUnpaidOrders = BehaviorSubject.createDefault(SessionState.instance.currentUser?.hasUnpaidOrders ?: false)

    @JvmField val hasUnpaidInvoices = BehaviorSubject.createDefault(SessionState.instance.currentUser?.hasUnpaidInvoices ?: false)

    @JvmField val hasSuperpowers = BehaviorSubject.createDefault(SessionState.instance.currentUser?.hasSuperpowers() ?: false)

    /**
     * The only private flag; outside code reaches it through getIsBlocked.
     */
    private val isBlocked = BehaviorSubject.createDefault(SessionState.instance.currentUser?.isBlocked() ?: false)

    @JvmField val hasMissingVehicle = BehaviorSubject.createDefault(SessionState.instance.currentUser?.hasMissingVehicle ?: false)


    /*
     * Derive each flag from the user subject; on error, fall back to the stored current user.
     */
    init {
        // onErrorResumeNext sits before map, so the fallback user is mapped the same way as a
        // pushed one. The flag subject is the direct subscriber, so an error the fallback passes
        // on, or a completion of userSubject, ends that flag subject for good.
        userSubject
                .onErrorResumeNext(Function<Throwable, Observable<User>> {
                    subscriptionFallback(fallback,it)
                })
                .map(User::hasSubscription)
                .subscribe(hasSubscription)

        userSubject
                .onErrorResumeNext(Function<Throwable, Observable<User>> {
                    addPaymentMethodFallback(fallback, it)
                })
                .map{ user -> toHasToAddPaymentMethod(user) }
                .subscribe(hasToAddPaymentMethod)

        userSubject
                .onErrorResumeNext(Function<Throwable, Observable<User>> {
                    updatePaymentMethodFallback(fallback, it)
                })
                .map { user -> toHasToUpdateExpiredPaymentMethod(user) }
                .subscribe(hasToUpdateExpiredPaymentMethod)

        userSubject
                .onErrorResumeNext(Function<Throwable, Observable<User>> {
                    unpaidOrdersFallback(fallback, it)
                })
                .map { user -> toHasUnpaidOrders(user) }
                .subscribe(hasUnpaidOrders)

        userSubject
                .onErrorResumeNext(Function<Throwable, Observable<User>> {
                    unpaidInvoicesFallback(fallback, it)
                })
                .map { user -> toHasUnpaidInvoices(user) }
                .subscribe(hasUnpaidInvoices)

        // This chain and the two after it drop repeats: pushing users whose value goes false,
        // false, true emits false, true. The first pushed value always passes, even when it equals
        // the seed. The five chains above re-emit on every push.
        userSubject
                .onErrorResumeNext(Function<Throwable, Observable<User>> {
                    superpowersFallback(fallback, it)
                })
                .map { user -> toHasSuperpowers(user) }
                .distinctUntilChanged()
                .subscribe(hasSuperpowers)

        userSubject
                .onErrorResumeNext(Function<Throwable, Observable<User>> {
                    blockedFallback(fallback, it)
                })
                .map { user -> toIsBlocked(user) }
                .distinctUntilChanged()
                .subscribe(isBlocked)

        userSubject
                .onErrorResumeNext(Function<Throwable, Observable<User>> {
                    missingVehicleFallback(fallback, it)
                })
                .map { user -> toHasMissingVehicle(user) }
                .distinctUntilChanged()
                .subscribe(hasMissingVehicle)
    }

    /**
     * The fallback helpers differ only in name; each returns fallback(e) unchanged.
     */
    private fun subscriptionFallback(fallback: (Throwable) -> Observable<User>, e: Throwable) =
            fallback(e)

    private fun  addPaymentMethodFallback(fallback: (Throwable) -> Observable<User>, e: Throwable) =
            fallback(e)

    /**
     * Each mapping helper reads one property or method of User and takes no part in error
     * handling.
     */
    private fun toHasSuperpowers(user: User) = user.hasSuperpowers()

    private fun blockedFallback(fallback: (Throwable) -> Observable<User>, e: Throwable) =
            fallback(e)

    private fun toIsBlocked(user: User) = user.isBlocked()

    private fun missingVehicleFallback(fallback: (Throwable) -> Observable<User>, e: Throwable) =
            fallback(e)

    private fun toHasMissingVehicle(user: User) = user.hasMissingVehicle

    private fun toHasToAddPaymentMethod(user: User) = user.hasToAddPaymentMethod()

    private fun updatePaymentMethodFallback(fallback: (Throwable) -> Observable<User>, e: Throwable) =
            fallback(e)

    private fun toHasToUpdateExpiredPaymentMethod(user: User) = user.hasToUpdateExpiredPaymentMethod()

    private fun unpaidOrdersFallback(fallback: (Throwable) -> Observable<User>, e: Throwable) =
            fallback(e)

    private fun toHasUnpaidOrders(user: User) = user.hasUnpaidOrders

    private fun unpaidInvoicesFallback(fallback: (Throwable) -> Observable<User>, e: Throwable) =
            fallback(e)

    private fun toHasUnpaidInvoices(user: User) = user.hasUnpaidInvoices

    private fun superpowersFallback(fallback: (Throwable) -> Observable<User>, e: Throwable) = fallback(e)

    /**
     * These getters return the subjects themselves, not snapshots; call getValue() for the current
     * flag.
     */
    fun getHasMissingVehicle() = hasMissingVehicle

    fun getHasSubscription() = hasSubscription

    fun getHasSuperpowers() = hasSuperpowers

    fun getIsBlocked() = isBlocked

    fun getHasToAddPaymentMethod() = hasToAddPaymentMethod

    fun getHasToUpdateExpiredPaymentMethod() = hasToUpdateExpiredPaymentMethod

    fun getHasUnpaidInvoices() = hasUnpaidInvoices

    fun getHasUnpaidOrders() = hasUnpaidOrders

    /**
     * Returns the same subject as the userSubject field; each user pushed here updates all eight
     * flags.
     */
    fun getUserSubject(): PublishSubject<User> = userSubject
}
