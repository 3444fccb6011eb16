/*
 * Holds snackbar text either as a string resource with arguments or as literal text.
 */
package no.talrebex.bysykkel.messages

data class TextWithFormat(
        val stringResId: Int = 0,
        val args: Array<out String?>? = emptyArray(),
        val text: String? = null,
) {
    /**
     * Written by hand because a data class compares arrays by reference; contentEquals compares
     * args element by element, so separate arrays both holding "a" are equal, as are two null
     * args.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TextWithFormat

        if (text != other.text) return false
        if (stringResId != other.stringResId) return false
        if (!args.contentEquals(other.args)) return false

        return true
    }

    /**
     * Uses contentHashCode so equal instances hash alike; null args contribute 0.
     */
    override fun hashCode(): Int {
        var result = text?.hashCode() ?: 0
        result = 31 * result + stringResId
        result = 31 * result + args.contentHashCode()
        return result
    }
}
