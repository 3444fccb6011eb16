package no.talrebex.bysykkel

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * Looks up strings for view-models and other classes that hold no Context.
 */
class ResourceProvider(private val context: Context) {

    fun getString(@StringRes resId: Int): String = context.getString(resId)

    /**
     * The array's items are the format arguments, in order. Nullable items are taken too (an
     * arrayOf(trip.vehicleDescription) would otherwise go to the vararg overload as one argument).
     */
    fun getString(@StringRes resId: Int, formatArgs: Array<out Any?>): String =
        context.getString(resId, *formatArgs)

    /** Plain format arguments; an array argument goes to the overload above. */
    @JvmName("getStringWithArgs")
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        context.getString(resId, *formatArgs)

    /** The quantity is also the format argument, as in "%s minutes". */
    fun getQuantityString(@PluralsRes resId: Int, quantity: Int): String =
        context.resources.getQuantityString(resId, quantity, quantity)
}
