package unnamed

import java.io.File
import java.io.IOException
import java.util.Random
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun resetFlag() {
        ArrayConversionsFlag.brittleContainsOptimizationEnabled = false
    }

    private fun writer(client: Boolean, sink: Buffer, compress: Boolean = false) =
        WebSocketWriter(client, sink, Random(7), compress, false, 1024L)

    private fun Buffer.readUnsigned() = readByte().toInt() and 0xff

    @Test
    fun clientPingIsMasked() {
        val sink = Buffer()
        writer(true, sink).writePing("hello".encodeUtf8())
        assertEquals(0x89, sink.readUnsigned())
        assertEquals(0x80 or 5, sink.readUnsigned())
        val key = sink.readByteArray(4)
        val masked = sink.readByteArray()
        assertFalse(masked.contentEquals("hello".toByteArray()))
        val unmasked = ByteArray(masked.size) { (masked[it].toInt() xor key[it % 4].toInt()).toByte() }
        assertEquals("hello", String(unmasked))
    }

    @Test
    fun serverMessageUses16BitLength() {
        val sink = Buffer()
        val data = ByteArray(300) { it.toByte() }.toByteString()
        writer(false, sink).writeMessageFrame(2, data)
        assertEquals(0x82, sink.readUnsigned())
        assertEquals(126, sink.readUnsigned())
        assertEquals(300, sink.readShort().toInt() and 0xffff)
        assertEquals(data, sink.readByteString())
    }

    @Test
    fun compressedMessageSetsRsv1() {
        val sink = Buffer()
        writer(false, sink, compress = true).writeMessageFrame(1, "a".repeat(2000).encodeUtf8())
        assertEquals(0x80 or 0x40 or 1, sink.readUnsigned())
        val length = sink.readUnsigned()
        assertTrue(length < 126)
        assertEquals(length.toLong(), sink.size)
    }

    @Test
    fun controlFrameLimit() {
        val sink = Buffer()
        val w = writer(false, sink)
        w.writePing(ByteArray(125).toByteString())
        assertEquals(127L, sink.size)
        assertThrows(IllegalArgumentException::class.java) { w.writePong(ByteArray(126).toByteString()) }
        assertEquals(127L, sink.size)
    }

    @Test
    fun nothingAfterClose() {
        val sink = Buffer()
        val w = writer(true, sink)
        w.writeClose(1000, "bye".encodeUtf8())
        val size = sink.size
        assertThrows(IOException::class.java) { w.writePing(ByteString.EMPTY) }
        assertThrows(IOException::class.java) { w.writeMessageFrame(1, "x".encodeUtf8()) }
        assertEquals(size, sink.size)
    }

    private class MapCache : MetricCache {
        val map = HashMap<String, MetricEntry>()
        var inserts = 0
        var updates = 0
        override fun get(key: String) = map[key]
        override fun insert(key: String, entry: MetricEntry) { inserts++; map[key] = entry }
        override fun update(key: String, entry: MetricEntry) { updates++; map[key] = entry }
    }

    @Test
    fun recordsGroupByBucket() {
        val cache = MapCache()
        val worker = object : TaskWorker {
            override fun submit(task: () -> Unit) = task()
        }
        val reporter = MetricReporter("latency", 0x10, listOf("page"), listOf(10, 100), cache, worker)
        val attrs = JSONObject().put("page", "home").put("extra", JSONObject().put("n", 1))
        reporter.record(20, attrs)
        reporter.record(30.5, attrs)
        assertEquals(1, cache.map.size)
        assertEquals(1 to 1, cache.inserts to cache.updates)
        val entry = cache.map.values.single()
        assertEquals(2, entry.count)
        assertEquals(50.5, entry.sum, 0.0)
        assertEquals("(10,100)", entry.bucket)
        assertEquals("home", entry.tags!!.getString("page"))
        assertNotSame(attrs.get("extra"), entry.tags!!.get("extra"))

        reporter.record(500, attrs)
        assertEquals(2, cache.map.size)
        assertEquals(2, cache.inserts)
        assertEquals("(100,+)", cache.map.values.single { it.count == 1 }.bucket)
    }

    @Test
    fun flagChoosesCollection() {
        val sequence = SourceSequence<Int> { mutableListOf(1, 2, 2).iterator() }
        val list = arrayListOf(1, 2, 2)
        val array = arrayOf(1, 2, 2)

        val fromSequence = SetOperationUtils.convertToSetForSetOperation(sequence)
        assertTrue(fromSequence is ArrayList<*> && fromSequence.size == 3)
        assertSame(list, SetOperationUtils.convertToSetForSetOperation(list))
        val fromArray = SetOperationUtils.convertToSetForSetOperation(array)
        assertTrue(fromArray !is HashSet<*> && fromArray.size == 3)

        ArrayConversionsFlag.brittleContainsOptimizationEnabled = true
        assertEquals(hashSetOf(1, 2), SetOperationUtils.convertToSetForSetOperation(sequence) as HashSet<*>)
        assertEquals(hashSetOf(1, 2), SetOperationUtils.convertToSetForSetOperation(list) as HashSet<*>)
        assertEquals(hashSetOf(1, 2), SetOperationUtils.convertToSetForSetOperation(array) as HashSet<*>)
    }

    @Test
    fun indicesRestartOnEachPass() {
        val iterable = IndexedIterable<String> { listOf("a", "b").iterator() }
        repeat(2) {
            assertEquals(listOf(IndexedValue(0, "a"), IndexedValue(1, "b")), iterable.toList())
        }
    }

    @Test
    fun walkOrders() {
        val root = tmp.newFolder("root")
        val sub = File(root, "sub").apply { mkdir() }
        val file = File(sub, "f.txt").apply { writeText("x") }
        assertEquals(listOf(root, sub, file), root.walkTopDown().toList())
        assertEquals(listOf(file, sub, root), root.walkBottomUp().toList())
    }

    @Test
    fun mergeCollectsAllFlows() {
        val merged = runBlocking { ChannelFlowMerge(listOf(flowOf(1, 2, 3), flowOf(4, 5))).toList() }
        assertEquals(listOf(1, 2, 3, 4, 5), merged.sorted())
    }

    @Test
    fun onKeyReturnsHandlerResult() {
        var seenKey: Any? = null
        val adapter = KeyListenerAdapter { _: Any?, key: Any?, _: Any? -> seenKey = key; key == 4 }
        assertTrue(adapter.onKey(null, 4, null))
        assertEquals(4, seenKey)
        assertFalse(adapter.onKey(null, 5, null))
    }
}
