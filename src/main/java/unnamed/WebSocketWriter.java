/*
 * Writes WebSocket frames to an Okio sink using OkHttp's protocol constants: control frames (ping,
 * pong, close) and data messages. Data messages can be compressed per message, and client frames
 * are masked with a fresh random 4-byte key. Frames are built directly in the sink's own buffer.
 * Data payloads first pass through messageBuffer so they can be deflated and masked there before
 * being moved. Once writeClose runs, closed stays true and every later frame write throws
 * IOException. close() releases only the deflater.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.util.Random;

import okhttp3.internal.ws.MessageDeflater;
import okhttp3.internal.ws.WebSocketProtocol;
import okio.Buffer;
import okio.Buffer.UnsafeCursor;
import okio.BufferedSink;
import okio.ByteString;

public final class WebSocketWriter implements Closeable {
    public final boolean isClient;
    public final Buffer messageBuffer;
    @NonNull
    public final BufferedSink sink;
    public final Buffer sinkBuffer;
    @NonNull
    public final Random random;
    public final boolean compressionEnabled;
    public final boolean noContextTakeover;
    public final long minimumDeflateSize;
    /**
     * Only clients allocate the mask key and cursor; servers leave both null and never mask.
     */
    public final byte[] maskKey;
    public final UnsafeCursor maskCursor;
    /**
     * Created on the first message large enough to compress, then reused for later messages.
     */
    public MessageDeflater deflater;
    public boolean closed;

    public WebSocketWriter(boolean isClient, @NonNull BufferedSink sink, @NonNull Random random, boolean compressionEnabled, boolean noContextTakeover, long minimumDeflateSize) {
        Checks.checkNotNullParameter(sink, "sink");
        Checks.checkNotNullParameter(random, "random");
        this.isClient = isClient;
        this.sink = sink;
        this.random = random;
        this.compressionEnabled = compressionEnabled;
        this.noContextTakeover = noContextTakeover;
        this.minimumDeflateSize = minimumDeflateSize;
        this.messageBuffer = new Buffer();
        // Writing into the sink's own buffer means bytes leave only at the flush or emit calls.
        this.sinkBuffer = this.sink.getBuffer();
        this.maskKey = this.isClient ? new byte[4] : null;
        this.maskCursor = this.isClient ? new UnsafeCursor() : null;
    }

    /**
     * Builds one complete control frame for ping, pong and close, then flushes it.
     */
    private final void writeControlFrame(int opcode, ByteString payload) throws IOException {
        if (closed) {
            throw new IOException("closed");
        } else {
            int length = payload.size();
            // Control payloads are capped at 125 bytes so the length fits the 7 bits of the second
            // header byte.
            if (length > WebSocketProtocol.PAYLOAD_BYTE_MAX) {
                throw new IllegalArgumentException("Payload size must be less than or equal to 125");
            } else {
                // FIN is always set because control frames are sent unfragmented.
                this.sinkBuffer.writeByte(opcode | WebSocketProtocol.B0_FLAG_FIN);
                if (this.isClient) {
                    // Client frames set the mask bit next to the length and follow it with a new
                    // random key.
                    this.sinkBuffer.writeByte(length | WebSocketProtocol.B1_FLAG_MASK);
                    byte[] key = this.maskKey;
                    if (key == null) {
                        Checks.throwNpe();
                    }

                    this.random.nextBytes(key);
                    this.sinkBuffer.write(this.maskKey);
                    if (length > 0) {
                        // Remembers where the payload starts so masking skips the header bytes
                        // already in the buffer.
                        long payloadStart = this.sinkBuffer.size();
                        this.sinkBuffer.write(payload);
                        UnsafeCursor cursor = this.maskCursor;
                        if (cursor == null) {
                            Checks.throwNpe();
                        }

                        // Opens a writable cursor over the sink buffer, XORs the payload with the
                        // key in place, and closes the cursor before the flush.
                        this.sinkBuffer.readAndWriteUnsafe(cursor);
                        this.maskCursor.seek(payloadStart);
                        WebSocketProtocol.INSTANCE.toggleMask(this.maskCursor, this.maskKey);
                        this.maskCursor.close();
                    }
                } else {
                    this.sinkBuffer.writeByte(length);
                    this.sinkBuffer.write(payload);
                }

                this.sink.flush();
            }
        }
    }

    @Override
    public void close() {
        try {
            MessageDeflater deflater = this.deflater;
            if (deflater != null) {
                deflater.close();
            }

        } catch (Throwable thrown) {
            // Rethrows any failure unchecked, so close() does not need a throws clause.
            throw rethrow(thrown);
        }
    }

    public final void writePong(@NonNull ByteString payload) throws IOException {
        Checks.checkNotNullParameter(payload, "payload");
        this.writeControlFrame(WebSocketProtocol.OPCODE_CONTROL_PONG, payload);
    }

    public final void writePing(@NonNull ByteString payload) throws IOException {
        Checks.checkNotNullParameter(payload, "payload");
        this.writeControlFrame(WebSocketProtocol.OPCODE_CONTROL_PING, payload);
    }

    public final void writeClose(int code, @Nullable ByteString reason) throws IOException {
        ByteString payload = ByteString.EMPTY;
        // Code 0 with a null reason gives an empty payload. Otherwise the payload is the 2-byte
        // code followed by the reason bytes. For example, code 1000 with a 3-byte reason gives 5
        // bytes. A reason longer than 123 bytes breaks the 125 limit and is rejected. Code 0 with
        // a reason skips validation.
        if (!(code == 0 && reason == null)) {
            if (code != 0) {
                WebSocketProtocol.INSTANCE.validateCloseCode(code);
            }

            Buffer buffer = new Buffer();
            buffer.writeShort(code);
            if (reason != null) {
                buffer.write(reason);
            }
            payload = buffer.readByteString();
        }

        try {
            this.writeControlFrame(WebSocketProtocol.OPCODE_CONTROL_CLOSE, payload);
        } finally {
            // Set in finally, so no frame can follow a close attempt, even one that failed.
            this.closed = true;
        }

    }

    @NonNull
    public final Random getRandom() {
        return this.random;
    }

    public final void writeMessageFrame(int formatOpcode, @NonNull ByteString data) throws IOException {
        Checks.checkNotNullParameter(data, "data");
        if (this.closed) {
            throw new IOException("closed");
        } else {
            // The payload is copied into messageBuffer so it can be deflated and masked without
            // touching data.
            this.messageBuffer.write(data);
            int b0 = formatOpcode | WebSocketProtocol.B0_FLAG_FIN;
            // Messages smaller than minimumDeflateSize go out uncompressed. For example, with a
            // minimum of 1024, a 100-byte message stays plain.
            if (this.compressionEnabled && data.size() >= this.minimumDeflateSize) {
                MessageDeflater deflater = this.deflater;
                if (deflater == null) {
                    deflater = new MessageDeflater(this.noContextTakeover);
                    this.deflater = deflater;
                }

                deflater.deflate(this.messageBuffer);
                // Marks the frame as compressed.
                b0 |= WebSocketProtocol.B0_FLAG_RSV1;
            }

            // Size after any compression, which is what the header must announce.
            long byteCount = this.messageBuffer.size();
            this.sinkBuffer.writeByte(b0);
            int b1 = this.isClient ? WebSocketProtocol.B1_FLAG_MASK : 0;
            // Lengths up to 125 fit in the 7 bits. Up to PAYLOAD_SHORT_MAX uses marker 126 plus a
            // 2-byte length, and anything larger uses 127 plus 8 bytes. For example, 300 bytes is
            // written as 126 followed by the short 300.
            if (byteCount <= WebSocketProtocol.PAYLOAD_BYTE_MAX) {
                this.sinkBuffer.writeByte((int) byteCount | b1);
            } else if (byteCount <= WebSocketProtocol.PAYLOAD_SHORT_MAX) {
                this.sinkBuffer.writeByte(b1 | WebSocketProtocol.PAYLOAD_SHORT);
                this.sinkBuffer.writeShort((int) byteCount);
            } else {
                this.sinkBuffer.writeByte(b1 | WebSocketProtocol.PAYLOAD_LONG);
                this.sinkBuffer.writeLong(byteCount);
            }

            if (this.isClient) {
                byte[] key = this.maskKey;
                if (key == null) {
                    Checks.throwNpe();
                }

                this.random.nextBytes(key);
                this.sinkBuffer.write(this.maskKey);
                if (byteCount > 0L) {
                    UnsafeCursor cursor = this.maskCursor;
                    if (cursor == null) {
                        Checks.throwNpe();
                    }

                    this.messageBuffer.readAndWriteUnsafe(cursor);
                    // Masking starts at offset 0 because messageBuffer holds only this payload.
                    this.maskCursor.seek(0L);
                    WebSocketProtocol.INSTANCE.toggleMask(this.maskCursor, this.maskKey);
                    this.maskCursor.close();
                }
            }

            // Moves exactly byteCount bytes, which leaves messageBuffer empty for the next
            // message.
            this.sinkBuffer.write(this.messageBuffer, byteCount);
            // emit passes the bytes to the underlying sink without forcing a flush, unlike control
            // frames.
            this.sink.emit();
        }
    }

    @NonNull
    public final BufferedSink getSink() {
        return this.sink;
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
