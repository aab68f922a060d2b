/*
 * Aggregates recorded values into cached entries keyed by metric name, flags, bucket label and a
 * tag key built from chosen attributes. Each record call hands its work to the worker. The worker
 * finds or creates the entry, adds the value, and then inserts or updates the entry in the cache.
 * When flag bit 0x10 is set and buckets are given, numeric values are first grouped into ranges.
 */
package unnamed

import org.json.JSONObject

class MetricReporter(
    val metricsName: String,
    val flags: Int,
    val tagKeys: List<String>?,
    val buckets: List<Number>?,
    val cache: MetricCache,
    val worker: TaskWorker,
) : MetricSink {

    override fun record(value: Any?, attrs: JSONObject?) {
        worker.submit {
            val bucket = formatBucket(value, buckets)
            // If tagKeys is ["a","b"] and attrs is {a:1,b:"x"}, the result is "1-x". A missing
            // attribute, or null attrs, gives the text null for that slot. The whole value is null
            // when tagKeys is null.
            val tagKey = tagKeys?.map { attrs?.opt(it) }?.joinToString("-")
            // For name "m", flags 16, bucket "(10,20)" and no tagKeys, the key is
            // "m|16|(10,20)|null".
            val cacheKey = buildString {
                append(metricsName).append('|')
                append(flags).append('|')
                append(bucket).append('|')
                append(tagKey)
            }
            val cachedEntry = cache.get(cacheKey)
            val isNewEntry = cachedEntry == null
            // The timestamp and attribute copy are taken only when the entry is created, so later
            // records under the same key keep the first snapshot.
            val entry = cachedEntry ?: MetricEntry(
                metricsName,
                cacheKey,
                flags,
                System.currentTimeMillis(),
                attrs?.let(JsonCopier::copy),
                bucket
            )
            entry.addValue(value)
            if (isNewEntry) {
                cache.insert(cacheKey, entry)
            } else {
                cache.update(cacheKey, entry)
            }
        }
    }

    private fun formatBucket(value: Any?, buckets: List<Number>?): String? {
        // The scan expects ascending bounds. For buckets [10,20,50], the value 15 gives "(10,20)",
        // 5 gives "(,10)", 70 gives "(50,+)", and 20 gives "(20,50)" because a value equal to a
        // bound goes to the upper range. Bounds are rounded to whole numbers.
        if (flags and 0x10 > 0 && buckets != null && buckets.isNotEmpty() && value is Number) {
            val start = value.toDouble()
            var index = 0
            var end = "+"
            var begin = ""
            while (index < buckets.size) {
                val current = buckets[index].toDouble()
                if (start < current) {
                    end = String.format("%.0f", current)
                    break
                }
                begin = String.format("%.0f", current)
                index++
            }
            return "($begin,$end)"
        }
        return null
    }

    /**
     * Returns the cached entry for key, or a new entry that is not yet stored in the cache.
     */
    private fun getOrCreateEntry(key: String, attrs: JSONObject?, bucket: String?): MetricEntry {
        val tagSnapshot = attrs?.let(JsonCopier::copy)
        return cache.get(key) ?: MetricEntry(
            metricsName,
            key,
            flags,
            System.currentTimeMillis(),
            tagSnapshot,
            bucket
        )
    }
}
