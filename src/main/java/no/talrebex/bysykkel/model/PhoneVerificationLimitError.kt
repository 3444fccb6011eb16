package no.talrebex.bysykkel.model

/**
 * Too many verification codes were requested; a new one can be requested after
 * blockedDurationInMinutes.
 */
class PhoneVerificationLimitError(
    serverErrorCode: ServerErrorCode,
    val blockedDurationInMinutes: Int
) : UipPlatformError(serverErrorCode)
