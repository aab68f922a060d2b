/*
 * Declares lookup, insert and update by string key; get's nullable result lets an implementation
 * report an absent key.
 */
package unnamed

/**
 * Holds metric entries by key. The caller supplies the implementation.
 */
interface MetricCache {
    fun get(key: String): MetricEntry?

    fun insert(key: String, entry: MetricEntry)

    fun update(key: String, entry: MetricEntry)
}
