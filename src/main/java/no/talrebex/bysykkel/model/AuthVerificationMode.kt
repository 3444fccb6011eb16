package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.RemoteAuthVerificationMode

/** Whether a phone verification code is requested to log in or to sign up. */
enum class AuthVerificationMode {
    LOGIN,
    SIGNUP;

    companion object {

        fun toRemote(mode: AuthVerificationMode): RemoteAuthVerificationMode {
            return when (mode) {
                LOGIN -> RemoteAuthVerificationMode.LOGIN
                SIGNUP -> RemoteAuthVerificationMode.SIGNUP
            }
        }
    }
}
