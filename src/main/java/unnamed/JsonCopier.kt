/*
 * Copies a JSON tree recursively. copy walks an object's keys and copyArray walks an array's
 * indices; copyValue sends nested objects and arrays back into them and reuses every other value
 * as it is.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

object JsonCopier {
    /**
     * Returns a deep copy: nested objects and arrays are copied too, not shared.
     */
    fun copy(source: JSONObject): JSONObject {
        val result = JSONObject()
        val keys = source.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // opt returns JSONObject.NULL for an explicit null, and put stores it, so null entries
            // survive the copy.
            result.put(key, copyValue(source.opt(key)))
        }
        return result
    }

    private fun copyArray(source: JSONArray): JSONArray {
        val result = JSONArray()
        for (index in 0 until source.length()) {
            result.put(copyValue(source.opt(index)))
        }
        return result
    }

    private fun copyValue(value: Any?): Any? = when (value) {
        is JSONObject -> copy(value)
        is JSONArray -> copyArray(value)
        else -> value
    }
}
