package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.RemoteGender

/**
 * The order is the order of the gender choices in the UI (values/arrays.xml gender_choices), and
 * UNKNOWN must stay last: ProfileEditViewModel maps a choice index to a constant by ordinal.
 */
enum class MemberGender {
    FEMALE,
    MALE,
    OTHER,
    UNKNOWN;

    companion object {

        /** Null and unknown remote values map to UNKNOWN. */
        fun fromRemote(gender: RemoteGender?): MemberGender {
            return when (gender) {
                RemoteGender.FEMALE -> FEMALE
                RemoteGender.MALE -> MALE
                RemoteGender.OTHER -> OTHER
                else -> UNKNOWN
            }
        }

        /** UNKNOWN and null are not sent: they map to null. */
        fun toRemote(gender: MemberGender?): RemoteGender? {
            return when (gender) {
                FEMALE -> RemoteGender.FEMALE
                MALE -> RemoteGender.MALE
                OTHER -> RemoteGender.OTHER
                else -> null
            }
        }
    }
}
