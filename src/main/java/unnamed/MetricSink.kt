/*
 * Declares one method that takes a value and optional JSON attributes.
 */
package unnamed

import org.json.JSONObject

interface MetricSink {
    fun record(value: Any?, attrs: JSONObject?)
}
