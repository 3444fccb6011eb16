/*
 * Keeps a sliding window of the most recent poll results and reports when the number of FAILURE
 * entries first rises above threshold.
 */
package no.talrebex.bysykkel

open class FailureRateMonitor(private val capacity: Int, private val threshold: Int, private val onErrorCrossedAboveThreshold: () -> Unit) {
    private var entries: MutableList<PollResult> = mutableListOf()

    private fun exceedsThreshold() = entries.count { entry -> entry == PollResult.FAILURE } > threshold
    
    fun addEntry(entry: PollResult) {
        val wasExceedingThreshold = exceedsThreshold()
        entries.add(entry)
        if (entries.count() > capacity) {
            entries.removeAt(0)
        }
        val isExceedingThreshold = exceedsThreshold()
        // Fires only on the upward crossing: with threshold 2, going from 2 to 3 failures fires,
        // and staying at 3 does not.
        if (!wasExceedingThreshold && isExceedingThreshold) {
            onErrorCrossedAboveThreshold()
        }
    }
}
