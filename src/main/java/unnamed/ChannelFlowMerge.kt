/*
 * Merges several flows into one by collecting each source in its own coroutine and sending every
 * value into one shared channel, so values from different sources interleave in the order they
 * arrive. ChannelFlow supplies the buffering, context and overflow handling. produceImpl starts a
 * producer coroutine that runs collectTo, and collectTo launches one child per source. The channel
 * closes only after every child has finished.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.SendingCollector
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@OptIn(InternalCoroutinesApi::class)
class ChannelFlowMerge<T>(
    private val flows: Iterable<Flow<T>>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Fusing operators such as buffer or flowOn call this to get a new merge over the same sources
     * with the adjusted settings.
     */
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<T> =
        ChannelFlowMerge(flows, context, capacity, onBufferOverflow)

    override fun produceImpl(scope: CoroutineScope): ReceiveChannel<T> =
        scope.produce(context, capacity) {
            collectTo(this)
        }

    override suspend fun collectTo(scope: ProducerScope<T>) {
        // All children share one collector, which sends each value into the producer channel and
        // suspends while the buffer is full under SUSPEND.
        val channelCollector = SendingCollector(scope)
        flows.forEach {
            // launch returns at once, so collectTo finishes before collection does.
            scope.launch {
                it.collect(channelCollector)
            }
        }
    }
}
