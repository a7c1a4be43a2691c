package com.mathworks.toolbox.distcomp.cwo;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;

import org.apache.commons.io.output.NullWriter;

/**
 * <p>A stack for Writers allowing dispatch of output to different current writers.</p>
 */
public class WriterStack extends Writer {

    /**
     * Linked list representing the Stack
     */
    private LinkedList<Writer> fWriters = new LinkedList<Writer>();
    
    /**
     * Current writer on the stack
     */
    private Writer fCurrentWriter;
    
    /**
     * <p>Constructor</p>
     */
    public WriterStack() {
        // The NullWriter at the bottom is never popped, so output written with nothing pushed is
        // discarded rather than failing.
        final NullWriter writer = new NullWriter();
        fWriters.add(writer);
        fCurrentWriter = writer;
    }

    /**
     * <p>Write a single character. The character to be written is contained in the 16 low-order
     * bits of the given integer value; the 16 high-order bits are ignored.</p>
     *
     * <p> Subclasses that intend to support efficient single-character output should override this
     * method.</p>
     *
     * @param data Int specifying a character to be written
     * @throws IOException If an I/O error occurs
     */
    @Override
    public synchronized void write(final int data) throws IOException {
        // Every method is synchronized on this stack, so a push or pop cannot swap the writer in
        // the middle of a write.
        fCurrentWriter.write(data);
    }

    /**
     * <p>Write an array of characters.</p>
     *
     * @param data Array of characters to be written
     * @throws IOException If an I/O error occurs
     */
    @Override
    public synchronized void write(final char[] data) throws IOException {
        fCurrentWriter.write(data);
    }

    /**
     * <p>Write a portion of an array of characters.</p>
     *
     * @param data Array of characters
     * @param off Offset from which to start writing characters
     * @param len Number of characters to write
     * @throws IOException If an I/O error occurs
     */
    @Override
    public synchronized void write(final char[] data, final int off, final int len)
                                    throws IOException {
        fCurrentWriter.write(data, off, len);
    }

    /**
     * <p>Flush the stream. If the stream has saved any characters from the various write() methods in
     * a buffer, write them immediately to their intended destination. Then, if that destination is
     * another character or byte stream, flush it. Thus one flush() invocation will flush all the
     * buffers in a chain of Writers and OutputStreams.
     *
     * <p>If the intended destination of this stream is an abstraction provided by the underlying
     * operating system, for example a file, then flushing the stream guarantees only that bytes
     * previously written to the stream are passed to the operating system for writing; it does not
     * guarantee that they are actually written to a physical device such as a disk drive.
     *
     * @throws IOException If an I/O error occurs
     */
    @Override
    public synchronized void flush() throws IOException {
        fCurrentWriter.flush();
    }

    /**
     * <p>Close the stream, flushing it first. Once a stream has been closed, further write() or
     * flush() invocations will cause an IOException to be thrown.  Closing a previously-closed stream,
     * however, has no effect.</p>
     *
     * @throws IOException If an I/O error occurs
     */
    @Override
    public synchronized void close() throws IOException {
        // Only the current writer is closed. Writers below stay open, and a later pop makes one of
        // them current again.
        fCurrentWriter.close();
    }
    
    /**
     * <p>Push a new <code>Writer</code> onto the <code>Stack</code></p>
     * 
     * @param writerToPush new current writer
     */
    public synchronized void pushWriter(final Writer writerToPush) {        
        // The head of the list is the top of the stack, and fCurrentWriter always equals
        // fWriters.getFirst(). A null writer is accepted here and makes later writes throw.
        fWriters.addFirst(writerToPush);
        fCurrentWriter = writerToPush;
    }
    
    /**
     * <p>Pop the previous <code>Writer</code> from the stack</p>
     * 
     * @throws WriterStackException if no more writers are available to be popped
     */
    public synchronized void popWriter() throws WriterStackException {
        // Requiring size > 1 protects the NullWriter base. For example, after one push, the first
        // pop succeeds and a second pop throws.
        if (fWriters.size() > 1) {
            fWriters.removeFirst();
            fCurrentWriter = fWriters.getFirst();
        } else {
            throw new WriterStackException("Cannot pop writer, no writers left on stack");
        }
    }
    
    /**
     * <p>Returns the <code>String</code> representation of this <code>WriterStack</code></p>
     * 
     * @return the <code>String</code> representation of this <code>WriterStack</code>
     */
    @Override
    public synchronized String toString() {
        // This delegates to whichever writer is currently on top.
        return fCurrentWriter.toString();
    }    
}
