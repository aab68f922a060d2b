/*
 * Accumulates the values of one metric: every addValue raises count, but only Number values add to
 * sum, so adding 2, "x" and 3.5 gives count 3 and sum 5.5.
 */
package unnamed

import org.json.JSONObject

class MetricEntry(
    val name: String,
    val key: String,
    val flags: Int,
    val timeMillis: Long,
    val tags: JSONObject?,
    val bucket: String?,
) {
    /** Number of values added, including non-numeric ones. */
    var count: Int = 0
        private set

    /** Sum of the numeric values added. */
    var sum: Double = 0.0
        private set

    fun addValue(value: Any?) {
        count++
        if (value is Number) {
            sum += value.toDouble()
        }
    }
}
