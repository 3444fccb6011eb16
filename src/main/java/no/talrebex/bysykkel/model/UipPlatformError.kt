/*
 * Wraps an error reported by the bike-share platform's GraphQL server in a RuntimeException that
 * carries a typed ServerErrorCode, the server's message and a uuid. There are three ways to build
 * one: from a code alone, from a code with a message and uuid, or from an Apollo Error, whose
 * custom attributes "code" and "uuid" are read. Callers then turn the code into user-facing text
 * with getLocalizedErrorDescription. It has two overloads, one taking an Android Context and one
 * taking the app's ResourceProvider, and both map each code to the same string or Gestalt
 * translation. isAuthError picks out token problems, and the enum's companion converts
 * phone-verification codes into ServerErrorCode values.
 */
package no.talrebex.bysykkel.model

import android.content.Context
import com.apollographql.apollo.api.Error
import timber.log.Timber
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.pricing.SystemStatus
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.type.PhoneVerificationErrorCode
import java.util.TimeZone

/**
 * No message is passed to super, so getMessage() stays null. The server's text is kept in
 * platformMessage instead and appears only through toString.
 */
open class UipPlatformError : RuntimeException {

    val serverErrorCode: ServerErrorCode
    /**
     * The server's text, or an empty string when the error was built from a code alone; it is
     * never null.
     */
    val platformMessage: String
    /**
     * Identifier taken from the server's "uuid" attribute; it is empty when the attribute was
     * absent or not a String.
     */
    val uuid: String

    /**
     * Used when only a code is known. It logs the code at error level and leaves message and uuid
     * empty, so toString prints just "code=...".
     */
    constructor(serverErrorCode: ServerErrorCode)
        : super() {
        Timber.e("Error created, based on platform error code: %s", serverErrorCode)
        this.serverErrorCode = serverErrorCode
        this.platformMessage = ""
        this.uuid = ""
    }

    /**
     * Stores the values exactly as given, with no logging or checking.
     */
    constructor(serverErrorCode: ServerErrorCode, message: String, uuid: String)
        : super() {
        this.serverErrorCode = serverErrorCode
        this.platformMessage = message
        this.uuid = uuid
    }

    /**
     * Reads the Apollo Error's customAttributes map and calls RuntimeException() implicitly, just
     * as the other constructors do explicitly.
     */
    constructor(errorFromServer: Error) {
        val attributes = errorFromServer.customAttributes
        // The attribute must be a String that matches a constant name exactly, case included. For
        // example, "ERR_SYSTEM_CLOSED" maps to ERR_SYSTEM_CLOSED, while "ERR_FOO" or
        // "err_system_closed" makes valueOf throw, which is logged and falls back to ERR_GENERIC.
        this.serverErrorCode = (attributes["code"] as? String)?.run {
            try {
                ServerErrorCode.valueOf(this)
            } catch (t: Throwable) {
                Timber.e("Failed to map serverside error code " + this + ", fallback to generic")
                ServerErrorCode.ERR_GENERIC
            }
        } ?: ServerErrorCode.ERR_GENERIC.also {
            Timber.e("Missing serverside error code, fallback to generic")
        }
        this.platformMessage = errorFromServer.message
        this.uuid = (attributes["uuid"] as? String) ?: ""
    }

    /**
     * Chooses a localized message for the code through Context.getString or a Gestalt translation.
     * Codes with no branch, such as ERR_EMPTY_RESPONSE, the auth-token codes and the
     * phone-verification codes, fall through to the generic "something went wrong" text.
     */
    fun getLocalizedErrorDescription(context: Context): String = when (serverErrorCode) {
        ServerErrorCode.ERR_GENERIC -> context.getString(R.string.something_went_wrong)
        ServerErrorCode.ERR_INVALID_DOCKGROUP -> context.getString(R.string.platform_error_invalid_dockgroup)
        ServerErrorCode.ERR_NO_AVAILABLE_DOCKS -> context.getString(R.string.no_available_docks)
        ServerErrorCode.ERR_SYSTEM_CLOSED-> context.getString(R.string.platform_error_system_closed)
        // The text does not come from this error's own data. It uses the global SystemStatus
        // working hours, formatted for the device's default time zone together with its status
        // message, and inserts the result into the closed-station template.
        ServerErrorCode.ERR_DOCKGROUP_CLOSED -> run {
            val msg = SystemStatus
                    .run { TimeFormats.formatWorkingHours(this.workingHours, TimeZone.getDefault().id, this.statusMessage) }
            context.getString(R.string.platform_error_station_is_closed_with_opening_hours, msg)
        }
        ServerErrorCode.ERR_DOCKGROUP_UNAVAILABLE -> context.getString(R.string.platform_error_station_not_available)
        ServerErrorCode.ERR_DOCKGROUP_IN_SUPERVISOR_MODE -> context.getString(R.string.platform_error_station_in_supervisor_mode)
        // Gestalt translations may return null; the elvis operator then gives an empty string, so
        // callers can receive "" but never null.
        ServerErrorCode.ERR_NO_VEHICLES_AVAILABLE -> Gestalt.current().form(context, Gestalt.TranslationId.PLATFORM_ERROR_NO_AVAILABLE_VEHICLES) ?: ""
        ServerErrorCode.ERR_INVALID_TRIP -> context.getString(R.string.platform_error_invalid_trip)
        ServerErrorCode.ERR_VALUE_CODE_UNKNOWN -> context.getString(R.string.platform_error_value_code_unknown)
        ServerErrorCode.ERR_VALUE_CODE_USED -> context.getString(R.string.platform_error_value_code_used)
        ServerErrorCode.ERR_VALUE_CODE_NO_LONGER_AVAILABLE -> context.getString(R.string.platform_error_value_code_no_longer_available)
        ServerErrorCode.ERR_VALUE_CODE_ACCOUNT_ALREADY_HAS_SUBSCRIPTION -> context.getString(R.string.platform_error_value_code_has_sub)
        ServerErrorCode.ERR_VALUE_CODE_EXPIRED -> context.getString(R.string.platform_error_value_code_expired)
        ServerErrorCode.ERR_PAYMENT_ERROR -> context.getString(R.string.error_payment_default)
        ServerErrorCode.ERR_PAYMENT_DECLINED -> context.getString(R.string.platform_error_purchase_declined)
        ServerErrorCode.ERR_MAX_PENALTY_POINTS_REACHED -> context.getString(R.string.profile_penalties_blocked_description)
        ServerErrorCode.ERR_VEHICLE_NO_LONGER_AVAILABLE_FOR_SELECTION -> Gestalt.current().form(context, Gestalt.TranslationId.PLATFORM_ERROR_VEHICLE_NO_LONGER_AVAILABLE) ?: ""
        ServerErrorCode.ERR_COOLOFF_PERIOD -> Gestalt.current().form(context, Gestalt.TranslationId.PLATFORM_ERROR_COOLOFF_PERIOD) ?: ""
        ServerErrorCode.ERR_USER_CARD_EXPIRED -> context.getString(R.string.unlock_message_payment_card_expired)
        ServerErrorCode.ERR_USER_MUST_ADD_PAYMENT_CARD -> Gestalt.current().form(context, Gestalt.TranslationId.NEED_ADD_CARD_TO_RIDE) ?: ""
        ServerErrorCode.ERR_UNRESPONSIVE_DOCKGROUP -> context.getString(R.string.platform_error_dock_group_unresponsive)
        ServerErrorCode.ERR_UNRESPONSIVE_CONTROLLER -> context.getString(R.string.platform_error_controller_unresponsive)
        ServerErrorCode.ERR_MAX_VEHICLE_COUNT_REACHED -> Gestalt.current().form(context, Gestalt.TranslationId.PLATFORM_ERROR_MAX_VEHICLES_COUNT_REACHED) ?: ""
        ServerErrorCode.ERR_TOO_MANY_REQUESTS -> context.getString(R.string.platform_error_too_many_requests)
        else -> context.getString(R.string.something_went_wrong)
    }

    /**
     * Mirrors the Context overload branch for branch but resolves text through ResourceProvider. A
     * new code needs a branch in both overloads, or the two will disagree.
     */
    fun getLocalizedErrorDescription(resourcesProvider: ResourceProvider): String = when (serverErrorCode) {
        ServerErrorCode.ERR_GENERIC -> resourcesProvider.getString(R.string.something_went_wrong)
        ServerErrorCode.ERR_INVALID_DOCKGROUP -> resourcesProvider.getString(R.string.platform_error_invalid_dockgroup)
        ServerErrorCode.ERR_NO_AVAILABLE_DOCKS -> resourcesProvider.getString(R.string.no_available_docks)
        ServerErrorCode.ERR_SYSTEM_CLOSED-> resourcesProvider.getString(R.string.platform_error_system_closed)
        ServerErrorCode.ERR_DOCKGROUP_CLOSED -> run {
            val msg = SystemStatus
                .run { TimeFormats.formatWorkingHours(this.workingHours, TimeZone.getDefault().id, this.statusMessage) }
            // The format argument is wrapped in an array here, while the Context overload passes
            // it as a vararg.
            resourcesProvider.getString(R.string.platform_error_station_is_closed_with_opening_hours, arrayOf(msg))
        }
        ServerErrorCode.ERR_DOCKGROUP_UNAVAILABLE -> resourcesProvider.getString(R.string.platform_error_station_not_available)
        ServerErrorCode.ERR_DOCKGROUP_IN_SUPERVISOR_MODE -> resourcesProvider.getString(R.string.platform_error_station_in_supervisor_mode)
        ServerErrorCode.ERR_NO_VEHICLES_AVAILABLE -> Gestalt.current().form(resourcesProvider, Gestalt.TranslationId.PLATFORM_ERROR_NO_AVAILABLE_VEHICLES) ?: ""
        ServerErrorCode.ERR_INVALID_TRIP -> resourcesProvider.getString(R.string.platform_error_invalid_trip)
        ServerErrorCode.ERR_VALUE_CODE_UNKNOWN -> resourcesProvider.getString(R.string.platform_error_value_code_unknown)
        ServerErrorCode.ERR_VALUE_CODE_USED -> resourcesProvider.getString(R.string.platform_error_value_code_used)
        ServerErrorCode.ERR_VALUE_CODE_NO_LONGER_AVAILABLE -> resourcesProvider.getString(R.string.platform_error_value_code_no_longer_available)
        ServerErrorCode.ERR_VALUE_CODE_ACCOUNT_ALREADY_HAS_SUBSCRIPTION -> resourcesProvider.getString(R.string.platform_error_value_code_has_sub)
        ServerErrorCode.ERR_VALUE_CODE_EXPIRED -> resourcesProvider.getString(R.string.platform_error_value_code_expired)
        ServerErrorCode.ERR_PAYMENT_ERROR -> resourcesProvider.getString(R.string.error_payment_default)
        ServerErrorCode.ERR_PAYMENT_DECLINED -> resourcesProvider.getString(R.string.platform_error_purchase_declined)
        ServerErrorCode.ERR_MAX_PENALTY_POINTS_REACHED -> resourcesProvider.getString(R.string.profile_penalties_blocked_description)
        ServerErrorCode.ERR_VEHICLE_NO_LONGER_AVAILABLE_FOR_SELECTION -> Gestalt.current().form(resourcesProvider, Gestalt.TranslationId.PLATFORM_ERROR_VEHICLE_NO_LONGER_AVAILABLE) ?: ""
        ServerErrorCode.ERR_COOLOFF_PERIOD -> Gestalt.current().form(resourcesProvider, Gestalt.TranslationId.PLATFORM_ERROR_COOLOFF_PERIOD) ?: ""
        ServerErrorCode.ERR_USER_CARD_EXPIRED -> resourcesProvider.getString(R.string.unlock_message_payment_card_expired)
        ServerErrorCode.ERR_USER_MUST_ADD_PAYMENT_CARD -> Gestalt.current().form(resourcesProvider, Gestalt.TranslationId.NEED_ADD_CARD_TO_RIDE) ?: ""
        ServerErrorCode.ERR_UNRESPONSIVE_DOCKGROUP -> resourcesProvider.getString(R.string.platform_error_dock_group_unresponsive)
        ServerErrorCode.ERR_UNRESPONSIVE_CONTROLLER -> resourcesProvider.getString(R.string.platform_error_controller_unresponsive)
        ServerErrorCode.ERR_MAX_VEHICLE_COUNT_REACHED -> Gestalt.current().form(resourcesProvider, Gestalt.TranslationId.PLATFORM_ERROR_MAX_VEHICLES_COUNT_REACHED) ?: ""
        ServerErrorCode.ERR_TOO_MANY_REQUESTS -> resourcesProvider.getString(R.string.platform_error_too_many_requests)
        else -> resourcesProvider.getString(R.string.something_went_wrong)
    }

    /**
     * True only for the missing and invalid auth-token codes; every other code, ERR_GENERIC
     * included, gives false.
     */
    val isAuthError: Boolean
        get() = serverErrorCode == ServerErrorCode.ERR_MISSING_AUTH_TOKEN
                || serverErrorCode == ServerErrorCode.ERR_INVALID_AUTH_TOKEN

    /**
     * Empty fields are left out. For example, a code-only error prints "code=ERR_GENERIC", while a
     * server error prints "code=ERR_INVALID_TRIP, message=..., uuid=...".
     */
    override fun toString(): String {
        val d = StringBuilder()
        d.append("code=" + serverErrorCode)
        if (platformMessage.isNotEmpty()) {
            d.append(", message=" + platformMessage)
        }
        if(uuid.isNotEmpty()) {
            d.append(", uuid=" + uuid)
        }
        return d.toString()
    }

    /**
     * Constant names double as the server's code strings through valueOf. Renaming or removing one
     * means that server value maps to ERR_GENERIC instead.
     */
    enum class ServerErrorCode {
        ERR_GENERIC, ERR_EMPTY_RESPONSE, ERR_INVALID_DOCKGROUP,
        ERR_NO_AVAILABLE_DOCKS, ERR_SYSTEM_CLOSED, ERR_DOCKGROUP_CLOSED,
        ERR_NO_VEHICLES_AVAILABLE, ERR_INVALID_TRIP, ERR_UNKNOWN_PHONE_NUMBER,
        ERR_IN_USE_PHONE_NUMBER, ERR_INVALID_PHONE_NUMBER, ERR_INVALID_PHONE_VERIFICATION_CODE,
        ERR_VALUE_CODE_UNKNOWN, ERR_VALUE_CODE_USED, ERR_VALUE_CODE_EXPIRED, ERR_VALUE_CODE_NO_LONGER_AVAILABLE,
        ERR_VALUE_CODE_ACCOUNT_ALREADY_HAS_SUBSCRIPTION, ERR_PAYMENT_ERROR, ERR_PAYMENT_DECLINED,
        ERR_INVALID_AUTH_TOKEN, ERR_MISSING_AUTH_TOKEN, ERR_MAX_PENALTY_POINTS_REACHED,
        ERR_VEHICLE_NO_LONGER_AVAILABLE_FOR_SELECTION, ERR_OBOS_MEMBERSHIP_PHONE_NUMBER_UNKNOWN, ERR_VALIDATION_FAILED,
        ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT, ERR_PHONE_VERIFICATION_DENIED,
        ERR_PHONE_VERIFICATION_ERROR, ERR_PHONE_VERIFICATION_EXPIRED, ERR_PHONE_VERIFICATION_NOT_FOUND,
        ERR_PHONE_VERIFICATION_PENDING, ERR_COOLOFF_PERIOD, ERR_USER_CARD_EXPIRED, ERR_USER_MUST_ADD_PAYMENT_CARD,
        ERR_UNRESPONSIVE_DOCKGROUP, ERR_UNRESPONSIVE_CONTROLLER, ERR_MAX_VEHICLE_COUNT_REACHED,
        ERR_TOO_MANY_REQUESTS, ERR_DOCKGROUP_UNAVAILABLE, ERR_DOCKGROUP_IN_SUPERVISOR_MODE;

        companion object {

            /**
             * Maps each listed phone-verification code to the constant of the same name; any other
             * value becomes ERR_GENERIC.
             */
            fun fromPhoneVerificationError(code: PhoneVerificationErrorCode): ServerErrorCode = when(code) {
                PhoneVerificationErrorCode.ERR_PHONE_VERIFICATION_ERROR -> ERR_PHONE_VERIFICATION_ERROR
                PhoneVerificationErrorCode.ERR_INVALID_PHONE_NUMBER -> ERR_INVALID_PHONE_NUMBER
                PhoneVerificationErrorCode.ERR_UNKNOWN_PHONE_NUMBER -> ERR_UNKNOWN_PHONE_NUMBER
                PhoneVerificationErrorCode.ERR_IN_USE_PHONE_NUMBER -> ERR_IN_USE_PHONE_NUMBER
                PhoneVerificationErrorCode.ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT -> ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT
                PhoneVerificationErrorCode.ERR_PHONE_VERIFICATION_NOT_FOUND -> ERR_PHONE_VERIFICATION_NOT_FOUND
                PhoneVerificationErrorCode.ERR_INVALID_PHONE_VERIFICATION_CODE -> ERR_INVALID_PHONE_VERIFICATION_CODE
                PhoneVerificationErrorCode.ERR_PHONE_VERIFICATION_DENIED -> ERR_PHONE_VERIFICATION_DENIED
                PhoneVerificationErrorCode.ERR_PHONE_VERIFICATION_EXPIRED -> ERR_PHONE_VERIFICATION_EXPIRED
                else -> ERR_GENERIC
            }
        }
    }
}
