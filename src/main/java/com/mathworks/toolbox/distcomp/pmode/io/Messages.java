/*
 * Frames PmodeSerializable objects as a fixed 80-byte header plus one or more payload buffers, and
 * rebuilds them on the receiving side. A sender calls createHeaderPayloadForSend, which
 * Java-serializes the object into a heap buffer and, for a BufferTransferrable, appends its
 * attached buffers. The header carries a send timestamp, the message type ordinal, the buffer
 * count and each buffer's capacity. A receiver must call createHeaderPayloadForReceive, fill the
 * header, call configurePayload to allocate payload buffers of the announced sizes, fill those,
 * and only then call interpretCompletedMessage. DefaultHeaderPayload holds the header and payload
 * buffers that both sides share.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.pctutil.EnumUtils;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.IntBuffer;
import java.util.Vector;

/**
 * Provides helper methods for constructing and reconstituting messages.
 */
final class Messages {
    /**
     * Creates a header/payload pair that is incomplete with respect to a header and can therefore be used for
     * receiving.
     *
     * @return A header/payload pair.
     */
    static HeaderPayload createHeaderPayloadForReceive() {
        // Only ever need enough space for the information in the header.
        final ByteBufferHandle headerBuffer = ByteBufferHandle.allocate(80);
        
        // Prepare the buffer to receive a complete header
        headerBuffer.get().position(0).limit(headerBuffer.get().capacity());
        
        // The one-argument constructor starts with no payload buffers and marks the full buffer
        // list as unavailable, so getAllMessages may only be used once configurePayload has set
        // the payloads.
        return new DefaultHeaderPayload(headerBuffer);
    }

    /**
     * Configures the payload so that once its header has been completely transmitted we are able to know what to do to
     * receive the payload. This method instantiates all the ByteBufferHandles that will be needed to receive all the payload
     * messages.
     *
     * @param headerPayload The header payload to configure.
     */
    static void configurePayload(HeaderPayload headerPayload) {
        // The header must be fully received, because the message type, buffer count and buffer
        // sizes below are all read from it.
        assert headerPayload.isHeaderCompletelyTransmitted() : "Illegal attempt to configure payload";
        
        // Read information about the transfer
        final int[] headerInformation = readHeaderInfo(headerPayload.getHeaderMessage());
        
        // Handling depends on the type of message
        final MessageType msgType = EnumUtils.ordinalToEnum(MessageType.class, headerInformation[0]);
        // Index 0 holds the MessageType ordinal, and both branches install payload buffers sized
        // from the capacities the sender wrote; header ints such as [0, 1, 500] select
        // PLAIN_SERIAL with one 500-byte buffer.
        switch (msgType) {
            case PLAIN_SERIAL:
                configurePlainSerial(headerPayload, headerInformation);
                break;
            
            case BUFFER_ATTACHED:
                configureBufTransf(headerPayload, headerInformation);
                break;
        }
        
    }

    /**
     * Once the header and payload have completely been transmitted this method may be used to turn the pair into an
     * object.
     *
     * @param headerPayload The header payload to handle.
     * @return The transmitted object.
     * @throws IOException            If any problem occurs whilst deserializing the transmitted object.
     * @throws ClassNotFoundException If any problem occurs whilst deserializing the transmitted object.
     */
    static PmodeSerializable interpretCompletedMessage(HeaderPayload headerPayload) throws IOException, ClassNotFoundException {
        assert headerPayload.isHeaderCompletelyTransmitted() : "Illegal attempt to interpret message when header not transmitted: " + headerPayload.getHeaderMessage();
        assert headerPayload.isPayloadCompletelyTransmitted() : "Illegal attempt to interpret message when payload not transmitted";
        
        // Now we're ready to deserialize the object - this leads to some interesting considerations
        final ByteBufferHandle[] completedMessages = headerPayload.getPayloadMessages();
        
        assert completedMessages.length > 0 : "Currently, cannot handle 0 payloads - no concept of header-only message";
        
        // After receiving, the first buffer's position sits at its end; flip sets the limit to
        // that end and the position to 0, which the copy path in deserializeFromByteBuffer needs
        // to read all capacity bytes. That call frees the buffer, so it must not be used
        // afterwards.
        completedMessages[0].get().flip();
        
        // First one is always the serialized PmodeSerializable with any consequent messages being buffers
        final PmodeSerializable message = SerializationHelpers.deserializeFromByteBuffer(completedMessages[0]);
        
        // Buffers after the first belong to the object, in the order the sender listed them; a
        // plain object must arrive with exactly one buffer.
        if (message instanceof BufferTransferrable) {
            // We have work to configure this object
            final BufferTransferrable bMessage = (BufferTransferrable)message;
            // For three received buffers this array has two entries, buffers 1 and 2. Rewinding
            // sets each position back to 0 without changing its limit, so the object sees the data
            // from its start.
            final ByteBufferHandle[] tbImbuement = new ByteBufferHandle[completedMessages.length - 1];
            for(int i = 0; i < completedMessages.length - 1; i++) {
                tbImbuement[i] = completedMessages[i + 1];
                tbImbuement[i].get().rewind();
            }
            
            // The attached buffers are handed over by reference and are not freed here, unlike the
            // first buffer.
            bMessage.setByteBuffers(tbImbuement);
        } else {
            assert completedMessages.length == 1 : "Unhandled ByteBufferHandles!";
        }
        
        return message;
    }
    
    /**
     * Creates a completed header/payload pair for sending.
     * @param message The message to create header/payload pair for
     * @return The header/payload pair.
     * @throws IOException If any problem occurs whilst serializing the message.
     */
    static HeaderPayload createHeaderPayloadForSend(PmodeSerializable message) throws IOException {
        // The type check decides the header layout: a BufferTransferrable is sent as
        // BUFFER_ATTACHED with its extra buffers, and anything else is sent as PLAIN_SERIAL with a
        // single buffer.
        if (message instanceof BufferTransferrable) {
            return createHeaderPayloadForSendBT((BufferTransferrable)message);
        } else {
            return createHeaderPayloadForSendDefault(message);
        }
    }

    /**
     * Builds a header message, encoding latency and message size information
     *
     * @param headerInformation The information to encode in the header buffer
     * @return The header buffer
     */
    private static ByteBufferHandle buildHeader(Integer[] headerInformation) {
        // Calculate current time and encode for later latency measurement
        final ByteBufferHandle headerBuffer = ByteBufferHandle.allocate(80);
        // The sender's wall-clock time goes first, as 8 bytes, so readHeaderInfo can log a latency
        // that also includes any clock difference between the two machines.
        headerBuffer.get().putLong(System.currentTimeMillis());
        
        // Now encode information about the content
        for(Integer info : headerInformation) {
            // Each value takes 4 bytes after the 8-byte timestamp, so the 80-byte header fits 18
            // ints: type, count and at most 16 buffer sizes. A longer array makes putInt throw
            // BufferOverflowException.
            headerBuffer.get().putInt(info);
        }

        // Now reset position and indicate how much we've used
        headerBuffer.get().position(0).limit(headerBuffer.get().capacity());
        
        // Position and limit were reset so that all 80 bytes are sent whatever number of ints was
        // written, matching the fixed 80 bytes a receiver waits for.
        return headerBuffer;
    }

    /**
     * Creates a new header/payload pair for a PmodeSerializable that is NOT a BufferTransferrable.
     *
     * @param message The message to frame.
     * @return The completed header/payload pair.
     * @throws IOException If any problem occurs whilst serializing the payload.
     */
    private static HeaderPayload createHeaderPayloadForSendDefault(PmodeSerializable message) throws IOException {
        // Allocate a buffer for the payload that is exactly the right size
        final ByteBufferHandle payloadBuffer = SerializationHelpers.serializeToByteBuffer(message, BufferType.HEAP);
        // PLAIN_SERIAL is the first enum constant, so a 500-byte payload gives the header ints [0,
        // 1, 500]. A wrapped stream array can have a capacity larger than the bytes written, and
        // that full capacity is what the header announces.
        final ByteBufferHandle headerBuffer = buildHeader(new Integer[]{MessageType.PLAIN_SERIAL.ordinal(),
                                                                        1,
                                                                        payloadBuffer.get().capacity()});
        
        // Create and return resulting header/payload pair
        return new DefaultHeaderPayload(headerBuffer, new ByteBufferHandle[] {payloadBuffer});
    }
    
    /**
     * Creates a new header/payload pair for a BufferTransferrable.
     *
     * @param message The message to frame.
     * @return The completed header/payload pair.
     * @throws IOException If any problem occurs whilst serializing the payload.
     */
    private static HeaderPayload createHeaderPayloadForSendBT(BufferTransferrable message) throws IOException {
        // Serialize message to handle
        final ByteBufferHandle payloadBuffer = SerializationHelpers.serializeToByteBuffer(message, BufferType.HEAP);
        // The attached buffers follow the serialized object in this order, and
        // interpretCompletedMessage hands them back in the same order.
        final ByteBufferHandle[] attachedBuffers = message.getByteBuffers();
        
        // Track payload buffers and header information
        final Vector<ByteBufferHandle> payloadBufs = new Vector<ByteBufferHandle>();
        // Built to match configureBufTransf: type ordinal, buffer count, then one capacity per
        // buffer. With a 300-byte serialized object and attached buffers of 1000 and 2000 bytes,
        // the ints are [1, 3, 300, 1000, 2000].
        final Vector<Integer> headerBufs = new Vector<Integer>();
        
        // First information is the type of message
        headerBufs.addElement(MessageType.BUFFER_ATTACHED.ordinal());
        
        // Second is how many buffers in payload
        headerBufs.addElement(1 + attachedBuffers.length);
        
        // Third is capacity of first buffer
        headerBufs.addElement(payloadBuffer.get().capacity());
        
        // First payload buffer is the serialized message
        payloadBufs.addElement(payloadBuffer);
        
        // Now go through ByteBufferHandles supplied by message
        for(ByteBufferHandle buf : attachedBuffers) {
            // Duplicate buffer
            final ByteBufferHandle dupBuf = buf.duplicate();
            
            // Add to list of payloads
            payloadBufs.addElement(dupBuf);
            
            // Put size in header
            headerBufs.addElement(dupBuf.get().capacity());
        }
        
        // Now convert into an array
        final ByteBufferHandle headerBuffer = buildHeader(headerBufs.toArray(new Integer[headerBufs.size()]));
        // Index 0 is always the serialized object and indices 1 onward are the duplicated attached
        // buffers; the header records capacity, not remaining bytes, for each.
        final ByteBufferHandle[] payloadBuffers = payloadBufs.toArray(new ByteBufferHandle[payloadBufs.size()]);
        
        // Create and return resulting header/payload pair
        return new DefaultHeaderPayload(headerBuffer, payloadBuffers);
    }

    /**
     * Reads the header information and calculates message latency.
     *
     * @param headerBuffer The header buffer to read from.
     *
     * @return The array of message information encoded in the header.
     */
    private static int[] readHeaderInfo(ByteBufferHandle headerBuffer) {
        // Duplicate handle
        final ByteBufferHandle headerDupe = headerBuffer.duplicate();
        // Reading starts at 0 regardless of where receiving left the position, which is the end of
        // the header once it is complete.
        headerDupe.get().position(0);
        
        // Read information
        // header.position(0) and the limit should already be set properly
        final long creationTime = headerDupe.get().getLong();
        // Latency is this machine's current time minus the sender's timestamp, in milliseconds,
        // and it is only logged.
        Log.LOGGER.log(DistcompLevel.SIX, "Received message latency: " + (System.currentTimeMillis() - creationTime));
        
        // Calculate how many integers we have
        final IntBuffer intBuffer = headerDupe.get().asIntBuffer();
        // The int view covers the 72 bytes after the timestamp, so the array always has 18
        // entries; callers read only the first 2 plus the announced count, so later entries are
        // ignored.
        final int[] headerInformation = new int[intBuffer.capacity()];
        intBuffer.get(headerInformation);
        
        // Free underlying array and return
        headerDupe.free();
        // IntBuffer.get copied the values into this array, so it stays valid after the duplicate
        // is freed.
        return headerInformation;
    }

    /**
     * Configure a header/payload pair for receiving a message that is NOT a BufferTransferrable.
     *
     * @param headerPayload The header/payload pair to configure.
     * @param headerInformation The information in the header.
     */
    private static void configurePlainSerial(HeaderPayload headerPayload, int[] headerInformation) {
        // Index 1 is the buffer count and index 2 the serialized object's size, as written by
        // createHeaderPayloadForSendDefault.
        final int numBufs = headerInformation[1];
        final int bufSize = headerInformation[2];
        assert numBufs == 1 : "Expected only 1 buffer for plain old PmodeSerializable";

        // the message will all be in a single large buffer, so go big
        final ByteBufferHandle payloadBuffer ;
        // could conceivably tune this next size
        if( bufSize > 100 *1024) {
             // Payloads above 102400 bytes go to a direct buffer and smaller ones to the heap, so
             // a 200000-byte object gets a direct buffer and a 50000-byte one a heap buffer.
             // deserializeFromByteBuffer later copies a direct buffer onto the heap.
             payloadBuffer = ByteBufferHandle.allocateDirect(bufSize);
        } else {
            payloadBuffer = ByteBufferHandle.allocate(bufSize);
        }

        // A limit of exactly bufSize marks when the payload is complete, because
        // isPayloadCompletelyTransmitted checks for no remaining bytes.
        payloadBuffer.get().position(0).limit(bufSize);
        // Setting the payloads also rebuilds the combined header-plus-payload array.
        headerPayload.setPayloadMessages(new ByteBufferHandle[] {payloadBuffer});
        Log.LOGGER.log(DistcompLevel.FIVE, "Configured for PmodeSerializable expecting " + bufSize);
    }

    /**
     * Configure a header/payload pair for receiving a BufferTransferrable. This method configures all the expected
     * buffers by instantiating buffers if required.
     *
     * @param headerPayload The header/payload pair to configure.
     * @param headerInformation The information in the header.
     */
    private static void configureBufTransf(HeaderPayload headerPayload, int[] headerInformation) {
        // The cursor starts at index 1, the count, and then walks the sizes in order. For header
        // ints [1, 3, 300, 1000, 2000] it allocates a 300-byte heap buffer, then direct buffers of
        // 1000 and 2000 bytes.
        int i = 1;
        final int numBufs = headerInformation[i++];
        final ByteBufferHandle[] configuredBufs = new ByteBufferHandle[numBufs];
        for(int j = 0; j < numBufs; j++) {
            // Create standard size ByteBufferHandle
            final int bufSize = headerInformation[i++];
            // the first buffer is the serialized message, the rest may contain large data
            // put the first buffer on the heap
            if (j == 0) {
                // The first buffer holds the serialized object and stays on the heap, so
                // deserializeFromByteBuffer can read its backing array without a copy.
                configuredBufs[j] = ByteBufferHandle.allocate(bufSize);
            } else {
                configuredBufs[j] = ByteBufferHandle.allocateDirect(bufSize);
            }
            Log.LOGGER.log(DistcompLevel.FIVE, "Configured for BufferTransferable, buffer " + j + " expecting " + bufSize);
        }

        // Order must match the sender's, since index 0 is deserialized and the rest are attached
        // in sequence.
        headerPayload.setPayloadMessages(configuredBufs);
    }
    
    /**
     * Helper class to serialize/deserialize messages to ByteBuffers
     */
    private static final class SerializationHelpers {
        /**
         * Serializes the supplied message to either a direct or heap backed buffer.
         * @param message The message to communicate to convert to a byte buffer
         * @param bufType The type of buffer to create
         * @return The handle encoding the message
         * @throws IOException If anything fails during the serialization
         */
        static ByteBufferHandle serializeToByteBuffer(PmodeSerializable message,
                                                      BufferType bufType) throws IOException {
            // Create array output stream to which the entire message will be serialized
            final BufAccessibleByteArrayOutputStream baos = new BufAccessibleByteArrayOutputStream();
            // serialize the object into a byte array.
            try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
                // Closing the stream at the end of this block flushes it, so baos holds every
                // serialized byte before its size and array are used below.
                oos.writeObject(message);
            } catch (NotSerializableException e) {
                // The failing message and its class are logged before the exception is passed on
                // to the caller.
                Log.LOGGER.log(DistcompLevel.ONE, "Non-serializable message: " + message + " of class: " + message.getClass(), e);
                throw e;
            }

            final ByteBufferHandle retHandle;
            // A direct buffer gets a copy of exactly size() bytes. A heap buffer wraps the
            // stream's own array without copying, so its capacity is the array length, which can
            // exceed size().
            if (bufType == BufferType.DIRECT) {
                // When we serialize, we do it into a HeapBuffer but we WRITE into a DirectBuffer.
                // Can't do anything about that
                retHandle = ByteBufferHandle.allocateDirect(baos.size());
                retHandle.get().put(baos.getBuf(), 0, baos.size());
            } else {
                retHandle = ByteBufferHandle.wrap(baos.getBuf());
            }

            // Now calculate position and limit
            retHandle.get().position(0).limit(retHandle.get().capacity());
            
            // And return
            return retHandle;
        }

        /**
         * Deserializes the supplied buffer into a valid message.
         * @param buffer The buffer to be deserialized
         * @return A complete constructed message
         * @throws IOException If anything fails during deserialization.
         * @throws ClassNotFoundException If the message cannot be instantiated as the relevant classes cannot be found
         */
        static PmodeSerializable deserializeFromByteBuffer(ByteBufferHandle buffer) throws IOException, ClassNotFoundException {
            final ByteArrayInputStream bais;
            // If we've received something very large and we hold a DirectByteBuffer
            // than we actually have to copy it onto the Heap :(
            if (buffer.get().hasArray()) {
                // The whole backing array is read, ignoring the buffer's position and limit.
                bais = new ByteArrayInputStream(buffer.get().array());
            } else {
                // A direct buffer has no array, so capacity bytes are copied out. This needs the
                // position at 0, which the flip in interpretCompletedMessage provides; otherwise
                // get throws BufferUnderflowException.
                final byte[] dstBuf = new byte[buffer.get().capacity()];
                buffer.get().get(dstBuf);
                bais = new ByteArrayInputStream(dstBuf);

            }

            final PmodeSerializable message;
            try (ObjectInputStream ois = new ObjectInputStream(bais)) {
                // Only one object is read; any bytes after it in the array are left unread.
                message = (PmodeSerializable)ois.readObject();
            }

            // free the handle after it has been deserialized
            buffer.free();

            return message;
        }

    }
    
    /**
     * Message types, identified by their ordinal in the header.
     */
    private enum MessageType {
        /**
         * The ordinal is what goes on the wire, so reordering or inserting constants changes how
         * headers are read.
         */
        PLAIN_SERIAL,
        BUFFER_ATTACHED
    }

    /**
     * Buffer types
     */
    private enum BufferType {
        /**
         * Chooses whether serializeToByteBuffer copies into a direct buffer or wraps the heap
         * array.
         */
        DIRECT,
        HEAP
    }
    
    /**
     * Sub-classed ByteArrayOutputStream only to expose protected buf member. Prevents us from having to make copies
     * of the serialized data.
     */
    private static final class BufAccessibleByteArrayOutputStream extends ByteArrayOutputStream {
        /**
         * Accesses the byte buffer within the enclosing stream
         * @return The byte buffer within the stream, comprising all the written data
         */
        byte[] getBuf() {
            // Returns the internal array itself, not a copy. Only its first size() bytes are
            // written data, and further writes to the stream can replace it with a larger array.
            return buf;
        }
    }
    
    /**
     * Implementation of the header/payload interface that reduces replication of logic when implementing concrete
     * classes.
     */
    private static final class DefaultHeaderPayload implements HeaderPayload {
        /**
         * Shared zero-length payload for receive-side pairs that are not configured yet.
         */
        private static final ByteBufferHandle[] EMPTY_PAYLOAD = new ByteBufferHandle[0];
        
        // Header is always stored first
        private ByteBufferHandle fHeaderBuf;
        /**
         * Holds the serialized object at index 0, followed by any attached buffers.
         */
        private ByteBufferHandle[] fPayloadBufs;
        
        /**
         * Header first, then every payload buffer in order; rebuilt whenever the payloads change.
         */
        private ByteBufferHandle[] fAllBufs;
        /**
         * False only between the one-argument constructor and the first setPayloadMessages call.
         */
        private boolean fGotAllBufs;
        
        /**
         * Creates a new header/payload pair.
         * @param headerBuf The header buffer.
         * @param payloadBufs The payload buffer
         */
        DefaultHeaderPayload(ByteBufferHandle headerBuf, ByteBufferHandle[] payloadBufs) {
            // Set ByteBufferHandle
            fHeaderBuf = headerBuf;
            fPayloadBufs = payloadBufs;
            
            // Construct array of all ByteBufferHandles
            iBuildAllBufs();
        }

        /**
         * Creates a new header without a payload. This is useful because this header may be constructed without any
         * knowledge about the structure/nature of its payload. Configuration of the header can then take whatever form
         * it chooses.
         * @param headerBuf The header buffer inside this pair.
         */
        DefaultHeaderPayload(ByteBufferHandle headerBuf) {
            // Instantiate an empty payload
            this(headerBuf, EMPTY_PAYLOAD);
            
            // We don't know anything about payload buffers yet
            fAllBufs = null;
            // This overrides the true value that iBuildAllBufs set in the delegated constructor.
            fGotAllBufs = false;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public ByteBufferHandle getHeaderMessage() {
            return fHeaderBuf;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isHeaderCompletelyTransmitted() {
            // On the receive side the header limit is its 80-byte capacity, so this becomes true
            // only once all 80 bytes have arrived.
            return !fHeaderBuf.get().hasRemaining();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public ByteBufferHandle[] getAllMessages() {
            assert fGotAllBufs : "Must have all buffers available to return them";
            return fAllBufs;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ByteBufferHandle[] getPayloadMessages() {
            return fPayloadBufs;
        }
        
        @Override
        public void setPayloadMessages(ByteBufferHandle[] payloads) {
            fPayloadBufs = payloads;
            // Keeps getAllMessages in step with the new payload array.
            iBuildAllBufs();
        }

        /**
         * For one header and two payload buffers the array has three entries: header, payload 0,
         * payload 1.
         */
        private void iBuildAllBufs() {
            fAllBufs = new ByteBufferHandle[1 + fPayloadBufs.length];
            fAllBufs[0] = fHeaderBuf;
            int i = 1;
            for(ByteBufferHandle buf : fPayloadBufs) {
                fAllBufs[i++] = buf;
            }
            
            fGotAllBufs = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isPayloadCompletelyTransmitted() {
            // An empty payload array reports true, so on the receive side this only means
            // something after configurePayload.
            for(ByteBufferHandle buf : fPayloadBufs) {
                if (buf.get().hasRemaining()) {
                    Log.LOGGER.log(DistcompLevel.SIX, "Remaining data for " + buf);
                    return false;
                }
            }

            return true;
        }

        /**
         * Each buffer is converted to kilobytes separately and truncated, so two 1500-byte direct
         * buffers count as 2, not 2.93, and an 80-byte header always rounds to 0.
         */
        private int getKBytes(BufferType what) {
            long numBytes = 0;
            
            final boolean countDirect = (what == BufferType.DIRECT);
            
            // Count header
            numBytes += (fHeaderBuf.get().isDirect() == countDirect) ? fHeaderBuf.get().capacity() : 0;
            
            numBytes /= 1024;
            
            // Count how many kilobytes for requested type for all payloads
            for(ByteBufferHandle buf : fPayloadBufs) {
                numBytes += ((buf.get().isDirect() == countDirect) ? buf.get().capacity() : 0) / 1024;
            }
            
            // The sum is kept in a long and asserted to fit before it is narrowed to int.
            assert numBytes <= Integer.MAX_VALUE;
            return (int)numBytes;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int heapKBytes() {
            return getKBytes(BufferType.HEAP);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int directKBytes() {
            return getKBytes(BufferType.DIRECT);
        }
    }
    
    /**
     * Messages is only a holder for static helpers.
     */
    private Messages() {}
}
